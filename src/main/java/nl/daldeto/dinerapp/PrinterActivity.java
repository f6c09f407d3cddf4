/*
 * Lets the user pick two Bluetooth printers from the device's paired devices and saves each
 * choice's address under "printer1" or "printer2" in the "PRINTERS" preferences. onCreate builds
 * the styled screen through setGeneral and setupView, then onResume calls updatePrinter, which
 * rebuilds the name and address lists and binds new spinner adapters through setAdapter. Each name
 * list runs parallel to an address list, with a "select" placeholder at index 0, so a spinner
 * position maps straight to the address at the same index. Fonts, sizes and text colors are read
 * from the "SETTINGS" preferences each time a row is drawn. The first1 and first2 flags separate
 * the first selection callback after binding, which restores the saved printer, from later picks
 * of position 0, which clear it.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

public class PrinterActivity extends Activity {
    
    String info = "";
    DatabaseHandler db;
    HashMap<String, String> user;
    SharedPreferences settings;
    LinearLayout back;
    /**
     * Bound to views in setupView and filled only when setAdapter attaches adapters.
     */
    Spinner printer1, printer2;
    /**
     * Despite the missing number, this adapter backs printer2; spinnerArrayAdapter1 backs
     * printer1.
     */
    ArrayAdapter<String>spinnerArrayAdapter;
    // Empty until updatePrinter finds paired devices, so the spinners can be bound either way.
    ArrayList<String> print1list = new ArrayList<String>(), print2list = new ArrayList<String>(),
            print1addresslist = new ArrayList<String>(), print2addresslist = new ArrayList<String>();
    ArrayAdapter<String>spinnerArrayAdapter1;
    /**
     * True until the first onItemSelected call after an adapter is bound; setAdapter sets both
     * back to true on every rebind.
     */
    boolean first1= true;
    boolean first2= true;
    
    /**
     * Loaded in setGeneral from "showheader", defaulting to false, which selects the overlay
     * action bar.
     */
    Boolean showHeader = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
    
    public void setupView(){
        // Must run before setContentView, because Window.requestFeature throws once content is
        // set, and because it creates settings and db, which are used further down.
        setGeneral();
        setContentView(R.layout.activity_printer);
        setBackground();
        setTitle(getString(R.string.printers));
        TextView print = (TextView) findViewById(R.id.title);
        printer1 = (Spinner) findViewById(R.id.print1);
        printer2 = (Spinner) findViewById(R.id.print2);
        // db is the handler created in setGeneral.
        user = db.getUserDetails();
        
        // A font applies only when the key holds a non-empty name, the file exists under
        // /sdcard/Fonts, the name is longer than four characters and read permission is granted:
        // "a.ttf" (length 5) passes, while ".ttf" (length 4) does not.
        if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
            File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
            if (fileFont.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                Typeface myfont = Typeface.createFromFile(fileFont);
            }
        }
        if(settings.contains("textfontsize")){
            // Integer.parseInt throws NumberFormatException when the stored text is not a whole
            // number, which would stop setupView here.
            int intsize = Integer.parseInt(settings.getString("textfontsize", null));
        }
        print.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        
        // Same check as above, this time applying the typeface to the title view.
        if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
            File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
            if (fileFont.exists() && settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                Typeface myfont = Typeface.createFromFile(fileFont);
                print.setTypeface(myfont);
            }
        }
        if(settings.contains("textfontsize")){
            int intsize = Integer.parseInt(settings.getString("textfontsize", null));
            // Only positive sizes are used; zero or a negative value keeps the size from the
            // layout. TextView.setTextSize(float) treats the number as scaled pixels.
            if(intsize > 0){
                print.setTextSize(intsize);
            }
        }
    }
    
    public void setGeneral() {
        // The same private "SETTINGS" file is read again inside the adapters and the background
        // task.
        settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        showHeader = settings.getBoolean("showheader", false);
        if(showHeader){
            UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
        } else {
            // Without the header, the ConOver style is applied and the action bar overlays the
            // content with a black background.
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseHandler(getApplicationContext());
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
    }
    
    public void setBackground(){
        back = (LinearLayout)findViewById(R.id.back);
        // Padding is in raw pixels, not density-independent units.
        back.setBackgroundColor(UserFunctions.getColor("ffffff"));
        back.setPadding(0, 50, 0, 0);
    }

    
    /**
     * updatePrinter replaces the list objects instead of clearing them, so a new adapter over the
     * current lists is built on each call; an older adapter would still point at the old lists.
     */
    public void setAdapter(){
        spinnerArrayAdapter1 = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner, print1list) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Each row rereads the preferences and, when a font applies, creates a new
                // Typeface from the file on every call.
                SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
                    File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                    if (fileFont.exists()&& settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface myfont = Typeface.createFromFile(fileFont);
                        ((TextView) v).setTypeface(myfont);
                    }
                }
                if(settings.contains("textfontsize")){
                    int intsize = Integer.parseInt(settings.getString("textfontsize", null));
                    if(intsize > 0){
                        ((TextView) v).setTextSize(intsize);
                    }
                }
                ((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
                    File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                    if (fileFont.exists()&& settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface myfont = Typeface.createFromFile(fileFont);
                        ((TextView) v).setTypeface(myfont);
                    }
                }
                if(settings.contains("textfontsize")){
                    int intsize = Integer.parseInt(settings.getString("textfontsize", null));
                    if(intsize > 0){
                        ((TextView) v).setTextSize(intsize);
                    }
                }
                return v;
            }
        };
        // The open list uses its own row layout, while the closed spinner uses R.layout.spinner.
        spinnerArrayAdapter1.setDropDownViewResource(R.layout.spinner_dropdown);
        printer1.setAdapter(spinnerArrayAdapter1);
        
        
        // Same styling as the first adapter, backed by print2list for the second spinner.
        spinnerArrayAdapter =new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner, print2list) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
                    File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                    if (fileFont.exists()&& settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface myfont = Typeface.createFromFile(fileFont);
                        ((TextView) v).setTypeface(myfont);
                    }
                }
                if(settings.contains("textfontsize")){
                    int intsize = Integer.parseInt(settings.getString("textfontsize", null));
                    if(intsize > 0){
                        ((TextView) v).setTextSize(intsize);
                    }
                }
                ((TextView) v).setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                return v;
            }
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                if(settings.contains("textfont") && !settings.getString("textfont", null).equals("")){
                    File fileFont = new File("/sdcard/Fonts/" + settings.getString("textfont", null));
                    if (fileFont.exists()&& settings.getString("textfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext())) {
                        Typeface myfont = Typeface.createFromFile(fileFont);
                        ((TextView) v).setTypeface(myfont);
                    }
                }
                if(settings.contains("textfontsize")){
                    int intsize = Integer.parseInt(settings.getString("textfontsize", null));
                    if(intsize > 0){
                        ((TextView) v).setTextSize(intsize);
                    }
                }
                return v;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        printer2.setAdapter(spinnerArrayAdapter);
        // Rebinding happens on each onResume, so the next selection callback is treated as the
        // first one again and restores rather than clears.
        first1 = true;
        first2 = true;
        
        printer1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Child 0 of the spinner is the view showing the current selection; its color
                    // is reset each time the selection changes.
                    TextView text = ((TextView)parent.getChildAt(0));
                text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                // Any position above 0 is a real device. For example, with lists ["select", "P -
                // AA:BB", ...], position 1 stores print1addresslist.get(1), which is "AA:BB".
                if(position > 0){
                    Editor editor = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE).edit();
                    editor.putString("printer1", print1addresslist.get(position));
                    editor.commit();
                } else {
                    // Position 0 after the first callback means the user chose the placeholder, so
                    // the saved printer is cleared to an empty string.
                    if(!first1){
                        Editor editor = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE).edit();
                        editor.putString("printer1", "");
                        editor.commit();
                    } else {
                        // First call: restore the saved printer selection
                        SharedPreferences settings = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE);
                        if(!settings.getString("printer1", "").equals("")){
                            for(int i = 0; i < print1list.size(); i++){
                                // Loops over print1list but indexes print1addresslist; the two
                                // have the same length because updatePrinter fills them together.
                                // setSelection causes a later callback with that position, which
                                // saves the same address again. If the saved address is not among
                                // the paired devices, the spinner stays on 0 and the stored value
                                // is kept.
                                if(settings.getString("printer1", "").equals(print1addresslist.get(i))){
                                    printer1.setSelection(i);
                                }
                            }
                        }
                    }
                }
                // Set after either branch, so only the first callback after binding restores
                // rather than clears.
                first1 = false;
            }
            public void onNothingSelected(AdapterView<?> parent) {/** Do Nothing **/}
        });
        
        // Mirrors the first listener, using the "printer2" key, print2addresslist and first2.
        printer2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    TextView text = ((TextView)parent.getChildAt(0));
                text.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                if(position > 0){
                    Editor editor = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE).edit();
                    editor.putString("printer2", print2addresslist.get(position));
                    editor.commit();
                } else {
                    if(!first2){
                        Editor editor = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE).edit();
                        editor.putString("printer2", "");
                        editor.commit();
                    } else {
                        // First call: restore the saved printer selection
                        SharedPreferences settings = getSharedPreferences("PRINTERS", Context.MODE_PRIVATE);
                        if(!settings.getString("printer2", "").equals("")){
                            for(int i = 0; i < print2list.size(); i++){
                                if(settings.getString("printer2", "").equals(print2addresslist.get(i))){
                                    printer2.setSelection(i);
                                }
                            }
                        }
                    }
                }
                // As with first1, only the first callback after binding takes the restore branch.
                first2 = false;
            }
            public void onNothingSelected(AdapterView<?> parent) {/** Do Nothing **/}
        });
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so devices paired while the user was away from the screen show up.
        updatePrinter();
    }
    
    
    public void updatePrinter(){
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        // With no paired devices, the lists keep their previous contents (empty on first run), a
        // toast is shown, and adapters are still bound below.
        if(pairedDevices.size() > 0){
            // New lists each time, each with the placeholder at index 0, so spinner position i and
            // address list index i refer to the same device.
            print1list = new ArrayList<String>();
            print2list = new ArrayList<String>();
            print1addresslist = new ArrayList<String>();
            print2addresslist = new ArrayList<String>();
            print1list.add(getString(R.string.select));
            print2list.add(getString(R.string.select));
            print1addresslist.add(getString(R.string.select));
            print2addresslist.add(getString(R.string.select));
            for(BluetoothDevice bt : pairedDevices){
                // BluetoothDevice.getName returns null when the name is unknown, which turns into
                // the text "null - " followed by the address.
                String name = bt.getName() + " - " + bt.getAddress();
                print1list.add(name);print1addresslist.add(bt.getAddress());}
            // A second pass over the same unchanged set yields the same order, so both spinners
            // list the devices identically.
            for(BluetoothDevice bt : pairedDevices){
                String name = bt.getName() + " - " + bt.getAddress();
                print2list.add(name);print2addresslist.add(bt.getAddress());}
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_printers), Toast.LENGTH_LONG);
            // Shown at the top center, offset 150 pixels down.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
        }
        // Called in both branches, which also resets the first flags.
        setAdapter();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tints the menu with the header icon color; returning true shows the menu.
        MenuColorizer.colorMenu(this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()), 204);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            // Passing zero for both animations turns off the exit transition.
            overridePendingTransition(0, 0);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Loads the background image named by "generalbackgroundimage" on a worker thread.
     * onPostExecute runs on the UI thread and applies the result to the back layout.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;
        @Override
        protected void onPreExecute() {
            }
        protected Drawable doInBackground(String... args) {
            SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            String path = settings.getString("generalbackgroundimage", null);
            try {
                // An IOException is ignored and null is returned, so the background is cleared
                // instead of set.
                return UserFunctions.drawableFromUrl(path);
            } catch (IOException e) {/** Do Nothing **/}
            return null;
        }
        
        protected void onPostExecute(Drawable background) {
            // View.setBackground exists only from API 16 (JELLY_BEAN); older versions use
            // setBackgroundDrawable.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                back.setBackgroundDrawable(background);
            } else {
                back.setBackground(background);
            }
        }
    }
}
