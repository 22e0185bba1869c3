package co.belrabex.hyperkyc

/** The app's UI configuration as the backend serves it: colours and a background image. */
class UiConfigRepository(
    val backgroundImage: String? = null,
    val colors: Colors? = null
) {
    class Colors(
        val animationPrimaryColor: String? = null,
        val primaryButtonBackgroundColor: String? = null,
        val primaryButtonTextColor: String? = null,
        val secondaryButtonTextColor: String? = null
    )
}
