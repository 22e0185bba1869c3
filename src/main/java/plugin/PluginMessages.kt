/*
 * Log message lambdas for the plugin helper and initializer, selected by an index that each
 * companion constant fixes. invoke starts every message with one shared prefix and appends the
 * text for its index, so the companion's numbering and the when branches must stay in step.
 */
package plugin

class PluginMessages(
    val index: Int,
) : () -> String {
    override fun invoke(): String = buildString {
        // Branch texts begin with underscores because they join this prefix directly: the helper
        // texts add two and the initializer text adds one.
        append("MoEPluginBase_4.2.0")
        // Indexes 0 to 28 each have a branch; anything else, including 29 and negatives, gets the
        // initializer text.
        when (index) {
            // Indexes 0 and 1 render identical text, as do other pairs such as 3 and 4, so a log
            // line alone cannot show which constant produced it.
            0 -> append("__PluginHelper setAlias() : ")
            1 -> append("__PluginHelper setAlias() : ")
            2 -> append("__PluginHelper setAppContext() : Context payload is empty")
            3 -> append("__PluginHelper setAppContext() : ")
            4 -> append("__PluginHelper setAppContext() : ")
            5 -> append("__PluginHelper setAppStatus() : App Status payload is empty.")
            6 -> append("__PluginHelper setAppStatus() : ")
            7 -> append("__PluginHelper setAppStatus() : ")

            8 -> append("__PluginHelper setUpNotificationChannels() : ")
            9 -> append("__PluginHelper setUserAttribute() : User attributes payload empty.")
            10 -> append("__PluginHelper setUserAttribute() : ")
            11 -> append("__PluginHelper setUserAttribute() : ")

            12 -> append("__PluginHelper showInApp(): Payload is blank.")
            13 -> append("__PluginHelper showInApp() : ")
            14 -> append("__PluginHelper showInApp() Will try to show in-app")
            15 -> append("__PluginHelper showInApp() : ")
            16 -> append("__PluginHelper showNudge() : Payload can't be empty")
            17 -> append("__PluginHelper showNudge(): ")
            18 -> append("__PluginHelper showNudge(): ")

            19 -> append("__PluginHelper storeFeatureStatus() : Payload empty")
            20 -> append("__PluginHelper storeFeatureStatus() : ")
            21 -> append("__PluginHelper storeFeatureStatus() : ")

            // The empty-payload message used for events names eventFromString, not trackEvent.
            22 -> append("__PluginHelper eventFromString() : Event payload is empty")
            23 -> append("__PluginHelper trackEvent() : ")
            24 -> append("__PluginHelper trackEvent() : ")

            25 -> append("__PluginHelper updatePushPermissionRequestCount() : Payload is empty cannot process push permission count.")
            26 -> append("__PluginHelper updatePushPermissionRequestCount() : ")
            27 -> append("__PluginHelper updatePushPermissionRequestCount() : Count Cannot be less than 0")
            28 -> append("__PluginHelper updatePushPermissionRequestCount() : ")

            //Plugin Initializer
            else -> append("_PluginInitializer configureBasePlugin() : ")
        }
    }

    /**
     * There is one shared instance per message. Names ending in EMPTY or BLANK carry the
     * payload-missing texts, and each PREFIX constant renders the same text as its DETAIL partner,
     * for example SHOW_IN_APP_PREFIX (13) and SHOW_IN_APP_DETAIL (15).
     */
    companion object {
        val SET_ALIAS_PREFIX = PluginMessages(0)
        val SET_ALIAS_DETAIL = PluginMessages(1)
        val SET_APP_CONTEXT_EMPTY = PluginMessages(2)

        val SET_APP_CONTEXT_PREFIX = PluginMessages(3)
        val SET_APP_CONTEXT_DETAIL = PluginMessages(4)
        val SET_APP_STATUS_EMPTY = PluginMessages(5)
        val SET_APP_STATUS_PREFIX = PluginMessages(6)
        val SET_APP_STATUS_DETAIL = PluginMessages(7)
        val SET_UP_NOTIFICATION_CHANNELS = PluginMessages(8)
        val SET_USER_ATTRIBUTE_EMPTY = PluginMessages(9)
        val SET_USER_ATTRIBUTE_PREFIX = PluginMessages(10)
        val SET_USER_ATTRIBUTE_DETAIL = PluginMessages(11)

        val SHOW_IN_APP_BLANK = PluginMessages(12)
        val SHOW_IN_APP_PREFIX = PluginMessages(13)
        val SHOW_IN_APP_START = PluginMessages(14)
        val SHOW_IN_APP_DETAIL = PluginMessages(15)
        val SHOW_NUDGE_EMPTY = PluginMessages(16)
        val SHOW_NUDGE_PREFIX = PluginMessages(17)
        val SHOW_NUDGE_DETAIL = PluginMessages(18)
        val STORE_FEATURE_EMPTY = PluginMessages(19)
        val STORE_FEATURE_PREFIX = PluginMessages(20)
        val STORE_FEATURE_DETAIL = PluginMessages(21)

        val EVENT_FROM_STRING_EMPTY = PluginMessages(22)
        val TRACK_EVENT_PREFIX = PluginMessages(23)
        val TRACK_EVENT_DETAIL = PluginMessages(24)
        val PUSH_PERMISSION_EMPTY = PluginMessages(25)
        val PUSH_PERMISSION_PREFIX = PluginMessages(26)
        val PUSH_PERMISSION_NEGATIVE = PluginMessages(27)
        val PUSH_PERMISSION_DETAIL = PluginMessages(28)

        /**
         * This is the only constant that reaches the else branch.
         */
        val CONFIGURE_BASE_PLUGIN = PluginMessages(29)
    }
}
