/*
 * Bundles integrated module names, their last sync version and screen data for one batch.
 */
package app.sync

import inapp.ScreenData

internal data class IntegratedModuleBatchMeta
    (
    val integratedModulesInfo: List<String>,
    val lastIntegratedModulesSyncVersion: Int,
    val appMeta: ScreenData
)
