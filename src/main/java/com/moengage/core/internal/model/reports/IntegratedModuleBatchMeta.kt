/*
 * Groups the integrated modules' info, their last sync version number and the app metadata.
 */
package com.moengage.core.internal.model.reports

import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.ModuleInfo

data class IntegratedModuleBatchMeta(
    val integratedModulesInfo: List<ModuleInfo>,
    val lastIntegratedModulesSyncVersion: Int,
    val appMeta: AppMeta
)
