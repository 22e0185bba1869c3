/*
 * Continues the image save flow once an IP lookup ends, success or not. It hands the saved image
 * data held by ImageSaveCallback to writeExifAndProceed, with the resolved address or with null.
 */
package co.belrabex.hypersnapsdk;

import co.belrabex.hypersnapsdk.objects.IPAddress;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import java.util.List;

class IpLookupCallback implements ResolveCallback {

    final ImageSaveCallback imageCallback;
    final String imagePath;
    final List faceTags;

    public IpLookupCallback(ImageSaveCallback imageSaveCallback, String imagePath, List faceTags) {
        this.imageCallback = imageSaveCallback;
        this.imagePath = imagePath;
        this.faceTags = faceTags;
    }

    @Override
    public void onResult(IPAddress ipAddress) {
        HVLogUtils.d(imageCallback.controller.logTag, "ca4f2e50cc6b9b3ab334bd52cea65b0f08508619729499994f5bec1e01db1ed2" + ipAddress + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        imageCallback.controller.writeExifAndProceed(imageCallback.folder, imageCallback.fileName, imagePath, faceTags, ipAddress, imageCallback.exifHelper, imageCallback.transactionId);
    }

    @Override
    public void onError() {
        HVLogUtils.d(imageCallback.controller.logTag, "4a0fb862bd99ce793f632ce93b2aa73d93856fc80c722b7bcd2bccb5cefff179");
        // A failed lookup still proceeds, with a null address, so the capture never stops at the
        // IP step.
        imageCallback.controller.writeExifAndProceed(imageCallback.folder, imageCallback.fileName, imagePath, faceTags, null, imageCallback.exifHelper, imageCallback.transactionId);
    }
}
