/*
 * Binds each map in a list of string maps to a one-line row showing a title and an amount with the
 * currency preference in front, and styles every part from the SETTINGS shared preferences.
 * getView reads those preferences on every call and sets default colours and fonts first. It then
 * overrides text and background colours by cycling through up to five configured row colours,
 * chosen by the row position. The background is either a remote image loaded into the background
 * view or a GradientDrawable placed on the right-hand panel. An optional per-row image is loaded
 * through the adapter's shared ImageLoader.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListSaldoAllAdapter extends BaseAdapter
{

    private Activity activity;
    /**
     * Rows as key/value maps; the list is held as passed, not copied, so getCount follows the
     * caller's list.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater=null;
    /**
     * Loader for the listbackgroundimagerow image, built once on the application context and
     * reused for every row.
     */
    public ImageLoader imageLoader;
    private String pic;
    /**
     * Context used for the SETTINGS preferences and for the UserFunctions colour lookups in
     * getView.
     */
    private Context _mcontext;


    public ListSaldoAllAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context mcontext, String user)
    {
        activity = a;
        data=d;
        pic = user;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new ImageLoader(mcontext.getApplicationContext());
        this._mcontext = mcontext;
    }

    public int getCount()
    {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row map, so callers of getItem receive an
     * Integer index.
     */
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
     * Every styling key read below with a null default must be present in SETTINGS, because the
     * value is parsed or compared straight away.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SharedPreferences settings = _mcontext.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // Upper bound on how many cycling row colours are used; 0 disables cycling because every
        // ck is then capped to 0.
        int numbercolors = Integer.parseInt(settings.getString("listnumbercolors", null));

        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.layout_item_oneline, null);
        TextView title = (TextView)vi.findViewById(R.id.title);

        TextView amount = (TextView)vi.findViewById(R.id.amount);

        String backgroundrow = settings.getString("listbackgroundimagerow", null);
        ImageView imgrow = (ImageView)vi.findViewById(R.id.imgrow);

        File fontFile = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
        // The font is used only when the file exists under /sdcard/Fonts, its name is longer than
        // four characters and read permission is granted; otherwise the layout's typeface stays.
        if (fontFile.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()))
        {
            Typeface tf = Typeface.createFromFile(fontFile);
            title.setTypeface(tf);
            amount.setTypeface(tf);
        }

        ImageView background = (ImageView)vi.findViewById(R.id.background);

        HashMap<String, String> saldo = data.get(position);

        if(saldo.containsKey("title")) title.setText(saldo.get("title"));
        // Amount text is the valuta preference, a space, then the row's amount; with no valuta set
        // the text starts with a space.
        if(saldo.containsKey("amount")) amount.setText(settings.getString("valuta", "") + " " + saldo.get("amount").toString());

        // Default colours are set on every bind, so a recycled view drops the cycling text colours
        // that a previous row applied.
        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
        amount.setTextColor(UserFunctions.getListRestColor(_mcontext));

        GradientDrawable.Orientation orientation;
        if(settings.getString("listgradient", null).equals("1")) orientation = GradientDrawable.Orientation.LEFT_RIGHT;
        else orientation = GradientDrawable.Orientation.TOP_BOTTOM;

        // Default gradient between the two row background colours; the cycling branches below may
        // replace it.
        GradientDrawable gd=new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(_mcontext), UserFunctions.getListRowBackgroundColor1(_mcontext)});
        GradientDrawable gd1=new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(_mcontext), UserFunctions.getListRowBackgroundColor1(_mcontext)});

        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int c4 = 0;
        int c5 = 0;

        // Each ck becomes k when listbackcolork is non-empty and stays 0 otherwise.
        if(settings.getString("listbackcolor1", null).equals("") == false) c1 = 1;
        if(settings.getString("listbackcolor2", null).equals("") == false) c2 = 2;
        if(settings.getString("listbackcolor3", null).equals("") == false) c3 = 3;
        if(settings.getString("listbackcolor4", null).equals("") == false) c4 = 4;
        if(settings.getString("listbackcolor5", null).equals("") == false) c5 = 5;

        // Caps each index at numbercolors; with colours 1 to 3 set and numbercolors 2, c1, c2 and
        // c3 become 1, 2 and 2.
        c1 = Math.min(c1, numbercolors);
        c2 = Math.min(c2, numbercolors);
        c3 = Math.min(c3, numbercolors);
        c4 = Math.min(c4, numbercolors);
        c5 = Math.min(c5, numbercolors);

        // number of row colours to cycle through
        int nn = 0;
        // nn ends as the last positive ck, which equals min(highest set colour index,
        // numbercolors); in the example above nn is 2, so rows alternate colour 1 and colour 2 by
        // position % 2.
        if(c1 > 0) nn = c1;
        if(c2 > 0) nn = c2;
        if(c3 > 0) nn = c3;
        if(c4 > 0) nn = c4;
        if(c5 > 0) nn = c5;

        if(nn > 0)
        {
            // Rows with position % nn == 0 take colour 1, but only when listtextcolor1 is also
            // non-empty; otherwise the default gradient and text colours stay.
            if((nn > 0) && (position%nn == 0) && settings.getString("listtextcolor1", null).equals("") == false)
            {
                gd=new GradientDrawable(orientation, new int[] {UserFunctions.getColor(settings.getString("listbackcolor1", null)), UserFunctions.getColor(settings.getString("listbackcolor1", null))});
                // With a single configured colour the default gradient is put back, so those rows
                // change only their text colour.
                if(numbercolors == 1)
                {
                    gd=new GradientDrawable(orientation, new int[] {UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()), UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())});
                }
                // Text colours are six-digit hex; subtracting 0x1000000 sets full alpha, so ff0000
                // parses to 16711680 and becomes -65536, which is opaque red.
                title.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16) - 16777216);
                amount.setTextColor(Integer.parseInt(settings.getString("listtextcolor1", null), 16) - 16777216);
            }
            // Each branch tests its own remainder; if colour 2 is empty but colour 3 is set, nn is
            // 3 and rows with position % 3 == 1 keep the default style.
            if((nn > 1) && (position%nn == 1) && settings.getString("listtextcolor2", null).equals("") == false)
            {
                gd=new GradientDrawable(orientation, new int[] {UserFunctions.getColor(settings.getString("listbackcolor2", null)), UserFunctions.getColor(settings.getString("listbackcolor2", null))});
                title.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16) - 16777216);
                amount.setTextColor(Integer.parseInt(settings.getString("listtextcolor2", null), 16) - 16777216);
            }
            if((nn > 2) && (position%nn == 2) && settings.getString("listtextcolor3", null).equals("") == false)
            {
                gd=new GradientDrawable(orientation, new int[] {UserFunctions.getColor(settings.getString("listbackcolor3", null)), UserFunctions.getColor(settings.getString("listbackcolor3", null))});
                title.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16) - 16777216);
                amount.setTextColor(Integer.parseInt(settings.getString("listtextcolor3", null), 16) - 16777216);
            }
            if((nn > 3) && (position%nn == 3) && settings.getString("listtextcolor4", null).equals("") == false)
            {
                gd=new GradientDrawable(orientation, new int[] {UserFunctions.getColor(settings.getString("listbackcolor4", null)), UserFunctions.getColor(settings.getString("listbackcolor4", null))});
                title.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16) - 16777216);
                amount.setTextColor(Integer.parseInt(settings.getString("listtextcolor4", null), 16) - 16777216);
            }
            if((nn > 4) && (position%nn == 4) && settings.getString("listtextcolor5", null).equals("") == false)
            {
                gd=new GradientDrawable(orientation, new int[] {UserFunctions.getColor(settings.getString("listbackcolor5", null)), UserFunctions.getColor(settings.getString("listbackcolor5", null))});
                title.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16) - 16777216);
                amount.setTextColor(Integer.parseInt(settings.getString("listtextcolor5", null), 16) - 16777216);
            }
        }

        // Any value other than 0 becomes the width in pixels of the between spacer, when the
        // layout contains one.
        if(settings.getString("listsplitmargin", null).equals("0") == false)
        {
            int splitmargin = Integer.parseInt(settings.getString("listsplitmargin", null));
            LinearLayout linr1 = (LinearLayout)vi.findViewById(R.id.between);
            LinearLayout.LayoutParams linr1Params = new LinearLayout.LayoutParams(splitmargin, LinearLayout.LayoutParams.MATCH_PARENT);
            if (linr1 != null)
            {
                linr1.setLayoutParams(linr1Params);
            }
        }

        // Radius of 10 pixels is set on both gradients when listcorner is 1.
        if(settings.getString("listcorner", null).equals("1"))
        {
            gd.setCornerRadius(10);
            gd1.setCornerRadius(10);
        }

        // A list row image fills the background view at 65 dp, converted to pixels, and the
        // gradient is not applied; without one the gradient goes on the right panel only.
        if(settings.getString("listrowimage", null).equals("") == false)
        {
            ImageLoader imageLoader = new ImageLoader(_mcontext);
            imageLoader.DisplayImage(UserFunctions.getUrl(settings.getString("listrowimage", null)), background);
            int height = Math.round(UserFunctions.dipToPixels(_mcontext.getApplicationContext(), 65));
            background.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }else{
            RelativeLayout right = (RelativeLayout)vi.findViewById(R.id.right);
            if (right != null) UserFunctions.setBg(right, gd);
        }

        // Runs after the textfont step, so a title font set here replaces it on the title while
        // the amount keeps textfont.
        if(settings.getString("listtitlesfont", null).equals("") == false)
        {
            File titleFontFile = new File("/sdcard/Fonts/" + settings.getString("listtitlesfont", null));
            if (titleFontFile.exists() && settings.getString("listtitlesfont", null).length() > 4 && UserFunctions.readFilePermission(activity.getApplicationContext()))
            {
                Typeface tf = Typeface.createFromFile(titleFontFile);
                title.setTypeface(tf);
            }
        }

        // The per-row image is skipped when the value is empty or the literal text null.
        if(backgroundrow.equals("") == false)
        {
            if(backgroundrow.equals("null") == false)
            {
                if(imgrow != null)
                {
                    String url = UserFunctions.getUrl(backgroundrow);
                    imgrow.setLayoutParams(imgrow.getLayoutParams());
                    imageLoader.DisplayImage(url, imgrow);
                }
            }
        }

        return vi;
    }
}
