/*
 * Shows one switch row per map, with a title and a checked state taken from its "Active" value,
 * and reports user toggles through a callback given to setCallback. A recycled row still carries
 * the previous row's listener. So before the code changes a switch's state, it clears the static
 * tocheck flag, which makes that listener skip the callback, and it restores the flag once the new
 * listener is in place.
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

public class ListNotificationsAdapter extends BaseAdapter {

    public interface ListNotificationsAdapterCallback {
        void changeValue(final Boolean value, final int position);
    }

    private ListNotificationsAdapterCallback callback;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater = null;
    /**
     * Static, so every adapter instance shares it; false means the next check change came from
     * binding rather than from the user.
     */
    public static boolean tocheck = true;
    /**
     * Map of the row bound most recently, replaced on each getView call.
     */
    HashMap<String, String> item;
    private Context mContext;

    public ListNotificationsAdapter(Activity a, ArrayList<HashMap<String, String>> d, Context mContext) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = mContext;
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
            vi = inflater.inflate(R.layout.layout_item_notifications, null);


        TextView text1 = (TextView) vi.findViewById(R.id.title);

        Switch switchview = (Switch) vi.findViewById(R.id.switch1);
        switchview.setSwitchTextAppearance(mContext,UserFunctions.getButtonSlideStyle(mContext));

        // The thumb is tinted only on API 16 and later, where getThumbDrawable is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            switchview.getThumbDrawable().setColorFilter(UserFunctions.getButtonSlideColor(mContext), PorterDuff.Mode.MULTIPLY);
        }

        item = data.get(position);

        // "false" unchecks the switch and any other value checks it; without an Active key the
        // switch keeps its recycled state.
        if(item.containsKey("Active")) {
            if (item.get("Active").equals("false")) {
                    //not on, switch off
                if (switchview.isChecked()) {
                    tocheck = false;
                    switchview.setChecked(false);
                }
            } else {
                    //on, switch on
                if (!switchview.isChecked()) {
                    tocheck = false;
                    switchview.setChecked(true);
                }
            }
        }


        if(item.containsKey("Title")) {
            text1.setText(item.get("Title"));
        }



        // Captures this row's position and replaces the listener left on the recycled row.
        switchview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // With no callback set, toggles are ignored, and the flag is still reset so a
                // later user toggle gets reported.
                if (callback != null && tocheck) {
                    callback.changeValue(isChecked, position);
                }
                tocheck = true;
            }
        });

        vi.setBackgroundColor(UserFunctions.getBackgroundColor(mContext));
        text1.setTextColor(UserFunctions.getTintColor(mContext));
        // On a freshly inflated row no listener existed when setChecked ran, so the flag may still
        // be false here; resetting it keeps the first user toggle from being dropped.
        tocheck = true;
        return vi;
    }

    /**
     * May be called after construction; until then, toggles are not reported.
     */
    public void setCallback(ListNotificationsAdapterCallback callback) {
        this.callback = callback;
    }
}
