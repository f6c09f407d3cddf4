/*
 * Builds an order, reservation or payment form from a settings map that the company or raster
 * screens leave in static fields, and prefills it from the local user or from the waiter's chosen
 * customer. Send first runs checkFields. AttemptSend then collects every parameter on the UI
 * thread, makes the GET request in the background and turns the ErrorCode into a toast. On success
 * it clears the shared cart state in ListMenuSubItemsActivity, the slot selection in ListActivity
 * and the customer in NewOrderActivity, and then leaves the screen. onCreate needs setGeneral to
 * run before setContentView, because the window feature is requested and db is created there.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order, reservation and payment form. The fields shown are the Inter* settings of the company
 * (Intername "true" shows the name, Interextra1..10 are extra questions, Inter1req..10req make them
 * required). Send posts the form with the cart of ListMenuSubItemsActivity, the reservation details
 * of the caller (table, raster slot, members) or the open orders to pay, to GetInteraction.
 */
public class InteractionActivity extends Activity {

    /**
     * Resolved per instance from the GetInteraction service name.
     */
    String INTERACTION_URL = UserFunctions.getWebserviceUrl("GetInteraction");

    /**
     * Never null after onCreate, so the getString and getBoolean calls get their defaults when the
     * activity was started without extras.
     */
    Bundle extras;
    /**
     * The map that value() reads every Inter* setting from.
     */
    HashMap companyHash;
    DatabaseHandler db;
    /**
     * The "SETTINGS" preferences; showheader and valuta are read from them.
     */
    SharedPreferences settings;
    ProgressDialog pDialog;
    Boolean showHeader = true;

    /** Only paying open orders (ListActivity): no form fields. */
    boolean openorderonly;
    /**
     * The form is for a reservation of raster slots: the settings come from RasterActivity, and
     * the selected slots are sent.
     */
    boolean raster;
    /** The cart goes with the form. */
    boolean sendCart;

    // The fixed fields, their company flag and their parameter name, in the same order.
    EditText[] fields = new EditText[11];
    /**
     * FLAGS[n], PARAMS[n] and fields[n] describe the same field, as do hints[n] and prefill[n] in
     * onCreate, so all five must keep this order and the length of eleven.
     */
    static final String[] FLAGS = {"Intercompany", "Intername", "Interaddress", "Interzip", "Intercity",
            "Interphone", "Intermobile", "Interage", "Interbirth", "Interemail", "Interroom"};
    static final String[] PARAMS = {"company", "name", "address", "zip", "city", "phone", "mobile", "age",
            "birth", "email", "room"};
    RadioGroup gender;
    RadioButton man;
    RadioButton woman;
    /** The answer views of the extra questions 1..10 (null when not asked). */
    View[] answers = new View[11];
    /**
     * Set in doInBackground when the code is ERR500, and shown by onPostExecute.
     */
    String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started without extras, the activity gets an empty bundle, so every lookup below falls
        // back to its default.
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // Must come before setContentView: it requests a window feature, which Android allows only
        // before the content is set, and it creates db, which is used further down.
        setGeneral();
        setContentView(R.layout.activity_interaction);

        openorderonly = extras.getBoolean("openorderonly", false);
        raster = extras.getBoolean("raster", false);
        // The cart goes only when not paying open orders, the form is not a raster reservation or
        // comes with the "menu" extra, and the cart has lines. For example, a raster reservation
        // without "menu" sends no cart, even when items were ordered.
        sendCart = !openorderonly && (!raster || extras.getBoolean("menu", false))
                && !ListMenuSubItemsActivity.orderList.isEmpty();

        // The form settings: of the raster object, else of the company (as ListSubItemsActivity
        // picks it).
        if (raster) {
            // A static field set by RasterActivity; it is null if that screen never filled it.
            companyHash = RasterActivity.companyHash;
        } else {
            companyHash = CompanyActivity.companyHash;
            if (companyHash == null || companyHash.isEmpty()) {
                companyHash = CompanySmallActivity.companyHash;
            }
        }
        // Paying open orders (ListActivity) may come without any company opened.
        if (companyHash == null) {
            // With an empty map, value() gives "" for every key, so no field or question is shown.
            companyHash = new HashMap();
        }

        String title = extras.getString("title");
        // A missing or empty title, or the text "null", falls back to the company's Intertitle.
        if (title == null || title.equals("") || title.equals("null")) {
            title = value("Intertitle");
        }
        setTitle(title);

        TextView intertitle = (TextView) findViewById(R.id.intertitle);
        intertitle.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        // When only paying, the title view stays empty.
        if (!openorderonly) {
            intertitle.setText(value("Intertitle"));
        }
        TextView interdesc = (TextView) findViewById(R.id.interdesc);
        interdesc.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        String desc = extras.getString("desc");
        // Only a missing extra or the text "null" falls back; an empty desc extra is shown as it
        // is.
        if (desc == null || desc.equals("null")) {
            desc = openorderonly ? "" : value("Interdesc");
        }
        interdesc.setText(desc);
        TextView overview = (TextView) findViewById(R.id.overview);
        overview.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        // getOverview reads the valuta from settings, which setGeneral has loaded.
        overview.setText(getOverview());

        fields[0] = (EditText) findViewById(R.id.company);
        fields[1] = (EditText) findViewById(R.id.name);
        fields[2] = (EditText) findViewById(R.id.address);
        fields[3] = (EditText) findViewById(R.id.zip);
        fields[4] = (EditText) findViewById(R.id.city);
        fields[5] = (EditText) findViewById(R.id.phone);
        fields[6] = (EditText) findViewById(R.id.mobile);
        fields[7] = (EditText) findViewById(R.id.age);
        fields[8] = (EditText) findViewById(R.id.birth);
        fields[9] = (EditText) findViewById(R.id.email);
        fields[10] = (EditText) findViewById(R.id.room);
        int[] hints = {R.string.company, R.string.name, R.string.address, R.string.zip, R.string.city,
                R.string.phone, R.string.mobile, R.string.age, R.string.birth, R.string.your_mail, R.string.room};

        // Filled in from the user, or in the waiter's flow from the customer chosen there.
        HashMap<String, String> user = db.getUserDetails();
        // Mobile and birth are never prefilled.
        String[] prefill = {user.get("companyname"), user.get("name"), user.get("address"), user.get("zip"),
                user.get("city"), user.get("phone"), "", user.get("age"), "", user.get("email"), user.get("room")};
        // In the waiter's flow, String.valueOf turns a missing customer key into "null", which the
        // loop below skips like a missing user value.
        if (NewOrderActivity.customer != null) {
            HashMap customer = NewOrderActivity.customer;
            prefill = new String[]{String.valueOf(customer.get("company")), String.valueOf(customer.get("name")),
                    String.valueOf(customer.get("address")), String.valueOf(customer.get("zip")),
                    String.valueOf(customer.get("city")), String.valueOf(customer.get("phone")), "", "", "",
                    String.valueOf(customer.get("email")), ""};
        }
        // Sets the hint, colour and prefill of each field, then hides it unless its company flag
        // is "true".
        for (int n = 0; n < fields.length; n++) {
            fields[n].setHint(hints[n]);
            fields[n].setTextColor(UserFunctions.getTextColor(getApplicationContext()));
            if (prefill[n] != null && !prefill[n].equals("null")) {
                fields[n].setText(prefill[n]);
            }
            // A hidden field is GONE; checkFields does not require it, and it is sent as "".
            fields[n].setVisibility(shown(FLAGS[n]) ? View.VISIBLE : View.GONE);
        }
        // The input types go by index: 5 phone, 6 mobile, 7 age, 9 e-mail.
        fields[5].setInputType(InputType.TYPE_CLASS_PHONE);
        fields[6].setInputType(InputType.TYPE_CLASS_PHONE);
        fields[7].setInputType(InputType.TYPE_CLASS_NUMBER);
        fields[9].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        gender = (RadioGroup) findViewById(R.id.gender);
        // The buttons are made in code and added to the group, which keeps at most one of them
        // checked.
        man = new RadioButton(this);
        man.setText(R.string.man);
        woman = new RadioButton(this);
        woman.setText(R.string.woman);
        gender.addView(man);
        gender.addView(woman);
        // Any gender value other than "male" or "female" leaves both buttons unchecked.
        if ("male".equals(user.get("gender"))) {
            man.setChecked(true);
        }
        if ("female".equals(user.get("gender"))) {
            woman.setChecked(true);
        }
        gender.setVisibility(shown("Intergender") ? View.VISIBLE : View.GONE);

        // Extra questions: a choice list when options are given (comma separated), else a text
        // field of Inter<n>Grootte lines.
        LinearLayout questions = (LinearLayout) findViewById(R.id.interextras);
        // When only paying, the loop does not run, so every entry of answers stays null.
        for (int n = 1; n <= 10 && !openorderonly; n++) {
            String question = value("Interextra" + n);
            // A question without text is skipped and its answers entry stays null, which answer()
            // reads as "".
            if (question.equals("")) {
                continue;
            }
            TextView label = new TextView(this);
            label.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
            label.setText(required(n) ? question + " *" : question);
            questions.addView(label);
            // For example, "Small, Large" becomes the choices "", "Small" and "Large".
            String options = value("Inter" + n + "Options");
            if (!options.equals("")) {
                List<String> choices = new ArrayList<String>();
                // The blank first entry means no answer: answer() gives "" at position 0, so a
                // required list needs a real choice.
                choices.add("");
                for (String option : options.split(",")) {
                    choices.add(option.trim());
                }
                Spinner spinner = new Spinner(this);
                spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, choices));
                answers[n] = spinner;
            } else {
                EditText answer = new EditText(this);
                answer.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                String size = value("Inter" + n + "Grootte");
                // Grootte is a line count parsed as an integer: "3" gives a three-line field, and
                // "" or "1" a single line.
                int lines = size.equals("") ? 1 : Integer.parseInt(size);
                if (lines > 1) {
                    answer.setSingleLine(false);
                    answer.setLines(lines);
                }
                answers[n] = answer;
            }
            questions.addView(answers[n]);
        }

        Button send = (Button) findViewById(R.id.send);
        send.setText(R.string.send);
        UserFunctions.styleButton(send, getApplicationContext());
        new AttemptButtonBackground(send, getApplicationContext()).execute();
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The task is created anew on each click, so each send has its own params list.
                if (checkFields()) {
                    new AttemptSend().execute();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
                }
            }
        });
    }

    public void setGeneral() {
        settings = getSharedPreferences("SETTINGS", 0);
        // By default the header is hidden and the window gets a transparent action bar laid over
        // the content.
        showHeader = settings.getBoolean("showheader", false);
        if (showHeader) {
            UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
        } else {
            getTheme().applyStyle(R.style.ConOver, true);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            // An alpha of zero, so the action bar background is fully transparent.
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here because onCreate reads the user details right after this call.
        db = new DatabaseHandler(getApplicationContext());
    }

    /** A form setting as text; "" when absent or "null". */
    private String value(String key) {
        // Settings can be any object; for example, Boolean true becomes "true", which shown()
        // accepts.
        Object o = companyHash.get(key);
        if (o == null || o.toString().equals("null")) {
            return "";
        }
        return o.toString();
    }

    /** Whether a fixed field is asked (its flag is "true"); none when only paying. */
    private boolean shown(String flag) {
        // When only paying, no fixed field or gender is shown, whatever the flags say.
        return !openorderonly && value(flag).equals("true");
    }

    private boolean required(int n) {
        // For example, required(3) reads "Inter3req".
        return value("Inter" + n + "req").equals("true");
    }

    private String money(double amount) {
        // Two decimals with a comma and no grouping: for example, 1234.5 becomes "1234,50".
        DecimalFormat f = new DecimalFormat("0.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(',');
        f.setDecimalFormatSymbols(dfs);
        return f.format(amount);
    }

    /** What is ordered or paid: the cart lines and their total, or the amount of the open orders. */
    private String getOverview() {
        String valuta = settings.getString("valuta", "");
        if (openorderonly) {
            // The totalprice extra is shown exactly as the caller passed it.
            return getResources().getString(R.string.totalprice) + " " + valuta + " " + extras.getString("totalprice");
        }
        if (!sendCart) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (HashMap<String, Object> line : ListMenuSubItemsActivity.orderList) {
            // Each line reads like "2 x Soup (large)"; a SubDesc that is "" or "null" is left out.
            text.append(line.get("Ordered")).append(" x ").append(line.get("Title"));
            String sub = String.valueOf(line.get("SubDesc"));
            if (!sub.equals("") && !sub.equals("null")) {
                text.append(" (").append(sub).append(")");
            }
            text.append("\n");
        }
        text.append(getResources().getString(R.string.totalprice)).append(" ").append(valuta).append(" ")
                .append(money(cartTotal()));
        return text.toString();
    }

    /** The cart's total as ProductActivity's overview shows it: with the delivery cost below the minimum. */
    private double cartTotal() {
        double lines = 0;
        for (HashMap<String, Object> line : ListMenuSubItemsActivity.orderList) {
            // Prices may use a comma, so "4,50" ordered twice adds 9.0.
            lines += Double.parseDouble(String.valueOf(line.get("Price")).replace(',', '.'))
                    * Integer.parseInt(String.valueOf(line.get("Ordered")));
        }
        double min = amount("Mindeliverycost");
        // The sum of the lines only decides whether delivery applies. For example, a sum of 9.0
        // with Mindeliverycost 15 adds Deliverycost, while a minimum of 0 or a sum of 0 adds
        // nothing.
        boolean delivery = lines > 0 && lines < min && min > 0;
        // The base amount is the running totalcost that ListMenuSubItemsActivity keeps, not the
        // sum computed above.
        return ListMenuSubItemsActivity.totalcost + (delivery
                ? amount("Deliverycost") : 0);
    }

    /** A delivery setting of the menu's company (as ListMenuSubItemsActivity picks it) as a number; 0 when absent. */
    private double amount(String key) {
        // Reads the company maps even for a raster form, since the menu belongs to the company.
        HashMap menu = CompanyActivity.companyHash;
        if (menu == null || menu.isEmpty()) {
            menu = CompanySmallActivity.companyHash;
        }
        String text = menu == null ? "null" : String.valueOf(menu.get(key));
        // For example, "2,50" gives 2.5; a missing map, key or value gives 0.
        return text.equals("") || text.equals("null") ? 0 : Double.parseDouble(text.replace(',', '.'));
    }

    /** Every shown fixed field and every required question must be filled in. */
    public boolean checkFields() {
        for (int n = 0; n < fields.length; n++) {
            // Only shown fields are checked; a field of spaces counts as empty.
            if (shown(FLAGS[n]) && fields[n].getText().toString().trim().equals("")) {
                return false;
            }
        }
        // A shown gender needs one of the two buttons checked.
        if (shown("Intergender") && !man.isChecked() && !woman.isChecked()) {
            return false;
        }
        for (int n = 1; n <= 10; n++) {
            // A question that was not asked has a null entry and is never required here.
            if (answers[n] != null && required(n) && answer(n).equals("")) {
                return false;
            }
        }
        return true;
    }

    private String answer(int n) {
        if (answers[n] == null) {
            return "";
        }
        if (answers[n] instanceof Spinner) {
            Spinner spinner = (Spinner) answers[n];
            // Position 0 is the blank choice added in onCreate.
            return spinner.getSelectedItemPosition() > 0 ? spinner.getSelectedItem().toString() : "";
        }
        return ((EditText) answers[n]).getText().toString().trim();
    }

    /** The amount of this form: the open orders, the reserved slot, or the cart. */
    private String getTotalPrice() {
        if (openorderonly) {
            return extras.getString("totalprice");
        }
        // For a raster slot, PriceIntro wins over Price, with the dot turned into a comma; a
        // Double 12.5, for example, gives "12,5".
        if (raster && getIntent().getSerializableExtra("item") != null) {
            HashMap item = (HashMap) getIntent().getSerializableExtra("item");
            Object price = item.containsKey("PriceIntro") ? item.get("PriceIntro") : item.get("Price");
            return String.valueOf(price).replace('.', ',');
        }
        // Otherwise the cart total through money(), or "0,00" when no cart goes.
        return money(sendCart ? cartTotal() : 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the form with no animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(0, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the form. The result is the ErrorCode, null without an answer, "ERR1000" when the
     * answer could not be read.
     */
    class AttemptSend extends AsyncTask<String, String, String> {
        /**
         * Filled in onPreExecute and read by doInBackground.
         */
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(InteractionActivity.this);
            pDialog.setMessage(getResources().getString(R.string.save_status));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the form cannot be changed while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();

            // The views are read here, on the UI thread.
            HashMap<String, String> user = db.getUserDetails();
            params.add(new BasicNameValuePair("username", user.get("username")));
            params.add(new BasicNameValuePair("userid", user.get("id")));
            params.add(new BasicNameValuePair("companyid", user.get("companyid")));
            // The Id of the settings map (raster object or company); "" when it has none.
            params.add(new BasicNameValuePair("rentid", value("Id")));
            params.add(new BasicNameValuePair("id", extras.getString("id")));
            params.add(new BasicNameValuePair("unit", extras.getString("unit")));
            params.add(new BasicNameValuePair("subcat", extras.getString("subcat")));
            // Only the exact string "true" in the reserve extra sends "true".
            params.add(new BasicNameValuePair("reserve", String.valueOf("true".equals(extras.getString("reserve")))));
            params.add(new BasicNameValuePair("raster", String.valueOf(raster)));
            params.add(new BasicNameValuePair("date", extras.getString("date")));
            params.add(new BasicNameValuePair("tabletime", extras.getString("tabletime")));
            params.add(new BasicNameValuePair("tableid", extras.getString("tableid")));
            params.add(new BasicNameValuePair("members", extras.getString("members")));
            params.add(new BasicNameValuePair("subid", extras.getString("subid")));
            // The raster slots chosen (several with selectmore), else the one of the id extra.
            String selection = "";
            // For example, selected cells with Id 12 and 15 give "12,15"; a form that is not
            // raster sends "".
            if (raster) {
                for (HashMap<String, Object> cell : ListActivity.listselection) {
                    selection += (selection.equals("") ? "" : ",") + cell.get("Id");
                }
            }
            params.add(new BasicNameValuePair("selection", selection));
            params.add(new BasicNameValuePair("openorderonly", String.valueOf(openorderonly)));
            params.add(new BasicNameValuePair("listorders", extras.getString("listorders")));
            params.add(new BasicNameValuePair("totalprice", getTotalPrice()));
            params.add(new BasicNameValuePair("paid", String.valueOf(extras.getBoolean("paid", false))));
            params.add(new BasicNameValuePair("remarks", extras.getString("remarks")));
            // The table number is shared static state of ListMenuSubItemsActivity.
            params.add(new BasicNameValuePair("tablenr", ListMenuSubItemsActivity.tablenr));
            String customerid = "";
            // Empty unless the waiter chose a customer in NewOrderActivity.
            if (NewOrderActivity.customer != null) {
                customerid = String.valueOf(NewOrderActivity.customer.get("id"));
            }
            params.add(new BasicNameValuePair("customerid", customerid));
            for (int n = 0; n < fields.length; n++) {
                // A hidden field is sent as "", even when it was prefilled.
                params.add(new BasicNameValuePair(PARAMS[n], shown(FLAGS[n]) ? fields[n].getText().toString().trim() : ""));
            }
            String genderValue = "";
            if (shown("Intergender")) {
                // checkFields has already made sure one button is checked, so anything other than
                // woman is sent as male.
                genderValue = woman.isChecked() ? "female" : "male";
            }
            params.add(new BasicNameValuePair("gender", genderValue));
            // All ten extras are always sent; unasked ones are "".
            for (int n = 1; n <= 10; n++) {
                params.add(new BasicNameValuePair("extra" + n, answer(n)));
            }
            SharedPreferences location = getSharedPreferences("Location", 0);
            // The location stored in the "Location" preferences; a missing key gives a null value.
            params.add(new BasicNameValuePair("longi", location.getString("Longi", null)));
            params.add(new BasicNameValuePair("lati", location.getString("Lati", null)));
            params.add(new BasicNameValuePair("accu", location.getString("Accu", null)));
            // The cart, as GetReactOrder sends it: only lines with a quantity, indexes without gaps.
            if (sendCart) {
                // n counts only the sent lines, so quantities 2, 0 and 1 give list[0] and list[1].
                int n = 0;
                for (HashMap<String, Object> line : ListMenuSubItemsActivity.orderList) {
                    String ordered = line.get("Ordered").toString();
                    if (Integer.parseInt(ordered) > 0) {
                        params.add(new BasicNameValuePair("list[" + n + "].id", line.get("Id").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].num", ordered));
                        params.add(new BasicNameValuePair("list[" + n + "].desc", line.get("SubDesc").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].price", line.get("Price").toString()));
                        params.add(new BasicNameValuePair("list[" + n + "].action", line.get("Action").toString()));
                        n++;
                    }
                }
            }
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // A null result means no readable answer, which onPostExecute tells apart as
                // offline or no server.
                JSONObject json = new JSONParser().makeHttpRequest(INTERACTION_URL, "GET", params);
                if (json == null) {
                    return null;
                }
                String errorCode = json.getString("ErrorCode");
                if (errorCode.equals("ERR500")) {
                    // ERR500 carries its own text, kept for onPostExecute.
                    errorMessage = json.getString("ErrorMessage");
                }
                return errorCode;
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            pDialog.dismiss();
            String text;
            if (errorCode == null) {
                // Without an answer, the text depends on whether the device is online.
                if (UserFunctions.isOnline(getApplicationContext())) {
                    text = getResources().getString(R.string.no_server);
                } else {
                    text = getResources().getString(R.string.no_internet);
                }
            } else if (errorCode.equals("0")) {
                // The company's own success text, or the default interactionok.
                text = value("Intermessageok");
                if (text.equals("")) {
                    text = getResources().getString(R.string.interactionok);
                }
            } else if (errorCode.equals("ERR500")) {
                text = errorMessage;
            } else {
                text = Errors.getError(errorCode, getApplicationContext());
            }
            Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
            toast.show();
            // On any failure the form and all shared state stay as they are, so the user can send
            // again.
            if (errorCode == null || !errorCode.equals("0")) {
                return;
            }

            // The placed order empties the in-memory cart and the cart kept in the "order"
            // preferences.
            if (sendCart) {
                // The order is placed: the cart starts empty again.
                ListMenuSubItemsActivity.orderList.clear();
                ListMenuSubItemsActivity.totalcost = 0;
                ListMenuSubItemsActivity.totalnum = 0;
                SharedPreferences.Editor editor = getSharedPreferences("order", 0).edit();
                editor.putString("cost", "0.00");
                editor.putInt("num", 0);
                editor.commit();
            }
            if (raster) {
                // The reserved slots are no longer selected.
                ListActivity.listselection.clear();
            }
            if (NewOrderActivity.customer != null) {
                // The waiter's order: the screens up to NewOrderActivity close themselves.
                NewOrderActivity.close = true;
                NewOrderActivity.customer = null;
                finish();
            } else if (sendCart) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the task, the screens above it, this one included,
                // are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                finish();
            }
            // No transition animation is used, whichever way the screen is left.
            overridePendingTransition(0, 0);
        }
    }
}
