package co.belrabex.hyperkyc

internal suspend fun InitializeDataCoroutine(
    fragment: WebViewFragment,
    dataJson: String,
    locale: String
) {
    // dataJson is spliced in as a raw JS expression, and locale as a single-quoted string.
    fragment.webView.evaluateJavascript("initData($dataJson, '$locale')", null)
}
