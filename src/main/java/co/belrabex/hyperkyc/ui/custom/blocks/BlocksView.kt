/*
 * Shows an error message alongside a BlocksContainer and writes text into the container's edit
 * text. A non-blank error sets view state -1 on every block and makes the message visible, while
 * null or blank hides it. Both lateinit fields must be assigned before error or setText is used.
 */
package co.belrabex.hyperkyc.ui.custom.blocks

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import co.belrabex.hyperkyc.BlocksContainer
import com.google.android.material.textview.MaterialTextView

internal class BlocksView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    internal lateinit var errorTextView: MaterialTextView
    internal lateinit var blocksContainer: BlocksContainer

    var error: String? = null
        set(value) {
            field = value
            if (!value.isNullOrBlank()) {
                blocksContainer.blocks.forEach {
                    it.setViewState(-1)
                }
                errorTextView.text = field
                errorTextView.visibility = VISIBLE
            } else {
                errorTextView.text = field
                errorTextView.visibility = GONE
            }
        }

    internal fun setText(text: String) {
        blocksContainer.apply {
            // isSettingText is true only while this write runs.
            isSettingText = true
            blockEditText.setText(text)
            isSettingText = false
        }
    }

}
