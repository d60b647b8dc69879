/*
 * Drives CatalogActivity and ProductDetailActivity against TestShop. It covers category and
 * product rows, row images, reuse of a fetched level, discount display, bad replies, and screens
 * whose id is not in the cached tree.
 */
package az.myapps.mobilemagazine.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.TestShop;
import az.myapps.mobilemagazine.utils.Globals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
	@Rule
	public final TestShop shop = new TestShop();

	/**
	 * Builds the intent for one catalog level; cat_id 0 is the root.
	 */
	static Intent level(int catId) {
		return new Intent().setClassName("az.myapps.mobilemagazine", CatalogActivity.class.getName()).putExtra("cat_id", catId);
	}

	/**
	 * Asks the adapter for a new row view, so the checks see the bound row whether or not the list
	 * has laid it out.
	 */
	static View row(CatalogActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.catalog);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void rootListsCategoriesThenTheirImagesAndOpensASubCategoryOnce() throws Exception {
		shop.reply("products/list", "{\"category\":0,\"categories\":[{\"id\":1,\"name\":\"Telefonlar\",\"image\":\"t.png\"},"
				+ "{\"id\":2,\"name\":\"Aksesuarlar\",\"image\":\"a.png\"}]}");
		// Image replies are PNG bytes from the project's drawables, so they decode. Their keys are
		// products/cats/small plus each image name.
		shop.replies.put("products/cats/small/t.png", Files.readAllBytes(Paths.get("src/main/res/drawable/fail.png")));
		shop.replies.put("products/cats/small/a.png", Files.readAllBytes(Paths.get("src/main/res/drawable/complete.png")));
		CatalogActivity root = Robolectric.buildActivity(CatalogActivity.class, level(0)).setup().get();
		// The adapter is set only once the reply has been handled on the main looper, so the test
		// waits for it.
		TestShop.await(() -> ((ListView) root.findViewById(R.id.catalog)).getAdapter() != null);
		assertEquals("Telefonlar", ((TextView) row(root, 0).findViewById(R.id.cat_row_txt)).getText().toString());
		assertEquals("Aksesuarlar", ((TextView) row(root, 1).findViewById(R.id.cat_row_txt)).getText().toString());
		// The first request must be the root listing, category=0.
		assertTrue(shop.requests.get(0).contains("category=0"));
		// Rows start with the shared loading bitmap; the wait ends when row 1 shows the fetched
		// image instead.
		TestShop.await(() -> ((BitmapDrawable) ((ImageView) row(root, 1).findViewById(R.id.cat_row_img)).getDrawable()).getBitmap() != Globals.bitmapLoading);
		// A request without a query is recorded with a trailing space.
		assertTrue(shop.requests.contains("products/cats/small/a.png "));

		ListView list = (ListView) root.findViewById(R.id.catalog);
		// Tapping the second row must open the level with its id, 2.
		list.performItemClick(row(root, 1), 1, 1);
		Intent opened = shadowOf(root).getNextStartedActivity();
		assertEquals(2, opened.getIntExtra("cat_id", -1));
		// The reply is swapped before the sublevel starts, so its fetch gets this product list.
		shop.reply("products/list", "{\"category\":2,\"products\":[{\"id\":7,\"name\":\"Qulaqlıq\",\"image\":\"\","
				+ "\"on_stock\":\"Y\",\"amount\":\"10\",\"currency\":\"AZN\",\"percent\":20}]}");
		CatalogActivity sub = Robolectric.buildActivity(CatalogActivity.class, opened).setup().get();
		TestShop.await(() -> ((ListView) sub.findViewById(R.id.catalog)).getAdapter() != null);
		// A second screen for the same level is checked without waiting. The count then shows
		// category=2 was fetched only once, so the level is reused.
		CatalogActivity again = Robolectric.buildActivity(CatalogActivity.class, opened).setup().get();
		assertEquals("Qulaqlıq", ((TextView) row(again, 0).findViewById(R.id.prod_row_txt)).getText().toString());
		assertEquals(1, shop.requests.stream().filter(r -> r.contains("category=2")).count());
	}

	@Test
	public void productRowsShowTheDiscountOnlyWhenThereIsOne() throws Exception {
		// Product A takes 20 percent off 10; product B has no discount.
		shop.reply("products/list", "{\"category\":0,\"products\":["
				+ "{\"id\":7,\"name\":\"A\",\"image\":\"\",\"on_stock\":\"Y\",\"amount\":\"10\",\"currency\":\"AZN\",\"percent\":20},"
				+ "{\"id\":8,\"name\":\"B\",\"image\":\"\",\"on_stock\":\"N\",\"amount\":\"5.50\",\"currency\":\"AZN\",\"percent\":0}]}");
		CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, level(0)).setup().get();
		TestShop.await(() -> ((ListView) activity.findViewById(R.id.catalog)).getAdapter() != null);
		View discounted = row(activity, 0);
		// 10 less 20 percent is 8, shown with two decimals, while the old amount keeps its given
		// text.
		assertEquals("8.00", ((TextView) discounted.findViewById(R.id.product_price)).getText().toString());
		assertEquals("10", ((TextView) discounted.findViewById(R.id.product_desc)).getText().toString());
		// The percent is shown as a float with one decimal and a minus sign.
		assertEquals("-20.0%", ((TextView) discounted.findViewById(R.id.product_discount)).getText().toString());
		View plain = row(activity, 1);
		assertEquals("5.50", ((TextView) plain.findViewById(R.id.product_price)).getText().toString());
		// The discount, old price, strike line and second currency sign are visible only on the
		// discounted row. On the plain row they are INVISIBLE, not GONE.
		for (View row : new View[] {discounted, plain})
			for (int id : new int[] {R.id.product_discount, R.id.product_desc, R.id.product_strike, R.id.prod_row_manat2})
				assertEquals(row == plain ? View.INVISIBLE : View.VISIBLE, row.findViewById(id).getVisibility());
	}

	@Test
	public void badRepliesShowTheLoadError() throws Exception {
		// Tries an empty object, a top-level array, a 500 from a missing reply and malformed JSON.
		// Each must toast the same error and close the dialog.
		for (String reply : new String[] {"{}", "[]", null, "{bad"}) {
			if (reply == null) shop.replies.remove("products/list"); else shop.reply("products/list", reply);
			// Resetting makes the wait match this round's toast, not the previous one.
			ShadowToast.reset();
			Robolectric.buildActivity(CatalogActivity.class, level(0)).setup();
			TestShop.await(() -> "Catalog list load error.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Globals.progress.isShowing());
		}
	}

	@Test
	public void screensMissingFromTheTreeCloseAndAFetchedAgainRootIsKept() throws Exception {
		// With no tree loaded, level 1 is unknown and the screen finishes at once; a product id
		// fares the same.
		assertTrue(Robolectric.buildActivity(CatalogActivity.class, level(1)).setup().get().isFinishing());
		Intent product = new Intent().setClassName("az.myapps.mobilemagazine", ProductDetailActivity.class.getName()).putExtra("prod_id", 7);
		assertTrue(Robolectric.buildActivity(ProductDetailActivity.class, product).setup().get().isFinishing());
		// Globals.catList is set to a root built from a bare category 0 object. Opening the root
		// must still fetch and keep the new tree, since level 1 is found afterwards.
		Globals.catList = new CatalogList(RuntimeEnvironment.getApplication(), new JSONObject("{\"category\":0}"), null);
		shop.reply("products/list", "{\"category\":0,\"categories\":[{\"id\":1,\"name\":\"Telefonlar\",\"image\":\"\"}]}");
		CatalogActivity root = Robolectric.buildActivity(CatalogActivity.class, level(0)).setup().get();
		TestShop.await(() -> ((ListView) root.findViewById(R.id.catalog)).getAdapter() != null);
		assertFalse(Robolectric.buildActivity(CatalogActivity.class, level(1)).setup().get().isFinishing());
	}
}
