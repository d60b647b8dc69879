/*
 * Builds a local HTML page with a form of hidden fields taken from Globals.paymentParams, posted
 * to the form_action handed over by NewOrderActivity. The page is shown in a WebView with
 * JavaScript enabled. The user submits it with its button, and later pages load inside the same
 * WebView. Reaching the shop's return address ends the activity with RESULT_CANCELED, and a page
 * with an SSL error is not loaded.
 */
package az.myapps.mobilemagazine.catalog;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.Globals;

import java.util.Iterator;
import java.util.Map;

public class PaymentActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // The fields arrive only through the static Globals.paymentParams; when it is null the
        // screen closes at once.
        if (Globals.paymentParams==null){
            Toast.makeText(this, "couldn't find payment", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String form_action="";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key gives null here, which String.valueOf below turns into the text
            // "null".
            form_action=extras.getString("form_action");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html> <head><style type='text/css'>");
        // The font and background paths resolve against the android_asset base URL given to
        // loadDataWithBaseURL.
        sb.append("@font-face { font-family: 'normal'; src: url('fonts/bold.ttf'); }");
        sb.append("</style></head><body style=\"");
        sb.append("background-image: url('file:///android_asset/bg.jpg'); ");
        sb.append("background-size: 100% 100%; ");
        sb.append("background-repeat: no-repeat; ");
        sb.append("font-family: 'normal';");
        sb.append("\"> ");

        sb.append("<h2 style=\"");
        sb.append("color: #0F474A;");
        sb.append("font-size: 1.3em;");
        sb.append("text-align: center;");
        sb.append("margin:20px;");
        sb.append("margin-top:100px;");
        sb.append("\">");

        sb.append("İndi Siz, təhlükəsiz ödəniş etmək üçün, Bankın ");
        sb.append("ödəmə səhifəsinə yönəldiləcəksiniz</h2>");

        sb.append("<form  style=\"margin:20px auto;\" action=\"");
        // The action, names and values are HTML-escaped so quotes or angle brackets in reply data
        // stay inside their attribute text.
        sb.append(TextUtils.htmlEncode(String.valueOf(form_action)));
        sb.append("\" method=post> ");

        Iterator it = Globals.paymentParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // The casts require String keys and values, which order_parse supplies.
            sb.append("<input type=\"hidden\" name=\""+TextUtils.htmlEncode((String) pair.getKey()) +"\" value=\""+TextUtils.htmlEncode((String) pair.getValue())+"\"/>");
        }

        sb.append("<div style=\"");
        sb.append("text-align: center;\">");

        sb.append("<input style=\"");
        sb.append("margin:60px auto;");
        sb.append("text-align: center;");
        sb.append("font-size: 1.2em;");
        sb.append("padding: 5px;");
        sb.append("\" type=\"submit\" value=\"Göndərmək\"");
        sb.append("/> </div> </form> </body> </html>");

        WebView webview = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the payment page redirects here when it is done
                if (url.equals("http://shop.example/"))
                {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
                else
                {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes a page with a certificate error fail to load instead of
                // proceeding.
                handler.cancel();
            }
        });

        // The empty last argument is the history URL used for back navigation to this generated
        // page.
        webview.loadDataWithBaseURL("file:///android_asset/", sb.toString(), "text/html","UTF-8",  "");
    }
}
