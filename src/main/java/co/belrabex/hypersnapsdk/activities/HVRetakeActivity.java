package co.belrabex.hypersnapsdk.activities;

import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for another picture: shows the one that was refused (extra "imageUri", framed in a circle
 * of "radius" px for a face) with the reason ("retryMessage"). Retake closes it with RESULT_OK;
 * going back closes it with RESULT_CANCELED, and the calling screen ("callingActivity") cancels.
 * Given several pictures ("images"), a tap on the picture shows the next one, and retake closes it
 * with RESULT_OK and the index of the one shown in "page".
 */
public class HVRetakeActivity extends SDKBaseActivity {
    private static final String TAG = "HVRetakeActivity";
    private HVBaseConfig config;
    private final AtomicInteger counter = new AtomicInteger();

    static void onRetakeButtonClick(HVRetakeActivity activity, View view) {
        HVLogUtils.d(TAG, "onRetakeButtonClick() for " + activity.getIntent().getStringExtra("callingActivity"));
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /** The picture shown next; a tap on the last one shows the first again. */
    static void onIndexedItemClick(HVRetakeActivity activity, AtomicInteger counter, List items, View view) {
        counter.set((counter.get() + 1) % items.size());
        showImages(activity, items);
    }

    /** The picture shown is the one to take again. */
    static void onIndexedActionClick(HVRetakeActivity activity, AtomicInteger counter, List items, View view) {
        activity.setResult(RESULT_OK, new Intent().putExtra("page", counter.get()));
        activity.finish();
    }

    static void showImages(HVRetakeActivity activity, List items) {
        new ActivityTaskRunnable(activity, new File((String) items.get(activity.counter.get())), 7).run();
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
        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        Button retake = findViewById(R.id.btnRetake);
        if (images != null && images.size() > 1) {
            new ActivityTaskRunnable(this, images, 6).run();
            image.setOnClickListener(new RetakeClickListener(this, counter, images, 0));
            retake.setOnClickListener(new RetakeClickListener(this, counter, images, 1));
            return;
        }
        if (imageUri != null && new File(imageUri).isFile()) showImageFile(this, new File(imageUri));
        else image.setVisibility(View.GONE);
        retake.setOnClickListener(new ActionClickListener(this, 1));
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
