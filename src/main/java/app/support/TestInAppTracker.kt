/*
 * Records test in-app events. Each public tracker builds a TestInAppEventData with a fixed event
 * name and the current evaluation context, then passes it to trackTestInAppEvent. That function
 * logs the event and hands it to the instance's tracker. Delivery-failure and shown events are
 * dropped unless a test in-app config is cached and its campaign id equals the given one.
 * Session-termination and nudge events skip that check.
 */
package app.support

import inapp.InAppCacheProvider
import inapp.TaggedHolder
import app.inapp.evaluationContext
import app.nudge.NudgePosition
import app.sdk.SdkInstance
import app.session.SessionTerminationType
import app.test.TestInAppEventData

fun trackDeliveryFailureInTestInApp(sdkInstance: SdkInstance, reason: String, campaignId: String?) {
    // Returns quietly when no test config is cached or it targets another campaign, so failures of
    // ordinary campaigns are not reported here.
    val testInAppConfig = InAppCacheProvider.getCache(sdkInstance).testInAppConfig ?: return
    if (testInAppConfig.testInAppCampaignId != campaignId) return
    sdkInstance.logger.log {
        "TestInAppTracker: DELIVERY FAILURE IN TEST IN-APP. reason: $reason"
    }
    val taggedHolder = TaggedHolder(
        21
    ).apply {
        putAttribute("reason", reason)
    }
    val testInAppEventTrackingData = TestInAppEventData(
        eventName = "DELIVERY_FAILURE",
        context = taggedHolder,
        evaluationContext = evaluationContext(sdkInstance)
    )
    trackTestInAppEvent(sdkInstance, testInAppEventTrackingData)
}

fun trackTestInAppShown(sdkInstance: SdkInstance, campaignId: String) {
    val testInAppConfig = InAppCacheProvider.getCache(sdkInstance).testInAppConfig ?: return
    if (testInAppConfig.testInAppCampaignId != campaignId) return
    sdkInstance.logger.log {
        "TestInAppTracker: TEST IN APP SHOWN: campaignId: $campaignId"
    }
    val testInAppEventTrackingData = TestInAppEventData(
        eventName = "TEST_INAPP_SHOWN",
        evaluationContext = evaluationContext(sdkInstance)
    )
    trackTestInAppEvent(sdkInstance, testInAppEventTrackingData)
}

fun trackSessionTerminatedInTestInApp(
    sdkInstance: SdkInstance,
    sessionTerminationType: SessionTerminationType
) {
    sdkInstance.logger.log {
        "TestInAppTracker: SESSION TERMINATED IN TEST IN APP termination reason: $sessionTerminationType"
    }
    val taggedHolder = TaggedHolder(
        21
    ).apply {
        // The enum name is lowercased, so a constant named FOO_BAR would be sent as foo_bar.
        putAttribute("reason", sessionTerminationType.name.lowercase())
    }

    val testInAppEventTrackingData = TestInAppEventData(
        eventName = "TEST_INAPP_SESSION_TERMINATED",
        context = taggedHolder,
        evaluationContext = evaluationContext(sdkInstance)
    )
    trackTestInAppEvent(sdkInstance, testInAppEventTrackingData)
}

fun trackNudgeTriggered(sdkInstance: SdkInstance, inAppPosition: NudgePosition) {
    sdkInstance.logger.log {
        "TestInAppTracker: NUDGE POSITION TRIGGERED in test in app: $inAppPosition"
    }
    val taggedHolder = TaggedHolder(
        21
    ).apply {
        // Unlike the session reason, the position name keeps its original case.
        putAttribute("position", inAppPosition.name)
    }

    val testInAppEventTrackingData = TestInAppEventData(
        eventName = "SHOW_NUDGE_TRIGGERED",
        context = taggedHolder,
        evaluationContext = evaluationContext(sdkInstance)
    )
    trackTestInAppEvent(sdkInstance, testInAppEventTrackingData)
}

fun trackTestInAppEvent(sdkInstance: SdkInstance, testInAppEventTrackingData: TestInAppEventData) {
    sdkInstance.logger.log {
        "TestInAppTracker: Test in app campaign event to be tracked is: $testInAppEventTrackingData"
    }
    // The tracker is fetched from InAppCacheProvider for this instance on every call.
    InAppCacheProvider.getTracker(sdkInstance).track(testInAppEventTrackingData)
}
