/*
 * Renders one item type inside a shared list of mixed items. An outer BaseAdapter owns the
 * List<Object>, and each subclass handles the elements of its own type T. Refreshes go back
 * through the outer adapter. The item class is read from the subclass's generic type argument
 * during construction.
 */
package com.fennelin.ps.lockscreen.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class ItemAdapter<T> {
	Class<T> itemClass;
	protected Context context;
	private BaseAdapter adapter;
	private List<Object> items;

	public ItemAdapter(Context context, List<Object> items, BaseAdapter adapter) {
		this.context = context;
		this.items = items;
		this.adapter = adapter;
		// item type is taken from the subclass's type argument
		Type genType = getClass().getGenericSuperclass();
		// This line throws ClassCastException unless the direct superclass is declared with a
		// concrete type argument, as in ReplyAdapter extends ItemAdapter<TopicResponse.Reply>.
		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
		itemClass = (Class<T>) (params[0]);
	}

	public String getClassName() {
		return itemClass.getName();
	}

	public boolean isItemInstance(Object instance) {
		// Lets a caller test whether an element of the shared list has this adapter's type.
		return itemClass.isInstance(instance);
	}

    public void notifyDataChanged(){
        this.adapter.notifyDataSetChanged();
    }

	public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

	public Context getContext() {
		return context;
	}

	/**
	 * Counts the whole shared list, including elements of other types.
	 */
	public int getCount() {
		return items.size();
	}

	public final T getItem(int position) {
		// Throws ClassCastException if the element at position is not a T.
		return itemClass.cast(items.get(position));
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public List<Object> getItems() {
		return items;
	}
}
