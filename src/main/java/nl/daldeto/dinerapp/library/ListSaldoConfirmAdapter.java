/*
 * Binds saldo rows to an item layout with amount, date, time and percentage texts and a confirm
 * button whose press is forwarded, with the row position, to a registered callback. On each bind
 * it reads the SETTINGS preferences for the background gradient or remote row image, the border,
 * the text colour, an optional font file and an optional text size. The callback is supplied
 * separately through setCallback, and confirm presses do nothing until it is set. Each row map is
 * expected to hold amount, date, time, perc and history values.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSaldoConfirmAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    /**
     * Receiver of confirm presses; it stays null until setCallback is called, and presses are
     * ignored while it is null.
     */
    private ListSaldoConfirmAdapterCallback callback;

    /**
     * Takes no separate context: preferences and colours come from the activity's application
     * context.
     */
    public ListSaldoConfirmAdapter(Activity a, ArrayList<HashMap<String, String>> d)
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

    /**
     * position is final so the click listener can capture it; each bind installs a new listener,
     * so a recycled view reports the row it now shows.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_saldoconfirmitem, null);
        TextView amount = (TextView)vi.findViewById(R.id.amount);
        TextView date = (TextView)vi.findViewById(R.id.date);
        TextView perc = (TextView)vi.findViewById(R.id.perc);
        TextView user = (TextView)vi.findViewById(R.id.user);
        ImageView background = (ImageView)vi.findViewById(R.id.background);

        Button confirm = (Button)vi.findViewById(R.id.confirm);
        // Button colours are reapplied on every bind from the shared button settings.
        confirm.setBackgroundColor(UserFunctions.getButtonColor(activity.getApplicationContext()));
        confirm.setTextColor(UserFunctions.getButtonTextColor(activity.getApplicationContext()));
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (callback != null) {
                    callback.showAlert(position);
                }
            }
        });

        HashMap<String, String> saldo = data.get(position);

        int b = 0;
        try {
            JSONArray history = new JSONArray(saldo.get("history").toString());
            b = history.length();
        } catch (JSONException e) {}

        SharedPreferences settings = activity.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

        // Amount gets the valuta prefix and a space; perc gets a percent sign, so a perc of 12
        // shows as 12%.
        amount.setText(settings.getString("valuta", "") + " " + saldo.get("amount"));
        date.setText(saldo.get("date"));
        // The user view shows the row's time value.
        user.setText(saldo.get("time"));
        perc.setText(saldo.get("perc") + "%");

        String predefined = saldo.get("foto");

        if(predefined != null)
        {
            predefined.length();
        }

        try
        {
            JSONArray history = new JSONArray(saldo.get("history").toString());
            for(int i = 0; i < history.length(); i++)
            {
                String entry = history.get(i).toString();
                String[] fields = entry.split("#");
                for(int c = 0; c < fields.length; c++)
                {
                    String field = fields[c];
                    field.equals("false");
                }
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
        }

        GradientDrawable.Orientation orientation;

        if(settings.getString("listgradient", null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        else orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        GradientDrawable gd=new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()), UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});

        if(settings.getString("listcorner", null).equals("1"))
        {
            gd.setCornerRadius(10);
        }
        // listborder is the stroke width in pixels and must parse as an integer.
        final int strokeWidth = Integer.parseInt(settings.getString("listborder", null));

        // listbordercolor is six-digit hex, made opaque by subtracting 0x1000000.
        gd.setStroke(strokeWidth, Integer.parseInt(settings.getString("listbordercolor", null), 16) - 16777216);
        // A list row image replaces the gradient and is loaded into the background view at 65 dp
        // tall; otherwise the bordered gradient becomes the whole row's background.
        if(settings.getString("listrowimage", null).equals("") == false)
        {
            ImageLoader imageLoader = new ImageLoader(activity.getApplicationContext());
            imageLoader.DisplayImage(UserFunctions.getUrl(settings.getString("listrowimage", null)), background);
            int height = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));
            background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }else{
            UserFunctions.setBg(vi, gd);
        }


        // The text colour is set on every bind, so no colour carries over from a recycled row.
        amount.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        perc.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        date.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));
        user.setTextColor(UserFunctions.getListRestColor(activity.getApplicationContext()));


        // The font file under /sdcard/Fonts is applied to all four texts only when it exists, its
        // name has more than four characters and read permission is granted.
        if(settings.getString("listrestfont", null).equals("") == false)
        {
            File fontFile = new File("/sdcard/Fonts/" + settings.getString("listrestfont", null));
            if (fontFile.exists() && settings.getString("listrestfont", null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()))
            {
                Typeface tf = Typeface.createFromFile(fontFile);
                perc.setTypeface(tf);
                date.setTypeface(tf);
                amount.setTypeface(tf);
                user.setTypeface(tf);
            }
        }

        // A size above 0 replaces the layout size of all four texts, in scaled pixels; 0 or less
        // keeps the layout's sizes.
        if(Integer.parseInt(settings.getString("listrestfontsize", null)) > 0)
        {
            date.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            perc.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            amount.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
            user.setTextSize(Integer.parseInt(settings.getString("listrestfontsize", null)));
        }

        return vi;
    }

    /**
     * Registers the receiver for confirm presses; passing null turns them off again.
     */
    public void setCallback(ListSaldoConfirmAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to react to a confirm press; showAlert receives the adapter position
     * of the pressed row.
     */
    public interface ListSaldoConfirmAdapterCallback {
        void showAlert(final int position);
    }
}
