/*
 * Backs a RecyclerView of cities in which rows with view type 1 are a header and all other rows
 * are city cards showing the city name, the country name and a country banner image. The
 * constructor converts the screen width to dp and records, for each distinct country, the list
 * position of its first type-0 city. onCreateViewHolder picks the header or city layout by view
 * type, and the holder looks up its views and sets click handling. onBindViewHolder then fills a
 * city card. A tap on a city card sends the city's id to the hosting activity when that activity
 * is a HotelInfoStartPageLoadPartnerActivity.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import crash.log.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CityLoadPartnerAdapter extends RecyclerView.Adapter {
    /**
     * Display width in density-independent pixels; header holders compare it with 340 to decide
     * whether to shrink the welcome text.
     */
    float screenWidthDp;
    List<City> cities;
    boolean isCompact;
    private Activity activity;
    private Integer layoutId;
    /**
     * Maps list position to country id for the first type-0 city of each country; for example,
     * countries A, A, B at positions 0, 1, 2 give {0: A, 2: B}.
     */
    private Map<Integer, String> countryIds = new HashMap<>();
    private DisplayMetrics displayMetrics;
    private int viewMode;

    public CityLoadPartnerAdapter(Activity activity, List<City> cities, boolean isCompact, int viewMode) {
        this.activity = activity;
        this.cities = cities;
        this.layoutId = R.layout.item_city_load_partner;
        this.displayMetrics = this.activity.getResources().getDisplayMetrics();
        // Dividing pixels by density gives dp; for example, 1080 px at density 3.0 gives 360 dp.
        this.screenWidthDp = ((float) this.displayMetrics.widthPixels) / this.displayMetrics.density;
        this.isCompact = isCompact;
        this.viewMode = viewMode;
        int i = 0;
        for (City city : cities) {
            // containsValue skips a country that has already been stored, so only its first type-0
            // position is kept; rows of other view types are skipped but still advance i, so
            // stored keys stay real list positions.
            if (city.getGuiViewType() == 0 && !this.countryIds.containsValue(city.getCountryId())) {
                this.countryIds.put(i, city.getCountryId());
            }
            i++;
        }
    }

    public final int getItemCount() {
        return this.cities.size();
    }

    /**
     * The city's GUI view type is used as the RecyclerView view type, so onCreateViewHolder
     * receives it and the value 1 selects the header layout.
     */
    public final int getItemViewType(int i) {
        return this.cities.get(i).getGuiViewType();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CityViewHolder cityViewHolder = (CityViewHolder) viewHolder;
        try {
            // Header holders never look up the card and text views, so binding stops before
            // touching them.
            if (this.cities.get(i).getGuiViewType() == 1) {
                return;
            }
            cityViewHolder.city = this.cities.get(i);
            // The country header card is hidden on every city row, and the city is marked expanded
            // before its state is read, so the cell card is shown and the item is activated on
            // every bound city.
            cityViewHolder.countryHeaderCard.setVisibility(View.GONE);
            cityViewHolder.city.setExpanded(true);
            cityViewHolder.cellCard.setVisibility(cityViewHolder.city.isExpanded() ? View.VISIBLE : View.GONE);
            cityViewHolder.itemView.setActivated(cityViewHolder.city.isExpanded());
            if (cityViewHolder.city.isExpanded()) {
                cityViewHolder.cityTitle.setText(cityViewHolder.city.getName());
                // The banner is looked up by country id under images/countries/; when the lookup
                // returns null, the recycled view keeps whatever background it already had.
                Drawable backgroundImageByName = AppData.getInstance().getBackgroundImageByName("images/countries/" + cityViewHolder.city.getCountryId() + ".png", cityViewHolder.countryBanner2, null, true, true, false);
                if (backgroundImageByName != null) {
                    cityViewHolder.countryBanner2.setBackgroundDrawable(backgroundImageByName);
                }
                cityViewHolder.countryTitle2.setText(cityViewHolder.city.getCountryName());
            }
        } catch (Exception e) {
            // Any exception during binding is logged, and the row stays partly bound instead of
            // breaking the list.
            AppLog.error("LabelledImageExtendedRecyclerAdapter", "Exception!", e);
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        // View type 1 inflates the header layout; every other type uses the city layout stored in
        // layoutId.
        if (i == 1) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city_load_partner_header, viewGroup, false);
        } else {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutId.intValue(), viewGroup, false);
        }
        return new CityViewHolder(inflate, i);
    }

    /**
     * Serves both row kinds; in header holders the card and text fields stay null and no click
     * listener is set.
     */
    public final class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cellCard;
        public CardView countryHeaderCard;
        public LinearLayout countryBanner;
        public LinearLayout countryBanner2;
        public TextView citiesList;
        public TextView cityTitle;
        public TextView countryTitle2;
        public TextView countryTitle;
        City city;

        public CityViewHolder(View itemView, int i) {
            super(itemView);
            // Header holders only adjust the text size and then return before any city view
            // lookup.
            if (i == 1) {
                // Smaller welcome text on narrow screens
                if (CityLoadPartnerAdapter.this.screenWidthDp < 340.0f && !CityLoadPartnerAdapter.this.isCompact) {
                    TextView textView = (TextView) itemView.findViewById(R.id.welcome_text);
                    if (textView != null) {
                        textView.setTextSize(18.0f);
                    }
                }
                return;
            }
            this.cellCard = (CardView) itemView.findViewById(R.id.cell);
            this.countryHeaderCard = (CardView) itemView.findViewById(R.id.countryHeaderCV);
            this.countryBanner = (LinearLayout) itemView.findViewById(R.id.countryBanner);
            this.countryTitle = (TextView) itemView.findViewById(R.id.countryTitle);
            this.countryBanner2 = (LinearLayout) itemView.findViewById(R.id.countryBanner2);
            this.countryTitle2 = (TextView) itemView.findViewById(R.id.countryTitle2);
            this.citiesList = (TextView) itemView.findViewById(R.id.citiesList);
            this.cityTitle = (TextView) itemView.findViewById(R.id.cityTitle);
            // Only the cell card reacts to taps, and the holder itself is the listener so it can
            // read the city bound most recently.
            this.cellCard.setOnClickListener(this);
        }

        /**
         * city is set in onBindViewHolder, so a tap resolves to the row's current city; hosts of
         * other activity types ignore the tap.
         */
        public final void onClick(View view) {
            Context context = view.getContext();
            if (context instanceof HotelInfoStartPageLoadPartnerActivity) {
                ((HotelInfoStartPageLoadPartnerActivity) context).onViewString(view, city.getId());
            }
        }
    }
}
