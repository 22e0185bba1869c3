/*
 * Defers one of several screen updates on the review, document, face, face-instruction and retake
 * screens into a Runnable that can be posted and run later. The constructor fixes a target
 * activity, one argument and an index. When run, the code casts both the target and the argument
 * to the types that index needs, then calls the matching static method.
 */
package co.belrabex.hypersnapsdk.activities;

import android.text.Spanned;

import co.belrabex.hypersnapsdk.objects.HVError;

import java.io.File;
import java.util.List;

public final class ActivityTaskRunnable implements Runnable {

    /**
     * Indexes 0 to 6 each name one handler. Any other value, negatives included, falls through to
     * the retake image-file case.
     */
    public final int index;
    public final SDKBaseActivity target;
    /**
     * Must match the index's expected type: a List for 0 and 6, Spanned for 1, File for 2 and the
     * default, String for 3 and 4, and HVError for 5. A mismatch throws ClassCastException in run.
     */
    public final Object argument;

    public ActivityTaskRunnable(SDKBaseActivity target, Object argument, int index) {
        this.index = index;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The index picks both the target activity type and the argument type.
        switch (index) {
            case 0:
                // For example, index 0 needs the target to be an HVDocReviewActivity. Passing an
                // HVRetakeActivity with index 0 fails the cast here.
                HVDocReviewActivity.showImages((HVDocReviewActivity) this.target, (List) this.argument);
                return;
            case 1:
                HVDocReviewActivity.showErrorText((HVDocReviewActivity) this.target, (Spanned) this.argument);
                return;
            case 2:
                HVDocReviewActivity.showImageFile((HVDocReviewActivity) this.target, (File) this.argument);
                return;
            case 3:
                HVDocsActivity.showHintMessage((HVDocsActivity) this.target, (String) this.argument);
                return;
            case 4:
                HVFaceActivity.showHintMessage((HVFaceActivity) this.target, (String) this.argument);
                return;
            case 5:
                HVFaceInstructionActivity.finishWithError((HVFaceInstructionActivity) this.target, (HVError) this.argument);
                return;
            case 6:
                HVRetakeActivity.showImages((HVRetakeActivity) this.target, (List) this.argument);
                return;
            default:
                HVRetakeActivity.showImageFile((HVRetakeActivity) this.target, (File) this.argument);
                return;
        }
    }
}
