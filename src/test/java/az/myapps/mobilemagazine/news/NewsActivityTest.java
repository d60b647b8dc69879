/*
 * Checks the news screen and the info screen under Robolectric, with the TestShop rule scripting
 * the news reply and recording each request.
 */
package az.myapps.mobilemagazine.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.mobilemagazine.Info;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.TestShop;
import az.myapps.mobilemagazine.utils.Globals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	@Rule
	public final TestShop shop = new TestShop();

	@Test
	public void newsListsTitlesAndTexts() throws Exception {
		shop.reply("news/list", "{\"news\":[{\"title\":\"Endirim\",\"text\":\"<b>10%</b> endirim\"},{\"title\":\"Yeni mağaza\",\"text\":\"Açıldı\"}]}");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list);
		// The adapter is only set once the reply has been parsed, so this wait marks the end of
		// loading.
		TestShop.await(() -> list.getAdapter() != null);
		assertEquals("news/list?lang=az", shop.requests.get(0));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Endirim", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// The news text is HTML, and the row shows it with the tags removed, so "<b>10%</b>
		// endirim" reads "10% endirim".
		assertEquals("10% endirim", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void badRepliesShowTheLoadError() throws Exception {
		// An empty object, an array, no reply and broken JSON must each show the news load error
		// and leave the progress dialog hidden. The toast is reset first so a previous pass cannot
		// satisfy the wait.
		for (String reply : new String[] {"{}", "[]", null, "{bad"}) {
			if (reply == null) shop.replies.remove("news/list"); else shop.reply("news/list", reply);
			ShadowToast.reset();
			Robolectric.buildActivity(NewsActivity.class).setup();
			TestShop.await(() -> "News load error.".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(Globals.progress.isShowing());
		}
	}

	@Test
	public void infoShowsItsText() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		// The content view's first child is a container whose first child is the text view.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) scroll.getChildAt(0)).getText().toString();
		assertEquals(info.getString(R.string.info_text), text);
		assertTrue(text, text.startsWith("Mobil Mağaza"));
	}
}
