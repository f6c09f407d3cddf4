/*
 * Binds a list of complaint JSON objects to rows that hold a title and an on/off switch, styled
 * with colors from UserFunctions. getView fills each row from the object at its position. It also
 * installs a listener that reports user toggles through the optional callback set with
 * setCallback. The static tocheck flag is shared by every row and every instance of the adapter.
 */
package nl.daldeto.dinerapp.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import nl.daldeto.dinerapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ListComplaintAdapter extends BaseAdapter {

    private Activity activity;
    // false while the switch state is set from the data, so no callback fires
    public static boolean tocheck=true;
    private ArrayList<JSONObject> data;
    private LayoutInflater inflater = null;
    private Context _mcontext;
    private ListComplaintAdapterCallback callback;

    /**
     * Receives the new switch state and the row position. Nothing is reported while no callback
     * has been set.
     */
    public interface ListComplaintAdapterCallback {
        public void onToggle(final Boolean isChecked,final int position);
    }

    public ListComplaintAdapter(Activity a, ArrayList<JSONObject> d,Context context) {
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

    /**
     * Reassigned on each getView call, so it holds whichever row was bound last.
     */
    JSONObject item;
    public void setCallback(ListComplaintAdapterCallback callback) {
        this.callback = callback;
    }


    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * A recycled convertView still carries the listener from its earlier position. The flag is
     * cleared before setChecked so that stale listener stays silent, and a new listener that
     * captures this position then replaces it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_item_complaint, null);
        }

        TextView title = (TextView)vi.findViewById(R.id.title); // title
        final Switch switch1 = (Switch) vi.findViewById(R.id.switch1);

        switch1.setSwitchTextAppearance(_mcontext,UserFunctions.getButtonSlideStyle(_mcontext));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable thumbDrawable = switch1.getThumbDrawable();
            thumbDrawable.setColorFilter(UserFunctions.getButtonSlideColor(_mcontext), PorterDuff.Mode.MULTIPLY);
        }
        try {
            item = data.get(position);
            title.setText(item.getString("Text"));
            tocheck=false;
            // A Deleted value of "true" shows the switch off. Any other value, including "false",
            // shows it on.
            if (item.getString("Deleted").equals("true")) {
                switch1.setChecked(false);
            } else {
                switch1.setChecked(true);
            }
            switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (callback != null) {
                        if (tocheck) {
                            callback.onToggle(isChecked, position);
                        }
                    }
                    // A stale listener fired by setChecked also ends up here, so the flag must be
                    // reset to true before the next user touch.
                    tocheck=true;
                }
            });
            tocheck=true;

            vi.setBackgroundColor(UserFunctions.getBackgroundColor(_mcontext));
            title.setTextColor(UserFunctions.getTintColor(_mcontext));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vi;
    }
}
