/*
 * View binding for the Google web sign-in layout: the close button and the web view under a
 * FrameLayout root.
 */
package com.fenvozo.auth.google.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvozo.auth.google.R;

/**
 * Holds the views of the stove_auth_google_web_sign_in layout. Each view is found once, in
 * inflate, so callers reach the close button and the web view without looking them up again.
 */
public final class StoveAuthGoogleWebSignInBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final WebView webView;

  private StoveAuthGoogleWebSignInBinding(@NonNull FrameLayout rootView, @NonNull Button closeButton,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthGoogleWebSignInBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToRoot false, the root comes back detached, so the caller has to
    // add it, for example as an activity's content view.
    View root = inflater.inflate(R.layout.stove_auth_google_web_sign_in, null, false);
    // The cast needs the layout's root to be a FrameLayout, or it throws ClassCastException. Each
    // child is then found by its id under that root.
    return new StoveAuthGoogleWebSignInBinding((FrameLayout) root,
        ViewBindings.findChildViewById(root, R.id.close_button),
        ViewBindings.findChildViewById(root, R.id.web_view));
  }
}
