/*
 * A text field whose text, caret and background are hidden. It reports each focus change to
 * blocksViewListener and keeps any selection collapsed at the end of the text.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.graphics.Color
import android.view.inputmethod.EditorInfo
import com.google.android.material.textfield.TextInputEditText

internal class BlockEditText constructor(
    context: Context,
    private val config: BlockEditTextConfig
) : TextInputEditText(context) {

    var blocksViewListener: TextCallback? = null

    init {
        applyConfig()
    }

    private fun applyConfig() {
        isCursorVisible = false
        setTextColor(Color.TRANSPARENT)
        background = null
        isEnabled = config.enable
        inputType = config.textInputKeyboard
        setSelectAllOnFocus(false)
        setTextIsSelectable(false)
        setOnFocusChangeListener { _, hasFocus ->
            blocksViewListener?.onFlag(hasFocus)
        }
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocus()
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after the Done key clears focus.
            false
        }
    }

    // Keeps the caret pinned to the end of the text.
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        text?.let {
            // A caret or selection anywhere but the end is moved there. setSelection calls this
            // method again with matching positions, and that call reaches super.
            if (selStart != it.length || selEnd != it.length){
                setSelection(it.length, it.length)
                return
            }
        }
        super.onSelectionChanged(selStart, selEnd)
    }
}
