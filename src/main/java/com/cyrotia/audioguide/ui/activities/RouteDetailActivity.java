/*
 * Shows one route's details. It sets up the toolbar with an up arrow and a title and subtitle
 * looked up by resource name, and on first creation adds a RouteDetailFragment carrying the
 * intent's "item_id". Pressing up returns to RouteListActivity.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.cyrotia.audioguide.data.providers.DestinationDependingObjectsProvider;
import com.cyrotia.audioguide.nidwalden.R;

public class RouteDetailActivity
extends AGActionBarActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView( R.layout.activity_route_detail);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.app_actionbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_route_btn_back_black);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_first"));
        getSupportActionBar().setSubtitle(DestinationDependingObjectsProvider.getStringByName("app_name_splash_second"));
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already added, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("item_id", this.getIntent().getStringExtra("item_id"));
            RouteDetailFragment fragment = new RouteDetailFragment();
            fragment.setArguments(arguments);
            // Uses the platform fragment manager, not the support one used by other screens here.
            this.getFragmentManager().beginTransaction().add(R.id.route_detail_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Goes up to the route list explicitly instead of relying on the back stack.
            NavUtils.navigateUpTo(this, new Intent(this, RouteListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
