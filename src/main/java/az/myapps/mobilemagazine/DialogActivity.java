/*
 * Shows the "message" intent extra in a WebView. The text is HTML-escaped and put in place of
 * %message% in the notification_message string resource.
 */
package az.myapps.mobilemagazine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

public class DialogActivity extends BaseActivity{

	String message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			message = extras.getString("message");
		}
		
		WebView wv = (WebView) findViewById(R.id.web);
		wv.setBackgroundColor(Color.argb(1, 0, 0, 0)); // nearly transparent background
		// Escaping first means characters such as < and & in the message show as text and are not
		// read as HTML markup.
		wv.loadData(getString(R.string.notification_message).replace("%message%", TextUtils.htmlEncode(message)), "text/html; charset=UTF-8", null);
	}
	
}
