/*
 * Binds saldo rows to an overview item showing amount, date, time, percentage and silver amount,
 * with the currency preference in front of both money values. On each bind it reads the SETTINGS
 * preferences, sets the text colour on all texts, and builds a gradient background with optional
 * rounded corners and a border, or loads a remote row image instead. Rows whose selected value is
 * true get a flat black fill with white text. Every row map must carry a selected value, because
 * it is compared without a null check.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListSaldoOverviewAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;

    public ListSaldoOverviewAdapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return data.size();
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }


    public boolean isEnabled(int position)
    {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {

        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_saldooverviewitem, null);
        TextView amount = (TextView)vi.findViewById(R.id.amount);
        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView time = (TextView)vi.findViewById(R.id.time);
        TextView perc = (TextView)vi.findViewById(R.id.perc);
        TextView silver = (TextView)vi.findViewById(R.id.silver);
        ImageView background = (ImageView)vi.findViewById(R.id.background);

        HashMap<String, String> row = data.get(position);

        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        amount.setText(settings.getString("valuta", "") + " " + row.get("amount"));
        date.setText(row.get("date"));
        time.setText(row.get("time"));
        perc.setText(row.get("perc") + "%");

        // silveramount is shown the same way as amount, with the valuta prefix and a space.
        silver.setText(settings.getString("valuta", "") + " " + row.get("silveramount"));

        GradientDrawable.Orientation orientation;

        if(settings.getString("listgradient", null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        else orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        // The default text colour goes on first, so the selected branch can override it and a
        // recycled row that was selected returns to normal colours.
        amount.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        perc.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        date.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        time.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        silver.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));

        int color1 = UserFunctions.getListRowBackgroundColor(activity.getApplicationContext());
        int color2 = UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext());

        // A selected row uses black for both gradient ends, which gives a flat fill, and white for
        // all five texts.
        if(row.get("selected").equals("true"))
        {
            color1 = UserFunctions.getColor("000000");

            amount.setTextColor(UserFunctions.getColor("ffffff"));
            perc.setTextColor(UserFunctions.getColor("ffffff"));
            date.setTextColor(UserFunctions.getColor("ffffff"));
            time.setTextColor(UserFunctions.getColor("ffffff"));
            silver.setTextColor(UserFunctions.getColor("ffffff"));

            color2 = color1;
        }

        GradientDrawable gd=new GradientDrawable(orientation, new int[] {color1, color2});

        if(settings.getString("listcorner", null).equals("1"))
        {
            gd.setCornerRadius(10);
        }
        // Border width in pixels comes from listborder, and the border colour from six-digit hex
        // listbordercolor with full alpha added by subtracting 0x1000000.
        final int strokeWidth = Integer.parseInt(settings.getString("listborder", null));

        gd.setStroke(strokeWidth, Integer.parseInt(settings.getString("listbordercolor", null), 16) - 16777216);
        // With a list row image the image is loaded into the background view at 65 dp and the
        // gradient is not set, so a selected row is marked only by its white text.
        if(settings.getString("listrowimage", null).equals("") == false)
        {
            ImageLoader imageLoader = new ImageLoader(activity.getApplicationContext());
            imageLoader.DisplayImage(UserFunctions.getUrl(settings.getString("listrowimage", null)), background);
            int height = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));
            background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }else{
            UserFunctions.setBg(vi, gd);
        }


        // The font file under /sdcard/Fonts is applied to all five texts only when it exists, its
        // name has more than four characters and read permission is granted.
        if(settings.getString("listrestfont", null).equals("") == false)
        {
            File ftry = new File("/sdcard/Fonts/" + settings.getString("listrestfont", null));
            if (ftry.exists() && settings.getString("listrestfont", null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()))
            {
                Typeface tf = Typeface.createFromFile(ftry);
                perc.setTypeface(tf);
                date.setTypeface(tf);
                time.setTypeface(tf);
                silver.setTypeface(tf);
                amount.setTypeface(tf);
            }
        }

        // A positive size replaces the layout size of all five texts, in scaled pixels; 0 or less
        // keeps the layout's sizes.
        if(Integer.parseInt(settings.getString("listrestfontsize", null)) > 0)
        {
            date.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            perc.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            amount.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            silver.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            time.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
        }

        return vi;
    }
}
