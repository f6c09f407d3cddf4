/*
 * Shows the user's check categories in a list and lets each one be switched on or off through a
 * web service. onCreate runs setupView, which applies the header and theme settings, builds the
 * ListCatsAdapter over itemsList and starts AttemptLoadList, while AttemptBackground may load a
 * background image in parallel. When a row is toggled, showAlert stores that row's id, new value
 * and Own flag in fields and starts AttemptChangeActive, whose reply also carries the updated
 * category list. Both network tasks parse JSON off the main thread into their own list and only
 * move it into itemsList in onPostExecute, then report the outcome with a toast.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.ListCatsAdapter;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesActivity extends Activity implements ListCatsAdapter.ListCatsAdapterCallback{

   /**
    * Both service URLs are built once, when the class is loaded; LIST_URL returns the categories,
    * and ACTIVE_URL changes one category's active state and returns the list again.
    */
   private static String LIST_URL = UserFunctions.getWebserviceUrl("GetCheckCategories");
   private static String ACTIVE_URL = UserFunctions.getWebserviceUrl("GetCheckCategoriesChange");

    SharedPreferences settings;
    DatabaseHandler db;

    JSONParser jsonParser = new JSONParser();
    /**
     * Backing list shared with the adapter by reference; it is only cleared or filled on the main
     * thread and followed by notifyDataSetChanged, so the adapter never sees a half-built list.
     */
    ArrayList<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
    ListView list;
    ListCatsAdapter adapter;
    /**
     * One dialog field serves both network tasks: each onPreExecute creates and shows a new dialog
     * here, and the matching onPostExecute dismisses the one stored here.
     */
    private ProgressDialog pDialog;
    String title;
    HashMap<String,String> user;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    final Handler myHandler = new Handler();
    RelativeLayout back;
    /**
     * Request values for AttemptChangeActive; showAlert sets them before starting the task, which
     * reads them on its background thread.
     */
    String optionid,value;
    /**
     * Written by AttemptChangeActive in the background and read in its onPostExecute to pick an
     * extra line for the saved toast.
     */
    int typeanswer = 0;
    HashMap<String,String> item  = new HashMap<String,String>();
    String own = "false";
    /**
     * Read from the showheader preference in setGeneral; false turns the action bar into a
     * transparent overlay and makes setBackground add top padding.
     */
    Boolean showHeader = true;

    /**
     * Posted by refreshItems so the adapter refresh runs on the handler's main thread.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    /**
     * Order matters: setGeneral must run before setContentView because Window.requestFeature is
     * only accepted before content is added, and it also creates db, which getUserDetails below
     * needs; setBackground then needs the inflated layout.
     */
    public void setupView(){

        setGeneral();
        setContentView(R.layout.activity_list);
        setBackground();
        title = getResources().getString(R.string.cats);
        setTitle(title);

        adapter = new ListCatsAdapter(CategoriesActivity.this, itemsList,getApplicationContext());
        list=(ListView)findViewById(R.id.listView);
        adapter.setCallback(CategoriesActivity.this);
        list.setAdapter(adapter);
        RelativeLayout main = (RelativeLayout)findViewById(R.id.list);
        main.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        user = db.getUserDetails();
        new AttemptLoadList().execute();

    }

    public void setGeneral(){

        // Settings come from the SETTINGS preferences file opened in private mode (0).
        settings = getSharedPreferences("SETTINGS",0);

        showHeader = settings.getBoolean("showheader",false);

        if(showHeader) {

            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());

        }
        else{

            // Without a header the action bar overlays the content, and both its normal and
            // stacked backgrounds are made fully transparent.
            getTheme().applyStyle(R.style.ConOver,true);
            getWindow().requestFeature(
                    Window.FEATURE_ACTION_BAR_OVERLAY);

            getActionBar()
                    .setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

        }

        // The up arrow is shown in both header modes and is handled in onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DatabaseHandler(getApplicationContext());

        View view = findViewById(android.R.id.content).getRootView();
        UserFunctions.setHeader(getApplicationContext(), view);
        UserFunctions.setBackButton(getApplicationContext(), view);

    }

    public void setBackground(){

        LinearLayout main = (LinearLayout)findViewById(R.id.vi);
        main.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
        back = (RelativeLayout)findViewById(R.id.list);
        // An empty generalbackgroundimage preference means no image; otherwise the list and its
        // container are made transparent so the image set on the RelativeLayout shows through.
        if(!settings.getString("generalbackgroundimage",null).equals("")) {
            // the list view is not assigned yet when this runs from setupView
            list = (ListView)findViewById(R.id.listView);
            list.setBackgroundColor(getResources().getColor(R.color.trans));
            main.setBackgroundColor(getResources().getColor(R.color.trans));

            // Runs on the thread pool so the image download does not wait behind AttemptLoadList,
            // which is started with the default serial execute.
            new AttemptBackground().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        if(!showHeader) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Top padding is the screen height divided by heightheader, so content starts below
            // the overlaid action bar; for a 1920-pixel-high display and heightheader 8 the
            // padding is 1920 / 8 = 240 pixels.
            main.setPadding(0, size.y / settings.getInt("heightheader", 0), 0, 0);
        }

    }

    /**
     * Takes the row at pos in itemsList and its new state; value becomes the text "true" or
     * "false", and the row's Id and Own entries are copied into the fields that
     * AttemptChangeActive sends.
     */
    public void showAlert(final Boolean val,final int pos){

        HashMap<String,String> map = itemsList.get(pos);
        optionid = map.get("Id").toString();

        value = ""+val;

        own = map.get("Own").toString();
        new AttemptChangeActive().execute();
    }

    /**
     * Posts the adapter refresh to the main-thread handler, so it can be called from any thread.
     */
    public void refreshItems(){
        myHandler.post(myRunnable);
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        int id = item.getItemId();
        switch(id){

            // The up button closes the screen; overridePendingTransition(0, 0) right after finish
            // turns off the closing animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Returning true lets the options menu be shown, although no items are added to it here.
        return true;
    }

    /**
     * Reads the background image URL from the preferences off the main thread and sets the
     * resulting Drawable on the RelativeLayout field back.
     */
    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Drawable doInBackground(String... args) {

            // This local back is the Drawable and shadows the activity's RelativeLayout field,
            // hence the qualified CategoriesActivity.this.back in onPostExecute.
            Drawable back = null;
            SharedPreferences settings = getSharedPreferences("SETTINGS",0);
            String url = settings.getString("generalbackgroundimage", null);
            try {
                // On an IOException back stays null, and the layout keeps its background color.
                back = UserFunctions.drawableFromUrl(url);
            } catch (IOException e) {}


            return back;

        }

        protected void onPostExecute(Drawable back) {
            if (back == null) {
                return;
            }

            // setBackground exists only from API 16 (Jelly Bean), so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                CategoriesActivity.this.back.setBackgroundDrawable(back);

            } else {

                CategoriesActivity.this.back.setBackground(back);

            }


        }

    }

    /**
     * Sends one category's new active state and, on success, replaces the whole list with the
     * categories returned in the same reply.
     */
    class AttemptChangeActive extends AsyncTask<String, String, String> {

        boolean failure = false;
        ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CategoriesActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            // Non-cancelable, so the user cannot touch the list while the change is being saved.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args)
        {

            try
            {

                HashMap<String,String> user = db.getUserDetails();
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // These values are dereferenced directly, so the stored user needs an id,
                // companyid and lang.
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("parcid", user.get("companyid").toString()));
                params.add(new BasicNameValuePair("catid", optionid));
                params.add(new BasicNameValuePair("own", own));
                params.add(new BasicNameValuePair("active", value));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));


                // A null result from makeHttpRequest skips this block and the method returns null,
                // which onPostExecute treats as no server or no network.
                JSONObject json = jsonParser.makeHttpRequest(ACTIVE_URL, "GET", params);

                if (json != null) {
                    // A missing ErrorCode or Mail key throws JSONException, which the catch turns
                    // into "ERR1000".
                    String res = json.getString("ErrorCode");

                    typeanswer = 0;
                    if (json.getString("Mail").equals("true")) {
                        // typeanswer is only ever set to 0 or 2 here; the branches for 1 and 3 in
                        // onPostExecute only apply if it is set elsewhere.
                        typeanswer = 2;
                    }


                    // The categories are collected here and moved into itemsList on the main
                    // thread in onPostExecute.
                    if (res.equals("0")) {


                        // Getting array of categories
                        JSONArray jarray = json.getJSONArray("CheckCategories");

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            // putCats fills a fresh map for each JSON object, so every row gets
                            // its own map.
                            HashMap<String, String> map = UserFunctions.putCats(new HashMap<String, String>(), c);

                            loaded.add(map);
                        }

                    }

                    return res;
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                // ERR1000 then goes through Errors.getError in onPostExecute like any server error
                // code.
                return "ERR1000";
            }
             return null;

        }

        protected void onPostExecute(String errorCode) {
            // dismiss the dialog
            pDialog.dismiss();
            // A non-null code other than "0" is turned into a message by Errors.getError.
            if (errorCode != null) {
                // Only code "0" applies the returned list; for example, a reply with Mail "true"
                // sets typeanswer to 2, and the saved message gets the optionmail line appended.
                if (errorCode.equals("0")) {
                    {
                        itemsList.clear();
                        itemsList.addAll(loaded);
                        adapter.notifyDataSetChanged();

                        String message = getResources().getString(R.string.editsaved);

                        if (typeanswer == 2) {
                            message = message + "\n" + getResources().getString(R.string.optionmail);

                        }
                        if (typeanswer == 1) {
                            message = message + "\n" + getResources().getString(R.string.optioncontact);

                        }
                        if (typeanswer == 3) {
                            message = message + "\n" + getResources().getString(R.string.optionavailable);

                        }

                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
                        // Toasts in this class are placed top-centre, 150 pixels down.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                        toast.show();

                        refreshItems();
                    }
                }
                else {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
            else{
                // With no JSON reply, isOnline decides whether the toast blames the server or the
                // missing connection.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }





        }
    }

    /**
     * Fetches the category list for the stored user when the screen opens; the request carries
     * only the user id and language.
     */
    class AttemptLoadList extends AsyncTask<String, String, String> {

        boolean failure = false;
        ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(CategoriesActivity.this);
            pDialog.setMessage(getResources().getString(R.string.load_status));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            HashMap<String, String> user = db.getUserDetails();
            db.getParcWithId(user.get("companyid"));

            try
            {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // toString is called on id and lang directly, so the stored user must have both.
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));
                params.add(new BasicNameValuePair("language", user.get("lang").toString()));

                // getting JSON Object
                JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);
                if(json!= null)
                {
                    String res = json.getString("ErrorCode");
                    // Collected here and moved into itemsList on the main thread; only a "0"
                    // response leaves items in the list.
                    if (res.equals("0")) {

                        // Getting array of categories
                        JSONArray jarray = json.getJSONArray("CheckCategories");

                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject c = jarray.getJSONObject(i);
                            HashMap<String, String> map = UserFunctions.putCats(new HashMap<String, String>(), c);

                            loaded.add(map);
                        }

                    }

                    return res;
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;
        }

        protected void onPostExecute(String errorCode) {
            // dismiss the dialog
            pDialog.dismiss();
            if (errorCode != null) {
                // Any non-null code clears the list first, so an error reply leaves the screen
                // empty rather than showing old rows.
                itemsList.clear();
                if (errorCode.equals("0")) {
                    itemsList.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
                if (errorCode.equals("0")) {

                    if (errorCode.equals("ERR1000")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
                    } else {

                        // An empty list is reported with a toast.
                        if (itemsList.size() == 0) {
                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                            toast.show();
                        } else {

                            refreshItems();

                        }
                    }
                }
                else{

                    // Non-zero codes, including ERR1000 from a parse failure, are turned into a
                    // message by Errors.getError.
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();

                }
            }
            else{
                if (UserFunctions.isOnline(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }

        }
    }

}
