/*
 * Shows the selfie instructions and keeps the config read from its intent, passing that config on
 * to the selfie screen and returning it from getSdkConfig. The outcome reaches the handler stored
 * in SdkComponents, which callCompletionHandler reads when delivering and then clears.
 */
package co.belrabex.hypersnapsdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.SdkComponents;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;

/**
 * How to take the selfie, before the camera opens. Proceed opens the selfie screen; back from it
 * comes here again (result 200), while any other end of the selfie screen (which handed on the
 * capture's outcome) ends this screen too. Back here cancels the capture with error 3.
 */
public class HVFaceInstructionActivity extends SDKBaseActivity {
    private HVFaceConfig faceConfig;

    static void finishWithError(HVFaceInstructionActivity activity, HVError error) {
        // The result is delivered before the screen closes.
        activity.callCompletionHandler(error, null);
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hv_activity_face_instruction);
        // May be null when the extra is missing; it is passed on as is, and the selfie screen then
        // uses a default config.
        faceConfig = (HVFaceConfig) getIntent().getSerializableExtra(HVFaceActivity.EXTRA_CONFIG);
        findViewById(R.id.btnProceed).setOnClickListener(view -> startActivityForResult(
                new Intent(this, HVFaceActivity.class)
                        .putExtra(HVFaceActivity.EXTRA_CONFIG, faceConfig)
                        .putExtra(HVFaceActivity.EXTRA_INSTRUCTION_SHOWN, true),
                HVFaceActivity.CAPTURE_REQUEST));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and result 200 keeps this screen open so the user can
        // proceed again.
        if (requestCode == HVFaceActivity.CAPTURE_REQUEST && resultCode != 200) finish();
    }

    @Override
    public void callCompletionHandler(HVError error, HVResponse response) {
        // Delivers with the handler and then clears it, so a later call delivers to null.
        deliverResult("face", getFilesDirectory(), SdkComponents.getInstance().getFaceCaptureCallback(), error, response);
        SdkComponents.getInstance().setFaceCaptureCallback(null);
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return faceConfig;
    }

    @Override
    public void proceedWithoutClose() {
        finishWithError(this, new HVError(3, getString(R.string.operation_cancelled)));
    }

    @Override
    public void onConfigReady() {
    }

    @Override
    public Integer getInsetsHeight() {
        return R.id.hv_insets_tag;
    }

    @Override
    public View getInsetsTargetView() {
        return findViewById(R.id.hvInstructionRoot);
    }

    @Override
    public boolean isDialogEnabled() {
        return true;
    }

    @Override
    public boolean isActivityClosable() {
        return false;
    }
}
