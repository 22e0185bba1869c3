package app.listeners;

import callbacks.Invocable;

import co.belrabex.hyperkyc.ca_2;
import co.belrabex.hyperkyc.ja_2;

import java.util.Map;

/**
 * Passes a received map result, or a plain invocation, on to ca_2.
 */
public final class ResultCallbackListener implements ja_2, Invocable {

  public final ca_2 fragment;

  public ResultCallbackListener(ca_2 caller) {
    this.fragment = caller;
  }

  /**
   * The argument is cast to Map, so any other type throws ClassCastException.
   */
  @Override
  public void a(Object permissions) {
    ca_2.a(fragment, (Map) permissions);
  }

  /**
   * An invocation with no arguments goes to ca_2.d.
   */
  @Override
  public void invoke() {
    ca_2.d(fragment);
  }
}
