/*
 * loadNews shows the shared progress dialog and asks the server for the news list. Its handler
 * then either draws the list or shows a toast, and every path, good or bad, dismisses the dialog.
 * drawList turns the news array into rows for a stock two-line ListView.
 */
package az.myapps.mobilemagazine.news;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.AppHttpClient;
import az.myapps.mobilemagazine.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the shop's news: each item's title with its text.
 */
public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        loadNews();
    }

    void loadNews()
    {
        Globals.showProgress(this);

        RequestParams params = new RequestParams();
        // The language is always az, and the path is relative to AppHttpClient's base address.
        params.put("lang", "az");

        AppHttpClient.get("news/list", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // An empty object {} counts as an error. A non-empty object without a news
                    // array throws into the catch below.
                    if (response.length() == 0)
                    {
                        Toast.makeText(NewsActivity.this, "News load error.", Toast.LENGTH_SHORT).show();
                        Globals.progress.dismiss();
                    }
                    else
                    {
                        // drawList runs before the dismiss, so a JSONException from it, such as an
                        // item without a title, also reaches the catch.
                        drawList(response.getJSONArray("news"));
                        Globals.progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewsActivity.this, "News load error. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Globals.progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                Toast.makeText(NewsActivity.this, "News load error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(NewsActivity.this, "News load error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // No reply (a network failure) or a reply that is not valid JSON arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards with a null body so both kinds of failure share the toast and dismiss
                // above.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }

    /**
     * Each item becomes a map whose title and text keys SimpleAdapter binds to text1 and text2. An
     * empty array gives an empty list.
     */
    void drawList(JSONArray news) throws JSONException
    {
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (int i = 0; i < news.length(); i++) {
            JSONObject oneObject = news.getJSONObject(i);
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", oneObject.getString("title"));
            // fromHtml drops tags and decodes entities, so <b>Sale</b> &amp; more shows as Sale &
            // more.
            row.put("text", Globals.stripHtml(oneObject.getString("text")));
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "text"}, new int[] {android.R.id.text1, android.R.id.text2}));
    }
}
