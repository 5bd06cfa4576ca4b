/*
 * Concrete binding for a login provider row. setData stores a ProviderData and flags it, and
 * executeBindings later copies its icon, name and STOVE-app flag onto the row. A long bitmask,
 * guarded by synchronized blocks, records changes between setter and pass: bit 0x1 means new data
 * and bit 0x2 means rebind everything.
 */
package com.fenvozo.auth.ui.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.fenvozo.auth.ui.BR;
import com.fenvozo.auth.ui.LinkBindingAdapter;
import com.fenvozo.auth.ui.ProviderData;
import com.fenvozo.auth.ui.R;

public class StoveAuthUiNewLoginItemBindingImpl extends StoveAuthUiNewLoginItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only deprecated_warning is found by id, into slot 3; slots 0 to 2 are filled by
        // mapBindings from the layout itself.
        sViewsWithIds.put(R.id.deprecated_warning, 3);
    }

    public StoveAuthUiNewLoginItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 4 slots: 0 main, 1 providerIcon, 2 providerName and 3
        // deprecatedWarning, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private StoveAuthUiNewLoginItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        this.main.setTag(null);
        this.providerIcon.setTag(null);
        this.providerName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assignment rather than OR replaces the all-ones starting value, so after
            // construction only bit 0x2 is set.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for every variable id except BR.data, telling callers that the variable is
        // not held here.
        if (BR.data == variableId) {
            setData((ProviderData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable ProviderData Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x1 marks new data; notifyPropertyChanged then informs listeners, and
            // requestRebind schedules executeBindings.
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
        long dirtyFlags = 0;
        // Flags are read and cleared under the lock, so a setData arriving mid-pass sets a fresh
        // bit and gets its own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ProviderData data = mData;
        int dataProviderIcon = 0;
        String dataProviderName = null;
        boolean dataIsStoveApp = false;
        int providerNameTextColor = 0;
        Drawable mainBackground = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With null data the defaults stand: icon 0, name null, and the non-STOVE
                // background with 0x8a-alpha black text.
                if (data != null) {
                    dataIsStoveApp = data.isStoveApp();
                    dataProviderIcon = data.getProviderIcResId();
                    dataProviderName = data.getProviderName();
                }

            if((dirtyFlags & 0x3L) != 0) {
                if(dataIsStoveApp) {
                        dirtyFlags |= 0x28L;
                }
                else {
                        dirtyFlags |= 0x14L;
                }
            }

                // white text on the STOVE app button, translucent black otherwise
                providerNameTextColor = dataIsStoveApp ? 0xffffffff : 0x8a000000;
                Context context = main.getContext();
                mainBackground = AppCompatResources.getDrawable(context, dataIsStoveApp
                        ? R.drawable.stove_auth_ui_new_sign_in_with_stoveapp_button
                        : R.drawable.stove_auth_ui_new_sign_in_with_button);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setBackground(this.main, mainBackground);
            LinkBindingAdapter.setImageViewResource(this.providerIcon, dataProviderIcon);
            TextViewBindingAdapter.setText(this.providerName, dataProviderName);
            this.providerName.setTextColor(providerNameTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
