/*
 * Binds invoice rows, each a map of ten keyed values, to layout_invoiceitem views and styles them
 * from the SETTINGS shared preferences. getView fills ten text fields with the toString of each
 * value, then builds a background that alternates white rows with black text and grey rows with
 * white text. Border width and color, rounded corners, gradient orientation, an optional font file
 * and a text size all come from preferences that are read again on every bind.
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

import com.facebook.FacebookSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class InvoicesAdapter extends BaseAdapter {

    /**
     * Rows indexed by list position. Each map must hold all ten keys read in getView, since every
     * value is converted with toString.
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;

    private Activity activity;

    private OpenOrdersAdapterCallback callback;

    public void setCallback(OpenOrdersAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * The owner registers this through setCallback; showAlert takes a zero-based row position.
     */
    public interface OpenOrdersAdapterCallback{
        public void showAlert(final int position);
    }

    public InvoicesAdapter(Activity activity, ArrayList<HashMap<String, Object>> d) {
        this.activity = activity;
        this.data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Reuses convertView when one is given. Text and colors are reassigned on every call, so a
     * recycled row shows the new row's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_invoiceitem, null);

        final TextView nmbr = (TextView) vi.findViewById(R.id.nmbr);
        final TextView send = (TextView) vi.findViewById(R.id.send);
        final TextView delay = (TextView) vi.findViewById(R.id.delay);
        final TextView days = (TextView) vi.findViewById(R.id.days);
        final TextView reminders = (TextView) vi.findViewById(R.id.reminders);
        final TextView deliver = (TextView) vi.findViewById(R.id.deliver);
        final TextView amount = (TextView) vi.findViewById(R.id.amount);
        final TextView company = (TextView) vi.findViewById(R.id.company);
        final TextView city = (TextView) vi.findViewById(R.id.city);
        final TextView email = (TextView) vi.findViewById(R.id.email);
        final ImageView back = (ImageView) vi.findViewById(R.id.background);

        final HashMap<String, Object> item = data.get(position);
        nmbr.setText(item.get("nmbr").toString());
        send.setText(item.get("send").toString());
        delay.setText(item.get("delay").toString());
        days.setText(item.get("days").toString());
        reminders.setText(item.get("reminders").toString());
        deliver.setText(item.get("deliver").toString());
        amount.setText(item.get("amount").toString());
        company.setText(item.get("company").toString());
        city.setText(item.get("city").toString());
        email.setText(item.get("email").toString());

        // Preferences are read on each bind, so a changed setting shows the next time rows are
        // drawn.
        SharedPreferences _sharedPreferences = this.activity.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);


        GradientDrawable.Orientation go;
        if (_sharedPreferences.getString("listgradient", null).equals("1")) {
            go = GradientDrawable.Orientation.LEFT_RIGHT;
        } else {
            go = GradientDrawable.Orientation.TOP_BOTTOM;
        }

        // Both stops share one color, so the gradient is a solid fill. Odd rows get 999999.
        GradientDrawable drawable = new GradientDrawable(go, new int[]{UserFunctions.getColor("999999"), UserFunctions.getColor("999999")});


        // Positions are zero-based, so the first row, at position 0, is white.
        if (position % 2 == 0)
            drawable = new GradientDrawable(go, new int[]{UserFunctions.getColor("ffffff"), UserFunctions.getColor("ffffff")});

        if (_sharedPreferences.getString("listcorner", null).equals("1")) {
            drawable.setCornerRadius(10F);
        }

        // listborder is the stroke width in pixels. listbordercolor is six hex digits parsed in
        // base 16, and subtracting 2^24 sets the alpha byte to ff: 'ff0000' gives 16711680 −
        // 16777216 = −65536, which is 0xFFFF0000, opaque red.
        drawable.setStroke(Integer.parseInt(_sharedPreferences.getString("listborder", null)), Integer.parseInt(_sharedPreferences.getString("listbordercolor", null), 16) - 16777216);

        //background of the list item
        UserFunctions.setBg(vi, drawable);

        // White text suits the grey odd rows; even rows are switched to black below to contrast
        // with their white background.
        nmbr.setTextColor(UserFunctions.getColor("FFFFFF"));
        send.setTextColor(UserFunctions.getColor("FFFFFF"));
        delay.setTextColor(UserFunctions.getColor("FFFFFF"));
        days.setTextColor(UserFunctions.getColor("FFFFFF"));
        reminders.setTextColor(UserFunctions.getColor("FFFFFF"));
        deliver.setTextColor(UserFunctions.getColor("FFFFFF"));
        amount.setTextColor(UserFunctions.getColor("FFFFFF"));
        company.setTextColor(UserFunctions.getColor("FFFFFF"));
        city.setTextColor(UserFunctions.getColor("FFFFFF"));
        email.setTextColor(UserFunctions.getColor("FFFFFF"));

        if (position % 2 == 0) {
            nmbr.setTextColor(UserFunctions.getColor("000000"));
            send.setTextColor(UserFunctions.getColor("000000"));
            delay.setTextColor(UserFunctions.getColor("000000"));
            days.setTextColor(UserFunctions.getColor("000000"));
            reminders.setTextColor(UserFunctions.getColor("000000"));
            deliver.setTextColor(UserFunctions.getColor("000000"));
            amount.setTextColor(UserFunctions.getColor("000000"));
            company.setTextColor(UserFunctions.getColor("000000"));
            city.setTextColor(UserFunctions.getColor("000000"));
            email.setTextColor(UserFunctions.getColor("000000"));

        }
        // The font is applied only when the name is non-empty, the file exists under
        // /sdcard/Fonts, the name is longer than four characters and read permission is granted.
        // Otherwise the views keep whatever typeface they already had, including one left from an
        // earlier bind of a recycled view.
        if (!(_sharedPreferences.getString("listrestfont", null)).equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + _sharedPreferences.getString("listrestfont", null));

            if (fontFile.exists()) {
                if (_sharedPreferences.getString("listrestfont", null).length() > 4) {
                    // The permission check uses the Facebook SDK's application context, not this
                    // adapter's activity.
                    Context appcontext = FacebookSdk.getApplicationContext();

                    if (UserFunctions.readFilePermission(appcontext)) {
                        Typeface typFace = Typeface.createFromFile(fontFile);
                        nmbr.setTypeface(typFace);
                        send.setTypeface(typFace);
                        delay.setTypeface(typFace);
                        days.setTypeface(typFace);
                        reminders.setTypeface(typFace);
                        deliver.setTypeface(typFace);
                        amount.setTypeface(typFace);
                        company.setTypeface(typFace);
                        city.setTypeface(typFace);
                        email.setTypeface(typFace);
                    }
                }
            }
        }

        // setTextSize(float) treats the value as scaled pixels. Zero or a negative value leaves
        // the size as it was.
        if (Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)) > 0) {
            nmbr.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            send.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            delay.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            days.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            reminders.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            deliver.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            amount.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            company.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            city.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
            email.setTextSize(Integer.parseInt(_sharedPreferences.getString("listrestfontsize", null)));
        }

        return vi;
    }
}
