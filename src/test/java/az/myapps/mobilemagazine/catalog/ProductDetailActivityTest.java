/*
 * Tests the product detail screen under Robolectric, with the TestShop rule answering its
 * requests. setUp serves the same PNG bytes for the small and big form of three gallery images.
 * open() installs a two-product catalogue in Globals.catList, scripts a product reply with the
 * wanted number of gallery images, launches the screen for one id and waits until the description
 * is filled. The tests check the shown fields, the count dialog and the intents started for
 * ordering and full-screen viewing. The last test reaches the screen from the catalogue screen
 * while one image download is held back.
 */
package az.myapps.mobilemagazine.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.TestShop;
import az.myapps.mobilemagazine.utils.Globals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
	@Rule
	public final TestShop shop = new TestShop();

	@Before
	public void setUp() throws Exception {
		// Every gallery image, in both sizes, answers with the bytes of the app's own fail.png, so
		// decoding gives a real bitmap.
		for (String image : new String[] {"g1.png", "g2.png", "g3.png"})
			for (String size : new String[] {"small", "big"})
				shop.replies.put("products/items/" + size + "/" + image, Files.readAllBytes(Paths.get("src/main/res/drawable/fail.png")));
	}

	ProductDetailActivity open(int id, int galleryImages) throws Exception {
		// Product 7 is in stock at 20.00 with 15 percent off, which the tests expect to show as
		// 17.00. Product 8 is out of stock.
		Globals.catList = new CatalogList(RuntimeEnvironment.getApplication(), new JSONObject("{\"category\":0,\"products\":["
				+ "{\"id\":7,\"name\":\"Qulaqlıq\",\"image\":\"q.png\",\"on_stock\":\"Y\",\"amount\":\"20.00\",\"currency\":\"AZN\",\"percent\":15},"
				+ "{\"id\":8,\"name\":\"Adapter\",\"image\":\"a.png\",\"on_stock\":\"N\",\"amount\":\"10.00\",\"currency\":\"AZN\",\"percent\":0}]}"), null);
		String gallery = "";
		// With n images the gallery lists g1.png through gn.png; for two images that is g1 and g2.
		for (int i = 1; i <= galleryImages; i++) gallery += (i > 1 ? "," : "") + "{\"image\":\"g" + i + ".png\"}";
		shop.reply("products/item", "{\"name\":\"Qulaqlıq\",\"desc\":\"Simsiz qulaqlıq\",\"gallery\":[" + gallery + "]}");
		Intent intent = new Intent().setClassName("az.myapps.mobilemagazine", ProductDetailActivity.class.getName()).putExtra("prod_id", id);
		ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// The description comes only with the product reply, so non-empty text means that reply
		// has been applied.
		TestShop.await(() -> text(activity, R.id.desc).length() > 0);
		return activity;
	}

	static String text(ProductDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsCountAndBuy() throws Exception {
		ProductDetailActivity activity = open(7, 0);
		assertEquals("products/item?id=7&lang=az", shop.requests.get(0));
		assertEquals("Qulaqlıq", text(activity, R.id.prod_row_txt));
		assertEquals("17.00 AZN", text(activity, R.id.product_price));
		assertEquals("Anbarda var", text(activity, R.id.ambarda_txt));
		assertEquals("Simsiz qulaqlıq", text(activity, R.id.desc));

		activity.findViewById(R.id.prod_cnt).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the count list stands for 3 pieces, and 3 × 17.00 gives the expected 51.00.
		shadowOf(dialog.getListView()).performItemClick(2);
		assertEquals("3 ədəd = 51.00 AZN", text(activity, R.id.total_price));

		activity.findViewById(R.id.almaq_image).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(7, order.getIntExtra("prod_id", 0));
		assertEquals(3, order.getIntExtra("cnt", 0));
	}

	@Test
	public void outOfStockHidesCountAndBuy() throws Exception {
		ProductDetailActivity activity = open(8, 0);
		assertEquals("Anbarda yoxdur", text(activity, R.id.ambarda_txt));
		// These views are expected to be INVISIBLE rather than GONE, so they still take their
		// space in the layout.
		for (int id : new int[] {R.id.prod_cnt, R.id.prod_cnt_txt, R.id.almaq_image, R.id.avalibility})
			assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
	}

	@Test
	public void badRepliesShowTheLoadError() throws Exception {
		// Every later launch reuses this intent, so each one asks for product 7 again.
		Intent intent = open(7, 0).getIntent();
		for (String reply : new String[] {"{}", "[]", null, "{bad"}) {
			if (reply == null) shop.replies.remove("products/item"); else shop.reply("products/item", reply);
			// The catalogue in Globals outlives each activity, so product 7's gallery is reset
			// before every launch.
			Globals.catList.findProductById(7).gallery = null;
			ShadowToast.reset();
			Robolectric.buildActivity(ProductDetailActivity.class, intent).setup();
			TestShop.await(() -> "Product load error.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Globals.progress.isShowing());
		}
	}

	@Test
	public void galleryShowsItsBlockAndOpensFullScreen() throws Exception {
		int[] blocks = {R.id.product_image1, R.id.product_image2, R.id.product_image3};
		for (int images = 1; images <= 3; images++) {
			ProductDetailActivity activity = open(7, images);
			for (int b = 0; b < 3; b++)
				assertEquals(b == images - 1 ? View.VISIBLE : View.GONE, ((LinearLayout) activity.findViewById(blocks[b])).getVisibility());
			if (images < 3) continue;
			// Waits until the last big image has been requested and the third slot holds something
			// other than the loading placeholder bitmap.
			TestShop.await(() -> shop.requests.contains("products/items/big/g3.png ") && ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.product_image3_3)).getDrawable()).getBitmap() != Globals.bitmapLoading);
			// Clicking the middle slot must open the full-screen view, which then shows all three
			// images, not only the one clicked.
			activity.findViewById(R.id.product_image3_2).performClick();
			Intent full = shadowOf(activity).getNextStartedActivity();
			assertEquals(CatalogFullscreenActivity.class.getName(), full.getComponent().getClassName());
			CatalogFullscreenActivity screen = Robolectric.buildActivity(CatalogFullscreenActivity.class, full).setup().get();
			LinearLayout shown = (LinearLayout) screen.findViewById(R.id.fullscreen_images);
			assertEquals(3, shown.getChildCount());
			assertNotNull(((BitmapDrawable) ((ImageView) shown.getChildAt(2)).getDrawable()).getBitmap());
		}
	}

	@Test
	public void everyGallerySlotFillsWhenTheRowImageCameFirstAndOneReplyComesLast() throws Exception {
		shop.reply("products/list", "{\"category\":0,\"products\":[{\"id\":7,\"name\":\"Qulaqlıq\",\"image\":\"q.png\","
				+ "\"on_stock\":\"Y\",\"amount\":\"20.00\",\"currency\":\"AZN\",\"percent\":0}]}");
		// The row image q.png gets the same bytes as g1, so it decodes too.
		shop.replies.put("products/items/small/q.png", shop.replies.get("products/items/small/g1.png"));
		CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, CatalogActivityTest.level(0)).setup().get();
		File files = new File(catalog.getFilesDir(), "products/prods");
		// The row image is on disk under products/prods/small before the row is clicked, so it
		// comes ahead of every gallery image.
		TestShop.await(() -> new File(files, "small/q.png").exists());
		((ListView) catalog.findViewById(R.id.catalog)).performItemClick(CatalogActivityTest.row(catalog, 0), 0, 0);
		shop.reply("products/item", "{\"name\":\"Qulaqlıq\",\"desc\":\"Simsiz\",\"gallery\":[{\"image\":\"g1.png\"},{\"image\":\"g2.png\"},{\"image\":\"g3.png\"}]}");
		// The latch is held under the small g2 path and released only after the other five image
		// files exist, so g2's reply is always the last to arrive.
		shop.held.put("products/items/small/g2.png", new CountDownLatch(1));
		ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(catalog).getNextStartedActivity()).setup().get();
		TestShop.await(() -> Stream.of("small/g1", "small/g3", "big/g1", "big/g2", "big/g3").allMatch(f -> new File(files, f + ".png").exists()));
		shop.held.get("products/items/small/g2.png").countDown();
		TestShop.await(() -> new File(files, "small/g2.png").exists());
		// All three slots, including the one whose small image arrived last, must end up with a
		// bitmap.
		for (int id : new int[] {R.id.product_image3_1, R.id.product_image3_2, R.id.product_image3_3})
			assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap());
	}
}
