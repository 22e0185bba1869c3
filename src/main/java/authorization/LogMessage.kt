/*
 * Returns one fixed log string picked by index. Indices 0 to 28 each have their own text, and any
 * other value, including negatives, gets the final onNotificationClick text. The owner argument is
 * accepted but never used, so the same index always yields the same string. The texts belong to
 * several components, such as authorization, push handling, user attributes and database
 * migration, so the index alone picks the message and its prefix. Indices 4 and 5 return identical
 * text, so output cannot tell them apart. The result is typed Any, but every branch returns a
 * String.
 */
package authorization

/**
 * Supplies a fixed log message selected by its index.
 */
class LogMessage(
    private val index: Int,
    @Suppress("UNUSED_PARAMETER") owner: Any?
) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            // Indices 0 to 2 are the only authorization messages; anything else logged under the
            // authorization tag uses inline strings instead.
            0 -> "Core_AuthorizationHandler getToken(): Authorization is not enabled"
            1 -> "Core_AuthorizationHandler onSdkStateChanged(): checks failed, cannot process further"
            2 -> "Core_AuthorizationHandler onSdkStateChanged(): Will validate device if needed"
            3 -> "PushBase_8.3.0_MoEPushHelper isFromMoEngagePlatform() : "
            4 -> "PushBase_8.3.0_MoEPushHelper registerMessageListener() : Instance not initialised, cannot process further"
            5 -> "PushBase_8.3.0_MoEPushHelper registerMessageListener() : Instance not initialised, cannot process further"
            6 -> "PushBase_8.3.0_ActionHandler copyAction() : Not a copy action"
            7 -> "PushBase_8.3.0_ActionHandler onActionPerformed() : Did not find a suitable action"
            8 -> "PushBase_8.3.0_ActionHandler onActionPerformed() : "
            9 -> "Core_DeviceAddHandler registerToken() : "
            10 -> "Core_DeviceAddHandler registerToken() : pending or Another request already in progress"
            11 -> "Core_UserAttributeHandler setAlias()"
            12 -> "Core_UserAttributeHandler setAlias() : Data tracking is disabled"
            13 -> "Core_UserAttributeHandler setAlias() : Not a supported Datatype. Supported Data-types: String, Int, Long, Double."
            14 -> "Core_UserAttributeHandler setAlias() current unique id same as same existing no need to update"
            15 -> "Core_UserAttributeHandler setAlias() : "
            16 -> "Core_UserAttributeHandler setUniqueId()"
            17 -> "Core_UserAttributeHandler setUniqueId() : Not a supported Datatype. Supported Data-types: String, Int, Long, Double."
            18 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : will migrate data"
            19 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : migration completed"
            20 -> "PushBase_8.3.0_DatabaseMigrationHelper migrateCampaignListTable() : "
            21 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : will migrate data"
            22 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : migration completed"
            23 -> "PushBase_8.3.0_DatabaseMigrationHelper migratePushRepostCampaignsTable() : "
            24 -> "PushBase_8.3.0_MarshallingHelper jsonToBundle() : "
            25 -> "InApp_8.6.0_MoEInAppHelper selfHandledDismissed() : "
            26 -> "InApp_8.6.0_MoEInAppHelper setSelfHandledListener() : Setting self handled listener"
            27 -> "InApp_8.6.0_MoEInAppHelper showNudge() : Instance not initialised, cannot process further"
            28 -> "PushBase_8.3.0_PushMessageListener isNotificationRequired() : "
            else -> "PushBase_8.3.0_PushMessageListener onNotificationClick() : "
        }
    }
}
