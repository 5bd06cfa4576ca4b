/*
 * Binds an AppUpdate object to the app-update views by formatting the current version, latest
 * version and app name into text, and by using the required flag to show or hide the cancel
 * button. Setting data marks bit 1 of mDirtyFlags and invalidateAll marks bit 2, and each requests
 * a rebind. executeBindings takes and clears the flags under the lock, recomputes the data-driven
 * values when either bit is set, and writes the fixed button and title labels only for bit 2.
 */
package com.fenvozo.auth.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.fenvozo.auth.ui.BR;
import com.fenvozo.auth.ui.R;
import com.fenvozo.auth.ui.ResourceBindingAdapter;

public class StoveAuthUiAppUpdateBindingLandImpl extends StoveAuthUiAppUpdateBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Slots 7 to 10 of the bindings array hold views with ids but no binding expression.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 7);
        sViewsWithIds.put(R.id.back_button, 8);
        sViewsWithIds.put(R.id.close_button, 9);
        sViewsWithIds.put(R.id.title_bottom, 10);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    // System Flags
    private long mDirtyFlags = -1L;

    public StoveAuthUiAppUpdateBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 11 spans indices 0 through 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // A setData that lands after this clear leaves bit 1 set, so its change is picked up by a
        // later pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Local Variables
        java.lang.CharSequence latestVersion = null;
        java.lang.CharSequence currentVersion = null;
        java.lang.CharSequence description = null;
        java.lang.CharSequence rawLatestVersion = null;
        boolean required = false;
        com.fenvozo.auth.ui.operation.AppUpdate data = mData;
        int cancelButtonVisibility = 0;
        java.lang.CharSequence rawAppName = null;
        java.lang.CharSequence rawCurrentVersion = null;

        // With null data the three strings are formatted with null arguments and required stays
        // false.
        if ((dirtyFlags & 3L) != 0) {
            if (data != null) {
                rawCurrentVersion = data.getCurrentVersion();
                rawAppName = data.getAppName();
                required = data.isRequired();
                rawLatestVersion = data.getLatestVersion();
            }

            currentVersion = this.currentVersion.getResources().getString(R.string.stove_auth_ui_app_update_current_version,rawCurrentVersion);

            description = this.description.getResources().getString(R.string.stove_auth_ui_app_update_description, rawAppName);

            boolean isOptional = !required;
            latestVersion = this.latestVersion.getResources().getString(R.string.stove_auth_ui_app_update_latest_version, rawLatestVersion);
            if ((dirtyFlags & 3L) != 0) {
                if (isOptional) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }
            // Example: required false gives isOptional true and VISIBLE, so an optional update can
            // be dismissed.
            cancelButtonVisibility = (isOptional) ? View.VISIBLE : View.GONE;
        }

        // Labels that need no data are set only on a full pass from invalidateAll.
        if ((dirtyFlags & 2L) != 0) {
            ResourceBindingAdapter.setStoveText(this.cancelButton,
                    "stove_auth_ui_cancel");
            ResourceBindingAdapter.setStoveText(this.title,
                    "stove_auth_ui_app_update_title");
            ResourceBindingAdapter.setStoveText(this.updateButton,
                    "stove_auth_ui_app_update_update");
        }
        // ResourceBindingAdapter gets each key together with the raw value, while the directly set
        // text is the formatted string.
        if ((dirtyFlags & 3L) != 0) {
            this.cancelButton.setVisibility(cancelButtonVisibility);
            TextViewBindingAdapter.setText(this.currentVersion, currentVersion);
            ResourceBindingAdapter.setStoveText(this.currentVersion,
                    "stove_auth_ui_app_update_current_version", rawCurrentVersion);
            TextViewBindingAdapter.setText(this.description, description);
            ResourceBindingAdapter.setStoveText(this.description,
                    "stove_auth_ui_app_update_description", rawAppName);
            TextViewBindingAdapter.setText(this.latestVersion, latestVersion);
            ResourceBindingAdapter.setStoveText(this.latestVersion,
                    "stove_auth_ui_app_update_latest_version", rawLatestVersion);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Even though only bit 2 is set, it passes the mask-3 tests, so every view is
            // rewritten.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields to watch, so this always reports no change.
        return false;
    }

    @Override
    public void setData(@Nullable com.fenvozo.auth.ui.operation.AppUpdate Data) {
        // Views are not updated here; the stored object is read when executeBindings runs.
        this.mData = Data;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Other ids return false; a value that is not an AppUpdate fails the cast.
        if (BR.data == variableId) {
            setData((com.fenvozo.auth.ui.operation.AppUpdate) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private StoveAuthUiAppUpdateBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base class expects, in its parameter order.
        super(bindingComponent, root, 0,
                (android.widget.Button) bindings[8],
                (android.widget.ImageView) bindings[7],
                (android.widget.Button) bindings[3],
                (android.widget.Button) bindings[9],
                (android.widget.TextView) bindings[4],
                (android.widget.TextView) bindings[6],
                (android.widget.TextView) bindings[5],
                (android.widget.TextView) bindings[1],
                (android.widget.ImageView) bindings[10],
                (android.widget.Button) bindings[2]
        );
        this.cancelButton.setTag(null);
        this.currentVersion.setTag(null);
        this.description.setTag(null);
        this.latestVersion.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        this.updateButton.setTag(null);
        // Links the binding to the root view, then schedules the first full pass with bit 2 in
        // place of the all-ones initial flags.
        setRootTag(root);
        invalidateAll();
    }
}
