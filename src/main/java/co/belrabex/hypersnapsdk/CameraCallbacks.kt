package co.belrabex.hypersnapsdk

import app.task.CameraFrame

/**
 * The main callback interface for receiving camera lifecycle and event notifications.
 */
abstract class CameraCallbacks {

    /**
     * The empty companion lets extension functions be declared on CameraCallbacks.Companion and
     * called through the class name.
     */
    companion object

    /** Returns the current operational state of the camera. */
    abstract fun getState(): Int
    /** Sets the current operational state of the camera. */
    abstract fun setState(state: Int)
    /** Checks if the camera is ready for use. */
    abstract fun isReady(): Boolean
    /**
     * No order among start, stop and release is enforced here, so implementations receive whatever
     * sequence callers make.
     */
    abstract fun start()
    abstract fun stop()
    abstract fun release()

    /**
     * Sets the dimensions of the camera preview.
     * @param width The width in pixels.
     * @param height The height in pixels.
     */
    abstract fun setPreviewSize(width: Int, height: Int)

    /**
     * Invoked for a camera frame.
     */
    abstract fun onFrame(frame: CameraFrame)

    /**
     * Receives the results of the probes.
     */
    abstract fun onProbeResult(output: HyperCameraProbeOutput)

    /**
     * Callback triggered after a picture has been taken.
     * @param data The picture bytes, possibly null.
     */
    abstract fun onPictureTaken(data: ByteArray?)

    /**
     * Sets a focus point at the provided coordinates.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     */
    abstract fun setFocusPoint(x: Int, y: Int)
}
