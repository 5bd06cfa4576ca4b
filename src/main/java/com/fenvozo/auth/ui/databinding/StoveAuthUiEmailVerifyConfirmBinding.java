/*
 * View binding of the e-mail verify-confirm layout (stove_auth_ui_email_verify_confirm).
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvozo.auth.ui.R;

/**
 * Binds the views of the verify-confirm layout; like the verify binding, it is built only through
 * inflate because its constructor is private.
 */
public final class StoveAuthUiEmailVerifyConfirmBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final Button backButton;
  @NonNull public final Button closeButton;
  @NonNull public final StoveAuthUiProgressBinding progress;
  @NonNull public final TextView sendEmail;
  @NonNull public final Button sendEmailButton;
  @NonNull public final TextView verifyEmail;

  /**
   * Resolves every id once at construction; this layout has no email field, but it has sendEmail
   * and verifyEmail text views.
   */
  private StoveAuthUiEmailVerifyConfirmBinding(@NonNull View rootView) {
    this.rootView = rootView;
    backButton = rootView.findViewById(R.id.back_button);
    closeButton = rootView.findViewById(R.id.close_button);
    // Wraps the included spinner in its own binding, located by the include's id.
    progress = StoveAuthUiProgressBinding.bind(rootView.findViewById(R.id.progress));
    sendEmail = rootView.findViewById(R.id.send_email);
    sendEmailButton = rootView.findViewById(R.id.send_email_button);
    verifyEmail = rootView.findViewById(R.id.verify_email);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthUiEmailVerifyConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so the return value is this layout's root and not parent.
    View root = inflater.inflate(R.layout.stove_auth_ui_email_verify_confirm, parent, false);
    // A true attachToParent requires a non-null parent, which the root is added to after
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return new StoveAuthUiEmailVerifyConfirmBinding(root);
  }
}
