/*
 * Fills a dynamic-list grid with one form cell per item, working on the main dispatcher.
 * SetDataCellsCoroutine launches a CreateCellCoroutine for each index. Each one finds or adds the
 * row that its index falls in and builds a form component there. It then registers the component
 * with the list holder and the fragment, renders it, and reloads and binds it with its item.
 */
package co.belrabex.hyperkyc

import android.app.Application
import android.os.Build
import android.view.ViewGroup
import android.widget.LinearLayout
import app.core3.LoggerProvider
import co.belrabex.hyperkyc.ui.custom.DynamicListGridLayout
import co.belrabex.hyperkyc.utils.extensions.Margin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevel

/**
 * Holds the items, the fragment and the list holder that every cell coroutine shares.
 */
internal class SetDataCellsCoroutine(private val items: List<Any?>,
                                     private val list: FormFragment,
                                     private val holder: FormFragment.DynamicList) {

    private val coroutineContext = Dispatchers.Main
    internal suspend fun setData(coroutineScope: CoroutineScope) {
            repeat(items.size) {
                // Each cell is built on the main dispatcher because it adds views; with six or
                // fewer items the jobs are not joined, so setData can return before they finish.
                val job = coroutineScope.launch(coroutineContext) {
                    val cellCoroutine = CreateCellCoroutine(list, holder, it, items)
                    cellCoroutine.createCell(this)
                }
                // larger lists are filled one cell at a time
                if (items.size > 6) {
                    job.join()
                }
            }
    }

    /**
     * Builds the single cell for one index of items into the holder's grid view.
     */
    class CreateCellCoroutine(
        private val fragment: FormFragment,
        private val holder: FormFragment.DynamicList,
        private val index: Int,
        private val items: List<Any?>
    ) {

        internal suspend fun createCell(coroutineScope: CoroutineScope) {

            val data = items[index]
            val dynamicListGridLayout = holder.view as DynamicListGridLayout

            logDebug("addCell called with position: $index")
            val columns = dynamicListGridLayout.numberOfColumns
            // Index maps to a grid position: with 3 columns, index 7 gives row 2 and column 1;
            // zero columns throws ArithmeticException here.
            val rowIndex = index.div(columns)
            val columnIndex = index.rem(columns)
            // A row that is not yet a child is appended, weighted by the column count, and takes
            // the cell at column 0; an existing row takes it at its column index.
            var linearLayout = if (rowIndex >= dynamicListGridLayout.childCount) {
                logDebug("createNewRow called with actualIndex: $index")
                // create new row
                val newLinearLayout: LinearLayout = LinearLayout(dynamicListGridLayout.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                    orientation = LinearLayout.HORIZONTAL
                    weightSum = dynamicListGridLayout.numberOfColumns.toFloat()
                }
                dynamicListGridLayout.addView(newLinearLayout)
                // add cell
                dynamicListGridLayout.addCellToRow(newLinearLayout, 0, index)
            } else {
                val actualLinearLayout =
                    dynamicListGridLayout.getChildAt(rowIndex) as LinearLayout
                dynamicListGridLayout.addCellToRow(actualLinearLayout, columnIndex, index)
            }
            // Throws NullPointerException when the list component has no items generator.
            val itemsGenerator = holder.listComponent.itemsGenerator!!
            val field = fragment.createComponent2(linearLayout, itemsGenerator).also {
                holder.components.add(it)
                fragment.compViews.add(it)
            }
            // Render failures are swallowed, so the cell is still reloaded and bound.
            runCatching {
                field.render2(Margin(0, 6.dpInt, 0, 6.dpInt))
            }
            // Checkbox fields with sub-components get child components built inside the checkbox's
            // own view, which must be a LinearLayout, and those children are rendered together.
            if (field is FormFragment.CheckboxFormField) {
                field.component.subComponents?.let {
                    field.children = fragment.createComponents2(field.view as LinearLayout, it).apply {
                        FormFragment.renderAll2(this, Margin(0, 0, 0, 12.dpInt))
                    }
                }
            }

            // The item at this index is applied to the field through reloadComponent first, then
            // bindCell.
            holder.reloadComponent(field, data)

            holder.bindCell(field, data)
        }

        private fun logDebug(message: String) {
            val logLevel = LogLevel.DEBUG
            val logger = LoggerProvider.get()
            // Writes the message prefixed with the caller tag and a dash separator.
            if (!LogWriter.write(StringBuilder().append(callerTag()).append(" - "), message, " ", logger, logLevel)) {
                val packageName = runCatching {
                    val application = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null) as Application
                    application.packageName
                }.getOrDefault("")
                if (DebugMode.isEnabled() && packageName.startsWith("co.belrabex")) {
                    callerTag()
                }
            }
        }

        // Tag from the calling class name, cut to 23 characters below API 26
        private fun callerTag(): String {
            // With no caller element, the tag falls back to DynamicListGridLayout's canonical
            // name, or N/A when that is null.
            val element = StackTraces.callerElement("Throwable().stackTrace") as StackTraceElement?
            var tag = element?.className?.substringAfterLast('.')
                ?: DynamicListGridLayout::class.java.canonicalName ?: "N/A"
            val matcher = TagPatterns.ANONYMOUS_CLASS.matcher(tag)
            if (matcher.find()) {
                tag = matcher.replaceAll("")
            }
            if (tag.length > 23 && Build.VERSION.SDK_INT < 26) {
                tag = tag.substring(0, 23)
            }
            return tag
        }

    }

}
