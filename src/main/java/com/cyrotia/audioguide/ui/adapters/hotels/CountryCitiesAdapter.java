/*
 * Fills a RecyclerView with country headers and, for entries whose viewType is 4, a container that
 * lays out the cities of a linked country as rows of tappable image tiles. Both kinds of item come
 * from one insertion-ordered map, addressed by position through getValueAt, and onBindViewHolder
 * branches on the entry's viewType. A header tap, or the one-off preselection of initialCityId,
 * stores the selected position and country in shared fields. It then passes a
 * "position_countryId_previousIndex" string to HotelInfoStartPageActivity.selectCountry, while
 * city taps go to goToCity. An expanded container reads selectedTag when it is bound to choose its
 * background, so its look depends on the selection made before that bind.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.ImageLoadListener;

import crash.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive untyped and are cast to
 * CountryViewHolder in onBindViewHolder.
 */
public final class CountryCitiesAdapter
        extends RecyclerView.Adapter
{
    private final Activity activity;
    /**
     * Height of a city tile as a fraction of its width; it is static and public, so a change
     * affects every adapter instance on its next bind.
     */
    public static float heightRatio = 0.4f;
    /**
     * Adapter positions index into this map's insertion order through getValueAt, and container
     * entries also look up other entries here by linkedCountryId.
     */
    private final LinkedHashMap<String, CityDrawableCallback> countries;
    private final Integer itemLayoutId;
    private final DisplayMetrics displayMetrics;
    /**
     * Number of city tiles per row in an expanded container, and also the number of leading
     * positions that get a top margin as the first header row.
     */
    private final int columns;
    /**
     * Played on each tapped city picture.
     */
    protected Animation alphaAnimation;
    /**
     * Adapter position of the last selected header, -1 until one is chosen; each new selection
     * first moves its old value into previousIndex.
     */
    private int selectedIndex;
    private int previousIndex;
    /**
     * Maps a city id to "headerPosition_countryId"; it is filled while headers are bound so that
     * initialCityId can be resolved to a header position.
     */
    private final HashMap<String, String> cityTags;
    /**
     * Maps a country id to the position where its header was last bound; only header holders write
     * it, because container holders have no countryContainer2.
     */
    private final HashMap<String, Integer> countryPositions;
    /**
     * Country whose cities were last laid out in an expanded container; while it is null, each
     * header bind still tries the initialCityId preselection.
     */
    CityDrawableCallback expandedCountry;
    /**
     * Country at selectedIndex; city taps do nothing but animate while this is null.
     */
    private CityDrawableCallback selectedCountry;
    private final String initialCityId;
    /**
     * Tag of the last selected header in the form "position_countryId"; null until a header is
     * selected.
     */
    private String selectedTag;

    public CountryCitiesAdapter(Activity activity,
                                LinkedHashMap<String, CityDrawableCallback> countries,
                                int columns,
                                String itemCity)
    {
        this.activity = activity;
        this.countries = countries;
        itemLayoutId = Integer.valueOf(R.layout.item_country_nd_pg);
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.columns = columns;
        this.alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha);
        this.selectedIndex = -1;
        this.previousIndex = -1;
        this.cityTags = new HashMap<>();
        this.countryPositions = new HashMap<>();
        this.expandedCountry = null;
        this.initialCityId = itemCity;
    }

    /**
     * Flattens a view tree depth-first. For a group, the group itself is added again before each
     * child's subtree, so a group with two children appears twice; a group with no children yields
     * an empty list, and a non-group yields a list holding only itself.
     */
    private ArrayList<View> collectViews(View view) {
        if ((view instanceof ViewGroup)) {
            ArrayList<View> views = new ArrayList();
            ViewGroup viewGroup = (ViewGroup)view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                ArrayList childViews = new ArrayList();
                childViews.add(view);
                childViews.addAll(collectViews(child));
                views.addAll(childViews);
            }
            return views;
        }
        ArrayList<View> singleView = new ArrayList();
        singleView.add(view);
        return singleView;
    }

    // text size and width of one city tile
    private float[] getItemSizes()
    {
        // Screen width minus columns + 3 gaps of 16dp, split evenly. Example: 1080px wide, density
        // 3, columns 2 gives (1080 - 5 * 48) / 2 = 420px per tile.
        float itemWidth = (this.displayMetrics.widthPixels - (this.columns + 2 + 1) * 16.0F * this.displayMetrics.density) / this.columns;

        // Index 0 is the text size in sp passed to setTextSize; index 1 is the tile width in
        // pixels.
        return new float[] { 16.0F, itemWidth };
    }

    /**
     * Copies the key set to an array on every call, so each lookup takes time linear in the map
     * size; an index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
     */
    private static Object getValueAt(LinkedHashMap<String, CityDrawableCallback> map, int index)
    {
        return map.get(map.keySet().toArray()[index]);
    }

    public final int getItemCount()
    {
        return this.countries.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The modulo keeps the index inside the map; since getItemCount is the map size, ordinary
        // positions pass through unchanged.
        int index = position % this.countries.size();
        int viewType = 0;
        try {
            int countryViewType = ((CityDrawableCallback)CountryCitiesAdapter.getValueAt(this.countries, index)).viewType;
            viewType = 0;
            // Only 4 is passed through; every other entry viewType is reported as 0, which selects
            // the header layout.
            if (countryViewType == 4) {
                viewType = 4;
            }
            return viewType;
        }
        catch (Exception e) {
            // A failed lookup falls back to the header view type.
            AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
            return 0;
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        CountryViewHolder countryViewHolder = (CountryViewHolder)viewHolder;
        Context context = this.activity;
        try
        {
            // Same modulo as getItemViewType, so a bind reads the entry its view type was chosen
            // from.
            int i = position % this.countries.size();
            try
            {
                countryViewHolder.country = (CityDrawableCallback)getValueAt(this.countries, i);
            }
            catch(Exception e){
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                return;
            }
            try
            {
                if (countryViewHolder.countryContainer2 != null)
                {
                    // onClick parses this "position_id" tag back into selectedIndex and forwards
                    // it inside the selection string.
                    countryViewHolder.countryContainer2.setTag(position + "_" + countryViewHolder.country.id);
                    this.countryPositions.put(countryViewHolder.country.id, position);
                }
            }
            catch(Exception e){
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                return;
            }
            try{
                if (countryViewHolder.country.viewType == 4)
                {
                    // A type-4 holder has only citiesContainer; if its layout lacks that view,
                    // there is nothing to draw.
                    if (countryViewHolder.citiesContainer == null) {
                        return;
                    }
                    ImageView oldImageView;
                    // A recycled holder still carries the previous bind's rows; their pictures and
                    // drawing caches are released before the rows are removed.
                    for (int j = 0; j < countryViewHolder.citiesContainer.getChildCount(); j++)
                    {
                        LinearLayout oldRow = (LinearLayout)countryViewHolder.citiesContainer.getChildAt(j);
                        for (int k = 0; k < oldRow.getChildCount(); k++)
                        {
                            oldImageView = (ImageView)oldRow.getChildAt(k).findViewById(R.id.pictureIV);
                            oldImageView.setImageDrawable(null);
                            oldImageView.destroyDrawingCache();
                        }
                    }
                    // Each bind starts collapsed, with no rows, zero height and margins, and
                    // invisible; only an expanded entry is opened again below.
                    countryViewHolder.citiesContainer.removeAllViews();
                    ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)countryViewHolder.citiesContainer.getLayoutParams();
                    containerParams.topMargin = 0;
                    containerParams.bottomMargin = 0;
                    containerParams.height = 0;
                    countryViewHolder.citiesContainer.requestLayout();
                    countryViewHolder.citiesContainer.setVisibility(View.INVISIBLE);
                    if (countryViewHolder.country.expanded)
                    {
                        countryViewHolder.citiesContainer.setVisibility(View.VISIBLE);
                        // The container grows to fit the city rows.
                        containerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // A 16dp gap separates the open container from the next header row.
                        containerParams.bottomMargin = ((int)(16.0F * this.displayMetrics.density));
                        countryViewHolder.citiesContainer.requestLayout();
                        // The cities come from the entry named by linkedCountryId, not from this
                        // entry; a missing key leaves linkedCountry null, the city loop throws,
                        // and the surrounding catch logs and returns.
                        CityDrawableCallback linkedCountry = this.countries.get(countryViewHolder.country.linkedCountryId);
                        // Once set, this stops later header binds from repeating the initialCityId
                        // preselection.
                        this.expandedCountry = linkedCountry;
                        countryViewHolder.citiesContainer.setBackground(context.getResources().getDrawable(R.drawable.background_pg_4));
                        // Background depends on where the selected header sits; with no selection,
                        // background_pg_4 set above stays.
                        if (this.selectedTag != null)
                        {
                            try
                            {
                                int pos;
                                pos = Integer.parseInt(this.selectedTag.split("_")[0]);
                                // With columns 3: position 0 or 4 gives background_pg_2, position
                                // 3 gives background_pg_3, and position 1 keeps background_pg_4. A
                                // tag that fails to parse is logged and the background stays as it
                                // was.
                                if ((pos == 0) || (pos % (this.columns + 1) == 0)) {
                                    countryViewHolder.citiesContainer.setBackground(context.getResources().getDrawable(R.drawable.background_pg_2));
                                } else {

                                    if ((pos == this.columns) || ((pos - this.columns + 1)%(this.columns + 1)==0))
                                        countryViewHolder.citiesContainer.setBackground(context.getResources().getDrawable(R.drawable.background_pg_3));
                                    else
                                        countryViewHolder.citiesContainer.setBackground(context.getResources().getDrawable(R.drawable.background_pg_4));
                                }
                            }
                            catch (Exception e)
                            {
                                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                            }
                        }
                        countryViewHolder.inflater = LayoutInflater.from(context);
                        // Sizes are computed once per bind and shared by every tile.
                        float[] itemSizes = this.getItemSizes();
                        for (int n = 0; n < linkedCountry.cities.size() ; n++)
                        {
                            // For n >= 0, (n + columns) % columns equals n % columns, so a new row
                            // starts at each multiple of columns; with columns 3, cities 0, 3 and
                            // 6 open rows 0, 1 and 2.
                            if ((n + this.columns) % this.columns == 0)
                            {
                                LinearLayout rowLayout = new LinearLayout(context);
                                LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Only the first row gets a top margin; every row gets a bottom
                                // one.
                                if (n < this.columns) {
                                    paramsll.topMargin = ((int)(16.0F * this.displayMetrics.density));
                                }
                                paramsll.bottomMargin = ((int)(16.0F * this.displayMetrics.density));


                                rowLayout.setLayoutParams(paramsll);
                                countryViewHolder.citiesContainer.addView(rowLayout);
                            }
                            City city = linkedCountry.cities.get(n);

                            // Inflated without a parent; the card's layout params are replaced
                            // explicitly below.
                            View cityView = countryViewHolder.inflater.inflate(R.layout.city_image_pg, null);

                            CardView cardView = (CardView) cityView.findViewById(R.id.city_container_CV);
                            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Cards are separated by 16dp right margins, and the first card in a
                            // row also gets 16dp on its left.
                            cardParams.rightMargin = ((int)(16.0F * this.displayMetrics.density));



                            cardParams.leftMargin = 0;

                            if ((n + this.columns) % this.columns == 0) {
                                cardParams.leftMargin = ((int)(16.0F * this.displayMetrics.density));
                            }

                            cardView.setLayoutParams(cardParams);

                            cardView.requestLayout();



                            TextView nameView = (TextView)cityView.findViewById(R.id.city_nameTV);
                            nameView.setText(city.getName());

                            nameView.setTextSize(itemSizes[0]);
                            nameView.setMaxLines(3);
                            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            // The name box is the tile width minus 32dp wide and as tall as the
                            // picture, centred over it; a 420px tile at density 3 with ratio 0.4
                            // gives 324 by 168 pixels.
                            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams((int)itemSizes[1] - (int)(32.0F * this.displayMetrics.density), (int)(itemSizes[1] * CountryCitiesAdapter.heightRatio));
                            nameParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            nameView.setLayoutParams(nameParams);

                            // -1 is the ARGB value of opaque white.
                            nameView.setTextColor(-1);

                            ImageView pictureView = (ImageView)cityView.findViewById(R.id.pictureIV);
                            pictureView.setOnClickListener(countryViewHolder.cityClickListener);
                            // The city id tag on the picture is what goToCity receives through the
                            // tapped view.
                            pictureView.setTag(city.getId());

                            // Picture size in pixels: full tile width by width times heightRatio,
                            // e.g. 420 by 168.
                            ViewGroup.LayoutParams pictureParams = new RelativeLayout.LayoutParams((int)itemSizes[1], (int)(itemSizes[1] * CountryCitiesAdapter.heightRatio));


                            pictureView.setLayoutParams(pictureParams);


                            String logo = city.getLogo();
                            // A null or empty logo leaves the picture without an image.
                            if ((logo != null) && (!logo.isEmpty()))
                            {
                                // Requests the thumbnail variant by rewriting every "tablet" and
                                // "mobile" in the path to "thumb".
                                logo = logo.replace("tablet", "thumb").replace("mobile","thumb");
                                ImageLoadListener imageLoadListener = new ImageLoadListener();
                                Drawable cityDrawable = AppData.getInstance().getBackgroundImageByName2(logo, null, pictureView, true, true, true, imageLoadListener);
                                if (cityDrawable != null)
                                {
                                    pictureView.setImageDrawable(cityDrawable);
                                    // The load state is stored under the load_image_number key
                                    // only when a drawable came back.
                                    pictureView.setTag(Integer.valueOf(R.integer.load_image_number), imageLoadListener.notLoaded ? "notLoaded" : "loaded");
                                }
                            }
                            // n / columns selects the row opened for this city; if that row is
                            // missing, the tile is dropped.
                            int row = n / this.columns;
                            LinearLayout rowView = (LinearLayout)countryViewHolder.citiesContainer.getChildAt(row);
                            if (rowView != null) {
                                rowView.addView(cityView);
                            }
                        }
                        // After the rows are built, clears the activity's citiesLayoutPending flag
                        // if it is still set; compareAndSet leaves it unchanged when already
                        // false.
                        if ((context instanceof HotelInfoStartPageActivity)) {
                            ((HotelInfoStartPageActivity)context).citiesLayoutPending.compareAndSet(true, false);
                        }
                    }
                    countryViewHolder.citiesContainer.invalidate();
                    // Returning here keeps the header steps below from running on a container
                    // holder.
                    return;
                }
            }
            catch(Exception e){
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                return;
            }
            try{
                // Preselection of initialCityId runs only while no container has been expanded and
                // either a destination id is stored in preferences or an initial city was passed
                // in.
                if (((AppPreferences.getInstance().getDestinationIdOrNull() != null) || (this.initialCityId != null))
                        && (this.expandedCountry == null)) {
                    for (int i1 = 0; i1 < countryViewHolder.country.cities.size(); i1++)
                    {
                        City city = countryViewHolder.country.cities.get(i1);
                        // Only cities whose country header has already been bound have a known
                        // position, so tags build up as headers are bound.
                        Integer countryPosition = this.countryPositions.get(city.getCountryId());
                        if (countryPosition != null)
                        {
                            this.cityTags.put(city.getId(), countryPosition + "_" + city.getCountryId());
                            // A match replays a header selection for the initial city's country.
                            if (city.getId().equals(this.initialCityId))
                            {

                                CountryCitiesAdapter localCusAdapter = this;
                                String cityId = this.initialCityId;
                                if ((cityId != null) && (localCusAdapter.cityTags.get(cityId) != null)) {
                                    try
                                    {
                                        // Same state changes as CountryViewHolder.onClick:
                                        // previousIndex takes the old selectedIndex before
                                        // selectedIndex is overwritten.
                                        localCusAdapter.previousIndex = localCusAdapter.selectedIndex;
                                        String cityTag = localCusAdapter.cityTags.get(cityId);
                                        localCusAdapter.selectedTag = cityTag;
                                        int  posA  = Integer.parseInt(cityTag.split("_")[0]);
                                        localCusAdapter.selectedIndex = posA;
                                        localCusAdapter.selectedCountry = ((CityDrawableCallback)getValueAt(localCusAdapter.countries, (localCusAdapter.selectedIndex)));

                                        // With header position 4 and no earlier selection this is
                                        // "4_countryId_-1"; the activity receives it with a null
                                        // view.
                                        String selection = localCusAdapter.selectedTag + "_" + localCusAdapter.previousIndex;
                                        Activity ActivityPom = localCusAdapter.activity;

                                        if (ActivityPom instanceof HotelInfoStartPageActivity) {
                                            ((HotelInfoStartPageActivity)ActivityPom).selectCountry(
                                                    (View) null, selection);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        // A failure here is logged, but fields already assigned
                                        // stay changed.
                                        AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                                    }
                                }
                                // Stops after the first matching city.
                                break;
                            }
                        }
                    }
                }
            }
            catch(Exception e){
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                return;
            }
            try
            {
                ViewGroup.MarginLayoutParams countryParams = (ViewGroup.MarginLayoutParams)countryViewHolder.countryContainer.getLayoutParams();
                // The first columns positions form the first header row and get a 16dp top margin;
                // all others get none, and the bottom margin is always zero.
                if ((countryViewHolder.countryContainer != null) && (position < this.columns))
                {
                    countryParams.bottomMargin = ((int)(0.0F * this.displayMetrics.density));
                    countryParams.topMargin = ((int)(16.0F * this.displayMetrics.density));
                }
                else
                {
                    countryParams.bottomMargin = ((int)(0.0F * this.displayMetrics.density));
                    countryParams.topMargin = ((int)(0.0F * this.displayMetrics.density));
                }
                countryViewHolder.countryContainer.requestLayout();
                // The substrate is shown only for an expanded header.
                countryViewHolder.substrateContainer.setVisibility(View.INVISIBLE);
                if (countryViewHolder.country.expanded) {
                    countryViewHolder.substrateContainer.setVisibility(View.VISIBLE);
                }
                if (countryViewHolder.countryContainer2 != null)
                {

                    // An expanded header uses background_pg_5; a collapsed one uses
                    // background_pg_4.
                    if (countryViewHolder.country.expanded){
                        countryViewHolder.countryContainer2.setBackground(context.getResources().getDrawable(R.drawable.background_pg_5));
                    }
                    else{
                        countryViewHolder.countryContainer2.setBackground(context.getResources().getDrawable(R.drawable.background_pg_4));
                    }

                }

                // The banner path is built from the country id; the background is set only when a
                // drawable is returned.
                Drawable bannerDrawable = AppData.getInstance().getBackgroundImageByName("images/countries/" + countryViewHolder.country.id + ".png", countryViewHolder.headerBanner, null, true, true, false);
                if (bannerDrawable != null) {
                    countryViewHolder.headerBanner.setBackground(bannerDrawable);
                }
                countryViewHolder.headerTitle.setText(countryViewHolder.country.getName());
                return;
            }
            catch(Exception e){
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
                return;
            }
        }
        catch(Exception e){
            AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView;
        // Type 4 inflates the cities container layout; every other type uses the header layout in
        // itemLayoutId.
        if (viewType == 4) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_country_cities_container_pg, viewGroup, false);
        }
        else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate( this.itemLayoutId.intValue(), viewGroup, false);
        }

        return new CountryViewHolder(itemView, viewType);
    }


    /**
     * Holds either the cities container (type 4) or the header views, and acts as the header's own
     * click listener.
     */
    public final class CountryViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        /**
         * Replaced on every bind with the entry at that position.
         */
        public CityDrawableCallback country;
        public LinearLayout citiesContainer;
        public LinearLayout countryContainer;
        public LinearLayout countryContainer2;
        public LayoutInflater inflater;
        public LinearLayout headerBanner;
        public TextView headerTitle;
        public LinearLayout substrateContainer;

        public CountryViewHolder(View view, int viewType)
        {
            super(view);
            // A container holder returns early, leaving all header fields null.
            if (viewType == 4)
            {
                this.citiesContainer = ((LinearLayout)view.findViewById(R.id.cities_container_LL));
                return;
            }

            try
            {
                this.countryContainer = ((LinearLayout)view.findViewById(R.id.countryLL));
                this.countryContainer2 = ((LinearLayout)view.findViewById(R.id.countryLL_2));

                this.substrateContainer = ((LinearLayout)view.findViewById(R.id.substrateLL));
                this.headerBanner = ((LinearLayout)view.findViewById(R.id.countryHeaderBanner));
                this.headerTitle = ((TextView)view.findViewById(R.id.countryHeaderTitle));
                // Only countryContainer2 is clickable; the tag set during bind gives onClick the
                // header position.
                if (this.countryContainer2 != null)
                    this.countryContainer2.setOnClickListener(this);
            }
            catch (Exception e)
            {
                // views of another type leave the remaining fields unset
            }
        }

        /**
         * One listener per holder, shared by every city picture in its container.
         */
        View.OnClickListener cityClickListener = new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                view.startAnimation(CountryCitiesAdapter.this.alphaAnimation);
                // Before any header is selected, a tap only plays the animation.
                if (CountryCitiesAdapter.this.selectedCountry == null) {
                    return;
                }
                float[] itemSizes = CountryCitiesAdapter.this.getItemSizes();

                Activity ActivityPom = CountryCitiesAdapter.this.activity;
                ViewParent parent = view.getParent();
                if (parent != null)
                {
                    // Searches the tile's parent for a TextView whose toString() text contains
                    // "city_nameTV" and makes the first match bold and 2sp larger.
                    ArrayList<View> arrayList = CountryCitiesAdapter.this.collectViews((View)parent);
                    for (int i = 0, arrayListSize = arrayList.size(); i < arrayListSize; i++)
                    {
                        View candidate = arrayList.get(i);
                        if (((candidate instanceof TextView) && (candidate.toString().contains("city_nameTV"))))
                        {
                            TextView nameView = (TextView)candidate;
                            nameView.setTypeface(null, Typeface.BOLD);
                            nameView.setTextSize(2.0F + itemSizes[0]);
                            nameView.setMaxLines(3);
                            nameView.invalidate();
                            break;
                        }
                    }

                }

                if ((ActivityPom instanceof HotelInfoStartPageActivity))
                {
                    // A non-null aux_image_number tag cancels one navigation: the tag is cleared
                    // instead, so the next tap goes through.
                    if (view.getTag(R.integer.aux_image_number) == null)
                        ((HotelInfoStartPageActivity)ActivityPom).goToCity(view);
                    else
                        view.setTag(R.integer.aux_image_number, null);
                }
            }
        };

        @Override
        public final void onClick(View view)
        {
            try
            {
                // Order matters: previousIndex must take selectedIndex before it is overwritten.
                // With tag "3_id" and no earlier selection, selectedIndex becomes 3 and the
                // activity receives "3_id_-1".
                CountryCitiesAdapter.this.previousIndex =
                        CountryCitiesAdapter.this.selectedIndex;
                CountryCitiesAdapter.this.selectedTag =
                        ((String) view.getTag());
                int i =
                        Integer.parseInt(CountryCitiesAdapter.this.
                                selectedTag.split("_")[0]);
                CountryCitiesAdapter.this.selectedIndex = i;
                CountryCitiesAdapter.this.selectedCountry =
                        ((CityDrawableCallback)getValueAt(CountryCitiesAdapter.
                                this.countries, i));
                String selection =
                        (String)view.getTag() + "_" +
                        CountryCitiesAdapter.this.previousIndex;
                Activity hostActivity = CountryCitiesAdapter.this.activity;
                if ((hostActivity instanceof HotelInfoStartPageActivity)) {
                    ((HotelInfoStartPageActivity) hostActivity).selectCountry(view, selection);
                }
            }
            catch (Exception e)
            {
                // A missing or unparsable tag ends here without calling the activity; fields
                // assigned before the failure stay changed.
                AppLog.error("LabelledImageExtendedRecyclerAdapterPg", "Exception!!!", e);
            }
        }
    }
}
