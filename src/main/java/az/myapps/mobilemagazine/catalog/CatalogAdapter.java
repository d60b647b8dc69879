/*
 * List adapter for the sub-categories of one CatalogList node. Each row shows the child's name and
 * its small image, or the loading placeholder until that image is ready.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;

public class CatalogAdapter extends ArrayAdapter<CatalogList> {
	static class ViewHolder {
		private TextView txtTitle;
		private ImageView galImg;
	}
	
	private Activity context;
	private CatalogList list;
	
	public CatalogAdapter(Activity context, CatalogList list) {
		// The superclass holds an array copy made now, while getView reads the node's catList by
		// position, so the two must keep the same order and size.
		super(context, R.layout.catalog_row, list.toCatalogArr());
		this.context = context;
		this.list = list;
	}
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		ViewHolder mViewHolder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call, and rowView is ignored.
		View view = inflater.inflate(R.layout.catalog_row, parent, false);
		mViewHolder.txtTitle = (TextView) view.findViewById(R.id.cat_row_txt);
		mViewHolder.txtTitle.setText(list.catList.get(position).name);
		mViewHolder.galImg = (ImageView) view.findViewById(R.id.cat_row_img);
		mViewHolder.galImg.setImageBitmap(list.catList.get(position).getImage());
		view.setTag(mViewHolder);
		return view;
	}

}
