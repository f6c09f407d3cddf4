/*
 * Binds a list of string maps to admin rows, or to member rows when the type is 3. Each row shows
 * "Email" as its title and, where the layout has a subtitle, "Companyname". Each getView call
 * reads the list style from the "SETTINGS" preferences and applies it: a bordered gradient or a
 * remote row image, text colors, fonts from /sdcard/Fonts and font sizes, a sized background
 * image, and a tinted icon. Nothing is cached between calls, so changed preferences show on the
 * next bind.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class ListCustomAdminsAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Inflater obtained from this adapter's activity.
	 */
	private LayoutInflater inflater=null;
	private Context _mcontext;
	/**
	 * A value of 3 picks the member layout and the add icon. Any other value picks the admin
	 * layout and the delete icon.
	 */
	private int typ;
	public ListCustomAdminsAdapter(Activity a, ArrayList<HashMap<String, String>> d,Context context,int type) {
		activity = a;
		data=d;
		typ=type;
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

	public boolean isEnabled(int position) {
		return true;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		
			// Type 3 inflates the member layout, which may have no subtitle view; subtitle is
			// null-checked for that case.
			if (convertView == null){
				if(typ == 3)
					vi = inflater.inflate(R.layout.layout_memberitem, null);
				else
					vi = inflater.inflate(R.layout.layout_adminitem, null);
			}
		TextView title = (TextView)vi.findViewById(R.id.title); // title
		TextView subtitle = (TextView)vi.findViewById(R.id.subtitle); // subtitle
		
		ImageView background = (ImageView)vi.findViewById(R.id.background); // background image
		ImageView imgrow = (ImageView)vi.findViewById(R.id.imgrow); // row image

		HashMap<String, String> map;
		map = data.get(position);
		// If a key is absent, the text is left as it is; on a recycled view that is the previous
		// row's text.
		if(map.containsKey("Email"))
			// Setting all values in listview
			title.setText(map.get("Email"));

		if(map.containsKey("Companyname") && subtitle != null)
			// Setting all values in listview
			subtitle.setText(map.get("Companyname"));

        // Mode 0 is private storage. Every style key below must already be stored: getString
        // returns null for a missing key, and the equals or parseInt call that follows would then
        // throw.
        SharedPreferences sharedPref = activity.getApplicationContext().getSharedPreferences("SETTINGS", 0);

        String listbg = sharedPref.getString("listbackgroundimagerow", null);

        // Only "1" gives a horizontal gradient; any other stored value gives top to bottom.
        String gradient = sharedPref.getString("listgradient", null).equals("1")?"LEFT_RIGHT":"TOP_BOTTOM";
        String titlesfont = sharedPref.getString("listtitlesfont", null);
        String subtitlesfont = sharedPref.getString("listsubtitlesfont", null);

        String corner = sharedPref.getString("listcorner", null);

        String bordercolor = sharedPref.getString("listbordercolor", null);

        String borderwidth = sharedPref.getString("listborder", null);

        String listrowimage = sharedPref.getString("listrowimage", null);
        String titlesfontsize = sharedPref.getString("listtitlesfontsize", null);
        String subtitlesfontsize = sharedPref.getString("listsubtitlesfontsize", null);

        GradientDrawable.Orientation mGradient = gradient.equals("LEFT_RIGHT")?GradientDrawable.Orientation.LEFT_RIGHT:GradientDrawable.Orientation.TOP_BOTTOM;


        // The two row colors form the gradient, which is used only when no row image is
        // configured.
        GradientDrawable gradientDrawable = new GradientDrawable(mGradient,
                new int[]{
                        UserFunctions.getListRowBackgroundColor(activity.getApplicationContext()),
                        UserFunctions.getListRowBackgroundColor1(activity.getApplicationContext())
                });

        if(corner.equals("1"))
            gradientDrawable.setCornerRadius(10f);

        // RRGGBB hex made opaque
        gradientDrawable.setStroke(Integer.parseInt(borderwidth), Integer.parseInt(bordercolor, 16) - 0x1000000);

        ImageLoader imageLoader = new ImageLoader(this.activity.getApplicationContext());

        // A non-empty row image is loaded into the background view at a fixed height of 65dp and
        // replaces the gradient. An empty value puts the gradient behind the whole row.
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


        title.setTextColor(UserFunctions.getListTitlesColor(_mcontext));

        if (subtitle != null)
            subtitle.setTextColor(UserFunctions.getListSubTitlesColor(_mcontext));

        if(!titlesfont.equals("")) {
            // A font is skipped if its name has four characters or fewer (such as ".ttf"), if the
            // file is missing, or if readFilePermission returns false.
            File file = new File("/sdcard/Fonts/" + titlesfont);
            if (file.exists()) {
                if (titlesfont.length() > 4 && UserFunctions.readFilePermission(_mcontext)) {
                    Typeface myTypeface = Typeface.createFromFile(file);
                    title.setTypeface(myTypeface);
                }
            }
        }

        if (subtitle != null) {
            if(!subtitlesfont.equals("")) {
                File file = new File("/sdcard/Fonts/" + subtitlesfont);
                if (file.exists()) {
                    if (subtitlesfont.length() > 4 && UserFunctions.readFilePermission(_mcontext)) {
                        Typeface myTypeface = Typeface.createFromFile(file);
                        subtitle.setTypeface(myTypeface);
                    }
                }
            }
            // A size of 0 or less keeps the layout's size. Positive values are in sp, the unit
            // that setTextSize uses by default.
            if(Integer.parseInt(subtitlesfontsize) > 0)
                subtitle.setTextSize(Integer.parseInt(subtitlesfontsize));
        }

        if(Integer.parseInt(titlesfontsize) > 0)
            title.setTextSize(Integer.parseInt(titlesfontsize));

        int height = 0;
        int height1 = UserFunctions.getHeight(title);
        if (subtitle != null)
            height = UserFunctions.getHeight(subtitle);

        // The literal "null" counts as empty. The image height is title height plus subtitle
        // height plus 20dp in pixels. For example, at density 2.0 the 20dp becomes (int) 40.5 =
        // 40, so title 50 and subtitle 30 give 120.
        if (!listbg.equals("") && !listbg.equals("null")) {
            String upload_path = UserFunctions.getUrl(listbg);
            ViewGroup.LayoutParams params = imgrow.getLayoutParams();
            final float scale = activity.
                    getApplicationContext().getResources().getDisplayMetrics().density;
            int pixels = (int) (20 * scale + 0.5f);
            params.height = height1 + height + pixels;
            imgrow.setLayoutParams(params);
            imageLoader.DisplayImage(upload_path, imgrow);
        }
        Drawable newIcon = _mcontext.getResources().getDrawable(R.drawable.ic_delete);
		if(typ==3) {
            newIcon = _mcontext.getResources().getDrawable(R.drawable.ic_add);
        }

        // SRC_ATOP paints the titles color over the icon's opaque pixels, so the icon matches the
        // title text.
        newIcon.setColorFilter(UserFunctions.getListTitlesColor(_mcontext.getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        ImageView imgDelete = (ImageView)vi.findViewById(R.id.delete);
        imgDelete.setImageDrawable(newIcon);
		return vi;
	}

}
