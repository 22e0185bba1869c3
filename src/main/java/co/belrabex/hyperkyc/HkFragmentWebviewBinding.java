/*
 * Groups the views of a web-page screen under a ConstraintLayout root: a WebView with a progress
 * bar, a message text, a primary button and the toolbar sub-binding. The constructor only stores
 * the references it is given, so the caller must pass views already taken from the inflated
 * layout.
 */
package co.belrabex.hyperkyc;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class HkFragmentWebviewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton primaryButton;

  @NonNull
  public final ClientLogoBinding toolbar;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialTextView messageText;

  @NonNull
  public final WebView webView;

  /**
   * Performs no lookup and no check; each argument is stored as given. The fields are final, so a
   * binding cannot be pointed at other views later.
   */
  public HkFragmentWebviewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton primaryButton,
      @NonNull ClientLogoBinding toolbar, @NonNull ProgressBar progressBar,
      @NonNull MaterialTextView messageText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.toolbar = toolbar;
    this.progressBar = progressBar;
    this.messageText = messageText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
