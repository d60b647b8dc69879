/*
 * Home screen with four image buttons that open the catalog root, the order history, the news list
 * and the info screen. Each resume resizes the button grid from the display width and checks for
 * Google Play services. When those are available, a pending "msg" extra is passed to
 * Globals.showNotification. Play services are also checked on creation.
 */
package az.myapps.mobilemagazine;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import az.myapps.mobilemagazine.catalog.CatalogActivity;
import az.myapps.mobilemagazine.catalog.OrderHystory;
import az.myapps.mobilemagazine.news.NewsActivity;
import az.myapps.mobilemagazine.utils.Globals;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(checkPlayService() && Globals.isNetworkConnected(this)){}
	}
	
	public void imageTestClick(View view) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Point screen_size = Globals.getDisplaySize(this);
		SquareLinearLayout linear = (SquareLinearLayout)findViewById(R.id.but_container);
		// The container is 60% of the display width and made square, and each button is 23% of the
		// width. On a 1000-pixel-wide display the box is 600x600 and each button is 230x230.
		linear.getLayoutParams().width = (int)(screen_size.x*0.6);
		linear.getLayoutParams().height = linear.getLayoutParams().width;
		ImageButton but;
		but = (ImageButton)findViewById(R.id.imageButton1);
		but.getLayoutParams().width = (int)(screen_size.x*0.23);
		but.getLayoutParams().height = (int)(screen_size.x*0.23);		
		but = (ImageButton)findViewById(R.id.imageButton2);
		but.getLayoutParams().width = (int)(screen_size.x*0.23);
		but.getLayoutParams().height = (int)(screen_size.x*0.23);		
		but = (ImageButton)findViewById(R.id.imageButton3);
		but.getLayoutParams().width = (int)(screen_size.x*0.23);
		but.getLayoutParams().height = (int)(screen_size.x*0.23);		
		but = (ImageButton)findViewById(R.id.imageButton4);
		but.getLayoutParams().width = (int)(screen_size.x*0.23);
		but.getLayoutParams().height = (int)(screen_size.x*0.23);
		if(checkPlayService() && !checkNotification() && Globals.isNetworkConnected(this)){}
	}
	
	/**
	 * Returns true only when Play services report SUCCESS. A recoverable problem shows the
	 * library's error dialog and returns false. Any other result finishes this activity and also
	 * returns false.
	 */
	boolean checkPlayService () {
		boolean ret = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0).show();
			} else {
				finish();
			}
		}
		else {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Shows the "msg" extra only once, because it is removed from the intent afterwards and a
	 * later onResume with the same intent finds nothing. Returns true in every case.
	 */
	boolean checkNotification() {
		Bundle b = getIntent().getExtras();
		String data = b == null ? null : b.getString("msg");
		if(data != null && data.length() != 0) {
			Globals.showNotification(data, this);
			getIntent().removeExtra("msg");
		}
		return true;
	}
	
	public void button1Click(View view)  {
	    Intent myIntent = new Intent(this, CatalogActivity.class);
	    // Category id 0 makes CatalogActivity show the root of the catalog tree.
	    myIntent.putExtra("cat_id", 0); //Optional parameters
	    startActivity(myIntent);
	}	
	
	public void button2Click(View view)  {
	    Intent myIntent = new Intent(this, OrderHystory.class);
	    startActivity(myIntent);
	}	
	
	public void button3Click(View view)  {
	    Intent myIntent = new Intent(this, NewsActivity.class);
	    startActivity(myIntent);
	}	
	
	public void button4Click(View view)  {
	    Intent myIntent = new Intent(this, Info.class);
	    startActivity(myIntent);
	}
}
