/*
 * View binding of the included spinner (layout stove_auth_ui_progress): its root only.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes only the spinner's root, typed as FrameLayout; it has no child fields.
 */
public final class StoveAuthUiProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private StoveAuthUiProgressBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthUiProgressBinding bind(@NonNull View rootView) {
    // The cast means the view passed in must be a FrameLayout, or a ClassCastException is thrown
    // here.
    return new StoveAuthUiProgressBinding((FrameLayout) rootView);
  }
}
