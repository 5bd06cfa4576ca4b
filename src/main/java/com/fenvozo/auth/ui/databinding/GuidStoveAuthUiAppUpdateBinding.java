/*
 * Data binding base of the GUID mode's app-update dialog: the same views and data as
 * StoveAuthUiAppUpdateBinding, so the dialog is shown as one type in either mode.
 */
package com.fenvozo.auth.ui.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class GuidStoveAuthUiAppUpdateBinding extends StoveAuthUiAppUpdateBinding {
  protected GuidStoveAuthUiAppUpdateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button backButton, ImageView background, Button cancelButton, Button closeButton,
      TextView currentVersion, TextView description, TextView latestVersion, TextView title,
      ImageView titleBottom, Button updateButton) {
    super(_bindingComponent, _root, _localFieldCount, backButton, background, cancelButton,
        closeButton, currentVersion, description, latestVersion, title, titleBottom, updateButton);
  }
}
