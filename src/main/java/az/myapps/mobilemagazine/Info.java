/*
 * Shows the activity_info layout and adds no behaviour of its own to the screen.
 */
package az.myapps.mobilemagazine;

import android.os.Bundle;

/**
 * About the shop and the app.
 */
public class Info extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}
}
