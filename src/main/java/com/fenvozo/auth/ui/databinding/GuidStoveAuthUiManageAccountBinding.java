/*
 * Data binding base of the manage-account screen: its views and the bound ManageAccountData, bound
 * by GuidStoveAuthUiManageAccountBinding(Land)Impl.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.ManageAccountData;

/**
 * DataBinderMapperImpl makes a portrait or landscape Impl of this class from the root's tag, and
 * those Impls fill these fields. AuthUI.manageAccount works only with this base type.
 */
public abstract class GuidStoveAuthUiManageAccountBinding extends ViewDataBinding {
  /**
   * Holds the data last passed to setData. AuthUI.manageAccount calls setData only once the e-mail
   * lookup answers while a user is still signed in, so until then this stays null.
   */
  @Bindable
  protected ManageAccountData mData;

  @NonNull public final TextView accountCode;
  @NonNull public final ConstraintLayout accountInfo;
  @NonNull public final TextView accountType;
  @NonNull public final Button backButton;
  @NonNull public final ImageView background;
  @NonNull public final View buttonStart;
  /**
   * In AuthUI.manageAccount, a click here ends the screen with success, just as the back key does.
   */
  @NonNull public final Button closeButton;
  /**
   * In AuthUI.manageAccount, a click puts the member code on the clipboard as plain text.
   */
  @NonNull public final Button copy;
  @NonNull public final ImageView findPasswordBottom;
  @NonNull public final Button link;
  @NonNull public final ImageView linkBottom;
  @NonNull public final ImageView memberNumberTop;
  /**
   * In AuthUI.manageAccount, a click mails a password reset to the address the last bind found.
   * Until that lookup answers, the address is "".
   */
  @NonNull public final Button resetPassword;
  @NonNull public final TextView title;
  /**
   * In AuthUI.manageAccount, the data is bound again once the verification screens end, so the
   * verified state shows.
   */
  @NonNull public final Button verify;
  @NonNull public final ImageView verifyBottom;
  /**
   * In AuthUI.manageAccount, a successful withdrawal ends the screen with its result. A failure is
   * shown to the user and the screen stays open.
   */
  @NonNull public final Button withdraw;
  @NonNull public final ImageView withdrawBottom;

  protected GuidStoveAuthUiManageAccountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountCode, ConstraintLayout accountInfo, TextView accountType, Button backButton,
      ImageView background, View buttonStart, Button closeButton, Button copy, ImageView findPasswordBottom,
      Button link, ImageView linkBottom, ImageView memberNumberTop, Button resetPassword, TextView title,
      Button verify, ImageView verifyBottom, Button withdraw, ImageView withdrawBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountCode = accountCode;
    this.accountInfo = accountInfo;
    this.accountType = accountType;
    this.backButton = backButton;
    this.background = background;
    this.buttonStart = buttonStart;
    this.closeButton = closeButton;
    this.copy = copy;
    this.findPasswordBottom = findPasswordBottom;
    this.link = link;
    this.linkBottom = linkBottom;
    this.memberNumberTop = memberNumberTop;
    this.resetPassword = resetPassword;
    this.title = title;
    this.verify = verify;
    this.verifyBottom = verifyBottom;
    this.withdraw = withdraw;
    this.withdrawBottom = withdrawBottom;
  }

  /**
   * AuthUI.manageAccount follows each call with executePendingBindings, so the views update at
   * once.
   */
  public abstract void setData(@Nullable ManageAccountData data);
}
