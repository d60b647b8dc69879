package az.myapps.mobilemagazine.catalog;

import android.content.Context;
import android.graphics.Bitmap;

import az.myapps.mobilemagazine.utils.AllImagiesLoaded;
import az.myapps.mobilemagazine.utils.Globals;
import az.myapps.mobilemagazine.utils.ImageCache;
import az.myapps.mobilemagazine.utils.OneImageLoaded;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product  implements OneImageLoaded {
	
	private boolean image_loaded = false;
	public String on_stock;
	public String amount;
	public String currency;
	public int id; 
	public String name;
	public float percent;
	public ArrayList<String> gallery;
	public String image; // small image name of the product
	public String desc;
	public CatalogList parent;
	Context context;
	private AllImagiesLoaded loaded;
	private int todo;
	// cbType of the row image that CatalogList counts; gallery images count in todo.
	private static final int ROW_IMAGE = 1;
	public float price;
	
	public Product(int id,String name, String image, String on_stock,
			String amount, String currency, String desc, float percent, CatalogList parent) {
		super();
		this.id = id; 
		this.name = name;
		this.image = image;
		this.on_stock = on_stock;
		this.amount = amount;
		this.currency = currency;
		this.desc = desc;
		this.percent = percent;
		this.parent = parent;
		// Discounted price is amount minus percent of it. For example, amount "20" with percent 15
		// gives 20 - 3 = 17.0. A non-numeric amount makes parseFloat throw NumberFormatException.
		price = Float.parseFloat(amount) - Float.parseFloat(amount)*percent/100;
	}

	public void parse(Context context, JSONObject response) throws JSONException {
		this.context = context;
		name = response.getString("name");
		desc =  response.getString("desc");
		
		// The list is reused and cleared, so a second parse replaces the gallery instead of
		// appending to it. With no gallery key the list stays empty but non-null.
		if (gallery==null)
			gallery = new ArrayList<String>();
		else
			gallery.clear();
		
		if (response.has("gallery")) {
		
			JSONArray gal = response.getJSONArray("gallery");
			
			 for (int i = 0; i < gal.length(); i++) {
				JSONObject  oneObject = gal.getJSONObject(i);
				gallery.add(oneObject.getString("image"));
			 }
		}
	}

	public void loadImages(AllImagiesLoaded loaded) {
		this.loaded = loaded;
		
		// small gallery images
		for (String oneImage : gallery) {
			new ImageCache().saveImage("products/prods/small", 
					oneImage
					, "products/items/small/" + oneImage
					,context,this,3);
			todo++;
		}

		// big gallery images
		for (String oneImage : gallery) {
			new ImageCache().saveImage("products/prods/big", 
					oneImage
					, "products/items/big/" + oneImage
					,context,this,2);
			todo++;
		}
	}

	public void loadImage(Context context) {
		new ImageCache().saveImage("products/prods/small", image, "products/items/small/" + image,context,this,ROW_IMAGE);
	}

	public Bitmap getImage(Context context) {
		if (image_loaded) {
			return ImageCache.getImage("products/prods/small",
						image, 
						context,	
						100,
						100
						);
		}
		return Globals.bitmapLoading;
	}
	
	public Bitmap getGalImage(Context context,int position) {
		if (image_loaded) {
			return ImageCache.getImage("products/prods/small", gallery.get(position), 
								context,	
								100,
								100
								);
		}
		return Globals.bitmapLoading;
	}
	
	public Bitmap getGalBigImage(Context context,int position) {
		if (image_loaded) {
			return ImageCache.getImage("products/prods/big", gallery.get(position), 
								context,	
								100,
								100
								);
		}
		return Globals.bitmapLoading;
	}
	
	public Bitmap getBigImage(Context context) {
		if (image_loaded) {
			return ImageCache.getImage("products/prods/big",
						image, 
						context,	
						100,
						100
						);
		}
		return Globals.bitmapLoading;
	}
	
	@Override
	public void oneImageLoaded(int cbType, int loadedResult) {
		// Result 0 marks the images as available and counts the download as finished; result 1
		// only counts it; any other result does neither. Row-image callbacks go to the parent
		// list, and gallery callbacks go to this product's own counter.
		if (loadedResult==0) {
			image_loaded = true;
			if (cbType==ROW_IMAGE) parent.done();
			else done();
		}
		if (loadedResult==1) {
			if (cbType==ROW_IMAGE) parent.done();
			else done();
		}
	}
	
	public void done() {
		todo--;
		if (todo==0)
			loaded.allImagiesLoaded();
	}
	
}
