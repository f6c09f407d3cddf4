// Replacement for org.askerov.dynamicgrid (a drag-and-drop grid library, not served): a GridView with
// an edit mode in which an item is dragged to another place, its BaseDynamicGridAdapter reordering
// the items and the drag listener hearing every move. A finger drag is a touch gesture; tests play
// it with startEditMode(position) and dragTo(position).
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener mDragListener;
    private OnItemClickListener mUserItemClickListener;
    private boolean mIsEditMode = false;
    /** Position of the item being dragged, or -1. */
    private int mDragPosition = -1;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    /**
     * As in the library, item clicks reach the listener only outside edit mode.
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mUserItemClickListener = listener;
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isEditMode() && isEnabled() && mUserItemClickListener != null) {
                    mUserItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    /**
     * Starts edit mode without a drag.
     */
    public void startEditMode() {
        startEditMode(-1);
    }

    /**
     * Starts edit mode and, for a position other than -1, picks up the item there.
     */
    public void startEditMode(int position) {
        mIsEditMode = true;
        if (position != -1) {
            mDragPosition = position;
            if (mDragListener != null) {
                mDragListener.onDragStarted(position);
            }
        }
    }

    public void stopEditMode() {
        mIsEditMode = false;
        mDragPosition = -1;
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Moves the picked-up item to newPosition: the adapter reorders its items and the drag
     * listener gets (old position, new position). Does nothing without a drag in progress or for a
     * position outside the grid. The item stays picked up, so a next call moves it further.
     */
    public void dragTo(int newPosition) {
        BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
        if (mDragPosition == -1 || adapter == null || newPosition < 0 || newPosition >= adapter.getCount()
                || newPosition == mDragPosition) {
            return;
        }
        int oldPosition = mDragPosition;
        adapter.reorderItems(oldPosition, newPosition);
        mDragPosition = newPosition;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(oldPosition, newPosition);
        }
    }
}
