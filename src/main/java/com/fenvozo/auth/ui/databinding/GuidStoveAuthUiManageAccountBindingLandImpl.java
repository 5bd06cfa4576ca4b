/*
 * Binds a ManageAccountData object to the manage-account views, turning its member number, guest
 * flag, link-account flag, email-account flag and verified flag into text and visibility settings.
 * setData or setVariable store the object, set bit 1 of mDirtyFlags and request a rebind, while
 * invalidateAll sets bit 2. executeBindings later snapshots and clears those flags under the
 * object's lock, derives each value with defaults for null data, and writes the views. Fixed
 * labels are written only when bit 2 is present.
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

public class GuidStoveAuthUiManageAccountBindingLandImpl extends GuidStoveAuthUiManageAccountBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have ids but no binding expression to slots 12 through 18 of the bindings
     * array; slot 0 is the root and the lower slots hold the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 12);
        sViewsWithIds.put(R.id.back_button, 13);
        sViewsWithIds.put(R.id.close_button, 14);
        sViewsWithIds.put(R.id.member_number_top, 15);
        sViewsWithIds.put(R.id.button_start, 16);
        sViewsWithIds.put(R.id.account_info, 17);
        sViewsWithIds.put(R.id.account_type, 18);
    }

    @NonNull
    private final ConstraintLayout mboundView0;
    // System Flags
    private long mDirtyFlags = -1L;

    public GuidStoveAuthUiManageAccountBindingLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a setData call made during this pass leaves
        // its bit set, so it triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Local Variables
        com.fenvozo.auth.ui.ManageAccountData data = mData;
        // These defaults reach the views whenever their block is skipped; with null data the
        // member number is formatted as 0 and every flag stays false.
        long memberNumber = 0L;
        String memberNumberString = null;
        java.lang.CharSequence linkText = null;
        int linkVisibility = 0;
        boolean enableLinkAccount = false;
        boolean isNotGuest = false;
        int withdrawButtonVisibility = 0;
        int withdrawBottomVisibility = 0;
        String linkTitleKey = null;
        int resetPasswordVisibility = 0;
        boolean isEmailAccount = false;
        boolean canResetPassword = false;
        boolean isUnverifiedEmail = false;
        int verifyVisibility = 0;

        // Bit 1 comes from setData and bit 2 from invalidateAll, so either one recomputes all
        // data-driven values.
        if ((dirtyFlags & 3L) != 0) {
            boolean isGuest = false;
            boolean isGuestForLink = false;
            if (data != null) {
                memberNumber = data.getMemberNumber();
                enableLinkAccount = data.getEnableLinkAccount();
                isGuest = data.isGuest();
                isGuestForLink = data.isGuest();
            }

            // Bits ORed into the local dirtyFlags record which branch each condition took, and
            // later blocks test some of them to decide whether a dependent value is read at all.
            if ((dirtyFlags & 3L) != 0) {
                if (enableLinkAccount) {
                    dirtyFlags |= 2048;
                } else {
                    dirtyFlags |= 1024;
                }
            }

            memberNumberString = accountCode.getResources().getString(R.string.stove_auth_ui_manage_account_code, memberNumber);
            linkVisibility = (enableLinkAccount) ? View.VISIBLE : View.GONE;
            boolean isWithdrawButtonVisible = !isGuest;
            isNotGuest = !isGuestForLink;

            if ((dirtyFlags & 3L) != 0) {
                if (isWithdrawButtonVisible) {
                    dirtyFlags |= 524288;
                } else {
                    dirtyFlags |= 262144;
                }
            }
            if ((dirtyFlags & 3L) != 0) {
                if (isNotGuest) {
                    // 172168 contains bits 0x20000 and 0x8, which the email block below tests;
                    // 86084 contains neither, so for a guest that block is skipped and
                    // isEmailAccount is never called.
                    dirtyFlags |= 172168;
                } else {
                    dirtyFlags |= 86084;
                }
            }

            withdrawButtonVisibility = (isWithdrawButtonVisible) ? View.VISIBLE : View.GONE;
            withdrawBottomVisibility = (isNotGuest) ? View.VISIBLE : View.GONE;
            // The key and the resource id are picked by the same test, so the directly set text
            // and the key given to ResourceBindingAdapter use matching names.
            linkTitleKey = isNotGuest ? "stove_auth_ui_link_connect_account_title" : "stove_auth_ui_link_upgrade_member_title";
            int linkTitleRes = (isNotGuest) ? R.string.stove_auth_ui_link_connect_account_title : R.string.stove_auth_ui_link_upgrade_member_title;
            linkText = link.getResources().getString(linkTitleRes);
        }

        // Example: a non-guest sets 172168, this test passes, and canResetPassword becomes the
        // email flag itself because 0x20000 is also set; with null data both stay false.
        if ((dirtyFlags & 0x20008L) != 0) {
            if (data != null) {
                isEmailAccount = data.isEmailAccount();
            }
            canResetPassword = (dirtyFlags & 0x20000L) != 0 && isEmailAccount;
        }

        if ((dirtyFlags & 3L) != 0) {
            // Only non-guest email accounts can reset their password or verify
            if (!isNotGuest) {
                isEmailAccount = false;
                canResetPassword = false;
            }
            if ((dirtyFlags & 3L) != 0) {
                if (isEmailAccount) {
                    dirtyFlags |= 32;
                } else {
                    dirtyFlags |= 16;
                }
            }
            if ((dirtyFlags & 3L) != 0) {
                if (canResetPassword) {
                    dirtyFlags |= 512;
                } else {
                    dirtyFlags |= 256;
                }
            }
            resetPasswordVisibility = (canResetPassword) ? View.VISIBLE : View.GONE;
        } else {
            isEmailAccount = false;
        }

        if ((dirtyFlags & 0x20L) != 0) {
            // Reached only when bit 32 was set, that is for a non-guest email account with
            // non-null data; the verify row then shows when isVerified returns false.
            isUnverifiedEmail = !(data != null ? data.isVerified() : false);
        }

        if ((dirtyFlags & 3L) != 0) {
            // Forces the verify row hidden for guests and for accounts that are not email
            // accounts, whatever the verified flag says.
            if (!isEmailAccount) {
                isUnverifiedEmail = false;
            }
            if ((dirtyFlags & 3L) != 0) {
                if (isUnverifiedEmail) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            verifyVisibility = (isUnverifiedEmail) ? View.VISIBLE : View.GONE;
        }

        // The account code and link each receive the formatted text and also a resource key, with
        // its argument where one applies, through ResourceBindingAdapter.
        if ((dirtyFlags & 3L) != 0) {
            TextViewBindingAdapter.setText(this.accountCode, memberNumberString);
            ResourceBindingAdapter.setStoveText(this.accountCode, "stove_auth_ui_manage_account_code", memberNumber);
            this.findPasswordBottom.setVisibility(resetPasswordVisibility);
            TextViewBindingAdapter.setText(this.link, linkText);
            this.link.setVisibility(linkVisibility);
            ResourceBindingAdapter.setStoveText(this.link, linkTitleKey);
            this.linkBottom.setVisibility(linkVisibility);
            this.resetPassword.setVisibility(resetPasswordVisibility);
            this.verify.setVisibility(verifyVisibility);
            this.verifyBottom.setVisibility(verifyVisibility);
            this.withdraw.setVisibility(withdrawButtonVisibility);
            this.withdrawBottom.setVisibility(withdrawBottomVisibility);
        }
        // Fixed labels depend on no data, so a setData call alone does not rewrite them.
        if ((dirtyFlags & 2L) != 0) {
            ResourceBindingAdapter.setStoveText(this.copy,
                    "stove_auth_ui_manage_account_copy");
            ResourceBindingAdapter.setStoveText(this.resetPassword,
                    "stove_auth_ui_manage_account_reset_password");
            ResourceBindingAdapter.setStoveText(this.title,
                    "stove_auth_ui_manage_account_title");
            ResourceBindingAdapter.setStoveText(this.verify,
                    "stove_auth_ui_email_verify");
            ResourceBindingAdapter.setStoveText(this.withdraw,
                    "stove_auth_ui_manage_account_withdraw");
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
            // Replaces the flags instead of ORing; bit 2 alone still passes every mask-3 test, so
            // a full pass rewrites the data-driven views as well as the labels.
            mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the super constructor gets a count of 0, so
        // there is no field change to report.
        return false;
    }

    @Override
    public void setData(@Nullable com.fenvozo.auth.ui.ManageAccountData Data) {
        // The object is stored before the flag is raised so the next executeBindings reads it; the
        // views change only when that pass runs.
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
        // Only the data variable is accepted; any other id returns false, and a value of the wrong
        // type fails the cast with a ClassCastException.
        if (BR.data == variableId) {
            setData((com.fenvozo.auth.ui.ManageAccountData) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    private GuidStoveAuthUiManageAccountBindingLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast to the view types the base class expects, in its parameter order; slots
        // 12 to 18 come from sViewsWithIds.
        super(bindingComponent, root, 0,
                (android.widget.TextView) bindings[2],
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[17],
                (android.widget.TextView) bindings[18],
                (android.widget.Button) bindings[13],
                (android.widget.ImageView) bindings[12],
                (android.view.View) bindings[16],
                (android.widget.Button) bindings[14],
                (android.widget.Button) bindings[3],
                (android.widget.ImageView) bindings[7],
                (android.widget.Button) bindings[11],
                (android.widget.ImageView) bindings[10],
                (android.widget.ImageView) bindings[15],
                (android.widget.Button) bindings[6],
                (android.widget.TextView) bindings[1],
                (android.widget.Button) bindings[8],
                (android.widget.ImageView) bindings[9],
                (android.widget.Button) bindings[4],
                (android.widget.ImageView) bindings[5]
        );
        this.accountCode.setTag(null);
        this.copy.setTag(null);
        this.findPasswordBottom.setTag(null);
        this.link.setTag(null);
        this.linkBottom.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.resetPassword.setTag(null);
        this.title.setTag(null);
        this.verify.setTag(null);
        this.verifyBottom.setTag(null);
        this.withdraw.setTag(null);
        this.withdrawBottom.setTag(null);
        // Ties the binding to the root view and schedules the first full pass, replacing the
        // all-ones initial flags with bit 2.
        setRootTag(root);
        invalidateAll();
    }
}
