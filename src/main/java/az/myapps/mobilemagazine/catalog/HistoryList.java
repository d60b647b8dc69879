/*
 * Parses an order-history reply into a list of orders, each with its line items. It also keeps the
 * server's total_count.
 */
package az.myapps.mobilemagazine.catalog;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryList extends ArrayList<OneHistory> {

	private static final long serialVersionUID = 1L;
	
	HistoryAdapter adapter;
	/**
	 * Taken from the reply as sent and never compared with the number of parsed invoices.
	 */
	int total_count = 0;
	
	public HistoryList(Context context, JSONObject response) throws JSONException {
		total_count = response.getInt("total_count");
	   	JSONArray invoices = response.getJSONArray("invoices");
	   	// Every field read here is required, so a missing one throws JSONException and no list is
	   	// built.
	   	for(int i=0;i<invoices.length();i++){
			JSONObject oneObject = invoices.getJSONObject(i);
			String invoice = oneObject.getString("invoice");
			String total_price = oneObject.getString("total_price");
			String status = oneObject.getString("status");
			String created = oneObject.getString("created");
			// The caption is the name of the first line item. An order with no products keeps an
			// empty caption.
			String caption = "";
			ArrayList<HistoryProduct> productsAr = new ArrayList<HistoryProduct>();
			JSONArray products = oneObject.getJSONArray("products");
		   	for(int iprod=0;iprod<products.length();iprod++){
		   		JSONObject oneProdObject = products.getJSONObject(iprod);
		   		String id = oneProdObject.getString("id");
		   		String name = oneProdObject.getString("name");
		   		if(caption.length() == 0) caption = name;
		   		String qty = oneProdObject.getString("qty");
		   		String price = oneProdObject.getString("price");
		   		HistoryProduct historyProduct = new HistoryProduct(id,name,qty,price);
		   		productsAr.add(historyProduct);
		   	}
		   	OneHistory oneHistory = new OneHistory(invoice,total_price,status,created,productsAr,caption);
		   	add(oneHistory);
	   	}
	}
	
	/**
	 * Copies the orders into an array in list order.
	 */
	public OneHistory[] toArr() {
		OneHistory[] result = new OneHistory[size()];
		int i = 0;
		for(OneHistory oneHistory : this) {
			result[i] = oneHistory;
			i++;
		}
		return result;
	}
    
}
