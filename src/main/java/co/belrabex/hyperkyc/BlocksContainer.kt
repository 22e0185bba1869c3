package co.belrabex.hyperkyc

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputFilter
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged

/**
 * The boxes of a block input over the hidden [blockEditText] that takes the typing: each typed
 * character shows in its own box, and the box the next character goes to is the focused one.
 */
@SuppressLint("ViewConstructor")
internal class BlocksContainer(
    context: Context,
    numberOfBlocks: Int,
    blockConfig: BlockItemViewConfig,
    editTextConfig: BlockEditTextConfig
) : FrameLayout(context), TextCallback {

    val blocks = List(numberOfBlocks) { BlockItemView(context, blockConfig) }
    val blockEditText = BlockEditText(context, editTextConfig)

    /** True while the text is set from code, not typed. */
    var isSettingText = false

    /** Called with the text each time the user changes it. */
    var onTextTyped: ((String) -> Unit)? = null

    val text: String
        get() = blockEditText.text?.toString().orEmpty()

    init {
        val row = LinearLayout(context)
        val size = context.contextDpToPx(48f)
        blocks.forEachIndexed { index, block ->
            row.addView(block, LinearLayout.LayoutParams(size, size).apply {
                if (index > 0) leftMargin = context.contextDpToPx(8f)
            })
            block.setViewState(0)
        }
        addView(row)
        blockEditText.filters = arrayOf(InputFilter.LengthFilter(numberOfBlocks))
        blockEditText.blocksViewListener = this
        blockEditText.doAfterTextChanged { onText(it?.toString().orEmpty()) }
        addView(blockEditText, LayoutParams(LayoutParams.MATCH_PARENT, size))
    }

    override fun onText(text: String) {
        blocks.forEachIndexed { index, block -> block.setText(text.getOrNull(index)?.toString().orEmpty()) }
        updateStates(blockEditText.hasFocus())
        if (!isSettingText) onTextTyped?.invoke(text)
    }

    override fun onFlag(flag: Boolean) = updateStates(flag)

    private fun updateStates(focused: Boolean) {
        val current = text.length.coerceAtMost(blocks.size - 1)
        blocks.forEachIndexed { index, block -> block.setViewState(if (focused && index == current) 1 else 0) }
    }
}
