/*
 * Shows recorded stats in a list, or a placeholder image and two labels when the list is empty. A
 * content observer registered on the stats URI rebuilds the adapter whenever the stats data
 * changes, for example after the settings screen clears all stat events. The options menu offers a
 * log screen, and its item is shown only while the current adapter has rows.
 */
package com.tallazo.android.sleep.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallazo.android.sleep.R;
import com.tallazo.android.sleep.provider.StatsProvider;
import com.tallazo.android.sleep.widget.StatsListViewAdapter;

public class StatsActivity extends BaseAdActivity {
    
    /**
     * Created in onCreate; used both to deliver observer callbacks and to run the adapter rebuild.
     */
    private Handler handler;
    
    private ListView statsListView;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyPrimaryTextView;
    private TextView emptySecondaryTextView;
    
    private StatsListViewAdapter statsListViewAdapter;
    
    private StatsContentObserver statsContentObserver;
    /**
     * Rather than refreshing the current adapter, each change notice installs a new adapter. The
     * new adapter also becomes the click listener, so later clicks and the menu check use its
     * contents.
     */
    private class StatsContentObserver extends ContentObserver {
        public StatsContentObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            // The rebuild is queued on the handler instead of run inside the callback.
            handler.post(new Runnable(){
                public void run() {
                    statsListViewAdapter = new StatsListViewAdapter(StatsActivity.this);
                    statsListView.setAdapter(statsListViewAdapter);
                    statsListView.setOnItemClickListener(statsListViewAdapter);
                }
            });
            super.onChange(selfChange);
        }
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        setContentView(R.layout.stats);
        super.onCreate(savedInstanceState);
        handler = new Handler();
        statsListView = (ListView)findViewById(R.id.stats_list_view);
        emptyView = findViewById(R.id.stats_empty);
        emptyImageView = (ImageView)emptyView.findViewById(R.id.empty_list_view_image_view);
        emptyPrimaryTextView = (TextView)emptyView.findViewById(R.id.empty_list_view_primary_text_view);
        emptySecondaryTextView = (TextView)emptyView.findViewById(R.id.empty_list_view_secondary_text_view);
        emptyImageView.setImageResource(R.drawable.empty_stats_icon);
        emptyPrimaryTextView.setText(R.string.stats_empty_list_primary_label);
        emptySecondaryTextView.setText(R.string.stats_empty_list_secondary_label);        
        // The list shows emptyView by itself whenever the adapter has zero rows.
        statsListView.setEmptyView(emptyView);
        statsListViewAdapter = new StatsListViewAdapter(this);
        statsListView.setAdapter(statsListViewAdapter);
        statsListView.setOnItemClickListener(statsListViewAdapter);
        statsContentObserver = new StatsContentObserver(handler);
        // Passing true also reports changes to URIs beneath the stats URI.
        getContentResolver().registerContentObserver(StatsProvider.STATS_CONTENT_URI, true, statsContentObserver);
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so it goes with the screen.
        getContentResolver().unregisterContentObserver(statsContentObserver);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.stats, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem statsLogMenuItem = menu.findItem(R.id.menu_stats_log);
        // Hides the log entry while there are no stats. The check reads whichever adapter the
        // observer installed last.
        statsLogMenuItem.setVisible(statsListViewAdapter.getCount() != 0);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if(item.getItemId() == R.id.menu_stats_log) {
            Intent intent = new Intent(this, StatsLogActivity.class);
            startActivity(intent);            
            handled = true;
        } else {
            // Any other item is left to the superclass.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
