/*
 * Does the same work as GuidStoveAuthUiAppUpdateBindingImpl, step for step: it binds an AppUpdate
 * to version texts, a description and a cancel button that is hidden for required updates. Changes
 * arrive as bits in mDirtyFlags, set under the lock by setData (0x1) or invalidateAll (0x2). A
 * later executeBindings pass consumes them. Only the 0x2 bit rewrites the constant title, cancel
 * and update labels.
 */
package com.fenvozo.auth.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.BR;
import com.fenvozo.auth.ui.R;

public class GuidStoveAuthUiAppUpdateBindingLandImpl extends GuidStoveAuthUiAppUpdateBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts exist, so null is passed on to mapBindings.
        sIncludes = null;
        // The IDs background, back_button, close_button and title_bottom take fixed slots 7, 8, 9
        // and 10 in the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 7);
        sViewsWithIds.put(R.id.back_button, 8);
        sViewsWithIds.put(R.id.close_button, 9);
        sViewsWithIds.put(R.id.title_bottom, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GuidStoveAuthUiAppUpdateBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 11 slots, which must match the highest slot index the constructor reads,
        // 10, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private GuidStoveAuthUiAppUpdateBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are observed, hence the 0 and the always-false onFieldChange. A view
        // whose type differs from its cast fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.Button) bindings[2]
            );
        this.cancelButton.setTag(null);
        this.currentVersion.setTag(null);
        this.description.setTag(null);
        this.latestVersion.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        this.updateButton.setTag(null);
        setRootTag(root);
        // Queues a full rebind so the constant labels appear on the first pass.
        invalidateAll();
    }

    /**
     * This overwrites any pending bits with 0x2. That is harmless because 0x2 also passes every
     * 0x3 test: pending 0x1 becomes 0x2, and the data branch still runs.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for BR.data; a wrong object type for that id raises ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.fenvozo.auth.ui.operation.AppUpdate) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before the flag, so the pass triggered by requestRebind sees the new
     * value. A null argument leaves the texts formatted from null and the cancel button visible.
     */
    @Override
    public void setData(@Nullable com.fenvozo.auth.ui.operation.AppUpdate Data) {
        this.mData = Data;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags together under the lock lets a concurrent setData schedule
        // another pass instead of being dropped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidStringStoveAuthUiAppUpdateCurrentVersionMDataCurrentVersion = null;
        java.lang.String androidStringStoveAuthUiAppUpdateDescriptionMDataAppName = null;
        com.fenvozo.auth.ui.operation.AppUpdate mData = this.mData;
        java.lang.String androidStringStoveAuthUiAppUpdateLatestVersionMDataLatestVersion = null;
        int ViewGoneViewVisible = 0;
        java.lang.String mDataCurrentVersion = null;
        java.lang.String mDataAppName = null;
        java.lang.String mDataLatestVersion = null;
        boolean flag = false;
        boolean NotFlag = false;

        // Runs on a data change or a full rebind; with neither bit set, no data-driven view is
        // touched.
        if ((dirtyFlags & 0x3L) != 0) {



                // For null data the getters are skipped: strings stay null and flag stays false.
                if (mData != null) {
                    // read data.currentVersion
                    mDataCurrentVersion = mData.getCurrentVersion();
                    // read data.appName
                    mDataAppName = mData.getAppName();
                    // read data.isRequired()
                    flag = mData.isRequired();
                    // read data.latestVersion
                    mDataLatestVersion = mData.getLatestVersion();
                }


                // read @string/stove_auth_ui_app_update_current_version
                androidStringStoveAuthUiAppUpdateCurrentVersionMDataCurrentVersion = currentVersion.getResources().getString(R.string.stove_auth_ui_app_update_current_version, mDataCurrentVersion);
                // read @string/stove_auth_ui_app_update_description
                androidStringStoveAuthUiAppUpdateDescriptionMDataAppName = description.getResources().getString(R.string.stove_auth_ui_app_update_description, mDataAppName);
            // read !data.isRequired()
            NotFlag = !flag;
                // read @string/stove_auth_ui_app_update_latest_version
                androidStringStoveAuthUiAppUpdateLatestVersionMDataLatestVersion = latestVersion.getResources().getString(R.string.stove_auth_ui_app_update_latest_version, mDataLatestVersion);
            if((dirtyFlags & 0x3L) != 0) {
                if(NotFlag) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

            // a required update cannot be cancelled
            ViewGoneViewVisible = flag ? View.GONE : View.VISIBLE;
        }
        // Constant label keys only need writing on a full rebind.
        if ((dirtyFlags & 0x2L) != 0) {

                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.cancelButton, "stove_auth_ui_cancel");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.title, "stove_auth_ui_app_update_title");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.updateButton, "stove_auth_ui_app_update_update");
        }
        // Order matters per text view: setText writes the formatted resource string, then
        // setStoveText is called with the same key and argument and has the final word.
        if ((dirtyFlags & 0x3L) != 0) {

            this.cancelButton.setVisibility(ViewGoneViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.currentVersion, androidStringStoveAuthUiAppUpdateCurrentVersionMDataCurrentVersion);
            com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.currentVersion, "stove_auth_ui_app_update_current_version", mDataCurrentVersion);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.description, androidStringStoveAuthUiAppUpdateDescriptionMDataAppName);
            com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.description, "stove_auth_ui_app_update_description", mDataAppName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.latestVersion, androidStringStoveAuthUiAppUpdateLatestVersionMDataLatestVersion);
            com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.latestVersion, "stove_auth_ui_app_update_latest_version", mDataLatestVersion);
        }
    }
    // dirty flag: 0x1L data changed, 0x2L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
