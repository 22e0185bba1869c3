/*
 * Builds one AnimatorSet that plays two animations on the same Revealable at once: an
 * ObjectAnimator that moves its RevealInfo property to a new center and radius, and the platform
 * circular reveal clip on that view. The revealable must already hold a RevealInfo and must be a
 * View.
 */
package app.core3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import reveal.RevealEvaluator;
import reveal.RevealInfo;
import reveal.RevealProperty;
import reveal.Revealable;

public abstract class CircularRevealAnimator {
    public static AnimatorSet createRevealAnimator(Revealable revealable, float xCenter, float yCenter, float endRadius) {
        Animator revealInfoAnimator = ObjectAnimator.ofObject(revealable, RevealProperty.REVEAL_INFO, RevealEvaluator.EVALUATOR, new RevealInfo(xCenter, yCenter, endRadius));
        RevealInfo revealInfo = revealable.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        } else {
            // The current radius is the start radius of the reveal, and the center is truncated to
            // whole pixels, so 10.7 becomes 10.
            Animator circularRevealAnimator = ViewAnimationUtils.createCircularReveal((View) revealable, (int) xCenter, (int) yCenter, revealInfo.radius, endRadius);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(revealInfoAnimator, circularRevealAnimator);
            return set;
        }
    }
}
