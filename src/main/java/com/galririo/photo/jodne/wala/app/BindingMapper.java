/*
 * Supplies data binding lookups for a module whose own tables are empty. As a result,
 * getDataBinder always returns null, getLayoutId gives 0 for every tag, and only id 0 has a
 * binding-variable name. collectDependencies adds the base adapters mapper, so lookups for that
 * library go through it.
 */
package com.galririo.photo.jodne.wala.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Data binding mapper of this module; it registers no binding layouts.
 */
public class BindingMapper extends DataBinderMapper {
  /**
   * Created empty, so get returns 0 for every layoutId and the tag checks in both getDataBinder
   * overloads never run.
   */
  private static final SparseIntArray dataBindingIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = dataBindingIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
        return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    int localizedLayoutId = dataBindingIds.get(layoutId);
    // The null and length checks keep views[0] from being read on a null or empty array; the
    // method returns null either way.
    if(localizedLayoutId > 0 && views != null && views.length > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
        return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // layoutIds is empty, so every non-null tag also gives 0, the same as a null tag.
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered; SparseArray.get returns null for any other id.
    return BrIds.brNames.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
    mappers.add(new DataBinderMapperImpl());
    return mappers;
  }

  private static class BrIds {
    static final SparseArray<String> brNames = new SparseArray<String>(2);
    static {
      brNames.put(0, "_all");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
