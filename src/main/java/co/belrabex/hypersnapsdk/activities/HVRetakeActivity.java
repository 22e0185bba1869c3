package co.belrabex.hypersnapsdk.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

import java.io.File;

/**
 * Asks for another picture: shows the one that was refused (extra "imageUri", framed in a circle
 * of "radius" px for a face) with the reason ("retryMessage"). Retake closes it with RESULT_OK;
 * going back closes it with RESULT_CANCELED, and the calling screen ("callingActivity") cancels.
 */
public class HVRetakeActivity extends SDKBaseActivity {
    private static final String TAG = "HVRetakeActivity";
    private HVBaseConfig config;

    static void onRetakeButtonClick(HVRetakeActivity activity, View view) {
        HVLogUtils.d(TAG, "onRetakeButtonClick() for " + activity.getIntent().getStringExtra("callingActivity"));
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    static void showImageFile(HVRetakeActivity activity, File file) {
        ImageView image = activity.findViewById(R.id.ivRetakeImage);
        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hv_activity_retake);
        config = (HVBaseConfig) getIntent().getSerializableExtra("config");
        String message = getIntent().getStringExtra("retryMessage");
        TextView title = findViewById(R.id.tvRetakeMessage);
        title.setText(message == null || message.isEmpty() ? getString(R.string.hv_face_retry_message) : message);
        String imageUri = getIntent().getStringExtra("imageUri");
        ImageView image = findViewById(R.id.ivRetakeImage);
        if (getIntent().getBooleanExtra("face", false)) {
            int radius = getIntent().getIntExtra("radius", 0);
            if (radius > 0) {
                image.getLayoutParams().width = radius * 2;
                image.getLayoutParams().height = radius * 2;
            }
            image.setClipToOutline(true);
        }
        if (imageUri != null && new File(imageUri).isFile()) showImageFile(this, new File(imageUri));
        else image.setVisibility(View.GONE);
        Button retake = findViewById(R.id.btnRetake);
        retake.setOnClickListener(view -> onRetakeButtonClick(this, view));
    }

    @Override
    public void callCompletionHandler(HVError error, HVResponse response) {
        setResult(RESULT_CANCELED);
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return config;
    }

    /** Back: the retake is refused, and the calling screen cancels the capture. */
    @Override
    public void proceedWithoutClose() {
        setResult(RESULT_CANCELED);
        finish();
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
        return findViewById(R.id.hvRetakeRoot);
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
