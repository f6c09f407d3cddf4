package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView for a SectionAdapter, wrapped in a layout so it can be used directly as the content
 * view. A click on a row reaches the adapter's onRowItemClick with its section and row.
 */
public class HeaderListView extends FrameLayout {

    private ListView listView;
    private SectionAdapter adapter;

    public HeaderListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        listView = new ListView(context);
        listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || adapter.isSectionHeader(position)) {
                    return;
                }
                adapter.onRowItemClick(parent, view, adapter.getSection(position),
                        adapter.getRowInSection(position), id);
            }
        });
        addView(listView);
    }

    public void setAdapter(SectionAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }
}
