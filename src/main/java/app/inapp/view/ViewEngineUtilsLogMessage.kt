/*
 * Supplies fixed log texts for the view-engine utilities, the back-key listener and
 * container-margin setup, chosen by caseIndex when invoke runs. The companion holds shared
 * instances for indices 0 through 22, so callers such as AnimatedDismissKeyListener pass a
 * constant instead of building a new object. Each instance holds nothing but its index, which lets
 * one instance serve every caller. Indices 23 and above are reached only by constructing an
 * instance directly.
 */
package app.inapp.view

internal class ViewEngineUtilsLogMessage(private val caseIndex: Int) :
    Function0<Any?> {

    /**
     * Each constant's name follows the message at its index. Renumbering a constant changes the
     * text logged by every user of that constant.
     */
    companion object {
        val NEXT_FOCUS_NULL_LOG = ViewEngineUtilsLogMessage(0)
        val NEXT_FOCUS_SET_LOG = ViewEngineUtilsLogMessage(1)
        val BITMAP_FROM_RES_LOG = ViewEngineUtilsLogMessage(2)
        val FONT_COLOR_LIST_LOG = ViewEngineUtilsLogMessage(3)
        val FONT_COLOR_ADDING_LOG = ViewEngineUtilsLogMessage(4)
        val STATE_LIST_DRAWABLE_LOG = ViewEngineUtilsLogMessage(5)
        val STATE_LIST_COMPLETED_LOG = ViewEngineUtilsLogMessage(6)
        val DISMISS_TV_LOG = ViewEngineUtilsLogMessage(7)
        val DISMISS_HANDLE_LOG = ViewEngineUtilsLogMessage(8)
        val DISMISS_RUNNABLES_LOG = ViewEngineUtilsLogMessage(9)
        val DISMISS_TV_EMPTY_LOG = ViewEngineUtilsLogMessage(10)
        val HIDE_KEYBOARD_LOG = ViewEngineUtilsLogMessage(11)
        val HIDE_KEYBOARD_NO_FOCUS_LOG = ViewEngineUtilsLogMessage(12)
        val HIDE_KEYBOARD_NOT_TV_LOG = ViewEngineUtilsLogMessage(13)
        val HIDE_KEYBOARD_EMPTY_LOG = ViewEngineUtilsLogMessage(14)
        val REMOVE_NUDGE_CACHE_LOG = ViewEngineUtilsLogMessage(15)
        val REMOVE_ON_BACKGROUND_LOG = ViewEngineUtilsLogMessage(16)
        val REMOVE_ON_BACKGROUND_NOT_TV_LOG = ViewEngineUtilsLogMessage(17)
        val KEY_LISTENER_BACK_LOG = ViewEngineUtilsLogMessage(18)
        val KEY_LISTENER_ANIMATE_EXIT_LOG = ViewEngineUtilsLogMessage(19)
        val KEY_LISTENER_REMOVE_VIEW_LOG = ViewEngineUtilsLogMessage(20)
        val KEY_LISTENER_EMPTY_LOG = ViewEngineUtilsLogMessage(21)
        /**
         * AnimatedDismissKeyListener logs this after every key event that does not return true,
         * including events whose handling ended in an exception.
         */
        val KEY_LISTENER_COLON_LOG = ViewEngineUtilsLogMessage(22)
    }

    // The engine is not used by the message.
    constructor(engine: HtmlViewEngine, caseIndex: Int) : this(caseIndex)

    /**
     * Some indices share text. Indices 7 and 10 both give the bare handleDismissForTV prefix, and
     * 11 and 14 both give the bare hideSoftKeyBoard prefix. Indices 21 and 22 differ only by a
     * trailing space. Any index outside 0 to 24, negative ones included, yields the null-activity
     * message.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> "InApp_8.6.0_ViewEngineUtils addNextFocusToTheView() : nextFocusNavigation is null"
        1 -> "InApp_8.6.0_ViewEngineUtils addNextFocusToTheView() : next focus IDs on the view are set."
        2 -> "InApp_8.6.0_ViewEngineUtils generateBitmapFromRes() : "
        3 -> "InApp_8.6.0_ViewEngineUtils getFontColorStateList() : "
        4 -> "InApp_8.6.0_ViewEngineUtils getFontColorStateList() : adding color"
        5 -> "InApp_8.6.0_ViewEngineUtils getStateLisDrawable() : "
        6 -> "InApp_8.6.0_ViewEngineUtils getStateLisDrawable() : completed"
        7 -> "InApp_8.6.0_ViewEngineUtils handleDismissForTV() : "
        8 -> "InApp_8.6.0_ViewEngineUtils handleDismissForTV() : handle dismiss"
        9 -> "InApp_8.6.0_ViewEngineUtils handleDismissForTV() : removing runnables"
        10 -> "InApp_8.6.0_ViewEngineUtils handleDismissForTV() : "
        11 -> "InApp_8.6.0_ViewEngineUtils hideSoftKeyBoard() : "
        12 -> "InApp_8.6.0_ViewEngineUtils hideSoftKeyBoard() : None of the view is in the focus"
        13 -> "InApp_8.6.0_ViewEngineUtils hideSoftKeyBoard() : Not a TV platform, keyboard hiding not required"
        14 -> "InApp_8.6.0_ViewEngineUtils hideSoftKeyBoard() : "
        15 -> "InApp_8.6.0_ViewEngineUtils removeNonIntrusiveNudgeFromCache() : "
        16 -> "InApp_8.6.0_ViewEngineUtils removeViewOnAppBackgroundIfRequired() : "
        17 -> "InApp_8.6.0_ViewEngineUtils removeViewOnAppBackgroundIfRequired() : platform type is not tv"
        18 -> "InApp_8.6.0_ViewEngineUtils setOnKeyListener() : on back button pressed"
        19 -> "InApp_8.6.0_ViewEngineUtils setOnKeyListener() : animate exit"
        20 -> "InApp_8.6.0_ViewEngineUtils setOnKeyListener() : removing view"
        21 -> "InApp_8.6.0_ViewEngineUtils setOnKeyListener() : "
        22 -> "InApp_8.6.0_ViewEngineUtils setOnKeyListener() :"
        // Indices from 23 onward use the BaseViewEngine setContainerMargin prefix rather than the
        // ViewEngineUtils one.
        23 -> "InApp_8.6.0_BaseViewEngine setContainerMargin(): Setting Margin not required in Portrait Mode"
        24 -> "InApp_8.6.0_BaseViewEngine setContainerMargin(): "
        else -> "InApp_8.6.0_BaseViewEngine setContainerMargin() : Activity is null, returning"
    }
}
