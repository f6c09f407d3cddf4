// Replacement for org.askerov.dynamicgrid (a drag-and-drop grid library, not served): an adapter over
// its own copy of a list, with stable ids, that DynamicGridView reorders when an item is dragged.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mColumnCount;
    private final List<Object> mItems = new ArrayList<Object>();
    /** Ids stay with their item while it moves. */
    private final Map<Object, Long> mIds = new IdentityHashMap<Object, Long>();
    private long mNextId = 0;

    /**
     * The items are copied, as in the library: later changes to the caller's list are not seen,
     * and reordering here does not reorder the caller's list.
     */
    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        for (Object item : items.toArray()) {
            addItem(mItems.size(), item);
        }
    }

    public void set(List<?> items) {
        mItems.clear();
        mIds.clear();
        for (Object item : items.toArray()) {
            addItem(mItems.size(), item);
        }
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addItem(mItems.size(), item);
        notifyDataSetChanged();
    }

    private void addItem(int position, Object item) {
        mItems.add(position, item);
        if (!mIds.containsKey(item)) {
            mIds.put(item, mNextId++);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (position < 0 || position >= mItems.size()) {
            return -1;
        }
        return mIds.get(mItems.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    /**
     * Moves the item at originalPosition to newPosition; the items between shift by one. For
     * example, moving 0 to 2 in [A, B, C] gives [B, C, A]. A newPosition past the end is ignored.
     */
    public void reorderItems(int originalPosition, int newPosition) {
        if (newPosition < getCount()) {
            mItems.add(newPosition, mItems.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    public List<Object> getItems() {
        return mItems;
    }

    protected Context getContext() {
        return mContext;
    }
}
