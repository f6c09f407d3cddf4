/*
 * Shows a swipeable full-screen pager of images whose paths arrive as a JSON array in the "photos"
 * extra, opened at the "position" extra, with a row of dot indicators marking the current page.
 * The "close" extra chooses between an up arrow and an inflated close menu item. The action bar
 * title takes its color, font and size from the "SETTINGS" preferences. The up arrow and the close
 * item finish with RESULT_OK, while the back key finishes without setting a result.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import nl.daldeto.dinerapp.library.FullScreenImageNoCloseAdapter;
import nl.daldeto.dinerapp.library.MenuColorizer;
import nl.daldeto.dinerapp.library.UserFunctions;

import org.json.JSONArray;

public class ManualActivity extends Activity{

	private FullScreenImageNoCloseAdapter adapter;
	private ViewPager viewPager;
	ArrayList<String> filePaths;
	LinearLayout lin;
	boolean close;
	Boolean showHeader = true;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		SharedPreferences settings = getSharedPreferences("SETTINGS", 0);
		showHeader = settings.getBoolean("showheader", false);
		UserFunctions.setHeaderColors(getApplicationContext(),getActionBar());
		setContentView(R.layout.activity_fullscreen_view_paging);
		viewPager = (ViewPager) findViewById(R.id.pager);
		filePaths = new ArrayList<String>();
		Bundle extras = getIntent().getExtras();
		// Extras must be present, and "photos" must hold a JSON array of path strings.
		String images =  extras.getString("photos");
		close =  extras.getBoolean("close");
		// When close is true, the close menu item from onCreateOptionsMenu is shown instead of the
		// up arrow.
		if(!close )
		{
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// A parse error stops at the failing element and keeps the paths read so far; with none,
		// the pager and the dot row stay empty.
		try{
			JSONArray photos = new JSONArray(images);
			for(int i=0;i<photos.length();i++){
				filePaths.add(photos.getString(i));
			}   
		}catch(Exception e)
		{
			
			e.printStackTrace();
		}
		int position = getIntent().getIntExtra("position", 0); 		 
		setTitle(extras.getString("title"));
		adapter = new FullScreenImageNoCloseAdapter(this,filePaths,getApplicationContext());
		viewPager.setAdapter(adapter);
		// displaying selected image first
		viewPager.setCurrentItem(position);
		 // The listener is attached after setCurrentItem, so changeButton is not called for the
		 // opening page; the loop below draws the first set of dots itself.
		 viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				changeButton( page);
			}
			
			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		lin = (LinearLayout)this.findViewById(R.id.indicator);
		// The filled dot starts at the page the pager opened at.
		for(int i = 0; i < filePaths.size(); i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.WRAP_CONTENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT
		    );
			ImageView imageView=new ImageView(this);
			imageView.setLayoutParams(params);
			// The 5 px right padding separates the dots.
			imageView.setPadding(0, 0, 5, 0);
		    if(i == viewPager.getCurrentItem())
		    	{
		    	imageView.setImageResource(R.drawable.circle_filled);
		    	}
		    	else
		    	{
		    		imageView.setImageResource(R.drawable.circle);
		    	}
		    	lin.addView(imageView);
			}
		
		// Looks up the platform's own action-bar title view by name; 0 means the id does not
		// exist, and the title is then left unstyled.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if(titleId > 0){
		    TextView titleTextView = (TextView) findViewById(titleId);
		    if(titleTextView != null) {
		        titleTextView.setTextColor(UserFunctions.getHeaderTextColor(getApplicationContext()));
		    }
		    if(titleTextView != null && settings.contains("headertextfont"))
		    {
		    	// The font name is skipped when it is empty or the literal string "null".
		    	if(!settings.getString("headertextfont", null).equals("") && !settings.getString("headertextfont", null).equals("null"))
		    	{
		    		File font = new File("/sdcard/Fonts/" + settings.getString("headertextfont", null));
		    		if(font.exists() && settings.getString("headertextfont", null).length() > 4 && UserFunctions.readFilePermission(getApplicationContext()))
		    		{
		    			Typeface font1 = Typeface.createFromFile(font);
		    			titleTextView.setTypeface(font1);
		    		}
		    	}
		    }
	    	if(titleTextView != null && settings.contains("headertextfontsize"))
	    	{
	    		// The font size is stored as a string, and only positive values are applied.
	    		if(Integer.parseInt(settings.getString("headertextfontsize", null)) > 0)
	    		{
	    			titleTextView.setTextSize(Integer.parseInt(settings.getString("headertextfontsize", null)));
	    		}
	    	}
		    
		}
		UserFunctions.setBackButton(getApplicationContext(),findViewById(android.R.id.content).getRootView());
	}
	/**
	 * Rebuilds every dot on each page change, filling only the one at index page.
	 */
	public void changeButton(int page)
	{
		lin.removeAllViews();
		for(int i = 0; i < filePaths.size(); i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.WRAP_CONTENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT
		    );
			ImageView imageView=new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setPadding(0, 0, 5, 0);
		    if(i == page)
		    	{
		    	imageView.setImageResource(R.drawable.circle_filled);
		    	}
		    	else
		    	{
		    		imageView.setImageResource(R.drawable.circle);
		    	}
		    	lin.addView(imageView);
			}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		 case android.R.id.home:
			// Both the up arrow and the close item report RESULT_OK to the caller and close
			// without an animation.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
			return true;
		case R.id.close: 
			
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
    		return true;
    	
		default:
			
			return super.onOptionsItemSelected(item);
		}
       }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 if(close )
	    {
	    	getMenuInflater().inflate(R.menu.close, menu);		 
	    }
	    MenuColorizer.colorMenu(ManualActivity.this, menu, UserFunctions.getHeaderIconColor(getApplicationContext()),204);
		return true;
		
	}
	@Override
	public void onBackPressed() {
		
		finish();
		overridePendingTransition(0, 0);
		
    }

	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

	
}
