/*
 * Builds list rows that show a title and one or two amounts, each amount prefixed with the
 * "valuta" setting. Colors come from UserFunctions helpers that use the context passed in. Corner,
 * border and gradient direction are read from the "SETTINGS" preferences on each getView call. The
 * row ends up with a gradient between two row colors, an optional rounded corner and a border.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListZipAdapter extends BaseAdapter {

    /**
     * Overwritten on every getView call, so it holds the last row bound and not any fixed item.
     */
    HashMap<String, String> item;

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater=null;
    private ListOptionsAdapterCallback callback;

    /**
     * Static, so one value is shared by every instance; getView sets it back to true each time a
     * row is bound.
     */
    public static boolean tocheck = true;
    /**
     * Used for the color helpers, while activity supplies the inflater and the preferences.
     */
    private Context _mcontext;

    public ListZipAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _mcontext = context;
    }

    public int getCount() {
        return data.size();
    }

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
        if(convertView==null){
            vi = inflater.inflate(R.layout.layout_item_zip, null);
        }
        SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("SETTINGS", activity.getApplicationContext().MODE_PRIVATE);

        TextView title = (TextView)vi.findViewById(R.id.title);
        final TextView status = (TextView)vi.findViewById(R.id.status);
        status.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
        item = data.get(position);
        if(item.containsKey("Title")) title.setText(item.get("Title"));
        // With valuta "EUR", Amount "5.00" and AmountFrom "7.50", the status becomes "EUR 5.00 |
        // EUR 7.50"; with only AmountFrom it is just "EUR 7.50".
        if(item.containsKey("Amount")) {
            String text = preferences.getString("valuta","")+" "+item.get("Amount");
            status.setText(text);
        }
        if(item.containsKey("AmountFrom")) {
            if(status.getText().length()>0) {
                String text = status.getText() + " | "+preferences.getString("valuta","")+" "+item.get("AmountFrom");
                status.setText(text);
            }
            else {
                String text = preferences.getString("valuta","")+" "+item.get("AmountFrom");
                status.setText(text);
            }
        }

        vi.setBackgroundColor(UserFunctions.getBackgroundColor(_mcontext));
        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));

        tocheck = true;

        preferences.getString("listbackgroundimagerow",null);

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        // The value "1" gives a left to right gradient and anything else gives top to bottom; the
        // preference must exist, because equals is called on the result.
        if(preferences.getString("listgradient",null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        GradientDrawable gd = new GradientDrawable(
                orientation,
                new int[]{UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()), UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});

        // The radius is 10 in pixels, not in dp.
        if(preferences.getString("listcorner",null).equals("1")) gd.setCornerRadius(10);
        // Border width is listborder in pixels. The color is a six digit hex string, and
        // subtracting 16777216 sets the alpha byte to full, so "FF0000" gives 16711680 - 16777216
        // = -65536, which is 0xFFFF0000, opaque red. Both preferences must hold valid numbers or
        // parseInt throws.
        gd.setStroke(Integer.parseInt(preferences.getString("listborder", null)), Integer.parseInt(preferences.getString("listbordercolor",null),16)-16777216);
        UserFunctions.setBg(vi,gd);

        return vi;
    }

    public void setCallback(ListOptionsAdapterCallback callback) {
        this.callback = callback;
    }

    public interface ListOptionsAdapterCallback{
        void showAlert(final Boolean check, final int position);
    }
}
