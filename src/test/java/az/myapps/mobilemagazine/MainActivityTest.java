/*
 * Checks MainActivity's routing: each menu button starts its screen, and a msg extra opens
 * DialogActivity once, with the text escaped.
 */
package az.myapps.mobilemagazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import az.myapps.mobilemagazine.catalog.CatalogActivity;
import az.myapps.mobilemagazine.catalog.OrderHystory;
import az.myapps.mobilemagazine.news.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachMenuButtonStartsItsScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons and screens are parallel arrays, so index i of one must belong to index i of the
		// other.
		int[] buttons = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4};
		Class<?>[] screens = {CatalogActivity.class, OrderHystory.class, NewsActivity.class, Info.class};
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the catalog button must open the root level, cat_id 0. The -1 default makes a
			// missing extra fail.
			if (i == 0) assertEquals(0, started.getIntExtra("cat_id", -1));
		}
	}

	@Test
	public void pushMessageIsShownOnceEscaped() {
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("az.myapps.mobilemagazine", MainActivity.class.getName());
		intent.putExtra("msg", "<b>Endirim</b>");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Intent dialog = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());

		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
		String page = shadowOf((WebView) shown.findViewById(R.id.web)).getLastLoadData().data;
		// The tags must appear as entities in the page, so the message is displayed as text rather
		// than rendered.
		assertTrue(page, page.contains("&lt;b&gt;Endirim&lt;/b&gt;"));

		// A pause and resume must start nothing, so a message is shown only the first time.
		controller.pause().resume();
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
