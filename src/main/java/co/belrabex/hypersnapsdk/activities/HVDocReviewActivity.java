package co.belrabex.hypersnapsdk.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrabex.hypersnapsdk.R;
import co.belrabex.hypersnapsdk.objects.HVBaseConfig;
import co.belrabex.hypersnapsdk.objects.HVDocConfig;
import co.belrabex.hypersnapsdk.objects.HVError;
import co.belrabex.hypersnapsdk.objects.HVResponse;
import co.belrabex.hypersnapsdk.utils.HVLogUtils;
import co.belrabex.hypersnapsdk.utils.HyperSnapUIConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows the document's pages just taken or picked (the one just taken first; previous and next
 * move between them) and lets the user confirm them (RESULT_OK) or take the page shown again
 * (RESULT_CANCELED with its index in "page"; back does the same). The pages are read off the main
 * thread behind a loader; a page that can't be shown is named in an error text, and the pages
 * can't be confirmed. Closing ends the whole capture: the close error comes back in the result's
 * "error" extra.
 */
public class HVDocReviewActivity extends SDKBaseActivity {
    private static final String TAG = "HVDocReviewActivity";
    static final String EXTRA_IMAGE_PATH = "imageUri";
    static final String EXTRA_PAGES = "pages";
    static final String EXTRA_PAGE = "page";
    static final String EXTRA_ERROR = "error";

    private final ExecutorService pageReader = Executors.newSingleThreadExecutor();
    // The page shown, and the pages as read (null: a page that can't be shown).
    private final AtomicInteger counter = new AtomicInteger();
    private final List<Bitmap> images = new ArrayList<>();
    private HVDocConfig docConfig;
    private ArrayList<String> pages;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.hv_activity_doc_review);
        docConfig = (HVDocConfig) getIntent().getSerializableExtra(HVDocsActivity.EXTRA_CONFIG);
        String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        pages = getIntent().getStringArrayListExtra(EXTRA_PAGES);
        if (pages == null) {
            pages = new ArrayList<>();
            pages.add(imagePath);
        }
        counter.set(Math.max(0, pages.indexOf(imagePath)));
        Button confirm = findViewById(R.id.btnConfirm);
        Button retake = findViewById(R.id.btnRetake);
        HyperSnapUIConfigUtil.getInstance().customisePrimaryButton(confirm);
        HyperSnapUIConfigUtil.getInstance().customiseSecondaryButton(retake);
        confirm.setOnClickListener(new HVDocReviewButtonListener(this, 0));
        retake.setOnClickListener(new HVDocReviewButtonListener(this, 1));
        findViewById(R.id.btnNextPage).setOnClickListener(new HVDocReviewItemClickListener(this, counter, images, 0));
        findViewById(R.id.btnPreviousPage).setOnClickListener(new HVDocReviewItemClickListener(this, counter, images, 1));
        onConfigReady();
    }

    @Override
    public void onDestroy() {
        pageReader.shutdownNow();
        super.onDestroy();
    }

    static void showImageFile(HVDocReviewActivity activity, File file) {
        HVLogUtils.d(TAG, "showImageFile() file = [" + file + "]");
        ImageView preview = activity.findViewById(R.id.ivDocReview);
        preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
    }

    /** The pages as read: the one at the counter shows, with where it stands among them. */
    static void showImages(HVDocReviewActivity activity, List<Bitmap> images) {
        if (activity.images != images) {
            activity.images.clear();
            activity.images.addAll(images);
        }
        int page = activity.counter.get();
        ((ImageView) activity.findViewById(R.id.ivDocReview)).setImageBitmap(activity.images.get(page));
        TextView pageText = activity.findViewById(R.id.tvPage);
        pageText.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
        pageText.setText(activity.getString(R.string.hv_review_page, page + 1, images.size()));
        activity.findViewById(R.id.btnPreviousPage).setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        activity.findViewById(R.id.btnNextPage).setVisibility(page + 1 < images.size() ? View.VISIBLE : View.INVISIBLE);
    }

    static void showErrorText(HVDocReviewActivity activity, Spanned text) {
        TextView error = activity.findViewById(R.id.tvReviewError);
        error.setText(text);
        error.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnConfirm).setEnabled(false);
    }

    static void onNextPageClick(HVDocReviewActivity activity, AtomicInteger counter, List items, View view) {
        if (counter.get() + 1 < items.size()) counter.incrementAndGet();
        showImages(activity, items);
    }

    static void onPreviousPageClick(HVDocReviewActivity activity, AtomicInteger counter, List items, View view) {
        if (counter.get() > 0) counter.decrementAndGet();
        showImages(activity, items);
    }

    static void showLoader(HVDocReviewActivity activity) {
        activity.findViewById(R.id.reviewLoader).setVisibility(View.VISIBLE);
    }

    static void hideLoader(HVDocReviewActivity activity) {
        activity.findViewById(R.id.reviewLoader).setVisibility(View.GONE);
    }

    static void onConfirmClick(HVDocReviewActivity activity, View view) {
        activity.setResult(RESULT_OK);
        finishReview(activity);
    }

    /** The page shown is taken again. */
    static void onRetakeClick(HVDocReviewActivity activity, View view) {
        activity.setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_PAGE, activity.counter.get()));
        finishReview(activity);
    }

    static void finishReview(HVDocReviewActivity activity) {
        activity.finish();
    }

    /** Reads the pages off the main thread; the first that can't be shown is the one shown, with the error text. */
    private void readPages() {
        List<Bitmap> read = new ArrayList<>();
        int unreadable = -1;
        for (String page : pages) {
            Bitmap image = new File(page).length() > 0 ? BitmapFactory.decodeFile(page) : null;
            if (image == null && unreadable < 0) unreadable = read.size();
            read.add(image);
        }
        if (unreadable >= 0) {
            counter.set(unreadable);
            mainUiThread.post(new ActivityTaskRunnable(this, new SpannedString(getString(R.string.hv_review_page_error, unreadable + 1)), 1));
        }
        mainUiThread.post(new ActivityTaskRunnable(this, read, 0));
        mainUiThread.post(new HVDocReviewRunnable(this, 0));
    }

    @Override
    public void callCompletionHandler(HVError hvError, HVResponse hvResponse) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR, hvError));
    }

    @Override
    public HVBaseConfig getSdkConfig() {
        return docConfig;
    }

    /** Back from review is a retake of the page shown. */
    @Override
    public void proceedWithoutClose() {
        onRetakeClick(this, null);
    }

    /** The review needs no remote config: the pages are read as soon as the screen is made. */
    @Override
    public void onConfigReady() {
        showLoader(this);
        pageReader.execute(this::readPages);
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
