package co.belrabex.hypersnapsdk.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * Plays the face screen's processing animations in three steps: START loops an animation while
 * the selfie is checked, TRANSITION lets the running loop finish, END plays the outcome's
 * animation once. The listener runs when the step is over (at once for START, or when no
 * animation can be shown).
 */
public final class HVLottieHelper {
    private HVLottieHelper() {
    }

    public enum State {
        START,
        TRANSITION,
        END
    }

    /** Told that an animation step is over. */
    public interface Listener {
        void onAnimationEnd();
    }

    public static void play(LottieAnimationView view, String assetName, State state, Listener listener) {
        view.removeAllAnimatorListeners();
        view.setVisibility(View.VISIBLE);
        if (state == State.TRANSITION) {
            if (!view.isAnimating()) {
                done(listener);
                return;
            }
            view.setRepeatCount(0);
            whenOver(view, listener);
            return;
        }
        if (assetName == null || assetName.isEmpty()) {
            done(listener);
            return;
        }
        view.setFailureListener(error -> {
            if (state != State.START) done(listener);
        });
        view.setAnimation(assetName);
        view.setRepeatCount(state == State.START ? LottieDrawable.INFINITE : 0);
        if (state == State.START) {
            view.playAnimation();
            done(listener);
        } else {
            whenOver(view, listener);
            view.playAnimation();
        }
    }

    private static void whenOver(LottieAnimationView view, Listener listener) {
        view.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.removeAnimatorListener(this);
                done(listener);
            }
        });
    }

    private static void done(Listener listener) {
        if (listener != null) listener.onAnimationEnd();
    }
}
