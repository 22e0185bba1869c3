/*
 * Post-multiplies a texture transform matrix in place, either flipping it vertically or rotating
 * it about the texture center.
 */
package app.core3;

import android.opengl.Matrix;

public abstract class TextureMatrixUtil {

    public static void applyVerticalFlip(float[] textureTransformMatrix) {
        // Translate, scale y by -1, translate back: v becomes 0.5 - (v - 0.5) = 1 - v, so 0.25
        // maps to 0.75.
        Matrix.translateM(textureTransformMatrix, 0, 0, 0.5f, 0);
        Matrix.scaleM(textureTransformMatrix, 0, 1, -1, 1);
        Matrix.translateM(textureTransformMatrix, 0, -0f, -0.5f, 0);
    }

    public static void applyRotation(float rotation, float[] textureTransformMatrix) {
        Matrix.translateM(textureTransformMatrix, 0, 0.5f, 0.5f, 0f);
        // Rotation is in degrees about the z axis, centered at (0.5, 0.5) by the surrounding
        // translations.
        Matrix.rotateM(textureTransformMatrix, 0, rotation, 0f, 0f, 1f);
        Matrix.translateM(textureTransformMatrix, 0, -0.5f, -0.5f, 0f);
    }
}
