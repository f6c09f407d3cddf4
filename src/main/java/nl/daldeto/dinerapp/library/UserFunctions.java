/*
 * Gathers the app's shared static helpers. The put* methods copy the fields of one server JSON
 * object into a HashMap row under the keys the screens read. setColors, setMenuColors and
 * setNewMessages save server theme and counter data into the "SETTINGS" preferences, and the
 * get*Color methods, setHeader and styleButton read those values back to paint action bars,
 * buttons and text. Order rows built by putOpenOrders carry the keys that printsetuptext,
 * basicReceiptData and getTextZJ use to lay out receipts, while printitems and printZjiang keep
 * printed order ids in a "PRINTIDS" string set so an order is not printed again on a later call.
 * Several styling calls parse stored text without a fallback, so setColors has to run first; other
 * helpers fetch and downsample images, test network, permissions and notifications, and store the
 * location.
 */
package nl.daldeto.dinerapp.library;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.starmicronics.starioextension.ICommandBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.daldeto.dinerapp.BannerActivity;
import nl.daldeto.dinerapp.MainActivity;
import nl.daldeto.dinerapp.R;
import nl.daldeto.dinerapp.library.Zjiang.sdk.BluetoothService;
import nl.daldeto.dinerapp.library.Zjiang.sdk.Command;
import nl.daldeto.dinerapp.library.Zjiang.sdk.PrintPicture;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own. The state it works with sits in the "SETTINGS", "Messages", "PRINTERS"
 * and "Location" preference files, in the local user database read through DatabaseHandler, and in
 * the static print services of MainActivity. Apart from onRequestPermissionsResult and the two
 * nested task classes, every member is a static method, and many of them take the app context from
 * FacebookSdk.getApplicationContext() instead of a passed Context.
 */
public class UserFunctions {
    /**
     * Reports true when an active network exists and is connected or still connecting, so a link
     * that has not finished coming up already counts as online. With no active network,
     * getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Turns a width in density-independent units into pixels by multiplying it with the display
     * density. This is the same product dipToPixels computes through TypedValue: 100 at density
     * 2.0 gives 200.0.
     */
    public static float calculateScale(Context context, int width) {
        Resources resources = context.getResources();
        DisplayMetrics metricsB = resources.getDisplayMetrics();
        return width * metricsB.density;
    }

    /**
     * Builds the address of a server API method. The method name is lowercased, its spaces become
     * %20, and it is appended to the base address from R.string.url after "/api/state/". For
     * example, "GetNewMessages" ends the URL with "/api/state/getnewmessages".
     */
    public static String getWebserviceUrl(final String method){
        String metbasis = method.toLowerCase();
        metbasis = metbasis.replace(" ", "%20");
        // The final toLowerCase also covers the base address taken from resources, so the whole
        // URL, host and path, is sent in lower case.
        return (FacebookSdk.getApplicationContext().getString(R.string.url) + "/api/state/" +  metbasis).toLowerCase();
    }

    /**
     * Normalises an image or page reference from the server into a full URL. The texts "null" and
     * "" both mean no value and give null. getBitmapFromURL turns that null into a null bitmap,
     * because new URL throws on it. Spaces are encoded as %20 before anything else is added.
     */
    public static String getUrl(String afb) {
        if (!afb.equals("null") && !afb.equals("")) {
            afb = afb.replace(" ", "%20");
            // A leading slash marks a path on the app's own server, so the base address from
            // R.string.url is put in front. For "/img/logo.png" the result is that base followed
            // by "/img/logo.png".
            if (afb.startsWith("/")) {
                afb = FacebookSdk.getApplicationContext().getString(R.string.url) + afb;
            }
            if (!afb.contains("http")) {
                afb = "http://" + afb;
            }
            return afb;
        } else {
            return null;
        }
    }

    /**
     * Predicts how tall a TextView will be once laid out, by measuring it against the screen width
     * less a margin. The measured height is read straight after measure(), which records it on the
     * view as a side effect.
     */
    public static int getHeight(TextView tv){
        Display display = ((WindowManager)tv.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 0;
        // Display.getSize exists from API 13 on; older releases fall back to the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else {width = display.getWidth();}
        // Integer division leaves about 7% of the width as margin. On a 1080-pixel screen, extra
        // is 77 and the text may use at most 1003 pixels. The height spec is UNSPECIFIED, so the
        // view grows to fit all its lines.
        int extra = width / 14;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width - extra, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(widthMeasureSpec, heightMeasureSpec);
        return tv.getMeasuredHeight();
    }

    /**
     * Styles the system action bar's title inside the given view. It pads the home icon, colours
     * the title with getHeaderTextColor and, when the theme names them, applies a font file and a
     * text size stored by setColors. The view must contain android.R.id.home, because that
     * ImageView is used without a null check.
     */
    public static void setHeader(Context context, View view) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        ImageView up = (ImageView) view.findViewById(android.R.id.home);
        up.setPadding(10, 0, 0, 0);
        // The title view is looked up by its name in the platform's resources. getIdentifier
        // returns 0 when no such id exists, and then only the home padding is applied.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = (TextView) view.findViewById(titleId);
            if (titleTextView != null) {
                titleTextView.setTextColor(UserFunctions.getHeaderTextColor(context));
            }
            if (prefs.contains("headertextfont")) {
                // setColors stores "" for a font given as "default", so an empty value skips
                // loading. Any other value is a file name, looked up in the Fonts folder on
                // external storage.
                if (!prefs.getString("headertextfont", null).equals("")) {
                    File fontFile = new File("/sdcard/Fonts/" + prefs.getString("headertextfont", null));
                    if (fontFile != null) {
                        if (fontFile.exists()) {
                            // The name must be longer than four characters, so "a.ttf" passes
                            // while a bare ".ttf" does not. The storage permission must also be
                            // granted, because Typeface.createFromFile reads the file directly.
                            if (titleTextView != null && prefs.getString("headertextfont", null).length() > 4 && readFilePermission(FacebookSdk.getApplicationContext())) {
                                Typeface face = Typeface.createFromFile(fontFile);
                                titleTextView.setTypeface(face);
                            }
                        }
                    }
                }
            }
            if (prefs.contains("headertextfontsize")) {
                // The stored size must be text holding an integer. A non-number makes parseInt
                // throw NumberFormatException out of this method, while "0" or a negative value
                // leaves the title's size unchanged. The value is applied in scaled pixels, the
                // default unit of setTextSize.
                if (titleTextView != null && Integer.parseInt(prefs.getString("headertextfontsize", null)) > 0) {
                    titleTextView.setTextSize(Integer.parseInt(prefs.getString("headertextfontsize", null)));
                }
            }
        }
    }

    /**
     * Replaces the action bar's up indicator with R.drawable.back, tinted in the header icon
     * colour. The tint uses SRC_ATOP, so the colour is laid only over the drawable's opaque
     * pixels.
     */
    public static void setBackButton(Context context, View view) {
        Drawable arrow = context.getResources().getDrawable(R.drawable.back);

        arrow.setColorFilter(getHeaderIconColor(context), PorterDuff.Mode.SRC_ATOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // From Ice Cream Sandwich on, the up arrow is taken as the first child of the home
            // icon's parent; earlier releases use the app's own R.id.up view. A layout without
            // that structure makes the cast or the lookup throw.
            final ImageView imageView = (ImageView) ((ViewGroup) view.findViewById(android.R.id.home).getParent()).getChildAt(0);
            imageView.setImageDrawable(arrow);
        } else {
            final ImageView imageView = (ImageView) view.findViewById(R.id.up);
            imageView.setImageDrawable(arrow);
        }
    }

    /**
     * Copies one list entry from the server JSON into the row map and marks whether its id is in
     * the stored read list. Each getString or getBoolean throws JSONException when its key is
     * missing, and the catch then ends the copying. The map keeps the keys set before the missing
     * one and is still returned. The map passed in is filled in place, not copied.
     */
    public static HashMap putCompany(HashMap map, JSONObject json) {
        try {
            SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences(
                    "SETTINGS", Context.MODE_PRIVATE);
            String news = prefs.getString("NewsItems", null);
            // The read ids are kept as one comma-separated text under "NewsItems". For "3,8", an
            // entry with Id 8 gets Read "true". The comparison is by exact text, so "08" would not
            // match 8.
            List<String> items = Arrays.asList(news != null ? news.split(",") : new String[0]);

            // json.get is used instead of getString, so a numeric Id and a text Id both compare
            // through toString.
            if (items.contains(json.get("Id").toString())) {
                map.put("Read", "true");
            } else {
                map.put("Read", "false");
            }
            map.put("Title", json.getString("Title"));
            map.put("Subtitle", json.getString("Subtitle"));
            map.put("Km", json.getString("Km"));
            map.put("Price", json.getString("Price"));
            map.put("Hasinfo", json.getString("HasInfo"));
            map.put("Id", json.getString("Id"));
            map.put("Sponsored", json.getString("Sponsored"));
            map.put("Firstdate", json.getString("FirstDate"));
            map.put("Starttime", json.getString("StartTime"));
            map.put("Endtime", json.getString("EndTime"));
            map.put("Active", json.getString("Active"));
            map.put("Iconurl", json.getString("IconUrl"));
            map.put("ListIcon", json.getString("ListIcon"));
            // The list screens hold these rows as text maps, so the two flags are kept as text.
            map.put("OpenLink", String.valueOf(json.getBoolean("OpenLink")));
            map.put("ObjectMenId", json.getString("ObjectMenId"));
            map.put("MenId", json.getString("MenId"));
            map.put("Raster", String.valueOf(json.getBoolean("Raster")));
            map.put("Link", json.getString("Link"));
            map.put("Interaction", json.getString("Interaction"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Fills a row map for one action entry, with its day flags and limits, from server JSON. As in
     * putCompany, a missing key stops the filling at that point and the partly filled map is
     * returned.
     */
    public static HashMap putActions(HashMap map, JSONObject json) {
        try {
            map.put("Title", json.getString("Title"));
            map.put("Subtitle", json.getString("Subtitle"));
            map.put("Price", json.getString("Price"));
            map.put("Id", json.getString("Id"));
            map.put("Start", json.getString("Start"));
            map.put("StartTime", json.getString("StartTime"));
            map.put("End", json.getString("End"));
            map.put("EndTime", json.getString("EndTime"));
            map.put("Repeat", json.getString("Repeat"));
            map.put("Sun", json.getString("Sun"));
            map.put("Sat", json.getString("Sat"));
            map.put("Mon", json.getString("Mon"));
            map.put("Tue", json.getString("Tue"));
            map.put("Wed", json.getString("Wed"));
            map.put("Thu", json.getString("Thu"));
            map.put("Fri", json.getString("Fri"));
            map.put("SelectProducts", json.getString("SelectProducts"));
            map.put("ActionId", json.getString("ActionId"));
            // Action rows carry no icon, so Iconurl is set to an empty string rather than read
            // from the JSON. Screens reading Iconurl see "" for these rows.
            map.put("Iconurl", "");
            map.put("Num", json.getString("Num"));
            map.put("Max", json.getString("Max"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a product row from server JSON; every row starts unselected.
     */
    public static HashMap putProducts(HashMap map, JSONObject json) {
        try {
            map.put("Title", json.getString("Title"));
            map.put("Id", json.getString("Id"));
            map.put("Parent", json.getString("Parent"));
            map.put("Category", json.getString("Category"));
            // The flag is the text "False" with a capital F, while putSaldos uses "false". Code
            // comparing these flags has to match the case each method uses.
            map.put("Selected", "False");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one admin record's email, company id, company name and id. A missing key leaves the
     * map with only the keys copied before it.
     */
    public static HashMap putAdmin(HashMap map, JSONObject json) {
        try {
            map.put("Email", json.getString("Email"));
            map.put("Company", json.getString("Company"));
            map.put("Companyname", json.getString("CompanyName"));
            map.put("Id", json.getString("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one option record's fields from server JSON. Amounts, flags and periods are kept in
     * text form.
     */
    public static HashMap putOptions(HashMap map, JSONObject json) {
        try {
            map.put("Desc", json.getString("Desc"));
            map.put("Amount", json.getString("Amount"));
            map.put("Id", json.getString("Id"));
            map.put("Active", json.getString("Active"));
            map.put("Edit", json.getString("Edit"));
            map.put("Title", json.getString("Title"));
            map.put("AmountFrom", json.getString("AmountFrom"));
            map.put("Contact", json.getString("Contact"));
            map.put("Try", json.getString("Try"));
            map.put("Period", json.getString("Period"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies a discount record. The dates and the percentage stay as the text the server sent; no
     * parsing happens here.
     */
    public static HashMap putDiscount(HashMap map, JSONObject json) {
        try {
            map.put("Id", json.getString("Id"));
            map.put("Title", json.getString("Title"));
            map.put("Subtitle", json.getString("Subtitle"));
            map.put("Description", json.getString("Description"));
            map.put("Time", json.getString("Time"));
            map.put("Price", json.getString("Price"));
            map.put("DateFrom", json.getString("DateFrom"));
            map.put("DateTo", json.getString("DateTo"));
            map.put("Perc", json.getString("Perc"));
            map.put("Date", json.getString("Date"));
            map.put("Photo", json.getString("Photo"));
            map.put("HeadPhoto", json.getString("HeadPhoto"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Fills a photo row, mapping the JSON Name to Title and Location to Text. Unlike most rows
     * here, Id is stored as an Integer from getInt, so readers must not cast it to String. A
     * non-numeric Id throws first and leaves the map empty.
     */
    public static HashMap putPhotos(HashMap map, JSONObject json) {
        try {
            map.put("Id", json.getInt("Id"));
            map.put("Title", json.getString("Name"));
            map.put("Text", json.getString("Location"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one record with its scores, positive and negative choices and payment flags. Every
     * field except SMScost is required: a missing one ends the copying through the catch, while
     * optString gives "" for an absent SMScost.
     */
    public static HashMap putReview(HashMap map, JSONObject json) {
        try {
            map.put("Id", json.getString("Id"));
            map.put("Title", json.getString("Title"));
            map.put("Cat1", json.getString("Cat1"));
            map.put("Cat2", json.getString("Cat2"));
            map.put("Cat3", json.getString("Cat3"));
            map.put("Cat4", json.getString("Cat4"));
            map.put("Cat5", json.getString("Cat5"));
            map.put("Cat6", json.getString("Cat6"));
            map.put("Alias", json.getString("Alias"));
            map.put("From", json.getString("From"));
            map.put("Subtitle", json.getString("Subtitle"));
            map.put("Subtitle2", json.getString("Subtitle2"));
            map.put("Price", json.getString("Price"));
            map.put("EndTotal", json.getString("EndTotal"));
            map.put("OrderDate", json.getString("OrderDate"));
            map.put("Description", json.getString("Description"));
            map.put("Photo", json.getString("Photo"));
            map.put("Confirmed", json.getString("Confirmed"));
            map.put("Payed", json.getString("Payed"));
            map.put("PayRequest", json.getString("PayRequest"));
            map.put("Discount", json.getString("Discount"));
            map.put("Closed", json.getString("Closed"));
            map.put("Reaction", json.getString("Reaction"));
            map.put("Pos1", json.getString("Pos1"));
            map.put("Pos2", json.getString("Pos2"));
            map.put("Pos3", json.getString("Pos3"));
            map.put("Pos4", json.getString("Pos4"));
            map.put("Pos5", json.getString("Pos5"));
            map.put("Neg1", json.getString("Neg1"));
            map.put("Neg2", json.getString("Neg2"));
            map.put("Neg3", json.getString("Neg3"));
            map.put("Neg4", json.getString("Neg4"));
            map.put("Neg5", json.getString("Neg5"));
            map.put("TitlePos", json.getString("TitlePos"));
            map.put("TitleNeg", json.getString("TitleNeg"));
            map.put("Different", json.getString("Different"));
            map.put("Diff1", json.getString("Diff1"));
            map.put("Diff2", json.getString("Diff2"));
            map.put("Diff3", json.getString("Diff3"));
            // the price of a pay request by SMS (TableOrderActivity); reviews have none
            map.put("SMScost", json.optString("SMScost"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one category record; Own and Active stay as text values.
     */
    public static HashMap putCats(HashMap map, JSONObject json) {
        try {
            map.put("Own", json.getString("Own"));
            map.put("Id", json.getString("Id"));
            map.put("Active", json.getString("Active"));
            map.put("Title", json.getString("Title"));
            map.put("Path", json.getString("Path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one notification setting with its id, on/off text and title.
     */
    public static HashMap putNotifications(HashMap map, JSONObject json) {
        try {
            map.put("Id", json.getString("Id"));
            map.put("Active", json.getString("Active"));
            map.put("Title", json.getString("Title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies a company entry from a licence list, keeping its name, city and id.
     */
    public static HashMap putLicenseCompanies(HashMap map, JSONObject json) {
        try {
            map.put("Name", json.getString("Name"));
            map.put("City", json.getString("City"));
            map.put("Id", json.getString("Id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a row for a company in a selection list. The JSON key CompanyId is stored as
     * "Companyid", so readers must use that spelling.
     */
    public static HashMap putSelectParc(HashMap map, JSONObject json) {
        try {
            map.put("Companyid", json.getString("CompanyId"));
            map.put("Image", json.getString("Image"));
            map.put("Text", json.getString("Text"));
            map.put("Distance", json.getString("Distance"));
            map.put("Discount", json.getString("Discount"));
            map.put("Type", json.getString("Type"));
            map.put("Filter", json.getString("Filter"));
            map.put("Kitchen", json.getString("Kitchen"));
            map.put("Open", json.getString("Open"));
            map.put("MinOrder", json.getString("MinOrder"));
            map.put("DeliverCost", json.getString("DeliverCost"));
            map.put("Customer", json.getString("Customer"));
            map.put("Saldo", json.getString("Saldo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Fills a person row under lowercase keys (name, num, confirm, info, remark), unlike most rows
     * here, which use capitalised keys. Readers have to use these exact names.
     */
    public static HashMap putPersons(HashMap map, JSONObject json) {
        try {
            map.put("name", json.getString("Name"));
            map.put("num", json.getString("Num"));
            map.put("confirm", json.getString("Confirm"));
            map.put("info", json.getString("Info"));
            map.put("remark", json.getString("Remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies the full detail record of one company, including the optional nested Interaction and
     * Action objects. Values are of mixed types. Most are strings, but Linkpagewifi,
     * LocationRequired, AddPhotos and Raster are Booleans, while SaldoPercType, SCA_ID, RES_ID and
     * the Inter*Grootte and Inter*Type fields are Integers. Maplist, Photos and Subitem are
     * JSONArrays, so readers must cast per key. A key missing from the JSON ends the copying at
     * that point.
     */
    public static HashMap putCompanyExt(HashMap map, JSONObject json) {
        try {

            map.put("Bannertekst", json.getString("BannerText"));
            map.put("Title", json.getString("Title"));
            map.put("HeaderTitle", json.getString("HeaderTitle"));
            map.put("Subtitle", json.getString("Subtitle"));
            map.put("Km", json.getString("Km"));
            map.put("Price", json.getString("Price"));
            map.put("Hasinfo", json.getString("HasInfo"));
            map.put("Companyname", json.getString("CompanyName"));
            map.put("Companynamemap", json.getString("CompanyNameMap"));
            map.put("Address", json.getString("Address"));
            map.put("Zip", json.getString("Zip"));
            map.put("City", json.getString("City"));
            map.put("Contact", json.getString("ContactName"));
            map.put("Website", json.getString("Website"));
            map.put("Branche", json.getString("Branche"));
            map.put("Email", json.getString("Email"));
            map.put("Fax", json.getString("Fax"));
            map.put("Phone", json.getString("Phone"));
            map.put("LinkMenu", json.getString("LinkMenu"));
            map.put("StartMenu", json.getString("StartMenu"));
            map.put("EndMenu", json.getString("EndMenu"));
            map.put("OrderFrom", json.getString("OrderFrom"));
            map.put("OrderUntil", json.getString("OrderUntil"));
            map.put("OrderEvery", json.getString("OrderEvery"));
            map.put("Phoneedit", json.getString("PhoneEdit"));
            map.put("Mobileedit", json.getString("MobileEdit"));
            map.put("Addressedit", json.getString("AddressEdit"));
            map.put("Cityedit", json.getString("CityEdit"));
            map.put("Zipedit", json.getString("ZipEdit"));
            map.put("Websiteedit", json.getString("WebsiteEdit"));
            map.put("Emailedit", json.getString("EmailEdit"));
            map.put("Changeaddress", json.getString("ChangeAddress"));
            map.put("ZipCheck", json.getString("ZipCheck"));
            map.put("HTMLPage", json.getString("HTMLPage"));
            map.put("Mobile", json.getString("Mobile"));
            map.put("Longi", json.getString("Longi"));
            map.put("Lat", json.getString("Lat"));
            map.put("LongiCompany", json.getString("LongiCompany"));
            map.put("LatCompany", json.getString("LatCompany"));
            map.put("Id", json.getString("Id"));

            map.put("Descriptioncompany", json.getString("DescriptionCompany"));
            map.put("Descriptionrent", json.getString("DescriptionRent"));
            map.put("Pricedescription", json.getString("PriceDescription"));
            map.put("Openingdescription", json.getString("OpeningDescription"));


            map.put("HeadTitle", json.getString("HeadTitle"));
            map.put("Head", json.getString("Head"));
            map.put("PostTitle", json.getString("PostTitle"));
            map.put("Post", json.getString("Post"));
            map.put("PreTitle", json.getString("PreTitle"));
            map.put("Pre", json.getString("Pre"));
            map.put("Remark", json.getString("Remark"));

            map.put("Linkrent", json.getString("LinkRent"));
            map.put("Linkpage", json.getString("LinkPage"));
            map.put("Linkuse", json.getString("LinkUse"));
            // Stored as a Boolean, not as text; putCompany, by contrast, turns its flags into
            // text.
            map.put("Linkpagewifi", json.getBoolean("LinkPageWifi"));
            map.put("Wifissid", json.getString("WifiSSID"));

            map.put("Photo", json.getString("Photo"));
            map.put("Map", json.getString("Map"));
            map.put("Info", json.getString("Info"));
            map.put("Openinfo", json.getString("OpenInfo"));
            map.put("Minamount", json.getString("MinAmount"));
            map.put("Deliverycost", json.getString("DeliveryCost"));
            map.put("Mindeliverycost", json.getString("MinDeliveryCost"));
            map.put("Conditions", json.getString("Conditions"));
            map.put("Menuview", json.getString("MenuView"));
            map.put("Changeactive", json.getString("ChangeActive"));
            map.put("Active", json.getString("Active"));
            map.put("Sponsored", json.getString("Sponsored"));
            map.put("Collapsed", json.getString("Collapsed"));
            map.put("Collapsible", json.getString("Collapsible"));
            map.put("Showmenu", json.getString("ShowMenu"));
            map.put("Favitem", json.getString("FavItem"));
            map.put("IdealCost", json.getString("IdealCost"));
            map.put("IdealSaldo", json.getString("IdealSaldo"));
            map.put("IdealSaldoAmount", json.getString("IdealSaldoAmount"));
            map.put("DayAction", json.getString("DayAction"));
            map.put("Saldo", json.getString("Saldo"));
            map.put("SaldoPerc", json.getString("SaldoPerc"));
            map.put("SaldoPercType", json.getInt("SaldoPercType"));

            // json.get throws JSONException if the key is absent, which ends the copying. When the
            // key is present but holds something other than an array, such as a string or JSON
            // null, the map key is left out.
            if (json.get("MapList") instanceof JSONArray) {
                map.put("Maplist", json.getJSONArray("MapList"));
            }
            if (json.get("PhotosCat") instanceof JSONArray) {
                map.put("Photos", json.getJSONArray("PhotosCat"));
            }
            if (json.get("SubItem") instanceof JSONArray) {
                map.put("Subitem", json.getJSONArray("SubItem"));
            }
            map.put("LinkPDF", json.getString("LinkPDF"));
            map.put("History", json.getString("History"));
            map.put("LinkPDFTitle", json.getString("LinkPDFTitle"));
            // The Interaction block is read only when it is a JSON object. Otherwise none of the
            // payment, form-field and photo keys below are put, and readers get null for them.
            // Inside the block every key is required, so one missing field ends the copying and
            // drops everything after it, ListType included.
            if (json.get("Interaction") instanceof JSONObject) {
                JSONObject jsonInter = json.getJSONObject("Interaction");
                map.put("Payment", jsonInter.getString("Payment"));
                map.put("PaymentOther", jsonInter.getString("PaymentOther"));
                map.put("PayMethodContant", jsonInter.getString("PayMethodContant"));
                map.put("PayMethodIdealFrom", jsonInter.getString("PayMethodIdealFrom"));
                map.put("PayMethodContantTo", jsonInter.getString("PayMethodContantTo"));
                map.put("LocationRequired", jsonInter.getBoolean("LocationRequired"));
                map.put("PayMethodIdeal", jsonInter.getString("PayMethodIdeal"));
                map.put("PayRequest", jsonInter.getString("PayRequest"));
                map.put("Discount", jsonInter.getString("Discount"));
                map.put("PayRequestText", jsonInter.getString("PayRequestText"));
                map.put("Order", jsonInter.getString("Order"));

                map.put("Intertitle", jsonInter.getString("InterTitle"));
                map.put("Interdesc", jsonInter.getString("InterDesc"));
                map.put("Intercompany", jsonInter.getString("InterCompany"));
                map.put("Intergender", jsonInter.getString("InterGender"));
                map.put("Intername", jsonInter.getString("InterName"));
                map.put("Interaddress", jsonInter.getString("InterAddress"));
                map.put("Interzip", jsonInter.getString("InterZip"));
                map.put("Intercity", jsonInter.getString("InterCity"));
                map.put("Interphone", jsonInter.getString("InterPhone"));
                map.put("Intermobile", jsonInter.getString("InterMobile"));
                map.put("Interage", jsonInter.getString("InterAge"));
                map.put("Interbirth", jsonInter.getString("InterBirth"));
                map.put("Interemail", jsonInter.getString("InterEmail"));
                map.put("Interroom", jsonInter.getString("InterRoom"));
                map.put("Buttontitle", jsonInter.getString("ButtonTitle"));
                map.put("Buttonactiontitle", jsonInter.getString("ButtonActionTitle"));

                map.put("Interextra1", jsonInter.getString("InterExtra1"));
                map.put("Interextra2", jsonInter.getString("InterExtra2"));
                map.put("Interextra3", jsonInter.getString("InterExtra3"));
                map.put("Interextra4", jsonInter.getString("InterExtra4"));
                map.put("Interextra5", jsonInter.getString("InterExtra5"));
                map.put("Interextra6", jsonInter.getString("InterExtra6"));
                map.put("Interextra7", jsonInter.getString("InterExtra7"));
                map.put("Interextra8", jsonInter.getString("InterExtra8"));
                map.put("Interextra9", jsonInter.getString("InterExtra9"));
                map.put("Interextra10", jsonInter.getString("InterExtra10"));

                map.put("Inter1req", jsonInter.getString("Inter1Required"));
                map.put("Inter2req", jsonInter.getString("Inter2Required"));
                map.put("Inter3req", jsonInter.getString("Inter3Required"));
                map.put("Inter4req", jsonInter.getString("Inter4Required"));
                map.put("Inter5req", jsonInter.getString("Inter5Required"));
                map.put("Inter6req", jsonInter.getString("Inter6Required"));
                map.put("Inter7req", jsonInter.getString("Inter7Required"));
                map.put("Inter8req", jsonInter.getString("Inter8Required"));
                map.put("Inter9req", jsonInter.getString("Inter9Required"));
                map.put("Inter10req", jsonInter.getString("Inter10Required"));

                // The size and type of each of the ten form fields are read with getInt and stored
                // as Integers. The matching labels, required flags and options stay text.
                map.put("Inter1Grootte", jsonInter.getInt("Inter1Grootte"));
                map.put("Inter1Type", jsonInter.getInt("Inter1Type"));
                map.put("Inter2Grootte", jsonInter.getInt("Inter2Grootte"));
                map.put("Inter2Type", jsonInter.getInt("Inter2Type"));
                map.put("Inter3Grootte", jsonInter.getInt("Inter3Grootte"));
                map.put("Inter3Type", jsonInter.getInt("Inter3Type"));
                map.put("Inter4Grootte", jsonInter.getInt("Inter4Grootte"));
                map.put("Inter4Type", jsonInter.getInt("Inter4Type"));
                map.put("Inter5Grootte", jsonInter.getInt("Inter5Grootte"));
                map.put("Inter5Type", jsonInter.getInt("Inter5Type"));
                map.put("Inter6Grootte", jsonInter.getInt("Inter6Grootte"));
                map.put("Inter6Type", jsonInter.getInt("Inter6Type"));
                map.put("Inter7Grootte", jsonInter.getInt("Inter7Grootte"));
                map.put("Inter7Type", jsonInter.getInt("Inter7Type"));
                map.put("Inter8Grootte", jsonInter.getInt("Inter8Grootte"));
                map.put("Inter8Type", jsonInter.getInt("Inter8Type"));
                map.put("Inter9Grootte", jsonInter.getInt("Inter9Grootte"));
                map.put("Inter9Type", jsonInter.getInt("Inter9Type"));
                map.put("Inter10Grootte", jsonInter.getInt("Inter10Grootte"));
                map.put("Inter10Type", jsonInter.getInt("Inter10Type"));

                map.put("Inter1Options", jsonInter.getString("Inter1Options"));
                map.put("Inter2Options", jsonInter.getString("Inter2Options"));
                map.put("Inter3Options", jsonInter.getString("Inter3Options"));
                map.put("Inter4Options", jsonInter.getString("Inter4Options"));
                map.put("Inter5Options", jsonInter.getString("Inter5Options"));
                map.put("Inter6Options", jsonInter.getString("Inter6Options"));
                map.put("Inter7Options", jsonInter.getString("Inter7Options"));
                map.put("Inter8Options", jsonInter.getString("Inter8Options"));
                map.put("Inter9Options", jsonInter.getString("Inter9Options"));
                map.put("Inter10Options", jsonInter.getString("Inter10Options"));

                map.put("AddPhotos", jsonInter.getBoolean("AddPhotos"));
                map.put("PhotosTitle", jsonInter.getString("PhotosTitle"));
                map.put("Intermessageok", jsonInter.getString("InterMessageOk"));
            }
            if (json.get("Action") instanceof JSONObject) {
                JSONObject jsonAction = json.getJSONObject("Action");
                map.put("Actiontitle", jsonAction.getString("ActionTitle"));
                map.put("Actiondesc", jsonAction.getString("ActionDesc"));
            }

            // Raster is added only when the server sends a real JSON boolean; a text value such as
            // "true" leaves it out.
            if (json.get("Raster") instanceof Boolean) {
                map.put("Raster", json.getBoolean("Raster"));
            }

            // SCA_ID and RES_ID are added only when parsed as Integers. An id sent as text, or a
            // number too large for an int (parsed as a Long), is left out.
            if (json.get("SCA_ID") instanceof Integer) {
                map.put("SCA_ID", json.getInt("SCA_ID"));
            }
            if (json.get("RES_ID") instanceof Integer) {
                map.put("RES_ID", json.getInt("RES_ID"));
            }
            // the list filter CompanySmallActivity passes on with SCA_ID (ListActivity parses it)
            map.put("ListType", json.getString("ListType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one message with its reaction choices, form flags and display styling.
     */
    public static HashMap putMessages(HashMap map, JSONObject json) {
        try {
            map.put("Title", json.getString("Title"));
            // Subtitle and Companyname are both filled from CompanyName, so a list showing
            // Subtitle shows the company name.
            map.put("Subtitle", json.getString("CompanyName"));
            map.put("Id", json.getString("Id"));
            map.put("Desc", json.getString("Desc"));
            map.put("Send", json.getString("Send"));
            map.put("Companyname", json.getString("CompanyName"));
            map.put("Image", json.getString("Image"));
            map.put("Reac", json.getString("Reac"));
            map.put("Data", json.getString("Data"));
            map.put("TitlePos", json.getString("TitlePos"));
            map.put("TitleNeg", json.getString("TitleNeg"));
            map.put("Pos1", json.getString("Pos1"));
            map.put("Pos2", json.getString("Pos2"));
            map.put("Pos3", json.getString("Pos3"));
            map.put("Pos4", json.getString("Pos4"));
            map.put("Pos5", json.getString("Pos5"));
            map.put("Neg1", json.getString("Neg1"));
            map.put("Neg2", json.getString("Neg2"));
            map.put("Neg3", json.getString("Neg3"));
            map.put("Neg4", json.getString("Neg4"));
            map.put("Neg5", json.getString("Neg5"));
            map.put("ReactionTitle", json.getString("ReactionTitle"));
            map.put("ReactionSize", json.getString("ReactionSize"));
            map.put("ButtonTitle", json.getString("ButtonTitle"));

            // These form flags are stored as Booleans. Note that the map key Address is read from
            // the JSON key spelled "Adress".
            map.put("Company", json.getBoolean("Company"));
            map.put("Gender", json.getBoolean("Gender"));
            map.put("Name", json.getBoolean("Name"));
            map.put("Address", json.getBoolean("Adress"));
            map.put("Phone", json.getBoolean("Phone"));
            map.put("Email", json.getBoolean("Email"));
            map.put("Birth", json.getBoolean("Birth"));
            map.put("Stay", json.getBoolean("Stay"));
            map.put("Start", json.getBoolean("Start"));
            map.put("Number", json.getBoolean("Number"));

            map.put("OtherId", json.getString("OtherId"));
            map.put("Type", json.getString("Type"));
            map.put("MessageImage", json.getString("MessageImage"));
            map.put("MessageFont", json.getString("MessageFont"));
            map.put("MessageType", json.getString("MessageType"));
            map.put("ImageId", json.getString("ImageId"));
            map.put("MessageFontSize", json.getString("MessageFontSize"));
            map.put("MessageSubTextFontSize", json.getString("MessageSubTextFontSize"));
            map.put("MessageFontColor", json.getString("MessageFontColor"));
            map.put("MessageSubTextFontColor", json.getString("MessageSubTextFontColor"));
            map.put("Discount", json.getString("Discount"));
            map.put("ReactionMail", json.getBoolean("ReactionMail"));
            map.put("Received", json.getBoolean("Received"));
            map.put("Status", json.getString("Status"));
            map.put("ReservationName", json.getString("ReservationName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a balance entry under lowercase keys. selected starts as "false" and is the only
     * value not taken from the JSON.
     */
    public static HashMap putSaldos(HashMap map, JSONObject json) {
        try {
            map.put("date", json.getString("Date"));
            map.put("time", json.getString("Time"));
            map.put("id", json.getString("Id"));
            map.put("amount", json.getString("Amount"));
            map.put("perc", json.getString("Perc"));
            map.put("confirm", json.getString("Confirm"));
            map.put("user", json.getString("User"));
            map.put("name", json.getString("Name"));
            map.put("history", json.getString("History"));
            map.put("bon", json.getString("Bon"));
            map.put("foto", json.getString("Foto"));
            map.put("silveramount", json.getString("SilverAmount"));
            map.put("selected", "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a per-company balance summary. list holds whatever json.get returns for List, so it
     * may be a JSONArray or a string, and readers must check its type.
     */
    public static HashMap putSaldosAll(HashMap map, JSONObject json) {
        try {
            map.put("title", json.getString("Company"));
            map.put("amount", json.getString("Total"));
            map.put("list", json.get("List"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a reseller row in which Str1, Num1 and Num2 are kept as date, pos and neg.
     */
    public static HashMap putReseller(HashMap map, JSONObject json) {
        try {
            map.put("title", json.getString("Company"));
            map.put("date", json.getString("Str1"));
            map.put("pos", json.getString("Num1"));
            map.put("neg", json.getString("Num2"));
            // what a row tap hands to ListSaldoActivity (ResellerActivity reads them)
            map.put("amount", json.optString("Total"));
            // A missing List falls back to "[]", which parses as an empty JSON array, and a
            // missing Total falls back to "". Both use opt* calls, so neither can end the copying.
            map.put("list", json.optString("List", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one table reservation slot with its three refusal reasons and order totals.
     */
    public static HashMap putTableReservation(HashMap map, JSONObject json) {
        try {
            map.put("date", json.getString("Date"));
            map.put("time", json.getString("Time"));
            map.put("id", json.getString("Id"));
            map.put("num", json.getString("Num"));
            map.put("free", json.getString("Free"));
            map.put("reserve", json.getString("Reserve"));
            map.put("neg1", json.getString("NegReason1"));
            map.put("neg2", json.getString("NegReason2"));
            map.put("neg3", json.getString("NegReason3"));
            map.put("Description", json.getString("Description"));
            map.put("EndTotal", json.getString("EndTotal"));
            map.put("Subtitle", json.getString("Subtitle"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds an order row whose keys feed the printing code. printitems and printZjiang use id,
     * ref, who and amount; printsetuptext uses orderlist, orderlistother, remarks and the tax
     * totals; basicReceiptData and getTextZJ use paid and the company* and order* fields. A
     * missing key ends the copying, and the printing code then throws when it calls toString on
     * the absent value.
     */
    public static HashMap putOpenOrders(HashMap map, JSONObject json) {
        try {
            map.put("date", json.getString("Date"));
            map.put("datestr", json.getString("DateStr"));
            map.put("time", json.getString("Time"));
            map.put("id", json.getString("Id"));
            map.put("who", json.getString("Who"));
            map.put("zip", json.getString("Zip"));
            map.put("nr", json.getString("Nr"));
            map.put("phone", json.getString("Phone"));
            map.put("products", json.getString("Products"));
            map.put("amount", json.getString("Amount"));
            map.put("total", json.getString("Total"));
            map.put("paid", json.getString("Paid"));
            map.put("message", json.getString("Message"));
            map.put("timetoorder", json.getString("TimeToOrder"));
            map.put("company", json.getString("Company"));
            map.put("delivertime", json.getString("DeliverTime"));
            map.put("status", json.getString("Status"));
            map.put("neg1", json.getString("Neg1"));
            map.put("neg2", json.getString("Neg2"));
            map.put("neg3", json.getString("Neg3"));
            map.put("pos1", json.getString("Pos1"));
            map.put("pos2", json.getString("Pos2"));
            map.put("pos3", json.getString("Pos3"));
            map.put("text", json.getString("Text"));
            map.put("titlepos", json.getString("TitlePos"));
            map.put("titleneg", json.getString("TitleNeg"));
            map.put("state", json.getString("State"));
            // The two order lists are stored as JSONArray objects, not text, because
            // printsetuptext and checkOnlyDrink cast them straight to JSONArray. orderlistother
            // holds the extra lines printed when collection is true.
            map.put("orderlist", json.getJSONArray("OrderList"));
            map.put("orderlistother", json.getJSONArray("OrderListOther"));
            map.put("collection", json.getString("Collection"));
            map.put("ref", json.getString("Ref"));
            map.put("remarks", json.getString("Remarks"));
            map.put("taxhigh", json.getString("TaxHigh"));
            map.put("taxlow", json.getString("TaxLow"));
            map.put("taxhighcollection", json.getString("TaxHighCollection"));
            map.put("taxlowcollection", json.getString("TaxLowCollection"));
            map.put("companyname", json.getString("CompanyName"));
            map.put("companyaddress", json.getString("CompanyAddress"));
            map.put("companyzip", json.getString("CompanyZip"));
            map.put("companyphone", json.getString("CompanyPhone"));
            map.put("companyopen", json.getString("CompanyOpen"));
            map.put("companywebsite", json.getString("CompanyWebsite"));
            map.put("companyremarks", json.getString("CompanyRemarks"));
            map.put("companylogo", json.getString("CompanyLogo"));
            map.put("companybonlogo", json.getString("CompanyBonLogo"));
            map.put("companyqr", json.getString("CompanyQR"));
            map.put("companysubname", json.getString("CompanySubname"));
            map.put("orderaddress", json.getString("OrderAddress"));
            map.put("ordermessage", json.getString("OrderMessage"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one invoice with its dates, amount and reminder count under short lowercase keys.
     */
    public static HashMap putInvoices(HashMap map, JSONObject json) {
        try {
            map.put("nmbr", json.getString("Number"));
            map.put("send", json.getString("SendDate"));
            map.put("delay", json.getString("DelayDate"));
            map.put("deliver", json.getString("DeliverDate"));
            map.put("email", json.getString("Email"));
            map.put("id", json.getString("Id"));
            map.put("city", json.getString("City"));
            map.put("company", json.getString("Company"));
            map.put("amount", json.getString("Amount"));
            map.put("days", json.getString("Days"));
            map.put("reminders", json.getString("Reminders"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one user's contact data under lowercase keys.
     */
    public static HashMap putUsers(HashMap map, JSONObject json) {
        try {
            map.put("name", json.getString("Name"));
            map.put("email", json.getString("Email"));
            map.put("id", json.getString("Id"));
            map.put("city", json.getString("City"));
            map.put("company", json.getString("Company"));
            map.put("zip", json.getString("Zip"));
            map.put("phone", json.getString("Phone"));
            map.put("address", json.getString("Address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Copies one revenue line with its periods, totals and the two tax amounts.
     */
    public static HashMap putRevenueOrders(HashMap map, JSONObject json) {
        try {
            map.put("date", json.getString("Date"));
            map.put("datestr", json.getString("DateStr"));
            map.put("time1", json.getString("Time1"));
            map.put("time2", json.getString("Time2"));
            map.put("id", json.getString("Id"));
            map.put("who", json.getString("Who"));
            map.put("orders", json.getString("Orders"));
            map.put("hours", json.getString("Hours"));
            map.put("products", json.getString("Products"));
            map.put("total", json.getString("Total"));
            map.put("paid", json.getString("Paid"));
            map.put("btwhigh", json.getString("BtwHigh"));
            map.put("btwlow", json.getString("BtwLow"));
            map.put("type", json.getString("Type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Builds a table booking entry. The table and person lists stay as the raw text the server
     * sent.
     */
    public static HashMap putTable(HashMap map, JSONObject json) {
        try {
            map.put("id", json.getString("Id"));
            map.put("date", json.getString("Date"));
            map.put("time", json.getString("Time"));
            map.put("list", json.getString("ListTable"));
            map.put("listpersons", json.getString("ListPersons"));
            map.put("name", json.getString("Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Paints the action bar with a two-colour gradient from the theme's headerback and headerback1
     * values. An unset value falls back to a built-in pair of defaults. A null actionBar is
     * skipped, so calling this before a bar exists does nothing.
     */
    public static void setHeaderColors(Context context, ActionBar actionBar) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);

        String headerback = prefs.getString("headerback", null);
        String headerback1 = prefs.getString("headerback1", null);
        // Both a missing key and the stored text "null" select the default. An empty string is not
        // caught here and would make parseInt throw.
        if (headerback == null || headerback.equals("null")) {
            headerback = "262626";
        }
        if (headerback1 == null || headerback1.equals("null")) {
            headerback1 = "454545";
        }
        // Six hex digits parse to 0..16777215. Subtracting 16777216 (2^24) sets the top byte,
        // giving the same RGB at full alpha. For "262626": 2500134 - 16777216 = -14277082, which
        // is 0xFF262626.
        int headColor = Integer.parseInt(headerback, 16) - 16777216;
        int headColor1 = Integer.parseInt(headerback1, 16) - 16777216;
        // BOTTOM_TOP puts the first colour, headerback, at the bottom edge and headerback1 at the
        // top.
        GradientDrawable TileMe = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[] { headColor, headColor1 });
        TileMe.setCornerRadius(0);
        if (actionBar != null)
            actionBar.setBackgroundDrawable(TileMe);

    }

    /**
     * Downloads and decodes an image synchronously. It returns null when the URL is bad or the
     * connection fails. BitmapFactory also returns null for data that is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // The permissive StrictMode policy lets the download run on the calling thread, the
            // main thread included. The policy is set on that thread and stays in force after this
            // method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                try {
                    // The return value is computed first; the finally blocks then close the stream
                    // and disconnect, and they also run when decoding throws.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Draws the same gradient as setHeaderColors, taken from the side-menu values menuheaderback
     * and menuheaderback1 stored by setMenuColors. actionBar must not be null here.
     */
    public static void setMenuHeaderColors(Context context, ActionBar actionBar) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);

        String headerback = prefs.getString("menuheaderback", null);
        String headerback1 = prefs.getString("menuheaderback1", null);
        if (headerback == null || headerback.equals("null")) {
            headerback = "262626";
        }
        if (headerback1 == null || headerback1.equals("null")) {
            headerback1 = "454545";
        }
        // The same 2^24 subtraction as in setHeaderColors turns each six-digit value into an
        // opaque colour.
        int headColor = Integer.parseInt(headerback, 16) - 16777216;
        int headColor1 = Integer.parseInt(headerback1, 16) - 16777216;
        GradientDrawable TileMe = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[] { headColor, headColor1 });
        TileMe.setCornerRadius(0);

        actionBar.setBackgroundDrawable(TileMe);
    }

    /**
     * Reads the theme's tint colour and returns it as an opaque ARGB int. An unset value, the text
     * "null" or an empty value gives black.
     */
    public static int getTintColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String tintcolor = prefs.getString("tintcolor", null);
        if (tintcolor == null || tintcolor.equals("null") || tintcolor.equals("")) {
            tintcolor = "000000";
        }

        // For the default "000000": 0 - 16777216 = -16777216, the int 0xFF000000, which is opaque
        // black.
        return Integer.parseInt(tintcolor, 16) - 16777216;
    }

    /**
     * Button fill colour used by styleButton; unset values give opaque black.
     */
    public static int getButtonColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttoncolor = prefs.getString("buttoncolor", null);
        if (buttoncolor == null || buttoncolor.equals("null") || buttoncolor.equals("")) {
            buttoncolor = "000000";
        }

        return Integer.parseInt(buttoncolor, 16) - 16777216;
    }

    /**
     * Button border colour for styleButton and styleButtonInactive; unset values give opaque
     * black.
     */
    public static int getButtonBorderColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttonbordercolor = prefs.getString("buttonbordercolor", null);
        if (buttonbordercolor == null || buttonbordercolor.equals("null") || buttonbordercolor.equals("")) {
            buttonbordercolor = "000000";
        }

        return Integer.parseInt(buttonbordercolor, 16) - 16777216;
    }

    /**
     * Button text colour applied by styleButton; unset values give opaque black.
     */
    public static int getButtonTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttontextcolor = prefs.getString("buttontextcolor", null);
        if (buttontextcolor == null || buttontextcolor.equals("null") || buttontextcolor.equals("")) {
            buttontextcolor = "000000";
        }

        return Integer.parseInt(buttontextcolor, 16) - 16777216;
    }

    /**
     * Unlike the getters above, an unset value here, or the eight zeros "00000000", returns 0,
     * fully transparent, instead of a default colour.
     */
    public static int getTintColorInactive(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String tintcolorinactive = prefs.getString("tintcolorinactive", null);
        if (tintcolorinactive == null || tintcolorinactive.equals("null") || tintcolorinactive.equals("") || tintcolorinactive.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            // Any other text is parsed as hex and made opaque. An eight-digit value above 7FFFFFFF
            // exceeds int range and makes parseInt throw NumberFormatException.
            return Integer.parseInt(tintcolorinactive, 16) - 16777216;
        }
    }

    /**
     * Header title colour used by setHeader. Unset gives "FFFFFF", which becomes 16777215 -
     * 16777216 = -1, the int 0xFFFFFFFF, opaque white.
     */
    public static int getHeaderTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headertext = prefs.getString("headertext", null);
        if (headertext == null || headertext.equals("null") || headertext.equals("")) {
            headertext = "FFFFFF";
        }
        return Integer.parseInt(headertext, 16) - 16777216;
    }

    /**
     * Head menu colour: unset or "00000000" returns transparent 0, otherwise the stored value made
     * opaque.
     */
    public static int getHeadMenuColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headmenucolor = prefs.getString("headmenucolor", null);
        if (headmenucolor == null || headmenucolor.equals("null") || headmenucolor.equals("") || headmenucolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(headmenucolor, 16) - 16777216;
        }
    }

    /**
     * General text colour stored by setColors from TextColor; it follows the
     * transparent-when-unset rule.
     */
    public static int getTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String textcolor = prefs.getString("textcolor", null);
        if (textcolor == null || textcolor.equals("null") || textcolor.equals("") || textcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(textcolor, 16) - 16777216;
        }
    }

    /**
     * Colour for text over images, written by setColors from TextColorImage; transparent when
     * unset.
     */
    public static int getTextImageColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String textcolor = prefs.getString("textcolorimage", null);
        if (textcolor == null || textcolor.equals("null") || textcolor.equals("") || textcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(textcolor, 16) - 16777216;
        }
    }

    /**
     * Title colour from TitlesColor; transparent 0 when unset.
     */
    public static int getTitlesColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String titlescolor = prefs.getString("titlescolor", null);
        if (titlescolor == null || titlescolor.equals("null") || titlescolor.equals("") || titlescolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(titlescolor, 16) - 16777216;
        }
    }

    /**
     * First colour of the title background, from TitlesBackColor; getTitlesBackColor1 gives the
     * second colour of the same pair.
     */
    public static int getTitlesBackColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String titlesbackcolor = prefs.getString("titlesback", null);
        if (titlesbackcolor == null || titlesbackcolor.equals("null") || titlesbackcolor.equals("") || titlesbackcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(titlesbackcolor, 16) - 16777216;
        }
    }

    /**
     * Second title background colour, from TitlesBackColor1; transparent when unset.
     */
    public static int getTitlesBackColor1(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String titlesbackcolor = prefs.getString("titlesback1", null);
        if (titlesbackcolor == null || titlesbackcolor.equals("null") || titlesbackcolor.equals("") || titlesbackcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(titlesbackcolor, 16) - 16777216;
        }
    }

    /**
     * Side-menu text colour, saved by setMenuColors from MenuTextColor.
     */
    public static int getMenuTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String menutext = prefs.getString("menutext", null);
        if (menutext == null || menutext.equals("null") || menutext.equals("") || menutext.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(menutext, 16) - 16777216;
        }
    }

    /**
     * Side-menu slide colour, saved by setMenuColors from MenuSlideColor.
     */
    public static int getMenuSlideColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String menuslide = prefs.getString("menuslide", null);
        if (menuslide == null || menuslide.equals("null") || menuslide.equals("") || menuslide.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(menuslide, 16) - 16777216;
        }
    }

    /**
     * Colour for switch-style buttons, from ButtonSlideColor; transparent when unset.
     */
    public static int getButtonSlideColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttonslidecolor = prefs.getString("buttonslidecolor", null);
        if (buttonslidecolor == null || buttonslidecolor.equals("null") || buttonslidecolor.equals("") || buttonslidecolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(buttonslidecolor, 16) - 16777216;
        }
    }

    /**
     * Chooses a text style for switches from the same buttonslidecolor value. A missing value, or
     * exactly "ffffff" in lower case, gives the black style. Anything else, "FFFFFF" and "null"
     * included, gives the white style.
     */
    public static int getButtonSlideStyle(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttonslidecolor = prefs.getString("buttonslidecolor", null);
        if (buttonslidecolor == null || buttonslidecolor.equals("ffffff")) {
            return R.style.SwitchTextAppearanceBlack;
        } else {
            return R.style.SwitchTextAppearanceWhite;
        }
    }

    /**
     * Switch text colour from ButtonSlideTextColor; transparent when unset.
     */
    public static int getButtonSlideTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String buttonslidetextcolor = prefs.getString("buttonslidetextcolor", null);
        if (buttonslidetextcolor == null || buttonslidetextcolor.equals("null") || buttonslidetextcolor.equals("") || buttonslidetextcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(buttonslidetextcolor, 16) - 16777216;
        }
    }

    /**
     * Background colour behind the head menu, from HeadMenuBackground; transparent when unset.
     */
    public static int getHeadMenubackgroundColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headmenubackground = prefs.getString("headmenubackground", null);
        if (headmenubackground == null || headmenubackground.equals("null") || headmenubackground.equals("") || headmenubackground.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(headmenubackground, 16) - 16777216;
        }
    }

    /**
     * Tint for header icons, used by setBackButton and getColoredArrow. Unset gives the built-in
     * "CC3300" made opaque, rather than transparent.
     */
    public static int getHeaderIconColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headicon = prefs.getString("headericon", null);
        if (headicon == null || headicon.equals("null") || headicon.equals("")) {
            headicon = "CC3300";
        }
        return Integer.parseInt(headicon, 16) - 16777216;
    }

    /**
     * Side-menu header icon colour from MenuHeaderIconColor; transparent when unset.
     */
    public static int getMenuHeaderIconColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headmenuicon = prefs.getString("menuheadericon", null);
        if (headmenuicon == null || headmenuicon.equals("null") || headmenuicon.equals("") || headmenuicon.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(headmenuicon, 16) - 16777216;
        }
    }

    /**
     * Side-menu header text colour from MenuHeaderTextColor; transparent when unset.
     */
    public static int getMenuHeaderTextColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String headmenutext = prefs.getString("menuheadertext", null);
        if (headmenutext == null || headmenutext.equals("null") || headmenutext.equals("") || headmenutext.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(headmenutext, 16) - 16777216;
        }
    }

    /**
     * Screen background colour from Background. It is transparent when unset, so whatever lies
     * behind the view shows through.
     */
    public static int getBackgroundColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String background = prefs.getString("background", null);
        if (background == null || background.equals("null") || background.equals("") || background.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(background, 16) - 16777216;
        }
    }

    /**
     * Side-menu background colour, saved by setMenuColors from MenuBackColor.
     */
    public static int getMenuBackgroundColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String background = prefs.getString("menuback", null);
        if (background == null || background.equals("null") || background.equals("") || background.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(background, 16) - 16777216;
        }
    }

    /**
     * First list row colour, from ListRowColor; getListRowBackgroundColor1 reads the second.
     */
    public static int getListRowBackgroundColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String background = prefs.getString("listrowcolor", null);
        if (background == null || background.equals("null") || background.equals("") || background.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(background, 16) - 16777216;
        }
    }

    /**
     * Second list row colour, from ListRowColor1; transparent when unset.
     */
    public static int getListRowBackgroundColor1(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String background = prefs.getString("listrowcolor1", null);
        if (background == null || background.equals("null") || background.equals("") || background.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(background, 16) - 16777216;
        }
    }

    /**
     * List title colour from ListTitlesColor; transparent when unset.
     */
    public static int getListTitlesColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String listtitlescolor = prefs.getString("listtitlescolor", null);
        if (listtitlescolor == null || listtitlescolor.equals("null") || listtitlescolor.equals("") || listtitlescolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(listtitlescolor, 16) - 16777216;
        }
    }

    /**
     * List subtitle colour from ListSubTitlesColor; transparent when unset.
     */
    public static int getListSubTitlesColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String listsubtitlescolor = prefs.getString("listsubtitlescolor", null);
        if (listsubtitlescolor == null || listsubtitlescolor.equals("null") || listsubtitlescolor.equals("") || listsubtitlescolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(listsubtitlescolor, 16) - 16777216;
        }
    }

    /**
     * Colour for the remaining list text, from ListRestColor.
     */
    public static int getListRestColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String listrestcolor = prefs.getString("listrestcolor", null);
        if (listrestcolor == null || listrestcolor.equals("null") || listrestcolor.equals("") || listrestcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(listrestcolor, 16) - 16777216;
        }
    }

    /**
     * List background from ListBackColor; transparent when unset.
     */
    public static int getListBackgroundColor(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                "SETTINGS", Context.MODE_PRIVATE);
        String listbackcolor = prefs.getString("listbackcolor", null);
        if (listbackcolor == null || listbackcolor.equals("null") || listbackcolor.equals("") || listbackcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(listbackcolor, 16) - 16777216;
        }
    }

    /**
     * Applies the same rule to any hex text, such as a colour carried inside a server row. Empty,
     * "null", null or "00000000" give transparent 0. "FF0000" gives 16711680 - 16777216 = -65536,
     * that is 0xFFFF0000.
     */
    public static int getColor(String newcolor) {
        if (newcolor == null || newcolor.equals("null") || newcolor.equals("") || newcolor.equals("00000000")) {
            return Color.parseColor("#00000000");
        } else {
            return Integer.parseInt(newcolor, 16) - 16777216;
        }
    }

    /**
     * Converts dp to pixels with the display metrics; 16 dp at density 3.0 gives 48.0.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Returns the app-compat back arrow tinted with the header icon colour. mutate() gives this
     * drawable its own state, so the colour filter does not change other places that load the same
     * resource.
     */
    public static Drawable getColoredArrow(Context context) {
        Drawable upArrow = context.getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.mutate().setColorFilter(getHeaderIconColor(context), PorterDuff.Mode.SRC_IN);
        return upArrow;
    }

    /**
     * Saves the unread-message id list and the per-category counters from a GetNewMessages reply.
     * Edits take effect only on apply(). If any key is missing, the JSONException skips apply and
     * no value from this reply is stored.
     */
    public static void setNewMessages(Context context, JSONObject json) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("messagesnew", json.getString("Messages"));
            editor.putInt("orderslocation", json.getInt("OrdersLocation"));
            editor.putInt("orderspick", json.getInt("OrdersPick"));
            editor.putInt("ordersdeliver", json.getInt("OrdersDeliver"));
            editor.putInt("ordersother", json.getInt("OrdersOther"));
            editor.putInt("chatmessages", json.getInt("ChatMessages"));
            editor.putInt("table", json.getInt("Table"));
            editor.putInt("saldo", json.getInt("Saldo"));
            editor.putInt("saldosilver", json.getInt("SaldoSilver"));
            editor.putInt("reviews", json.getInt("Reviews"));
            editor.putInt("revenue", json.getInt("Revenue"));
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the whole server theme and account flags into "SETTINGS", then calls setMenuColors
     * with the same JSON. Every key is required: one missing key throws before apply(), so no
     * value from this call is saved and the menu colours are not saved either. Colours are stored
     * as the server's text and turned into ints later by the get*Color methods. The JSON passed in
     * is returned.
     */
    public static JSONObject setColors(Context context, JSONObject json) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Values are saved under lowercase keys that differ from the JSON names. Readers in
            // this class, such as getHeaderTextColor and styleButton, depend on these exact keys.
            editor.putString("pics", json.getString("PhotosSlide"));
            editor.putString("picssub", json.getString("PhotosSlideSub"));
            editor.putString("start6title", json.getString("Start6TitleColor"));
            editor.putString("start6back", json.getString("Start6BackColor"));
            editor.putString("start6back1", json.getString("Start6BackColor1"));
            editor.putInt("start6titlealignment", json.getInt("Start6TitleAlignment"));
            editor.putInt("start6titleperctop", json.getInt("Start6TitlePercTop"));
            editor.putInt("start6titlepercleft", json.getInt("Start6TitlePercLeft"));
            editor.putInt("start6iconpercwidth", json.getInt("Start6IconPercWidth"));
            editor.putInt("start6iconpercleft", json.getInt("Start6IconPercLeft"));
            editor.putInt("start6iconperctop", json.getInt("Start6IconPercTop"));
            editor.putInt("start6titlepercmargeright", json.getInt("Start6TitlePercMargeRight"));
            editor.putString("start6icon", json.getString("Start6IconColor"));
            editor.putString("headericon", json.getString("HeaderIconColor"));
            editor.putString("headertext", json.getString("HeaderTextColor"));
            editor.putString("headerback", json.getString("HeaderBackColor"));
            editor.putString("headerback1", json.getString("HeaderBackColor1"));
            editor.putString("startfavtitle", json.getString("StartFavTitleColor"));
            editor.putString("startfavback", json.getString("StartFavBackColor"));
            editor.putString("startfavback1", json.getString("StartFavBackColor1"));
            editor.putString("startfavicon", json.getString("StartFavIconColor"));
            editor.putString("submenutitle", json.getString("SubMenuTitleColor"));
            editor.putString("submenuback", json.getString("SubMenuBackColor"));
            editor.putString("submenuback1", json.getString("SubMenuBackColor1"));
            editor.putString("submenuicon", json.getString("SubMenuIconColor"));
            editor.putString("typeiconstart6", json.getString("TypeIconStart6"));
            editor.putString("typeiconstartfav", json.getString("TypeIconStartFavorite"));
            editor.putString("typeiconsubmenu", json.getString("TypeIconSubMenu"));
            editor.putString("typesubmenu", json.getString("TypeSubMenu"));
            editor.putString("start6bordercolor", json.getString("Start6BorderColor"));
            editor.putString("startfavbordercolor", json.getString("StartFavBorderColor"));
            editor.putString("submenubordercolor", json.getString("SubMenuBorderColor"));
            editor.putString("start6border", json.getString("Start6Border"));
            editor.putString("startfavborder", json.getString("StartFavBorder"));
            editor.putString("submenuborder", json.getString("SubMenuBorder"));
            editor.putString("start6dist", json.getString("Start6Dist"));
            editor.putString("start6vdist", json.getString("Start6VDist"));
            editor.putInt("startheightheader", json.getInt("StartHeightHeader"));
            editor.putString("startfavdist", json.getString("StartFavDist"));
            editor.putString("submenudist", json.getString("SubMenuDist"));
            editor.putString("start6corner", json.getString("Start6Corner"));
            editor.putString("startfavcorner", json.getString("StartFavCorner"));
            editor.putString("submenucorner", json.getString("SubMenuCorner"));
            editor.putString("start6gradient", json.getString("Start6Gradient"));
            editor.putString("startfavgradient", json.getString("StartFavGradient"));
            editor.putString("submenugradient", json.getString("SubMenuGradient"));
            editor.putString("startfavsplitgradient", json.getString("SplitStartFavGradient"));
            editor.putString("submenusplitgradient", json.getString("SplitSubMenuGradient"));
            editor.putString("tintcolor", json.getString("TintColor"));
            editor.putString("buttoncolor", json.getString("ButtonColor"));
            editor.putString("buttonimage", json.getString("ButtonImage"));
            editor.putString("buttontextcolor", json.getString("ButtonTextColor"));
            editor.putString("buttonslidecolor", json.getString("ButtonSlideColor"));
            editor.putString("buttonslidetextcolor", json.getString("ButtonSlideTextColor"));
            editor.putString("buttoncorner", json.getString("ButtonCorner"));
            editor.putString("buttonborder", json.getString("ButtonBorder"));
            editor.putString("descbacktitle", json.getString("DescBackTitle"));
            editor.putString("descback", json.getString("DescBack"));
            editor.putString("infobacktitle", json.getString("InfoBackTitle"));
            editor.putString("infoback", json.getString("InfoBack"));
            editor.putString("openbacktitle", json.getString("OpenBackTitle"));
            editor.putString("openback", json.getString("OpenBack"));
            editor.putString("pricebacktitle", json.getString("PriceBackTitle"));
            editor.putString("priceback", json.getString("PriceBack"));
            editor.putString("extrabacktitle", json.getString("ExtraBackTitle"));
            editor.putString("extraback", json.getString("ExtraBack"));
            editor.putString("prebacktitle", json.getString("PreBackTitle"));
            editor.putString("preback", json.getString("PreBack"));
            editor.putString("headbacktitle", json.getString("HeadBackTitle"));
            editor.putString("headback", json.getString("HeadBack"));
            editor.putString("postbacktitle", json.getString("PostBackTitle"));
            editor.putString("postback", json.getString("Postback"));
            editor.putString("tintcolorinactive", json.getString("TintColorInactive"));
            editor.putString("background", json.getString("Background"));
            editor.putString("textcolor", json.getString("TextColor"));
            editor.putString("textcolorimage", json.getString("TextColorImage"));
            editor.putString("titlescolor", json.getString("TitlesColor"));
            editor.putString("headmenubackground", json.getString("HeadMenuBackground"));
            editor.putString("headmenucolor", json.getString("HeadMenuColor"));
            editor.putString("starttextcolor", json.getString("StartTextColor"));
            editor.putString("startbackgroundcolor", json.getString("StartBackgroundColor"));
            editor.putString("submenutextcolor", json.getString("SubMenuTextColor"));
            editor.putString("submenubackgroundcolor", json.getString("SubMenuBackgroundColor"));
            editor.putString("submenubackgroundimagerow", json.getString("SubMenuBackgroundImageRow"));
            editor.putString("listbackgroundimagerow", json.getString("ListBackgroundImageRow"));
            editor.putString("comptitlebackgroundimage", json.getString("CompTitleBackgroundImage"));
            editor.putString("startfavsplit", json.getString("SplitStartFav"));
            editor.putString("startfavsplitborder", json.getString("SplitStartFavBorder"));
            editor.putString("startfavsplitbordercolor", json.getString("SplitStartFavBorderColor"));
            editor.putString("startfavsplitcolor", json.getString("SplitStartFavColor"));
            editor.putString("startfavsplitcolor1", json.getString("SplitStartFavColor1"));
            editor.putString("submenusplit", json.getString("SplitSubMenu"));
            editor.putString("submenusplitborder", json.getString("SplitSubMenuBorder"));
            editor.putString("submenusplitbordercolor", json.getString("SplitSubMenuBorderColor"));
            editor.putString("submenusplitcolor", json.getString("SplitSubMenuColor"));
            editor.putString("submenusplitcolor1", json.getString("SplitSubMenuColor1"));
            editor.putString("submenuimageheight", json.getString("SubMenuImageHeight"));
            editor.putString("startfavimageheight", json.getString("StartFavImageHeight"));
            editor.putString("tablebuttonfreecolor", json.getString("TableButtonFreeColor"));
            editor.putString("tablebuttonnotfreecolor", json.getString("TableButtonNotFreeColor"));
            editor.putString("tablebuttonbordercolor", json.getString("TableButtonBorderColor"));
            editor.putString("tablebuttontextcolor", json.getString("TableButtonTextColor"));
            editor.putString("tabletextcolor", json.getString("TableTextColor"));
            editor.putString("tablebuttoncorner", json.getString("TableButtonCorner"));
            editor.putString("tablebuttonbordersize", json.getString("TableButtonBorderSize"));
            editor.putString("tablebackgroundcolor", json.getString("TableBackgroundColor"));
            editor.putString("tableorderoccupiedcolor", json.getString("TableOrderOccupiedColor"));
            editor.putString("tableorderoccupiedimage", json.getString("TableOrderOccupiedImage"));
            editor.putString("tableorderoccupiedtextcolor", json.getString("TableOrderOccupiedTextColor"));
            editor.putString("tableorderselectcolor", json.getString("TableOrderSelectColor"));
            editor.putString("tableorderselectimage", json.getString("TableOrderSelectImage"));
            editor.putString("tableorderselecttextcolor", json.getString("TableOrderSelectTextColor"));
            editor.putString("tableorderopencolor", json.getString("TableOrderOpenColor"));
            editor.putString("tableorderopenimage", json.getString("TableOrderOpenImage"));
            editor.putString("tableorderopentextcolor", json.getString("TableOrderOpenTextColor"));
            editor.putString("tableordernormalcolor", json.getString("TableOrderNormalColor"));
            editor.putString("tableordernormalimage", json.getString("TableOrderNormalImage"));
            editor.putString("tableordernormaltextcolor", json.getString("TableOrderNormalTextColor"));
            editor.putString("tableordercorner", json.getString("TableOrderCorner"));
            editor.putString("tableorderborder", json.getString("TableOrderBorder"));
            editor.putString("tableorderbordercolor", json.getString("TableOrderBorderColor"));
            editor.putString("buttonbordercolor", json.getString("ButtonBorderColor"));
            editor.putString("messagetextcolor", json.getString("MessageTextColor"));
            editor.putString("textbackgroundcolor", json.getString("TextBackgroundColor"));
            editor.putString("textverticalcolor", json.getString("TextVerticalColor"));
            editor.putString("textverticalsize", json.getString("TextVerticalSize"));
            editor.putString("submenunumbercolors", json.getString("SubMenuNumberColors"));
            editor.putString("listnumbercolors", json.getString("ListNumberColors"));
            editor.putString("customcolors", json.getString("CustomColors"));
            // A font given as "default" is stored as "". setHeader, styleButton and
            // styleButtonInactive treat "" as no font to load; any other value is a file name
            // looked up in the Fonts folder.
            if (json.getString("TintFont").equals("default")) {
                editor.putString("tintfont", "");
            } else {
                editor.putString("tintfont", json.getString("TintFont"));
            }
            if (json.getString("HeaderTextFont").equals("default")) {
                editor.putString("headertextfont", "");
            } else {
                editor.putString("headertextfont", json.getString("HeaderTextFont"));
            }
            if (json.getString("Start6TextFont").equals("default")) {
                editor.putString("start6titlesfont", "");
            } else {
                editor.putString("start6titlesfont", json.getString("Start6TextFont"));
            }
            if (json.getString("StartFavTextFont").equals("default")) {
                editor.putString("startfavtitlesfont", "");
            } else {
                editor.putString("startfavtitlesfont", json.getString("StartFavTextFont"));
            }
            if (json.getString("SubMenuTextFont").equals("default")) {
                editor.putString("submenutitlesfont", "");
            } else {
                editor.putString("submenutitlesfont", json.getString("SubMenuTextFont"));
            }
            if (json.getString("TextFont").equals("default")) {
                editor.putString("textfont", "");
            } else {
                editor.putString("textfont", json.getString("TextFont"));
            }
            if (json.getString("HeadMenuFont").equals("default")) {
                editor.putString("headmenufont", "");
            } else {
                editor.putString("headmenufont", json.getString("HeadMenuFont"));
            }
            if (json.getString("TitlesFont").equals("default")) {
                editor.putString("titlesfont", "");
            } else {
                editor.putString("titlesfont", json.getString("TitlesFont"));
            }
            if (json.getString("SubtitlesFont").equals("default")) {
                editor.putString("subtitlesfont", "");
            } else {
                editor.putString("subtitlesfont", json.getString("SubtitlesFont"));
            }
            if (json.getString("TitlesListFont").equals("default")) {
                editor.putString("titleslistfont", "");
            } else {
                editor.putString("titleslistfont", json.getString("TitlesListFont"));
            }
            if (json.getString("ListTitlesFont").equals("default")) {
                editor.putString("listtitlesfont", "");
            } else {
                editor.putString("listtitlesfont", json.getString("ListTitlesFont"));
            }
            if (json.getString("ListSubTitlesFont").equals("default")) {
                editor.putString("listsubtitlesfont", "");
            } else {
                editor.putString("listsubtitlesfont", json.getString("ListSubTitlesFont"));
            }
            if (json.getString("ListRestFont").equals("default")) {
                editor.putString("listrestfont", "");
            } else {
                editor.putString("listrestfont", json.getString("ListRestFont"));
            }
            if (json.getString("ListHeaderTitlesFont").equals("default")) {
                editor.putString("listheadertitlesfont", "");
            } else {
                editor.putString("listheadertitlesfont", json.getString("ListHeaderTitlesFont"));
            }
            if (json.getString("ButtonFont").equals("default")) {
                editor.putString("buttonfont", "");
            } else {
                editor.putString("buttonfont", json.getString("ButtonFont"));
            }
            if (json.getString("Start6SaldoFont").equals("default")) {
                editor.putString("start6saldofont", "");
            } else {
                editor.putString("start6saldofont", json.getString("Start6SaldoFont"));
            }
            // Font sizes stay text. styleButton parses buttonfontsize with Integer.parseInt, so
            // only a whole number stored here will parse.
            editor.putString("buttonfontsize", json.getString("ButtonFontSize"));
            editor.putString("start6saldofontsize", json.getString("Start6SaldoFontSize"));
            editor.putString("tintfontsize", json.getString("TintFontSize"));
            editor.putString("headertextfontsize", json.getString("HeaderTextFontSize"));
            editor.putString("start6titlesfontsize", json.getString("Start6TextFontSize"));
            editor.putString("startfavtitlesfontsize", json.getString("StartFavTextFontSize"));
            editor.putString("submenutitlesfontsize", json.getString("SubMenuTextFontSize"));
            editor.putString("textfontsize", json.getString("TextFontSize"));
            editor.putString("messageimages", json.getString("MessageImages"));
            editor.putString("messageimagesfont", json.getString("MessageImagesFont"));
            editor.putString("messageimagesfontsize", json.getString("MessageImagesFontSize"));
            editor.putString("messagesubtextimagesfontsize", json.getString("MessageSubTextImagesFontSize"));
            editor.putString("messageimagesfontcolor", json.getString("MessageImagesFontColor"));
            editor.putString("messageimagestype", json.getString("MessageImagesType"));
            editor.putString("messagesubtextimagesfontcolor", json.getString("MessageSubTextImagesFontColor"));
            editor.putString("headmenufontsize", json.getString("HeadMenuFontSize"));
            editor.putString("titlesfontsize", json.getString("TitlesFontSize"));
            editor.putString("listtitlesfontsize", json.getString("ListTitlesFontSize"));
            editor.putString("listsubtitlesfontsize", json.getString("ListSubTitlesFontSize"));
            editor.putString("listrestfontsize", json.getString("ListRestFontSize"));
            editor.putString("start6messagesimage", json.getString("Start6MessagesImage"));
            editor.putString("titlesborder", json.getString("TitlesBorder"));
            editor.putString("titlesbordercolor", json.getString("TitlesBorderColor"));
            editor.putString("titlescorner", json.getString("TitlesCorner"));
            editor.putString("titlesback", json.getString("TitlesBackColor"));
            editor.putString("titlesback1", json.getString("TitlesBackColor1"));
            editor.putString("titlesgradient", json.getString("TitlesGradient"));
            editor.putString("subtitlesalignment", json.getString("SubtitlesAlignment"));
            editor.putString("subtitlesfontsize", json.getString("SubtitlesFontSize"));
            editor.putString("subtitlesborder", json.getString("SubtitlesBorder"));
            editor.putString("subtitlesbordercolor", json.getString("SubtitlesBorderColor"));
            editor.putString("subtitlescorner", json.getString("SubtitlesCorner"));
            editor.putString("subtitlescolor", json.getString("SubtitlesColor"));
            editor.putString("subtitlesfont", json.getString("SubtitlesFont").equals("default") ? "" : json.getString("SubtitlesFont"));
            editor.putString("subtitlesback", json.getString("SubtitlesBackColor"));
            editor.putString("subtitlesback1", json.getString("SubtitlesBackColor1"));
            editor.putString("subtitlesgradient", json.getString("SubtitlesGradient"));
            editor.putString("linecolor", json.getString("LineColor"));
            editor.putString("linesize", json.getString("LineSize"));
            editor.putInt("start6saldopercleft", json.getInt("Start6SaldoPercLeft"));
            editor.putInt("start6saldoperctop", json.getInt("Start6SaldoPercTop"));
            editor.putInt("start6messagespercleft", json.getInt("Start6MessagesPercLeft"));
            editor.putInt("start6messagesperctop", json.getInt("Start6MessagesPercTop"));
            editor.putInt("start6messagespercwidth", json.getInt("Start6MessagesPercWidth"));
            editor.putString("start6saldofontcolor", json.getString("Start6SaldoFontColor"));
            editor.putString("start6messagesimagecolor", json.getString("Start6MessagesImageColor"));
            editor.putString("listrowcolor", json.getString("ListRowColor"));
            editor.putString("listrowcolor1", json.getString("ListRowColor1"));
            editor.putString("listbackcolor", json.getString("ListBackColor"));
            editor.putString("listtitlescolor", json.getString("ListTitlesColor"));
            editor.putString("listsubtitlescolor", json.getString("ListSubTitlesColor"));
            editor.putString("listrestcolor", json.getString("ListRestColor"));
            editor.putString("listgradient", json.getString("ListGradient"));
            editor.putString("listcorner", json.getString("ListCorner"));
            editor.putString("listborder", json.getString("ListBorder"));
            editor.putString("listbordercolor", json.getString("ListBorderColor"));
            editor.putString("listmargin", json.getString("ListMargin"));
            editor.putString("listsplitmargin", json.getString("ListSplitMargin"));
            editor.putString("listmarginleftright", json.getString("ListMarginLeftRight"));
            editor.putString("listsplit", json.getString("ListSplit"));
            editor.putString("listiconcolor", json.getString("ListIconColor"));
            editor.putString("listsplitback", json.getString("ListSplitBack"));
            editor.putString("listimage", json.getString("ListImage"));
            editor.putString("listrowimage", json.getString("ListRowImage"));
            editor.putString("listshowimage", json.getString("ListShowImageBackground"));
            editor.putString("start6showimage", json.getString("Start6ShowImageBackground"));
            editor.putString("startfavshowimage", json.getString("StartFavShowImageBackground"));
            editor.putString("submenushowimagebackground", json.getString("SubMenuShowImageBackground"));
            editor.putString("start6imageposition", json.getString("Start6ImagePosition"));
            editor.putString("startfavimageposition", json.getString("StartFavImagePosition"));
            editor.putString("submenuimageposition", json.getString("SubMenuImagePosition"));
            editor.putString("listimageposition", json.getString("ListImagePosition"));
            editor.putString("listheader", json.getString("ListHeader"));
            editor.putString("listheadertitlescolor", json.getString("ListHeaderTitlesColor"));
            editor.putString("listbackcolor1", json.getString("ListBackColor1"));
            editor.putString("listbackcolor2", json.getString("ListBackColor2"));
            editor.putString("listbackcolor3", json.getString("ListBackColor3"));
            editor.putString("listbackcolor4", json.getString("ListBackColor4"));
            editor.putString("listbackcolor5", json.getString("ListBackColor5"));
            editor.putString("listtextcolor1", json.getString("ListTextColor1"));
            editor.putString("listtextcolor2", json.getString("ListTextColor2"));
            editor.putString("listtextcolor3", json.getString("ListTextColor3"));
            editor.putString("listtextcolor4", json.getString("ListTextColor4"));
            editor.putString("listtextcolor5", json.getString("ListTextColor5"));
            editor.putString("listsplitbackcolor1", json.getString("ListSplitBackColor1"));
            editor.putString("listsplitbackcolor2", json.getString("ListSplitBackColor2"));
            editor.putString("listsplitbackcolor3", json.getString("ListSplitBackColor3"));
            editor.putString("listsplitbackcolor4", json.getString("ListSplitBackColor4"));
            editor.putString("listsplitbackcolor5", json.getString("ListSplitBackColor5"));
            editor.putString("listheadertitlesfontsize", json.getString("ListHeaderTitlesSize"));
            editor.putString("notificationtype", json.getString("NotificationType"));
            editor.putString("notificationowntype", json.getString("NotificationOwnType"));
            editor.putString("sendnotificationowntype", json.getString("SendNotificationOwnType"));
            editor.putString("generalbackgroundimage", json.getString("GeneralBackgroundImage"));
            editor.putString("listbackgroundimage", json.getString("ListBackgroundImage"));
            editor.putString("submenubackgroundimage", json.getString("SubMenuBackgroundImage"));
            editor.putString("startbackgroundimage", json.getString("StartBackgroundImage"));
            editor.putString("saldototal", json.getString("SaldoTotal"));
            editor.putString("saldototalavailable", json.getString("SaldoTotalAvailable"));
            editor.putInt("saldopercmax", json.getInt("SaldoPercMax"));
            editor.putBoolean("reseller", json.getBoolean("Reseller"));
            editor.putBoolean("SaldoInclusiveAction", json.getBoolean("SaldoInclusiveAction"));
            editor.putInt("start6titleverticalalignment", json.getInt("Start6TitleVerticalAlignment"));
            editor.putInt("SliderBorder", json.getInt("SliderBorder"));
            editor.putString("SliderBorderColor", json.getString("SliderBorderColor"));
            editor.putString("List2TitlesColor", json.getString("List2TitlesColor"));
            editor.putString("List2SubTitlesColor", json.getString("List2SubTitlesColor"));
            editor.putString("List2RestColor", json.getString("List2RestColor"));
            editor.putString("List2TitlesFont", json.getString("List2TitlesFont"));
            editor.putString("List2SubTitlesFont", json.getString("List2SubTitlesFont"));
            editor.putString("List2RestTitlesFont", json.getString("List2RestTitlesFont"));
            editor.putInt("List2TitlesFontSize", json.getInt("List2TitlesFontSize"));
            editor.putInt("List2SubTitlesFontSize", json.getInt("List2SubTitlesFontSize"));
            editor.putInt("List2RestFontSize", json.getInt("List2RestFontSize"));
            editor.putBoolean("List2ShowDescription", json.getBoolean("List2ShowDescription"));
            editor.putString("List2TitlesFontios", json.getString("List2TitlesFontios"));
            editor.putString("List2SubTitlesFontios", json.getString("List2SubTitlesFontios"));
            editor.putString("List2RestFontios", json.getString("List2RestFontios"));
            editor.putString("List2BackColor", json.getString("List2BackColor"));
            editor.putString("List2BackReadColor", json.getString("List2BackReadColor"));
            editor.putString("List2Image", json.getString("List2Image"));
            editor.putInt("List2Border", json.getInt("List2Border"));
            editor.putString("List2BorderColor", json.getString("List2BorderColor"));
            editor.putString("List2IconColor", json.getString("List2IconColor"));
            editor.putInt("List2Corner", json.getInt("List2Corner"));
            editor.putInt("List2SplitMargin", json.getInt("List2SplitMargin"));
            editor.putInt("List2MarginLeftRight", json.getInt("List2MarginLeftRight"));
            editor.putInt("List2Margin", json.getInt("List2Margin"));
            editor.putInt("startnumberrow", json.getInt("StartNumberRow"));
            editor.putInt("subnumberrow", json.getInt("SubNumberRow"));
            editor.putBoolean("showheader", json.getBoolean("ShowHeader"));
            editor.putBoolean("showheaderheadmenu", json.getBoolean("ShowHeaderHeadMenu"));
            editor.putInt("heightheader", json.getInt("HeightHeader"));
            editor.putBoolean("showimagemap", json.getBoolean("ShowImage"));
            editor.putBoolean("listblock", json.getBoolean("ListBlock"));
            editor.putBoolean("submenublock", json.getBoolean("SubMenuBlock"));
            editor.putBoolean("showmenuleft", json.getBoolean("ShowMenuLeft"));
            editor.putBoolean("showmenufixed", json.getBoolean("ShowMenuFixed"));
            editor.putString("disclaimertext", json.getString("DisclaimerText"));
            editor.putString("valuta", json.getString("Valuta"));
            editor.putString("saldoperc", json.getString("SaldoPerc"));
            editor.putString("maplist", json.getString("MapList"));
            editor.putBoolean("sendchat", json.getBoolean("SendChat"));
            editor.putBoolean("sendchattable", json.getBoolean("SendChatTable"));
            editor.putBoolean("sendchatdiscount", json.getBoolean("SendChatDiscount"));
            editor.putBoolean("sendchatorder", json.getBoolean("SendChatOrder"));
            editor.putInt("chatid", json.getInt("ChatId"));
            editor.putBoolean("showphotoabovemenu", json.getBoolean("ShowPhotoAboveMenu"));
            editor.putBoolean("showsearchsettings", json.getBoolean("ShowSearchSettings"));
            editor.putBoolean("showoptionscompany", json.getBoolean("ShowOptionsCompany"));
            editor.putBoolean("showinactivesettings", json.getBoolean("ShowInactiveSettings"));
            editor.putString("printport", json.getString("PrintPort"));
            editor.putString("printname", json.getString("PrintName"));
            editor.putBoolean("randomimages", json.getBoolean("RandomImagesHead"));
            editor.putBoolean("showsubmenutitlebelow", json.getBoolean("ShowSubMenuTitleBelow"));
            editor.putBoolean("showlisttitlebelow", json.getBoolean("ShowListTitleBelow"));
            editor.putBoolean("showgeneraltitlebelow", json.getBoolean("ShowGeneralTitleBelow"));
            editor.putInt("startnumbertotal", json.getInt("StartNumberTotal"));
            editor.putInt("listnumcolumns", json.getInt("ListNumColumns"));
            editor.putInt("headerpaddingleft", json.getInt("HeaderPaddingLeft"));
            editor.putInt("headerpaddingtop", json.getInt("HeaderPaddingTop"));
            editor.putInt("startheaderpaddingtop", json.getInt("StartHeaderPaddingTop"));
            editor.putInt("headerpaddingright", json.getInt("HeaderPaddingRight"));
            editor.putInt("headerpaddingbottom", json.getInt("HeaderPaddingBottom"));
            editor.putInt("submenumarginleftright", json.getInt("SubMenuMarginLeftRight"));
            editor.putString("logostart", json.getString("LogoStart"));
            editor.putString("logoheader", json.getString("LogoHeader"));
            editor.putString("titleheaderlogo", json.getString("TitleHeaderLogo"));
            editor.putString("titleheadertext", json.getString("TitleHeaderText"));
            editor.putInt("titleheaderleft", json.getInt("TitleHeaderLeft"));
            editor.putInt("titleheadertop", json.getInt("TitleHeaderTop"));
            editor.putInt("titleheaderheight", json.getInt("TitleHeaderHeight"));
            editor.putString("titleheaderfont", json.getString("TitleHeaderFont"));
            editor.putInt("titleheaderfontsize", json.getInt("TitleHeaderFontSize"));
            editor.putString("titleheaderbackgroundcolor", json.getString("TitleHeaderBackground"));
            editor.putString("titleheadercolor", json.getString("TitleHeaderColor"));
            editor.putString("titleheaderlogocolor", json.getString("TitleHeaderLogoColor"));
            editor.putInt("titleheaderlogoleft", json.getInt("TitleHeaderLogoLeft"));
            editor.putInt("titleheaderlogotop", json.getInt("TitleHeaderLogoTop"));
            editor.putInt("titleheaderlogoheight", json.getInt("TitleHeaderLogoHeight"));
            editor.putInt("titleheaderalignment", json.getInt("TitleHeaderAlignment"));
            editor.putString("showtitlebelowcolor", json.getString("ShowTitleBelowColor"));
            editor.putString("showtitlebelowfont", json.getString("ShowTitleBelowFont"));
            editor.putString("showtitlebelowfontsize", json.getString("ShowTitleBelowFontSize"));
            editor.putString("showtitlebelowcorner", json.getString("ShowTitleBelowCorner"));
            editor.putString("showtitlebelowborder", json.getString("ShowTitleBelowBorder"));
            editor.putString("showtitlebelowbordercolor", json.getString("ShowTitleBelowBorderColor"));
            editor.putString("showtitlebelowback", json.getString("ShowTitleBelowBack"));
            editor.putString("showtitlebelowback1", json.getString("ShowTitleBelowBack1"));
            editor.putString("showtitlebelowimage", json.getString("ShowTitleBelowImage"));
            editor.putString("showtitlebelowalignment", json.getString("ShowTitleBelowAlignment"));
            editor.putString("showtitlebelowgradient", json.getString("ShowTitleBelowGradient"));
            editor.putInt("flybuttonpercgeb", json.getInt("FlyButtonPercGeb"));
            editor.putInt("flybuttonpercadmin", json.getInt("FlyButtonPercAdmin"));
            editor.putString("flybuttonborder", json.getString("FlyButtonBorder"));
            editor.putString("flybuttoncorner", json.getString("FlyButtonCorner"));
            editor.putString("flybuttoncolor", json.getString("FlyButtonColor"));
            editor.putString("flybuttoncoloricon", json.getString("FlyButtonColorIcon"));
            editor.putString("flybuttonbordercolor", json.getString("FlyButtonBorderColor"));
            editor.putString("flybuttonimage", json.getString("FlyButtonImage"));
            editor.putString("flybuttonimageplus", json.getString("FlyButtonImagePlus"));
            editor.putString("flybuttonimageeuro", json.getString("FlyButtonImageEuro"));
            editor.putString("flybuttonimagepen", json.getString("FlyButtonImagePen"));
            editor.putString("flybuttonimageshop", json.getString("FlyButtonImageShop"));
            editor.putString("flybuttonimageshopback", json.getString("FlyButtonImageShopBack"));
            editor.putString("flybuttonimageshopcolor", json.getString("FlyButtonImageShopColor"));
            editor.putString("flybuttonimagemail", json.getString("FlyButtonImageMail"));
            editor.putString("flybuttonimagemenu", json.getString("FlyButtonImageMenu"));
            editor.putString("flybuttonimagedelete", json.getString("FlyButtonImageDelete"));
            editor.putString("flybuttonimageok", json.getString("FlyButtonImageOk"));
            // The same counters that setNewMessages writes are refreshed here, so a full theme
            // load also updates the unread and order counts.
            editor.putString("messagesnew", json.getString("Messages"));
            editor.putInt("orderslocation", json.getInt("OrdersLocation"));
            editor.putInt("orderspick", json.getInt("OrdersPick"));
            editor.putInt("ordersdeliver", json.getInt("OrdersDeliver"));
            editor.putInt("ordersother", json.getInt("OrdersOther"));
            editor.putInt("chatmessages", json.getInt("ChatMessages"));
            editor.putInt("table", json.getInt("Table"));
            editor.putInt("saldo", json.getInt("Saldo"));
            editor.putInt("saldosilver", json.getInt("SaldoSilver"));
            editor.putInt("reviews", json.getInt("Reviews"));
            editor.putInt("revenue", json.getInt("Revenue"));
            editor.putInt("reservations", json.getInt("ReservationsCount"));
            editor.putBoolean("delivervalid", json.getBoolean("DeliverValid"));
            editor.putBoolean("locationvalid", json.getBoolean("LocationValid"));
            editor.putBoolean("pickupvalid", json.getBoolean("PickUpValid"));
            editor.putBoolean("deliveroutsideopen", json.getBoolean("DeliverOutsideOpen"));
            editor.putBoolean("locationoutsideopen", json.getBoolean("LocationOutsideOpen"));
            editor.putBoolean("pickupoutsideopen", json.getBoolean("PickUpOutsideOpen"));
            editor.putBoolean("openmonday", json.getBoolean("OpenMonday"));
            editor.putBoolean("opentuesday", json.getBoolean("OpenTuesday"));
            editor.putBoolean("openwednesday", json.getBoolean("OpenWednesday"));
            editor.putBoolean("openthursday", json.getBoolean("OpenThursday"));
            editor.putBoolean("openfriday", json.getBoolean("OpenFriday"));
            editor.putBoolean("opensaturday", json.getBoolean("OpenSaturday"));
            editor.putBoolean("opensunday", json.getBoolean("OpenSunday"));
            editor.putString("contractenddate", json.getString("ContractEndDate"));
            editor.putString("kitchendeliveropentext", json.getString("KitchenDeliverOpenText"));
            editor.putString("kitchenpickupopentext", json.getString("KitchenPickUpOpenText"));
            editor.putString("kitchenlocationopentext", json.getString("KitchenLocationOpenText"));
            editor.putBoolean("savings", json.getBoolean("Savings"));
            // apply() makes the changes visible at once to readers of the same preferences, and
            // writes them to disk in the background.
            editor.apply();
            // setMenuColors opens its own editor and applies it separately. It runs only after the
            // theme above has been applied.
            setMenuColors(context, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Picks the floating-button height percentage by role. The local user's isadmin value must be
     * exactly "true" for the admin value; otherwise the regular value is used. Both fall back to 0
     * when setColors has not stored them.
     */
    public static int getFlyButtonHeight(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        HashMap<String, String> user = db.getUserDetails();
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        if (user.get("isadmin").toString().equals("true")) {
            return prefs.getInt("flybuttonpercadmin", 0);
        } else {
            return prefs.getInt("flybuttonpercgeb", 0);
        }
    }

    /**
     * Names a JPEG in the external storage root after the current time, using the pattern
     * yyyyMMdd_HHmmss. Two calls in the same second get the same name. Only the File object is
     * made; nothing is created on disk.
     */
    public static File createImageFile() {
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        return new File(Environment.getExternalStorageDirectory(), imageFileName);
    }

    /**
     * Deletes the app's cache directory with all its content. Any exception is swallowed, so a
     * failed clean-up is not reported to the caller.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes a file, or a directory tree depth first, and returns whether everything was removed.
     * The first child that cannot be deleted stops the walk with false, leaving the rest in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // A directory can only be deleted once it is empty, which is why the children go first.
        // For a plain file, this line alone does the work.
        return dir.delete();
    }

    /**
     * Downloads an image and wraps it in a drawable, passing IOExceptions to the caller. It makes
     * no StrictMode change, so it must run off the main thread unless a permissive policy was
     * already set on that thread.
     */
    public static Drawable drawableFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream input = connection.getInputStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return new BitmapDrawable(bitmap);
        } finally {
            input.close();
        }
    }

    /** Closes a stream that may be null; a failure to close is only logged. */
    public static void closeStream(InputStream in) {
        if (in == null)
            return;
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the theme's button look: text colour, optional size and font file, a solid fill,
     * optional rounded corners and a border. It needs buttonfontsize, buttoncorner and
     * buttonborder stored by setColors. If any is missing, getString returns null and parseInt or
     * equals throws.
     */
    public static void styleButton(Button button, Context context) {
        button.setTextColor(getButtonTextColor(context));
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // A stored size of 0 or below keeps the button's current text size.
        if (Integer.parseInt(prefs.getString("buttonfontsize", null)) > 0) {
            button.setTextSize(Integer.parseInt(prefs.getString("buttonfontsize", null)));
        }
        if (prefs.contains("buttonfont") && !prefs.getString("buttonfont", null).equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + prefs.getString("buttonfont", null));
            if (fontFile.exists() && prefs.getString("buttonfont", null).length() > 4 && readFilePermission(FacebookSdk.getApplicationContext())) {
                Typeface face = Typeface.createFromFile(fontFile);
                button.setTypeface(face);
            }
        }
        GradientDrawable TileMe = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[] { getButtonColor(context), getButtonColor(context) });
        // Only the text "1" turns on rounding, with a fixed 10-pixel radius; any other value keeps
        // square corners.
        if (prefs.getString("buttoncorner", null).equals("1")) {
            TileMe.setCornerRadius(10);
        }
        // The border width is the stored number taken as pixels, and it must be a whole number in
        // text form.
        TileMe.setStroke(Integer.parseInt(prefs.getString("buttonborder", null)), getButtonBorderColor(context));
        button.setBackgroundDrawable(TileMe);
    }

    /**
     * Uses the same steps as styleButton, but with dark grey text and a light grey fill. The
     * border keeps the theme's border colour and width.
     */
    public static void styleButtonInactive(Button button, Context context) {
        button.setTextColor(Color.DKGRAY);
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        if (Integer.parseInt(prefs.getString("buttonfontsize", null)) > 0) {
            button.setTextSize(Integer.parseInt(prefs.getString("buttonfontsize", null)));
        }
        if (prefs.contains("buttonfont") && !prefs.getString("buttonfont", null).equals("")) {
            File fontFile = new File("/sdcard/Fonts/" + prefs.getString("buttonfont", null));
            if (fontFile.exists() && prefs.getString("buttonfont", null).length() > 4 && readFilePermission(FacebookSdk.getApplicationContext())) {
                Typeface face = Typeface.createFromFile(fontFile);
                button.setTypeface(face);
            }
        }
        GradientDrawable TileMe = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.LTGRAY, Color.LTGRAY });
        if (prefs.getString("buttoncorner", null).equals("1")) {
            TileMe.setCornerRadius(10);
        }
        TileMe.setStroke(Integer.parseInt(prefs.getString("buttonborder", null)), getButtonBorderColor(context));
        button.setBackgroundDrawable(TileMe);
    }

    // Type 1 counts the messages that were not read yet, any other type the read ones.
    public static int getNewMessages(Context context, int type) {
        // Counts the message ids from the latest server list ("messagesnew" in SETTINGS) against
        // the ids stored as read in the "Messages" preferences. With messagesnew "4,7,9" and read
        // "7", type 1 returns 2 and any other type returns 1. Empty entries from doubled commas
        // are skipped, and a missing list counts as empty.
        String[] read = new String[0];
        String readMessages = context.getSharedPreferences("Messages", Context.MODE_PRIVATE).getString("Messages", null);
        if (readMessages != null) {
            read = readMessages.split(",");
        }
        String[] messages = new String[0];
        String newMessages = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getString("messagesnew", null);
        if (newMessages != null) {
            messages = newMessages.split(",");
        }
        int numRead = 0;
        int numNew = 0;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i] != null && messages[i].length() > 0) {
                // Matching is by the exact text of each id, so " 7" with a leading space does not
                // equal "7".
                if (!Arrays.asList(read).contains(messages[i])) {
                    numNew++;
                } else {
                    numRead++;
                }
            }
        }
        if (type == 1) {
            return numNew;
        }
        return numRead;
    }

    /**
     * Saves the side-menu colours, fonts and layout numbers from the same JSON that setColors
     * receives. As in setColors, one missing key throws before apply(), and then none of these
     * menu values are saved. The JSON is returned unchanged.
     */
    public static JSONObject setMenuColors(Context context, JSONObject json) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("menucolors", json.getString("MenuColors"));
            // As in setColors, "default" is stored as "" to mean no custom font.
            if (json.getString("MenuHeaderFont").equals("default")) {
                editor.putString("menuheaderfont", "");
            } else {
                editor.putString("menuheaderfont", json.getString("MenuHeaderFont"));
            }
            if (json.getString("MenuHeaderCatFont").equals("default")) {
                editor.putString("menuheadercatfont", "");
            } else {
                editor.putString("menuheadercatfont", json.getString("MenuHeaderCatFont"));
            }
            editor.putString("menutext", json.getString("MenuTextColor"));
            editor.putString("menuslide", json.getString("MenuSlideColor"));
            editor.putString("menuheadertext", json.getString("MenuHeaderTextColor"));
            editor.putString("menuback", json.getString("MenuBackColor"));
            editor.putString("menuback1", json.getString("MenuBackColor1"));
            editor.putString("menuheaderfontsize", json.getString("MenuHeaderTextSize"));
            editor.putString("menuheaderback", json.getString("MenuHeaderBackColor"));
            editor.putString("menuheaderback1", json.getString("MenuHeaderBackColor1"));
            editor.putString("menuheadericon", json.getString("MenuHeaderIconColor"));
            editor.putString("menuheadergradient", json.getString("MenuHeaderGradient"));
            editor.putString("menugradient", json.getString("MenuGradient"));
            editor.putString("menuimage", json.getString("BackgroundImage"));
            editor.putString("divider", json.getString("MenuDivider"));
            editor.putInt("dividerheight", json.getInt("MenuDividerHeight"));
            editor.putInt("menunumbercolumns", json.getInt("MenuNumberColomns"));
            editor.putInt("menumarginleftright", json.getInt("MenuMarginLeftRight"));
            editor.putString("menuheadercattext", json.getString("MenuHeaderCatTextColor"));
            editor.putString("menuheadercatfontsize", json.getString("MenuHeaderCatTextSize"));
            editor.putString("menuheadercatback", json.getString("MenuHeaderCatBackColor"));
            editor.putString("menuheadercatback1", json.getString("MenuHeaderCatBackColor1"));
            editor.putString("menuheadercatgradient", json.getString("MenuHeaderCatGradient"));
            editor.putBoolean("menubuttonsbelow", json.getBoolean("OrderButtonsBelow"));
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns a share of the screen width in pixels. perc is a percentage, so 25 on a
     * 1080-pixel-wide screen gives 270.0.
     */
    public static float percentWidth(Context context, float perc) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x * (perc / 100);
    }

    /**
     * Returns the display height in pixels as reported by Display.getSize, as a float for the same
     * kind of arithmetic as percentWidth.
     */
    public static float heightscreen(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    /**
     * Sets margins in pixels on a view whose layout params are of the linear, relative or
     * table-row kind. Params of any other kind are left untouched, and the call then has no
     * effect.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        } else if (layoutParams instanceof TableRow.LayoutParams) {
            TableRow.LayoutParams p = (TableRow.LayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        }
        // A view with no params yet gets new WRAP_CONTENT RelativeLayout params carrying the
        // margins, whatever its parent will be.
        if (layoutParams == null) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setMargins(left, top, right, bottom);
            view.setLayoutParams(p);
        }
    }

    /**
     * Counts calls and opens BannerActivity on every numberclicks-th one. With numberclicks 5, the
     * banner shows on the 5th, 10th and 15th call. A numberclicks of 0, or no value, turns the
     * banner off and leaves the counter unchanged.
     */
    public static void ShowBanner(Context context, Activity act) {
        SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        int number = prefs.getInt("numberclicks", 0);
        if (number > 0) {
            int aantal = prefs.getInt("actualclicks", 0) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("actualclicks", aantal);
            // commit() writes synchronously, so the raised counter is stored before the banner may
            // start.
            editor.commit();
            if (aantal % number == 0) {
                Intent intent = new Intent(context, BannerActivity.class);
                // NEW_TASK lets the start work from a non-activity context.
                // overridePendingTransition(0,0) then removes the opening animation on the given
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                act.overridePendingTransition(0,0);
            }
        }
    }

    /**
     * setBackground exists only from Jelly Bean on, so older releases use the deprecated
     * setBackgroundDrawable for the same effect.
     */
    public static void setBg(View layout, GradientDrawable TileMe) {
        // Assign the gradient to the view
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layout.setBackgroundDrawable(TileMe);
        } else {
            layout.setBackground(TileMe);
        }
    }

    /**
     * Prints every order in dataList that is not yet among the saved printed ids, then saves the
     * grown id list. It returns 200 when no printer port or name is set, and otherwise the code
     * from Print.printCheck. Printing happens only when that code is 0; getStarCode turns each
     * code into a message.
     */
    public static int printitems(ArrayList<String> arrPackage, SharedPreferences printedPrefs, ArrayList<HashMap<String, Object>> dataList, boolean collection, HashMap<String, String> details_parc) {
        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        // The texts "" and "null" both mean not configured. A key never written makes getString
        // return null, and the equals call then throws.
        if (prefs.getString("printport", null).equals("") || prefs.getString("printport", null).equals("null") || prefs.getString("printname", null).equals("") || prefs.getString("printname", null).equals("null")) {
            return 200;
        } else {
            // A Print instance is created per call just to check the printer, before any receipt
            // is built.
            int printtest = new Print().printCheck(FacebookSdk.getApplicationContext());
            if (printtest == 0) {
                //print items
                retrieveSharedValue(arrPackage, printedPrefs); //ophalen van prints
                for (HashMap<String, Object> item : dataList) {
                    // contains compares the id object with the stored strings by equals, so ids
                    // must be String values in the row, as putOpenOrders stores them.
                    if (arrPackage.contains(item.get("id"))) {
                    } else {
                        // Each receipt is headed "ref: who" and its body is built by printsetup
                        // without the kitchen filter. The id is recorded only after print returns.
                        print(item.get("ref").toString() + ": " + item.get("who").toString(), printsetup(item, collection, false), item.get("amount").toString(), item);
                        arrPackage.add(item.get("id").toString());
                    }
                }
                // The ids are saved once, after the loop. An exception part way through leaves the
                // ids printed in this call unsaved.
                packagesharedPreferences(arrPackage, printedPrefs); //opslaan van prints
            }
            return printtest;
        }
    }

    /**
     * Maps a printer result code to a message. 200 (no settings, from printitems), 1 to 5 and 100
     * each have their own text; any other code, 0 included, reads as connected.
     */
    public static String getStarCode(int code, Context context) {
        if (code == 200) {
            return context.getResources().getString(R.string.bt_nosettings);
        } else if (code == 1) {
            return context.getResources().getString(R.string.bt_nocommunication);
        } else if (code == 2) {
            return context.getResources().getString(R.string.bt_coveropen);
        } else if (code == 3) {
            return context.getResources().getString(R.string.bt_paper);
        } else if (code == 4) {
            return context.getResources().getString(R.string.bt_notconnected);
        } else if (code == 5) {
            return context.getResources().getString(R.string.bt_notconnectedoroffline);
        } else if (code == 100) {
            return context.getResources().getString(R.string.bt_notpossibleconnecting);
        } else {
            return context.getResources().getString(R.string.bt_connected);
        }
    }

    /**
     * Saves the printed ids as a string set under PRINTIDS. A set drops duplicates and order, so
     * an id that printZjiang adds twice is stored once.
     */
    private static void packagesharedPreferences(ArrayList<String> arrPackage, final SharedPreferences prefs) {
        final SharedPreferences.Editor editor = prefs.edit();
        Set<String> set = new HashSet<String>();
        set.addAll(arrPackage);
        editor.putStringSet("PRINTIDS", set);
        editor.apply();
    }

    /**
     * Replaces the list's content with the stored PRINTIDS set, or leaves it empty when nothing
     * has been saved yet. The set returned by getStringSet is copied into the list, not kept.
     */
    private static void retrieveSharedValue(ArrayList<String> arrPackage, final SharedPreferences prefs) {
        arrPackage.clear();
        Set<String> set = prefs.getStringSet("PRINTIDS", null);
        if (set != null) {
            arrPackage.addAll(set);
        }
    }

    /**
     * Builds the receipt body for a printer by passing straight through to printsetuptext.
     */
    public static String printsetup(HashMap<String, Object> m, boolean collection, boolean kitchen) {
        return printsetuptext(m, collection, kitchen);
    }

    /**
     * Lays out the receipt text on a 32-column grid. It writes a header with the order reference
     * and date, then one line per ordered item with quantity and description padded to push the
     * price right. It adds the extra list when collection is set, then remarks, and, unless
     * kitchen is set, the low and high tax lines. A JSONException stops the layout and returns
     * what was built so far.
     */
    public static String printsetuptext(HashMap<String, Object> m, boolean collection, boolean kitchen) {
        String stPrint = "";
        JSONArray arr = null;
        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        try {
            arr = (JSONArray) m.get("orderlist");
            String companyname = "";
            if (!m.get("companyname").toString().equals("") && !m.get("companyname").toString().equals("null")) {
                companyname = m.get("companyname").toString() + "\n";
            }
            // The header uses the ref and date from the order row and the localized date label.
            // Each divider is 32 dashes, exactly one printed line.
            stPrint = "--------------------------------\n" + m.get("ref") + "\n" + "--------------------------------\n" + FacebookSdk.getApplicationContext().getResources().getString(R.string.date) + ":" + m.get("date") + "\n--------------------------------\n\n";

            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                String product = jObj.getString("Num") + " " + jObj.getString("Desc");
                String price = "  " + prefs.getString("valuta", "") + jObj.getString("Price");
                String proRest = "";

                // Each line is product text, spaces, then the price, 32 characters in total. With
                // no valuta, "2 Soup" (6) and "  4,50" (6) get 20 spaces between them. Product
                // text of 26 characters or more is cut to 26, so the price still fits.
                if (product.length() < 32-price.length()) {
                    for (int j = 0; j < 32 - price.length() - product.length(); j++) {
                        proRest += " ";
                    }

                    product += proRest;
                } else {
                    product = product.substring(0, 32-price.length());
                }

                // On the kitchen copy only items whose Diner flag is true are printed. A missing
                // Diner key throws and ends the layout.
                if (kitchen) {
                    if (jObj.getBoolean("Diner")) {
                        stPrint += product + price + "\n";
                    }
                } else {
                    stPrint += product + price + "\n";
                }
            }

            // Collection orders append the items from orderlistother, without the Diner filter,
            // even on the kitchen copy.
            if (collection) {
                arr = (JSONArray) m.get("orderlistother");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);
                    String product = jObj.getString("Num") + " " + jObj.getString("Desc");
                    String price = "  " + prefs.getString("valuta", "") + jObj.getString("Price");
                    String proRest = "";

                    if (product.length() < 32-price.length()) {
                        for (int j = 0; j < 32 - price.length() - product.length(); j++) {
                            proRest += " ";
                        }

                        product += proRest;
                    } else {
                        product = product.substring(0, 32-price.length());
                    }

                    stPrint += product + price + "\n";
                }
            }

            if (!m.get("remarks").toString().equals("") && !m.get("remarks").toString().equals("null")) {
                stPrint += "\n* " + m.get("remarks").toString();
            }

            stPrint += "\n--------------------------------\n";

            // Tax lines appear only on the customer copy, and each one is skipped when its amount
            // is exactly the text "0,00".
            if (!kitchen) {
                // The amount that decides is taxlowcollection for collection orders and taxlow
                // otherwise; the printed amount follows the same choice.
                if (!m.get(collection ? "taxlowcollection" : "taxlow").toString().equals("0,00")) {
                    String totlaag = "  " + prefs.getString("valuta", "") + m.get("taxlow").toString();
                    if (collection) {
                        totlaag = "  " + prefs.getString("valuta", "") + m.get("taxlowcollection").toString();
                    }

                    String label = FacebookSdk.getApplicationContext().getResources().getString(R.string.btwlow);

                    String padding = "";
                    // The padding fills the line to 32 columns from the label and amount lengths.
                    // If those two are longer than 32 together, the loop runs zero times and the
                    // line runs past the width.
                    int length = 32 - label.length() - totlaag.length();
                    for (int j = 0; j < length; j++) {
                        padding += " ";
                    }

                    stPrint += label + padding + totlaag;
                }

                if (!m.get(collection ? "taxhighcollection" : "taxhigh").toString().equals("0,00")) {
                    // A newline goes between the two tax lines only when the low line was printed,
                    // so a lone high-tax line has no blank line before it.
                    if (!m.get(collection ? "taxlowcollection" : "taxlow").toString().equals("0,00")) {
                        stPrint += "\n";
                    }

                    String totbasishoog = "  " + prefs.getString("valuta", "") + m.get("taxhigh").toString();
                    if (collection) {
                        totbasishoog = "  " + prefs.getString("valuta", "") + m.get("taxhighcollection").toString();
                    }
                    String label = FacebookSdk.getApplicationContext().getResources().getString(R.string.btwhigh);

                    String padding = "";
                    int length = 32 - label.length() - totbasishoog.length();
                    for (int j = 0; j < length; j++) {
                        padding += " ";
                    }

                    stPrint += label + padding + totbasishoog;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Every occurrence of the stored valuta text is removed from the result. Because the
        // padding was counted with the valuta included, lines end up shorter by its length: with a
        // one-character valuta, each priced line is 31 characters.
        return stPrint.replace(prefs.getString("valuta", ""), "");
    }

    /**
     * Tells whether a package with the given name is installed. getPackageInfo throws
     * NameNotFoundException when it is not, which maps to false.
     */
    public static boolean appInstalledOrNot(Context c, String uri) {
        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Builds a 29-column variant of the receipt text with the company name, a "ref: who" line, the
     * items, remarks, both tax lines and the total. Unlike printsetuptext, it prints both tax
     * lines even at zero, keeps the valuta in the text, and labels the tax lines with fixed words
     * instead of string resources.
     */
    public static String printsetupimage(HashMap<String, Object> m, boolean collection) {
        String stPrint = "";
        JSONArray arr = null;
        SharedPreferences prefs = FacebookSdk.getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        try {
            arr = (JSONArray) m.get("orderlist");
            String companyname = "";
            if (!m.get("companyname").toString().equals("") && !m.get("companyname").toString().equals("null")) {
                companyname = m.get("companyname").toString();
            }
            stPrint = companyname + "\n\n-----------------------------\n" + m.get("ref") + ": " + m.get("who") + "\n-----------------------------\n\nDatum:" + m.get("date") + "\n-----------------------------\n\n";

            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                String product = jObj.getString("Num") + " " + jObj.getString("Desc");
                String price = "  " + prefs.getString("valuta", "") + jObj.getString("Price");
                String proRest = "";

                // Uses the same padding rule as printsetuptext, with a width of 29: product,
                // spaces and price fill 29 characters, and long product text is cut to 29 minus
                // the price length.
                if (product.length() < 29-price.length()) {
                    for (int j = 0; j < 29 - price.length() - product.length(); j++) {
                        proRest += " ";
                    }

                    product += proRest;
                } else {
                    product = product.substring(0, 29-price.length());
                }

                stPrint += product + price + "\n";
            }

            if (collection) {
                arr = (JSONArray) m.get("orderlistother");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jObj = arr.getJSONObject(i);
                    String product = jObj.getString("Num") + " " + jObj.getString("Desc");
                    String price = "  " + prefs.getString("valuta", "") + jObj.getString("Price");
                    String proRest = "";

                    if (product.length() < 29-price.length()) {
                        for (int j = 0; j < 29 - price.length() - product.length(); j++) {
                            proRest += " ";
                        }

                        product += proRest;
                    } else {
                        product = product.substring(0, 29-price.length());
                    }

                    stPrint += product + price + "\n";
                }
            }

            if (!m.get("remarks").toString().equals("") && !m.get("remarks").toString().equals("null")) {
                stPrint += "\n* " + m.get("remarks").toString();
            }

            String amount = "  " + prefs.getString("valuta", "") + m.get("taxlow").toString();
            if (collection) {
                amount = "  " + prefs.getString("valuta", "") + m.get("taxlowcollection").toString();

            }
            String label = "btw laag";
            String sp = "";
            for (int j = 0; j < 21 - amount.length(); j++) {
                sp += " ";
            }
            stPrint += "\n\n-----------------------------\n" + label + sp + amount;

            amount = "  " + prefs.getString("valuta", "") + m.get("taxhigh").toString();
            if (collection) {
                amount = "  " + prefs.getString("valuta", "") + m.get("taxhighcollection").toString();
            }
            label = "btw hoog";
            sp = "";
            for (int j = 0; j < 21 - amount.length(); j++) {
                sp += " ";
            }
            stPrint += "\n" + label + sp + amount;

            // The total uses amount for normal orders and total for collection orders.
            amount = "  " + prefs.getString("valuta", "") + m.get("amount").toString();
            if (collection) {
                amount = "  " + prefs.getString("valuta", "") + m.get("total").toString();
            }

            label = FacebookSdk.getApplicationContext().getResources().getString(R.string.total);
            sp = "";
            // The total label comes from resources, so its padding is computed from its own length
            // to keep the line at 29 columns.
            for (int j = 0; j < 29 - label.length() - amount.length(); j++) {
                sp += " ";
            }
            stPrint += "\n" + label + sp + amount;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return stPrint;
    }

    /**
     * Appends a full customer receipt to the given command builder. It adds an optional logo; a
     * centred company block; the order id and paid text in large print; an optional address and
     * message; the left-aligned item text; a right-aligned total; and a centred footer with
     * opening text, remarks and an optional QR image. Only the builder is filled; nothing is sent
     * here.
     */
    public static void basicReceiptData(ICommandBuilder builder, boolean utf8, String orderid, String print_string, String total_string, HashMap<String, Object> m) {
        String separator = "--------------------------------\n";

        Charset charset = null;
        // The byte encoding and the printer code page are chosen together, so the text bytes match
        // the table the printer uses. Under US-ASCII, characters outside ASCII are encoded as '?'.
        if (utf8) {
            charset = Charset.forName("UTF-8");
            builder.appendCodePage(ICommandBuilder.CodePageType.UTF8);
        } else {
            charset = Charset.forName("US-ASCII");
            builder.appendCodePage(ICommandBuilder.CodePageType.CP998);
        }

        builder.appendInternational(ICommandBuilder.InternationalType.USA);
        builder.appendCharacterSpace(0);
        // Each optional field is skipped when it is empty or the text "null", the two forms an
        // absent value takes in these order rows.
        if (!m.get("companybonlogo").toString().equals("") && !m.get("companybonlogo").toString().equals("null")) {
            Bitmap logo;

            // The logo is downloaded on the calling thread through getBitmapFromURL, which returns
            // null when the address is empty or the download fails.
            logo = getBitmapFromURL(getUrl(m.get("companybonlogo").toString()));
            builder.appendBitmap(logo, true);
            String text = "\n";
            builder.append(text.getBytes(charset));
        }

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);

        if (!m.get("companyname").toString().equals("") && !m.get("companyname").toString().equals("null")) {
            String companyname = m.get("companyname").toString();
            // Names over 16 characters are wrapped at spaces. The check measures the whole built
            // string, earlier lines included, so the limit doubles after each break. "Alpha Beta
            // Gamma Delta Omega" becomes "Alpha Beta Gamma" and "Delta Omega": adding Delta would
            // reach 21 against 16, so a break is inserted and the limit becomes 32.
            if (companyname.length() > 16) {
                String[] comp = companyname.split(" ");
                companyname = "";
                int maxlen = 16;
                for (int i = 0; i < comp.length; i++) {
                    if (companyname.length() + comp[i].length() < maxlen) {
                        if (companyname.length() == 0) {
                            companyname = comp[i];
                        } else {
                            companyname += " " + comp[i];
                        }
                    } else {
                        companyname += "\n" + comp[i];
                        maxlen = 2 * maxlen;
                    }
                }
            }
            // The name is appended with width and height factors of 2 and 2.
            builder.appendMultiple((companyname + "\n").getBytes(charset), 2, 2);
        }

        if (!m.get("companysubname").toString().equals("") && !m.get("companysubname").toString().equals("null")) {
            builder.appendMultiple((m.get("companysubname")+"\n").getBytes(charset),1,2);
        }
        if (!m.get("companyaddress").toString().equals("") && !m.get("companyaddress").toString().equals("null")) {
            builder.append((m.get("companyaddress") + "\n").getBytes(charset));
        }
        if (!m.get("companyzip").toString().equals("") && !m.get("companyzip").toString().equals("null")) {
            builder.append((m.get("companyzip") + "\n").getBytes(charset));
        }
        if (!m.get("companyphone").toString().equals("") && !m.get("companyphone").toString().equals("null")) {
            builder.append((m.get("companyphone") + "\n").getBytes(charset));
        }
        if (!m.get("companywebsite").toString().equals("") && !m.get("companywebsite").toString().equals("null")) {
            builder.append((m.get("companywebsite") + "\n").getBytes(charset));
        }
        builder.append(separator.getBytes(charset));

        builder.appendMultiple((orderid + "\n").getBytes(charset), 2, 2);

        builder.append(separator.getBytes(charset));

        // The paid value is printed large under the order id, as whatever text the order row
        // carries under paid.
        String tijd = m.get("paid").toString();
        builder.appendMultiple((tijd + "\n").getBytes(charset), 2, 2);

        if (!m.get("orderaddress").toString().equals("") && !m.get("orderaddress").toString().equals("null")) {
            builder.append(separator.getBytes(charset));
            builder.append((m.get("orderaddress").toString() + "\n").getBytes(charset));
        }

        if (!m.get("ordermessage").toString().equals("") && !m.get("ordermessage").toString().equals("null")) {
            builder.append(separator.getBytes(charset));
            builder.append((m.get("ordermessage").toString() + "\n").getBytes(charset));
        }

        // Alignment stays in force for the following appends until changed, so the item text is
        // left-aligned and the total block right-aligned.
        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Left);

        builder.append((print_string + "\n" + separator).getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Right);
        // The total's spacing depends on its length: 4, 5 or 6 characters get 6, 5 or 4 spaces, so
        // label plus total keeps the same width. A total of any other length prints no total line
        // at all.
        if (total_string.length() == 4) {
            builder.appendMultiple((FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "      " + total_string + "\n").getBytes(charset), 2, 2);
        }
        if (total_string.length() == 5) {
            builder.appendMultiple((FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "     " + total_string + "\n").getBytes(charset), 2, 2);
        }
        if (total_string.length() == 6) {
            builder.appendMultiple((FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "    " + total_string + "\n").getBytes(charset), 2, 2);
        }
        // The divider after the total is followed by a blank line before the centred footer.
        builder.append((separator + "\n").getBytes(charset));

        builder.appendAlignment(ICommandBuilder.AlignmentPosition.Center);

        if (!m.get("companyopen").toString().equals("") && !m.get("companyopen").toString().equals("null")) {
            builder.append((m.get("companyopen") + "\n\n\n").getBytes(charset));
        }

        if (!m.get("companyremarks").toString().equals("") && !m.get("companyremarks").toString().equals("null")) {
            builder.appendMultiple((m.get("companyremarks") + "\n\n").getBytes(charset),1,2);
        }

        // The QR image is fetched like the logo and appended with the builder's bitmap options.
        if (!m.get("companyqr").toString().equals("") && !m.get("companyqr").toString().equals("null")) {
            Bitmap qr;

            qr = getBitmapFromURL(getUrl(m.get("companyqr").toString()));
            builder.appendBitmap(qr, true, 400, true);
        }
    }

    /**
     * Sends one receipt through Print with the app context; how it reaches the printer is up to
     * Print.
     */
    public static void print(String orderid, String print_string, String total_string, HashMap<String, Object> m) {
        new Print().print(FacebookSdk.getApplicationContext(), orderid, print_string, total_string, m);
    }

    /**
     * Prints each unprinted order to up to two Bluetooth printers: the customer receipt goes to
     * mService and a kitchen copy to mService2. An order's id is recorded as printed when either
     * copy was sent. An order sent to one printer while the other was down is therefore not sent
     * again later. The method always returns an empty string.
     */
    public static String printZjiang(ArrayList<String> arrPackage, SharedPreferences printedPrefs, boolean collection, ArrayList<HashMap<String, Object>> dataList, BluetoothService mService, BluetoothService mService2) {
        retrieveSharedValue(arrPackage, printedPrefs); //ophalen van prints
        for (HashMap<String, Object> item : dataList) {
            if (arrPackage.contains(item.get("id"))) {
            } else {
                // state 3: printer connected
                if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTED) {
                    // The connection state is read from MainActivity's static mService1, while the
                    // bytes go to the mService passed in. This receipt is headed with who instead
                    // of ref.
                    getTextZJ(item.get("who").toString(), printsetup(item, collection, false), item.get("amount").toString(), item, mService, false);
                    arrPackage.add(item.get("id").toString());
                }
                if (MainActivity.mService2.getState() == BluetoothService.STATE_CONNECTED) {
                    // Orders with no item flagged Diner get no kitchen copy; their id is then
                    // added only if the first printer printed them.
                    if (!checkOnlyDrink(item)) {
                        getTextZJ(item.get("who").toString(), printsetup(item, collection, true), item.get("amount").toString(), item, mService2, true);
                        arrPackage.add(item.get("id").toString());
                    }
                }
            }
        }
        // The ids are saved even when nothing was printed, which rewrites the same set.
        packagesharedPreferences(arrPackage, printedPrefs); //opslaan van prints
        return "";
    }

    /**
     * Writes a receipt to a Bluetooth printer as raw bytes in GBK encoding. The customer copy
     * (kitchen false) adds the logo, company block, address, total, footer and QR image; the
     * kitchen copy has only the order id, paid text and items. Command.ESC_Align and
     * Command.GS_ExclamationMark are shared static arrays whose third byte is set before each
     * write, so every block sets both values it needs instead of relying on the block before.
     */
    public static void getTextZJ(String orderid, String print_string, String total_string,
                                 HashMap<String, Object> m, BluetoothService mService, boolean kitchen) {
        try {
            if (!kitchen) {
                if (!m.get("companybonlogo").toString().equals("") && !m.get("companybonlogo").toString().equals("null")) {
                    int nWidth = 384;
                    Bitmap logo;
                    byte[] buffer;
                    // An empty address or a failed download gives a null logo, and the image is
                    // then skipped.
                    logo = getBitmapFromURL(getUrl(m.get("companybonlogo").toString()));
                    if (logo != null) {
                        // The bitmap is converted to printer bytes at width nWidth, then sent
                        // after an init command and a line feed.
                        buffer = PrintPicture.POS_PrintBMP(logo, nWidth, 0);
                        mService.write(Command.ESC_Init);
                        mService.write(Command.LF);
                        mService.write(buffer);
                        mService.write("\n\n".getBytes("GBK"));
                    }
                }

                if (!m.get("companyname").toString().equals("") && !m.get("companyname").toString().equals("null")) {
                    String companyname = m.get("companyname").toString();
                    // Uses the same wrapping rule as basicReceiptData: because the whole text so
                    // far is measured, the limit of 16 grows to 32, 64 and so on after each break.
                    if (companyname.length() > 16) {
                        String[] comp = companyname.split(" ");
                        companyname = "";
                        int maxlen = 16;
                        for (int i = 0; i < comp.length; i++) {
                            if (companyname.length() + comp[i].length() < maxlen) {
                                if (companyname.length() == 0) {
                                    companyname = comp[i];
                                } else {
                                    companyname += " " + comp[i];
                                }
                            } else {
                                companyname += "\n" + comp[i];
                                maxlen = 2 * maxlen;
                            }
                        }
                    }
                    // The shared command arrays are set for the company name before its text is
                    // written; the header block below sets them again for its own text.
                    Command.ESC_Align[2] = 0x01;
                    mService.write(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x11;
                    mService.write(Command.GS_ExclamationMark);
                    mService.write((companyname + "\n").getBytes("GBK"));
                }

                // The smaller header lines are collected into one string and written in a single
                // call. Each present field gets its own line, and the block ends with a 32-dash
                // divider.
                String bon_head = "";

                if (!m.get("companysubname").toString().equals("") && !m.get("companysubname").toString().equals("null")) {
                    bon_head += m.get("companysubname")+"\n";
                }
                if (!m.get("companyaddress").toString().equals("") && !m.get("companyaddress").toString().equals("null")) {
                    bon_head += m.get("companyaddress") + "\n";
                }
                if (!m.get("companyzip").toString().equals("") && !m.get("companyzip").toString().equals("null")) {
                    bon_head += m.get("companyzip") + "\n";
                }
                if (!m.get("companyphone").toString().equals("") && !m.get("companyphone").toString().equals("null")) {
                    bon_head += m.get("companyphone") + "\n";
                }
                if (!m.get("companywebsite").toString().equals("") && !m.get("companywebsite").toString().equals("null")) {
                    bon_head += m.get("companywebsite") + "\n";
                }
                bon_head +="--------------------------------\n";

                Command.ESC_Align[2] = 0x01;
                mService.write(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                mService.write(Command.GS_ExclamationMark);
                mService.write(bon_head.getBytes("GBK"));
            }

            // The order id is written on every copy, kitchen included.
            Command.ESC_Align[2] = 0x01;
            mService.write(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x11;
            mService.write(Command.GS_ExclamationMark);
            mService.write((orderid + "\n").getBytes("GBK"));

            Command.ESC_Align[2] = 0x00;
            mService.write(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x00;
            mService.write(Command.GS_ExclamationMark);
            mService.write("--------------------------------\n".getBytes("GBK"));

                // The paid text follows the order id on both copies.
                String tijd = m.get("paid").toString();
                Command.ESC_Align[2] = 0x01;
                mService.write(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                mService.write(Command.GS_ExclamationMark);
                mService.write((tijd + "\n").getBytes("GBK"));

            if (!kitchen) {
                if (!m.get("orderaddress").toString().equals("") && !m.get("orderaddress").toString().equals("null")) {
                    String adres = "--------------------------------\n";
                    adres += m.get("orderaddress").toString() + "\n";
                    Command.ESC_Align[2] = 0x00;
                    mService.write(Command.ESC_Align);
                    Command.GS_ExclamationMark[2] = 0x00;
                    mService.write(Command.GS_ExclamationMark);
                    mService.write(adres.getBytes("GBK"));
                }
            }

            // A divider is added after the item text before it is written.
            print_string += "\n--------------------------------\n";
            Command.ESC_Align[2] = 0x00;
            mService.write(Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0x00;
            mService.write(Command.GS_ExclamationMark);
            mService.write((print_string).getBytes("GBK"));

            if (!kitchen)  {
                String total = "";
                // Uses the same length rule as basicReceiptData: totals of 4, 5 or 6 characters
                // get 6, 5 or 4 spaces. Any other length leaves total empty, so no line is
                // printed.
                if (total_string.length() == 4) {
                    total = FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "      " + total_string + "\n";
                }
                if (total_string.length() == 5) {
                    total += FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "     " + total_string + "\n";
                }
                if (total_string.length() == 6) {
                    total += FacebookSdk.getApplicationContext().getResources().getString(R.string.total) + "    " + total_string + "\n";
                }
                Command.ESC_Align[2] = 0x11;
                mService.write(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x11;
                mService.write(Command.GS_ExclamationMark);
                mService.write(total.getBytes("GBK"));

                String footer = "";
                footer += "--------------------------------\n\n";

                if (!m.get("companyopen").toString().equals("") && !m.get("companyopen").toString().equals("null")) {
                    footer += m.get("companyopen") + "\n\n\n";
                }

                if (!m.get("companyremarks").toString().equals("") && !m.get("companyremarks").toString().equals("null")) {
                    footer += m.get("companyremarks") + "\n\n";
                }

                //zjiang
                Command.ESC_Align[2] = 0x01;
                mService.write(Command.ESC_Align);
                Command.GS_ExclamationMark[2] = 0x00;
                mService.write(Command.GS_ExclamationMark);
                mService.write((footer).getBytes("GBK"));

                // The QR image is fetched and converted like the logo; a null download skips it.
                if (!m.get("companyqr").toString().equals("") && !m.get("companyqr").toString().equals("null")) {
                    int nWidth = 384;
                    Bitmap qr;
                    byte[] buffer;
                    qr = getBitmapFromURL(getUrl(m.get("companyqr").toString()));
                    if (qr != null) {
                        buffer = PrintPicture.POS_PrintBMP(qr, nWidth, 0);
                        mService.write(Command.ESC_Init);
                        mService.write(Command.LF);
                        mService.write(buffer);
                        mService.write("\n\n".getBytes("GBK"));
                    }
                }
                String feed = "";
                // Four blank lines are fed after the last content.
                feed += "\n\n\n\n";
                mService.write((feed).getBytes("GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a device identifier, or "" when READ_PHONE_STATE is not granted. From Android 10 on,
     * the secure ANDROID_ID is used. Before that, the telephony device id is used, with ANDROID_ID
     * as the fallback when the device reports none.
     */
    public static String getIMEINumber(Context context, Activity act) {
        String identifier = "";

        if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                identifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm.getDeviceId() != null)
                    identifier = tm.getDeviceId();
                else
                    identifier = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            }
        }
        return identifier;
    }

    /**
     * Returns true only when READ_PHONE_STATE is granted and the telephony service reports no
     * phone radio. Without the permission, the answer is false even on a tablet.
     */
    public static Boolean getTabletType(Context context, Activity act) {
        Boolean tablet = false;
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                    tablet = true;

            }
        return tablet;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    int permissionResult = grantResults[0];
                }

                return;
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, which the font loaders require before they open files in the
     * Fonts folder. No separate read permission is checked.
     */
    public static boolean readFilePermission(Context context) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false on the first permission not granted. A null context or array, or an empty
     * array, gives true, because there is then nothing to check.
     */
    public static boolean hasPermissions(Context context, String... PERMISSIONS) {
        if(context != null && PERMISSIONS != null) {
            for(String permission: PERMISSIONS){
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Requests the whole getPermissions list with request code 1 when any one of them is missing.
     * The user's answer goes back to the activity, not to this method.
     */
    public static void checkPermissions(Context context, Activity act) {
        String[] permissions = UserFunctions.getPermissions();
        if(!UserFunctions.hasPermissions(context, permissions)){
            ActivityCompat.requestPermissions(act, permissions, 1);
        }
    }

    /**
     * Returns true if the text holds at least one ASCII digit anywhere, for example "Room 12b". A
     * null text makes matcher throw.
     */
    public static boolean stringContainsNumber( String s )
    {
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher( s );
        return m.find();
    }

    /**
     * Switches the app language to the user's stored "lang" code from the local database. It sets
     * the JVM default locale and updates the resources' configuration, so later string lookups use
     * the new language. Views already inflated keep their old text.
     */
    public static void setLanguage(Context context) {
        DatabaseHandler db = new DatabaseHandler(context);
        HashMap<String,String> user = db.getUserDetails();
        Locale locale = new Locale(user.get("lang"));
        Locale.setDefault(locale);
        Configuration config = new Configuration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // Printer states: 3 connected, 2 connecting, 1 searching
    public static String getStatusBTPrinter(Context context) {
        // Builds a status line for up to two Bluetooth printers. The first part reflects mService1
        // only when printer1 is configured in "PRINTERS"; the second part is added only when
        // printer2 is configured. Example: printer1 set and connected, printer2 set but mService2
        // null gives the connected text, then " / ", then the not-connected text for printer two.
        SharedPreferences printers = context.getSharedPreferences("PRINTERS", Context.MODE_PRIVATE);
        String printer1 = printers.getString("printer1", "");
        String printer2 = printers.getString("printer2", "");
        String status;
        if (MainActivity.mService1 != null) {
            if (!printer1.equals("")) {
                // The state checks run one after another, so a connecting or searching state
                // overrides the empty text set for a non-connected state. Any other state leaves
                // the first part empty.
                if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTED) {
                    status = context.getResources().getString(R.string.bt_connected);
                } else {
                    status = "";
                }
                if (MainActivity.mService1.getState() == BluetoothService.STATE_CONNECTING) {
                    status = context.getResources().getString(R.string.bt_connecting);
                }
                if (MainActivity.mService1.getState() == 1) {
                    status = context.getResources().getString(R.string.bt_searching);
                }
            } else {
                status = context.getResources().getString(R.string.bt_notset);
            }
        } else {
            // Without a first service, the first part says not connected, whatever printer1 holds.
            status = context.getResources().getString(R.string.bt_notconnected);
        }
        if (!printer2.equals("")) {
            if (MainActivity.mService2 != null) {
                if (MainActivity.mService2.getState() == BluetoothService.STATE_CONNECTED) {
                    status += " / " + context.getResources().getString(R.string.bt_connected2);
                }
                if (MainActivity.mService2.getState() == BluetoothService.STATE_CONNECTING) {
                    status += " / " + context.getResources().getString(R.string.bt_connecting2);
                }
                if (MainActivity.mService2.getState() == 1) {
                    status += " / " + context.getResources().getString(R.string.bt_searching2);
                }
            } else {
                status += " / " + context.getResources().getString(R.string.bt_notconnected2);
            }
        }
        return status;
    }

    /**
     * Sends a log record to the server's GetStoreLog method in the background. execute needs five
     * arguments, in the order url, compid, code, mail and nr. Fewer arguments make doInBackground
     * throw ArrayIndexOutOfBoundsException.
     */
    public static class AttemptLog extends AsyncTask<String, String, String> {

        boolean failure = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            JSONParser jsonParser = new JSONParser();
            // The address is built by getWebserviceUrl, so the method name ends up lowercased in
            // the URL.
            String url_store_log = UserFunctions.getWebserviceUrl("GetStoreLog");
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("url", args[0]));
                params.add(new BasicNameValuePair("compid", args[1]));
                params.add(new BasicNameValuePair("code", args[2]));
                params.add(new BasicNameValuePair("mail", args[3]));
                params.add(new BasicNameValuePair("nr", args[4]));

                // getting JSON string from URL
                JSONObject json = jsonParser.makeHttpRequest(url_store_log, "GET", params);

                // The result is the server's ErrorCode; "ERR1000" when the reply lacks one and
                // getString throws; or null when no JSON came back.
                if (json != null) {
                    return json.getString("ErrorCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "ERR1000";
            }
            return null;

        }

        @Override
        protected void onPostExecute(String errorCode) {
            if (errorCode != null) {
                errorCode.equals("0");
            }
        }
    }

    /**
     * Asks the server for new messages for the locally stored user, and saves the counters through
     * setNewMessages when ErrorCode is "0". It uses no arguments from execute.
     */
    public static class AttemptNewMessages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String errorcode = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                DatabaseHandler db = new DatabaseHandler(FacebookSdk.getApplicationContext());
                HashMap<String, String> user = db.getUserDetails();
                // The user id comes from the local database; when the returned map has no id, get
                // returns null and toString throws.
                params.add(new BasicNameValuePair("userid", user.get("id").toString()));

                JSONObject json = new JSONParser().makeHttpRequest(UserFunctions.getWebserviceUrl("GetNewMessages"), "GET", params);

                if (json != null) {
                    errorcode = json.getString("ErrorCode");
                    if (errorcode.equals("0")) {
                        UserFunctions.setNewMessages(FacebookSdk.getApplicationContext(), json);
                    }
                }
                // Returns the error code text, or null when no JSON arrived; a JSON error also
                // returns null.
                return errorcode;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String errorCode) {
            if (errorCode != null) {
                errorCode.equals("0");
            } else {
                UserFunctions.isOnline(FacebookSdk.getApplicationContext());
            }
        }
    }

    /**
     * Returns true when no item in the order's orderlist has Diner set, an empty list included.
     * printZjiang skips the kitchen copy for such orders. A JSON error stops the scan with true,
     * since a Diner item would already have ended the loop.
     */
    public static boolean checkOnlyDrink(HashMap<String, Object> m) {
        JSONArray arr = (JSONArray) m.get("orderlist");
        boolean check = true;
        try {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jObj = arr.getJSONObject(i);
                if (jObj.getBoolean("Diner")) {
                    check = false;
                    break;
                }
            }
        } catch (JSONException ex) {
        }

        return check;
    }

    /**
     * True only when the active network is of Wi-Fi type. It does not test whether that link is
     * connected.
     */
    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
                isWifi =  true;
            }
        }

        return isWifi;
    }

    /**
     * Returns the current Wi-Fi network name, read through the app context. Android wraps the name
     * in double quotes when it decodes as UTF-8, so any compared name has to be in that form.
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) FacebookSdk.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();

    }

    /**
     * Lists the five runtime permissions that checkPermissions requests together.
     */
    public static String[] getPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.CAMERA
                , Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.ACCESS_NETWORK_STATE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Upper-cases the first character only: "table" becomes "Table". An empty string makes charAt
     * throw, and null makes the StringBuilder constructor throw.
     */
    public static String uppercaseFirst(final String data) {
        final StringBuilder sb = new StringBuilder(data);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
        return sb.toString();
    }

    /**
     * Loads a picked image at reduced size and turns it upright. A first decode reads only the
     * bounds. The sample size is then doubled while both halved sides stay at 200 or more, and a
     * second decode uses it. A 4000x3000 image halves four times to about 250x187, so sampleSize
     * is 16; a 300x300 image keeps sampleSize 1.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Uri selectedImage) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        decodeAndClose(selectedImage, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        final int maxSize = 200;
        int sampleSize = 1;

        while(true){
            if(imageWidth/2 < maxSize || imageHeight/2 < maxSize){
                break;
            }
            imageWidth /= 2;
            imageHeight /= 2;
            sampleSize *= 2;
        }

        // Decode bitmap with inSampleSize set
        options.inSampleSize = sampleSize;

        options.inJustDecodeBounds = false;
        Bitmap img = decodeAndClose(selectedImage, options);

        // ExifInterface opens the path part of the URI as a file; an IOException from it reaches
        // the caller.
        img = rotateImageIfRequired(img, selectedImage);
        return img;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            inSampleSize = Math.round((float)height / (float)reqHeight);

            int inSampleSize2 = Math.round((float)width / (float)reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            if (inSampleSize > inSampleSize2) {
                inSampleSize = inSampleSize2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory allocated to our
            // app, so we check that it fits.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Only the three rotation values of the EXIF orientation tag turn the image. Normal, unset and
     * mirrored orientations return it unchanged.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {
        ExifInterface ei = new ExifInterface(selectedImage.getPath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned copy afterwards.
        img.recycle();
        return rotatedImg;
    }

    /**
     * Opens the URI through the content resolver and decodes with the given options. With
     * inJustDecodeBounds set, it returns null but fills outWidth and outHeight. The stream is
     * closed in finally, even when decoding throws.
     */
    private static Bitmap decodeAndClose(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream input = FacebookSdk.getApplicationContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            closeStream(input);
        }
    }

    /**
     * Applies the same 200-pixel halving as handleSamplingAndRotationBitmap, without the EXIF
     * rotation.
     */
    public static Bitmap decodeUri(Uri selectedImage) throws IOException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decodeAndClose(selectedImage, o);

        int imageWidth = o.outWidth;
        int imageHeight = o.outHeight;

        // The new size we want to scale to
        final int desiredSize = 200;
        int sampleSize = 1;

        while(true){
            if(imageWidth/2 < desiredSize || imageHeight/2 < desiredSize){
                break;
            }
            imageWidth /= 2;
            imageHeight /= 2;
            sampleSize *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // A fresh Options object has inJustDecodeBounds false, so this second decode returns
        // pixels.
        o2.inSampleSize = sampleSize;

        return decodeAndClose(selectedImage, o2);
    }

    /**
     * Stores the current location in the "Location" preferences and returns true only when a
     * location was read and its latitude is not exactly 0. The GPS key marks that a value has been
     * written: "false" after a real reading, "true" after the zero placeholder.
     */
    public static Boolean updateLocation(Context context, boolean message) {

        GPSTracker gps = new GPSTracker(context);
        boolean succes = false;

        // check if GPS enabled
        if(gps.canGetLocation()){

            //create sharedpreferences and save there the longitude, lat and acc
            SharedPreferences preferences = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorlocation = preferences.edit();
            editorlocation.putString("Longi", String.valueOf(gps.getLongitude()));
            editorlocation.putString("Lati", String.valueOf(gps.getLatitude()));
            editorlocation.putString("Accu", String.valueOf(gps.getAccuracy()));
            editorlocation.putString("GPS", "false");
            editorlocation.commit();
            // A latitude of exactly 0 counts as no reading: the values are still saved, the
            // settings prompt is shown, and false is returned.
            if(gps.getLatitude() == 0){
                gps.showSettingsAlert();
            } else {
                succes = true;
            }
        }
        else{
            SharedPreferences preferences = context.getSharedPreferences("Location", Context.MODE_PRIVATE);
            // Once the GPS key exists, the prompt reappears only when message is true. On the very
            // first failure, the prompt is shown and zeros are stored, so later calls without
            // message stay quiet.
            if (preferences.contains("GPS")) {
                if (message) {
                    gps.showSettingsAlert();
                }
            } else {
                gps.showSettingsAlert();
                SharedPreferences.Editor editorlocation = preferences.edit();
                editorlocation.putString("Lati", "0");
                editorlocation.putString("Longi", "0");
                editorlocation.putString("Accu", "0");
                editorlocation.putString("GPS", "true");
                editorlocation.commit();
            }
        }

        return succes;
    }

    /**
     * From Android 8 on, notifications count as enabled only when the app-level switch is on and
     * no channel has importance NONE; an app with no channels passes. Older releases use the
     * compat check of the app-level switch.
     */
    public static boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) FacebookSdk.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) return false;
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (NotificationManager.IMPORTANCE_NONE == channel.getImportance()) return false;
            }
            return true;
        } else {
            return NotificationManagerCompat.from(FacebookSdk.getApplicationContext()).areNotificationsEnabled();
        }
    }

}
