/*
 * Renders one box of a block-style input: a centered CursorTextView that fills a FrameLayout,
 * drawn over a bordered drawable. The views are built once from init, so setText and setViewState
 * can rely on textView and the drawable already being set. setViewState then recolors the border
 * and shows the cursor only in the focused state.
 */
package co.belrabex.hyperkyc

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout

internal class BlockItemView(context: Context, private val config: BlockItemViewConfig) : FrameLayout(context) {

    private var backgroundDrawable: Drawable? = null
    private lateinit var textView: CursorTextView

    init {
        setupViews()
    }

    fun setupViews() {
        val textEditLayoutParam = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        textEditLayoutParam.gravity = Gravity.CENTER

        // The width adds two sp-to-pixel conversions, each truncated to Int on its own, using the
        // system display metrics rather than the context's. For example, text size 20 at a scale
        // of 2.0 gives 40 + 20 = 60 px.
        val cursorTextViewConfig = CursorTextViewConfig(
            cursorColor = config.activeBorderColor,
            cursorWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                config.blockTextSize.toFloat(),
                Resources.getSystem().displayMetrics
            ).toInt() + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                10f,
                Resources.getSystem().displayMetrics
            ).toInt()
        )
        textView = CursorTextView(context, cursorTextViewConfig)
        textView.gravity = Gravity.CENTER
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
        // color in the config must be a valid color string.
        textView.setTextColor(ColorStateList.valueOf(Color.parseColor(config.textColor)))
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            config.blockTextSize
                .toFloat()
        )
        textView.typeface = config.blockTextTypeFace

        addView(textView, textEditLayoutParam)

        setBackgroundResource(android.R.color.transparent)
        // If getDrawable returns null, the safe calls skip the tinting and the view is left with
        // no background.
        backgroundDrawable = context.getDrawable(R.drawable.hk_bg_block_box)
        backgroundDrawable?.applyColor( Color.parseColor(config.inactiveBorderColor))
        background = backgroundDrawable
    }

    internal fun setText(value: String) {
        textView.text = value
    }

    // state: 1 = focused, -1 = error, anything else = inactive
    internal fun setViewState(state: Int) {
        textView.setCursorVisible(state == 1)
        backgroundDrawable?.applyColor(
            when (state) {
                1 -> Color.parseColor(config.activeBorderColor)
                -1 -> Color.parseColor(config.errorBorderColor)
                else -> Color.parseColor(config.inactiveBorderColor)
            }
        )
    }
}
