package co.belrabex.hyperkyc;

public final class BackPressCallback extends f.o_2 {
    public final CountryPickerFragment host;

    public BackPressCallback(CountryPickerFragment fragment) {
      super(false);
      this.host = fragment;
   }

   @Override
   public final void handleOnBackPressed() {
      ((f.o_2) this.host.backPressedCallback.getValue()).setEnabled(false);
      this.host.getBinding().motionLayout.transitionToStart();
   }
}
