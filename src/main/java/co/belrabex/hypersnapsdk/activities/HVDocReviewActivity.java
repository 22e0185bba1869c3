package co.belrabex.hypersnapsdk.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil;

import java.io.File;

/**
 * Shows the document picture just taken or picked and lets the user confirm it (RESULT_OK) or
 * take another (RESULT_CANCELED; back does the same). Closing ends the whole capture: the close
 * error comes back in the result's "error" extra.
 */
public class HVDocReviewActivity extends SDKBaseActivity {
    private static final String TAG = "HVDocReviewActivity";
    static final String EXTRA_IMAGE_PATH = "imageUri";
    static final String EXTRA_ERROR = "error";

    private HVDocConfig docConfig;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hv_activity_doc_review);
        docConfig = (HVDocConfig) getIntent().getSerializableExtra(HVDocsActivity.EXTRA_CONFIG);
        Button confirm = findViewById(R.id.btnConfirm);
        Button retake = findViewById(R.id.btnRetake);
        HyperSnapUIConfigUtil.getInstance().customisePrimaryButton(confirm);
        HyperSnapUIConfigUtil.getInstance().customiseSecondaryButton(retake);
        confirm.setOnClickListener(view -> onConfirmClick(view));
        retake.setOnClickListener(view -> onRetakeClick(view));
        onConfigReady();
    }

    void showImageFile(File file) {
        HVLogUtils.d(TAG, "showImageFile() file = [" + file + "]");
        ImageView preview = findViewById(R.id.ivDocReview);
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    private void onConfirmClick(View view) {
        setResult(RESULT_OK);
        finishReview();
    }

    private void onRetakeClick(View view) {
        setResult(RESULT_CANCELED);
        finishReview();
    }

    private void finishReview() {
        finish();
    }

    @Override
    public void callCompletionHandler(HVError hvError, HVResponse hvResponse) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR, hvError));
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return docConfig;
    }

    /** Back from review is a retake. */
    @Override
    public void proceedWithoutClose() {
        onRetakeClick(null);
    }

    /** The review needs no remote config: the picture shows as soon as the screen is made. */
    @Override
    public void onConfigReady() {
        showImageFile(new File(getIntent().getStringExtra(EXTRA_IMAGE_PATH)));
    }

    @Override
    public Integer getInsetsHeight() {
        return R.id.hv_insets_tag;
    }

    @Override
    public View getInsetsTargetView() {
        return findViewById(R.id.docReviewRoot);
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
