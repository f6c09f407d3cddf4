/*
 * Loads one company's details from the server on a background task, then routes the user: to an
 * in-app web page, to an external link, to a menu list, to an interaction screen, or to this
 * activity's own view via setupView. Every task reads shared fields (compid, pos, the position
 * strings, db, extras and the URL strings) from its worker thread, so these must be set before any
 * task is executed. The last loaded company sits in the static companyHash, which the routing
 * logic and the unsubscribe task both read. Separate tasks delete the company, delete a favourite
 * entry or unsubscribe, and each one shows and dismisses the shared pDialog. ReadTask fetches
 * route JSON from a URL and hands it to ParserTask, which draws it on googleMap.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.HttpConnection;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.PathJSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides loading and routing, the activity can draw a route polyline on a Google map once the map
 * is available.
 */
public class CompanyActivity extends Activity implements View.OnTouchListener, OnMapReadyCallback {

    /**
     * Target of the polyline drawn by ParserTask; it must be non-null by the time a route finishes
     * parsing.
     */
    private GoogleMap googleMap;
        /**
         * Endpoint URLs for the load, delete, favourite-delete and unsubscribe requests; each is
         * read inside doInBackground, so it must be assigned before its task starts.
         */
        String COMPANY_URL;
	    String DELETECOMPANY_URL;
	    String DELETEFAVCOMPANY_URL;
	    String UNSUBSCRIBE_URL;
	    
	/**
	 * Static flags shared beyond this instance: collapsed and collapsible end up true unless the
	 * company sends "false", and order ends up true when either Order or Payment is "true".
	 */
	public static boolean collapsed;
	public static boolean collapsible;
	public static boolean order;
    /**
     * Sent only with the favourite-delete request.
     */
    String date;
    /**
     * Sent only with the unsubscribe request.
     */
    String code;
	DatabaseHandler db;
    /**
     * Filled from the load response on the worker thread, together with the menu style and picture
     * flags below.
     */
    Boolean allowedit;
    Bundle extras;
    int menustyle;
    String flybuttonopenitem;
    boolean onlypicture;
    boolean stretchpicture;
    int width;
    
    /**
     * Replaced by the result of putCompanyExt on each successful load and kept across activity
     * instances because it is static; unsubscribe reads its "Id", so a load must have succeeded
     * first.
     */
    static HashMap companyHash = new HashMap();
        
	/**
	 * Shared by every task: each onPreExecute creates a new dialog here and the matching
	 * onPostExecute dismisses it.
	 */
	ProgressDialog pDialog;
    // JSON parser class
    JSONParser jsonParser = new JSONParser();
	
	/**
	 * Passed to the load request exactly as stored; empty strings are sent when no position has
	 * been set.
	 */
	String longiown = "";
	String latiown = "";
	String accuracy = "";	
    /**
     * Company id and position parameter, both "0" unless they are set before a load.
     */
    String compid = "0";
    String pos = "0";
    String title;
	     
    /**
     * The result string is the server's ErrorCode ("0" means success), null when no JSON came
     * back, or "ERR1000" when the response could not be read as expected.
     */
    class AttemptLoadCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("lang", user.get("lang").toString()));
			    params.add(new BasicNameValuePair("longi", longiown));
			    params.add(new BasicNameValuePair("lati", latiown));
			    params.add(new BasicNameValuePair("accu", accuracy));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("pos", pos));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(COMPANY_URL, "GET", params);
				
				if (json != null) {		
					// A response without ErrorCode throws JSONException here, which ends up as
					// "ERR1000".
					String companyerror = json.getString("ErrorCode");
					if ((companyerror.equals("0"))) {		
						JSONObject ajsonObject = json.getJSONObject("Company");										

				        HashMap map = new HashMap();
						//get menu colors
						UserFunctions.setMenuColors(getApplicationContext(), json);							
						// map starts empty, and putCompanyExt fills it from the "Company" object.
						companyHash = UserFunctions.putCompanyExt(map, ajsonObject);	
						
						// Each of these getters throws when its key is absent, and a throw turns
						// the whole load into "ERR1000" even though companyHash was already
						// replaced.
						allowedit = json.getBoolean("AllowEdit");
						menustyle = json.getInt("MenuStyle");
						flybuttonopenitem = json.getString("FlyButtonImageOpenItem");
						onlypicture = json.getBoolean("OnlyPicture");
						stretchpicture = json.getBoolean("StretchPicture");

					}		
					// A non-zero code is returned as is; companyHash and the fields above then
					// keep their earlier values.
					return companyerror;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		/**
		 * file_url carries the error code from doInBackground, not a URL, and picks one of the
		 * routing or error branches below.
		 */
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (file_url != null) {
				if (file_url.equals("0")) {		
				    // May be null when the company has no Subitem entry; the menu branch checks
				    // for that.
				    JSONArray submenu = (JSONArray)companyHash.get("Subitem");
					//send user to link
					if (companyHash.get("Linkuse").toString().equals("true")) {
						if (!companyHash.get("Linkpage").toString().trim().equals("") && !companyHash.get("Linkpage").toString().equals("null")) {
							Intent i = new Intent(getApplicationContext(), WebActivity.class);
							i.putExtra("title", title);	
							i.putExtra("link", companyHash.get("Linkpage").toString().trim());
							i.putExtra("linkwifi", companyHash.get("Linkpagewifi").toString().trim());
							i.putExtra("wifissid", companyHash.get("Wifissid").toString().trim());
		        	    	startActivity(i);	
		        	    	overridePendingTransition( 0, 0);	
		        	    	// finish followed by return stops all later routing, so none of the
		        	    	// flags below are set on this path.
		        	    	finish();
		        	    	return;
						} 
						else if (!companyHash.get("Linkrent").toString().equals("") && !companyHash.get("Linkrent").toString().equals("null")) {
							Intent i;
							if (companyHash.get("Linkrent").toString().contains("http")) i = new Intent(Intent.ACTION_VIEW, Uri.parse(companyHash.get("Linkrent").toString()));
							else i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + companyHash.get("Linkrent").toString()));
							startActivity(i);	
							overridePendingTransition( 0, 0);	
							finish();
							return;
						}						
					}
					//check if order button has to be shown
					if (companyHash.containsKey("Order") && companyHash.get("Order").toString().equals("true")) {
						CompanyActivity.order = true;
					}
					else if (companyHash.containsKey("Payment") && companyHash.get("Payment").toString().equals("true")) {
						CompanyActivity.order = true;
					}
					else CompanyActivity.order = false; 
				    
            	    // Both flags default to true, and only the exact text "false" turns them off.
            	    collapsed = true;
            	    if (companyHash.containsKey("Collapsed")) { 		
            	    	if (companyHash.get("Collapsed").toString().equals("false")) collapsed = false; 
            	    }
				    collapsible = true;
			        if (companyHash.containsKey("Collapsible")) { 		
			        	if (companyHash.get("Collapsible").toString().equals("false")) collapsible = false; 
			        }

				    // Menu routing runs when the caller passed reserve "true" or the company has
				    // Showmenu "true"; otherwise the item view is built. extras must be non-null
				    // here.
				    if ((extras.containsKey("reserve") && extras.getString("reserve").equals("true")) || (companyHash.containsKey("Showmenu") && companyHash.get("Showmenu").toString().equals("true"))) {
            	    						
					    //show the submenu or subinteraction
					    try {
					        if (submenu != null) {
					        	// Only the first subitem decides the route; if the array is empty
					        	// this throws, and the empty catch below swallows it.
					        	JSONObject submenuitem = submenu.getJSONObject(0);		
					        	// Menu "true" opens the menu list. Any other value opens the
					        	// interaction screen, but only when Interdesc is present.
					        	if (submenuitem.getString("Menu").equals("true")) {							
									Intent j  = new Intent(getApplicationContext(), ListMenuSubItemsActivity.class);	
									j.putExtra("menustyle", menustyle);
									if (extras.containsKey("landscape")) j.putExtra("landscape", "true");	
									if (extras.containsKey("objectmenid")) {
										j.putExtra("objectmenid", extras.getString("objectmenid"));
										j.putExtra("item", getIntent().getSerializableExtra("item"));
										j.putExtra("companyid", extras.getString("companyid"));
									}		
									// i starts as the same object as j. When LinkMenu holds a
									// value, i is replaced by a view intent for that link, and the
									// extras put on j are not used.
									Intent i = j;
									if (companyHash.get("LinkMenu").toString().equals("") || companyHash.get("LinkMenu").toString().equals("null")) {
									    i.putExtra("first", "true");	
									    i.putExtra("showchange", "true");
									    i.putExtra("title", extras.getString("title"));
									    i.putExtra("catid", extras.getString("catid"));
										if (extras.containsKey("tablenr")) i.putExtra("tablenr", extras.getString("tablenr"));	
									} else i = new Intent(Intent.ACTION_VIEW, Uri.parse(UserFunctions.getUrl(companyHash.get("LinkMenu").toString())));
									// The activity finishes before the next screen starts, so back
									// navigation skips this screen.
									finish();
									startActivity(i);
					        		overridePendingTransition( 0, 0);
					        	}
					        	else {
					        		// Without Interdesc, no screen is opened and setupView is not
					        		// called either.
					        		if (companyHash.containsKey("Interdesc") ) {
										//show interaction
										Intent i  = new Intent(getApplicationContext(), InteractionActivity.class);	
										i.putExtra("unit", submenuitem.getString("Unit"));
									    i.putExtra("id", submenuitem.getString("Id"));
										i.putExtra("title", extras.getString("title"));
										i.putExtra("desc", companyHash.get("Interdesc").toString());
										i.putExtra("subcat", extras.getString("catid"));
										i.putExtra("openorderonly", false);
									    if (extras.containsKey("tabletime")) {
									        i.putExtra("tabletime", extras.getString("tabletime"));	
									        i.putExtra("tableid", extras.getString("tableid"));	
									    }
									    i.putExtra("reserve", "true");	
						        	    //show image container
						        	    i.putExtra("showchange", "true");
										finish();
										startActivity(i); 
							        	overridePendingTransition(0, 0);	
					        		}
					        	}
					        }
					        else {
					        	//show item
					        	setupView();
					        }
					    }
					    catch(JSONException e){}
            	    }
            	    else {
            	    	//show item
            	    	setupView();   	
            	    }
			    } 
				else if (file_url.equals("ERR1000")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
				}
				else {
					Context context = getApplicationContext();
					// Any other server code is turned into a message by Errors.getError and shown
					// near the top of the screen, 150 pixels down.
					toast = Toast.makeText(context, Errors.getError(file_url, context), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
					toast.show();  
				}
			}
			else {
				// A null result means no response arrived; the connectivity check picks between a
				// server message and a no-internet message.
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Asks the server to delete the company; on "0" it returns to MainActivity, clearing the
	 * screens above it. Any other code shows nothing.
	 */
	class AttemptDeleteCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(DELETECOMPANY_URL, "GET", params);
				
				if (json != null) {		
				    String companyerror = json.getString("ErrorCode");
					return companyerror;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (file_url != null) {
				if (file_url.equals("0")) 	
				{
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP removes the activities above MainActivity, this one included, when
					// MainActivity is already in the stack.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					overridePendingTransition(0, 0);
				}

			} 
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Deletes the favourite entry for compid on the given date. On success it only finishes, so
	 * the user goes back one screen.
	 */
	class AttemptDeleteFavCompany extends AsyncTask<String, String, String> {
		boolean failure = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				// Building Parameters
				HashMap user = db.getUserDetails();
			    List params = new ArrayList();
			    params.add(new BasicNameValuePair("id", compid));
			    params.add(new BasicNameValuePair("username", user.get("username").toString()));
			    params.add(new BasicNameValuePair("date", date));
			    // getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(DELETEFAVCOMPANY_URL, "GET", params);
				
				if (json != null) {		
				    String companyerror = json.getString("ErrorCode");
					return companyerror;
				} else {
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return "ERR1000";
			}			
		}
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (file_url != null) {
				// Only the success code gets a response; other error codes close the dialog and
				// nothing more.
				if (file_url.equals("0")) 	
				{
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleteditem), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	        	    finish();
	        		overridePendingTransition( 0, 0);	
				}

			} 
			else {
				if (UserFunctions.isOnline(getApplicationContext())) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();		
	    	    }
			    else {
			    	toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show();		
			    }
			}
		}
		
	}

	/**
	 * Unsubscribes the user from the loaded company using code. Unlike the other tasks, its dialog
	 * can be cancelled, and a JSON error returns null, so it shows the same message as a missing
	 * connection.
	 */
	class AttemptUnsubscribe extends AsyncTask<String, String, String> {

		
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(CompanyActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		
		protected String doInBackground(String... args) {
			// Building Parameters
			try {
				HashMap user = db.getUserDetails();
		    	
			    List params = new ArrayList();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));
				// Depends on companyHash from a successful load; if "Id" is missing, toString on
				// null throws.
				params.add(new BasicNameValuePair("company", companyHash.get("Id").toString()));			
				params.add(new BasicNameValuePair("code", code));
				
			    // getting JSON Object
				JSONObject json = new JSONParser().makeHttpRequest(UNSUBSCRIBE_URL, "GET", params);
				    
				if (json != null) {				
				    return json.getString("ErrorCode");
				} else {
					return null;
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				return null;
	    	}
	
		}

		
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
			Toast toast;
			if (file_url != null) {
				// successfully unsubscribed
				if (file_url.equals("0")) {
					//show a message
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.unsubscribesuccess), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();	
	        	    //navigate back to previous screen
	        	    finish();
	        	    overridePendingTransition( 0, 0);		
				}
				//invalid company code
				else if (file_url.equals("ERR104")) {
					toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR104), Toast.LENGTH_LONG);
	        	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
	        	    toast.show();	
				}
			}
			else {
				// A fixed string is used here instead of a resource, with a shorter duration and a
				// 100-pixel offset.
				toast = Toast.makeText(getApplicationContext(), "Geen internetverbinding", Toast.LENGTH_SHORT);
	    	    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
	    	    toast.show();
			} 
		}
	}

    /**
     * Turns route JSON into paths using PathJSONParser; each path is a list of maps holding "lat"
     * and "lng" as strings.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>>{

    	@Override
		protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
    		
    		JSONObject jObject;
    		List<List<HashMap<String, String>>> routes = null;
    		
    		try{
    			// jsonData[0] is the body read by ReadTask; an empty body fails here, and routes
    			// stays null.
    			jObject = new JSONObject(jsonData[0]);
    			PathJSONParser parser = new PathJSONParser();
    			
    			routes = parser.parse(jObject);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		// null signals that parsing failed; onPostExecute then draws nothing.
    		return routes;
    	}
    	
		@Override
		protected void onPostExecute(List<List<HashMap<String, String>>> result) {
			// parsing failed, nothing to draw
			if (result == null) return;
			ArrayList<LatLng> points = null;
			PolylineOptions lineOptions = null;
			
			// lineOptions is rebuilt for every path, and only the options of the last path are
			// added to the map once the loop ends.
			for(int i =0; i< result.size(); i++){
				points = new ArrayList<LatLng>();
				lineOptions = new PolylineOptions();
				List<HashMap<String, String>> path = result.get(i);
				
				for(int j=0; j< path.size(); j++){
					HashMap<String, String> point = path.get(j);
					// Each point must hold numeric "lat" and "lng" strings; parseDouble throws
					// otherwise, and this runs on the UI thread with no catch.
					double lat = Double.parseDouble(point.get("lat"));
					double lng = Double.parseDouble(point.get("lng"));
					LatLng position = new LatLng(lat,lng);
					 points.add(position);
				}
				lineOptions.addAll(points);
				// The line is 5 pixels wide and takes its colour from the app's red colour
				// resource.
				lineOptions.width(5);
				lineOptions.color(getResources().getColor(R.color.red));
				
			}
			// lineOptions stays null when the route list is empty, so nothing is drawn.
			if (lineOptions != null) googleMap.addPolyline(lineOptions);
		}
		
    }
    
    /**
     * Downloads the text at urls[0]; any failure is logged and the empty string is passed on.
     */
    private class ReadTask extends AsyncTask<String, Void, String>{
    	@Override
		protected String doInBackground(String... urls) {
    		String data = "";
    		try{
    			HttpConnection http = new HttpConnection();
    			data = http.readUrl(urls[0]);
    		}catch(Exception e){
    			Log.d("Background Task", e.toString());
    		}
			return data;
    	}
    	
    	@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing is chained as a second task so the JSON work also stays off the UI thread.
			new ParserTask().execute(result);
		}
		
    }
    
}
