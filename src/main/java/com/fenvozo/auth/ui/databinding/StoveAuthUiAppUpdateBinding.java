/*
 * Data binding base of the app-update dialog: its views and the bound AppUpdate, bound by
 * StoveAuthUiAppUpdateBinding(Land)Impl and, through GuidStoveAuthUiAppUpdateBinding, its GUID twins.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.operation.AppUpdate;

/**
 * GuidStoveAuthUiAppUpdateBinding extends this class and adds nothing, so code that holds this
 * type can show the app-update dialog in either mode.
 */
public abstract class StoveAuthUiAppUpdateBinding extends ViewDataBinding {
  /**
   * Holds the AppUpdate last given to setData, or null before the first call.
   */
  @Bindable
  protected AppUpdate mData;

  @NonNull
  public final Button backButton;

  @NonNull
  public final ImageView background;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView currentVersion;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView latestVersion;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView titleBottom;

  @NonNull
  public final Button updateButton;

  /**
   * The parameters come in field order, and GuidStoveAuthUiAppUpdateBinding passes its own
   * straight through.
   */
  protected StoveAuthUiAppUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backButton, ImageView background, Button cancelButton, Button closeButton,
      TextView currentVersion, TextView description, TextView latestVersion, TextView title,
      ImageView titleBottom, Button updateButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.background = background;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.currentVersion = currentVersion;
    this.description = description;
    this.latestVersion = latestVersion;
    this.title = title;
    this.titleBottom = titleBottom;
    this.updateButton = updateButton;
  }

  /**
   * GuidStoveAuthUiAppUpdateBinding does not override this, so one call works for either mode.
   */
  public abstract void setData(@Nullable AppUpdate data);
}
