/*
 * Routes each item to the delegate ItemAdapter registered for its runtime class name and gives
 * each delegate its own view type, so rows are recycled only between items of one kind. getView
 * finds a delegate by exact class name, so an unregistered subclass resolves only after
 * getItemViewType has matched and cached it.
 */
package com.fennelin.ps.lockscreen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.ls.library.base.BaseListAdapter;
import com.fennelin.ps.lockscreen.ui.comment.ItemAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MultiTypeAdapter extends BaseListAdapter<Object> {
    private HashMap<String, ItemAdapter<?>> delegates = new HashMap<String, ItemAdapter<?>>();
    private HashMap<String, Integer> typeIds = new HashMap<String, Integer>();
    private int typeCount;

    public MultiTypeAdapter(Context context, List<Object> list) {
        super(context, list);
    }

    public void addDelegate(ItemAdapter<?> delegate) {
        delegates.put(delegate.getClassName(), delegate);
        // Ids follow registration order (0, 1, 2); re-adding a class name replaces its delegate
        // and id while typeCount still grows.
        typeIds.put(delegate.getClassName(), typeCount++);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        return delegates.get(object.getClass().getName()).getView(position, convertView, parent, getInflater());
    }

    @Override
    public int getItemViewType(int position) {
        Object object = getItem(position);
        String className = object.getClass().getName();
        Integer typeId = typeIds.get(className);
        if (typeId == null) {
            // 未登记的类名：查找能处理该对象的委托，并记住映射
            HashSet<String> set = new HashSet<String>();
            // Copying the keys lets the loop add entries to delegates without the live key set
            // iterator throwing ConcurrentModificationException.
            set.addAll(delegates.keySet());
            for (String key : set) {
                ItemAdapter<?> itemAdapter = delegates.get(key);
                if (itemAdapter.isItemInstance(object)) {
                    typeId = typeIds.get(key);
                    typeIds.put(className, typeId);
                    // Caching under the item's own class name means later lookups, and getView's
                    // exact-name lookup, find this delegate directly.
                    delegates.put(className, itemAdapter);
                }
            }
        }
        return typeId;
    }

    @Override
    public int getViewTypeCount() {
        // A list needs at least one view type, so 1 is returned before any delegate is added.
        return typeCount <= 0 ? 1 : typeCount;
    }

}
