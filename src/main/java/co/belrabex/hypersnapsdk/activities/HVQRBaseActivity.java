/*
 * Base activity for the QR scanner screens. It sets the window background, logs the lifecycle
 * steps, shows a bottom-sheet camera permission prompt whose text configuration can override,
 * toggles the branding and version labels, and builds a context for the current locale. Results
 * finish in saveResultAndNotify, which stops sensor biometrics if they are in use, writes the
 * result to the app's files directory and then hands it to the completion handler. The static
 * click and cancel entry points take the dialog and callback as arguments instead of reading
 * activity state.
 */
package co.belrabex.hypersnapsdk.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;
import co.belrabex.hypersnapsdk.listeners.QRScannerCompletionHandler;
import co.belrabex.hypersnapsdk.model.HVJSONObject;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.utils.FileExtensionsKt;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil;
import co.belrabex.hypersnapsdk.utils.TextConfigUtils;

import java.util.Locale;

import org.json.JSONObject;

public class HVQRBaseActivity extends AppCompatActivity {
    /**
     * Needs no activity instance, because the dialog and callback arrive as arguments. The dialog
     * is dismissed before the callback runs.
     */
    public static void onAllowClick(BottomSheetDialog dialog, PermDialogCallback callback, View view) {
        dismissAndAllow(dialog, callback, view);
    }

    /**
     * Routes a cancelled permission sheet to the callback's onCancel.
     */
    public static void onCancelClick(PermDialogCallback callback, DialogInterface di) {
        notifyCancel(callback, di);
    }

    /**
     * Builds a context for the first locale in base's configuration, using currentLocale and then
     * createLocaleContext. The new context is returned rather than applied to this activity.
     */
    private Context withSdkLocale(Context base) {
        HVLogUtils.d("HVQRBaseActivity", "fd3907b3f53427768f9fc9e802568df2d9de7560c2c0a6df69a5c57cc536c367" + base + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        Locale locale = currentLocale(base);
        return createLocaleContext(base, locale);
    }

    /**
     * Fills in the branding and version labels and shows or hides them. With a null view the
     * search runs from the activity's root view, so the labels can live either on the screen or in
     * a separately inflated view.
     */
    public void setupBrandingViews(View v) {
        if (v == null) {
            v = findViewById(android.R.id.content).getRootView();
        }
        TextView hyperSnapTV = v.findViewById(R.id.tvBranding);
        TextView hyperSnapHyphenTV = v.findViewById(R.id.tvBrandingHyphen);
        TextView versionNumber = v.findViewById(R.id.sdkVersionNumber);
        versionNumber.setText("v7.5.0");

        // A missing SDKInternalConfig counts as false for both flags, which hides all three
        // labels.
        boolean shouldShowBranding = SDKInternalConfig.getInstance() != null && SDKInternalConfig.getInstance().isShouldUseBranding();
        boolean shouldShowVersionNumber = SDKInternalConfig.getInstance() != null && SDKInternalConfig.getInstance().isShouldShowSDKVersion();
        hyperSnapTV.setVisibility(shouldShowBranding ? View.VISIBLE : View.GONE);
        // The hyphen follows the version flag, not the branding flag, so with branding on and
        // version off only the branding label shows.
        hyperSnapHyphenTV.setVisibility(shouldShowVersionNumber ? View.VISIBLE : View.GONE);
        versionNumber.setVisibility(shouldShowVersionNumber ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HVLogUtils.d("HVQRBaseActivity", "3f6ed2f98a4892cd661277ae69d9856a70fe908e0769d0e1604db5bbc6f80df9" + newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. Color.parseColor throws IllegalArgumentException if the
        // configured string is not a colour it can parse.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(HyperSnapUIConfigUtil.getInstance().getSdkBackgroundColor())));
        super.onCreate(savedInstanceState);
        HVLogUtils.d("HVQRBaseActivity", "118ddc7744296c3c72d8502fb26dbc2bed90fc42782331645a06ae4af5233f3b" + savedInstanceState + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HVLogUtils.d("HVQRBaseActivity", "06dc4716754469188ce13ab8d21b1d5a14f3709353afffb5055fe4e5915f734d");
    }

    @Override
    public void onResume() {
        super.onResume();
        HVLogUtils.d("HVQRBaseActivity", "7fbcdbf47444a978e7c8ccc8a1fad762c65b70959da686c26cd02087ebf00c3e");
        withSdkLocale(this);
    }

    /**
     * Changes the given context's own resources in place, by setting Configuration.locale and
     * calling updateConfiguration, then returns that same context. createLocaleContext instead
     * returns a new context.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        HVLogUtils.d("HVQRBaseActivity", "ce9bb0f5b8217ce2667893fe1fa06c6f947b1ed7366dbed08ec75189de438607" + context + "2551723edfb3580d4cb9bbcb684b43f9f6f594fe8f9ecccf17c0bee69cf04c07" + locale + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Builds and shows the camera permission bottom sheet. The prompt layout is inflated without a
     * parent, styled through HyperSnapUIConfigUtil and given its branding labels before the dialog
     * takes it as content.
     */
    private void showPermissionDialog(HVJSONObject config, PermDialogCallback callback) {
        HVLogUtils.d("HVQRBaseActivity", "65924b2a7d0feb4faa1b2a6e982df81ffcee8cf5202fa036ea5af83927bf8aa6" + config + "f4c826b538572e7400cf549219671372b21d7e45305e0a94204c34b05a5e0e29" + callback + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setDismissWithAnimation(true);

        View cameraPermV = getLayoutInflater().inflate(R.layout.hv_dialog_perm_prompt_layout, null, false);
        TextView tvTitle = cameraPermV.findViewById(R.id.tvTitle);
        TextView tvSub = cameraPermV.findViewById(R.id.tvSubtitle);
        Button btnAllow = cameraPermV.findViewById(R.id.btnAllow);

        HyperSnapUIConfigUtil.getInstance().customiseTitleTextView(tvTitle);
        HyperSnapUIConfigUtil.getInstance().customiseDescriptionTextView(tvSub);
        HyperSnapUIConfigUtil.getInstance().customisePrimaryButton(btnAllow);
        HyperSnapUIConfigUtil.getInstance().customiseBackButtonIcon((ImageView) findViewById(R.id.ivBack));
        HyperSnapUIConfigUtil.getInstance().customiseClientLogo((ImageView) findViewById(R.id.clientLogo));
        HyperSnapUIConfigUtil.getInstance().customiseBrandingColor((TextView) findViewById(R.id.tvBranding));
        // Passing the inflated view makes setupBrandingViews search the sheet instead of the
        // activity.
        setupBrandingViews(cameraPermV);

        // Bundled strings are set first, so every label has text even when config is null.
        tvTitle.setText(getString(R.string.hv_qr_camera_perm_title));
        tvSub.setText(getString(R.string.hv_qr_camera_perm_subtitle));
        btnAllow.setText(getString(R.string.hv_qr_camera_perm_button));

        if (config != null) {
            // Each key is looked up with the bundled string as the default, and a null result
            // leaves the bundled text in place. For example, if getText returns null for
            // qrCapture_cameraAccessButton, the button keeps its bundled label.
            Spanned textTitle = TextConfigUtils.getText(config, "", "qrCapture_cameraAccessTitle", getString(R.string.hv_qr_camera_perm_title));
            if (textTitle != null) tvTitle.setText(textTitle);

            Spanned textDescription = TextConfigUtils.getText(config, "", "qrCapture_cameraAccessDesc", getString(R.string.hv_qr_camera_perm_subtitle));
            if (textDescription != null) tvSub.setText(textDescription);

            Spanned textButton = TextConfigUtils.getText(config, "", "qrCapture_cameraAccessButton", getString(R.string.hv_qr_camera_perm_button));
            if (textButton != null) btnAllow.setText(textButton);
        }

        // The Allow listener gets both the dialog and the callback, while the cancel listener
        // below gets the callback alone.
        btnAllow.setOnClickListener(new MultiClickListener(3, dialog, callback));

        dialog.setContentView(cameraPermV);
        // A cancel, such as a back press, goes to this listener rather than down the Allow path.
        dialog.setOnCancelListener(new DialogCancelListener(1, callback));
        dialog.show();
    }

    /**
     * Public entry point for screens that need camera access. It only shows the prompt, and the
     * callback decides what follows Allow or cancel.
     */
    public void requestCameraPermission(HVJSONObject config, PermDialogCallback callback) {
        HVLogUtils.d("HVQRBaseActivity", "60e9a969a3c68fb7d698dbd3047478eb6536ab68c8f7d826d9e54b308ddff323" + config + "f4c826b538572e7400cf549219671372b21d7e45305e0a94204c34b05a5e0e29" + callback + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        showPermissionDialog(config, callback);
    }

    /**
     * Returns a new context built by createConfigurationContext from a configuration carrying the
     * given locale.
     */
    @TargetApi(24)
    private Context createLocaleContext(Context context, Locale locale) {
        HVLogUtils.d("HVQRBaseActivity", "335cf7a8d85a072c5a8360a0635359cc8c4eca333183c6388dec956372279480" + context + "2551723edfb3580d4cb9bbcb684b43f9f6f594fe8f9ecccf17c0bee69cf04c07" + locale + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * Dismisses first, so the sheet is already closing when onActionClick acts.
     */
    private static void dismissAndAllow(BottomSheetDialog dialog, PermDialogCallback callback, View view) {
        dialog.dismiss();
        callback.onActionClick();
    }

    private static void notifyCancel(PermDialogCallback callback, DialogInterface di) {
        callback.onCancel();
    }

    /**
     * Takes index 0 of the configuration's locale list, the primary locale.
     * Configuration.getLocales needs API 24 or later.
     */
    public Locale currentLocale(@NonNull Context context) {
        HVLogUtils.d("HVQRBaseActivity", "b49fdec9f9f3d42ffb64b151bb2d268f9347fb1127bc8b9d49bc762d49038702" + context + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Ends a QR scan in three steps. It stops sensor biometrics when they are enabled and present,
     * saves the result under requestId in the app files directory when appContext is non-null,
     * then calls the handler. Each missing piece is logged and skipped, so a null context still
     * lets the handler run and a null handler still lets the file be written.
     */
    public static void saveResultAndNotify(String requestId, Context appContext, @NonNull QRScannerCompletionHandler completionHandler, HVError error, JSONObject response) {
        HVLogUtils.d("HVQRBaseActivity", "e0ff40a20e09250e5df38cf93fe4fc965d8b756a7abf95ad428bf3e2508db24e" + completionHandler + "f0c0737f0b189385f99e91dcd5153bf31894adbd0db7a29a698c49e2ad2e40ee" + error + "fc5be58d7c9aff97e9be7ed79fa32461fe378ec792d4d807993f44a8796dd5c6" + response + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        // Both checks are needed: the flag can be on while no biometrics object exists, and stop
        // is only called on a non-null one.
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSensorBiometrics() && (SDKInternalConfig.getInstance().getHvSensorBiometrics() != null)) {
            SDKInternalConfig.getInstance().getHvSensorBiometrics().stop();
        }
        // Saving comes before notifying, so the file is already written when the handler receives
        // the result.
        if (appContext != null)
            FileExtensionsKt.saveSDKResultToFile(appContext.getApplicationContext().getFilesDir(), requestId, error, null, response);
        else
            HVLogUtils.e("HVQRBaseActivity", "f9018e28cd0f73c23839c2f69e1688d14488491d0f8dde74c77783f417ad463c");
        if (completionHandler != null) {
            completionHandler.onResult(error, response);
        } else {
            HVLogUtils.e("HVQRBaseActivity", "87cf74422344ab1605bbe9f1746b913cc80a48f9804e7c02f2f7aa9205fd049a");
        }
    }
}
