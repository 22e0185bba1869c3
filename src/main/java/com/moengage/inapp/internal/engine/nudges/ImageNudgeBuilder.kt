/*
 * Builds the view for a resizable image in-app nudge. createView wraps the given ImageView in a
 * new FrameLayout and adds a second FrameLayout on top as a controller overlay, which
 * getImageController passes to the inherited attachDisplaySizeControllers. The overlay starts
 * hidden and is shown at once through showMediaController, then again whenever the container is
 * tapped. currentDisplaySize is stored before the controller is built, so both use the same size
 * value.
 */
package com.moengage.inapp.internal.engine.nudges

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.ViewDimension
import com.moengage.inapp.internal.exceptions.CouldNotCreateViewException
import com.moengage.inapp.internal.model.NativeCampaignPayload
import com.moengage.inapp.internal.model.ViewCreationMeta
import com.moengage.inapp.internal.model.enums.DisplaySize
import com.moengage.inapp.internal.model.enums.Orientation
import kotlin.jvm.Throws

internal class ImageNudgeBuilder(
    context: Context,
    sdkInstance: SdkInstance,
    viewCreationMeta: ViewCreationMeta,
    payload: NativeCampaignPayload,
    densityScale: Float,
    private val imageView: ImageView,
) : ResizeableNudgeBuilder(sdkInstance, context, viewCreationMeta, payload, densityScale) {
    /**
     * Prefix for every log line this builder writes.
     */
    private val tag = "InApp_8.6.0_ImageNudgeBuilder"

    @Throws(CouldNotCreateViewException::class)
    override fun createView(
        parentOrientation: Orientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: ViewDimension
    ): FrameLayout {
        // generate the parent container and add the image
        sdkInstance.logger.log { "$tag createView() : will create image view" }
        val parent = FrameLayout(context)
        // The image goes in first, so the controller added later draws above it in the
        // FrameLayout.
        parent.addView(imageView)

        currentDisplaySize = displaySize

        val controllerLayout = getImageController(
            primaryContainerLayout,
            parent,
            ViewDimension(imageView.layoutParams.width, imageView.layoutParams.height),
            currentDisplaySize,
            imageView
        )
        parent.addView(controllerLayout)
        // A tap anywhere on the container makes the controller visible again after it has been
        // hidden.
        parent.setOnClickListener {
            showMediaController(controllerLayout, true)
        }
        // Show the controller by default.
        showMediaController(controllerLayout, true)

        // LinearLayout params mean the returned container is meant for a LinearLayout; weight 0.9
        // gives it that share of the free space along that layout's axis.
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.weight = 0.9f
        parent.layoutParams = params

        sdkInstance.logger.log { "$tag createView() : completed" }
        return parent
    }

    private fun getImageController(
        container: RelativeLayout,
        gifImageContainerLayout: FrameLayout,
        containerSize: ViewDimension,
        displaySize: DisplaySize,
        gifImageView: ImageView,
    ): FrameLayout {
        sdkInstance.logger.log { "$tag getImageController(): Will create the image/gif controller" }
        // create the layout
        val layout = FrameLayout(context)

        attachDisplaySizeControllers(
            container,
            gifImageContainerLayout,
            containerSize,
            displaySize,
            layout,
            gifImageView
        )

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Position the controls at the bottom
        params.gravity = Gravity.BOTTOM
        layout.layoutParams = params
        // Starts as GONE, and createView makes it visible right after adding it to the container.
        layout.visibility = View.GONE
        sdkInstance.logger.log { "$tag getImageController(): Will create the image/gif controller" }
        return layout
    }

}
