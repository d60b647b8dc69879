/*
 * Collects the buyer's contact details for a single product order, posts them to
 * order/create-order, and hands the server's reply to PaymentActivity. Six form fields are kept in
 * the SharedPreferences file named after MainActivity. They are loaded into the form in onCreate
 * and written back before each send and after a confirmed clear, so the details carry over to the
 * next order. The shared progress dialog is dismissed on every way out of send, whether validation
 * stops it or a response arrives. order_parse leaves the reply fields in Globals.paymentParams,
 * and the form finishes when the payment screen returns with request code 1.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.MainActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.AppHttpClient;
import az.myapps.mobilemagazine.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends BaseActivity {
    /**
     * Product id and quantity come from the launching intent's "prod_id" and "cnt" extras and are
     * posted as the single products[0] entry.
     */
    int prod_id;
    int cnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);

        // Reset before the extras are read, so a missing bundle leaves both at 0; getInt also
        // gives 0 for an absent key.
        prod_id=0;
        cnt=0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prod_id=extras.getInt("prod_id");
            cnt=extras.getInt("cnt");
        }

        // Must run after setContentView, because it looks up the form's EditText views.
        getFormData();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_order__form_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        // Only clear_form is handled here; every other item goes to BaseActivity.
        switch (item.getItemId())
        {
            case R.id.clear_form:
                clearForm();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    /**
     * Asks for confirmation, then empties all six fields and saves the empty values, so the stored
     * details are wiped too. The negative button does nothing.
     */
    private void clearForm()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        ((EditText) findViewById(R.id.order_firstname)).setText("");
                        ((EditText) findViewById(R.id.order_lastname)).setText("");
                        ((EditText) findViewById(R.id.order_phone)).setText("");
                        ((EditText) findViewById(R.id.order_email)).setText("");
                        ((EditText) findViewById(R.id.order_address)).setText("");
                        ((EditText) findViewById(R.id.order_comment)).setText("");
                        // Without this save the cleared values would come back from preferences
                        // the next time the form opens.
                        saveFormData();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        new AlertDialog.Builder(this).setMessage("Doldurulmuş məlumat silinsin?").setPositiveButton("Təsdiq", dialogClickListener)
                .setNegativeButton("İmtina", dialogClickListener).show();
    }

    /**
     * A key that was never saved yields an empty field; the key names must match those written in
     * saveFormData.
     */
    private void getFormData()
    {
        SharedPreferences prefs = getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        EditText et_temp = (EditText) findViewById(R.id.order_firstname);
        et_temp.setText(prefs.getString("FirstName","")); 						//key, default value

        EditText et_temp1 = (EditText) findViewById(R.id.order_lastname);
        et_temp1.setText(prefs.getString("LastName","")); 						//key, default value

        EditText et_temp2 = (EditText) findViewById(R.id.order_phone);
        et_temp2.setText(prefs.getString("Telefon","")); 						//key, default value

        EditText et_temp3 = (EditText) findViewById(R.id.order_email);
        et_temp3.setText(prefs.getString("Email","")); 						//key, default value

        EditText et_temp4 = (EditText) findViewById(R.id.order_address);
        et_temp4.setText(prefs.getString("Address","")); 						//key, default value

        EditText et_temp5 = (EditText) findViewById(R.id.order_comment);
        et_temp5.setText(prefs.getString("Comments","")); 						//key, default value



    }

    /**
     * Writes the current text of all six fields under the keys getFormData reads; commit writes
     * synchronously on the calling thread.
     */
    private void saveFormData()
    {
        SharedPreferences prefs = getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("FirstName", ((EditText)findViewById(R.id.order_firstname)).getText().toString());
        editor.putString("LastName", ((EditText)findViewById(R.id.order_lastname)).getText().toString());
        editor.putString("Telefon", ((EditText)findViewById(R.id.order_phone)).getText().toString());
        editor.putString("Email", ((EditText)findViewById(R.id.order_email)).getText().toString());
        editor.putString("Address", ((EditText)findViewById(R.id.order_address)).getText().toString());
        editor.putString("Comments", ((EditText)findViewById(R.id.order_comment)).getText().toString());
        editor.commit();							//save this permanently
    }

    /**
     * Click handler for the send button. The form is saved first, so typed details are kept even
     * when validation stops the send. Fields are checked in the order address, first name, phone;
     * the first empty one shows its message and returns before any request is made. Last name,
     * email and comment may be empty.
     */
    public void send(View v)
    {
        // The dialog is shown before validation, so each early return below has to dismiss it.
        Globals.showProgress(this);

        saveFormData();

        // The shared loading bitmap is decoded only when no earlier screen has set it.
        if (Globals.bitmapLoading == null)
            Globals.bitmapLoading =  BitmapFactory.decodeResource(getResources(), R.drawable.image_loading);

        RequestParams params = new RequestParams();

        EditText et_temp = (EditText) findViewById(R.id.order_address);
        if (et_temp.getText().length()==0){
            Toast.makeText(NewOrderActivity.this, "Ünvanınız qeyd olunmamışdır", Toast.LENGTH_SHORT).show();
            Globals.progress.dismiss();
            return;
        }
        // Concatenating with an empty string turns the Editable into plain text.
        params.put("address", ""+et_temp.getText() );
        EditText et_temp1 = (EditText) findViewById(R.id.order_firstname);
        if (et_temp1.getText().length()==0){
            Toast.makeText(NewOrderActivity.this, "Adınız qeyd olunmamışdır", Toast.LENGTH_SHORT).show();
            Globals.progress.dismiss();
            return;
        }

        params.put("first_name", ""+et_temp1.getText() );
        params.put("last_name", ""+((EditText) findViewById(R.id.order_lastname)).getText() );
        params.put("email", ""+((EditText) findViewById(R.id.order_email)).getText() );
        EditText et_temp2 = (EditText) findViewById(R.id.order_phone);
        if (et_temp2.getText().length()==0){
            Toast.makeText(NewOrderActivity.this, "Telefon nömrəsi qeyd olunmamışdır", Toast.LENGTH_SHORT).show();
            Globals.progress.dismiss();
            return;
        }

        params.put("phone", ""+et_temp2.getText());

        params.put("comment", ""+((EditText) findViewById(R.id.order_comment)).getText() );
        params.put("lang", "az" );
        // ANDROID_ID identifies this device to the server; the history screen sends the same value
        // with its requests.
        String deviceId = android.provider.Settings.Secure.getString(
                getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        params.put("uuid", deviceId );
        // Bracketed names post one product as the first array item; for prod_id 12 and cnt 3 the
        // body carries products[0][qty]=3 and products[0][id]=12.
        params.put("products[0][qty]", cnt );
        params.put("products[0][id]", prod_id  );

        AppHttpClient.post("order/create-order", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                Toast.makeText(NewOrderActivity.this, "Order error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // An empty object {} carries no payment data and counts as a failed order.
                    if (response.length()==0)
                    {
                        Toast.makeText(NewOrderActivity.this, "Order error.", Toast.LENGTH_SHORT).show();
                        Globals.progress.dismiss();
                    }
                    else
                    {
                        // A JSONException thrown while order_parse reads the reply is caught below
                        // and shown with its message.
                        order_parse(response);
                        Globals.progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewOrderActivity.this, "Order error. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Globals.progress.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(NewOrderActivity.this, "Order error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
                // The superclass handler still runs after the toast and dismissal.
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // No reply (a network failure) or a reply that is not valid JSON arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards to the string variant with no body text, so both failure kinds show the
                // same message.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Splits the reply into the payment form's target and its fields; form_action stays empty when
     * the key is absent. Every other key becomes one entry, e.g. {"form_action":"u","amount":"5"}
     * gives form_action "u" and params {amount=5}.
     */
    public void order_parse(JSONObject response) throws JSONException{
        String form_action = "";
        Map<String, String> params = new HashMap<String, String>();

        if (response.has("form_action"))
        {
            form_action = response.getString("form_action");
        }

        // every field except form_action is posted to the payment form
        Iterator<String> iter = response.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = response.getString(key);
            if (!key.equals("form_action"))
                params.put(key, value);
        }

        // The fields travel through a static field rather than the intent; PaymentActivity closes
        // itself when it finds this null.
        Globals.paymentParams = params;

        Intent myIntent = new Intent(NewOrderActivity.this, PaymentActivity.class);
        myIntent.putExtra("form_action", form_action);
        startActivityForResult(myIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the payment screen closes the form, including RESULT_CANCELED; the
        // result code and data are not checked.
        if (requestCode == 1) {
            finish();
        }

    }
}
