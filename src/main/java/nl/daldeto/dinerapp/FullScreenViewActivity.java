/*
 * Shows a swipeable full-screen pager of images whose sources come from the "photos" intent extra
 * as a JSON array, opening at the "position" extra (default 0). setPhoto turns the array into a
 * list of strings and hands it to FullScreenImageAdapter.
 */
package nl.daldeto.dinerapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import nl.daldeto.dinerapp.library.FullScreenImageAdapter;
import nl.daldeto.dinerapp.library.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class FullScreenViewActivity extends Activity{
	
	private Utils utils;
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	Button btnEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupView();
	}
	
	public void setupView() {
		setContentView(R.layout.activity_fullscreen_view);
        
		viewPager = (ViewPager) findViewById(R.id.pager);

		String photos = getIntent().getStringExtra("photos");
		setPhoto(photos);
	}
	
	public void setPhoto(String imgs) {
		
		ArrayList<String> imgList = new ArrayList<String>();
		try {
			JSONArray obj = new JSONArray(imgs);
			for (int i = 0; i < obj.length(); i++) {
				// Entries may be objects with a "Text" field or plain strings; e.g. ["a.jpg",
				// {"Text":"b.jpg"}] gives [a.jpg, b.jpg], because getJSONObject throws for the
				// string and the catch adds it directly.
				try {
					if (obj.getJSONObject(i) != null) {
						imgList.add(obj.getJSONObject(i).getString("Text"));
					}
				} catch (JSONException e1) {
					imgList.add(obj.getString(i));
				}
			}
		} catch (Exception e) {
			// A missing or malformed extra is only logged, so the pager gets whatever was
			// collected, possibly nothing.
			e.printStackTrace();
		}
				
		int position = getIntent().getIntExtra("position", 0);
		
		adapter = new FullScreenImageAdapter(this, imgList, getApplicationContext());
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
