package co.belrabex.hyperkyc

import androidx.lifecycle.ViewModel

/**
 * The web form's workflow config: [jsonConfigStore] keeps the workflow the web form page runs, as
 * JSON, for as long as the process lives. A workflow screen recreated after process death fills it
 * again from what the loading screen handed over.
 */
class FormConfigStore : ViewModel() {
    class JsonConfigStore {
        /** The workflow the page runs, as JSON; null until a workflow screen keeps one. */
        @Volatile
        var workflowConfig: String? = null
    }

    companion object {
        @JvmStatic
        val jsonConfigStore = JsonConfigStore()
    }
}
