/*
 * The auth UI's data binding mapper: makes the binding of each of its data-binding layouts from
 * the layout tag the root view carries. The host's mapper lists it (com.unity3d.player's).
 */
package com.fenvozo.auth.ui;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvozo.auth.ui.databinding.GuidStoveAuthUiAppUpdateBindingImpl;
import com.fenvozo.auth.ui.databinding.GuidStoveAuthUiAppUpdateBindingLandImpl;
import com.fenvozo.auth.ui.databinding.GuidStoveAuthUiManageAccountBindingImpl;
import com.fenvozo.auth.ui.databinding.GuidStoveAuthUiManageAccountBindingLandImpl;
import com.fenvozo.auth.ui.databinding.StoveAuthUiAppUpdateBindingImpl;
import com.fenvozo.auth.ui.databinding.StoveAuthUiAppUpdateBindingLandImpl;
import com.fenvozo.auth.ui.databinding.StoveAuthUiNewLoginItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The keys are the tags on each layout's root: "layout/" or "layout-land/", then the layout
   * name, then "_0". Both variants of a layout map to the same layout id, so the id alone cannot
   * tell portrait from landscape.
   */
  private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<String, Integer>();

  static {
    LAYOUT_IDS.put("layout/guid_stove_auth_ui_app_update_0", R.layout.guid_stove_auth_ui_app_update);
    LAYOUT_IDS.put("layout-land/guid_stove_auth_ui_app_update_0", R.layout.guid_stove_auth_ui_app_update);
    LAYOUT_IDS.put("layout/guid_stove_auth_ui_manage_account_0", R.layout.guid_stove_auth_ui_manage_account);
    LAYOUT_IDS.put("layout-land/guid_stove_auth_ui_manage_account_0", R.layout.guid_stove_auth_ui_manage_account);
    LAYOUT_IDS.put("layout/stove_auth_ui_app_update_0", R.layout.stove_auth_ui_app_update);
    LAYOUT_IDS.put("layout-land/stove_auth_ui_app_update_0", R.layout.stove_auth_ui_app_update);
    // The login row has only a portrait variant, so it has no layout-land key.
    LAYOUT_IDS.put("layout/stove_auth_ui_new_login_item_0", R.layout.stove_auth_ui_new_login_item);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Object tag = view.getTag();
    // A layout of another mapper, or a tag of none of these layouts: not this mapper's.
    if (!LAYOUT_IDS.containsValue(layoutId)) {
      return null;
    }
    // A known id with no tag cannot be matched to a portrait or landscape variant, so it throws
    // here.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // The tag picks the variant. For example, a manage-account root tagged
    // "layout-land/guid_stove_auth_ui_manage_account_0" gets
    // GuidStoveAuthUiManageAccountBindingLandImpl, while the same layout id tagged
    // "layout/guid_stove_auth_ui_manage_account_0" gets the portrait
    // GuidStoveAuthUiManageAccountBindingImpl.
    switch (tag.toString()) {
      case "layout/guid_stove_auth_ui_app_update_0": return new GuidStoveAuthUiAppUpdateBindingImpl(component, view);
      case "layout-land/guid_stove_auth_ui_app_update_0": return new GuidStoveAuthUiAppUpdateBindingLandImpl(component, view);
      case "layout/guid_stove_auth_ui_manage_account_0": return new GuidStoveAuthUiManageAccountBindingImpl(component, view);
      case "layout-land/guid_stove_auth_ui_manage_account_0": return new GuidStoveAuthUiManageAccountBindingLandImpl(component, view);
      case "layout/stove_auth_ui_app_update_0": return new StoveAuthUiAppUpdateBindingImpl(component, view);
      case "layout-land/stove_auth_ui_app_update_0": return new StoveAuthUiAppUpdateBindingLandImpl(component, view);
      case "layout/stove_auth_ui_new_login_item_0": return new StoveAuthUiNewLoginItemBindingImpl(component, view);
    }
    // A known layout id whose tag matches no case ends here with an exception rather than binding
    // views of a different layout.
    throw new IllegalArgumentException("The tag for the layout is invalid. Received: " + tag);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0. For example, getLayoutId(null) is 0, while
    // "layout/stove_auth_ui_new_login_item_0" gives R.layout.stove_auth_ui_new_login_item.
    Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // BR.data (2) is the only variable id listed in BR here; any other id gives null.
    return localId == BR.data ? "data" : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters' mapper is returned as this mapper's one dependency, so bindings can also
    // be looked up there.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
