/*
 * Fills ListView rows with SpecialOffer data, reading each offer from the list given to the
 * constructor. getView inflates a row only when no recycled view is passed in, and keeps the
 * looked-up child views in an OfferViewHolder stored as the row's tag. It then sets the image,
 * title, address, category and discount text for that position.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nidwalden.R;

import java.util.List;

public final class HotelInfoOffersAdapter extends ArrayAdapter {

    private Activity activity;
    private List<SpecialOffer> offers;

    public HotelInfoOffersAdapter(Activity activity, List<SpecialOffer> offers) {
        super(activity, R.layout.hotel_info_offers_list_item, R.id.hotelInfoOfferNameText);
        this.activity = activity;
        this.offers = offers;
    }

    /**
     * Reads from the caller's list, not from ArrayAdapter's own storage, which the super call
     * leaves unfilled.
     */
    private SpecialOffer getOffer(int position) {
        return this.offers.get(position);
    }

    @Override
    public Object getItem(int position) {
        return this.getOffer(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view, and its holder is saved in
        // the tag so reused rows skip findViewById.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.hotel_info_offers_list_item, parent, false);

            OfferViewHolder viewHolder = new OfferViewHolder();
            viewHolder.titleText = view.findViewById(R.id.hotelInfoOfferNameText);
            viewHolder.image = view.findViewById(R.id.hotelInfoOfferItemImage);
            viewHolder.addressText = view.findViewById(R.id.HotelInfoOfferAddressText);
            viewHolder.categoryText = view.findViewById(R.id.HotelInfoOfferCatgoryText);
            viewHolder.discountText = view.findViewById(R.id.hotelInfoOfferDiscountPercentText);
            viewHolder.distanceText = view.findViewById(R.id.hotelInfoOfferDistanceText);

            view.setTag(viewHolder);
        }

        OfferViewHolder holder = (OfferViewHolder) view.getTag();
        SpecialOffer offer = getOffer(position);

        // The image is shown only when checkSpecialOfferImage accepts the offer; otherwise it is hidden.
        if (AppData.getInstance().checkSpecialOfferImage(offer)) {
            holder.image.setImageDrawable(AppData.getInstance().getImageByName(offer.getImage()));
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
        }

        holder.titleText.setText(offer.getTitle());
        holder.addressText.setText(offer.getAddress());
        holder.categoryText.setText(offer.getCategory());
        // A discount of 15 shows "-15" followed by the coupon-percent string resource.
        holder.discountText.setText("-" + offer.getDiscout() + this.activity.getString(R.string.special_offers_coupon_percent));

        return view;
    }

    /**
     * Holds the child views of one row so they are looked up once per inflated view.
     */
    static final class OfferViewHolder {
        public TextView titleText, addressText, categoryText, discountText, distanceText;
        public ImageView image;
    }

}
