/*
 * View binding for the new login layout. bind checks seven required children in order and turns
 * the included progress view into its own nested binding. It also looks up a scroll view that some
 * layouts lack. The root is private and reachable only through getRoot.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvozo.auth.ui.R;

public final class StoveAuthUiNewLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView descriptionTextview;

  /**
   * Typed as a plain View, so any widget with this id satisfies bind.
   */
  @NonNull
  public final View guideView;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final Button moreButton;

  /**
   * Nested binding for the included progress layout, built from the view whose id is progress.
   */
  @NonNull
  public final StoveAuthUiProgressBinding progress;

  /**
   * Null when the layout in use has no scroll view; callers must check before using it.
   */
  @Nullable
  public final NestedScrollView scrollView;

  private StoveAuthUiNewLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull TextView descriptionTextview,
      @NonNull View guideView, @NonNull RecyclerView listView, @NonNull ImageView logoImageView,
      @NonNull Button moreButton, @NonNull StoveAuthUiProgressBinding progress,
      @Nullable NestedScrollView scrollView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.descriptionTextview = descriptionTextview;
    this.guideView = guideView;
    this.listView = listView;
    this.logoImageView = logoImageView;
    this.moreButton = moreButton;
    this.progress = progress;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthUiNewLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoveAuthUiNewLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent only supplies layout parameters; addView does the
    // attaching, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.stove_auth_ui_new_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoveAuthUiNewLoginBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported
    int id;
    // Ids are checked in this order and the first missing one ends the block, so the thrown
    // message names it. scroll_view is outside this chain, so its absence never throws.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.description_textview;
      TextView descriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextview == null) {
        break missingId;
      }

      id = R.id.guide_view;
      View guideView = ViewBindings.findChildViewById(rootView, id);
      if (guideView == null) {
        break missingId;
      }

      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.logo_imageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.more_button;
      Button moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.progress;
      // Found as a plain View first, so a missing include is reported like any other view, and
      // only then passed to StoveAuthUiProgressBinding.bind.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      StoveAuthUiProgressBinding binding_progress = StoveAuthUiProgressBinding.bind(progress);

      // The scroll view is optional and may be absent from some layout variants
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scroll_view);

      // The root cast expects a ConstraintLayout; scrollView may be passed as null.
      return new StoveAuthUiNewLoginBinding((ConstraintLayout) rootView, closeButton,
          descriptionTextview, guideView, listView, logoImageView, moreButton, binding_progress,
          scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException with the full resource name of the first missing view, such as
    // one ending in id/more_button.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
