package nl.daldeto.dinerapp.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Adapter for a list split into sections. Subclasses give the sections and rows; this class lays
 * them out as one flat list, each section optionally headed by a header row. Header rows cannot be
 * clicked; a click on a row is passed to onRowItemClick by HeaderListView.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    /**
     * Whether the section starts with a header row; none by default.
     */
    public boolean hasSectionHeaderView(int section) {
        return false;
    }

    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    /**
     * View type of the section's header, from 0 to getSectionHeaderViewTypeCount() - 1.
     */
    public int getSectionHeaderItemViewType(int section) {
        return 0;
    }

    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Called for a click on a row (not a header). Does nothing by default.
     */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section);
            if (hasSectionHeaderView(section)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The section of the flat list position.
     */
    public int getSection(int position) {
        int section = 0;
        while (section < numberOfSections()) {
            int size = numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            if (position < size) {
                return section;
            }
            position -= size;
            section++;
        }
        return section - 1;
    }

    /**
     * The row within its section of the flat list position; -1 for a header row.
     */
    public int getRowInSection(int position) {
        int section = 0;
        while (section < numberOfSections()) {
            int size = numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
            if (position < size) {
                return hasSectionHeaderView(section) ? position - 1 : position;
            }
            position -= size;
            section++;
        }
        return -1;
    }

    public boolean isSectionHeader(int position) {
        return getRowInSection(position) == -1;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getRowItem(getSection(position), getRowInSection(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are type 0; header types follow from 1.
     */
    @Override
    public int getViewTypeCount() {
        return 1 + getSectionHeaderViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 1 + getSectionHeaderItemViewType(getSection(position));
        }
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSection(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getRowView(section, getRowInSection(position), convertView, parent);
    }
}
