/*
 * Base screen for the app's activities: it records in Globals.isForeground whether a screen is
 * resumed, and calls Globals.lock_orient with "vert" when a screen is created.
 */
package az.myapps.mobilemagazine;

import android.app.Activity;
import android.os.Bundle;

import az.myapps.mobilemagazine.utils.Globals;

public class BaseActivity extends Activity{
	@Override  protected void onPause() {  Globals.isForeground = false;  super.onPause(); }  

	@Override  protected void onResume() {  Globals.isForeground = true;  super.onResume(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globals.lock_orient("vert",this);
	}
}
