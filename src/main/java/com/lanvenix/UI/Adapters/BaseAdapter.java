/*
 * Keeps rows in its own items list rather than ArrayAdapter's storage, so getCount reports that
 * list's size and subclasses read rows from items in getView. replaceAll and clearAll change the
 * list and then notify attached views to redraw.
 */
package com.lanvenix.UI.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseAdapter  extends ArrayAdapter {

    protected LayoutInflater mInflater;

    protected List<Object> items = new ArrayList<Object>();

    public BaseAdapter(Context context) {
        super(context, -1);
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Object> getItems() {
        return items;
    }

    public void replaceAll(Collection items) {
        // Removing the list from itself empties it before the new items are appended.
        this.items.removeAll(this.items);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearAll() {
        items.removeAll(items);
        notifyDataSetChanged();
    }

}
