/*
 * Serves two callback interfaces with one pair of untyped fields, and which method gets called
 * decides how owner and extra are cast.
 */
package co.belrabex.hypersnapsdk.activities;

import android.graphics.Bitmap;
import android.net.Uri;

import co.belrabex.hypersnapsdk.helpers.ExifHelper;
import co.belrabex.hypersnapsdk.utils.Utils;

import java.io.File;

public final class HVDocsFileCallback implements HVDocsActivity.HVDocsImageCallback, Utils.FileOperationCallback {

    // Holds a helper and ExifHelper for image callbacks, or an activity and Uri for file callbacks.
    public final Object owner;
    /**
     * Must hold an ExifHelper for onImageReady and a Uri for onSaved. An object built for one
     * callback and handed to the other throws ClassCastException.
     */
    public final Object extra;

    public HVDocsFileCallback(Object owner, Object extra) {
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void onImageReady(String path, Bitmap bitmap) {
        // The processed image's path and bitmap go on, with the helper and ExifHelper, to
        // onImageProcessed.
        HVDocsActivity.HVDocsHelper.onImageProcessed((HVDocsActivity.HVDocsHelper) this.owner, (ExifHelper) this.extra, path, bitmap);
    }

    @Override
    public void onSaved(File file) {
        HVDocsActivity.onPickedFileSaved((HVDocsActivity) this.owner, (Uri) this.extra, file);
    }
}
