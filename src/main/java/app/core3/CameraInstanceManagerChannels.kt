/*
 * Registers handlers for two instance-manager message channels, one to remove a strong reference
 * and one to clear, both using the same codec from InstanceManagerApis. A null instanceManager
 * puts null handlers on both channels.
 */
package app.core3

import app.engine.TaskManager

internal fun setUpInstanceManagerChannels(
    binaryMessenger: BinaryMessenger,
    instanceManager: InstanceManager?
) {
    val codec = InstanceManagerApis.getCodec()

    TaskManager(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference",
        codec, null
    ).let { channel ->
        if (instanceManager != null) {
            // The second InstanceHandler argument is the only difference between the two channels:
            // 0 here, 1 on the clear channel.
            channel.setHandler(InstanceHandler(instanceManager, 0))
        } else {
            channel.setHandler(null)
        }
    }

    TaskManager(
        binaryMessenger,
        "dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.clear",
        codec, null
    ).let { channel ->
        if (instanceManager != null) {
            channel.setHandler(InstanceHandler(instanceManager, 1))
        } else {
            channel.setHandler(null)
        }
    }
}
