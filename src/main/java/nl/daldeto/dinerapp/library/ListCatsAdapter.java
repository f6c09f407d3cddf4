/*
 * Binds category rows to layout_item_options views, each with a title, a path subtitle and an
 * on/off switch that mirrors the row's Active value. A toggle by the user reports the new state
 * and the row position through ListCatsAdapterCallback. The static tocheck flag, shared by every
 * instance, tells toggles made by getView itself apart from those made by the user.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import nl.daldeto.dinerapp.R;

public class ListCatsAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;

    private Activity activity;

    /**
     * Static, so every instance shares it. The listener resets it to true after each change it
     * receives.
     */
    public static boolean tocheck = true;

    private ListCatsAdapterCallback callback;

    public ListCatsAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context context) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        _mcontext = context;
    }

    public interface ListCatsAdapterCallback{
        public void showAlert(final Boolean ischecked, final int position);
    }

    public void setCallback(ListCatsAdapterCallback _callback){
        callback = _callback;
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

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_item_options, null);

        final TextView title = (TextView) vi.findViewById(R.id.title);
        final TextView subtitle = (TextView) vi.findViewById(R.id.subtitle);

        final Switch sw = (Switch) vi.findViewById(R.id.switch1);
        sw.setSwitchTextAppearance(_mcontext, UserFunctions.getButtonSlideStyle(_mcontext));
        // getThumbDrawable exists only from API 16, so on older devices the thumb keeps its
        // default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            sw.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(_mcontext), PorterDuff.Mode.MULTIPLY);
        }

        item = data.get(position);

        // tocheck = false keeps the listener from reporting programmatic changes
        if (item.containsKey("Active")) {
            // Any Active value other than 'false' counts as on. setChecked is called only when the
            // state differs, because on a recycled view it fires the listener still attached for
            // the row the view showed before.
            if (item.get("Active").equals("false")) {
                if (sw.isChecked()) {
                    tocheck = false;
                    sw.setChecked(false);
                }
            } else {
                if (!sw.isChecked()) {
                    tocheck = false;
                    sw.setChecked(true);
                }
            }
        }
        // Setting all values in listview
        if (item.containsKey("Title"))
            title.setText(item.get("Title"));
        if (item.containsKey("Path"))
            subtitle.setText(item.get("Path"));

        // Attached after the state is set, so it reports this row's position. It replaces any
        // listener from an earlier bind.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    if (tocheck == true) {
                        callback.showAlert(isChecked, position);
                    }
                }
                tocheck = true;

            }
        });

        vi.setBackgroundColor(UserFunctions.getBackgroundColor(_mcontext));

        title.setTextColor(UserFunctions.getTintColor(_mcontext));
        subtitle.setTextColor(UserFunctions.getTextColor(_mcontext));
        // Resets the flag when setChecked fired no listener, as on a newly inflated view, so the
        // next user toggle is still reported.
        tocheck = true;
        return vi;
    }

    /**
     * Holds the row bound most recently; each getView call overwrites it.
     */
    HashMap<String, String> item;

    private Context _mcontext;
}
