/*
 * Holds one order-history entry, turning the server's creation time from Unix seconds into
 * "yyyy-MM-dd HH:mm" text in the fixed GMT+4 zone.
 */
package az.myapps.mobilemagazine.catalog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class OneHistory {
    String invoice;
    String total_price;
    String status;
    String created;
    ArrayList<HistoryProduct> products;
    String caption;

    public OneHistory(String invoice, String total_price, String status, String created, ArrayList<HistoryProduct> products, String caption)
    {
        this.invoice=invoice;
        this.total_price=total_price;
        this.status=status;
        // created must be a decimal count of seconds, else Long.parseLong throws
        // NumberFormatException; "0" becomes "1970-01-01 04:00".
        long unixSeconds = Long.parseLong(created);
        Date date = new Date(unixSeconds*1000L);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+4"));
        String formattedDate = sdf.format(date);

        this.created=formattedDate;
        this.products=products;
        this.caption=caption;
    }
}
