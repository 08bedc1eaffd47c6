/*
 * A RecyclerView adapter that shows one row per country from an insertion-ordered map. Each row
 * has a banner header and, while the country is expanded, either a horizontal strip or a
 * two-column grid of city image tiles. Binding builds the tiles and may preselect one city; the
 * holder's city click listener later restyles the tiles, highlights the tapped one and passes the
 * choice to HotelInfoStartPageActivity. Both paths size tiles through getTileSizes and the shared
 * aspect ratio, so tiles keep the same dimensions for a given layoutMode and orientation.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class HotelCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Height-to-width ratio of a city image. In portrait, height = width * ratio; in landscape,
     * the ratio divides the scaled height to get the width. It is static and public, so a change
     * affects every adapter instance.
     */
    public static float imageAspectRatio = 0.5f;
    private Activity activity;
    /**
     * Map iteration order fixes row order: binding turns the key set into an array and indexes it
     * by position. The map is stored as given, not copied.
     */
    private LinkedHashMap<String, CityDrawableCallback> countries;
    /**
     * Layout inflated for view type 0, the only type getItemViewType returns.
     */
    private Integer layoutResId;
    /**
     * Read once in the constructor; widthPixels and density drive every tile, margin and max-width
     * calculation.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Selects font sizes, margins and tile widths: 0 and 1 have their own values, and any other
     * value takes the third branch (the branches check 2 explicitly).
     */
    private int layoutMode;
    /**
     * Loaded from R.anim.alpha and played on each tapped city image.
     */
    protected Animation fadeAnimation;

    /**
     * Holds one country row's views; lookups for ids missing from the inflated layout return null,
     * which is why binding null-checks the optional ones.
     */
    public final class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LayoutInflater inflater;
        public CityDrawableCallback country;
        public LinearLayout countryLayout;
        public LinearLayout headerBanner;
        public TextView headerTitle;

        /**
         * Package-private optional views: a layout has either imagesList (strip mode) or
         * imagesTable (grid mode), and binding picks the mode by which one exists.
         */
        LinearLayout citiesLayout;
        LinearLayout goToCityLayout;
        TextView goToCityText;
        HorizontalScrollView imagesScrollView;

        public LinearLayout imagesTable;
        public LinearLayout imagesList;
        public ImageView prevImageButton;
        public ImageView nextImageButton;

        /**
         * For view types 1 and 2 every field stays null; only type 0 rows get lookups and the
         * country click listener.
         */
        public CityViewHolder(View view, int n) {
            super(view);
            if (n == 1 || n == 2) {
                return;
            }
            this.countryLayout = (LinearLayout) view.findViewById(R.id.countryLL);
            this.headerBanner = (LinearLayout) view.findViewById(R.id.countryHeaderBanner);
            this.headerTitle = (TextView) view.findViewById(R.id.countryHeaderTitle);

            this.citiesLayout = (LinearLayout) view.findViewById(R.id.horizontal_citiesLL);
            this.goToCityLayout = (LinearLayout) view.findViewById(R.id.goToCityLL);
            this.goToCityText = (TextView) view.findViewById(R.id.goToCityTV2);

            this.imagesScrollView = (HorizontalScrollView) view.findViewById(R.id.imagesScrollView);
            this.imagesTable = (LinearLayout) view.findViewById(R.id.images_TL);
            this.imagesList = (LinearLayout) view.findViewById(R.id.imagesList);
            this.prevImageButton = (ImageView) view.findViewById(R.id.prevImageButton);
            this.nextImageButton = (ImageView) view.findViewById(R.id.nextImageButton);
            // Only the country container listens here; binding sets its tag to
            // "position_countryId", which onClick forwards.
            this.countryLayout.setOnClickListener((View.OnClickListener) this);
        }

        @Override
        public final void onClick(View view) {
            // Clicks are forwarded only when the adapter is hosted by HotelInfoStartPageActivity;
            // otherwise they are ignored.
            if (HotelCityAdapter.this.activity instanceof HotelInfoStartPageActivity) {
                ((HotelInfoStartPageActivity) HotelCityAdapter.this.activity).onCountryClick(view, (String) view.getTag());
            }
        }

        /**
         * Attached to every city image during binding, where the image's tag is set to the city
         * id. It resets all tiles to normal style, then emphasises the tapped one, updates the
         * logo and go-to-city label, and finally navigates.
         */
        View.OnClickListener cityClickListener = new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                view.startAnimation(HotelCityAdapter.this.fadeAnimation);
                float[] arrf = HotelCityAdapter.this.getTileSizes();
                String cityId = (String) view.getTag();
                // Linear search of this row's cities for the tapped id; the tags come from this
                // same list during binding, so a match is expected.
                Iterator<City> iterator = CityViewHolder.this.country.cities.iterator();
                City city = null;
                while (iterator.hasNext()) {
                    City obj = iterator.next();
                    if (obj.getId().equals(cityId)) {
                        city = obj;
                        break;
                    }
                }
                int n;
                // Strip mode also resizes images. Example: mode 0, 1080 px wide, density 3 gives
                // arrf[1] = (1080 - 72) / 2 = 504, so a portrait image is 504 x 252 and a
                // landscape one 3024 x 1512.
                if (CityViewHolder.this.imagesList != null) {
                    for (n = 0; n < CityViewHolder.this.imagesList.getChildCount(); ++n) {
                        View tile = CityViewHolder.this.imagesList.getChildAt(n);
                        ImageView imageView = (ImageView) tile.findViewById(R.id.pictureIV);
                        // Resizes list tiles with the same formula as onBindViewHolder for the
                        // current orientation.
                        if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) arrf[1], (int) (arrf[1] * HotelCityAdapter.imageAspectRatio)));
                        } else {
                            imageView.setLayoutParams(new LinearLayout.LayoutParams( (int) (arrf[1] * HotelCityAdapter.this.displayMetrics.density / HotelCityAdapter.imageAspectRatio), (int) (arrf[1] * HotelCityAdapter.this.displayMetrics.density)));
                        }
                        imageView.invalidate();
                        TextView textView = (TextView) tile.findViewById(R.id.city_nameTV);
                        textView.setTypeface(null, Typeface.NORMAL);
                        textView.setTextSize(arrf[0]);
                        textView.invalidate();
                    }
                } else if (CityViewHolder.this.imagesTable != null) {
                    for (n = 0; n < CityViewHolder.this.imagesTable.getChildCount(); ++n) {
                        LinearLayout linearLayout = (LinearLayout) CityViewHolder.this.imagesTable.getChildAt(n);
                        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
                            View tile = linearLayout.getChildAt(i);
                            TextView textView = (TextView) tile.findViewById(R.id.city_nameTV);
                            textView.setTypeface(null, Typeface.NORMAL);
                            textView.setTextSize(arrf[0]);
                            textView.invalidate();
                            ((ImageView) tile.findViewById(R.id.white_contur_IV)).setVisibility(View.GONE);
                        }
                    }
                }
                // The tapped image's parent subtree holds its name label; the first matching
                // TextView is made bold and 2 sp larger than arrf[0].
                if (view.getParent() != null) {
                    // Views are found by the resource name that appears in View.toString().
                    for (View descendant : HotelCityAdapter.this.collectViews((View) view.getParent())) {
                        if (!(descendant instanceof TextView) || !descendant.toString().contains("city_nameTV")) continue;
                        TextView textView = (TextView) descendant;
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextSize(arrf[0] + 2.0f);
                        textView.invalidate();
                        break;
                    }
                    // The outline is searched from the grandparent, and only on Lollipop or later,
                    // matching binding, which shows outlines only there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view.getParent().getParent() != null) {
                        for (View descendant : HotelCityAdapter.this.collectViews((View) view.getParent().getParent())) {
                            if (!(descendant instanceof ImageView) || !descendant.toString().contains("white_contur_IV")) continue;
                            ImageView imageView = (ImageView) descendant;
                            imageView.setVisibility(View.VISIBLE);
                            imageView.invalidate();
                            break;
                        }
                    }
                }
                Context context = view.getContext();
                if (context instanceof HotelInfoStartPageActivity) {
                    ((HotelInfoStartPageActivity) context).setCityLogo(city.getLogo());
                }
                // Label size depends on name length: over 24 characters gives 22 vs 32 sp in mode
                // 0 and 28 vs 38 in mode 1; other modes keep the current size. In mode 0 the max
                // width is the screen minus 60 dp, e.g. 1080 - 180 = 900 px at density 3.
                if (CityViewHolder.this.goToCityLayout != null && CityViewHolder.this.goToCityText != null) {
                    String name = city.getName();
                    String id = city.getId();
                    CityViewHolder.this.goToCityText.setText(name);
                    CityViewHolder.this.goToCityLayout.setTag(id);
                    if (HotelCityAdapter.this.layoutMode == 0) {
                        n = name.length() > 24 ? 22 : 32;
                        CityViewHolder.this.goToCityText.setTextSize(n);
                        n = HotelCityAdapter.this.displayMetrics.widthPixels - (int) (20.0f * HotelCityAdapter.this.displayMetrics.density + 40.0f * HotelCityAdapter.this.displayMetrics.density);
                        CityViewHolder.this.goToCityText.setMaxWidth(n);
                    } else if (HotelCityAdapter.this.layoutMode == 1) {
                        n = name.length() > 24 ? 28 : 38;
                        CityViewHolder.this.goToCityText.setTextSize(n);
                    }
                }
                // The aux_image_number tag is a one-shot suppression flag: when it is set, this
                // tap clears it and skips navigation, so the next tap navigates.
                if (HotelCityAdapter.this.activity instanceof HotelInfoStartPageActivity) {
                    if (view.getTag(R.integer.aux_image_number) == null) {
                        ((HotelInfoStartPageActivity) HotelCityAdapter.this.activity).goToCity(view);
                        return;
                    }
                    view.setTag(R.integer.aux_image_number, null);
                    return;
                }
            }
        };
    }

    // Flattens a view tree; a group is listed again before each child's subtree.
    private ArrayList<View> collectViews(View parent) {
        // A non-group view yields a list containing just itself.
        if (!(parent instanceof ViewGroup)) {
            ArrayList<View> result = new ArrayList<View>();
            result.add(parent);
            return result;
        }
        ArrayList<View> result = new ArrayList<View>();
        ViewGroup vp = (ViewGroup) parent;

        // Each child adds the parent followed by the child's subtree. For example, group G with
        // leaves A and B yields [G, A, G, B], and a group with no children yields an empty list
        // that omits the group itself.
        for (int i = 0; i < vp.getChildCount(); i++) {
            View child = vp.getChildAt(i);
            ArrayList<View> arrayList = new ArrayList<View>();
            arrayList.add(parent);
            arrayList.addAll(collectViews(child));
            result.addAll(arrayList);
        }
        return result;
    }

    /**
     * The int argument becomes layoutMode. The activity supplies resources and the fade animation,
     * and is the target of click callbacks.
     */
    public HotelCityAdapter(Activity activity, LinkedHashMap<String, CityDrawableCallback> linkedHashMap, int n) {
        this.activity = activity;
        this.countries = linkedHashMap;
        this.layoutResId = R.layout.item_country_nd;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.layoutMode = n;
        this.fadeAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha);
    }

    /**
     * Returns {name text size in sp, tile width in px}; the width is half the screen width after
     * subtracting 24, 30 or 42 dp. Example: mode 1, 1080 px, density 3 gives (1080 - 90) / 2 = 495
     * and size 20.
     */
    private float[] getTileSizes() {
        if (this.layoutMode == 0) {
            return new float[]{16.0f, (this.displayMetrics.widthPixels - 24.0f * this.displayMetrics.density) / 2.0f};
        } else if (this.layoutMode == 1) {
            return new float[]{20.0f, (this.displayMetrics.widthPixels - 30.0f * this.displayMetrics.density) / 2.0f};
        } else {
            return new float[]{22.0f, (this.displayMetrics.widthPixels - 42.0f * this.displayMetrics.density) / 2.0f};
        }
    }

    @Override
    public final int getItemCount() {
        // One row per country; multiplying by 1 leaves the count unchanged.
        return this.countries.size() * 1;
    }

    @Override
    public final int getItemViewType(int n) {
        // Always 0, so onCreateViewHolder always inflates layoutResId and builds fully initialised
        // holders.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        // This cast holds because onCreateViewHolder only creates CityViewHolder instances.
        CityViewHolder cityViewHolder = (CityViewHolder) viewHolder;
        Context context = this.activity;
        try {
            // Because getItemCount equals the map size, the modulo leaves n unchanged for every
            // bound position.
            int index = n % this.countries.size();
            try {
                // The key set is copied to an array on each bind; a lookup failure is logged and
                // the holder is left untouched.
                cityViewHolder.country = this.countries.get(this.countries.keySet().toArray()[index]);
            }
            catch (Exception e) {
                AppLog.error("LabelledImageExtendedRecyclerAdapter", "Exception!!!", e);
                return;
            }
            // Reset to hidden on every bind, since holders are recycled across countries.
            if (cityViewHolder.goToCityLayout != null) {
                cityViewHolder.goToCityLayout.setVisibility(View.GONE);
            }
            if (cityViewHolder.prevImageButton != null && cityViewHolder.nextImageButton != null) {
                cityViewHolder.prevImageButton.setVisibility(View.GONE);
                cityViewHolder.nextImageButton.setVisibility(View.GONE);
            }
            // Example: position 3 produces "3_" followed by the country id; onClick passes this
            // string to onCountryClick.
            cityViewHolder.countryLayout.setTag(n + "_" + cityViewHolder.country.id);
            // The banner comes from images/countries/<id>.png and is applied only when the load
            // returns a drawable.
            Drawable drawable = AppData.getInstance().getBackgroundImageByName("images/countries/" + cityViewHolder.country.id + ".png", cityViewHolder.headerBanner, null, true, true, false);
            if (drawable != null) {
                cityViewHolder.headerBanner.setBackground(drawable);
            }
            cityViewHolder.headerTitle.setText(cityViewHolder.country.getName());
            // Expanded rows get a white title (-1 is opaque white), 18/28/34 sp by mode, bold, and
            // a rebuilt tile set.
            if (cityViewHolder.country.expanded) {
                float f;
                cityViewHolder.headerTitle.setTextColor(-1);
                f = 18.0f;
                if (this.layoutMode == 1) {
                    f = 28.0f;
                } else if (this.layoutMode == 2) {
                    f = 34.0f;
                }
                cityViewHolder.headerTitle.setTextSize(f);
                cityViewHolder.headerTitle.setTypeface(null, Typeface.BOLD);
                if (cityViewHolder.citiesLayout != null) {
                    cityViewHolder.citiesLayout.setVisibility(View.VISIBLE);
                    // Old tiles drop their drawables and caches before removal, so a recycled
                    // holder starts with no tiles.
                    if (cityViewHolder.imagesScrollView != null) {
                        cityViewHolder.imagesScrollView.setVisibility(View.VISIBLE);
                        for (n = 0; n < cityViewHolder.imagesList.getChildCount(); ++n) {
                            ImageView pictureView = (ImageView) cityViewHolder.imagesList.getChildAt(n).findViewById(R.id.pictureIV);
                            pictureView.setImageDrawable(null);
                            pictureView.destroyDrawingCache();
                        }
                        cityViewHolder.imagesList.removeAllViews();
                    } else if (cityViewHolder.imagesTable != null) {
                        for (n = 0; n < cityViewHolder.imagesTable.getChildCount(); ++n) {
                            LinearLayout linearLayout = (LinearLayout) cityViewHolder.imagesTable.getChildAt(n);
                            for (int i = 0; i < linearLayout.getChildCount(); ++i) {
                                ImageView pictureView = (ImageView) linearLayout.getChildAt(i).findViewById(R.id.pictureIV);
                                pictureView.setImageDrawable(null);
                                pictureView.destroyDrawingCache();
                            }
                        }
                        cityViewHolder.imagesTable.removeAllViews();
                    }
                    float[] arrf = this.getTileSizes();
                    cityViewHolder.inflater = LayoutInflater.from(context);
                    // Orientation and the saved destination are read once for the whole row.
                    int n2 = context.getResources().getConfiguration().orientation;
                    String savedDestinationId = AppPreferences.getInstance().getDestinationIdOrNull();
                    for (int i = 0; i < cityViewHolder.country.cities.size(); ++i) {
                        float f2;
                        // In grid mode a new row starts at every even index, and rows after the
                        // first get a top margin of 8/10/14 dp. Example: cities 0 and 1 share row
                        // 0, and cities 2 and 3 share row 1 with a margin.
                        if (cityViewHolder.imagesList == null && cityViewHolder.imagesTable != null) {
                            if (this.layoutMode == 1) {
                                f2 = 10.0f;
                            } else if (this.layoutMode == 2) {
                                f2 = 14.0f;
                            } else {
                                f2 = 8.0f;
                            }
                            if ((i + 2) % 2 == 0) {
                                LinearLayout linearLayout = new LinearLayout(context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                if (i >= 2) {
                                    layoutParams.topMargin = (int) (f2 * this.displayMetrics.density);
                                }
                                linearLayout.setLayoutParams(layoutParams);
                                cityViewHolder.imagesTable.addView(linearLayout);
                            }
                        }
                        City city = cityViewHolder.country.cities.get(i);
                        // Inflated without a parent, so the image and outline get explicit layout
                        // params below.
                        View view = cityViewHolder.inflater.inflate(R.layout.city_image_list_item, null);
                        CardView cardView = (CardView) view.findViewById(R.id.main_CV);
                        // Before Lollipop, card corners are flattened to a zero radius.
                        if (cardView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            cardView.setRadius(0);
                        }
                        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.city_containerLL);
                        // In strip mode only the first tile's padding is cleared; in grid mode
                        // every tile loses padding, and left-column tiles (even index) get a right
                        // margin as the column gap.
                        if (i == 0 && cityViewHolder.imagesList != null) {
                            linearLayout.setPadding(0, 0, 0, 0);
                        } else if (cityViewHolder.imagesTable != null) {
                            linearLayout.setPadding(0, 0, 0, 0);
                            if (this.layoutMode == 1) {
                                f2 = 10.0f;
                            } else if (this.layoutMode == 2) {
                                f2 = 14.0f;
                            } else {
                                f2 = 8.0f;
                            }
                            if ((i + 2) % 2 == 0) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.rightMargin = (int) (this.displayMetrics.density * f2);
                                linearLayout.setLayoutParams(layoutParams);
                            }
                            linearLayout.requestLayout();
                        }
                        TextView textView = (TextView)view.findViewById(R.id.city_nameTV);
                        textView.setText(city.getName());
                        textView.setTextSize(arrf[0]);
                        ImageView imageView = (ImageView)view.findViewById(R.id.pictureIV);
                        imageView.setOnClickListener(cityViewHolder.cityClickListener);
                        imageView.setTag(city.getId());
                        // Same sizing formula the click listener reapplies, so tapping does not
                        // change tile dimensions.
                        if (n2 == Configuration.ORIENTATION_PORTRAIT) {
                            imageView.setLayoutParams(new LinearLayout.LayoutParams((int)arrf[1], (int)(arrf[1] * imageAspectRatio)));
                        } else {
                            imageView.setLayoutParams(new LinearLayout.LayoutParams( (int) ((arrf[1] * this.displayMetrics.density) / imageAspectRatio), (int) (arrf[1] * this.displayMetrics.density)));
                        }
                        String logoName = city.getLogo();
                        // A logo loads only for a non-empty name, and the load_image_number tag
                        // records the listener's loaded state at the moment the drawable returns.
                        if (logoName != null && !logoName.isEmpty()) {
                            ImageLoadListener imageLoadListener = new ImageLoadListener();
                            drawable = AppData.getInstance().getBackgroundImageByName2(logoName, null, imageView, true, true, true, imageLoadListener);
                            if (drawable != null) {
                                imageView.setImageDrawable(drawable);
                                imageView.setTag(R.integer.load_image_number, imageLoadListener.notLoaded ? "notLoaded" : "loaded");
                            }
                        }
                        if (cityViewHolder.imagesList != null) {
                            cityViewHolder.imagesList.addView(view);
                        } else {
                            // Index i / 2 selects the grid row created above; a missing row is
                            // skipped.
                            LinearLayout linearLayout2 = (LinearLayout)cityViewHolder.imagesTable.getChildAt( i / 2);
                            if (linearLayout2 != null) {
                                linearLayout2.addView(view);
                            }
                        }
                        ImageView outlineView = (ImageView)view.findViewById(R.id.white_contur_IV);
                        f2 = context.getResources().getDimension(R.dimen.tile_height);
                        // The outline spans the tile width and the portrait image height plus the
                        // tile_height dimension; it starts hidden.
                        outlineView.setLayoutParams(new FrameLayout.LayoutParams((int)arrf[1], (int)(arrf[1] * imageAspectRatio) + (int)f2));
                        outlineView.setVisibility(View.GONE);
                        // Preselection requires the activity host, skipCityPreselection being
                        // false and a go-to-city view. The city chosen is the first one when no
                        // destination is saved, or else the one whose id equals the saved id. It
                        // mirrors the click highlight but does not navigate.
                        if (context instanceof HotelInfoStartPageActivity && !((HotelInfoStartPageActivity)context).skipCityPreselection
                                && (savedDestinationId == null && i == 0 || savedDestinationId != null && savedDestinationId.equals(city.getId())) && cityViewHolder.goToCityLayout != null) {
                            textView.setTypeface(null, Typeface.BOLD);
                            textView.setTextSize(arrf[0] + 2.0f);
                            textView.invalidate();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                outlineView.setVisibility(View.VISIBLE);
                            }
                            ((HotelInfoStartPageActivity)context).setCityLogo(city.getLogo());
                            if (cityViewHolder.goToCityText != null) {
                                String cityName = city.getName();
                                String cityId = city.getId();
                                cityViewHolder.goToCityText.setText(cityName);
                                cityViewHolder.goToCityLayout.setTag(cityId);
                                if (this.layoutMode == 0) {
                                    if (cityName.length() > 24) {
                                        f2 = 22.0f;
                                    } else {
                                        f2 = 32.0f;
                                    }
                                    cityViewHolder.goToCityText.setTextSize(f2);
                                    int maxWidth = this.displayMetrics.widthPixels - (int) (this.displayMetrics.density * 20 + this.displayMetrics.density * 40);
                                    cityViewHolder.goToCityText.setMaxWidth(maxWidth);
                                } else if (this.layoutMode == 1) {
                                    if (cityName.length() > 24) {
                                        f2 = 28.0f;
                                    } else {
                                        f2 = 38.0f;
                                    }
                                    cityViewHolder.goToCityText.setTextSize(f2);
                                }
                            }
                            // The tag is set again even when goToCityText is absent, so the layout
                            // still carries the chosen id.
                            cityViewHolder.goToCityLayout.setTag(city.getId());
                        }
                    }
                    // After all tiles are built, the activity's pending-refresh flag is atomically
                    // changed from true to false; it stays false if it already was.
                    if (context instanceof HotelInfoStartPageActivity) {
                        ((HotelInfoStartPageActivity)context).cityListRefreshPending.compareAndSet(true, false);
                    }
                }
                return;
            }
            // Collapsed rows get a gray title at 16/24/28 sp, normal weight, and hidden cities;
            // existing tiles are not cleared.
            cityViewHolder.headerTitle.setTextColor(context.getResources().getColor(R.color.color_very_light_gray_2));
            float f = 16.0f;
            if (this.layoutMode == 1) {
                f = 24.0f;
            } else if (this.layoutMode == 2) {
                f = 28.0f;
            }
            cityViewHolder.headerTitle.setTextSize(f);
            cityViewHolder.headerTitle.setTypeface(null, Typeface.NORMAL);
            if (cityViewHolder.citiesLayout != null) {
                cityViewHolder.citiesLayout.setVisibility(View.GONE);
            }
            return;
        }
        catch (Exception e) {
            // Any failure while binding is logged and stops binding partway, leaving earlier
            // changes in place.
            AppLog.error("LabelledImageExtendedRecyclerAdapter", "Exception!", e);
            return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        LayoutInflater layoutInflater;
        int n2;
        // Types 1 and 2 select header and map-link layouts, but getItemViewType only reports 0.
        if (n == 1) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
            n2 = R.layout.item_city_header;
        } else if (n == 2) {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
            n2 = R.layout.item_city_map_link;
        } else {
            layoutInflater = LayoutInflater.from(viewGroup.getContext());
            n2 = this.layoutResId;
        }
        // Inflates with the parent for layout params but without attaching, since RecyclerView
        // adds the view itself.
        return new CityViewHolder(layoutInflater.inflate(n2, viewGroup, false), n);
    }
}
