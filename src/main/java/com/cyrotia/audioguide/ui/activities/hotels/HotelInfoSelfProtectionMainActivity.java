package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "My safety" menu of the health screens: self-protection settings, reminders and medication.
 * A tap on an entry comes back through onViewString with that entry's key.
 */
public class HotelInfoSelfProtectionMainActivity extends AGActionBarActivity implements ViewStringCallbacks {

    /**
     * A row of the reminders list of HotelInfoSelfProtectionActivity. viewType 1 is a header; a
     * pill id makes the row open that pill.
     */
    public static final class ReminderItem {
        String id;
        String source;
        String title;
        String description;
        String date;
        String pillId;
        boolean lineVisible;
        int viewType = 0;
    }

    static final class MenuItem {
        final String key;
        final String title;

        MenuItem(String key, String title) {
            this.key = key;
            this.title = title;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_self_protection_main);
        chooseFilter(getString(R.string.my_safety));

        final List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("settings", getString(R.string.my_self_settings)));
        items.add(new MenuItem("reminders", getString(R.string.reminder)));
        items.add(new MenuItem("pills", getString(R.string.pills_settings)));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_self_protection, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                CardView cell = (CardView) holder.itemView.findViewById(R.id.cell);
                ((TextView) holder.itemView.findViewById(R.id.itemTitle)).setText(items.get(position).title);
                cell.setTag(items.get(position).key);
                cell.setOnClickListener(v -> onViewString(v, (String) v.getTag()));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    @Override
    public final void onViewString(View view, String key) {
        Intent intent;
        if (key.equals("pills")) {
            intent = new Intent(this, HotelInfoSelfProtectionPillsActivity.class);
        } else {
            intent = new Intent(this, HotelInfoSelfProtectionActivity.class);
            intent.putExtra("topic", key);
            intent.putExtra("title", key.equals("settings") ? getString(R.string.my_self_settings) : getString(R.string.reminder));
        }
        startActivity(intent);
    }
}
