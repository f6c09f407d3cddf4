/*
 * Shows one chat conversation and keeps it current by polling a web service. onCreate builds the
 * screen and schedules updateTask, which runs AttemptLoadMessage every 8 seconds to fetch entries
 * newer than messageid; the results pass through tempmessages into messages and the ChatAdapter in
 * the same order, so a list position also indexes messages. sendMessage shows the typed text at
 * once and posts it with AttemptAddMessage, but only after the load task has set chatactive (and
 * chatreact for non-admins). Tapping an entry calls showList, which opens another screen or a
 * detail dialog depending on the entry's type, its status and whether the user is an admin.
 * onStart and onStop start and stop the polling and set the static activechat flag.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.Chat;
import nl.daldeto.dinerapp.library.ChatAdapter;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity {
	/**
	 * Both endpoint URLs are resolved once, when the class is loaded, and are shared by every
	 * instance.
	 */
	private static String LIST_URL = UserFunctions.getWebserviceUrl("GetChat");		
	private static String LIST_ADD_URL = UserFunctions.getWebserviceUrl("GetAddChat");		    
	JSONParser jsonParser = new JSONParser();
	DatabaseHandler db;
	SharedPreferences settings;	
	ProgressDialog pDialog;
	public ImageLoader imageLoader;
	LinearLayout backLayout;
	String mesid = "";
	String title = "";
	
	Boolean showHeader = true;	
	int headerHeight;
	/**
	 * Holds the Id of the last entry in the most recent successful load and is sent as the
	 * "messageid" parameter with each load; sendMessage lifts it from 0 to 1.
	 */
	int messageid = 0;
    Boolean showTitleBelow = true;
    LinearLayout chatinput;  
    int width;
    int height;       
    /**
     * Static, so it reflects whichever instance last ran onStart or onStop, and it is true only
     * between those two calls.
     */
    public static boolean activechat = false;
	
	private ChatAdapter messageAdapter;
	private ListView messagesView;
    private Handler mHandler = new Handler();	
    /**
     * Every entry shown in the adapter, appended in the same order, so the item-click position can
     * index it; tempmessages holds only the batch from the latest load.
     */
    ArrayList<Chat> messages;
    ArrayList<Chat> tempmessages;

    ImageView logoView;
    /**
     * True until the first load finishes, except after a JSON error. While true, each task shows
     * its progress dialog and an empty result shows the "no items" toast.
     */
    boolean first = true;
    /**
     * chatactive, chatreact and chatmessage are all set by the load task and gate sendMessage;
     * they stay false or empty until a load succeeds.
     */
    boolean chatactive;
    boolean chatreact;
    /**
     * Replaced by the "receiver" intent extra; sent as "chatid" when loading and as "receiver"
     * when adding a message.
     */
    String receiver = "0";    
    String mess = "";
    String chatmessage = "";
    /**
     * Read with getInt, so it is 0 when the intent has no "groupid" extra.
     */
    int groupid;

    ViewGroup rootLayout;
    private EditText editText;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature to be called before content is set, so setGeneral must
		// run first; it also loads settings, which setBackground and the title logic below read.
		setupView();
	}

	public void setupView (){	
		setGeneral();
		setContentView(R.layout.activity_chat);
		setBackground();	
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);	
        
		// Expects the intent to carry extras with "title" and "receiver"; without any extras,
		// getExtras returns null and the next line throws.
		Bundle extras = getIntent().getExtras();	
		title = extras.getString("title");       
		receiver = extras.getString("receiver");
		groupid = extras.getInt("groupid");		

		if (!showTitleBelow){
			setTitle(title);
		} else{
			setTitle("");
		}
       	// The boolean field and this method share a name. The method hides the titlebelow view
       	// whatever the setting is, so when the setting is true no title is shown at all.
       	showTitleBelow();	       	
        
        editText = (EditText) findViewById(R.id.editText);
		messageAdapter = new ChatAdapter(this);
        messagesView = (ListView) findViewById(R.id.messages_view);        
        messagesView.setAdapter(messageAdapter);    
        
        // Both lists are created here, and the first load is posted 100 ms later, so they exist
        // before any load result arrives.
        messages = new ArrayList<Chat>();
        tempmessages = new ArrayList<Chat>();        
                 
		messagesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on messages and the adapter being filled in the same order; every add
				// goes through both sendMessage and updateChat.
				Chat chat = messages.get(position);
				showList(chat);		            
		    }
		});         
		
		chatinput = (LinearLayout) findViewById(R.id.chatinput);
		
		// onStart runs after onCreate, removes this callback and posts it again, so only one
		// polling chain is left running.
		mHandler.postDelayed(updateTask, 100);		
	}
	
	public void setGeneral(){
		// Mode 0 is MODE_PRIVATE; every method in this class reads the same "SETTINGS" file.
		settings = getSharedPreferences("SETTINGS", 0);	
		
        showHeader = settings.getBoolean("showheader", false);	

		// With the header shown, the configured colours are applied. Otherwise the overlay style
		// and the action-bar overlay feature are applied and both bar backgrounds are made fully
		// transparent, so content draws beneath the bar.
		if (showHeader){
			UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
		}else{			
			getTheme().applyStyle(R.style.ConOver, true);					
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);												
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
			getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		db = new DatabaseHandler(getApplicationContext());		
        UserFunctions.setHeader(getApplicationContext(), findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), findViewById(android.R.id.content).getRootView());
	}	

	public void setBackground(){
		if (!showHeader){
		     WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		     Display display = wm.getDefaultDisplay();
		     Point size = new Point();
		     display.getSize(size);
		     // Computed only when the header is hidden; it is the screen height divided by the
		     // "heightheader" setting, e.g. 1920 / 10 = 192 px.
		     headerHeight = size.y / settings.getInt("heightheader", 0);
		}
		
		backLayout = (LinearLayout) findViewById(R.id.back);						
		
		// The background image is fetched off the UI thread, so backLayout must be set before the
		// task is started; an empty URL skips the fetch.
		if (!settings.getString("generalbackgroundimage", "").equals("")){
			new AttemptBackground().execute();
		}
		if (!settings.getString("textbackgroundcolor", null).equals("")){
			LinearLayout lay = (LinearLayout) findViewById(R.id.subscreen);
			// Colours the inner subscreen layout, not the outer back layout that holds the image.
			int colorText = UserFunctions.getColor(settings.getString("textbackgroundcolor", null));							
			lay.setBackgroundColor(colorText);
		}			
		
		showHeaderLogo();	
	}
	
	/**
	 * Downloads the background image named in settings and applies it to backLayout on the UI
	 * thread.
	 */
	class AttemptBackground extends AsyncTask<String, String, Drawable> {
		boolean failure = false;	

		@Override
		protected Drawable doInBackground(String... args) {		
			// Re-reads the URL from preferences on the background thread instead of using the
			// activity's settings field.
			SharedPreferences settings = getSharedPreferences("SETTINGS", 0);

			String backgroundurl = settings.getString("generalbackgroundimage", null);	
			try {		
				Drawable dr = UserFunctions.drawableFromUrl(backgroundurl);
				return dr;
			} catch (IOException e) {return null;}									
		}

		@Override
		protected void onPostExecute(Drawable draw) {	
		   // setBackground exists only from API 16 (Jelly Bean), so older devices use
		   // setBackgroundDrawable.
		   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {backLayout.setBackgroundDrawable(draw);}
		   else {backLayout.setBackground(draw);}		   
		}

		@Override
		protected void onPreExecute() {
		}	
	}
	
	public void showTitleBelow(){
		TextView tv =(TextView) findViewById(R.id.titlebelow);
	        tv.setVisibility(View.GONE);
	}

	public void showHeaderLogo(){
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// Each padding setting is a percentage of the screen width, even for top and bottom, e.g.
		// width 1080 with "headerpaddingleft" 5 gives 1080 * 5 / 100 = 54 px.
		int headerpaddingleft = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int headerpaddingtop = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int headerpaddingright = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int headerpaddingbottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
		
		ImageView navbar = (ImageView) findViewById(android.R.id.home); 	
		navbar.setPadding(headerpaddingleft, headerpaddingtop, headerpaddingright, headerpaddingbottom);
		
		rootLayout = (ViewGroup) findViewById(R.id.list);	
		logoView = new ImageView(this);																	
		String logourl = settings.getString("logoheader", null);	 								

		this.width = size.x;
		this.height = size.y;
		RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);    
		iparams.leftMargin = 0;
		// Unlike the padding above, the setting is used in raw pixels minus 14, e.g. a setting of
		// 20 gives a top margin of 6.
		iparams.topMargin = (settings.getInt("headerpaddingtop", 0))-14;						
        logoView.setAdjustViewBounds(true);
	    logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    logoView.setBackgroundColor(UserFunctions.getColor(null));

	    // A local ImageLoader, not the imageLoader field; DisplayImage fills logoView after it has
	    // been added below.
	    ImageLoader imageLoader = new  ImageLoader(getApplicationContext());  
	    imageLoader.DisplayImage(logourl, logoView);
			    
	    logoView.setLayoutParams(iparams);
	    rootLayout.addView(logoView); 	    
	}
	
	/**
	 * Picks a destination from the entry's type, status and company and from the stored user's
	 * admin flag. For admins, the type checks are separate ifs, but the values 6, 7, 8, 9 and 1 to
	 * 5 do not overlap, so at most one screen is started.
	 */
	public void showList(Chat mes){		
		SharedPreferences settings = getApplication().getSharedPreferences("SETTINGS", 0);
		SharedPreferences.Editor edt = settings.edit();		
		
		HashMap<String, String> user = db.getUserDetails();
		// Used as the key into a category map later, to get the title in the user's language.
		final String language = user.get("lang").toString();
		
		if (user.get("isadmin").toString().equals("true")){			
			if (mes.getTyp().equals("6")){
				Intent i = new Intent(ChatActivity.this, ListTableConfirmActivity.class);
				i.putExtra("title", getResources().getString(R.string.overview));						
				startActivity(i);				
				overridePendingTransition(0, 0);
			}
			
			if (mes.getTyp().equals("7")){
				// Status 1 shows the entry's link text as a detail dialog; any other status opens
				// the list screen for that type.
				if (mes.getStatus() == 1){
					showMessage(mes.getLink());
				}else{
					String typ = "6390";
					Intent i = new Intent(ChatActivity.this, ListActivity.class);
					i.putExtra("headcatid", typ);
					i.putExtra("catid", typ);	
					i.putExtra("headcatid", "57");		
					i.putExtra("reserve", "true");
					i.putExtra("title", getResources().getString(R.string.confirm_saldo));
					i.putExtra("listtype", "1");
					// Each path to ListActivity writes "showlistblock" as false before starting
					// it.
					edt.putBoolean("showlistblock", false);
					edt.apply();
					startActivity(i);				
					overridePendingTransition(0, 0);				
				}
			}
			
			if (mes.getTyp().equals("8")){
				if (mes.getStatus() == 1){
					showMessage(mes.getLink());
				}else{
					String typ = "6391";
					Intent i = new Intent(ChatActivity.this, ListActivity.class);
					i.putExtra("headcatid", typ);
					i.putExtra("catid", typ);	
					i.putExtra("headcatid", "57");		
					i.putExtra("reserve", "true");
					i.putExtra("title", getResources().getString(R.string.confirm_saldo));
					i.putExtra("listtype", "1");
					edt.putBoolean("showlistblock", false);
					edt.apply();
					startActivity(i);				
					overridePendingTransition(0, 0);				
				}
			}
			
			if (mes.getTyp().equals("9")){
				if (mes.getStatus() == 1){
					showMessage(mes.getLink());
				}else{
					String typ = "6392";
					Intent i = new Intent(ChatActivity.this, ListActivity.class);
					i.putExtra("headcatid", typ);
					i.putExtra("catid", typ);	
					i.putExtra("headcatid", "57");		
					i.putExtra("reserve", "true");
					i.putExtra("title", getResources().getString(R.string.confirm_saldo));
					i.putExtra("listtype", "1");
					edt.putBoolean("showlistblock", false);
					edt.apply();
					startActivity(i);				
					overridePendingTransition(0, 0);				
				}
			}			
			
			// An empty type counts as 0 and starts nothing; a non-numeric, non-empty type makes
			// parseInt throw NumberFormatException.
			int typ = mes.getTyp().equals("") ? 0 : Integer.parseInt(mes.getTyp());
			if (typ < 6 && typ > 0){
				String cat = "7418";
				// Reservation type "1" picks the other category; any other value keeps the default
				// one.
				if (mes.getReservationTyp().equals("1")){cat = "7421";}
				Intent i = new Intent(ChatActivity.this, ListActivity.class);
				i.putExtra("headcatid", cat);
				i.putExtra("catid", cat);	
				i.putExtra("headcatid", "57");		
				i.putExtra("reserve", "true");
				i.putExtra("title", getResources().getString(R.string.confirm_saldo));
				i.putExtra("listtype", "1");
				edt.putBoolean("showlistblock", false);
				edt.apply();
				startActivity(i);				
				overridePendingTransition(0, 0);
			}
			
		}else{
			// For non-admins, only types 1, 2, 3 and 10 lead to another screen, and only when the
			// entry's company matches the user's; other types show the link text as a dialog.
			if (mes.getTyp().equals("1") || mes.getTyp().equals("2") || mes.getTyp().equals("3") || mes.getTyp().equals("10")){
				String compid = user.get("companyid").toString();
				
				if (mes.getCompanyId().equals(compid)){
					if (mes.getTyp().equals("1")){
						Intent i = new Intent(ChatActivity.this, SubMainActivity.class);	
						String pos = "1305";
						i.putExtra("pos", pos);	
						// Reads the title, reserve flag and company id from the local category
						// record, using the user's language as the title key.
						HashMap<String,Object> category = db.getCategory(pos);		
						i.putExtra("title", category.get(language).toString());	
						i.putExtra("reserve", category.get("reserve").toString());
						i.putExtra("companyid", category.get("first").toString());		
						i.putExtra("mainid", "57");	
						i.putExtra("headcatid", pos);				
						startActivity(i);		
						overridePendingTransition(0, 0);
					}		
					// Types 2 and 3 open the same category and pass the same values.
					if (mes.getTyp().equals("2")){
						Intent i = new Intent(ChatActivity.this, SubMainActivity.class);	
						String pos = "6373";
						i.putExtra("pos", pos);	
						HashMap<String,Object> category = db.getCategory(pos);		
						i.putExtra("title", category.get(language).toString());	
						i.putExtra("reserve", category.get("reserve").toString());
						i.putExtra("companyid", category.get("first").toString());		
						i.putExtra("mainid", "57");	
						i.putExtra("headcatid", "1305");				
						startActivity(i);		
						overridePendingTransition(0, 0);
					}		
					if (mes.getTyp().equals("3")){
						Intent i = new Intent(ChatActivity.this, SubMainActivity.class);	
						String pos = "6373";
						i.putExtra("pos", pos);	
						HashMap<String,Object> category = db.getCategory(pos);		
						i.putExtra("title", category.get(language).toString());	
						i.putExtra("reserve", category.get("reserve").toString());
						i.putExtra("companyid", category.get("first").toString());		
						i.putExtra("mainid", "57");	
						i.putExtra("headcatid", "1305");				
						startActivity(i);		
						overridePendingTransition(0, 0);
					}	
					if (mes.getTyp().equals("10")){	
						// Status 1 does nothing for type 10. Otherwise the link opens in whatever
						// app handles ACTION_VIEW, with "backtochat" set to 1 first.
						if (mes.getStatus() != 1){
							edt.putInt("backtochat", 1);	
							edt.apply();	
							
							String para = mes.getLink();	
					        
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(para));								        
					        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					        startActivity(intent);	
						}
					}		
				} else{
					// A company mismatch sends the user to the selection screen, carrying the two
					// stored filter flags.
					Intent i = new Intent(ChatActivity.this, SelectParcActivity.class);    
			    	boolean filter = settings.getBoolean("filter", false);
			    	boolean filterzip = settings.getBoolean("filterparczip", false);    		    							
			    	i.putExtra("filter", filter);
			    	i.putExtra("filterparczip", filterzip);
			    	startActivity(i);	
					overridePendingTransition(0, 0);
				}				
			}else{
				showMessage(mes.getLink());
			}			
		}						
	}	
	
	/**
	 * Renders text of the form "label=value" lines as a two-column table inside a non-cancelable
	 * dialog, e.g. "Total=12.50\nTable=4" gives two rows. The OK button only closes it.
	 */
	public void showMessage(String link){				
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this, R.style.AlertDialog);
		builder.setTitle(getResources().getString(R.string.orderview));					
		builder.setCancelable(false);
		
		LinearLayout box = new LinearLayout(this);
		// Padding is 10 dp on three sides and 30 dp at the bottom, converted to pixels for the
		// current density.
		box.setPadding((int)UserFunctions.dipToPixels(getApplicationContext(), 10),
				(int)UserFunctions.dipToPixels(getApplicationContext(), 10),
				(int)UserFunctions.dipToPixels(getApplicationContext(), 10),
				(int)UserFunctions.dipToPixels(getApplicationContext(), 30));
		box.setOrientation(LinearLayout.VERTICAL);		
		ScrollView sv = new ScrollView(this);
		LinearLayout.LayoutParams sparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);	
		
		
		sv.setLayoutParams(sparams);
		sv.addView(box);
		
		String[] lines = link.split("\n");			
		for (int s = 0; s < lines.length; s++){
			// Only the first two parts are shown, so "a=b=c" shows "a" and "b".
			String[] parts = lines[s].split("=");
			if (parts.length > 1){
				LinearLayout rowLL = new LinearLayout(ChatActivity.this);
				LinearLayout.LayoutParams llparams = new 
					LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);										
				rowLL.setOrientation(LinearLayout.HORIZONTAL);
				// Weights 1 and 3 out of a sum of 4 give the label a quarter of the row and the
				// value three quarters.
				rowLL.setWeightSum(4);
				rowLL.setLayoutParams(llparams);
						
				TextView tv1 = new TextView(ChatActivity.this);		
				LinearLayout.LayoutParams tv1params = new 
						LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				tv1params.weight = 1;														
				tv1.setLayoutParams(tv1params);	
				String label = parts[0].trim();
				tv1.setText(label);					
				
				TextView tv2 = new TextView(ChatActivity.this);		
				LinearLayout.LayoutParams tv2params = new 
						LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);				
				tv2params.weight = 3;														
				tv2.setLayoutParams(tv2params);
				String value = parts[1].trim();
				tv2.setGravity(Gravity.RIGHT);
				tv2.setText(value);								
					
				rowLL.addView(tv1);
				rowLL.addView(tv2);										
				box.addView(rowLL);
			}else{
				// A line without "=" still adds a row with two empty texts, which keeps blank
				// lines as vertical gaps.
				LinearLayout rowLL = new LinearLayout(ChatActivity.this);
				LinearLayout.LayoutParams llparams = new 
						LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);			
				rowLL.setOrientation(LinearLayout.HORIZONTAL);
				rowLL.setWeightSum(4);
				rowLL.setLayoutParams(llparams);
						
					TextView tv1 = new TextView(ChatActivity.this);
					LinearLayout.LayoutParams tv1params = new 
						LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					tv1params.weight = 1;
					tv1.setLayoutParams(tv1params);	
					String label = "";					
					tv1.setText(label);
					
					TextView tv2 = new TextView(ChatActivity.this);		
					LinearLayout.LayoutParams tv2params = new 
								LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					tv2params.weight = 3;														
					tv2.setLayoutParams(tv2params);													
					tv2.setText("");						
					
					rowLL.addView(tv1);
					rowLL.addView(tv2);	
					box.addView(rowLL);
			}		
		}
		
		builder.setView(sv);	
		
		builder.setNegativeButton(getResources().getString(R.string.ok), 
			    new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int id) { 
			        }
			    });	
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
	}
	
    /**
     * Checks run in order. A non-admin whose chat does not allow replies sees the server's
     * chatmessage; anyone sees "no_chatactive" while the chat is inactive, which includes the time
     * before the first load succeeds; empty text is ignored.
     */
    public void sendMessage(View v) {    
        HashMap<String, String> user = db.getUserDetails();
		String isadmin = user.get("isadmin").toString();
    	if (!isadmin.equals("true")){
	    	if (!chatreact){
	    		Toast.makeText(getApplicationContext(), chatmessage, Toast.LENGTH_LONG).show();
	    		return;
	    	}
    	}    	    	        
    	if (!chatactive){
    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_chatactive), Toast.LENGTH_LONG).show();
    		return;
    	}        
        
        String mess = editText.getText().toString();        
        if (mess.length() == 0){
        	return;
        }
        
        // The timestamp is local time formatted as HH:mm, e.g. 14:05, and only appears on the
        // local copy.
        Calendar calendar = Calendar.getInstance();	                
		Date now = calendar.getTime();

		SimpleDateFormat localDateFormat_date = new SimpleDateFormat("HH:mm");	 	 
		String datemessage = localDateFormat_date.format(now);

        // Arguments follow the order used in the load task: Id 0, the text, no name, the time, not
        // clickable, no link, marked as the user's own, then empty type, company and reservation
        // type, and status 0. Tapping it therefore opens nothing for admins and an empty dialog
        // for others.
        Chat chat = new Chat(0, mess, "", datemessage, false, "", true, "", "", "", 0);
        // Added to messages and the adapter before the server replies; a failed send only shows a
        // toast and leaves the entry in place.
        messages.add(chat);
        onMessage(chat);
        
        this.mess = mess;
        new AttemptAddMessage().execute(mess);
        if (messageid == 0){messageid = 1;}
        editText.getText().clear();
    } 
    
    /**
     * Posting through runOnUiThread lets it be called from any thread; on the UI thread it runs at
     * once.
     */
    public void onMessage(final Chat message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.add(message);

                // scroll the ListView to the last added element
                messagesView.setSelection(messagesView.getCount() - 1);
            }
        });
    } 
    
    public void updateChat(){
	    // Appends the latest batch to messages and the adapter together, so positions stay
	    // aligned.
	    for (int i=0;i<tempmessages.size();i++){
	    	messages.add(tempmessages.get(i));
	    	onMessage(tempmessages.get(i));
	    }        
    }  
    
    // polls the server for new messages every 8 seconds
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
        	new AttemptLoadMessage().execute();
        	// Reposted right after the load is launched, so a new load starts every 8 seconds
        	// whether or not the previous one has finished.
        	mHandler.postDelayed(updateTask, 8000);
        }
    };      
	
	/**
	 * Fetches entries for this chat newer than messageid, and updates the chat flags and the
	 * message list.
	 */
	class AttemptLoadMessage extends AsyncTask<String, String, String> {		
		boolean failure = false;		
		ArrayList<Chat> loaded = new ArrayList<Chat>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog is stored in the shared pDialog field each time, but it is shown only
			// on the first load.
			pDialog = new ProgressDialog(ChatActivity.this);
			pDialog.setMessage(getResources().getString(R.string.load_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			if (first){				
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user = db.getUserDetails();			
			String err = null;
			try {						
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));	
				params.add(new BasicNameValuePair("chatid", receiver));	
				params.add(new BasicNameValuePair("messageid", ""+messageid));	
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));	
				params.add(new BasicNameValuePair("admin", user.get("isadmin").toString()));	
				params.add(new BasicNameValuePair("groupid", ""+groupid));	
				// A null response leaves err null, and onPostExecute then shows the "no server" or
				// "no internet" toast.
				JSONObject json = jsonParser.makeHttpRequest(LIST_URL, "GET", params);				

				if (json != null) {
					err = json.getString("ErrorCode");					
					if (err.equals("0")) {
						loaded.clear();
						chatactive = json.getBoolean("ChatActive");
						chatreact = json.getBoolean("ChatReact");
						chatmessage = json.getString("ChatMessage");
						JSONArray chats = json.getJSONArray("Chat");
						for (int i = 0; i < chats.length(); i++) {
							JSONObject c = chats.getJSONObject(i);
							
							// Overwritten for each entry, so after the loop it holds the Id of the
							// last entry in the array.
							messageid = (Integer) c.get("Id");;		
							Chat chat = new Chat((Integer) c.get("Id"), 
									c.get("Text").toString(), c.get("Name").toString(),c.get("Date").toString(),
									c.getBoolean("Click"),c.get("Link").toString(),c.getBoolean("My"),c.get("Typ").toString(),
									c.get("CompanyId").toString(),c.get("ReservationTyp").toString(), 
									c.getInt("Status"));		
							
							loaded.add(chat);
						}					
					}				
				}
			} catch (JSONException e) {e.printStackTrace();err = "ERR1000";}						
			return err;
		}

		@Override
		protected void onPostExecute(String errcode) {
			// Dismisses whatever dialog pDialog holds now, which may be one created by a later
			// task.
			pDialog.dismiss();
			if (errcode != null) {
				if (errcode.equals("0")) {					
					// The loaded batch replaces tempmessages and is then appended; an empty batch
					// adds nothing.
					tempmessages = loaded;
					if (tempmessages.size() > 0){
						updateChat();
					} else{
						if ((messages.size() == 0) && (first)){
					        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_items), Toast.LENGTH_LONG).show();	
					    }
					}					    
				} else{
					if (errcode.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
						// Returns before first is cleared, so after a JSON error the next load
						// shows its dialog again. Error codes other than "0" and "ERR1000" are
						// passed over without a message.
						return;
					}			
				}	
			}else {
				if(UserFunctions.isOnline(getApplicationContext())){	    										
					Toast toast= Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show(); 
				}else{
					Toast toast= Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show(); 
				}				
			}
			first = false;
		}
	}	 
	
	/**
	 * Posts one message, passed as args[0], to the add endpoint; the reference fields are sent
	 * empty.
	 */
	class AttemptAddMessage extends AsyncTask<String, String, String> {		
		boolean failure = false;		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ChatActivity.this);
			pDialog.setMessage(getResources().getString(R.string.save_status));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			if (first){				
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args) {
			HashMap<String, String> user = db.getUserDetails();			
			String err = null;
			try {						
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("username", user.get("username").toString()));	
				params.add(new BasicNameValuePair("receiver", receiver));	
				params.add(new BasicNameValuePair("message", args[0]));	
				params.add(new BasicNameValuePair("lang", user.get("lang").toString()));	
				params.add(new BasicNameValuePair("admin", user.get("isadmin").toString()));	
				params.add(new BasicNameValuePair("reftext", ""));	
				params.add(new BasicNameValuePair("refid", ""));	
				params.add(new BasicNameValuePair("reftype", ""));	
				params.add(new BasicNameValuePair("groupid", ""+groupid));	
				JSONObject json = jsonParser.makeHttpRequest(LIST_ADD_URL, "GET", params);				

				// Cleared after every request, whether or not it succeeded.
				mess = "";				
				if (json != null) {					
					err = json.getString("ErrorCode");					
					if (err.equals("0")) {
						//Do nothing						
					}				
				}
			} catch (JSONException e) {e.printStackTrace();err = "ERR1000";}						
			return err;
		}

		@Override
		protected void onPostExecute(String errcode) {
			pDialog.dismiss();
			// Success ("0") needs no UI change because sendMessage already showed the message;
			// errors show a toast only.
			if (errcode != null) {
				if (errcode.equals("0")) {													    
				} else{
					if (errcode.equals("ERR1000")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
					}			
					return;
				}	
			}else {
				if(UserFunctions.isOnline(getApplicationContext())){	    										
					Toast toast= Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_server), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show(); 
				}else{
					Toast toast= Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 150);
				    toast.show(); 
				}				
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Removing before posting leaves exactly one pending updateTask, even when onStart follows
		// onCreate or runs again after onStop.
		activechat = true;
		mHandler.removeCallbacks(updateTask);
		mHandler.postDelayed(updateTask, 100);
	}
	
	@Override 
    protected void onStop() { 
		super.onStop(); 
		// Stops further polls while the activity is not visible; a load already started still
		// finishes.
		mHandler.removeCallbacks(updateTask);  
		activechat = false;
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        int headerColor = UserFunctions.getHeaderIconColor(getApplicationContext());
        // Tints the menu icons with the configured header icon colour.
        MenuColorizer.colorMenu(this, menu, headerColor, 0xCC);			
        return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	     switch (item.getItemId()){
	     // The up button closes the activity without a transition animation; every item still
	     // falls through to the superclass.
	     case android.R.id.home:
	    	 this.finish();
	    	 overridePendingTransition(0, 0);
	     }

	     return super.onOptionsItemSelected(item);
	 }

    /**
     * Static, so one map is shared by all instances of the activity and outlives each of them.
     */
    static HashMap<String, String> item = new HashMap<String, String>();		
}
