/*
 * Turns a list of person records, each a map of strings, into table rows that show a name, a
 * number, one line joining info and remark, and a yes or no confirmation. Each getView call
 * rebuilds the row's look from the "SETTINGS" shared preferences: gradient direction, background
 * and text colors, an optional font file from /sdcard/Fonts and an optional font size. The list is
 * kept by reference, so the rows and the count follow later changes the caller makes to it.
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

public class ListTablePersonsAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Each map must hold the keys name, num, info, remark and confirm; info and remark are
     * compared as text, so a missing one ends in a NullPointerException.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;

    public ListTablePersonsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the person map, so callers must look the record up in their
     * own list.
     */
    public Object getItem(int position) {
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
        View vi=convertView;

        // A recycled row is reused as it is and only restyled below; a new row is inflated without
        // a parent.
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_tablepersonsitem, null);

        TextView name = (TextView)vi.findViewById(R.id.name);
        TextView num = (TextView)vi.findViewById(R.id.num);
        TextView confirm = (TextView)vi.findViewById(R.id.confirm);
        TextView info = (TextView)vi.findViewById(R.id.info);
        ImageView background = (ImageView)vi.findViewById(R.id.background);
        HashMap<String, String> person = data.get(position);

        // Setting all values in listview
        name.setText(person.get("name"));
        num.setText(person.get("num"));
        String infostr = "";

        // The literal text "null" marks an empty field, so it is never shown.
        if(!person.get("info").equals("null"))infostr = person.get("info");

        // Remark is added after a dash: info "Window" and remark "Vegan" give "Window - Vegan",
        // while info "null" with the same remark gives just "Vegan".
        if(!person.get("remark").equals("null")) {
            if(infostr.length()>0)
                infostr+=" - "+person.get("remark");
            else
                infostr=person.get("remark");
        }

        info.setText(infostr);

        String a = activity.getResources().getString(R.string.no);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other value,
        // including a missing key, shows the no string.
        if(Boolean.parseBoolean(person.get("confirm")))a = activity.getResources().getString(R.string.yes);

        confirm.setText(a);

        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("SETTINGS",
                activity.getApplicationContext().MODE_PRIVATE);

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // The value "1" gives a left to right gradient and anything else gives top to bottom; the
        // preference must exist, because equals is called on the result.
        if(preferences.getString("listgradient",null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        // Both gradient stops use the same color, so the row gets a flat fill.
        GradientDrawable gd = new GradientDrawable(
                orientation,
                new int[]{UserFunctions.getColor(preferences.getString("tablebackgroundcolor",null)), UserFunctions.getColor(preferences.getString("tablebackgroundcolor",null))});

        UserFunctions.setBg(vi,gd);
        name.setTextColor(UserFunctions.getColor(preferences.getString("tabletextcolor",null)));
        num.setTextColor(UserFunctions.getColor(preferences.getString("tabletextcolor",null)));
        confirm.setTextColor(UserFunctions.getColor(preferences.getString("tabletextcolor",null)));
        info.setTextColor(UserFunctions.getColor(preferences.getString("tabletextcolor",null)));

        if(!preferences.getString("listrestfont",null).equals("")) {
            String fileLocation = "/sdcard/Fonts/" + preferences.getString("listrestfont", null);
            File file = new File(fileLocation);
            // The font is applied only when the file exists, the stored name is longer than four
            // characters and read permission is granted.
            if (file.exists() && preferences.getString("listrestfont",null).length()>4) {
                if(UserFunctions.readFilePermission(activity.getApplicationContext())) {
                    Typeface newFont = Typeface.createFromFile(file);
                    name.setTypeface(newFont);
                    num.setTypeface(newFont);
                    confirm.setTypeface(newFont);
                    info.setTypeface(newFont);
                }
            }
        }

        // The size must be stored as an integer string or parseInt throws; zero or a negative
        // value keeps the layout's own text size.
        if(Integer.parseInt(preferences.getString("listrestfontsize",null))>0) {
            name.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            num.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize",null)));
            confirm.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize", null)));
            info.setTextSize(Integer.parseInt(preferences.getString("listrestfontsize", null)));
        }

        return vi;
    }
}
