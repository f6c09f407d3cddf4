/*
 * Shows one drawer row per NavDrawerItem. getView reuses or inflates drawer_list_item and sets the
 * icon and title from the item at that position. It then applies the menu colours from
 * UserFunctions.
 */
package nl.daldeto.dinerapp.slidingmenu.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.daldeto.dinerapp.R;
import nl.daldeto.dinerapp.library.UserFunctions;
import nl.daldeto.dinerapp.slidingmenu.model.NavDrawerItem;

/**
 * Rows of the navigation drawer: icon and title, in the menu text and icon colours of the theme
 * when those are set.
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the ListView attaches it itself.
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);

        NavDrawerItem item = navDrawerItems.get(position);
        // Items with no icon (id 0 or less, such as -1) clear the image, so a recycled row does
        // not keep the icon of its previous item.
        if (item.getIcon() > 0) {
            imgIcon.setImageResource(item.getIcon());
        } else {
            imgIcon.setImageDrawable(null);
        }
        txtTitle.setText(item.getTitle());

        // Unset theme colours come back transparent (0): the layout's colours stay then.
        int textColor = UserFunctions.getMenuTextColor(context);
        if (textColor != 0) {
            txtTitle.setTextColor(textColor);
        }
        // Applied on every row. With SRC_ATOP a fully transparent colour leaves the icon as drawn;
        // any other colour replaces the colour of the icon's visible pixels.
        imgIcon.setColorFilter(UserFunctions.getMenuHeaderIconColor(context), PorterDuff.Mode.SRC_ATOP);

        return convertView;
    }
}
