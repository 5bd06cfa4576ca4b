/*
 * Abstract data binding for one login provider row. It holds the row's views and the bound
 * ProviderData, while a subclass implements setData and the binding logic. Every inflate and bind
 * overload ends in the library's inflateInternal or bind, with the default binding component used
 * when none is given.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.ProviderData;
import com.fenvozo.auth.ui.R;

public abstract class StoveAuthUiNewLoginItemBinding extends ViewDataBinding {
  /**
   * Written by the subclass's setData and read by getData; null until data is set.
   */
  @Bindable
  protected ProviderData mData;

  @NonNull
  public final LinearLayout deprecatedWarning;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ImageView providerIcon;

  @NonNull
  public final AppCompatTextView providerName;

  /**
   * _localFieldCount is passed to the superclass unchanged; the shown subclass passes 0.
   */
  public StoveAuthUiNewLoginItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout deprecatedWarning, ConstraintLayout main, ImageView providerIcon,
      AppCompatTextView providerName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deprecatedWarning = deprecatedWarning;
    this.main = main;
    this.providerIcon = providerIcon;
    this.providerName = providerName;
  }

  /**
   * The implementation stores the value, marks it dirty and schedules a rebind, so the views
   * update later rather than inside this call.
   */
  public abstract void setData(@Nullable ProviderData data);

  @Nullable
  public ProviderData getData() {
    return mData;
  }

  @NonNull
  public static StoveAuthUiNewLoginItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static StoveAuthUiNewLoginItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StoveAuthUiNewLoginItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Both deprecated overloads reach the library here with the row's layout id.
    return ViewDataBinding.<StoveAuthUiNewLoginItemBinding>inflateInternal(inflater, R.layout.stove_auth_ui_new_login_item, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static StoveAuthUiNewLoginItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<StoveAuthUiNewLoginItemBinding>inflateInternal(inflater, R.layout.stove_auth_ui_new_login_item, null, false, component);
  }

  public static StoveAuthUiNewLoginItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StoveAuthUiNewLoginItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from the row layout.
    return (StoveAuthUiNewLoginItemBinding)bind(component, view, R.layout.stove_auth_ui_new_login_item);
  }
}
