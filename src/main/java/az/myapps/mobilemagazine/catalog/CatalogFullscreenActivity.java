/*
 * Fills a horizontal strip with one ImageView for each gallery image of the shared current
 * product. Each view is exactly one display width wide, so three images make a strip three screens
 * long.
 */
package az.myapps.mobilemagazine.catalog;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.Globals;

/**
 * The big gallery images of Globals.cur_prod, one after another across the screen.
 */
public class CatalogFullscreenActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_fullscreen);

		LinearLayout images = (LinearLayout) findViewById(R.id.fullscreen_images);
		int width = Globals.getDisplaySize(this).x;
		// Globals.cur_prod must be set before this screen starts; a null product throws here.
		for (int i = 0; i < Globals.cur_prod.gallery.size(); i++) {
			ImageView galImg = new ImageView(this);
			galImg.setImageBitmap(Globals.cur_prod.getGalBigImage(this, i));
			images.addView(galImg, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
