/*
 * Shared base for the SDK's capture screens: it handles the lifecycle work every screen needs and
 * leaves flow-specific choices to abstract hooks a subclass must supply. Back presses and the
 * navigation-up action go to handleBackPress, which asks isDialogEnabled and isActivityClosable
 * whether to confirm closing or to call proceedWithoutClose. Results leave through
 * saveResultAndCleanup, which stops sensor biometrics, clears stored attempt counters and writes
 * the result file; deliverResult also calls the caller's completion handler. Permission,
 * network-retry and close dialogs are kept in fields so the lifecycle callbacks can dismiss them,
 * and waitForRemoteConfig holds back onConfigReady until both remote config fetches report done.
 */
package co.belrabex.hypersnapsdk.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import co.belrabex.hypersnapsdk.HyperSnapSDK;
import co.belrabex.hypersnapsdk.LocationTracker;
import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.helpers.LanguageHelper;
import co.belrabex.hypersnapsdk.helpers.SDKInternalConfig;
import co.belrabex.hypersnapsdk.helpers.SPHelper;
import co.belrabex.hypersnapsdk.listeners.CaptureCompletionHandler;
import co.belrabex.hypersnapsdk.listeners.NetworkRetryDialogCallback;
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.FileExtensionsKt;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil;
import co.belrabex.hypersnapsdk.utils.InsetUtils;
import co.belrabex.hypersnapsdk.utils.PermissionManager;
import co.belrabex.hypersnapsdk.utils.Utils;
import co.belrabex.hypersnapsdk.utils.threading.MainUIThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Abstract: each concrete screen supplies its config, its completion delivery, its inset target
 * and its back and close policy through the abstract methods near the end of the class.
 */
@SuppressWarnings(value={"unchecked", "deprecation", "all"})
abstract class SDKBaseActivity extends AppCompatActivity {

    private static final String LOG_TAG = "co.belrabex.hypersnapsdk.activities.a";

    // Assigned in onCreate, so postToMainThread and retryRemoteConfigWait must not run before
    // onCreate or they dereference null.
    MainUIThread mainUiThread;
    // Replaced on every showPermissionDialog call. onPermissionAction dismisses whichever instance
    // is current, and onDestroy dismisses it so no window outlives the activity.
    protected BottomSheetDialog permissionDialog;
    // Set only on API 33 and above in onCreate and stays null on older devices, which the null
    // check in onDestroy depends on before unregistering.
    private OnBackInvokedCallback onBackInvokedCallback;

    // Same ownership as permissionDialog: replaced by each showNetworkRetryDialog call, dismissed
    // by onNetworkRetryAction and onDestroy.
    protected BottomSheetDialog networkRetryDialog;
    // Kept so onStop and onDestroy can dismiss the close confirmation that showCloseConfirmDialog
    // opened.
    private AlertDialog closeAlertDialog;
    // Static, so one value is shared by every instance of every subclass in the process. When
    // false, checkCameraPermission skips the check and returns false.
    protected static boolean cameraPermissionRequired = true;
    ProgressDialog progressDialog = null;

    // Does nothing; a button routed here only gets the dialog's normal dismissal.
    static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    // Static forwarder that takes the activity explicitly; the clicked view is ignored and the
    // screen closes with error 44.
    static void runCloseClick(SDKBaseActivity activity, View view) {
        activity.closeWithError();
    }

    // Static entry into the same back handling that onBackPressed uses.
    static void runBackPressed(SDKBaseActivity activity) {
        HVLogUtils.d(LOG_TAG, "6200b0dce007773e5ed20cc526ae6bf9864d743ec8e4fa4ab959a09ee8bfbf62");
        activity.handleBackPress();
    }

    // Returns the application-wide files directory, not one tied to the given context. Any
    // exception is logged and turned into null, so callers must handle null; saveResultAndCleanup
    // does by skipping the write.
    public static File getAppFilesDirectory(Context context) {
        try {
            assert context != null;
            return context.getApplicationContext().getFilesDir();
        } catch (Exception exception) {
            HVLogUtils.e(LOG_TAG, "475d2975c5987db5305f4bda1e56aaa20ef9da02221d8d3e389b3ac06fa95b05"
                    + Utils.getErrorMessage(exception)
                    + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", exception);
            return null;
        }
    }

    // Instance form of the same lookup. checkCameraPermission passes its result directly to
    // saveResultAndCleanup, so a null here means the denial result is logged but not written.
    public File getFilesDirectory() {
        try {
            return getApplicationContext().getFilesDir();
        } catch (Exception exception) {
            HVLogUtils.e(LOG_TAG, "475d2975c5987db5305f4bda1e56aaa20ef9da02221d8d3e389b3ac06fa95b05"
                    + Utils.getErrorMessage(exception)
                    + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", exception);
            return null;
        }
    }

    // Reports a user cancellation: error code 44 with the localized close message goes to the
    // subclass's callCompletionHandler with a null response. The handler runs before finish, so
    // the result is out before teardown begins.
    public void closeWithError() {
        HVLogUtils.d(LOG_TAG, "00a2f2ad1660cd4436d90cfaf3e3348711db6313600e2769c2c8136dc861c65f");
        callCompletionHandler(new HVError(44, getResources().getString(R.string.sdk_close_error)), null);
        finish();
    }

    // Config strings override the built-in ones one at a time. For example, a config with a custom
    // title and a null description shows that title with the default description. A null config
    // uses both defaults.
    private void showCloseConfirmDialog() {
        HVLogUtils.d(LOG_TAG, "afa95175495ad7b46cbcdf4cf3f879587ddd6c0733e5703e40b260877848c4a1");
        HVBaseConfig config = getSdkConfig();
        String title = null;
        String description = null;
        if (config != null) {
            title = config.getCloseAlertDialogTitle();
            description = config.getCloseAlertDialogDesc();
        }
        if (null == title)
            title = getString(R.string.hv_close_alert_title);

        if (null == description)
            description = getString(R.string.hv_close_alert_desc);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(description);
        // Not cancelable, so tapping outside or pressing back cannot dismiss it; the user must
        // pick one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.hv_close_alert_positive_action), new DialogClickListener(this, 0));
        builder.setNegativeButton(getString(R.string.hv_close_alert_negative_action), new DialogConfirmListener());

        closeAlertDialog = builder.create();
        closeAlertDialog.show();
    }

    /**
     * The camera can't be used: a notice with the failure, whose OK ends the capture through the
     * screen's own handler ({@code listenerIndex} as HVDialogClickListener takes it).
     */
    void showCameraError(Throwable failure, int listenerIndex) {
        // The message is the generic internal-error string, a space, then the failure's message.
        // The same Spanned object is shown in the dialog and passed to the OK listener.
        Spanned text = new SpannedString(getString(R.string.internal_error) + " " + Utils.getErrorMessage(failure));
        new MaterialAlertDialogBuilder(this)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new HVDialogClickListener(this, text, listenerIndex))
                .show();
    }

    // Three outcomes. If isDialogEnabled is false the press is swallowed and nothing happens.
    // Otherwise a screen that is not closable, or one Utils reports as no longer active, goes to
    // proceedWithoutClose. Only a closable, active screen asks for confirmation. Example: enabled
    // true, closable false gives proceedWithoutClose with no dialog.
    private void handleBackPress() {
        HVLogUtils.d(LOG_TAG, "c4928be723ce8ba37cae1d311513fa2ce4f7197132cb47d6c9a7516966a840f8");
        if (!isDialogEnabled())
            return;

        if (!isActivityClosable() || !Utils.isActivityActive(this)) {
            proceedWithoutClose();
        } else
            showCloseConfirmDialog();
    }

    // Does not call super, so the default finish-on-back never runs; the activity closes only
    // through the paths handleBackPress picks.
    public void onBackPressed() {
        HVLogUtils.d(LOG_TAG, "0e8edb40502cc2506659e9146c00966741d2ebb004d393caf9e7445ee9e7f002");
        handleBackPress();
    }

    // Sends the toolbar up action through the same back handling. Returning false reports that the
    // up navigation was not handled by the default mechanism.
    public boolean onSupportNavigateUp() {
        HVLogUtils.d(LOG_TAG, "5c19cb0d05e6711fcd9707b2fff5e7aa0a9004a30d7a9962b26251a42dbc37cd");
        onBackPressed();
        return false;
    }

    // Dismisses only when finishing, so the confirmation survives a temporary stop but does not
    // leave a window attached to an activity that is going away.
    public void onStop() {
        super.onStop();
        HVLogUtils.d(LOG_TAG, "aeff6e2f1ebef2d8c09241034aeef149a903ec4b31ad08abd280f975cbae74cc");
        if (isFinishing() && closeAlertDialog != null && closeAlertDialog.isShowing()) {
            closeAlertDialog.dismiss();
        }
    }

    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the window uses the SDK background from the start.
        // Color.parseColor throws IllegalArgumentException on an unparsable string, which would
        // fail onCreate.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(HyperSnapUIConfigUtil.getInstance().getSdkBackgroundColor())));
        super.onCreate(bundle);
        HVLogUtils.d(LOG_TAG, "118ddc7744296c3c72d8502fb26dbc2bed90fc42782331645a06ae4af5233f3b" + bundle
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        LanguageHelper.refresh(this);
        mainUiThread = MainUIThread.getInstance();
        // From API 33, back gestures arrive through the dispatcher rather than onBackPressed, so a
        // callback is registered at default priority here and removed in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedCallback = new BackInvokedListener(this, 0);
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
        }
    }

    // Location updates are released on every pause while location use is enabled. Sensor
    // biometrics are paused only when that feature is enabled and an instance exists.
    public void onPause() {
        super.onPause();
        HVLogUtils.d(LOG_TAG, "5b14376d01cb5f0a8a7a87cd973dd1266a04298e3d33011145b248a78d8e7703");
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation()) {
            releaseLocationResources();
        }
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSensorBiometrics() && SDKInternalConfig.getInstance().getHvSensorBiometrics() != null) {
            SDKInternalConfig.getInstance().getHvSensorBiometrics().pause();
        }

    }

    public void onResume() {
        super.onResume();
        HVLogUtils.d(LOG_TAG, "7fbcdbf47444a978e7c8ccc8a1fad762c65b70959da686c26cd02087ebf00c3e");
        wrapWithLocale(this);
        LanguageHelper.refresh(this);
        // Unlike onPause, resuming also requires the remote config fetch to be done, so biometrics
        // paused before the config arrives stay paused on resume.
        if (SDKInternalConfig.getInstance().isRemoteConfigFetchDone() && HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSensorBiometrics() && SDKInternalConfig.getInstance().getHvSensorBiometrics() != null) {
            SDKInternalConfig.getInstance().getHvSensorBiometrics().resume();
        }

    }

    // Dialogs are dismissed before super.onDestroy so none stays attached to a destroyed window.
    // Location resources are released again here, so releaseLocationResources can run after an
    // earlier onPause call already did.
    public void onDestroy() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (networkRetryDialog != null) {
            networkRetryDialog.dismiss();
        }
        if (closeAlertDialog != null) {
            closeAlertDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && onBackInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
        super.onDestroy();
        HVLogUtils.d(LOG_TAG, "06dc4716754469188ce13ab8d21b1d5a14f3709353afffb5055fe4e5915f734d");
        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseLocation()) {
            releaseLocationResources();
        }

    }

    // Stops updates on the tracker, then releases it. A NoClassDefFoundError from the tracker
    // classes is logged instead of crashing the lifecycle callback, and the release is skipped.
    private void releaseLocationResources() {
        HVLogUtils.d(LOG_TAG, "188023c64583a6c7a3929899d1068e9205957e5d3e59598dfc8949c733620d6e");
        try {
            LocationTracker.getInstance(this).stopLocationUpdates();
            LocationTracker.release();
        } catch (NoClassDefFoundError noClassDefFoundError) {
            HVLogUtils.e(LOG_TAG, "15de6acc81a1959a039ae3a603ea7fdfabde973d9b56d910504c814b0e6e60e4" + Utils.getErrorMessage(noClassDefFoundError)
                    + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff", noClassDefFoundError);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        HVLogUtils.d(LOG_TAG, "327d6818f0774d9fc03d225f0f19d469c34942441aade3b3128fbda97dd57cc6" + bundle
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        SPHelper.init(getApplicationContext());
    }

    // Runs after the subclass's onCreate has finished, so the view returned by getInsetsTargetView
    // has already been inflated when insets are applied.
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        applyInsets();
    }

    // Runs on every start, so the close icon is set up again each time. In a layout without an
    // ivClose view, findViewById returns null and setupCloseIcon returns at once.
    public void onStart() {
        super.onStart();
        ImageView closeImageView = findViewById(R.id.ivClose);
        setupCloseIcon(closeImageView);
    }

    public void postToMainThread() {
        HVLogUtils.d(LOG_TAG, "dcb637fba846d5272cd267c654137974ed14bc01b59339663c48c218a4565177");
        mainUiThread.post(new ActivityRunnable(this, 1));
    }

    // Re-posts the remote config check to the main thread.
    void retryRemoteConfigWait() {
        postToMainThread();
    }

    // Takes index 0 of the configuration's locale list, the highest-priority locale.
    public Locale getCurrentLocale(Context context) {
        HVLogUtils.d(LOG_TAG, "b49fdec9f9f3d42ffb64b151bb2d268f9347fb1127bc8b9d49bc762d49038702" + context
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        return localeList.get(0);
    }

    // Changes the shared Configuration in place and pushes it through the deprecated
    // updateConfiguration. This alters the given context's own resources, and that same context is
    // returned.
    private Context applyLocaleToResources(Context context, Locale locale) {
        HVLogUtils.d(LOG_TAG, "ce9bb0f5b8217ce2667893fe1fa06c6f947b1ed7366dbed08ec75189de438607" + context
                + "2551723edfb3580d4cb9bbcb684b43f9f6f594fe8f9ecccf17c0bee69cf04c07" + locale
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    // If the internal config exists and both the remote and the default remote fetch are done,
    // onConfigReady runs at once on the calling thread. Otherwise a runnable is posted 100 ms
    // later through a Handler bound to the calling thread's Looper; that thread must have a
    // Looper.
    void waitForRemoteConfig() {
        if (SDKInternalConfig.getInstance() != null && SDKInternalConfig.getInstance().isRemoteConfigFetchDone() && SDKInternalConfig.getInstance().isDefaultRemoteConfigFetchDone()) {
            onConfigReady();
        } else {
            new Handler().postDelayed(new ActivityRunnable(this, 0), 100);
        }
    }

    // setLocale changes the configuration object taken from the resources, then
    // createConfigurationContext builds a new context around it. @TargetApi marks it for API 24
    // and above.
    @TargetApi(24)
    private Context createLocalizedContext(Context context, Locale locale) {
        HVLogUtils.d(LOG_TAG, "335cf7a8d85a072c5a8360a0635359cc8c4eca333183c6388dec956372279480" + context
                + "2551723edfb3580d4cb9bbcb684b43f9f6f594fe8f9ecccf17c0bee69cf04c07" + locale
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    // Builds a new context for the locale the given context already reports as its first choice.
    private Context wrapWithLocale(Context context) {
        HVLogUtils.d(LOG_TAG, "fd3907b3f53427768f9fc9e802568df2d9de7560c2c0a6df69a5c57cc536c367" + context
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        return createLocalizedContext(context, getCurrentLocale(context));
    }

    // Static forwarder to proceedWithoutClose; the dialog and the button index are ignored.
    static void runDialogDismiss(SDKBaseActivity activity, DialogInterface dialog, int which) {
        activity.proceedWithoutClose();
    }

    // Uses a new InsetUtils on each call and passes the window with the subclass's target view and
    // height.
    private void applyInsets() {
        new InsetUtils().applySystemInsets(getWindow(), getInsetsTargetView(), getInsetsHeight());
    }


    // Receives this screen's error or response. closeWithError calls it with error 44 and a null
    // response.
    public abstract void callCompletionHandler(HVError hVError, HVResponse hVResponse);

    public abstract HVBaseConfig getSdkConfig();

    // Called by handleBackPress when no close confirmation should appear, and by runDialogDismiss.
    public abstract void proceedWithoutClose();

    // Called by waitForRemoteConfig once both remote config fetches are done.
    public abstract void onConfigReady();

    public abstract Integer getInsetsHeight();

    public abstract View getInsetsTargetView();

    // When false, back presses are ignored completely.
    public abstract boolean isDialogEnabled();

    public abstract boolean isActivityClosable();

    // A null view or a null config returns early, leaving the icon as the layout defined it and
    // with no click listener. Otherwise visibility follows shouldShowCloseIcon and the styling
    // applies only when shown, but the click listener is attached even when the icon is gone.
    public void setupCloseIcon(ImageView imageView) {
        HVLogUtils.d(LOG_TAG, "2ad9e5a705f34b2a4fb63bbdcf63e09e1013ca4111f6c64b79c37b86febfeae0");
        if (imageView == null)
            return;
        HVBaseConfig hvBaseConfig = getSdkConfig();
        if (hvBaseConfig == null) {
            return;
        }
        imageView.setVisibility(hvBaseConfig.shouldShowCloseIcon() ? View.VISIBLE : View.GONE);
        if (hvBaseConfig.shouldShowCloseIcon())
            HyperSnapUIConfigUtil.getInstance().customiseCloseButtonIcon(imageView);
        imageView.setOnClickListener(new ActionClickListener(this, 0));
    }

    // A null root falls back to the activity's root view. Each layout used must contain all three
    // views, since each is dereferenced without a check.
    public void bindBrandingViews(View root) {
        HVLogUtils.d(LOG_TAG, "7c0f349c5755751a17e016b6e3ddc8278ff8a4c5e1013956199c92396aeac6e7" + root
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");
        View brandingContainer = root;
        if (brandingContainer == null)
            brandingContainer = this.findViewById(android.R.id.content).getRootView();

        TextView brandingText = brandingContainer.findViewById(R.id.tvBranding);
        TextView brandingHyphen = brandingContainer.findViewById(R.id.tvBrandingHyphen);
        TextView sdkVersionNumberTextView = brandingContainer.findViewById(R.id.sdkVersionNumber);
        // The version text is always set; the flags below only decide whether it is visible.
        sdkVersionNumberTextView.setText("v7.5.0");
        // Branding and version are controlled separately, and the hyphen follows the version flag,
        // not the branding flag. A missing internal config hides all three views.
        boolean shouldShowBranding = SDKInternalConfig.getInstance() != null && SDKInternalConfig.getInstance().isShouldUseBranding();
        boolean shouldShowVersion = SDKInternalConfig.getInstance() != null && SDKInternalConfig.getInstance().isShouldShowSDKVersion();
        brandingText.setVisibility(shouldShowBranding ? View.VISIBLE : View.GONE);
        brandingHyphen.setVisibility(shouldShowVersion ? View.VISIBLE : View.GONE);
        sdkVersionNumberTextView.setVisibility(shouldShowVersion ? View.VISIBLE : View.GONE);
    }

    // Saves the result and cleans up before notifying, so the result file is already written when
    // the handler runs. A null handler, despite the annotation, is logged rather than thrown.
    public static void deliverResult(String kind, File resultDir, @NonNull CaptureCompletionHandler completionHandler, HVError error,
                                     HVResponse response) {
        HVLogUtils.d(LOG_TAG, "e0ff40a20e09250e5df38cf93fe4fc965d8b756a7abf95ad428bf3e2508db24e" + completionHandler
                + "f0c0737f0b189385f99e91dcd5153bf31894adbd0db7a29a698c49e2ad2e40ee" + error
                + "d32ceefea8f6fbf33c9548b13d166ec2ea53a4fa9eb949556aea4201075b744e" + response
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");

        saveResultAndCleanup(kind, resultDir, error, response);
        if (completionHandler != null)
            completionHandler.onResult(error, response);
        else {
            HVLogUtils.e(LOG_TAG, "87cf74422344ab1605bbe9f1746b913cc80a48f9804e7c02f2f7aa9205fd049a");
        }
    }

    // Returns true only when a denial has already finished the activity, so the caller should
    // stop. Status is read right after the request call. Any denied permission gives error 45,
    // whose message is the revoked text plus the comma-joined denied names, for example
    // android.permission.CAMERA. That result is saved to the files directory without calling any
    // completion handler.
    public boolean checkCameraPermission(String kind) {
        if (cameraPermissionRequired) {
            PermissionManager permissionManager = new PermissionManager();
            ArrayList<String> permissionToCheckFor = new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA));

            permissionManager.checkAndRequestPermissions(this, permissionToCheckFor, false);

            PermissionManager.StatusArray statusArray = permissionManager.getStatus(this, permissionToCheckFor);
            if (!statusArray.denied.isEmpty()) {
                String permissionString = TextUtils.join(",", statusArray.denied);
                HVError error = new HVError(45, getResources().getString(R.string.hv_permission_revoked_error) + " " + permissionString);
                saveResultAndCleanup(kind, getFilesDirectory(), error, null);
                finish();
                return true;
            }
        }
        return false;
    }

    // Default strings are set first, then each non-null argument overrides its own view, so
    // passing only a title keeps the default subtitle and button text. Styling is applied before
    // the text, and the layout is inflated with no parent because the bottom sheet takes it as
    // content.
    private void showPermissionDialog(Spanned title,
                                      Spanned subtitle,
                                      Spanned buttonText,
                                      PermDialogCallback callback) {

        HVLogUtils.d(LOG_TAG, "acdf3a47b97a51d1127e9732163404ac33b1c621777cf06189bbd764dbe31d27" + title
                + "f635682f4204e22ff0eb1f127e72beb1b0bb90ea2054283596d04b28d02aed98" + subtitle
                + "e8d6883861d894a21a74f771c10be3fb1298839cf93b4ed3b01b9da6a4659428" + buttonText
                + "f4c826b538572e7400cf549219671372b21d7e45305e0a94204c34b05a5e0e29" + callback
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");


        permissionDialog = new BottomSheetDialog(this);
        permissionDialog.setDismissWithAnimation(true);
        View layout = getLayoutInflater().inflate(R.layout.hv_dialog_perm_prompt_layout, null, false);

        bindBrandingViews(layout);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvSubtitle = layout.findViewById(R.id.tvSubtitle);
        Button btnAllow = layout.findViewById(R.id.btnAllow);
        HyperSnapUIConfigUtil.getInstance().customiseTitleTextView(tvTitle);
        HyperSnapUIConfigUtil.getInstance().customiseDescriptionTextView(tvSubtitle);
        HyperSnapUIConfigUtil.getInstance().customisePrimaryButton(btnAllow);

        tvTitle.setText(getString(R.string.hv_camera_perm_title));
        tvSubtitle.setText(getString(R.string.hv_camera_perm_subtitle));
        btnAllow.setText(getString(R.string.hv_camera_perm_button));

        if (title != null) {
            tvTitle.setText(title);
        }
        if (subtitle != null) {
            tvSubtitle.setText(subtitle);
        }
        if (buttonText != null) {
            btnAllow.setText(buttonText);
        }

        btnAllow.setOnClickListener(new MultiClickListener(1, this, callback));
        permissionDialog.setContentView(layout);
        permissionDialog.setOnCancelListener(new DialogCancelListener(0, callback));
        permissionDialog.show();

    }

    // Public entry that passes all arguments through unchanged.
    public void showPermissionPrompt(Spanned title,
                                     Spanned subtitle,
                                     Spanned buttonText,
                                     PermDialogCallback callback) {

        HVLogUtils.d(LOG_TAG, "0ae8cdfd96386616f86c75a93209c34d5ae332281d7e2d7481766f2fac3304ac" + title
                + "7eef8c602b1145a4d7613f6725c4a68511b32299ed1546bb377aa500223fbc52" + subtitle
                + "69455d126548fec805953e20178e440dcd4765e6e07d928dff721e4cab9f5b0f" + buttonText
                + "f4c826b538572e7400cf549219671372b21d7e45305e0a94204c34b05a5e0e29" + callback
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");


        showPermissionDialog(title, subtitle, buttonText, callback);

    }

    // Follows the same pattern as the permission dialog, but every text is fixed from resources
    // and no UI styling is applied to these views.
    public void showNetworkRetryDialog(NetworkRetryDialogCallback callback) {

        HVLogUtils.d(LOG_TAG, "babf2421673fb19c8795c562f38c654ee58b9dcaa6230f52f2a1a49a78af71c3" + callback
                + "cfae0d4248f7142f7b17f826cd7a519280e312577690e957830d23dcf35a3fff");


        networkRetryDialog = new BottomSheetDialog(this);
        networkRetryDialog.setDismissWithAnimation(true);
        View layout = getLayoutInflater().inflate(R.layout.hv_dialog_network_retry_prompt_layout, null, false);

        bindBrandingViews(layout);

        TextView tvTitle = layout.findViewById(R.id.tvTitle);
        TextView tvSubtitle1 = layout.findViewById(R.id.tvSubtitle_1);
        TextView tvSubtitle2 = layout.findViewById(R.id.tvSubtitle_2);
        TextView tvSubtitle3 = layout.findViewById(R.id.tvSubtitle_3);
        Button btnRetry = layout.findViewById(R.id.btnRetry);

        tvTitle.setText(getString(R.string.hv_network_retry_dialog_title));
        tvSubtitle1.setText(getString(R.string.hv_network_retry_dialog_subtitle_1));
        tvSubtitle2.setText(getString(R.string.hv_network_retry_dialog_subtitle_2));
        tvSubtitle3.setText(getString(R.string.hv_network_retry_dialog_subtitle_3));
        btnRetry.setText(getString(R.string.hv_network_retry_dialog_button));

        btnRetry.setOnClickListener(new MultiClickListener(0, this, callback));
        networkRetryDialog.setContentView(layout);
        networkRetryDialog.setOnCancelListener(new DialogCancelListener(2, callback));
        networkRetryDialog.show();

    }

    // Requires that a permission dialog has been shown, since permissionDialog is dereferenced
    // without a check. Dismissing first means a callback that opens another dialog starts with
    // this one already gone.
    void onPermissionAction(PermDialogCallback callback, View view) {
        permissionDialog.dismiss();
        callback.onActionClick();
    }

    // The dialog is already being cancelled, so this only forwards to the callback.
    static void onPermissionCancel(PermDialogCallback callback, DialogInterface dialogInterface) {
        callback.onCancel();
    }

    // Same order as onPermissionAction: dismiss the current retry sheet, then run the callback.
    // networkRetryDialog must already be set.
    void onNetworkRetryAction(NetworkRetryDialogCallback callback, View view) {
        networkRetryDialog.dismiss();
        callback.onActionClick();
    }

    // Only forwards the cancellation; the sheet is already closing.
    static void onNetworkRetryCancel(NetworkRetryDialogCallback callback, DialogInterface dialogInterface) {
        callback.onCancel();
    }

    // Stops sensor biometrics when that feature is enabled and an instance exists, and resets both
    // stored attempt counters so the next capture starts from zero. The result is then written
    // under the kind label; either error or response may be null. A null directory is logged and
    // nothing is written.
    public static void saveResultAndCleanup(String kind, File resultDir, HVError error, HVResponse response) {

        if (HyperSnapSDK.getInstance().getHyperSnapSDKConfig().isShouldUseSensorBiometrics() && SDKInternalConfig.getInstance().getHvSensorBiometrics() != null) {
            SDKInternalConfig.getInstance().getHvSensorBiometrics().stop();
        }
        SPHelper.clearAttemptsCountForFaceNotPresent();
        SPHelper.clearAttemptsCountForStaticVideo();

        if (resultDir != null) {
            FileExtensionsKt.saveSDKResultToFile(resultDir, kind, error, response, null);
        } else {
            HVLogUtils.e(LOG_TAG, "f9018e28cd0f73c23839c2f69e1688d14488491d0f8dde74c77783f417ad463c");
        }
    }
}
