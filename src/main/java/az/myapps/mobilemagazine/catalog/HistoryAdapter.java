/*
 * List adapter for past orders. Each row shows the order caption, the creation text and the total
 * price with HTML stripped, plus an icon chosen from the order status.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.Globals;

public class HistoryAdapter extends ArrayAdapter<OneHistory> {
	static class ViewHolder {
		private TextView txtTitle;
		private TextView txtDetail;
		private ImageView imageView;
	}
	
	Activity context;
	HistoryList list;
	
	public HistoryAdapter(Activity context, HistoryList list, AssetManager assets) {
		// The HistoryList itself is passed as the adapter's data, so the superclass and getView
		// read the same items.
		super(context, R.layout.history_row, list);
		this.context = context;
		this.list = list;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// A new row is inflated on every call, and rowView is ignored.
		ViewHolder mViewHolder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		View view = inflater.inflate(R.layout.history_row, parent, false);
		mViewHolder.txtTitle = (TextView) view.findViewById(R.id.prod_row_txt);
		mViewHolder.txtTitle.setText(list.get(position).caption);
		mViewHolder.txtDetail = (TextView) view.findViewById(R.id.product_desc);
		mViewHolder.txtDetail.setText(Globals.stripHtml(list.get(position).created));
		// txtDetail is reused: it first fills the date field, then is pointed at the price field.
		mViewHolder.txtDetail = (TextView) view.findViewById(R.id.product_price);
		mViewHolder.txtDetail.setText(Globals.stripHtml(list.get(position).total_price));
		mViewHolder.imageView = (ImageView) view.findViewById(R.id.prod_row_img);
		Resources res = context.getResources();
		// The processing icon is the default, so any status not listed below keeps it. Complete
		// and Success share the complete icon, while Fail and Reversed each have their own.
		// Example: the status "Success" ends with the complete icon.
		mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.processing));
		if(list.get(position).status.equals("Complete")) mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.complete));
		if(list.get(position).status.equals("Processing")) mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.processing));
		if(list.get(position).status.equals("Fail")) mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.fail));
		if(list.get(position).status.equals("Success")) mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.complete));
		if(list.get(position).status.equals("Reversed")) mViewHolder.imageView.setImageDrawable(res.getDrawable(R.drawable.reversed));
		view.setTag(mViewHolder);
		return view;
	}
}
