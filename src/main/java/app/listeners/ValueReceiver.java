/*
 * Relays a string from a web view callback to one of three handlers, together with the stored
 * target and parameter object; the kind picks the handler and the types both stored objects are
 * cast to.
 */
package app.listeners;

import android.webkit.ValueCallback;

import co.belrabex.hyperkyc.c4_2$c;
import co.belrabex.hyperkyc.s2_2;
import co.belrabex.hyperkyc.s2_2$b_2$a;
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity;

import coroutines.ScopeHandle;

import functions.FunctionLambda;

import kotlin.jvm.functions.Function1;

/**
 * Receives a string value from a web view and forwards it, with the stored target and
 * parameter, to the handler chosen by kind.
 */

public final class ValueReceiver implements ValueCallback {
  public final Object params;
  public final int kind;
  public final Object target;

  /**
   * params is declared as FunctionLambda but is cast to c4_2$c for kind 0 and to Function1 for
   * kinds other than 0 and 1, so the object passed must also be of that type.
   */
  public ValueReceiver(Object handler, FunctionLambda params, int kind) {
    this.kind = kind;
    this.target = handler;
    this.params = params;
  }

  /**
   * Always builds kind 1, storing the scope as params so that branch can cast it back to
   * ScopeHandle.
   */
  public ValueReceiver(ScopeHandle scope, s2_2 handler) {
    this.kind = 1;
    this.params = scope;
    this.target = handler;
  }

  @Override
  public final void onReceiveValue(Object value) {
    switch (kind) {
      case 0:
        s2_2.a((s2_2) target, (c4_2$c) params, (String) value);
        return;
      case 1:
        s2_2$b_2$a.a((ScopeHandle) params, (s2_2) target, (String) value);
        return;
      default:
        HKWebCoreActivity.a((HKWebCoreActivity) target, (Function1) params, (String) value);
        return;
    }
  }
}
