/*
 * Shows a list mixing section header rows and item rows built from TransactionObject values, each
 * kind with its own layout. Items are appended through addItem or addSectionHeaderItem; the latter
 * records the new index in sectionHeader so getItemViewType can tell the two kinds apart. getView
 * styles freshly inflated item rows from a JSON object stored under "parcs" in the "Selectparc"
 * preferences, then fills in the name, amount and an optional icon. If that JSON cannot be read,
 * the catch branch still builds the rows, without styling.
 */
package nl.daldeto.dinerapp.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import nl.daldeto.dinerapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionSelectParcAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private ArrayList<TransactionObject> mData = new ArrayList<TransactionObject>();
    /**
     * Indices of header rows in mData. They stay valid because this adapter only appends, so no
     * entry ever shifts position.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private LayoutInflater mInflater;
    private Context mContext;

    public SectionSelectParcAdapter(Context c) {
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = c;
    }

    public void addItem(final TransactionObject item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final TransactionObject item) {
        mData.add(item);
        // The header's index is the last slot right after the add; e.g. the third item added is
        // recorded as 2.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types the ListView keeps a separate recycle pool for each, so the
        // convertView passed to getView has the layout of the requested type and its tagged
        // ViewHolder fits it.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public TransactionObject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int type = getItemViewType(position);
        SharedPreferences settingsData = mContext.getSharedPreferences("Selectparc", 0);
        // The default "0" is not a JSON object. With nothing stored, new JSONObject throws and the
        // catch branch builds plain rows.
        String response = settingsData.getString("parcs", "0");
        JSONObject d = new JSONObject();

        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);

                // Styling happens only when a row is inflated; a reused view keeps the colours,
                // font and size it was given when first created.
                if (convertView == null) {
                    holder = new ViewHolder();

                    switch (type) {
                        case TYPE_ITEM:
                            convertView = mInflater.inflate(R.layout.section_row_item, null);

                            holder.textView = (TextView) convertView.findViewById(R.id.txtName);
                            holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
                            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                            // TitleColor is a six-digit hex string. Subtracting 16777216 sets the
                            // alpha byte to FF, e.g. "000000" becomes −16777216, which is opaque
                            // black.
                            holder.textView.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16) - 16777216);
                            holder.txtValue.setTextColor(Integer.parseInt(json.getString("TitleColor").toString(), 16) - 16777216);
                            if (!json.getString("TitleFont").toString().equals("")) {
                                File file = new File("/sdcard/Fonts/" + json.getString("TitleFont").toString());
                                // The font file under /sdcard/Fonts is used only if it exists and
                                // its name is longer than four characters.
                                if (file.exists() && json.getString("TitleFont").toString().length() > 4) {
                                    Typeface font = Typeface.createFromFile(file);
                                    holder.textView.setTypeface(font);
                                    holder.txtValue.setTypeface(font);
                                }
                            }
                            // A positive TitleFontSize sets the name size, and the value text is
                            // two units smaller, e.g. 16 gives 14 for txtValue.
                            if (Integer.parseInt(json.getString("TitleFontSize").toString()) > 0) {
                                holder.textView.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()));
                                holder.txtValue.setTextSize(Integer.parseInt(json.getString("TitleFontSize").toString()) - 2);
                            }
                            break;
                        case TYPE_HEADER:
                            convertView = mInflater.inflate(R.layout.section_header_item, null);
                            holder.textView = (TextView) convertView.findViewById(R.id.textSeparator);
                            break;
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If the exception came after inflation, the convertView and partly filled holder
                // from the try block are kept. Otherwise a row of the right type is inflated here,
                // and a holder is taken from its tag or built from its views.
                if (convertView == null) {
                    convertView = mInflater.inflate(type == TYPE_HEADER ? R.layout.section_header_item : R.layout.section_row_item, null);
                }
                if (holder == null) {
                    holder = (ViewHolder) convertView.getTag();
                }
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(type == TYPE_HEADER ? R.id.textSeparator : R.id.txtName);
                    if (type == TYPE_ITEM) {
                        holder.txtValue = (TextView) convertView.findViewById(R.id.txtValue);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                    }
                }
                convertView.setTag(holder);
            }
        }
        if (type == TYPE_ITEM) {
            // A typ of "2" shows iconselect2. Any other value clears the image so a recycled row
            // does not keep the icon of an earlier item.
            if(mData.get(position).getTyp().equals("2")) {
                holder.imageView.setImageResource(R.drawable.iconselect2);
            } else {
                holder.imageView.setImageDrawable(null);
            }
            holder.textView.setText(mData.get(position).gettName());
            // Concatenating with an empty string turns the amount into display text.
            holder.txtValue.setText("" + mData.get(position).getAmount());
        } else if (type == TYPE_HEADER) {
            holder.textView.setText(mData.get(position).gettName());
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView txtValue;
        public ImageView imageView;
    }
}
