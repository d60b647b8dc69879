/*
 * Shows one product's details, looked up by the prod_id extra in the catalog tree held in Globals.
 * If the gallery has not been fetched yet, loadProduct requests the item from the server, parses
 * it into the Product, draws the text and then starts the gallery downloads. Product calls
 * allImagiesLoaded back once those finish, which picks a one-, two- or three-image layout by
 * gallery size. The count chosen in a dialog drives the total price and is passed with prod_id to
 * NewOrderActivity. Tapping the image hands the product to CatalogFullscreenActivity through
 * Globals.cur_prod.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.AllImagiesLoaded;
import az.myapps.mobilemagazine.utils.AppHttpClient;
import az.myapps.mobilemagazine.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements AllImagiesLoaded {

	Product prod; 
	int prod_id;
	
	/**
	 * These are three alternative image layouts; onCreate and every draw method leave exactly one
	 * of them visible.
	 */
	LinearLayout ll_images1;
	LinearLayout ll_images2;
	LinearLayout ll_images3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		prod_id = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave prod_id at 0.
			prod_id = extras.getInt("prod_id");
		}
		
		ll_images1 = (LinearLayout)findViewById(R.id.product_image1);
		ll_images2 = (LinearLayout)findViewById(R.id.product_image2);
		ll_images3 = (LinearLayout)findViewById(R.id.product_image3);
		
		ll_images1.setVisibility(View.VISIBLE);
		ll_images2.setVisibility(View.GONE);
		ll_images3.setVisibility(View.GONE);
				
		TextView tv_temp1 = (TextView)findViewById(R.id.desc);
		tv_temp1.setText("");
		prod = Globals.catList == null ? null : Globals.catList.findProductById(prod_id);
		// Fills the count choices "1" to "100" for the count dialog; the array is a field
		// initialiser, so it already exists at this point.
		for (int i=0;i<100;i++) 
			cnts[i] = Integer.toString(i+1);
		
		// A product that is not in the tree (the tree is gone after a restart) has nothing to show,
		// so the screen closes. A null gallery means details were never fetched. parse always
		// leaves it non-null, so a later visit draws from memory.
		if (prod == null)
			finish();
		else if (prod.gallery==null) 
			loadProduct();
		else {
			drawProduct();
		}
		
	}
	
	final String[] cnts = new String[100];

	void loadProduct() {
		
		// run query
		Globals.showProgress(this);
		// Product getters return this placeholder until an image arrives, so it is decoded once,
		// before any drawing, and then shared.
		if (Globals.bitmapLoading==null) 
			Globals.bitmapLoading = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading);
		RequestParams params = new RequestParams();
		params.put("id", prod_id);
		// The item is requested with the az language parameter.
		params.put("lang", "az");	
		AppHttpClient.get("products/item", params, new JsonHttpResponseHandler() {
		    
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		    	// An array reply is not the expected item object, so it is treated as a failure.
		    	Toast.makeText(ProductDetailActivity.this, "Product load error.", Toast.LENGTH_SHORT).show();
		    	Globals.progress.dismiss();
		    }
		    
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		    	
		    	try {
		    		if (response.length()==0) {
		    			Toast.makeText(ProductDetailActivity.this, "Product load error.", Toast.LENGTH_SHORT).show(); 
		    			Globals.progress.dismiss();
		    		} else {
		    			// parse throws JSONException when name or desc is missing, which lands in
		    			// the catch below and shows the message.
		    			prod.parse(ProductDetailActivity.this,response);
		    			// Drawing comes before loadImages, so the text appears at once with
		    			// placeholder images; the later allImagiesLoaded callback redraws the
		    			// gallery with the downloaded images.
		    			drawProduct(); 
		    			
		    			Globals.progress.dismiss();
		    			prod.loadImages(ProductDetailActivity.this);
		    		}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ProductDetailActivity.this, "Product load error. " + e.getMessage(), Toast.LENGTH_SHORT).show();
					Globals.progress.dismiss();
				}
		    }
		    
		    @Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	Toast.makeText(ProductDetailActivity.this, "Product load error.", Toast.LENGTH_SHORT).show();
		    	Globals.progress.dismiss();
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }
		    
		    // No reply (a network failure) or a reply that is not valid JSON arrives here.
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		    	// The cast selects the String overload above, so both failure paths show the same
		    	// toast and dismiss the progress dialog.
		    	onFailure(statusCode, headers, (String) null, throwable);
		    }
		});
	}
	
	void drawProduct() {
		 TextView txtTitle = (TextView) findViewById(R.id.prod_row_txt);
		 txtTitle.setText(prod.name);
		 
		 TextView tvPrice = (TextView) findViewById(R.id.product_price);
		 // For example, a price of 17.0 shows as "17.00 AZN".
		 tvPrice.setText(String.format("%.2f", prod.price) + " AZN");
		 
		 TextView tvCntCapt = (TextView) findViewById(R.id.prod_cnt_capt);
		 // One specific product name gets a different caption on the count field.
		 if (prod.name.equals("InfoCity"))
			 tvCntCapt.setText("Ay:");
		 else 
			 tvCntCapt.setText("Sayı:");
		 
		 TextView tvcnt = (TextView) findViewById(R.id.prod_cnt_txt);
		 
		 TextView tvTotalPrice = (TextView) findViewById(R.id.total_price);
		 // On first draw the total pairs the count text from the layout with the unit price;
		 // countSelect later recomputes it as price times count.
		 tvTotalPrice.setText(tvcnt.getText()  + " ədəd = " + String.format("%.2f", prod.price)  + " AZN");
		 
		 int visibility = View.INVISIBLE;
		 // Only on_stock "Y" shows the count picker, buy image and availability text. Any other
		 // value hides them and shows the out-of-stock image and string.
		 if (prod.on_stock.equals("Y")) {
			  visibility = View.VISIBLE;
			  ImageView iv_ambarda = (ImageView) findViewById(R.id.ambarda_image);
			  iv_ambarda.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ambarda));
			  TextView tv_ambarda = (TextView) findViewById(R.id.ambarda_txt);
			  tv_ambarda.setText(getResources().getString(R.string.ambarda));
		  } else {
			  ImageView galImg = (ImageView) findViewById(R.id.ambarda_image);
			  galImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ambarda_yox));
			  TextView tv_ambarda = (TextView) findViewById(R.id.ambarda_txt);
			  tv_ambarda.setText(getResources().getString(R.string.ambarda_yox));
		  }
		  
		  ImageView iv_temp;
		  iv_temp=(ImageView)findViewById(R.id.prod_cnt);
		  iv_temp.setVisibility(visibility);
		  tvcnt.setVisibility(visibility);
		  
		  iv_temp=(ImageView)findViewById(R.id.almaq_image);
		  iv_temp.setVisibility(visibility);
		  TextView tv_temp;
		  tv_temp=(TextView)findViewById(R.id.avalibility);
		  tv_temp.setVisibility(visibility);
		  
		  TextView tv_temp1 = (TextView)findViewById(R.id.desc);
		  tv_temp1.setText(prod.desc);
		  // Draws the gallery straight away. On a first load the images are still placeholders,
		  // and the Product callback calls allImagiesLoaded again once the downloads finish. An
		  // empty gallery leaves the single-image layout from onCreate without drawing into it.
		  if (prod.gallery.size()>0) 
			  allImagiesLoaded();
		 
	}
	
	void fullScreen() {
		// The fullscreen screen receives the product through this shared global, not through the
		// intent.
		Globals.cur_prod = prod;
		Intent i = new Intent(this, CatalogFullscreenActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	}
	
	public void imageClick(View v) {
		// small image click opens the full screen activity
		fullScreen();
	}
	
	public void countSelect(View v) {
		AlertDialog.Builder cntBuilder = new AlertDialog.Builder(this)
		.setSingleChoiceItems(cnts, 0, null)
	   .setItems(cnts, new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	           dialog.dismiss();
	           // The count is read from the list's checked position. For example, a price of 17.0
	           // and a count of 3 give "3 ədəd = 51.00 AZN".
	           int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
	     	   TextView tv_temp = (TextView) findViewById(R.id.prod_cnt_txt);
	     	   tv_temp.setText(cnts[selectedPosition]);
	     	  int cnt = Integer.parseInt(cnts[selectedPosition]);
	     	  
	     	  TextView tvTotalPrice = (TextView) findViewById(R.id.total_price);
	     	  tvTotalPrice.setText(tv_temp.getText() + " ədəd = " + String.format("%.2f", prod.price*cnt)  + " AZN");
	       }
	   });
		cntBuilder.show();
	}
	
	public void buyClick(View v) {
		// go to NewOrderActivity with prod_id and cnt
		
		Intent myIntent = new Intent(this,NewOrderActivity.class);
		myIntent.putExtra("prod_id", prod_id);
		
		TextView tv_temp = (TextView) findViewById(R.id.prod_cnt_txt);
	    // The count is parsed from the shown text, so that text must stay a plain integer;
	    // anything else throws NumberFormatException.
	    int cnt = Integer.parseInt((String) tv_temp.getText());
	    	
		myIntent.putExtra("cnt", cnt);
		startActivity(myIntent);
	}


	@Override
	public void allImagiesLoaded() {
		// A gallery of one draws the product's own small image, not the gallery entry. Two draws
		// both gallery images, more than two draws only the first three, and zero draws nothing.
		if (prod.gallery.size()==1) {
			draw1Images();
		}
		
		if (prod.gallery.size()==2) {
			draw2Images();
		}
		
		if (prod.gallery.size()>2) {
			draw3Images();
		}
		
	}


	private void draw1Images() {
		ll_images1.setVisibility(View.VISIBLE);
		ll_images2.setVisibility(View.GONE);
		ll_images3.setVisibility(View.GONE);
		ImageView galImg = (ImageView) findViewById(R.id.product_image);
  		galImg.setImageBitmap(prod.getImage(this));
	}


  	private void draw2Images() {
  		ll_images1.setVisibility(View.GONE);
		ll_images2.setVisibility(View.VISIBLE);
		ll_images3.setVisibility(View.GONE);
		
		ImageView galImg = (ImageView) findViewById(R.id.product_image2_1);
  		galImg.setImageBitmap(prod.getGalImage(this, 0));
  		
  		ImageView galImg1 = (ImageView) findViewById(R.id.product_image2_2);
  		galImg1.setImageBitmap(prod.getGalImage(this, 1));
	}

  	private void draw3Images() {
  		ll_images1.setVisibility(View.GONE);
		ll_images2.setVisibility(View.GONE);
		ll_images3.setVisibility(View.VISIBLE);
		
		ImageView galImg = (ImageView) findViewById(R.id.product_image3_1);
  		galImg.setImageBitmap(prod.getGalImage(this, 0));
  		
  		ImageView galImg1 = (ImageView) findViewById(R.id.product_image3_2);
  		galImg1.setImageBitmap(prod.getGalImage(this, 1));
  		
  		ImageView galImg2 = (ImageView) findViewById(R.id.product_image3_3);
  		galImg2.setImageBitmap(prod.getGalImage(this, 2));
	}

}
