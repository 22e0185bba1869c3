/*
 * Turns a string into a value by counting the workflow placeholders in it, then resolving or
 * injecting them through the view model.
 */
package co.belrabex.hyperkyc

internal class RequestBodyResolver(val resolver: TemplateSource) : (String) -> Any? {
    /**
     * Matches dotted paths with optional braces, such as {inputs.name}; only matches that
     * KeywordMatchPredicate accepts are counted.
     */
    override fun invoke(input: String) =
        "([{]*(\\w+|sdk|inputs|outputs|conditionalVariables)\\.[.\\w]+[}]*)".toRegex()
            .findAll(input)
            .let {
                with(resolver.workflowViewModel) {
                    it.filter(KeywordMatchPredicate(this)).count()
                }
            }
            .let {
                // No placeholders: keep the text, one placeholder: resolve it, more: inject all
                when (it) {
                    0 -> input
                    1 -> resolver.workflowViewModel.resolveVariable(input)
                    else -> {
                        resolver.workflowViewModel.injectVariables<Any?>(false, input)
                    }
                }
            }
}
