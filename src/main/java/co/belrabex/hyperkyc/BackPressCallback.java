/*
 * On a back press, disables the callback held in the fragment's backPressedCallback, then runs the
 * fragment's motion layout back to its start state.
 */
package co.belrabex.hyperkyc;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public final CountryPickerFragment host;

    public BackPressCallback(CountryPickerFragment fragment) {
      // Starts disabled, so back presses pass it by until something enables it.
      super(false);
      this.host = fragment;
   }

   @Override
   public final void handleOnBackPressed() {
      ((OnBackPressedCallback) this.host.backPressedCallback.getValue()).setEnabled(false);
      this.host.getBinding().motionRoot.transitionToStart();
   }
}
