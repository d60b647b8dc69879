/*
 * Shows this device's order history fetched from order/history with its ANDROID_ID, and deletes
 * one entry by a left swipe or all entries through the menu. The loaded list lives in
 * Globals.historyList, whose adapter is created by drawList and which both delete paths change. A
 * single delete removes the entry locally first and reinserts it at the same index if the server
 * call fails. A full clear drops Globals.historyList and closes the screen only once the server
 * answers with an object. Both confirmation dialogs use one listener for their two buttons,
 * branching on the button code.
 */
package az.myapps.mobilemagazine.catalog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import az.myapps.mobilemagazine.BaseActivity;
import az.myapps.mobilemagazine.R;
import az.myapps.mobilemagazine.utils.AppHttpClient;
import az.myapps.mobilemagazine.utils.Globals;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHystory extends BaseActivity {

    /**
     * Set only in drawList, after the history has loaded.
     */
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_hystory);

        // Runs after setContentView, because the reply handler reaches the list view through
        // drawList.
        loadHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.product_history_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId())
        {
            // Passes null because removeHistory ignores its view argument.
            case R.id.miremoveall:
                removeHistory(null);
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    void loadHistory()
    {
        // Shows the shared progress dialog; each response path below dismisses it.
        Globals.showProgress(this);
        if (Globals.bitmapLoading == null)
            Globals.bitmapLoading =  BitmapFactory.decodeResource(getResources(), R.drawable.image_loading);

        RequestParams params = new RequestParams();
        // Asks for the first 20 entries (offset 0, limit 20) over all statuses and days.
        params.put("status", "All"  );
        params.put("offset", "0" );
        params.put("limit", "20"  );
        params.put("lang", "az"  );
        params.put("days", "All"  );
        String deviceId = android.provider.Settings.Secure.getString(
                getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        params.put("uuid", deviceId  );

        AppHttpClient.get("order/history", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = "";
                    // A missing or null "status" leaves the empty string, which counts as success;
                    // only the exact value "error" is rejected.
                    if (!response.isNull("status"))
                        status = response.getString("status");

                    if (status.equals("error"))
                    {
                        Toast.makeText(OrderHystory.this, "History load error.", Toast.LENGTH_SHORT).show();
                        Globals.progress.dismiss();
                    }
                    else
                    {
                        // The parsed list replaces any earlier one in Globals, and drawList binds
                        // it to the ListView.
                        Globals.historyList = new HistoryList(OrderHystory.this, response);
                        drawList();

                        Globals.progress.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderHystory.this, "History load error. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    Globals.progress.dismiss();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                // An array reply is not the expected object, so it is shown as a load error.
                Toast.makeText(OrderHystory.this, "History load error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(OrderHystory.this, "History load error.", Toast.LENGTH_SHORT).show();
                Globals.progress.dismiss();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            // No reply (a network failure) or a reply that is not valid JSON arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Forwards to the string variant, so both failure kinds show the same message.
                onFailure(statusCode, headers, (String) null, throwable);
            }
        });
    }


    /**
     * Must run after Globals.historyList is set, since the new adapter is stored on that object.
     */
    void drawList(){
        Globals.historyList.adapter = new HistoryAdapter(OrderHystory.this, Globals.historyList, getAssets());

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(Globals.historyList.adapter);

        // Right swipes are ignored; a left swipe slides the reported row out and asks for
        // confirmation.
        list.setOnTouchListener(new OnSwipeTouchListener(OrderHystory.this) {
            @Override
            public void onSwipeRight(int position) {

            }
            @Override
            public void onSwipeLeft(int position) {
                // For a row that is off screen, getViewByPosition returns a view detached from the
                // list, so the slide has no visible effect there.
                View rowView = getViewByPosition(position, (ListView) findViewById(R.id.list));
                slideOutView(rowView);

                // Both answers end in notifyDataSetChanged, so the list is redrawn from its data
                // after the row was hidden by the slide.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // remove locally first, put the entry back if the server call fails
                                final OneHistory deletingHistory = Globals.historyList.get(position);
                                Globals.historyList.remove(position);
                                Globals.historyList.adapter.notifyDataSetChanged();

                                RequestParams params = new RequestParams();
                                // The server picks the order by its invoice together with the
                                // device id.
                                params.put("invoice", deletingHistory.invoice  );
                                String deviceId = android.provider.Settings.Secure.getString(
                                        getContentResolver(),
                                        android.provider.Settings.Secure.ANDROID_ID);
                                params.put("uuid", deviceId  );

                                AppHttpClient.post("order/delete-order", params, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    }
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                                        Toast.makeText(OrderHystory.this, "Remove error.", Toast.LENGTH_SHORT).show();
                                        // Reinserting at position assumes the list has not changed
                                        // since the removal.
                                        Globals.historyList.add(position, deletingHistory);
                                        Globals.historyList.adapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Toast.makeText(OrderHystory.this, "Remove error.", Toast.LENGTH_SHORT).show();
                                        super.onFailure(statusCode, headers, responseString, throwable);

                                        Globals.historyList.add(position, deletingHistory);
                                        Globals.historyList.adapter.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        // Forwards to the string variant, which also restores the
                                        // entry.
                                        onFailure(statusCode, headers, (String) null, throwable);
                                    }
                                });
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No data changes on refusal; the redraw follows the row having
                                // been hidden by the slide animation.
                                Globals.historyList.adapter.notifyDataSetChanged();
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(OrderHystory.this)
                        .setMessage("Tarixçə silinsin?").setPositiveButton("Təsdiq", dialogClickListener)
                        .setNegativeButton("İmtina", dialogClickListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // back or a tap outside the dialog refuses like İmtina
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialogClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }).show();

            }
        });
        // Redraws the list now that the adapter is attached.
        Globals.historyList.adapter.notifyDataSetChanged();

    }
    /**
     * Visible rows are taken from the ListView's children by their offset from the first visible
     * position. With positions 5 to 9 on screen, position 7 is child 2. Any other position gets a
     * new view from the adapter that is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With no children this is first - 1, so every position takes the adapter branch.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void slideOutView(View v)
    {
        // slide the row out to the left and hide it when the animation ends
        Animation slideOut = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out_left);
        // Without an animation the row is left as it is.
        if (slideOut != null)
        {
            slideOut.setAnimationListener(new ViewAnimationListener(v)
            {
                @Override
                protected void onAnimationStart(View view, Animation animation)
                {
                }

                @Override
                protected void onAnimationEnd(View view, Animation animation)
                {
                    // GONE hides the row and frees its space in the layout.
                    view.setVisibility(View.GONE);
                }
            });
            v.startAnimation(slideOut);
        }
    }

    /**
     * Adapts Animation.AnimationListener so subclasses get the view the animation runs on,
     * captured at construction, in their start and end callbacks; repeat events are dropped.
     */
    private abstract class ViewAnimationListener implements Animation.AnimationListener
    {
        private final View view;

        protected ViewAnimationListener(View view)
        {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            onAnimationStart(view, animation);
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            onAnimationEnd(view, animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
            //nothing
        }

        protected abstract void onAnimationStart(final View view, final Animation animation);

        protected abstract void onAnimationEnd(final View view, final Animation animation);

    }

    /**
     * Clears the whole history on the server after confirmation. It does nothing when the list was
     * not loaded or is already empty.
     */
    public void removeHistory(View v)
    {

        if (Globals.historyList == null || Globals.historyList.size() == 0)
            return;

            // Only the confirm button sends the request; the negative button matches no case and
            // has no effect.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            RequestParams params = new RequestParams();
                            String deviceId = android.provider.Settings.Secure.getString(
                                    getContentResolver(),
                                    android.provider.Settings.Secure.ANDROID_ID);
                            params.put("uuid", deviceId  );
                            // The local list stays as it is until the server answers; on an array
                            // reply or a failure only a toast is shown.
                            AppHttpClient.post("order/history-clear", params, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    // Nulling the shared list makes removeHistory return early
                                    // until history is loaded again.
                                    Globals.historyList = null;
                                    OrderHystory.this.finish();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                                    Toast.makeText(OrderHystory.this, "Remove error.", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    Toast.makeText(OrderHystory.this, "Remove error.", Toast.LENGTH_SHORT).show();
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                }
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    onFailure(statusCode, headers, (String) null, throwable);
                                }
                            });

                            break;
                    }
                }
            };
            new AlertDialog.Builder(this).setMessage("Tarixçə tam silinsin?").setPositiveButton("Təsdiq", dialogClickListener)
                    .setNegativeButton("İmtina", dialogClickListener).show();

    }
}
