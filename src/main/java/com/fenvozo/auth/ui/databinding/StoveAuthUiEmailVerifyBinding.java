/*
 * View binding of the e-mail verify layout (stove_auth_ui_email_verify), which the verify,
 * verify-another and register screens show.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenvozo.auth.ui.R;

/**
 * Holds the views of one inflated stove_auth_ui_email_verify layout; the constructor is private,
 * so instances come only from inflate.
 */
public final class StoveAuthUiEmailVerifyBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final Button backButton;
  @NonNull public final Button closeButton;
  @NonNull public final EditText emailEditText;
  @NonNull public final StoveAuthUiProgressBinding progress;
  @NonNull public final Button sendEmailButton;
  @NonNull public final TextView verifyAnother;

  private StoveAuthUiEmailVerifyBinding(@NonNull View rootView) {
    this.rootView = rootView;
    backButton = rootView.findViewById(R.id.back_button);
    closeButton = rootView.findViewById(R.id.close_button);
    emailEditText = rootView.findViewById(R.id.email_edit_text);
    // The included spinner gets its own binding, built from the view that carries the include's
    // id.
    progress = StoveAuthUiProgressBinding.bind(rootView.findViewById(R.id.progress));
    sendEmailButton = rootView.findViewById(R.id.send_email_button);
    verifyAnother = rootView.findViewById(R.id.verify_another);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StoveAuthUiEmailVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root itself, while parent still supplies its layout
    // params.
    View root = inflater.inflate(R.layout.stove_auth_ui_email_verify, parent, false);
    // Attachment is done by hand afterwards, so parent must be non-null whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    return new StoveAuthUiEmailVerifyBinding(root);
  }
}
