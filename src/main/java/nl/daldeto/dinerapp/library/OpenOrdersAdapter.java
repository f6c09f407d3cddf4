/*
 * Shows one row per open order. getView reuses or inflates layout_openorderitem and copies 14
 * values into its text views by pairing VIEW_IDS[i] with KEYS[i]. It then styles the row from the
 * SETTINGS preferences: the row background with its gradient orientation, corners and border, plus
 * an optional font file and text size. Row colours alternate by position.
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
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

/**
 * List adapter for the open orders of the order desk; each row is a map from
 * UserFunctions.putOpenOrders, shown in the same columns as the screen's header.
 */
public class OpenOrdersAdapter extends BaseAdapter {

    /**
     * Row views and the map keys they show, in the same order.
     */
    private static final int[] VIEW_IDS = {R.id.date, R.id.time, R.id.who, R.id.zip, R.id.nr, R.id.phone,
            R.id.products, R.id.amount, R.id.total, R.id.paid, R.id.message, R.id.timetoorder,
            R.id.delivertime, R.id.status};
    /**
     * Index i here belongs to VIEW_IDS[i]; the loop runs over VIEW_IDS.length, so a new column
     * must be added to both arrays at the same index, or the lookup goes out of bounds.
     */
    private static final String[] KEYS = {"datestr", "time", "who", "zip", "nr", "phone",
            "products", "amount", "total", "paid", "message", "timetoorder",
            "delivertime", "status"};

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list itself; getCount and getView read it on every call.
     */
    private ArrayList<HashMap<String, Object>> data;

    public OpenOrdersAdapter(Activity a, ArrayList<HashMap<String, Object>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only a new row is inflated; a recycled one keeps its views, and every text and style
        // below is set again, so nothing from its previous order remains.
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_openorderitem, null);

        HashMap<String, Object> order = data.get(position);
        TextView[] views = new TextView[VIEW_IDS.length];
        for (int i = 0; i < VIEW_IDS.length; i++) {
            // Kept in an array so the colour and font loop at the end can reach every field.
            views[i] = (TextView) vi.findViewById(VIEW_IDS[i]);
            // A missing key shows as an empty field.
            Object value = order.get(KEYS[i]);
            views[i].setText(value == null ? "" : value.toString());
        }

        // Same row style as RevenueOrdersAdapter: the keys listgradient, listcorner, listborder,
        // listbordercolor, listrestfont and listrestfontsize must already be stored.
        SharedPreferences settingsData = activity.getApplicationContext().getSharedPreferences("SETTINGS", 0);

        GradientDrawable.Orientation bgGradient = GradientDrawable.Orientation.TOP_BOTTOM;
        // "1" selects LEFT_RIGHT; any other stored value keeps TOP_BOTTOM.
        if (settingsData.getString("listgradient", null).equals("1"))
            bgGradient = GradientDrawable.Orientation.LEFT_RIGHT;
        // Rows alternate: even positions white with black text, odd positions grey with white text.
        String back = position % 2 == 0 ? "ffffff" : "999999";
        String text = position % 2 == 0 ? "000000" : "FFFFFF";
        GradientDrawable gd = new GradientDrawable(bgGradient, new int[]{UserFunctions.getColor(back), UserFunctions.getColor(back)});
        if (settingsData.getString("listcorner", null).equals("1"))
            gd.setCornerRadius(10f);
        // Width in pixels from "listborder". The colour is six hex digits minus 0x1000000, which
        // sets a full alpha byte: "ff0000" parses to 16711680, minus 16777216 gives -65536, which
        // is 0xFFFF0000, opaque red.
        gd.setStroke(Integer.parseInt(settingsData.getString("listborder", null)), Integer.parseInt(settingsData.getString("listbordercolor", null), 16) - 16777216);
        UserFunctions.setBg(vi, gd);

        Typeface font = null;
        if (!settingsData.getString("listrestfont", null).equals("")) {
            // The font is looked up by file name under /sdcard/Fonts/.
            File file = new File("/sdcard/Fonts/" + settingsData.getString("listrestfont", null));
            // The font is used only when the file exists, its name is longer than four characters
            // and read permission is granted; otherwise the layout's typeface stays.
            if (file.exists() && settingsData.getString("listrestfont", null).length() > 4
                    && UserFunctions.readFilePermission(activity.getApplicationContext())) {
                font = Typeface.createFromFile(file);
            }
        }
        // A size of zero or less keeps the layout's text size; a positive one is applied in sp by
        // setTextSize.
        int fontSize = Integer.parseInt(settingsData.getString("listrestfontsize", null));

        for (TextView view : views) {
            // Black on even rows and white on odd ones, matching the alternating background.
            view.setTextColor(UserFunctions.getColor(text));
            if (font != null)
                view.setTypeface(font);
            if (fontSize > 0)
                view.setTextSize(fontSize);
        }

        return vi;
    }
}
