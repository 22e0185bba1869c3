/*
 * Class loading hands the shared executor and a ResultUtils wrapping a new InitCallback to the
 * object held in v0_2.c.
 */
package app.camera;

import app.callbacks.InitCallback;

import app.config.SharedConfig;

import app.core.TaskExecutor;

import app.util.ResultUtils;

import androidx.camera.core.impl.v0_2;

import app.core3.ExecutorProvider;

public abstract class CameraInitializer {
	public static volatile SharedConfig sharedConfig;

	static {
		v0_2 cameraX = v0_2.c;
		TaskExecutor executor = ExecutorProvider.getExecutor();
		InitCallback callback = new InitCallback(1);

		// Fails with NullPointerException when v0_2.c is null.
		cameraX.getClass();

		ResultUtils resultUtils = new ResultUtils(2, callback);
		cameraX.a.d(executor, resultUtils);
	}
}
