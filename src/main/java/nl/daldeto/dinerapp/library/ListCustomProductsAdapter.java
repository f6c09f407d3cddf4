/*
 * Binds a list of string maps to product rows, each with a title from "Title" and a checkbox. A
 * box is checked when the row's "Id" is in the selected list passed in. Rows whose "Category" is
 * "true" are headers: they have no checkbox and use the first set of colors, while other rows with
 * a "Category" entry use the second set. Each getView call reads the list style from the
 * "SETTINGS" preferences, so changed preferences show on the next bind.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListCustomProductsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * The selected product ids, which getView only reads. The caller can change the list and
     * refresh to update the check marks.
     */
    private ArrayList<String> select;
    /**
     * Inflater of this adapter's own activity.
     */
    private LayoutInflater inflater = null;
    private Context _mcontext;

    public ListCustomProductsAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context, ArrayList<String> selected) {
        activity = a;
        data = d;
        select = selected;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;


        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_productsitem, null);
        }
        TextView title = (TextView) vi.findViewById(R.id.title); // title
        CheckBox check = (CheckBox) vi.findViewById(R.id.check); // selection
        ImageView background = (ImageView) vi.findViewById(R.id.background); // background image
        ImageView imgrow = (ImageView) vi.findViewById(R.id.imgrow); // row image

        HashMap<String, String> map;
        map = data.get(position);
        if (map.containsKey("Title"))
            // Setting all values in listview
            title.setText(map.get("Title"));
        // Compares each selected id with the row's "Id" and does not stop at the first hit, so
        // duplicate ids still give one check. A row without an "Id" compares against null and
        // stays unchecked.
        Boolean isfound = false;
        for (int i = 0; i < select.size(); i++) {
            if (select.get(i).equals(map.get("Id"))) {
                isfound = true;
            }
        }
        if (isfound)
            check.setChecked(true);
        else
            check.setChecked(false);

        SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences("SETTINGS", 0);

        String listbg = sharedPref.getString("listbackgroundimagerow", null);
        // This default color applies only to rows without a "Category" key; both category branches
        // below replace it.
        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));
        String gradient = sharedPref.getString("listgradient", null).equals("1") ? "LEFT_RIGHT" : "TOP_BOTTOM";


        GradientDrawable.Orientation mGradient = gradient.equals("LEFT_RIGHT") ? GradientDrawable.Orientation.LEFT_RIGHT : GradientDrawable.Orientation.TOP_BOTTOM;


        GradientDrawable gradientDrawable = new GradientDrawable(mGradient,
                new int[]{
                        UserFunctions.getListRowBackgroundColor(_mcontext),
                        UserFunctions.getListRowBackgroundColor1(_mcontext)
                });

        // Both gradient ends get the same color, which gives a flat fill. A header colored from
        // "listbackcolor1" with text "listtextcolor1", or an item colored from "listbackcolor2",
        // is drawn this way.
        if (map.containsKey("Category")) {
            if (map.get("Category").equals("true")) {
                check.setVisibility(View.GONE);
                gradientDrawable = new GradientDrawable(mGradient,
                        new int[]{
                                UserFunctions.getColor(sharedPref.getString("listbackcolor1", null)),
                                UserFunctions.getColor(sharedPref.getString("listbackcolor1", null))
                        });

                title.setTextColor(Integer.parseInt(sharedPref.getString("listtextcolor1", null), 16) - 0x1000000);
            } else {
                // Visibility is set again because a recycled view may come from a header row,
                // where the checkbox was hidden.
                check.setVisibility(View.VISIBLE);

                gradientDrawable = new GradientDrawable(mGradient,
                        new int[]{
                                UserFunctions.getColor(sharedPref.getString("listbackcolor2", null)),
                                UserFunctions.getColor(sharedPref.getString("listbackcolor2", null))
                        });
                title.setTextColor(Integer.parseInt(sharedPref.getString("listtextcolor2", null), 16) - 0x1000000);
                check.setTextColor(Integer.parseInt(sharedPref.getString("listtextcolor2", null), 16) - 0x1000000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Color.parseColor needs the leading "#", so a stored "336699" becomes
                    // "#336699". The tint is applied only on Lollipop and later.
                    check.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + sharedPref.getString("listtextcolor2", null))));
                }
            }
        }


        String corner = sharedPref.getString("listcorner", null);

        String bordercolor = sharedPref.getString("listbordercolor", null);

        String borderwidth = sharedPref.getString("listborder", null);

        String listrowimage = sharedPref.getString("listrowimage", null);
        String titlesfont = sharedPref.getString("listtitlesfont", null);
        String titlesfontsize = sharedPref.getString("listtitlesfontsize", null);

        // Corners and border are applied after the category choice, so they affect whichever
        // gradient was chosen.
        if (corner.equals("1"))
            gradientDrawable.setCornerRadius(10f);

        // RRGGBB hex made opaque
        gradientDrawable.setStroke(Integer.parseInt(borderwidth), Integer.parseInt(bordercolor, 16) - 0x1000000);

        ImageLoader imageLoader = new ImageLoader(this.activity.getApplicationContext());

        // When a row image is set, it replaces the category gradient; the row is then drawn with
        // the image at a height of 65dp.
        if (!listrowimage.equals("")) {
            String upload_path = UserFunctions.getUrl(listrowimage);
            imageLoader.DisplayImage(upload_path, background);
            int maxheight = Math.round(UserFunctions.dipToPixels(activity.getApplicationContext(), 65));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, maxheight);
            background.setLayoutParams(params);
        } else {
            UserFunctions.setBg(vi, gradientDrawable);
        }


        // Names of four characters or fewer, missing files, or a false readFilePermission result
        // leave the default typeface.
        if (!titlesfont.equals("")) {
            File file = new File("/sdcard/Fonts/" + titlesfont);
            if (file.exists()) {
                if (titlesfont.length() > 4 && UserFunctions.readFilePermission(_mcontext)) {
                    Typeface myTypeface = Typeface.createFromFile(file);
                    title.setTypeface(myTypeface);
                }
            }
        }

        if (Integer.parseInt(titlesfontsize) > 0)
            title.setTextSize(Integer.parseInt(titlesfontsize));

        int height1 = UserFunctions.getHeight(title);


        // The literal "null" counts as empty. There is no subtitle, so the height is title height
        // plus 20dp. For example, at density 2.0 a 44-pixel title gives 44 + 40 = 84 pixels.
        if (!listbg.equals("") && !listbg.equals("null")) {
            String upload_path = UserFunctions.getUrl(listbg);
            ViewGroup.LayoutParams params = imgrow.getLayoutParams();
            final float scale = activity.
                    getApplicationContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (20 * scale + 0.5f);
            params.height = height1 + pixels;
            imgrow.setLayoutParams(params);
            imageLoader.DisplayImage(upload_path, imgrow);
        }


        return vi;
    }

}
