package com.cyrotia.audioguide.ui.adapters.hotels;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoWeatherActivity;
import com.cyrotia.utils.CommonUtils;

import java.util.List;

/**
 * Weather cards: one per day (name, label, icon, description, temperatures, sun, rain, humidity,
 * pressure, wind and the hourly rows), and a last card with the link to more weather, which
 * opens in the in-app browser or outside as AppData.useEmbededBrowser decides.
 */
public class HotelWeatherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int DAY = 0;
    private static final int LINK = 1;

    private final HotelInfoWeatherActivity activity;
    private final List<HotelInfoWeatherActivity.DayForecast> days;
    private final int padding;

    public HotelWeatherAdapter(HotelInfoWeatherActivity activity, List<HotelInfoWeatherActivity.DayForecast> days, int padding) {
        this.activity = activity;
        this.days = days;
        this.padding = padding;
    }

    static final class DayHolder extends RecyclerView.ViewHolder {
        final TextView dayName, dayLabel, description, temperature, details;
        final ImageView icon, windDirection;
        final LinearLayout hours;

        DayHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.weather_day_name);
            dayLabel = view.findViewById(R.id.weather_day_label);
            description = view.findViewById(R.id.weather_description);
            temperature = view.findViewById(R.id.weather_temperature);
            details = view.findViewById(R.id.weather_details);
            icon = view.findViewById(R.id.weather_icon);
            windDirection = view.findViewById(R.id.weather_wind_direction);
            hours = view.findViewById(R.id.weather_hours);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return days.get(position).url != null ? LINK : DAY;
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LINK) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.weather_more_item, parent, false)) { };
        }
        return new DayHolder(inflater.inflate(R.layout.weather_day_item, parent, false));
    }

    private int drawable(String name) {
        return name == null ? 0 : activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HotelInfoWeatherActivity.DayForecast day = days.get(position);
        holder.itemView.setPadding(0, padding / 2, 0, padding / 2);
        if (!(holder instanceof DayHolder)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (AppData.useEmbededBrowser(day.url)) {
                        intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("key_url", day.url);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(day.url));
                    }
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
                }
            });
            return;
        }
        DayHolder h = (DayHolder) holder;
        h.dayName.setText(day.dayName);
        h.dayLabel.setText(day.dayLabel);
        h.description.setText(day.description);
        h.temperature.setText(day.minTemp + " / " + day.maxTemp);
        h.details.setText(day.sunHours + " h  " + day.precipitation + "  " + day.humidity + "  "
                + day.pressure + "  " + day.windSpeed);
        h.icon.setImageResource(drawable(day.iconKey));
        h.windDirection.setRotation(day.windDirection);
        h.hours.removeAllViews();
        if (day.hours != null) {
            for (HotelInfoWeatherActivity.HourEntry hour : day.hours) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // cells: hour, icon key, temperature, wind direction, wind speed, drop icon key, rain
                for (int i = 0; i < hour.cells.size(); i++) {
                    String cell = hour.cells.get(i);
                    if (i == 1 || i == 5) {
                        ImageView image = new ImageView(activity);
                        image.setImageResource(drawable(cell));
                        row.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    } else if (i == 3) {
                        ImageView arrow = new ImageView(activity);
                        arrow.setImageResource(R.drawable.weather_wind_arrow);
                        arrow.setRotation(Float.parseFloat(cell));
                        row.addView(arrow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    } else {
                        TextView text = new TextView(activity);
                        text.setText(cell);
                        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }
                }
                h.hours.addView(row);
            }
        }
    }
}
