/*
 * Builds the form screen from the module's components. initViews turns each component into a
 * ComponentField, or into a plain button, and stacks the views in llComponents, keeping the fields
 * in compViews. Results from the country picker and the file review screen, and file-pick events
 * from the shared view model, are routed back to the matching field by component id. Fields check
 * themselves when focus leaves them or a choice is made. File fields copy picked documents into
 * app storage on an IO thread and list them through PickedFilesAdapter.
 */
package co.belrabex.hyperkyc

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.models.WorkflowModule.Properties.Section.Component
import co.belrabex.hyperkyc.ui.custom.blocks.BlocksView
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The form module's screen (argument "formUIState"): draws the module's fields section by section.
 * A submitting handler checks every field and, when all hold, writes their values to the workflow
 * data under the module's id and moves the workflow on.
 */
internal class DynamicFormFragment : BaseFormFragment(R.layout.hk_fragment_dynamic_form) {

    /**
     * Scoped to the activity, so form data and navigation go to the same view model as the rest of
     * the workflow.
     */
    private val viewModel: MainViewModel by activityViewModels()

    /**
     * Read from the arguments on every access. A missing or mistyped argument makes the cast
     * throw.
     */
    @Suppress("DEPRECATION")
    internal val formUIState: WorkflowUIState.Form
        get() = requireArguments().getSerializable("formUIState") as WorkflowUIState.Form

    /** The fields shown, in order. */
    internal val compViews = mutableListOf<ComponentField>()

    /**
     * A single listener whose target is set just before each launch. The launcher has to be
     * registered when the fragment is created, before any field exists.
     */
    private val uriListListener = UriListListener()
    private val filePicker = registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments(), uriListListener)
    /**
     * Not reset by initViews, so a re-created view on the same fragment still cannot submit a
     * second time.
     */
    private var submitted = false

    override fun initViews() {
        log("initViews() called with: formUIState = $formUIState")
        val container = requireView().findViewById<LinearLayout>(R.id.llComponents)!!
        // Clearing first keeps fields from an earlier view of this fragment out of validation and
        // submission.
        compViews.clear()
        // Sections are flattened, so the components appear in one column in section order.
        formUIState.sections.flatMap { it.components }.forEach { component ->
            val view = if (component.type == "button") createButton(container, component)
            else createComponent(component)?.also { compViews.add(it) }?.view
            view?.tag = component.id
            // An unsupported type yields no view and is left out. Buttons are added but not kept
            // in compViews, so they are never validated and give no value.
            view?.let {
                container.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { bottomMargin = it.context.contextDpToPx(16f) })
            }
        }
        // The picker answers with componentId and country. The country is also stored as
        // viewModel.selectedCountry, and a null country clears the field.
        parentFragmentManager.setFragmentResultListener(CountryPickerFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            val field = compViews.firstOrNull { it.component.id == result.getString("componentId") }
            @Suppress("DEPRECATION")
            (field as? CountryField)?.country = (result.getSerializable("country") as KycCountry?)?.also { viewModel.selectedCountry = it }
        }
        // The review screen answers with a localPath; the entry with that path is removed from the
        // matching file field.
        parentFragmentManager.setFragmentResultListener(FormFilesReviewFragment.RESULT_KEY, viewLifecycleOwner) { _, result ->
            val adapter = (compViews.firstOrNull { it.component.id == result.getString("componentId") } as? FileField)?.adapter
            adapter?.currentList?.firstOrNull { it.localPath == result.getString("localPath") }?.let { adapter.remove(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Events are collected only while the view is at least STARTED, and collection ends
            // with the view's lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.eventChannel.collect { pickFiles(it) }
            }
        }
    }

    /**
     * Maps the component's type string to its field class; the field builds its own view when it
     * is constructed.
     */
    private fun createComponent(component: Component): ComponentField? = when (component.type) {
        "text" -> TextField(this, component)
        "date" -> DateField(this, component)
        "dropdown" -> DropdownField(this, component)
        "radio" -> RadioButtonField(this, component)
        "chip" -> ChipFieldItem(this, component)
        "blocks" -> BlocksField(this, component)
        "country" -> CountryField(this, component)
        "file" -> FileField(this, component)
        else -> null.also { logE("createComponent() unsupported component type ${component.type} of ${component.id}") }
    }

    private fun createButton(container: ViewGroup, component: Component): View {
        val root = layoutInflater.inflate(R.layout.hk_form_button, container, false) as LinearLayout
        val binding = ButtonBinding(root, root.findViewById<MaterialButton>(R.id.btnAction)!!)
        binding.actionButton.text = component.title
        // Clicks go through runHandler, so only a button with a submitting handler does anything.
        binding.actionButton.setOnClickListener { runHandler(component.handler) }
        return binding.root
    }

    /** Opens the file picker for the file field that asked, with the chosen kind's MIME types. */
    private fun pickFiles(event: FormFilePickUIEvent) {
        log("pickFiles() called with: event = $event")
        // An event whose id does not belong to a file field is dropped.
        val field = compViews.firstOrNull { it.component.id == event.componentId } as? FileField ?: return
        // Set before launching, so the picker's answer reaches this field's adapter.
        uriListListener.target = field.adapter
        filePicker.launch(event.supportedFile.mimeTypes.toTypedArray())
    }

    /** Shows [fragment] over the form, which stays as it is for when back returns to it. */
    internal fun showOver(fragment: Fragment) {
        // The new screen goes into the container that holds the form, found through the form
        // view's parent id. Using add keeps the form's view, and the back stack entry lets back
        // remove the new screen.
        parentFragmentManager.beginTransaction()
            .add((requireView().parent as View).id, fragment)
            .addToBackStack(null)
            .commit()
    }

    internal fun runHandler(handler: Component.Handler?) {
        // A null handler, or one without submit set, does nothing.
        if (handler?.submit == true) submit()
    }

    private fun submit() {
        // Every field is checked, so each field in error shows its message at once.
        val valid = compViews.map { it.validate() }.all { it }
        log("submit() called: valid = $valid, submitted = $submitted")
        // The form moves the workflow on once only, however often it is submitted.
        if (!valid || submitted) return
        submitted = true
        // LinkedHashMap keeps the fields' screen order, and the map replaces any earlier entry for
        // this tag. Values differ by field: typed text, a chosen item, a country id, a list of
        // file paths, or null for an unfinished blocks code.
        viewModel.hyperKycData.formData[formUIState.tag] = compViews.associateTo(LinkedHashMap()) { it.component.id to it.value }
        // Runs only after the values are stored.
        viewModel.flowForwardOrFinish()
    }

    /** One field of the form: its view, its value and its error. */
    abstract class ComponentField(val fragment: DynamicFormFragment, val component: Component) {
        abstract val view: View
        abstract val value: Any?
        abstract fun showError(error: String?)

        /**
         * Resolved on each use; it throws once the fragment is detached.
         */
        protected val context: Context
            get() = fragment.requireContext()

        /** The field's error line, in the colour and size of [ErrorTextViewConfig]. */
        protected val errorText: MaterialTextView by lazy {
            // Lazy, so only the fields that show an error line create one; it starts hidden.
            val config = ErrorTextViewConfig()
            MaterialTextView(context).apply {
                // parseColor throws if the config's colour string is not a valid colour.
                setTextColor(Color.parseColor(config.color))
                textSize = config.textSize.toFloat()
                isVisible = false
            }
        }

        /** False, with the field's error shown, while a required field is empty. */
        fun validate(): Boolean {
            // A blank text such as "  ", an empty file list or a null choice all count as empty.
            // Values of any other type never do.
            val empty = when (val v = value) {
                null -> true
                is String -> v.isBlank()
                is Collection<*> -> v.isEmpty()
                else -> false
            }
            // An optional field always passes, and its error is cleared.
            val missing = component.required && empty
            // The component's own message wins over the default string.
            showError(if (missing) component.errorMessage ?: fragment.getString(R.string.hk_form_required_error) else null)
            return !missing
        }

        protected fun showErrorText(error: String?) {
            errorText.text = error
            errorText.isVisible = error != null
        }

        /** The field's title above [views]. */
        protected fun titled(vararg views: View): LinearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The title sits above the field's views inside one vertical layout.
            addView(MaterialTextView(context).apply { text = component.title })
            views.forEach { addView(it) }
        }

        companion object {
            /** A field is checked when the user leaves it. */
            @JvmStatic
            fun onFocusChanged(field: ComponentField, view: View, hasFocus: Boolean) {
                // Gaining focus does nothing here; only leaving the field checks it.
                if (!hasFocus) field.validate()
            }
        }
    }

    /** A text input, titled by the component's title, with its hint as placeholder. */
    open class TextField(
        fragment: DynamicFormFragment,
        component: Component,
        protected val editText: EditText = TextInputEditText(fragment.requireContext())
    ) : ComponentField(fragment, component) {
        private val layout = TextInputLayout(context).apply {
            // The title is the floating label. The hint appears as placeholder text while the
            // field is empty and has focus.
            hint = component.title
            // The qualifier is needed because inside apply a plain editText would be the layout's
            // own property.
            addView(this@TextField.editText)
            placeholderText = component.hint
        }
        override val view: View = layout
        /**
         * The text as typed; an untouched field gives an empty string, which counts as empty.
         */
        override val value: Any?
            get() = editText.text?.toString()

        override fun showError(error: String?) {
            layout.error = error
        }

        init {
            // Subclasses replace this listener in their own init blocks, which run after this one.
            editText.setOnFocusChangeListener { v, hasFocus -> ComponentField.onFocusChanged(this, v, hasFocus) }
        }
    }

    /** A date ("yyyy-MM-dd") chosen in a date picker. */
    class DateField(fragment: DynamicFormFragment, component: Component) : TextField(fragment, component) {
        init {
            // TYPE_NULL keeps the keyboard away, so the date can come only from the picker.
            editText.inputType = InputType.TYPE_NULL
            editText.setOnFocusChangeListener { v, hasFocus -> onFocusChange(this, v, hasFocus) }
            editText.setOnClickListener { showPicker() }
        }

        fun showPicker() {
            // The picker always opens on today, not on the date already in the field.
            val today = Calendar.getInstance()
            DatePickerDialog(context, { _, year, month, day ->
                editText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day))
                validate()
            }, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]).show()
        }

        companion object {
            /** Entering the field opens the date picker; leaving it checks it. */
            @JvmStatic
            fun onFocusChange(field: DateField, view: View, hasFocus: Boolean) {
                // Both focusing and clicking open the picker: a field that already has focus gets
                // the click but no new focus event.
                if (hasFocus) field.showPicker() else field.validate()
            }
        }
    }

    /** One of the component's items, chosen in a drop-down list. */
    class DropdownField(fragment: DynamicFormFragment, component: Component) :
        TextField(fragment, component, MaterialAutoCompleteTextView(fragment.requireContext())) {
        init {
            (editText as MaterialAutoCompleteTextView).apply {
                // No keyboard, so the value can only be one of the listed items.
                inputType = InputType.TYPE_NULL
                setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, component.items.orEmpty()))
                // Choosing an item checks the field at once, clearing any required-field error.
                setOnItemClickListener { _, _, _, _ -> validate() }
            }
            // Replaces TextField's listener so that gaining focus opens the list.
            editText.setOnFocusChangeListener { v, hasFocus -> onFocusChanged(this, v, hasFocus) }
        }

        companion object {
            /** Entering the field opens its list; leaving it checks it. */
            @JvmStatic
            fun onFocusChanged(field: DropdownField, view: View, hasFocus: Boolean) {
                if (hasFocus) (view as AutoCompleteTextView).showDropDown() else field.validate()
            }
        }
    }

    /** One of the component's items, chosen with radio buttons; a click runs the handler. */
    class RadioButtonField(fragment: DynamicFormFragment, component: Component) : ComponentField(fragment, component) {
        /**
         * Set only by clicks, so after a first choice it never goes back to null. The RadioGroup
         * keeps the buttons exclusive on screen.
         */
        var selected: String? = null
        private val group = RadioGroup(context).apply {
            component.items.orEmpty().forEach { item ->
                addView(RadioButton(context).apply {
                    text = item
                    setOnClickListener { v -> onClick(this@RadioButtonField, component.handler, v) }
                })
            }
        }
        override val view: View = titled(group, errorText)
        override val value: Any?
            get() = selected

        override fun showError(error: String?) = showErrorText(error)

        companion object {
            @JvmStatic
            fun onClick(field: RadioButtonField, handler: Component.Handler?, v: View) {
                // The value is the button's text, which is the item string.
                field.selected = (v as RadioButton).text.toString()
                field.validate()
                // The handler runs whether or not validation passed, so a submitting handler
                // submits the whole form on this click.
                field.fragment.runHandler(handler)
            }
        }
    }

    /** One of the component's items, chosen as a chip; a click runs the handler. */
    class ChipFieldItem(fragment: DynamicFormFragment, component: Component) : ComponentField(fragment, component) {
        var selected: String? = null
        private val group = ChipGroup(context).apply {
            // Single selection unchecks the other chips when one is checked.
            isSingleSelection = true
            component.items.orEmpty().forEach { item ->
                addView(Chip(context).apply {
                    text = item
                    isCheckable = true
                    setOnClickListener { v -> onChipClicked(this@ChipFieldItem, component.handler, v) }
                })
            }
        }
        override val view: View = titled(group, errorText)
        override val value: Any?
            get() = selected

        override fun showError(error: String?) = showErrorText(error)

        companion object {
            @JvmStatic
            fun onChipClicked(item: ChipFieldItem, handler: Component.Handler?, v: View) {
                val chip = v as Chip
                // By the time the listener runs, the click has already toggled the chip. Clicking
                // the checked chip therefore unchecks it, and the value becomes null.
                item.selected = if (chip.isChecked) chip.text.toString() else null
                item.validate()
                item.fragment.runHandler(handler)
            }
        }
    }

    /** A code typed into numberOfBlocks boxes (an OTP); its value only once every box is filled. */
    class BlocksField(fragment: DynamicFormFragment, component: Component) : ComponentField(fragment, component) {
        /**
         * Inflated without a parent, so the root's layout attributes from the XML are not applied.
         */
        private val blocksView = LayoutInflater.from(context).inflate(R.layout.hk_layout_blocks, null) as BlocksView

        init {
            blocksView.blocksContainer = BlocksContainer(
                context, component.numberOfBlocks,
                BlockItemViewConfig("#050552", 20, null, "#1E5BD6"),
                BlockEditTextConfig(InputType.TYPE_CLASS_NUMBER, true)
            )
            // Given the shared error line, which is then added below the boxes.
            blocksView.errorTextView = errorText
            blocksView.addView(blocksView.blocksContainer)
            blocksView.addView(errorText)
            // Typing clears the error; it comes back only on the next validation.
            blocksView.blocksContainer.onTextTyped = { blocksView.error = null }
        }

        override val view: View = titled(blocksView)
        /**
         * A partial code reads as null. With 4 blocks, "123" gives null, so a required field fails
         * as empty.
         */
        override val value: Any?
            get() = blocksView.blocksContainer.text.takeIf { it.length == component.numberOfBlocks }

        override fun showError(error: String?) {
            blocksView.error = error
        }
    }

    /** A country (its id as value) chosen in the country picker. */
    class CountryField(fragment: DynamicFormFragment, component: Component) : TextField(fragment, component) {
        /**
         * Set by the country picker's result: shows the name, keeps the country, and checks the
         * field.
         */
        var country: KycCountry? = null
            set(value) {
                field = value
                editText.setText(value?.name)
                validate()
            }
        override val value: Any?
            get() = country?.id

        init {
            editText.inputType = InputType.TYPE_NULL
            // Not focusable, so TextField's focus check never fires. The field is checked when a
            // country is set and on submit.
            editText.isFocusable = false
            editText.setOnClickListener { openPicker() }
        }

        private fun openPicker() {
            val picker = CountryPickerFragment()
            // The picker is given this field's id, which comes back with its result so the country
            // reaches this field.
            picker.arguments = bundleOf("componentId" to component.id, "countriesJson" to component.countriesJson)
            fragment.showOver(picker)
        }
    }

    /** Files picked from the device, one of the supported kinds at a time; its value: the copies' paths. */
    class FileField(fragment: DynamicFormFragment, component: Component) : ComponentField(fragment, component) {
        /**
         * Public so that the fragment can route picker and review results to it.
         */
        val adapter = PickedFilesAdapter(this)
        private val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@FileField.adapter
        }
        private val pickButton = MaterialButton(context).apply {
            text = context.getString(R.string.hk_form_pick_file)
            setOnClickListener { showSupportedFiles() }
        }
        override val view: View = titled(list, pickButton, errorText)
        override val value: Any?
            get() = ArrayList(adapter.currentList.filterNot { it.hasError() }.mapNotNull { it.localPath })

        override fun showError(error: String?) = showErrorText(error)

        private fun showSupportedFiles() {
            val dialog = SupportedFileDialog()
            // The dialog is given this field's id and the component's supported kinds.
            dialog.arguments = bundleOf("componentId" to component.id, "supportedFiles" to ArrayList(component.supportedFiles.orEmpty()))
            dialog.show(fragment.parentFragmentManager, SupportedFileDialog.TAG)
        }

        /** The picked files changed. */
        fun onFilesChanged() {
            validate()
        }
    }

    /** The files of a file field; each is copied into the app's files as it is picked. */
    class PickedFilesAdapter(private val field: FileField) :
        ListAdapter<PickedFile, PickedFilesAdapter.PickedFileViewHolder2>(DIFF) {

        fun addPickedFiles(uris: List<Uri>) {
            // Each field copies into its own folder, hv/form/<tag>/<component id>, under the app's
            // files.
            val context = field.fragment.requireContext().applicationContext
            val dir = File(context.filesDir, "hv/form/${field.fragment.formUIState.tag}/${field.component.id}")
            // Runs in the view's scope: if the view is destroyed before copying ends, the list is
            // not updated.
            field.fragment.viewLifecycleOwner.lifecycleScope.launch {
                // Each URI is copied in turn on the IO dispatcher; a failed copy still yields an
                // entry that carries an error.
                val picked = withContext(Dispatchers.IO) { uris.map { keep(context, it, dir) } }
                // New files are appended and the whole list is sorted. The field is checked only
                // after the list is committed, so value sees the new files.
                submitList((currentList + picked).sortedWith(PickedFileComparator<PickedFile>())) { field.onFilesChanged() }
            }
        }

        /**
         * Validation waits for the commit, so the removed file is already gone when the value is
         * read.
         */
        fun remove(file: PickedFile) = submitList(currentList - file) { field.onFilesChanged() }

        /** Shows the pages of a picked PDF. */
        fun review(file: PickedFile) {
            val review = FormFilesReviewFragment()
            // The review screen is given the file's path, which it sends back to ask for removal.
            review.arguments = bundleOf("componentId" to field.component.id, "name" to file.name, "localPath" to file.localPath)
            field.fragment.showOver(review)
        }

        /** A copy of the picked file in [dir]; a file that can't be read is kept with an error. */
        private fun keep(context: Context, uri: Uri, dir: File): PickedFile {
            val resolver = context.contentResolver
            // The name comes from the provider's DISPLAY_NAME if it can be read. Otherwise it
            // falls back to the last part of the URI path, and then to "file".
            val name = runCatching {
                resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            }.getOrNull() ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
            // "Scan.PDF" gives "pdf". A name without a dot falls back to the extension of the
            // reported MIME type, which can be null.
            val extension = name.substringAfterLast('.', "").lowercase().ifEmpty {
                MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri))
            }
            return runCatching {
                dir.mkdirs()
                // A null extension gives a null suffix, and createTempFile then ends the name with
                // ".tmp".
                val copy = File.createTempFile("picked", extension?.let { ".$it" }, dir)
                // A null stream makes !! throw, which the surrounding runCatching turns into an
                // error entry.
                resolver.openInputStream(uri)!!.use { input -> copy.outputStream().use { input.copyTo(it) } }
                PickedFile(uri, name, copy.absolutePath, extension)
            }.getOrElse {
                logE("keep() failed for $uri", it)
                // The entry stays in the list with no path, so its error shows and the user can
                // remove it.
                PickedFile(uri, name, null, extension, context.getString(R.string.hk_form_file_read_error))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PickedFileViewHolder2(
            LayoutInflater.from(parent.context).inflate(R.layout.hk_rv_item_form_file, parent, false)
        )

        /**
         * Each row gets its adapter, so the row's buttons can remove or review its file.
         */
        override fun onBindViewHolder(holder: PickedFileViewHolder2, position: Int) = holder.bind(this, getItem(position))

        class PickedFileViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
            fun bind(adapter: PickedFilesAdapter, file: PickedFile) {
                itemView.findViewById<TextView>(R.id.tvFileName)!!.text = file.name
                itemView.findViewById<TextView>(R.id.tvFileError)!!.apply {
                    text = file.error
                    // The error line shows only for entries whose copy failed.
                    isVisible = file.hasError()
                }
                // Removing goes through the adapter, which checks the field again after the
                // change.
                itemView.findViewById<View>(R.id.ivRemove)!!.setOnClickListener { v -> onRemoveClick(adapter, file, v) }
                // Only a kept PDF has pages to review.
                itemView.setOnClickListener(if (file.extension == "pdf" && !file.hasError()) View.OnClickListener { adapter.review(file) } else null)
            }

            companion object {
                @JvmStatic
                fun onRemoveClick(adapter: PickedFilesAdapter, file: PickedFile, v: View) = adapter.remove(file)
            }
        }

        companion object {
            private val DIFF = object : DiffUtil.ItemCallback<PickedFile>() {
                // Rows are matched by the picked URI; whether a row's content changed is decided
                // by pickedFileEquality.
                override fun areItemsTheSame(old: PickedFile, new: PickedFile) = PickedFileUriComparator(old, new)
                override fun areContentsTheSame(old: PickedFile, new: PickedFile) = pickedFileEquality(old, new)
            }

            /** The picker's URIs go to the file field that opened it. */
            @JvmStatic
            fun onUriListChanged(listener: UriListListener, value: Any?) {
                // With no target, the answer is dropped. Clearing the target means a later answer
                // without a new launch cannot reach an old adapter.
                val adapter = listener.target ?: return
                listener.target = null
                @Suppress("UNCHECKED_CAST")
                UriListCallback(adapter)(value as List<Uri>)
            }
        }
    }

    /** Takes the file picker's answer to the file field that asked for it. */
    class UriListListener : ActivityResultCallback<List<Uri>> {
        /**
         * Set by pickFiles just before the picker opens.
         */
        var target: PickedFilesAdapter? = null

        /**
         * The picker's list, empty when nothing was chosen, is passed on to the adapter that asked
         * for it.
         */
        override fun onActivityResult(result: List<Uri>) = PickedFilesAdapter.onUriListChanged(this, result)
    }
}
