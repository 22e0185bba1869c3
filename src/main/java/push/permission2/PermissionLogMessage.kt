/*
 * Defines shared log-message lambdas for the permission handler flow, one per call site. Each
 * value is built by the private factory at the end of the file, which adds a common tag in front
 * of the method-specific text. The four onPermissionDenied and four onPermissionGranted values
 * carry identical text, so they differ only as separate objects. Nothing is formatted until a
 * logger invokes the lambda.
 */
package push.permission2

val updateNotificationPermissionLog = PermissionLogMessage(
    "updateNotificationPermission() : "
)

val trackStatusChangeLog = PermissionLogMessage(
    "trackNotificationStatusChangeEvent(): "
)

val trackStatusChangeEventLog = PermissionLogMessage(
    "trackNotificationStatusChangeEvent(): Tracking permission change event."
)

val trackStatusChangeSummaryLog = PermissionLogMessage(
    "trackNotificationStatusChangeEvent() : "
)

val updateStateLog = PermissionLogMessage(
    "updatePermissionStateIfRequired(): Updating state."
)

val updateStateIfRequiredLog = PermissionLogMessage(
    "updatePermissionStateIfRequired() : "
)

val notifyListenersLog = PermissionLogMessage(
    "notifyListeners() : "
)

val permissionDeniedLog = PermissionLogMessage(
    "onPermissionDenied() : "
)

val permissionDeniedRetryLog = PermissionLogMessage(
    "onPermissionDenied() : "
)

val permissionDeniedNotifyLog = PermissionLogMessage(
    "onPermissionDenied() : "
)

val permissionDeniedTrackLog = PermissionLogMessage(
    "onPermissionDenied() : "
)

val permissionGrantedLog = PermissionLogMessage(
    "onPermissionGranted() : "
)

val permissionGrantedRetryLog = PermissionLogMessage(
    "onPermissionGranted() : "
)

val permissionGrantedNotifyLog = PermissionLogMessage(
    "onPermissionGranted() : "
)

val permissionGrantedTrackLog = PermissionLogMessage(
    "onPermissionGranted() : "
)

val updateAcrossInstancesLog = PermissionLogMessage(
    "updatePermissionStateAcrossInstances() : "
)

/**
 * Returns a new lambda on each call; the tag is concatenated with message only when the lambda is
 * invoked.
 */
private fun PermissionLogMessage(message: String): kotlin.jvm.functions.Function0<Any> = {
    "PushBase_8.3.0_PermissionHandler $message"
}
