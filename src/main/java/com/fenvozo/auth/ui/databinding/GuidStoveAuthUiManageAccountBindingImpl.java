/*
 * Binds a ManageAccountData value to an account screen: the member number text, the link button
 * wording, and which of the link, withdraw, password reset and verify buttons are shown. As in the
 * other bindings, setData sets bit 0x1 and invalidateAll sets 0x2 under the lock, and
 * executeBindings consumes them. Inside that pass, extra bits set on the local flag copy decide
 * which later getters run. isEmailAccount is read only for non-guests and isVerified only for
 * e-mail accounts, so the blocks depend on their current order.
 */
package com.fenvozo.auth.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.BR;
import com.fenvozo.auth.ui.R;

public class GuidStoveAuthUiManageAccountBindingImpl extends GuidStoveAuthUiManageAccountBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Seven view IDs are pinned to slots 12 to 18 of the 19-slot bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.background, 12);
        sViewsWithIds.put(R.id.button_start, 13);
        sViewsWithIds.put(R.id.back_button, 14);
        sViewsWithIds.put(R.id.close_button, 15);
        sViewsWithIds.put(R.id.member_number_top, 16);
        sViewsWithIds.put(R.id.account_info, 17);
        sViewsWithIds.put(R.id.account_type, 18);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public GuidStoveAuthUiManageAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the array length, covering slots 0 to 18 read by the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private GuidStoveAuthUiManageAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cast order is fixed by the superclass constructor; a layout change to any view's type
        // fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.Button) bindings[14]
            , (android.widget.ImageView) bindings[12]
            , (android.view.View) bindings[13]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[5]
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
        setRootTag(root);
        // Queues a full rebind so the first pass also writes the constant labels.
        invalidateAll();
    }

    /**
     * Only 0x2 is set, but since 0x2 passes every 0x3 test, all data-driven views are rewritten
     * too.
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
     * Only BR.data is handled; any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.data == variableId) {
            setData((com.fenvozo.auth.ui.ManageAccountData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is accepted, and every getter is then skipped. The member number binds as 0 and the
     * user counts as a non-guest without e-mail: withdraw buttons show, while link, reset password
     * and verify hide.
     */
    @Override
    public void setData(@Nullable com.fenvozo.auth.ui.ManageAccountData Data) {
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
        long dirtyFlags = 0;
        // Reading and clearing under one lock lets a setData during this pass schedule the next
        // one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String androidStringStoveAuthUiManageAccountCodeMDataMemberNumber = null;
        long dataMemberNumber = 0;
        boolean dataEnableLinkAccount = false;
        boolean dataIsGuest = false;
        boolean dataIsGuest1 = false;
        boolean NotDataIsGuest = false;
        boolean NotDataIsGuest1 = false;
        int dataEnableLinkAccountViewVisibleViewGone = 0;
        int NotDataIsGuestViewVisibleViewGone = 0;
        int NotDataIsGuest1ViewVisibleViewGone = 0;
        java.lang.String linkStoveTextKey = null;
        java.lang.String androidStringLinkTitle = null;
        boolean dataIsEmailAccount = false;
        boolean NotDataIsGuestAndDataIsEmailAccount = false;
        int findPasswordViewVisibleViewGone = 0;
        boolean dataIsVerified = false;
        boolean NotDataIsVerified = false;
        int verifyViewVisibleViewGone = 0;
        com.fenvozo.auth.ui.ManageAccountData mData = this.mData;

        // Any data change or full rebind recomputes every data-driven value.
        if ((dirtyFlags & 0x3L) != 0) {


                // isGuest is read twice into separate values: the first drives withdraw, the
                // second drives withdrawBottom, the link wording and the e-mail checks.
                if (mData != null) {
                    // read data.memberNumber
                    dataMemberNumber = mData.getMemberNumber();
                    // read data.enableLinkAccount
                    dataEnableLinkAccount = mData.getEnableLinkAccount();
                    // read data.isGuest()
                    dataIsGuest = mData.isGuest();
                    // read data.isGuest()
                    dataIsGuest1 = mData.isGuest();
                }

            if((dirtyFlags & 0x3L) != 0) {
                if(dataEnableLinkAccount) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
                // read @string/stove_auth_ui_manage_account_code
                androidStringStoveAuthUiManageAccountCodeMDataMemberNumber = accountCode.getResources().getString(R.string.stove_auth_ui_manage_account_code, java.lang.Long.valueOf(dataMemberNumber));
            // read data.enableLinkAccount ? View.VISIBLE : View.GONE
            dataEnableLinkAccountViewVisibleViewGone = dataEnableLinkAccount ? View.VISIBLE : View.GONE;
            // read !data.isGuest()
            NotDataIsGuest = !dataIsGuest;
            NotDataIsGuest1 = !dataIsGuest1;
            if((dirtyFlags & 0x3L) != 0) {
                if(NotDataIsGuest) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }
            // Adds 0x2A088 for a non-guest and 0x15044 for a guest. Example: 0x2A088 & 0x20008 =
            // 0x20008 but 0x15044 & 0x20008 = 0, so only a non-guest enables the isEmailAccount
            // read below.
            if((dirtyFlags & 0x3L) != 0) {
                if(NotDataIsGuest1) {
                        dirtyFlags |= 0x2A088L;
                }
                else {
                        dirtyFlags |= 0x15044L;
                }
            }
            // Example: a guest gets View.GONE for both withdraw and withdrawBottom.
            NotDataIsGuestViewVisibleViewGone = NotDataIsGuest ? View.VISIBLE : View.GONE;
            NotDataIsGuest1ViewVisibleViewGone = NotDataIsGuest1 ? View.VISIBLE : View.GONE;
            // members link further accounts, guests upgrade to a member
            linkStoveTextKey = NotDataIsGuest1 ? "stove_auth_ui_link_connect_account_title" : "stove_auth_ui_link_upgrade_member_title";
                // read @string/stove_auth_ui_link_connect_account_title or @string/stove_auth_ui_link_upgrade_member_title
                androidStringLinkTitle = NotDataIsGuest1 ? link.getResources().getString(R.string.stove_auth_ui_link_connect_account_title) : link.getResources().getString(R.string.stove_auth_ui_link_upgrade_member_title);
        }
        // For a guest this block is skipped and isEmailAccount is never called.
        if ((dirtyFlags & 0x20008L) != 0) {
                if (mData != null) {
                    // read data.isEmailAccount()
                    dataIsEmailAccount = mData.isEmailAccount();
                }
            // True only for a non-guest e-mail account, since bit 0x20000 comes only from the
            // non-guest branch.
            NotDataIsGuestAndDataIsEmailAccount = ((dirtyFlags & 0x20000L) != 0) && dataIsEmailAccount;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // password and e-mail features only apply to e-mail members
            if (!NotDataIsGuest1) {
                // For a guest both values are forced false, which keeps reset password hidden and,
                // through 0x10, skips the isVerified read.
                dataIsEmailAccount = false;
                NotDataIsGuestAndDataIsEmailAccount = false;
            }
            // Bit 0x20 records an e-mail account and gates the isVerified read below.
            if((dirtyFlags & 0x3L) != 0) {
                if(dataIsEmailAccount) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(NotDataIsGuestAndDataIsEmailAccount) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            // One value drives both findPasswordBottom and resetPassword.
            findPasswordViewVisibleViewGone = NotDataIsGuestAndDataIsEmailAccount ? View.VISIBLE : View.GONE;
        }
        else {
            // With neither 0x1 nor 0x2 set, no view is written in this pass.
            dataIsEmailAccount = false;
        }
        // Only e-mail accounts reach this read; other accounts leave dataIsVerified false.
        if ((dirtyFlags & 0x20L) != 0) {
                if (mData != null) {
                    // read data.isVerified()
                    dataIsVerified = mData.isVerified();
                }
            // read !data.isVerified()
            NotDataIsVerified = !dataIsVerified;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // A non-e-mail account never shows verify, whatever isVerified would return.
            if (!dataIsEmailAccount) {
                NotDataIsVerified = false;
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(NotDataIsVerified) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            // Example: a member with an unverified e-mail account gets VISIBLE; a verified one or
            // a guest gets GONE.
            verifyViewVisibleViewGone = NotDataIsVerified ? View.VISIBLE : View.GONE;
        }
        // Worked case: a guest with enableLinkAccount true sees link and linkBottom with the
        // upgrade-member wording, while withdraw, reset password and verify are all hidden.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountCode, androidStringStoveAuthUiManageAccountCodeMDataMemberNumber);
            // The member number is boxed to a Long for both calls; the formatted text is set
            // first, so setStoveText runs last.
            com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.accountCode, "stove_auth_ui_manage_account_code", java.lang.Long.valueOf(dataMemberNumber));
            this.findPasswordBottom.setVisibility(findPasswordViewVisibleViewGone);
            // The link text is set from the resource string, and its key is then passed to
            // setStoveText after the visibility change.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.link, androidStringLinkTitle);
            this.link.setVisibility(dataEnableLinkAccountViewVisibleViewGone);
            com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.link, linkStoveTextKey);
            this.linkBottom.setVisibility(dataEnableLinkAccountViewVisibleViewGone);
            this.resetPassword.setVisibility(findPasswordViewVisibleViewGone);
            this.verify.setVisibility(verifyViewVisibleViewGone);
            this.verifyBottom.setVisibility(verifyViewVisibleViewGone);
            // withdraw uses the first isGuest read and withdrawBottom the second.
            this.withdraw.setVisibility(NotDataIsGuestViewVisibleViewGone);
            this.withdrawBottom.setVisibility(NotDataIsGuest1ViewVisibleViewGone);
        }
        // Constant label keys are written only on a full rebind, not on each data change.
        if ((dirtyFlags & 0x2L) != 0) {

                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.copy, "stove_auth_ui_manage_account_copy");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.resetPassword, "stove_auth_ui_manage_account_reset_password");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.title, "stove_auth_ui_manage_account_title");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.verify, "stove_auth_ui_email_verify");
                com.fenvozo.auth.ui.ResourceBindingAdapter.setStoveText(this.withdraw, "stove_auth_ui_manage_account_withdraw");
        }
    }
    // dirty flag: 0x1L data changed, 0x2L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
