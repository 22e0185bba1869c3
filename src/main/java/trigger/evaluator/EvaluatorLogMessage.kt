/*
 * Gives one fixed log string per integer marker, covering path-node marking, campaign evaluation
 * outcomes, database migrations, app open, test in-app display and config sync. The message
 * argument is never read, so the text depends on the marker alone. The lookup runs each time
 * invoke() is called.
 */
package trigger.evaluator

internal class EvaluatorLogMessage(private val kindMarker: Int, message: Any) : Function0<Any?> {
    /**
     * Markers 0 to 28 each select a branch. Every other value, negatives included, falls through
     * to the sync-attempt message, so a new marker needs its own branch or it will log that text.
     */
    override fun invoke(): String {
        return when (kindMarker) {
            // Markers 0 to 7 trace node marking and filter building in the path manager.
            0 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager getSecondaryNodeFilters() : multi next node, adding or operator"
            }
            1 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingPrimaryNodesForEvent() : node matched"
            }
            2 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : returning node is empty"
            }
            // Logged when a primary node was not marked and the search moves on to any other
            // primary node.
            3 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : primary node not marked, checking for other primary node if any"
            }
            4 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : calling for next nodes"
            }
            5 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : nodes matched"
            }
            6 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager markMatchingSecondaryNodesForEvent() : calling for next nodes"
            }
            7 -> {
                "TriggerEvaluator_1.3.0_CampaignPathManager resetNonMatchingPrimaryEvent() : node matched"
            }

            // Markers 8 to 11 are the evaluateCampaign outcomes: campaign expired, secondary path
            // expired, success, and path not yet complete.
            8 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateCampaign(): campaign expired"
            }

            9 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateCampaign(): secondary path expired"
            }

            10 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateCampaign(): campaign evaluated with success"
            }

            11 -> {
                "TriggerEvaluator_1.3.0_Evaluator evaluateCampaign(): campaign path not completed"
            }
            // Markers 12 to 14 follow one triggered-path migration: start, completion, and a bare
            // step name ending in a colon.
            12 -> {
                "TriggerEvaluator_1.3.0_DatabaseMigrationHandler migrateTriggeredCampaignPathForModule() : will migrate data"
            }
            13 -> {
                "TriggerEvaluator_1.3.0_DatabaseMigrationHandler migrateTriggeredCampaignPathForModule() : migration completed"
            }
            14 -> {
                "TriggerEvaluator_1.3.0_DatabaseMigrationHandler migrateTriggeredCampaignPathForModule() : "
            }
            // Markers 15 to 20 repeat that start, completion and bare-name pattern, three markers
            // per table: the in-app stats migration, then the V3 table migration.
            15 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppStatsTable() : will migrate data"
            }
            16 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppStatsTable() : migration completed"
            }
            17 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppStatsTable() : "
            }
            18 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppV3Table() : will migrate data"
            }
            19 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppV3Table() : migration completed"
            }
            20 -> {
                "InApp_8.6.0_DatabaseMigrationHelper migrateInAppV3Table() : "
            }
            // Markers 21 and 22 cover app-open handling.
            21 -> {
                "InApp_8.6.0_AppOpenHandler onAppOpen() : Processing app open"
            }
            22 -> {
                "InApp_8.6.0_AppOpenHandler onAppOpen() : "
            }
            // Markers 23 to 26 trace showing a test in-app; 24 reports an empty campaign id, for
            // which the in-app cannot be shown.
            23 -> {
                "InApp_8.6.0_ShowTestInApp show() : processing test in-app"
            }
            24 -> {
                "InApp_8.6.0_ShowTestInApp show() : Empty campaign id. Cannot show test in-app."
            }
            25 -> {
                "InApp_8.6.0_ShowTestInApp show() : Completed showing test-inapp"
            }
            26 -> {
                "InApp_8.6.0_ShowTestInApp show() : "
            }
            // Markers 27 and 28 are config-sync messages; 28 reports a missing app id, which
            // blocks the config API call.
            27 -> {
                "Core_RemoteConfigHandler syncConfig() :"
            }
            28 -> {
                "Core_RemoteConfigHandler syncConfig() : App id missing cannot make config api call."
            }
            else -> {
                "Core_RemoteConfigHandler syncConfig() : Will try to Syncing config"
            }
        }
    }
}
