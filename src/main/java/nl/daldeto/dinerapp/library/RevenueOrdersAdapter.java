/*
 * Turns a list of string maps, one per revenue record, into rows of layout_revenueorderitem for a
 * ListView. getView copies twelve map values into the row's text views by fixed keys. It then
 * styles the row from the "SETTINGS" shared preferences: background fill, corner, border, text
 * colour by row parity, an optional font file and an optional text size. The adapter holds the
 * caller's list itself, not a copy, so rows follow whatever that list contains when the ListView
 * next asks for them.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class RevenueOrdersAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    /**
     * One map per row, read by the keys used in getView; a key missing from a map yields null,
     * which setText shows as empty text.
     */
    private ArrayList<HashMap<String, String>> data;
    private OpenOrdersAdapterCallback callback;

    public RevenueOrdersAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The row count is read from the shared list on every call, so it reflects items the
        // caller has added or removed since construction.
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the index itself rather than the row's map; a row's data is read from the list
        // directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A row is inflated only when the ListView has none to reuse. Every text and colour below
        // is set on each call, so a reused row shows nothing from its previous position.
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_revenueorderitem, null);

        final TextView date1 = (TextView) vi.findViewById(R.id.date);
        final TextView time1 = (TextView) vi.findViewById(R.id.time1);
        final TextView time2 = (TextView) vi.findViewById(R.id.time2);
        final TextView who1 = (TextView) vi.findViewById(R.id.who);
        final TextView products1 = (TextView) vi.findViewById(R.id.products);
        final TextView orders1 = (TextView) vi.findViewById(R.id.orders);
        final TextView total1 = (TextView) vi.findViewById(R.id.total);
        final TextView paid1 = (TextView) vi.findViewById(R.id.paid);
        final TextView btwhigh1 = (TextView) vi.findViewById(R.id.btwhigh);
        final TextView btwlow1 = (TextView) vi.findViewById(R.id.btwlow);
        final TextView hours1 = (TextView) vi.findViewById(R.id.hours);
        final TextView type1 = (TextView) vi.findViewById(R.id.type);
        final ImageView background1 = (ImageView) vi.findViewById(R.id.background);

        HashMap<String, String> order = data.get(position);
        date1.setText(order.get("datestr"));
        time1.setText(order.get("time1"));
        who1.setText(order.get("who"));
        time2.setText(order.get("time2"));
        hours1.setText(order.get("hours"));
        type1.setText(order.get("type"));
        products1.setText(order.get("products"));
        orders1.setText(order.get("orders"));
        total1.setText(order.get("total"));
        paid1.setText(order.get("paid"));
        btwhigh1.setText(order.get("btwhigh"));
        btwlow1.setText(order.get("btwlow"));

        // Mode 0 is MODE_PRIVATE; the style keys below are read again for every row drawn.
        SharedPreferences settingsData = activity.getApplicationContext().getSharedPreferences("SETTINGS", 0);

        // Both stops of each gradient are the same colour, so the orientation (TOP_BOTTOM by
        // default, LEFT_RIGHT when listgradient is "1") does not change the visible fill.
        GradientDrawable.Orientation bgGradient = GradientDrawable.Orientation.TOP_BOTTOM;
        if (settingsData.getString("listgradient", null).equals("1"))
            bgGradient = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable gd = new GradientDrawable(bgGradient, new int[]{UserFunctions.getColor("999999"), UserFunctions.getColor("999999")});
        // Rows alternate: even positions get white and odd positions grey 999999, e.g. position 0
        // is white and position 3 grey.
        if (position % 2 == 0)
            gd = new GradientDrawable(bgGradient, new int[]{UserFunctions.getColor("ffffff"), UserFunctions.getColor("ffffff")});
        if (settingsData.getString("listcorner", null).equals("1"))
            gd.setCornerRadius(10f);
        // The stroke width in pixels comes from listborder. The colour is the six-digit hex
        // listbordercolor with full alpha added, because subtracting 16777216 from 0x00RRGGBB
        // gives the signed int 0xFFRRGGBB; e.g. "FF0000" gives 16711680 − 16777216 = −65536, which
        // is opaque red.
        gd.setStroke(Integer.parseInt(settingsData.getString("listborder", null)), Integer.parseInt(settingsData.getString("listbordercolor", null), 16) - 16777216);
        UserFunctions.setBg(vi, gd);

        // Text is first set to white to suit the grey odd rows; the block below switches even rows
        // to black so the text contrasts with their white fill.
        date1.setTextColor(UserFunctions.getColor("FFFFFF"));
        time1.setTextColor(UserFunctions.getColor("FFFFFF"));
        who1.setTextColor(UserFunctions.getColor("FFFFFF"));
        time2.setTextColor(UserFunctions.getColor("FFFFFF"));
        hours1.setTextColor(UserFunctions.getColor("FFFFFF"));
        type1.setTextColor(UserFunctions.getColor("FFFFFF"));
        products1.setTextColor(UserFunctions.getColor("FFFFFF"));
        orders1.setTextColor(UserFunctions.getColor("FFFFFF"));
        total1.setTextColor(UserFunctions.getColor("FFFFFF"));
        paid1.setTextColor(UserFunctions.getColor("FFFFFF"));
        btwhigh1.setTextColor(UserFunctions.getColor("FFFFFF"));
        btwlow1.setTextColor(UserFunctions.getColor("FFFFFF"));

        if (position % 2 == 0) {
            date1.setTextColor(UserFunctions.getColor("000000"));
            time1.setTextColor(UserFunctions.getColor("000000"));
            who1.setTextColor(UserFunctions.getColor("000000"));
            time2.setTextColor(UserFunctions.getColor("000000"));
            hours1.setTextColor(UserFunctions.getColor("000000"));
            type1.setTextColor(UserFunctions.getColor("000000"));
            products1.setTextColor(UserFunctions.getColor("000000"));
            orders1.setTextColor(UserFunctions.getColor("000000"));
            total1.setTextColor(UserFunctions.getColor("000000"));
            paid1.setTextColor(UserFunctions.getColor("000000"));
            btwhigh1.setTextColor(UserFunctions.getColor("000000"));
            btwlow1.setTextColor(UserFunctions.getColor("000000"));
        }

        // A custom font is loaded from /sdcard/Fonts only when listrestfont is non-empty, the file
        // exists, the name is longer than four characters, and UserFunctions.readFilePermission
        // returns true. Otherwise the views keep the typeface they already have.
        if (!settingsData.getString("listrestfont", null).equals("")) {
            File file = new File("/sdcard/Fonts/" + settingsData.getString("listrestfont", null));
            if (file.exists() && settingsData.getString("listrestfont", null).length() > 4) {
                if (UserFunctions.readFilePermission(activity.getApplicationContext())) {
                    // A new Typeface is created from the file on each getView call and shared by
                    // all twelve views of the row.
                    Typeface font = Typeface.createFromFile(file);
                    date1.setTypeface(font);
                    time1.setTypeface(font);
                    who1.setTypeface(font);
                    time2.setTypeface(font);
                    hours1.setTypeface(font);
                    type1.setTypeface(font);
                    products1.setTypeface(font);
                    orders1.setTypeface(font);
                    total1.setTypeface(font);
                    paid1.setTypeface(font);
                    btwhigh1.setTypeface(font);
                    btwlow1.setTypeface(font);
                }
            }
        }
        // A size of zero or less leaves the text size unchanged. A positive value is applied to
        // all twelve views through setTextSize, whose default unit is scaled pixels.
        if (Integer.parseInt(settingsData.getString("listrestfontsize", null)) > 0) {
            date1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            time1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            who1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            time2.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            hours1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            type1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            products1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            orders1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            total1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            paid1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            btwhigh1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
            btwlow1.setTextSize(Integer.parseInt(settingsData.getString("listrestfontsize", null)));
        }

        return vi;
    }

    /**
     * Only the most recently set listener is kept.
     */
    public void setCallback(OpenOrdersAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Listener contract keyed by row position.
     */
    public interface OpenOrdersAdapterCallback {
        void showAlert(final int position);
    }
}
