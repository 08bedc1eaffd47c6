/*
 * Shows notification history as a RecyclerView list with three kinds of rows chosen by
 * getGuiViewType: 1 is a header, 2 is a group title, and any other value is a notification entry.
 * The constructor picks a display Locale from the current language preference and keeps a table of
 * Russian month names. When binding, a group row shows either the owner info or a month-and-year
 * title, depending on groupBy. An entry row shows its hotel name, title and date, and its card is
 * hidden unless the item is expanded. A card click builds a colon-joined string from the item and
 * passes it to the hosting activity.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.hotels.NotificationHistoryData;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoNotificationsHistoryActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewStringCallbacks;

import crash.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HotelInfoNotificationsHistoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list object is stored as given; changes to it must be followed by the adapter's
     * notify methods.
     */
    List<NotificationHistoryData> notifications;
    Activity activity;
    private Integer layoutId;

    float screenWidthDp;

    DisplayMetrics displayMetrics;

    /**
     * 0 selects 12 dp card margins; any other value gives 18 dp.
     */
    int spacingLevel;

    /**
     * Compared with "ownerId" and "month"; any other value leaves group titles empty and hides
     * hotel names.
     */
    String groupBy;

    /**
     * One shared instance, reset through setTime on each month-group bind.
     */
    Calendar calendar;
    String language;
    Locale locale;

    public HotelInfoNotificationsHistoryAdapter(Activity activity,
                                                List<NotificationHistoryData> notifications,
                                                int spacingLevel, String groupBy) {
        this.activity = activity;
        this.groupBy = groupBy;

        this.notifications = notifications;
        this.layoutId = R.layout.item_history_notification;

        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        this.spacingLevel = spacingLevel;

        calendar = Calendar.getInstance();

        language = AppPreferences.getInstance().getCurrentLanguage();

        // A null language throws NullPointerException in this string switch; unknown codes fall
        // back to English.
        switch (language) {
            case "de":
                locale = Locale.GERMANY;
                break;
            case "ru":
                locale = new Locale("ru","RU");
                break;
            case "fr":
                locale = Locale.FRANCE;
                break;
            case "es":
                locale = new Locale("es","ES");
                break;
            case "it":
                locale = Locale.ITALY;
                break;
            default:
                locale = Locale.ENGLISH;
                break;
        }

        // Indexed by Calendar.MONTH, so index 0 is January; only "ru" has an entry, and it is read
        // only when the language is "ru".
        monthNames = new HashMap<>();
        monthNames.put("ru",
                new String[]{"Январь","Февраль", "Март", "Апрель", "Май", "Июнь", "Июль",
                        "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"});
    }

    Map<String, String[]> monthNames;

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public int getItemViewType(int position) {
        return notifications.get(position).getGuiViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

        try {
            int type = notifications.get(position).getGuiViewType();
            // Header rows return before item is assigned, so a header holder's item stays null.
            if (type == 1) { // app title

                viewHolder.headerText.setText(activity.getResources().getString(R.string.push_notifications_header));
                viewHolder.headerText.setVisibility(View.GONE);
                return;
            }

            viewHolder.item = notifications.get(position);

            // With density 2 the margin is 36 px, or 24 px when spacingLevel is 0; only position 0
            // also gets a top margin.
            int margin = (int) (18 * displayMetrics.density);

            if (this.spacingLevel == 0) {
                margin = (int) (12 * displayMetrics.density);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, 0, margin, margin);
            if(position==0) {
                layoutParams.setMargins(margin, margin, margin, margin);
            }
            viewHolder.card.setLayoutParams(layoutParams);

            // For smaller screens (phones) extend content to left - more space for text
            float screenWidthDp = (displayMetrics.widthPixels / displayMetrics.density);
            float screenHeightDp = (displayMetrics.heightPixels / displayMetrics.density);
            // If either screen side is under 340 dp, cellLayout gets FrameLayout params with a 6
            // dp left margin, so its parent must be a FrameLayout; larger screens keep the
            // layout's own params.
            if(screenWidthDp<340||screenHeightDp<340) {
                FrameLayout.LayoutParams llParams =
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                llParams.setMargins((int)(6*displayMetrics.density),0,0,0);
                viewHolder.cellLayout.setLayoutParams(llParams);

            }

            if (notifications.get(position).getGuiViewType() == 2) {// group title
                String groupTitle = "";

                if (groupBy.equals("ownerId")) {
                    groupTitle = viewHolder.item.getOwnerInfo();
                    viewHolder.groupTitleText.setText(groupTitle);
                } else if (groupBy.equals("month")) {
                    // getMonth is read as epoch milliseconds.
                    calendar.setTime(new Date(viewHolder.item.getMonth()));

                    groupTitle = "";

                    if (language.equals("ru")) {
                        String msg = monthNames
                                .get(language)[calendar.get(Calendar.MONTH)]
                                +" "
                                + calendar.get(Calendar.YEAR);
                        groupTitle = msg;
                    } else {
                        // Other languages use the locale's full month name followed by the
                        // four-digit year.
                        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", locale);
                        groupTitle = monthFormat.format(new Date(viewHolder.item.getMonth()));
                    }
                    viewHolder.groupTitleText.setText(groupTitle);
                }

                viewHolder.titleText.setVisibility(View.GONE);
                viewHolder.dateText.setVisibility(View.GONE);
            } else {
                // The hotel name is shown only when grouping by month, since a group title under
                // ownerId grouping already shows the owner.
                viewHolder.hotelNameText.setVisibility(View.GONE);
                if (groupBy.equals("month")) {
                    viewHolder.hotelNameText.setVisibility(View.VISIBLE);
                }

                viewHolder.hotelNameText.setText(viewHolder.item.getOwnerInfo());
                viewHolder.hotelNameText.setTypeface(null, Typeface.BOLD);
                viewHolder.card.setBackgroundColor(
                        activity.getResources().getColor(R.color.color_path_marker));

                viewHolder.groupTitleText.setVisibility(View.GONE);

                // Title

                viewHolder.titleText.setText(viewHolder.item.getTitle());

                // Date
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, E", locale);
                viewHolder.dateText.setText(sdf.format(new Date(viewHolder.item.getUpdated())));

                int visibility = View.VISIBLE;

                // A collapsed item hides its whole card, and the activated state of the row
                // mirrors whether it is expanded.
                if (!viewHolder.item.isExpanded()) {
                    visibility = View.GONE;
                }

                viewHolder.card.setVisibility(visibility);
                viewHolder.itemView.setActivated(viewHolder.item.isExpanded());

            }

        } catch (Exception e) {
            AppLog.error("HotelInfoNotificationsHistoryRecyclerAdapter", "Exception!", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the header layout; every other type uses layoutId.
        if (viewType == 1) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View currentView = li.inflate(R.layout.item_city_load_partner_header, parent, false);
            NotificationViewHolder holder = new NotificationViewHolder(currentView, viewType);
            return holder;
        } else {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            View currentView = li.inflate(layoutId, parent, false);
            NotificationViewHolder holder = new NotificationViewHolder(currentView, viewType);
            return holder;
        }
    }

    public final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView card;
        public LinearLayout mainLayout;
        public LinearLayout cellLayout;
        public TextView headerText;
        public TextView groupTitleText, hotelNameText;
        public TextView titleText, dateText;

        NotificationHistoryData item;

        public NotificationViewHolder(View itemView, int viewType) {
            super(itemView);
            // Header holders look up only headerText; all other fields stay null and no click
            // listener is set.
            if (viewType == 1) {
                headerText = itemView.findViewById(R.id.pleaseSelectText);
                return;
            }
            mainLayout = itemView.findViewById(R.id.mainLL);

            card = itemView.findViewById(R.id.cell);
            cellLayout = itemView.findViewById(R.id.cellLL);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                card.setRadius(0.0f);
            }
            groupTitleText = itemView.findViewById(R.id.groupTitle);
            hotelNameText = itemView.findViewById(R.id.hotelName);
            titleText = itemView.findViewById(R.id.notificationTitle);
            dateText = itemView.findViewById(R.id.notificationDate);

            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Activity activity = HotelInfoNotificationsHistoryAdapter.this.activity;

            // Joins type, owner id, month and id with colons, so type 3, owner "h1" and id "n5"
            // give "3:h1:<month>:n5".
            String data = item.getGuiViewType() + ":" + item.getOwnerId() + ":"
                    + item.getMonth() + ":" + item.getId();

            // Any other host activity gets an empty string and must implement ViewStringCallbacks,
            // or the cast throws.
            if (activity instanceof HotelInfoNotificationsHistoryActivity) {
                ((HotelInfoNotificationsHistoryActivity) activity).onViewString(v, data);
            } else {
                ViewStringCallbacks callbacks = (ViewStringCallbacks) HotelInfoNotificationsHistoryAdapter.this.activity;
                callbacks.onViewString(v, "");
            }

        }
    }

}
