/*
 * Serves as both an insets listener and a value consumer around one stored int; the kind decides
 * which insets handler receives the value and how invoke writes it into the consumed object.
 */
package app.listeners;

import android.view.View;

import co.belrabex.hyperkyc.i7_2;
import co.belrabex.hypersnapsdk.utils.InsetUtils;

import consumers.ValueConsumer;

import insets.InsetsListener;
import insets.WindowInsetsData;

import settings.ModeSettings;
import settings.SettingsOwner;

import values.IntValueTarget;
import values.ValueSource;

/**
 * Applies a stored int value to window insets or to a consumed object, depending on kind.
 */

public final class KindValueListener implements InsetsListener, ValueConsumer {

  public final int kind, value;

  public KindValueListener(int value, int kind) {
    this.kind = kind;
    this.value = value;
  }

  /**
   * Fixes kind to 9, which takes the default branch in both callbacks: InsetUtils.b for insets and
   * the ModeSettings update in invoke.
   */
  public KindValueListener(SettingsOwner owner, int value, ValueSource source, ValueSource otherSource) {
    this.kind = 9;
    this.value = value;
  }

  @Override
  public WindowInsetsData onApplyWindowInsets(View view, WindowInsetsData insets) {
    switch (kind) {
      case 3:
        return i7_2.a(value, view, insets);
      default:
        return InsetUtils.b(value, view, insets);
    }
  }

  @Override
  public void invoke(Object obj) {
    switch (kind) {
      case 8:
        ((IntValueTarget) obj).setValue(value);
        return;
      default:
        ModeSettings settings = (ModeSettings) obj;
        int mode = this.value;
        // For example, value 1 sets modeOneSelected and sets mode to 1, while value 2 only sets
        // mode to 2 and leaves modeOneSelected as it was.
        if (mode == 1) {
          settings.modeOneSelected = true;
        }
        settings.mode = mode;
        return;
    }
  }
}
