/*
 * Feeds CatalogList products into list rows. Each getView inflates a product row, fills in the
 * name, discounted price, discount badge and old price, and sets the row image from
 * Product.getImage, which shows the loading placeholder until that product's image arrives. Rows
 * are looked up by position in list.products, so that list has to match the order of the array
 * handed to the superclass.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;

public class ProductAdapter extends ArrayAdapter<Product>  {
	
	private Activity context;
	private CatalogList list;
	
	public ProductAdapter(Activity context, CatalogList list) {
	    // The item count comes from this array, while getView reads the CatalogList itself.
	    super(context, R.layout.product_row, list.toProductArr());
	    this.context = context;
	    this.list = list;
	 }
	
	  static class ViewHolder {
		 	private TextView txtTitle;
			private TextView price;
			private TextView discount;
			private TextView old_price;
			private View strike;
			private ImageView currency;
		    private ImageView galImg;
		  }

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
		    ViewHolder mViewHolder = new ViewHolder();	
		    // the row is always inflated anew
		    View view = context.getLayoutInflater().inflate(R.layout.product_row, parent, false);
		    Product prod = list.products.get(position);
		    mViewHolder.txtTitle = (TextView) view.findViewById(R.id.prod_row_txt);
		    mViewHolder.txtTitle.setText(prod.name);
		      
		    // This uses the same formula as Product.price. For example, amount "20" with percent
		    // 15 gives 17.0, shown as "17.00" under default-locale formatting.
		    Float price =  Float.parseFloat(prod.amount) - Float.parseFloat(prod.amount)*prod.percent/100;
		    mViewHolder.price = (TextView) view.findViewById(R.id.product_price);
		    mViewHolder.price.setText(String.format("%.2f", price));
		    // A percent under 0.001 counts as no discount, so the discount badge, old price, its
		    // currency sign and strike line are all hidden; otherwise all four are shown.
		    if (prod.percent<0.001) {
		    	mViewHolder.discount = (TextView) view.findViewById(R.id.product_discount);
		    	mViewHolder.discount.setVisibility(View.INVISIBLE);
		    	mViewHolder.old_price = (TextView) view.findViewById(R.id.product_desc);
		    	mViewHolder.old_price.setVisibility(View.INVISIBLE);
		    	mViewHolder.currency = (ImageView) view.findViewById(R.id.prod_row_manat2);
		    	mViewHolder.currency.setVisibility(View.INVISIBLE);
		    	mViewHolder.strike = view.findViewById(R.id.product_strike);
		    	mViewHolder.strike.setVisibility(View.INVISIBLE);
		    } else {
		    	mViewHolder.discount = (TextView) view.findViewById(R.id.product_discount);
		    	mViewHolder.discount.setVisibility(View.VISIBLE);
		    	mViewHolder.old_price = (TextView) view.findViewById(R.id.product_desc);
		    	mViewHolder.old_price.setVisibility(View.VISIBLE);
		    	mViewHolder.currency = (ImageView) view.findViewById(R.id.prod_row_manat2);
		    	mViewHolder.currency.setVisibility(View.VISIBLE);
		    	mViewHolder.strike = view.findViewById(R.id.product_strike);
		    	mViewHolder.strike.setVisibility(View.VISIBLE);
		    }
		      
		    mViewHolder.discount = (TextView) view.findViewById(R.id.product_discount);
		    // The text is set even when hidden. A float percent of 15 prints as "-15.0%", and the
		    // old price shows the raw amount string.
		    mViewHolder.discount.setText("-" + prod.percent + "%");
		    mViewHolder.old_price = (TextView) view.findViewById(R.id.product_desc);
		    mViewHolder.old_price.setText(prod.amount); 
		      
		    mViewHolder.galImg = (ImageView) view.findViewById(R.id.prod_row_img);
		    mViewHolder.galImg.setImageBitmap(prod.getImage(context));
		      
		    view.setTag(mViewHolder);
		    return view;
		}
}
