/*
 * Holds one ordered item's id, name, quantity and price as strings, exactly as the server sent
 * them.
 */
package az.myapps.mobilemagazine.catalog;

public class HistoryProduct {

	String id;
	String name;
	String qnt;
	String price;
	
	public HistoryProduct(String id, String name, String qnt, String price) {
		this.id = id;
		this.name = name;
		this.qnt = qnt;
		this.price = price;
	}
	
}
