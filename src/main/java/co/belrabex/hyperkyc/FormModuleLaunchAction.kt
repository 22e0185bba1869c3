/*
 * Launches the form module inside the owner's web view as a no-argument function, then calls
 * onLoaded once the script has run.
 */
package co.belrabex.hyperkyc

class FormModuleLaunchAction(
    val owner: FormWebViewDriver,
    val showBackButton: Boolean,
    val onLoaded: () -> Unit
) : Function0<Unit> {

    fun launchFormModule() {
        owner.logDebug("launchFormModuleJS() called with: showBackButton = "+showBackButton);
        // The flag's value is inserted into the script as true or false, and the callback ignores
        // whatever result the script returns.
        owner.webView.evaluateJavascript(
            """
            webSDKFormModule.launch($showBackButton);
        """.trimIndent()
        ) {
            // here called js function and got response from js code
            onLoaded()
        }
    }

    override fun invoke() {
        launchFormModule()
    }

}
