/*
 * Bundles the density, standard payload, view-creation meta, SDK instance and context into one
 * holder with read-only fields.
 */
package app.inapp.view

import android.content.Context
import app.inapp.model.StandardCampaignPayload
import app.inapp.model.ViewCreationMeta
import app.sdk.instance.SdkInstance

internal class ViewEngineParams(
    internal val density: Float,
    internal val payload: StandardCampaignPayload,
    internal val viewCreationMeta: ViewCreationMeta,
    internal val sdkInstance: SdkInstance,
    internal val context: Context,
)
