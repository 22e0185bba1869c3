package co.belrabex.hypersnapsdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.SdkComponents;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVFaceConfig;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;

/**
 * Asks for consent before the selfie is taken: what the capture takes and why, one consent item
 * at a time (tapping an item shows its text in the scrolling consent text), and a checkbox.
 * Accept, enabled while the checkbox is ticked, goes on to the selfie capture (its instructions
 * first when the config asks for them); this screen ends with it. Decline ends the capture with
 * error 3 and the decline's message, back with error 3 as a cancel.
 */
public class HVConsentActivity extends SDKBaseActivity {
    private static final String TAG = "HVConsentActivity";
    private HVFaceConfig faceConfig;

    /** One part of the consent: its title (the item's row) and its text. */
    static final class ConsentItem {
        final String title;
        final String text;

        ConsentItem(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    static void onBackClick(HVConsentActivity activity, View view) {
        activity.proceedWithoutClose();
    }

    static void onAcceptClick(HVConsentActivity activity, View view) {
        HVLogUtils.d(TAG, "onAcceptClick() called");
        activity.startActivityForResult(new Intent(activity, HVFaceActivity.captureScreen(activity.faceConfig))
                .putExtra(HVFaceActivity.EXTRA_CONFIG, activity.faceConfig), HVFaceActivity.CAPTURE_REQUEST);
    }

    static void onDeclineClick(HVConsentActivity activity, View view) {
        HVLogUtils.d(TAG, "onDeclineClick() called");
        activity.finishWithError(new HVError(3, activity.getString(R.string.hv_consent_declined)));
    }

    static void onCheckboxClick(HVConsentActivity activity, View view) {
        activity.findViewById(R.id.btnAccept).setEnabled(((CheckBox) view).isChecked());
    }

    /** The consent text scrolls itself: the page around it does not take its drags. */
    static boolean onScrollTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    static void onConsentItemClick(ConsentItem item, HVConsentActivity activity, View view) {
        TextView consentText = activity.findViewById(R.id.tvConsentText);
        consentText.setText(item.text);
        consentText.scrollTo(0, 0);
    }

    private void finishWithError(HVError error) {
        callCompletionHandler(error, null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hv_activity_consent);
        faceConfig = (HVFaceConfig) getIntent().getSerializableExtra(HVFaceActivity.EXTRA_CONFIG);
        TextView consentText = findViewById(R.id.tvConsentText);
        consentText.setMovementMethod(new ScrollingMovementMethod());
        consentText.setOnTouchListener(new HVConsentTouchListener());
        LinearLayout items = findViewById(R.id.llConsentItems);
        String[] titles = getResources().getStringArray(R.array.hv_consent_item_titles);
        String[] texts = getResources().getStringArray(R.array.hv_consent_item_texts);
        for (int i = 0; i < titles.length; i++) {
            ConsentItem item = new ConsentItem(titles[i], texts[i]);
            TextView row = new TextView(this);
            row.setText(item.title);
            row.setPadding(0, 16, 0, 16);
            row.setOnClickListener(new MultiClickListener(2, item, this));
            items.addView(row);
            if (i == 0) onConsentItemClick(item, this, row);
        }
        findViewById(R.id.ivBack).setOnClickListener(new HVConsentClickListener(this, 0));
        findViewById(R.id.btnAccept).setOnClickListener(new HVConsentClickListener(this, 1));
        findViewById(R.id.btnDecline).setOnClickListener(new HVConsentClickListener(this, 2));
        findViewById(R.id.cbConsent).setOnClickListener(new HVConsentClickListener(this, 3));
    }

    /** The capture (or its instructions) handed its outcome on before it ended: so does this screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HVFaceActivity.CAPTURE_REQUEST) finish();
    }

    @Override
    public void callCompletionHandler(HVError error, HVResponse response) {
        deliverResult("face", getFilesDirectory(), SdkComponents.getInstance().getFaceCaptureCallback(), error, response);
        SdkComponents.getInstance().setFaceCaptureCallback(null);
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return faceConfig;
    }

    @Override
    public void proceedWithoutClose() {
        finishWithError(new HVError(3, getString(R.string.operation_cancelled)));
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
        return findViewById(R.id.hvConsentRoot);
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
