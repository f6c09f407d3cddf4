package nl.daldeto.dinerapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.daldeto.dinerapp.library.AttemptButtonBackground;
import nl.daldeto.dinerapp.library.DatabaseHandler;
import nl.daldeto.dinerapp.library.Errors;
import nl.daldeto.dinerapp.library.ImageLoader;
import nl.daldeto.dinerapp.library.ImageLoaderColor;
import nl.daldeto.dinerapp.library.JSONParser;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TableOrderActivity extends Activity implements OnTouchListener {
	AttemptDeleteOrder mAttemptDeleteOrder;
	AttemptPay mAttemptPay;
	AttemptGet mAttemptGet;
	AttemptAccept mAttemptAccept;
	AttemptBackground attemptBackground;
	AttemptConfirm mAttemptConfirm;
	ProgressDialog pDialog;
	SharedPreferences settings;
    HashMap<String, String> user;
	JSONParser jsonParser = new JSONParser();
	DatabaseHandler db;
	String orderId = "";
    String title = "";
    String different, reason, tablenr;
    int ordertype = 0;
	HashMap<String, String> item = new HashMap<String, String>();
	int choice = 0;
	String neg1, neg2, neg3;
	int type = 0;
	int width, height;
	int sendpayrequest = 0;
	private static String LIST_URLDELETE = UserFunctions.getWebserviceUrl("GetTableOrderDelete");
	private static String LIST_URLACCEPT = UserFunctions.getWebserviceUrl("GetOrderAccept");
	private static String LIST_URLGET = UserFunctions.getWebserviceUrl("GetTableOrderTable");
	private static String LIST_URLPAY = UserFunctions.getWebserviceUrl("GetTableOrderPay");
	TextView v;
	boolean confirmed;
	
	LinearLayout back;
	boolean gender, name, company, email, number, address, phone;
	
    Boolean showHeader = true;
    Boolean showTitleBelow = true;

	public ImageLoader imageLoader;	
	Bundle extras;
	int h;
	

    private int _xDelta;
    private int _yDelta;
    private int _yOld;
    private int _xOld;
    ImageView _view;
    ViewGroup _root;   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
    	setupView();
    }
    
    public void setupView() {
		setGeneral();
        setContentView(R.layout.activity_tableorder);
        setBackground();
        showTitleBelow = settings.getBoolean("showgeneraltitlebelow", false);
        user = db.getUserDetails();
        
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("tablenr")) {
        	tablenr = extras.getString("tablenr");
        }
        type = extras.getInt("type");
        confirmed = extras.getBoolean("confirmed");
        ordertype = extras.getInt("ordertype");
        
        if (showTitleBelow == false) {
	        setTitle(title);
        } else {
        	setTitle("");
        }
        if (type == 2) {
        	mAttemptGet = new AttemptGet();
        	mAttemptGet.execute();
        } else {
	        item = (HashMap<String, String>) getIntent().getSerializableExtra("item");
	        loadItem();
        }	
    	v = (TextView) findViewById(R.id.titlebelow);
    	v.setVisibility(View.GONE);
    }    
        
    public void setGeneral() {
        this.getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    	showHeader = settings.getBoolean("showheader", false);
    	if (showHeader) {
    		UserFunctions.setHeaderColors(getApplicationContext(), getActionBar());
    	} else {
    		this.getTheme().applyStyle(R.style.ConOver, true);
	        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	        getActionBar().setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    	}
        getActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseHandler(getApplicationContext());
        UserFunctions.setHeader(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
        UserFunctions.setBackButton(getApplicationContext(), this.findViewById(android.R.id.content).getRootView());
    }
    
    public void setBackground() {
    	ScrollView v = (ScrollView) findViewById(R.id.scroll);
    	v.setBackgroundColor(UserFunctions.getBackgroundColor(getApplicationContext()));
    	back = (LinearLayout) findViewById(R.id.back);
    	if (!settings.getString("generalbackgroundimage", null).equals("")) {
    		v.setBackgroundColor(getResources().getColor(R.color.trans));
	    	attemptBackground = new AttemptBackground();
	    	attemptBackground.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	
    	if (showHeader == false) {
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point(); 
			display.getSize(size);
			h = size.y / settings.getInt("heightheader", 0);
			v.setPadding(0, h, 0, 0);
    	}
    	
    	if (!settings.getString("textbackgroundcolor", null).equals("")) {
	    	LinearLayout lin = (LinearLayout) findViewById(R.id.subscreen);
	    	lin.setBackgroundColor(UserFunctions.getColor(settings.getString("textbackgroundcolor", null)));
    	}
    	showHeaderLogo();
    }

    
    public void showHeaderLogo() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point(); 
		display.getSize(size);

		int left = size.x * settings.getInt("headerpaddingleft", 0) / 100;
		int top = size.x * settings.getInt("headerpaddingtop", 0) / 100;
		int right = size.x * settings.getInt("headerpaddingright", 0) / 100;
		int bottom = size.x * settings.getInt("headerpaddingbottom", 0) / 100;
        View v = (ImageView) findViewById(android.R.id.home);
        v.setPadding(left, top, right, bottom);

        RelativeLayout.LayoutParams lParams;
        _root  = (ViewGroup)findViewById(R.id.list);
        _view  = new ImageView(this);
		String headLogo = settings.getString("logoheader", null);
		width = size.x;
		height = size.y;
        lParams = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT
        		, LayoutParams.WRAP_CONTENT);
        lParams.leftMargin = 0;
        lParams.topMargin = settings.getInt("headerpaddingtop", 0) - 14;
        _view.setAdjustViewBounds(true);
        _view.setScaleType(ScaleType.CENTER_CROP);

        _view.setBackgroundColor(UserFunctions.getColor(null));
        
    	ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(headLogo, _view);
        _view.setLayoutParams(lParams);
        _root.addView(_view);
    }
    
    public void showTitleBelow() {
		v = (TextView) findViewById(R.id.titlebelow);
		if (showTitleBelow == true) {
	    	if (!settings.getString("showtitlebelowfont", null).equals("")) {
		    	File fontFile = new File("/sdcard/Fonts/"+settings.getString("showtitlebelowfont", null));
				if (fontFile.exists() && settings.getString("showtitlebelowfont", null).length() > 4) {
					if (UserFunctions.readFilePermission(getApplicationContext())) {
						Typeface tf = Typeface.createFromFile(fontFile);
				    	v.setTypeface(tf);
					}
				}
	    	}
	    	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null)) > 0) {
	    		v.setTextSize(Integer.parseInt(settings.getString("showtitlebelowfontsize", null)));
	    	} else {
	    		v.setVisibility(View.GONE);
	    	}
	    	v.setTextColor(UserFunctions.getColor(settings.getString("showtitlebelowcolor", null)));
	        GradientDrawable bg;
	    	Orientation gradient;
	    	if (settings.getString("showtitlebelowgradient", null).equals("1")) {
		    	gradient = Orientation.LEFT_RIGHT;
	    	} else {
	    		gradient = Orientation.TOP_BOTTOM;
	    	}
	    	bg = new GradientDrawable(gradient, new int[] {Integer.parseInt(settings.getString("showtitlebelowback", null), 16)- 16777216,Integer.parseInt(settings.getString("showtitlebelowback1", null), 16) - 16777216});
	    	if (settings.getString("showtitlebelowback", null) != null && settings.getString("showtitlebelowback", null).equals("00000000")) {
	    		bg = new GradientDrawable(gradient, new int[] {0, 0});
	    	}
		    
			if (settings.getString("showtitlebelowcorner", null).equals("1")) {
		    	 bg.setCornerRadius(10);
		    }
			bg.setStroke(Integer.parseInt(settings.getString("showtitlebelowborder", null)), Integer.parseInt(settings.getString("showtitlebelowbordercolor", null), 16) - 16777216);
			
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 0) {
				v.setGravity(Gravity.LEFT);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 1) {
				v.setGravity(Gravity.CENTER);
			}
			if (Integer.parseInt(settings.getString("showtitlebelowalignment", null)) == 2) {
				v.setGravity(Gravity.RIGHT);
			}

	        int left = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) (10 + settings.getInt("submenumarginleftright", 0)))); 
	        int right = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) (10 + settings.getInt("submenumarginleftright", 0)))); 
	        int top = Math.round(UserFunctions.dipToPixels(getApplicationContext(), (float) 20));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, top);
            v.setLayoutParams(params);

	    	UserFunctions.setBg(v, bg);
	    	v.setText(title);
	    	if (Integer.parseInt(settings.getString("showtitlebelowfontsize", null))>0) v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
    }
    
    public void showButton() {

        RelativeLayout.LayoutParams lParams;
        
        _root  = (ViewGroup)findViewById(R.id.list);
        _view  = new ImageView(this);
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", 0);
    	String imageName = sharedPreferences.getString("flybuttonimageok", null);
    	boolean isImage = true;
    	if (imageName.equals("")) {
    		isImage = false;
    	}
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point(); 
		display.getSize(size);
		width = size.x;
		height = size.y;
        lParams = new RelativeLayout.LayoutParams(
        		width/5
        		, width/5);
        _view.setPadding(15, 15, 15, 15);
    	lParams.leftMargin = width-(width/5) - 30;
    	lParams.topMargin = size.y * UserFunctions.getFlyButtonHeight(getApplicationContext()) / 100;
    	lParams.bottomMargin = -250;
        lParams.rightMargin = -(width/5);        
        if (isImage) {
        	_view.setBackgroundColor(UserFunctions.getColor(null));
        	String url = UserFunctions.getUrl(imageName);
        	ImageLoaderColor imageLoader = new ImageLoaderColor(getApplicationContext());
        	if (!sharedPreferences.getString("flybuttoncoloricon", null).equals("")) {
        		imageLoader.DisplayImage(url, _view, sharedPreferences.getString("flybuttoncoloricon", null));
        	} else {
        		imageLoader.DisplayImage(url, _view, null);
        	}
        } else {
        	GradientDrawable bg = new GradientDrawable();
	        bg.setCornerRadius(Integer.parseInt(sharedPreferences.getString("flybuttoncorner", null)));
            bg.setColor(UserFunctions.getColor(sharedPreferences.getString("flybuttoncolor", null)));
            bg.setStroke(Integer.parseInt(sharedPreferences.getString("flybuttonborder", null)), UserFunctions.getColor(sharedPreferences.getString("flybuttonbordercolor", null)));
            UserFunctions.setBg(_view, bg);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_mail);
            drawable.setColorFilter(UserFunctions.getColor(sharedPreferences.getString("flybuttoncoloricon", null)), PorterDuff.Mode.SRC_ATOP);
        	_view.setImageDrawable(drawable);
        }
        _view.setLayoutParams(lParams);
       
        _view.setOnTouchListener(this);
        _root.addView(_view);
    }    

    
	@Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            _xDelta = X - lParams.leftMargin;
	            _yDelta = Y - lParams.topMargin;
	            _xOld = X;
	            _yOld = Y;
	            break;
	        case MotionEvent.ACTION_UP:
	        	int diffX = _xOld - X;
	        	int diffY = _yOld - Y;
	        	// a release close to the press point counts as a tap
	        	if (diffX < (width/80) && diffY < (width/80) && diffX > -(width/80) && diffY > -(width/80)) {
		                if (item.get("Closed")!= null) {
			                if (item.get("Confirmed").toString().equals("true")) {
			                	showAlert();
			                } else {
			                	showAlert();
			                }
		                } else {
		    		        if (item.get("reserve").toString().equals("0")) {
				                showAlert5();
		    		        }
		                }
	            }
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	            break;
	        case MotionEvent.ACTION_MOVE:
	            LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) _root.getLayoutParams();
	            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            int newLeft = X - _xDelta;
	            int newTop = Y - _yDelta;
	            if (newLeft < -llParams.leftMargin) {
	            	newLeft = -llParams.leftMargin;
	            }
	            if (newLeft > width - (width/5) - llParams.leftMargin) {
	            	newLeft = width - (width/5) - llParams.leftMargin;
	            }
	            if (newTop < -llParams.topMargin) {
	            	newTop = -llParams.topMargin;
	            }
	            if (newTop > height - (width/5) - llParams.bottomMargin * 2 - h - 40) {
	            	newTop = height - (width/5) - llParams.bottomMargin * 2 - h - 40;
	            }
	            layoutParams.leftMargin = newLeft;
	            layoutParams.topMargin = newTop;
	            layoutParams.rightMargin = -250;
	            layoutParams.bottomMargin = -250;
	            view.setLayoutParams(layoutParams);
	            break;
	        }
        _root.invalidate();
        return true;
    }

    
    public void loadItem() {
    	if (item.get("Title") != null) {
    	    title = item.get("Title").toString();  	            
    	} else {
		    title = item.get("date").toString();
    	}
    	if (item.get("From") != null && !item.get("From").equals("")) {
    		title = item.get("From").toString();
    	}
    	 
    	if (showTitleBelow == true) {
    		setTitle("");
    	} else {
        	setTitle(title);    
    	}
    	if (item.get("Id") != null) {
    		orderId = item.get("Id").toString();
    	} else {
    		orderId = item.get("id").toString();
    	}
        final TextView v = (TextView) findViewById(R.id.sub);
        v.setTextColor(UserFunctions.getTintColor(getApplicationContext()));
        if (!item.get("Subtitle").toString().equals("null")) {
            v.setText(item.get("Subtitle").toString());  	            
        	v.setVisibility(View.VISIBLE);
        } else {
            v.setText("");
            v.setVisibility(View.GONE);
        }
        v.setVisibility(View.GONE);
        
        SharedPreferences sharedPreferences = getSharedPreferences("SETTINGS", 0);
        if (sharedPreferences.contains("textfont") && !sharedPreferences.getString("textfont", null).equals("")) {
	    	File fontFile = new File("/sdcard/Fonts/"+sharedPreferences.getString("textfont", null));
			if (fontFile.exists() && sharedPreferences.getString("textfont", null).length() > 4) {
				if (UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(fontFile);
			    	v.setTypeface(tf);
				}
			}
    	}
    	if (sharedPreferences.contains("specialfontsize")) {
	    		if (Integer.parseInt(sharedPreferences.getString("specialfontsize", null)) > 0) {
	    			v.setTextSize(Integer.parseInt(sharedPreferences.getString("specialfontsize", null)));
	        	}
    	}

		LinearLayout lin = (LinearLayout) findViewById(R.id.lin1);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        if (!item.get("Description").toString().equals("null") && !item.get("Description").toString().equals("")) {
            String[] parts = item.get("Description").toString().split("\n");
            for(int i = 0; i < parts.length; i++) {
            	boolean tot = false;
            	if (parts[i].toLowerCase().contains("total") || parts[i].toLowerCase().contains("totaal") || parts[i].toLowerCase().contains("specificatie")) {
            		tot = true;
            	}
                String p1 = sharedPreferences.getString("valuta", "");
                String[] pr = parts[i].split(p1);
                if (pr.length == 1) {
	                LinearLayout linear = new LinearLayout(getApplicationContext());
	                linear.setWeightSum(20);
	                linear.setOrientation(LinearLayout.HORIZONTAL);
	                linear.setLayoutParams(lparams);
	
	                TextView tv1 = new TextView(this);
	                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                layoutParams.weight = 5;
	                tv1.setLayoutParams(layoutParams);
	                tv1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	                
	                tv1.setText(pr[0]);
                	if (tot) {
		                tv1.setTypeface(null, Typeface.BOLD);
                	}
			        if (sharedPreferences.contains("textfont") && !sharedPreferences.getString("textfont", null).equals("")) {
				    	File font = new File("/sdcard/Fonts/"+sharedPreferences.getString("textfont", null));
						if (font.exists() && sharedPreferences.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(font);
								tv1.setTypeface(tf);
							}
						}
			    	}
			        if (sharedPreferences.contains("specialfontsize")) {
				    		if (Integer.parseInt(sharedPreferences.getString("specialfontsize", null)) > 0) {
				    			tv1.setTextSize(Integer.parseInt(sharedPreferences.getString("specialfontsize", null)));
				        	}
			    	}
	                linear.addView(tv1);
			        lin.addView(linear);
                } else {
                	String pa = pr[0].trim();
	                String p2 = sharedPreferences.getString("valuta", "") + " " + pr[1].trim();
	                int count = pa.length();
	                String last = count > 0 ? pa.substring(count-1, count) : "";
	                if (count > 2 && last.equals("-")) {
	                	p2 = "- " + p2;
	                	pa = pa.substring(0, pa.length()-2);
	                }
			        LinearLayout linear = new LinearLayout(this);
	                linear.setLayoutParams(lparams);
	                linear.setOrientation(LinearLayout.HORIZONTAL);
	
	                linear.setWeightSum(4);
	                TextView tv1 = new TextView(this);
	                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                layoutParams.weight = 1;
	                tv1.setLayoutParams(layoutParams);
	                tv1.setText(pa);
	
	                TextView tvBold = new TextView(this);
	                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                layoutParams2.weight = 3;
	                tvBold.setLayoutParams(layoutParams2);
	                tvBold.setGravity(Gravity.RIGHT);
	                tvBold.setText(p2);
	                tv1.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
	                tvBold.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
                	if (tot) {
		                tv1.setTypeface(null, Typeface.BOLD);
                	}
	
                	if (tot) {
		                tvBold.setTypeface(null, Typeface.BOLD);
                	}
			        if (sharedPreferences.contains("textfont") && !sharedPreferences.getString("textfont", null).equals("")) {
				    	File font = new File("/sdcard/Fonts/"+sharedPreferences.getString("textfont", null));
						if (font.exists() && sharedPreferences.getString("textfont", null).length() > 4) {
							if (UserFunctions.readFilePermission(getApplicationContext())) {
								Typeface tf = Typeface.createFromFile(font);
					    	    tv1.setTypeface(tf);
					    	    tvBold.setTypeface(tf);
							}
						}
			    	}
			        if (sharedPreferences.contains("specialfontsize")) {
				    		if (Integer.parseInt(sharedPreferences.getString("specialfontsize", null)) > 0) {
				    			tv1.setTextSize(Integer.parseInt(sharedPreferences.getString("specialfontsize", null)));
				    			tvBold.setTextSize(Integer.parseInt(sharedPreferences.getString("specialfontsize", null)));
				        	}
			    	}
	                linear.addView(tv1);
	                linear.addView(tvBold);
			        lin.addView(linear);
                }
            }
        }
        
        final TextView end = (TextView) findViewById(R.id.end);
        end.setTextColor(UserFunctions.getTextColor(getApplicationContext()));
        
        if (sharedPreferences.contains("textfont") && !sharedPreferences.getString("textfont", null).equals("")) {
	    	File font = new File("/sdcard/Fonts/"+sharedPreferences.getString("textfont", null));
			if (font.exists() && sharedPreferences.getString("textfont", null).length() > 4) {
				if (UserFunctions.readFilePermission(getApplicationContext())) {
					Typeface tf = Typeface.createFromFile(font);
					end.setTypeface(tf);
				}
			}
    	}
        
        if (sharedPreferences.contains("specialfontsize")) {
	    		if (Integer.parseInt(sharedPreferences.getString("specialfontsize", null)) > 0) {
	    			end.setTextSize(Integer.parseInt(sharedPreferences.getString("specialfontsize", null)));
	        	}
    	}

        if (!item.get("EndTotal").toString().equals("null") && !item.get("EndTotal").toString().equals("")) {
        	if (type == 2) {
                end.setText(item.get("EndTotal").toString());
        	} else {
        		if (item.get("OrderDate") != null) {
        			end.setText(getResources().getString(R.string.orderdate) + ": " + item.get("OrderDate").toString());
        		}            		
        	}
            end.setVisibility(View.VISIBLE);
        } else {
            end.setVisibility(View.GONE);
        }
        end.setVisibility(View.GONE);
        
        final Button button = (Button) findViewById(R.id.button);
        final Button buttonPay = (Button) findViewById(R.id.paybutton);
        buttonPay.setVisibility(View.GONE);
        UserFunctions.styleButton(button, getApplicationContext());
        UserFunctions.styleButton(buttonPay, getApplicationContext());
        new AttemptButtonBackground(button, getApplicationContext()).execute();
        
        if (user.get("isadmin").toString().equals("true")) {
        	if (item.get("Closed") != null) {
        		if (item.get("Closed").toString().equals("false") && item.get("Confirmed").toString().equals("true")) {
        			buttonPay.setText(getResources().getString(R.string.orderpay));
                    buttonPay.setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        showAlert3();
	                    }
	                });
        			buttonPay.setVisibility(View.VISIBLE);
                }
                if (item.get("Confirmed").toString().equals("true")) {
                	button.setText(getResources().getString(R.string.confirm_saldo));
                    button.setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        showAlert();
	                    }
	                });
                	button.setVisibility(View.VISIBLE);
                } else {
                	button.setVisibility(View.VISIBLE);
                	button.setText(getResources().getString(R.string.confirm_saldo));
                	button.setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        showAlert();
	                    }
	                });
                }
        	} else {
		        if (item.get("reserve").toString().equals("0")) {
		        	button.setText(getResources().getString(R.string.confirm_saldo));
		        	button.setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        showAlert5();
	                    }
	                });
        			button.setVisibility(View.VISIBLE);
		        } else {
		        	button.setVisibility(View.GONE);
		        }
        	}
        } else {
    		button.setVisibility(View.GONE);
    		findViewById(R.id.div1).setVisibility(View.GONE);
        }
        
        int px6 = Integer.parseInt(sharedPreferences.getString("linesize", null));
        View div = findViewById(R.id.div);
        div.setBackgroundColor(UserFunctions.getColor(sharedPreferences.getString("linecolor", null)));
        LinearLayout.LayoutParams lp22 = (LinearLayout.LayoutParams)div.getLayoutParams();
        lp22.height = px6;
        div.setLayoutParams(lp22);
        div.setVisibility(View.GONE);
        
        View div0 = findViewById(R.id.div0);
        div0.setBackgroundColor(UserFunctions.getColor(sharedPreferences.getString("linecolor", null)));
        LinearLayout.LayoutParams lp25 = (LinearLayout.LayoutParams)div0.getLayoutParams();
        lp25.height = px6;
        div0.setLayoutParams(lp25);
        
        View div1 = findViewById(R.id.div1);
        div1.setBackgroundColor(UserFunctions.getColor(sharedPreferences.getString("linecolor", null)));
        LinearLayout.LayoutParams lp23 = (LinearLayout.LayoutParams)div1.getLayoutParams();
        lp23.height = px6;
        div1.setLayoutParams(lp23);
    }

    public void showAlert() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(getResources().getString(R.string.orderaccept));
		 
		   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		               
		     }
		});
		 
		   builder.setNeutralButton(getResources().getString(R.string.saldo_no_confirm), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
				        	if (item.get("Neg1").toString().equals("")) {
				        		choice = 100;
				        		mAttemptAccept = new AttemptAccept();
				        		mAttemptAccept.execute();
				        	} else {
				        		showAlert2();
				        	}

						}
		});
		 
			builder.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm),new DialogInterface.OnClickListener() {        
				@Override
		public void onClick(DialogInterface dialog, int which) {
	        	if (item.get("Pos1").toString().equals("")) {
	        		choice = 0;
			        if (!item.get("Payed").toString().equals("true") && !item.get("PayRequest").toString().equals("false")) {
			        	showAlert9();
			        } else {
			            mAttemptAccept = new AttemptAccept();
			            mAttemptAccept.execute();
			        }
	        	} else {		        	
		        	if (item.get("Different").toString().equals("true")) {
		        		showAlert7();
		        	} else {
			        	 showAlert4();
		        	}
	        	}
	        }
		});
		builder.show();
    }    

    public void showAlert2() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(item.get("TitleNeg").toString());
		 
		 if (!item.get("Neg3").toString().equals("") && !item.get("Neg3").toString().equals("null")) {
			   builder.setNegativeButton(item.get("Neg1").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 4;
				        mAttemptAccept = new AttemptAccept();
				        mAttemptAccept.execute();
				     }
			});
			 
			   builder.setNeutralButton(item.get("Neg2").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 5;
			        	mAttemptAccept = new AttemptAccept();
			            mAttemptAccept.execute();
				     }
			});
			 
				builder.setPositiveButton(item.get("Neg3").toString(),new DialogInterface.OnClickListener() {        
					@Override
			public void onClick(DialogInterface dialog, int which) {
		        	choice = 6;
			        mAttemptAccept = new AttemptAccept();
			        mAttemptAccept.execute();
		        }
			});
		 } else {
			   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			     }
			});
			 
			   builder.setNeutralButton(item.get("Neg1").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 4;
				        mAttemptAccept = new AttemptAccept();
				        mAttemptAccept.execute();
				     }
			});
			 
				if (!item.get("Neg2").toString().equals("") && !item.get("Neg2").toString().equals("null")) {
					builder.setPositiveButton(item.get("Neg2").toString(),new DialogInterface.OnClickListener() {        
						@Override
				public void onClick(DialogInterface dialog, int which) {
			        	choice = 5;
						mAttemptAccept = new AttemptAccept();
						mAttemptAccept.execute();
			        }
				});
				}
		}
		builder.show();
    }
    
    public void showAlert3() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(getResources().getString(R.string.confirm_tableorder));
		 
		   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		               
		     }
		});
		 
		   builder.setNeutralButton(getResources().getString(R.string.pay), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			        choice = 1;
			        mAttemptPay = new AttemptPay();
					mAttemptPay.execute();
		        }
		});
		 
		builder.show();
    }
    
    public void showAlert4() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(item.get("TitlePos").toString());
		 
		 if (!item.get("Pos3").toString().equals("") && !item.get("Pos3").toString().equals("null")) {
			   builder.setNegativeButton(item.get("Pos1").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 1;
				        if (!item.get("Payed").toString().equals("true") && !item.get("PayRequest").toString().equals("false")) {
				        	showAlert9();
				        } else {
				            mAttemptAccept = new AttemptAccept();
				            mAttemptAccept.execute();
				        }
				     }
			});
			 
			   builder.setNeutralButton(item.get("Pos2").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 2;
				        if (!item.get("Payed").toString().equals("true") && !item.get("PayRequest").toString().equals("false")) {
				        	showAlert9();
				        } else {
				            mAttemptAccept = new AttemptAccept();
				            mAttemptAccept.execute();
				        }
				     }
			});
			 
				builder.setPositiveButton(item.get("Pos3").toString(),new DialogInterface.OnClickListener() {        
					@Override
			public void onClick(DialogInterface dialog, int which) {
		        	choice = 3;
			        if (!item.get("Payed").toString().equals("true") && !item.get("PayRequest").toString().equals("false")) {
			        	showAlert9();
			        } else {
			            mAttemptAccept = new AttemptAccept();
			            mAttemptAccept.execute();
			        }
		        }
			});
		 } else {
			   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			     }
			});
			 
			   builder.setNeutralButton(item.get("Pos1").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 1;
				        mAttemptAccept = new AttemptAccept();
				        mAttemptAccept.execute();
				     }
			});
			 
				if (!item.get("Pos2").toString().equals("") && !item.get("Pos2").toString().equals("null")) {
					builder.setPositiveButton(item.get("Pos2").toString(),new DialogInterface.OnClickListener() {        
						@Override
				public void onClick(DialogInterface dialog, int which) {
			        	choice = 2;
				        if (!item.get("Payed").toString().equals("true") && !item.get("PayRequest").toString().equals("false")) {
				        	showAlert9();
				        } else {
				            mAttemptAccept = new AttemptAccept();
				            mAttemptAccept.execute();
				        }
			        }
				});
				}
		}
		builder.show();
    }
    
    public void showAlert5() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tablereservation));
		 builder.setMessage(getResources().getString(R.string.confirm_table_sure));
		 
		   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		               
		     }
		});
		 
		   builder.setNeutralButton(getResources().getString(R.string.saldo_no_confirm), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
	        	orderId = item.get("id").toString();
	        	neg1 = item.get("neg1").toString();
	        	neg2 = item.get("neg2").toString();
	        	neg3 = item.get("neg3").toString();
    	        showAlert6();
		        }
		});
		 
			builder.setPositiveButton(getResources().getString(R.string.saldo_yes_confirm),new DialogInterface.OnClickListener() {        
				@Override
		public void onClick(DialogInterface dialog, int which) {
		        	orderId = item.get("id").toString();
		        	choice = 1;
		            mAttemptConfirm = new AttemptConfirm();
		            mAttemptConfirm.execute();
		        }
			});
		builder.show();
    }
    
    public void showAlert6() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tablereservation));
		 builder.setMessage(getResources().getString(R.string.confirm_reason));
		 
		 if (!neg1.equals("null")) {
			   builder.setNegativeButton(neg1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			        	choice = 2;
			        	reason = neg1;
			            mAttemptConfirm = new AttemptConfirm();
			            mAttemptConfirm.execute();
				     }
			});
		 }
		 
		 if (!neg2.equals("null")) {
			   builder.setNeutralButton(neg2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			        	choice = 3;
			        	reason = neg2;
			            mAttemptConfirm = new AttemptConfirm();
			            mAttemptConfirm.execute();
				     }
			});
		 }
		 
		 if (!neg3.equals("null")) {
				builder.setPositiveButton(neg3,new DialogInterface.OnClickListener() {        
					@Override
			public void onClick(DialogInterface dialog, int which) {
		        	choice = 4;
		        	reason = neg3;
		            mAttemptConfirm = new AttemptConfirm();
		            mAttemptConfirm.execute();
		        }
			});
		 }
		builder.show();
    }
    
    public void showAlert7() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tablereservation));
		 builder.setMessage(getResources().getString(R.string.confirm_type));
		 
		   builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		               
		     }
		});
		 
		   builder.setNeutralButton(getResources().getString(R.string.times), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			        	showAlert4();
		        }
		});
		 
			builder.setPositiveButton(getResources().getString(R.string.different),new DialogInterface.OnClickListener() {        
				@Override
		public void onClick(DialogInterface dialog, int which) {
		    		showAlert8();
		        }
			});
		builder.show();
    }
    
    public void showAlert8() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(getResources().getString(R.string.confirm_order));
		 
		 if (!item.get("Diff1").toString().equals("") && !item.get("Diff1").toString().equals("null")) {
			   builder.setNegativeButton(item.get("Diff1").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
	        			different = item.get("Diff1").toString();
				        if (item.get("Payed").toString().equals("true")) {
							 mAttemptAccept = new AttemptAccept();
							 mAttemptAccept.execute();
				        } else {
				        	showAlert9();
				        }
				     }
			});
		 }
		 
		 if (!item.get("Diff2").toString().equals("") && !item.get("Diff2").toString().equals("null")) {
			   builder.setNeutralButton(item.get("Diff2").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
    			different = item.get("Diff2").toString();
				        if (item.get("Payed").toString().equals("true")) {
							 mAttemptAccept = new AttemptAccept();
							 mAttemptAccept.execute();
				        } else {
				        	showAlert9();
				        }
				     }
			});
		 }
		 
		 if (!item.get("Diff3").toString().equals("") && !item.get("Diff3").toString().equals("null")) {
				builder.setPositiveButton(item.get("Diff3").toString(),new DialogInterface.OnClickListener() {        
					@Override
			public void onClick(DialogInterface dialog, int which) {
	        			different = item.get("Diff3").toString();
				        if (item.get("Payed").toString().equals("true")) {
							 mAttemptAccept = new AttemptAccept();
							 mAttemptAccept.execute();
				        } else {
				        	showAlert9();
				        }
			        }
				});
		 }
		builder.show();
    }
    
    public void showAlert9() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(getResources().getString(R.string.tableorder));
		 builder.setMessage(getResources().getString(R.string.ask_payrequest));

		   builder.setNegativeButton(getResources().getString(R.string.skip), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        	sendpayrequest = 0;
				     mAttemptAccept = new AttemptAccept();
				     mAttemptAccept.execute();
				     }
			});
		   builder.setNeutralButton(getResources().getString(R.string.bymail), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        	sendpayrequest = 1;
				     mAttemptAccept = new AttemptAccept();
				     mAttemptAccept.execute();
				     }
			});
		   builder.setPositiveButton(getResources().getString(R.string.sms) + " " + item.get("SMScost").toString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        	sendpayrequest = 2;
				     mAttemptAccept = new AttemptAccept();
				     mAttemptAccept.execute();
				     }
			});
		builder.show();
    }
    
    public void deleteOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.info));
        builder.setMessage(getResources().getString(R.string.suredelete));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	mAttemptDeleteOrder = new AttemptDeleteOrder();
            	mAttemptDeleteOrder.execute();
            }
        });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        builder.show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	HashMap<String, String> user = db.getUserDetails();
    	if (user.get("isadmin").toString().equals("true") && type == 1 ) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.deleteonly, menu);
    	}
        if (user.get("isadmin").toString().equals("true")) {
        	showButton();
        }
        return true;
    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
            return true;
        case R.id.delete:
            deleteOrder();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    class AttemptPay extends AsyncTask<String, String, String> {
		 boolean failure = false;
		
		  @Override
		  protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(TableOrderActivity.this);
		  pDialog.setMessage(getResources().getString(R.string.save_status));
		  pDialog.setIndeterminate(false);
		  pDialog.setCancelable(false);
		  pDialog.show();
		  }
	
		        @Override
		        protected String doInBackground(String... args) {
			    	List<NameValuePair> params;
			    	HashMap<String, String> user = db.getUserDetails();
					HashMap<String, String> comp = db.getParcWithId(user.get("companyid"));
		            try
		            {
		            	params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("userid", user.get("id").toString()));
		        		params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
		        		// from the order list (no table number) the order itself is paid
		        		if (ordertype == 2 || ordertype == 3 || tablenr == null) {
		        			params.add(new BasicNameValuePair("tablenr", item.get("Id")));
		        		} else {
		        			params.add(new BasicNameValuePair("tablenr", tablenr));
		        		}
			        	params.add(new BasicNameValuePair("choice", "" + choice));
			        	params.add(new BasicNameValuePair("language", user.get("lang").toString()));
			        	params.add(new BasicNameValuePair("ordertype", "" + ordertype));

		                JSONObject json = jsonParser.makeHttpRequest(LIST_URLPAY, "GET", params);
		                
		                if (json != null) {
		                    String result = json.getString("ErrorCode") ;
		                    
		                    if (result.equals("0")) {
		                    	SharedPreferences pref = getSharedPreferences("SETTINGS", 0);
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("tablenrs", json.getString("TableNrs").toString());
								editor.commit();												    			
		                    }
		                    return result;
		                }
		            } catch (JSONException e1) {
		                e1.printStackTrace();
		                return "ERR1000";
		            }
		 return null;
		}
	
		@Override
		protected void onPostExecute(String errorCode) {
		   	 pDialog.dismiss();
	        if (errorCode != null) {
	        	if (errorCode.equals("0")) {
	        		ListTableOrderActivity.add = true;
	        		finish();
	        		overridePendingTransition(0, 0);
	        	}
	            else if (errorCode.equals("ERR1000")){
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
	                return;
	            }
	        } else {
	        	if (UserFunctions.isOnline(getApplicationContext()) == true) {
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
    
    class AttemptGet extends AsyncTask<String, String, String> {
		 boolean failure = false;
		
		  @Override
		  protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(TableOrderActivity.this);
		  pDialog.setMessage(getResources().getString(R.string.load_status));
		  pDialog.setIndeterminate(false);
		  pDialog.setCancelable(false);
		  pDialog.show();
		  }
		
		        @Override
		        protected String doInBackground(String... args) {
			    	List<NameValuePair> params;
					HashMap<String, String> comp = db.getParcWithId(user.get("companyid"));
		            try
		            {
		            	params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("userid", user.get("id").toString()));
		        		params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
		        		params.add(new BasicNameValuePair("tablenr", tablenr));
			        	params.add(new BasicNameValuePair("language", user.get("lang").toString()));

		                JSONObject json = jsonParser.makeHttpRequest(LIST_URLGET, "GET", params);
		                
		                if (json != null) {
		                    String result = json.getString("ErrorCode") ;
		                    
		                    if (result.equals("0")) {
	        	            	JSONArray jsonArray = json.getJSONArray("TableOrder");
	        	            	Log.d("TEST","8a");
	        	                HashMap<String, String> item = new HashMap<String, String>();
	        	        		for (int i = 0; i < jsonArray.length(); i++) {
                                	JSONObject arr = jsonArray.getJSONObject(i);
	        	        			item = UserFunctions.putReview(new HashMap<String, String>(), arr);
	        	        			TableOrderActivity.this.item = item;
	        	        		}
		                    }
		                    return result;
		                }
		            } catch (JSONException e1) {
		                e1.printStackTrace();
		                return "ERR1000";
		            }
		 return null;
		}
	
		@Override
		protected void onPostExecute(String errorCode) {
		   	 pDialog.dismiss();
	        if (errorCode != null) {
	        	if (errorCode.equals("0")) {
	        		loadItem();
	        	}
	            else if (errorCode.equals("ERR1000")){
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
	                return;
	            }
	        } else {
	        	if (UserFunctions.isOnline(getApplicationContext()) == true) {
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
    
    class AttemptConfirm extends AsyncTask<String, String, String> {
		 boolean failure = false;
		
		  @Override
		  protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(TableOrderActivity.this);
		  pDialog.setMessage(getResources().getString(R.string.load_status));
		  pDialog.setIndeterminate(false);
		  pDialog.setCancelable(false);
		  pDialog.show();
		  }
	
		        @Override
		        protected String doInBackground(String... args) {
			    	List<NameValuePair> params;
					HashMap<String, String> comp = db.getParcWithId(user.get("companyid"));
		            try
		            {
		            	params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("userid", user.get("id").toString()));
		        		params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
		        		params.add(new BasicNameValuePair("tableid", orderId));
		        		params.add(new BasicNameValuePair("choice", "" + choice));
		        		params.add(new BasicNameValuePair("reason", reason));
			        	params.add(new BasicNameValuePair("language", user.get("lang").toString()));

				    	Log.d("TEST","7");
		                JSONObject json = jsonParser.makeHttpRequest(UserFunctions.getWebserviceUrl("GetTableConfirmSure"), "GET", params);
		                
		                if (json != null) {
		                    String result = json.getString("ErrorCode") ;
		                    
		                	ListTableConfirmActivity.itemsList.clear();
		                    if (result.equals("0")) {
	        	            	JSONArray jsonArray = json.getJSONArray("TableReservationList");
	        	                HashMap<String, String> item = new HashMap<String, String>();
	        	        		for (int i = 0; i < jsonArray.length(); i++) {
                                	JSONObject arr = jsonArray.getJSONObject(i);
	        	        			item = UserFunctions.putTableReservation(new HashMap<String, String>(), arr);
	        	                	ListTableConfirmActivity.itemsList.add(item);
	        	        		}
		                    }
		                    return result;
		                }
		            } catch (JSONException e1) {
		                e1.printStackTrace();
		                return "ERR1000";
		            }
		 return null;
		}
	
		@Override
		protected void onPostExecute(String errorCode) {
		   	 pDialog.dismiss();
	        if (errorCode != null) {
	            if (!errorCode.equals("0")) {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, Errors.getError(errorCode, context), Toast.LENGTH_LONG);
            		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                    toast.show();
	            } else {
	        		if (errorCode.equals("ERR1000")){
	                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
	                    return;
	                }
	        		finish();
	            }
	        } else {
	        	if (UserFunctions.isOnline(getApplicationContext()) == true) {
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


    class AttemptAccept extends AsyncTask<String, String, String> {
		 boolean failure = false;
		
		  @Override
		  protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(TableOrderActivity.this);
		  pDialog.setMessage(getResources().getString(R.string.save_status));
		  pDialog.setIndeterminate(false);
		  pDialog.setCancelable(false);
		  pDialog.show();
		  }
	
		        @Override
		        protected String doInBackground(String... args) {
			    	List<NameValuePair> params;
			    	HashMap<String, String> user = db.getUserDetails();
					HashMap<String, String> comp = db.getParcWithId(user.get("companyid"));
		            try
		            {
		            	params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("userid", user.get("id").toString()));
		        		params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
		        		params.add(new BasicNameValuePair("tableid", orderId));
		        		params.add(new BasicNameValuePair("choice", "" + choice));
			        	params.add(new BasicNameValuePair("language", user.get("lang").toString()));
			        	params.add(new BasicNameValuePair("ordertype", "" + ordertype));
			        	params.add(new BasicNameValuePair("differenttype", different));
			        	params.add(new BasicNameValuePair("sendpayrequest", "" + sendpayrequest));

		                JSONObject json = jsonParser.makeHttpRequest(LIST_URLACCEPT, "GET", params);
		                
		                if (json != null) {
		                    String result = json.getString("ErrorCode") ;
		                    
		                    if (result.equals("0")) {
		        				SharedPreferences.Editor editor = getApplication().getSharedPreferences("SETTINGS", 0).edit();
			                    if (ordertype == 1) {
			        				int ol = json.getInt("OrdersLocation");
			        				editor.putInt("orderslocation", ol - 1);
			                    }
			                    if (ordertype == 2) {
			        				int ol = json.getInt("OrdersPick");
			        				editor.putInt("orderspick", ol - 1);
			                    }
			                    if (ordertype == 3) {
			        				int ol = json.getInt("OrdersDeliver");
			        				editor.putInt("ordersdeliver", ol - 1);
			                    }
		        				editor.apply();
		                    }
		                    return result;
		                }
		            } catch (JSONException e1) {
		                e1.printStackTrace();
		                return "ERR1000";
		         }
		 return null;
		}
	
		@Override
		protected void onPostExecute(String errorCode) {
		   	 pDialog.dismiss();
	        if (errorCode != null) {
	        	if (errorCode.equals("0")) {
	        		ListActivity.add = true;
	        		finish();
	        		overridePendingTransition(0, 0);
	        	}
	            else if (errorCode.equals("ERR1000")){
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
	                return;
	            }
	        } else {
	        	if (UserFunctions.isOnline(getApplicationContext()) == true) {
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

    
    class AttemptDeleteOrder extends AsyncTask<String, String, String> {
		 boolean failure = false;
		
		  @Override
		  protected void onPreExecute() {
		  super.onPreExecute();
		  pDialog = new ProgressDialog(TableOrderActivity.this);
		  pDialog.setMessage(getResources().getString(R.string.save_status));
		  pDialog.setIndeterminate(false);
		  pDialog.setCancelable(false);
		  pDialog.show();
		  }
	
		        @Override
		        protected String doInBackground(String... args) {
			    	List<NameValuePair> params;
			    	HashMap<String, String> user = db.getUserDetails();
					HashMap<String, String> comp = db.getParcWithId(user.get("companyid"));
		            try
		            {
		            	params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("userid", user.get("id").toString()));
		        		params.add(new BasicNameValuePair("parcid", comp.get("id").toString()));
		        		params.add(new BasicNameValuePair("tableid", orderId));
			        	params.add(new BasicNameValuePair("language", user.get("lang").toString()));

		                JSONObject json = jsonParser.makeHttpRequest(LIST_URLDELETE, "GET", params);
		                
		                if (json != null) {
		                    String result = json.getString("ErrorCode") ;
		                    
		                    if (result.equals("0")) {
		                    	
		                    }
		                    return result;
		                }
		            } catch (JSONException e1) {
		                e1.printStackTrace();
		                return "ERR1000";
		         }
		 return null;
		}
	
		@Override
		protected void onPostExecute(String errorCode) {
		   	 pDialog.dismiss();
	        if (errorCode != null) {
	        	if (errorCode.equals("0")) {
	        		ListActivity.add = true;
	        		finish();
	        		overridePendingTransition(0, 0);
	        	}
	            else if (errorCode.equals("ERR1000")){
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ERR1000), Toast.LENGTH_LONG).show();
	                return;
	            }
	        } else {
	        	if (UserFunctions.isOnline(getApplicationContext()) == true) {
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

    class AttemptBackground extends AsyncTask<String, String, Drawable> {
        boolean failure = false;
       
        @Override
        protected void onPreExecute() {
        	
        }
        @Override
        protected Drawable doInBackground(String... args) {
        	SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
        	String imageName = settings.getString("generalbackgroundimage", null);
    		try {
    			return UserFunctions.drawableFromUrl(imageName);
			} catch (IOException e) {

			}
       return null;
        }

        @Override
        protected void onPostExecute(Drawable background) {
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            	back.setBackgroundDrawable(background);
        	} else {
            	back.setBackground(background);
        	}
        }
    }
	
}
