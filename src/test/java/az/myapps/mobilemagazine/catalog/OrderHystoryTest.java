/*
 * Drives the order-history screen under Robolectric, with the TestShop rule answering each request
 * from scripted replies. setUp scripts one history reply that holds five invoices, one for each
 * status. open() launches the screen and waits until all five rows are laid out. The tests then
 * read rows, swipe a row away or use the menu, and accept the confirmation dialog through
 * confirm(). Finally they check the requests the shop recorded and the shared Globals state the
 * screen leaves behind.
 */
package az.myapps.mobilemagazine.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.TestShop;
import az.myapps.mobilemagazine.utils.Globals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderHystoryTest {
	/**
	 * STATUSES and ICONS are parallel by index, and Complete and Success both expect the same
	 * drawable.
	 */
	static final String[] STATUSES = {"Processing", "Complete", "Success", "Fail", "Reversed"};
	static final int[] ICONS = {R.drawable.processing, R.drawable.complete, R.drawable.complete, R.drawable.fail, R.drawable.reversed};
	@Rule
	public final TestShop shop = new TestShop();

	@Before
	public void setUp() throws Exception {
		String invoices = "";
		// Invoice i gets number 10i and total (i+1)5.00, so row 0 is invoice 100 at 15.00 and row
		// 4 is invoice 104 at 55.00. Each invoice lists its own product "Məhsul i" first and a
		// shared second product after it.
		for (int i = 0; i < STATUSES.length; i++)
			invoices += (i > 0 ? "," : "") + "{\"invoice\":\"10" + i + "\",\"total_price\":\"" + (i + 1) + "5.00\",\"status\":\"" + STATUSES[i]
					+ "\",\"created\":\"1700000000\",\"products\":[{\"id\":\"7\",\"name\":\"Məhsul " + i + "\",\"qty\":\"1\",\"price\":\"5\"},"
					+ "{\"id\":\"8\",\"name\":\"Əlavə\",\"qty\":\"1\",\"price\":\"5\"}]}";
		shop.reply("order/history", "{\"total_count\":5,\"invoices\":[" + invoices + "]}");
	}

	OrderHystory open() throws Exception {
		OrderHystory activity = Robolectric.buildActivity(OrderHystory.class).setup().get();
		// Rows are later read by child index, so waiting for all five children also ensures
		// getChildAt(i) exists.
		TestShop.await(() -> ((ListView) activity.findViewById(R.id.list)).getChildCount() == STATUSES.length);
		return activity;
	}

	/**
	 * Builds a fresh row view from the adapter rather than reading the laid-out child, so it
	 * reflects the data now at that position even before the list relays itself out.
	 */
	static String caption(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.prod_row_txt)).getText().toString();
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * One gesture: a down, two moves and an up, all sharing one down time and spaced 15 ms apart.
	 * The pointer stays at the row's vertical middle and drags 220 pixels left, from x 280 to 60.
	 */
	static void swipeLeft(ListView list, int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		float[] xs = {280, 200, 120, 60};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < xs.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 15 * i, actions[i], xs[i], y, 0));
	}

	@Test
	public void rowsShowFirstProductDateTotalAndStatusIcon() throws Exception {
		ListView list = (ListView) open().findViewById(R.id.list);
		for (String param : new String[] {"status=All", "offset=0", "limit=20", "lang=az", "days=All"})
			assertTrue(shop.requests.get(0), shop.requests.get(0).startsWith("order/history?") && shop.requests.get(0).contains(param));
		for (int i = 0; i < STATUSES.length; i++) {
			View row = list.getChildAt(i);
			assertEquals("Məhsul " + i, ((TextView) row.findViewById(R.id.prod_row_txt)).getText().toString());
			// 1700000000 s is 22:13 UTC on the 14th, so this expected text, four hours later,
			// depends on the time zone of the run.
			assertEquals("2023-11-15 02:13", ((TextView) row.findViewById(R.id.product_desc)).getText().toString());
			assertEquals((i + 1) + "5.00", ((TextView) row.findViewById(R.id.product_price)).getText().toString());
			assertEquals(ICONS[i], shadowOf(((ImageView) row.findViewById(R.id.prod_row_img)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void leftSwipeDeletesAfterConfirmationAndRefusalPutsTheRowBack() throws Exception {
		ListView list = null;
		// An array, no reply and broken JSON must each make the delete fail; only the object reply
		// ends the loop as a success. Requests are cleared on each pass, so index 0 is always the
		// history load and index 1 the delete.
		for (String reply : new String[] {"[]", null, "{bad", "{\"status\":\"ok\"}"}) {
			if (reply == null) shop.replies.remove("order/delete-order"); else shop.reply("order/delete-order", reply);
			shop.requests.clear();
			list = (ListView) open().findViewById(R.id.list);
			swipeLeft(list, 1);
			assertEquals("Tarixçə silinsin?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			confirm();
			TestShop.await(() -> shop.requests.size() == 2);
			// Row 1 is invoice 101.
			assertTrue(shop.requests.get(1), shop.requests.get(1).startsWith("order/delete-order ") && shop.requests.get(1).contains("invoice=101"));
			if (reply != null && reply.startsWith("{\"")) break;
			TestShop.await(() -> "Remove error.".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Məhsul 1", caption(list, 1));
			// Resetting keeps this pass's error toast from satisfying the next pass's wait.
			ShadowToast.reset();
		}
		// Once the delete succeeds, invoice 102's row moves up to position 1 and the shared list
		// holds four entries.
		assertEquals("Məhsul 2", caption(list, 1));
		assertEquals(STATUSES.length - 1, Globals.historyList.size());
	}

	@Test
	public void menuClearsTheWholeHistoryAndErrorsShowTheLoadError() throws Exception {
		OrderHystory activity = open();
		shop.reply("order/history-clear", "{\"status\":\"ok\"}");
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.miremoveall));
		assertEquals("Tarixçə tam silinsin?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		confirm();
		TestShop.await(activity::isFinishing);
		assertTrue(shop.requests.get(1).startsWith("order/history-clear"));

		// A status error and broken JSON must each show the load error and hide the progress
		// dialog. The clear-all menu is then used on the failed screen, where the test fails only
		// if that throws.
		for (String reply : new String[] {"{\"status\":\"error\"}", "{bad"}) {
			shop.reply("order/history", reply);
			ShadowToast.reset();
			OrderHystory failed = Robolectric.buildActivity(OrderHystory.class).setup().get();
			TestShop.await(() -> "History load error.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Globals.progress.isShowing());
			failed.onOptionsItemSelected(new RoboMenuItem(R.id.miremoveall));
		}
	}
}
