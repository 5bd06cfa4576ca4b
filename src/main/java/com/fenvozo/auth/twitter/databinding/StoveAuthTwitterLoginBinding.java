/*
 * View binding for the Twitter login layout. inflate builds the view tree and hands it to bind,
 * which looks up six required child views by id. bind then wraps those views and the
 * ConstraintLayout root in one holder whose public final fields give callers direct access.
 */
package com.fenvozo.auth.twitter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvozo.auth.twitter.R;

public final class StoveAuthTwitterLoginBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ImageView background;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ImageView titleBottom;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final WebView webView;

  public StoveAuthTwitterLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull ImageView background, @NonNull Button closeButton,
      @NonNull ImageView titleBottom, @NonNull TextView titleText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.background = background;
    this.closeButton = closeButton;
    this.titleBottom = titleBottom;
    this.titleText = titleText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthTwitterLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so the caller must add getRoot() to a view group
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoveAuthTwitterLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent only supplies layout parameters; addView does the
    // attaching, and attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.stove_auth_twitter_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoveAuthTwitterLoginBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported
    int id;
    // Each lookup stores its id before searching, and break leaves the block at the first missing
    // view. The lookups run in field order, so the error always names the earliest gap.
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.title_bottom;
      ImageView titleBottom = ViewBindings.findChildViewById(rootView, id);
      if (titleBottom == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new StoveAuthTwitterLoginBinding((ConstraintLayout) rootView, backButton, background,
          closeButton, titleBottom, titleText, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name in the form package:id/entry, ending in
    // id/web_view when only the web view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
