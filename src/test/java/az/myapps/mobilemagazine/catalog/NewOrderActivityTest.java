/*
 * Checks NewOrderActivity and PaymentActivity against TestShop. It covers refilling the form from
 * preferences, required fields, posting the order and handing on the payment fields. It also
 * covers clearing the form, and the payment page's escaping and return.
 */
package az.myapps.mobilemagazine.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import az.myapps.mobilemagazine.MainActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.TestShop;
import az.myapps.mobilemagazine.utils.Globals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewOrderActivityTest {
	/**
	 * fill writes values by index, so this order fixes which value lands in which field.
	 */
	static final int[] FIELDS = {R.id.order_firstname, R.id.order_lastname, R.id.order_phone, R.id.order_email, R.id.order_address, R.id.order_comment};
	@Rule
	public final TestShop shop = new TestShop();

	/**
	 * The form's saved fields live in preferences named after MainActivity's simple name.
	 */
	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	ActivityController<NewOrderActivity> form() {
		// Orders product 7 with quantity 3, which the posted body must carry.
		Intent intent = new Intent().setClassName("az.myapps.mobilemagazine", NewOrderActivity.class.getName()).putExtra("prod_id", 7).putExtra("cnt", 3);
		return Robolectric.buildActivity(NewOrderActivity.class, intent).setup();
	}

	static void fill(Activity form, String... values) {
		for (int i = 0; i < FIELDS.length; i++) ((EditText) form.findViewById(FIELDS[i])).setText(values[i]);
	}

	@Test
	public void formRefillsChecksRequiredFieldsAndPostsTheOrder() throws Exception {
		// Only some keys are stored, to check that each reaches its own field.
		prefs().edit().putString("FirstName", "Əli").putString("Telefon", "0501234567").putString("Address", "Bakı").commit();
		NewOrderActivity form = form().get();
		assertEquals("Əli", ((EditText) form.findViewById(R.id.order_firstname)).getText().toString());
		assertEquals("Bakı", ((EditText) form.findViewById(R.id.order_address)).getText().toString());

		// Last name, email and comment are empty in every row, so they are optional. Each row
		// drops one of address, first name and phone, and expects the matching message.
		String[][] missing = {{"Əli", "", "050", "", "", ""}, {"", "", "050", "", "Bakı", ""}, {"Əli", "", "", "", "Bakı", ""}};
		String[] messages = {"Ünvanınız qeyd olunmamışdır", "Adınız qeyd olunmamışdır", "Telefon nömrəsi qeyd olunmamışdır"};
		for (int i = 0; i < 3; i++) {
			fill(form, missing[i]);
			form.send(null);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}
		// The pause gives any request time to reach the server before checking that none did.
		Thread.sleep(100);
		assertTrue(shop.requests.isEmpty());

		shop.reply("order/create-order", "{\"form_action\":\"http://bank.test/pay\",\"invoice\":\"1001\",\"amount\":\"51.00\"}");
		fill(form, "Əli", "Məmmədov", "050", "ali@mail.az", "Bakı", "");
		form.send(null);
		// Success shows as PaymentActivity started for a result.
		TestShop.await(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		String posted = shop.requests.get(0);
		// Products are posted as nested products[0][id] and products[0][qty] fields. TestShop
		// decodes the body, so Azerbaijani letters compare as written.
		for (String field : new String[] {"address=Bakı", "first_name=Əli", "last_name=Məmmədov", "email=ali@mail.az", "phone=050", "products[0][id]=7", "products[0][qty]=3"})
			assertTrue(posted, posted.contains(field));
		Intent payment = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("http://bank.test/pay", payment.getStringExtra("form_action"));
		Map<String, String> fields = new HashMap<>();
		fields.put("invoice", "1001");
		fields.put("amount", "51.00");
		// Every reply key except form_action lands in Globals.paymentParams, while form_action
		// travels in the intent.
		assertEquals(fields, Globals.paymentParams);

		// An array, an empty object, a 500 and malformed JSON must each toast the order error and
		// close the dialog.
		for (String reply : new String[] {"[]", "{}", null, "{bad"}) {
			if (reply == null) shop.replies.remove("order/create-order"); else shop.reply("order/create-order", reply);
			ShadowToast.reset();
			form.send(null);
			TestShop.await(() -> "Order error.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Globals.progress.isShowing());
		}
	}

	@Test
	public void clearFormEmptiesAndSavesTheFieldsAfterConfirmation() {
		prefs().edit().putString("FirstName", "Əli").putString("Comments", "zəng edin").commit();
		NewOrderActivity form = form().get();
		// Clearing asks for confirmation first; only the positive button empties the fields.
		form.onOptionsItemSelected(new RoboMenuItem(R.id.clear_form));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Təsdiq", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs any work posted by the click before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : FIELDS) assertEquals("", ((EditText) form.findViewById(id)).getText().toString());
		// Cleared fields are stored as empty strings rather than removed, so the null default is
		// not returned.
		assertEquals("", prefs().getString("FirstName", null));
		assertEquals("", prefs().getString("Comments", null));
	}

	@Test
	public void paymentPagePostsTheEscapedFieldsAndItsReturnClosesTheForm() throws Exception {
		Intent noParams = new Intent().setClassName("az.myapps.mobilemagazine", PaymentActivity.class.getName());
		// With no form_action extra and Globals.paymentParams null, PaymentActivity finishes at
		// once.
		assertTrue(Robolectric.buildActivity(PaymentActivity.class, noParams).setup().get().isFinishing());

		NewOrderActivity form = form().get();
		// Calling order_parse directly skips the network. The description carries quotes and angle
		// brackets to test escaping.
		form.order_parse(new JSONObject("{\"form_action\":\"http://bank.test/pay?a=1&b=2\",\"description\":\"\\\"Sifariş\\\" <1001>\"}"));
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
		WebView wv = (WebView) payment.findViewById(R.id.wv);
		String page = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		// & in the action must become &amp;, and quotes and brackets in field values become
		// entities.
		assertTrue(page, page.contains("action=\"http://bank.test/pay?a=1&amp;b=2\" method=post"));
		assertTrue(page, page.contains("name=\"description\" value=\"&quot;Sifariş&quot; &lt;1001&gt;\""));

		// Loading the form action itself keeps the page open; any other address counts as the
		// return and finishes it.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://bank.test/pay");
		assertFalse(payment.isFinishing());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://shop.example/");
		assertTrue(payment.isFinishing());
		// The payment's result is passed back by hand, and the form must close on it.
		shadowOf(form).receiveResult(intent, shadowOf(payment).getResultCode(), null);
		assertTrue(form.isFinishing());
	}
}
