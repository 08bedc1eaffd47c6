/*
 * Lists the special offers held by AppData in a ListView topped by a header showing how many there
 * are. A tap on a row opens HotelInfoOfferActivity with the chosen offer parcelled under
 * "specialOffer". The count is 0 when the list is null or empty. The header is added before the
 * adapter is set.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.HotelInfoOffersAdapter;

import java.util.List;

public class HotelInfoOffersListActivity extends AGActionBarActivity {

    List<SpecialOffer> specialOffers;
    private ListView listView;
    private HotelInfoOffersAdapter offersAdapter;
    private TextView headerTitleText;
    private TextView headerSubtitleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offers_list);
        chooseFilter(getResources().getString(R.string.special_offers));

        // Read once at creation; later changes in AppData aren't reflected until the activity is
        // recreated.
        specialOffers = AppData.getInstance().getSpecialOffers();
        int count = 0;
        if(specialOffers != null && !specialOffers.isEmpty()){
            count = specialOffers.size();
        }

        listView = (ListView) findViewById(R.id.hotelInfoListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                view.startAnimation(clickAnimation);
                // The position counts the header row, but getItemAtPosition on the parent goes
                // through the header-aware adapter, so no offset is needed.
                SpecialOffer specialOffer = (SpecialOffer) parent.getItemAtPosition(position);

                Intent activityHotelOfferIntent = new Intent(HotelInfoOffersListActivity.this, HotelInfoOfferActivity.class);
                Bundle offersBundle = new Bundle();
                offersBundle.putParcelable("specialOffer", specialOffer);
                activityHotelOfferIntent.putExtras(offersBundle);
                HotelInfoOffersListActivity.this.startActivity(activityHotelOfferIntent);
                overridePendingTransition(R.anim.move_in, R.anim.move_out);

            }
        });
        offersAdapter = new HotelInfoOffersAdapter(this, specialOffers);

        offersAdapter.addAll(specialOffers);


        View headerView = getLayoutInflater().inflate(R.layout.offers_list_header,
                (ViewGroup) findViewById(R.id.HotelInfoOfferHeaderLayout));

        headerTitleText = (TextView) headerView.findViewById(R.id.HotelInfoOfferHeaderTitleText);
        // The count is passed as a string format argument, e.g. 3 offers gives "3".
        headerTitleText.setText(getString(R.string.special_offers_title, String.valueOf(count)));

        headerSubtitleText = (TextView) headerView.findViewById(R.id.HotelInfoOfferSubtitleText);
        headerSubtitleText.setText(R.string.special_offers_subtitle);

        // Null data and isSelectable false make the header ignore taps, so the click listener
        // never gets it; adding it before setAdapter is required on older Android versions.
        listView.addHeaderView(headerView, null, false);

        listView.setAdapter(offersAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same back transition pair as the other offer screens.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

}
