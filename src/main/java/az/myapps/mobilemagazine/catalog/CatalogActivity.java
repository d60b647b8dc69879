/*
 * Shows one level of the product catalog: the sub-categories of a category, or its products. The
 * level comes from the "cat_id" extra, with 0 for the root. It is taken from the tree cached in
 * Globals.catList when already filled. Otherwise it is fetched from products/list and merged into
 * that tree. Tapping a sub-category starts another instance of this screen for that id, and
 * tapping a product opens ProductDetailActivity. After the first draw, item images are loaded, and
 * the list is drawn again once CatalogList reports them all loaded.
 */
package az.myapps.mobilemagazine.catalog;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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

public class CatalogActivity extends BaseActivity implements AllImagiesLoaded {

	/**
	 * The node shown here is the same object that sits in Globals.catList, so data fetched on this
	 * screen stays cached for later screens.
	 */
	CatalogList currCatalog;
	int currCatId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		
		currCatId = 0;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			currCatId = extras.getInt("cat_id");
		}
		
		// Without a network the screen closes at once, even if a cached tree exists.
		if(!Globals.isNetworkConnected(this)) {
			finish();
		}
		else {			
			if(currCatId > 0)
				currCatalog = Globals.catList == null ? null : Globals.catList.findById(currCatId);
			else
				currCatalog = Globals.catList;
			
			// A sub level that is not in the tree (the tree is gone after a restart) has nothing to
			// show, so the screen closes.
			if(currCatId > 0 && currCatalog == null) {
				finish();
			}
			else if(Globals.catList == null || currCatalog.catList == null || (currCatalog.catList.size() == 0 && currCatalog.products.size() == 0)) {
				loadCatalog();
			}
			else {
				drawCatalog(currCatId);
			}
		}
	}
	
	private void loadCatalog() {
		Globals.showProgress(this);
		// The placeholder bitmap is decoded once and shared by every image that has not loaded
		// yet.
		if(Globals.bitmapLoading == null) {
			Globals.bitmapLoading = BitmapFactory.decodeResource(getResources(),R.drawable.image_loading);
		}
		RequestParams params = new RequestParams();
		params.put("category", currCatId);
		params.put("order", "name_a");
		params.put("lang", "az");
		AppHttpClient.get("products/list", params, new JsonHttpResponseHandler() {
		    @SuppressWarnings("deprecation")
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONArray response) 
		    {
		    	// A JSON array is not the expected reply shape, so it is reported as a load error.
		    	Toast.makeText(CatalogActivity.this,"Catalog list load error.",Toast.LENGTH_SHORT).show();
		    	Globals.progress.dismiss();
		    }
		    
		    @SuppressWarnings("deprecation")
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) 
		    {
		    	try {
		    		if(response.length() == 0) {
				    	Toast.makeText(CatalogActivity.this,"Catalog list load error.",Toast.LENGTH_SHORT).show();
				    	Globals.progress.dismiss();
		    		}
		    		else {
		    			// The parsed node starts with no parent. It either becomes the root (also
		    			// when the root is fetched again) or replaces the cached stub with the same
		    			// id, taking that stub's name, image and parent.
		    			currCatalog = new CatalogList(CatalogActivity.this,response,null);
		    			if(Globals.catList == null || currCatId == 0) {
		    				Globals.catList = currCatalog;
		    				currCatalog.parent = null;
		    			}
		    			else {
		    				Globals.catList.replaceById(currCatId, currCatalog);
		    			}
		    			// The list is drawn first with placeholders, then image loads start. This
		    			// activity is the listener that redraws when they are all done.
		    			drawCatalog(currCatId);
		    			Globals.progress.dismiss();
		    			currCatalog.loadImages(CatalogActivity.this);
		    		}
		    	}
				catch(JSONException e) {
					e.printStackTrace();
					Toast.makeText(CatalogActivity.this,"Catalog list load error. "+e.getMessage(),Toast.LENGTH_SHORT).show();
					Globals.progress.dismiss();
				}
		    }
		    
		    @SuppressWarnings("deprecation")
			@Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) 
		    {
		    	Toast.makeText(CatalogActivity.this,"Catalog list load error.",Toast.LENGTH_SHORT).show();
		    	Globals.progress.dismiss();
		    	super.onFailure(statusCode, headers, responseString, throwable);
		    }
		    
		    // No reply (a network failure) or a reply that is not valid JSON arrives here.
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) 
		    {
		    	onFailure(statusCode, headers, (String) null, throwable);
		    }
		    
		});
	}
	
	private void drawCatalog(int cat_id) {
		// Each call builds fresh adapters, so drawing again after the images load makes every row
		// fetch its bitmap anew.
		if(currCatalog.catList.size() > 0) {
			currCatalog.catAdapter = new CatalogAdapter(CatalogActivity.this, currCatalog);
			ListView list = (ListView) findViewById(R.id.catalog);
			list.setAdapter(currCatalog.catAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
			    	// Only the tapped child's id is passed on. The new screen finds that child in
			    	// the shared tree and fetches it if it is still a stub.
			    	Intent intent = new Intent(getBaseContext(), CatalogActivity.class);
			    	intent.putExtra("cat_id", currCatalog.catList.get(position).cat_id);
			    	startActivity(intent);
			    }
			});
			currCatalog.catAdapter.notifyDataSetChanged();
		}
		// Both branches use the same ListView. If a node has both sub-categories and products,
		// this adapter and click listener replace the category ones, so only products are shown.
		if(currCatalog.products.size() > 0) {
			currCatalog.prodAdapter = new ProductAdapter(CatalogActivity.this, currCatalog);
			ListView list = (ListView) findViewById(R.id.catalog);
			list.setAdapter(currCatalog.prodAdapter);
			list.setOnItemClickListener(new OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
			    	Intent intent = new Intent(getBaseContext(), ProductDetailActivity.class);
			    	intent.putExtra("prod_id", currCatalog.products.get(position).id);
			    	startActivity(intent);
			    }
			});
			currCatalog.prodAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * CatalogList calls this when its pending image count reaches zero. Redrawing swaps the
	 * placeholders for the loaded bitmaps.
	 */
	@Override
	public void allImagiesLoaded() {
		drawCatalog(currCatId);
		Globals.progress.dismiss();
	}

}
