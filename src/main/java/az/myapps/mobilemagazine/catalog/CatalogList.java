/*
 * A node of the catalog tree: a category with its sub-categories and products, built either from a
 * server reply or as a stub from its parent's listing. Nodes are found and swapped by id across
 * the tree, so a fetched category replaces its stub in place. The node also tracks image downloads
 * for its direct children. loadImages counts the loads it starts, each child's callback reports to
 * its parent through done, and the last one notifies the AllImagiesLoaded listener.
 */
package az.myapps.mobilemagazine.catalog;

import android.content.Context;
import android.graphics.Bitmap;

import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.AllImagiesLoaded;
import az.myapps.mobilemagazine.utils.Globals;
import az.myapps.mobilemagazine.utils.ImageCache;
import az.myapps.mobilemagazine.utils.OneImageLoaded;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogList implements OneImageLoaded {
	public int cat_id;
	public String name;
	public String image;
	private boolean image_loaded = false;
	public CatalogAdapter catAdapter;
	public ProductAdapter prodAdapter;
	public CatalogList parent;
	public ArrayList<CatalogList> catList;
	public ArrayList<Product> products;
	private Context context;
	/**
	 * Number of child image loads still pending. loadImages raises it and done lowers it.
	 */
	private int todo;
	private AllImagiesLoaded loaded;
	
	/**
	 * Stub constructor. catList and products stay null, which findById, replaceById and
	 * CatalogActivity treat as a category not yet fetched.
	 */
	public CatalogList(Context context, int cat_id, String name, String image, CatalogList parent) {
		this.context = context;
		this.cat_id = cat_id;
		this.name = name;
		this.image = image;
		this.parent = parent;
	}
	
	public CatalogList(Context context, JSONObject response, CatalogList parent) throws JSONException {
		catList = new ArrayList<CatalogList>();
		products = new ArrayList<Product>();
		this.parent = parent;
    	this.context = context;
    	this.cat_id = response.getInt("category");
    	// Only the root gets a name here. Other fetched nodes take their name from the stub they
    	// replace in replaceById.
    	if(this.cat_id == 0) this.name = context.getResources().getString(R.string.button1_text);
    	if(response.has("categories")) {
    		JSONArray cats = response.getJSONArray("categories");
        	for(int i=0;i<cats.length();i++){
				JSONObject oneObject = cats.getJSONObject(i);
				int id = oneObject.getInt("id");
				String name = oneObject.getString("name");
				String image = oneObject.getString("image");
				CatalogList newCat = new CatalogList(context, id, name, image, this);
				catList.add(newCat);
			}
    	}
    	if(response.has("products")) {
	    	JSONArray prods = response.getJSONArray("products");
	    	for(int i=0;i<prods.length();i++){
				JSONObject oneObject = prods.getJSONObject(i);
				int id = oneObject.getInt("id");
				String name = oneObject.getString("name");
				String image = oneObject.getString("image");
				String on_stock = oneObject.getString("on_stock");
				String amount = oneObject.getString("amount");
				String currency = oneObject.getString("currency");
				String desc = "";
				// desc is optional. Every other product field must be present, or JSONException is
				// thrown and the whole node fails to build.
				if(oneObject.has("desc")) {
					desc = oneObject.getString("desc");
				}
				float percent = (float) oneObject.getDouble("percent");
				Product prod = new Product(id,name,image,on_stock,amount,currency,desc,percent,this);
				products.add(prod);
			}
    	}
	}
	
	public CatalogList[] toCatalogArr() {
		CatalogList[] result = new CatalogList[catList.size()];
		int i = 0;
		for(CatalogList oneCat : catList) {
			result[i] = oneCat;
			i++;
		}
		return result;
	}
	
	public Product[] toProductArr() {
		Product[] result = new Product[products.size()];
		int i = 0;
		for(Product prod : products) {
			result[i] = prod;
			i++;
		}
		return result;
	}
	
	/**
	 * Depth-first search through this node's products first, then each sub-category in order.
	 * Returns null when nothing matches.
	 */
	public Product findProductById(int id) {
		Product result = null;
		if(products != null) {
			for(Product prod : products ) {
				if(prod.id == id) {
					return prod;
				}
			}
		}
		if(catList != null) {
			for(CatalogList cat : catList) {
				if((result = cat.findProductById(id)) != null) break;
			}
		}
		return result;
	}
	
	/**
	 * Checks direct children first, then searches each child's subtree in order. The node's own id
	 * is never compared, so this cannot return the node it is called on.
	 */
	public CatalogList findById(int id) {
		// sub-categories that were never loaded have no list of their own
		if(catList == null) return null;
		CatalogList result = null;
		CatalogList cat;
		for(Iterator<CatalogList> iter = catList.iterator(); iter.hasNext(); ) {
			cat = iter.next();
			if(cat.cat_id == id) {
				result = cat;
				break;
			}
		}
		if(result == null) {
			for(Iterator<CatalogList> iter = catList.iterator(); iter.hasNext(); ) {
				cat = iter.next();
				if((result = cat.findById(id)) != null) break;
			}
		}
		return result;
	}
	
	/**
	 * Replaces the first direct child with this id, copying the stub's name, image, parent and
	 * load flag into the new node. Otherwise it recurses into every child, and stubs with no list
	 * of their own end that branch.
	 */
	public void replaceById(int id, CatalogList toCatList) {
		if(catList != null) {
			CatalogList cat;
			for(int i=0; i<catList.size(); i++ ) {
				if(catList.get(i).cat_id == id) {
					toCatList.name = catList.get(i).name;
					toCatList.image = catList.get(i).image;
					toCatList.parent = catList.get(i).parent;
					toCatList.image_loaded = catList.get(i).image_loaded;
					catList.set(i, toCatList);
					return;
				}
			}
			for(Iterator<CatalogList> iter = catList.iterator(); iter.hasNext(); ) {
				cat = iter.next();
				if(cat != null) cat.replaceById(id, toCatList);
			}
		}
	}
	
	public void loadImages(AllImagiesLoaded loaded) {
		this.loaded = loaded;
		for(Product oneProd : products) {
			if(oneProd.image.length() > 0) {
				oneProd.loadImage(context);
				todo++;
			}
		}
		for(CatalogList oneCat : catList){
			if(oneCat.image.length() > 0) {
				oneCat.loadImage();
				todo++;
			}
		}
	}
	
	public void loadImage() {
		// The image is stored under products/cats/small, and this node is passed as the callback
		// that receives oneImageLoaded.
		new ImageCache().saveImage("products/cats/small", image, "products/cats/small/"+image, context, this, 3);
	}
	
	/**
	 * The shared placeholder is returned until the download has succeeded. After that, the cached
	 * file is read.
	 */
	public Bitmap getImage() {
		return image_loaded ? ImageCache.getImage("products/cats/small", image, context, 100, 100) : Globals.bitmapLoading;
	}
	
	@Override
	public void oneImageLoaded(int cbType, int loadedResult) {
		if(loadedResult == 0) {
			image_loaded = true;
			parent.done();
		}
		if(loadedResult == 1) {
			parent.done();
		}
		
	}
	
	/**
	 * Called once per finished child load. The listener fires when the count drops to exactly
	 * zero.
	 */
	public void done() {
		todo--;
		if(todo == 0) {
			loaded.allImagiesLoaded();
		}
	}
}
