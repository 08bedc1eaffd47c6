/*
 * Fills a contact panel with an address, mail, web site, phone and five social accounts, each in a
 * row that setInfo shows only when its value is present. The mail, site and social rows each hold
 * a live text view, a plain copy and an icon. refreshVisibility chooses between the live view and
 * the plain copy by network state, dimming the icons while offline. setInfo calls
 * refreshVisibility at its end, and callers can call it again when connectivity changes. The title
 * appears only once at least one row has content.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.mtg.model.mobile.contact.Contact;
import com.cyrotia.mtg.model.mobile.contact.Phone;
import com.cyrotia.utils.CommonUtils;

import java.util.Map;

public class DetailsView extends LinearLayout {

	private TextView title;
	private TextView address;
	private TextView site;
	private TextView mail;
	private TextView phone;

	private TextView twitter;
	private TextView facebook;
	private TextView vkontakte;
	private TextView instagram;
	private TextView ok;

	/**
	 * Plain-text copies of the link fields, shown instead of the live views when there is no
	 * network.
	 */
	private TextView siteDisabled;
	private TextView mailDisabled;
	private TextView twitterDisabled;
	private TextView facebookDisabled;
	private TextView vkontakteDisabled;
	private TextView instagramDisabled;
	private TextView okDisabled;

	private LinearLayout addressLayout;
	private LinearLayout siteLayout;
	private LinearLayout mailLayout;
	private LinearLayout phoneLayout;
	
	private LinearLayout twitterLayout;
	private LinearLayout facebookLayout;
	private LinearLayout vkontakteLayout;
	private LinearLayout instagramLayout;
	private LinearLayout okLayout;

	private ImageView siteImage;
	private ImageView mailImage;
	private ImageView twitterImage;
	private ImageView facebookImage;
	private ImageView vkontakteImage;
	private ImageView instagramImage;
	private ImageView okImage;

	private Context context;
	
	// Dims the link views and shows plain-text copies while offline
	public final void refreshVisibility(){
		// Only the inner text views and icon alpha change here; which rows are visible stays as
		// setInfo left it. This needs the views found in the constructor, so it must not run in
		// edit mode.
		if(!DeviceUtils.isNetworkAvailable()){
			mailImage.setAlpha(0.2F);
			siteImage.setAlpha(0.2F);
			siteImage.setAlpha(0.2F);
			facebookImage.setAlpha(0.2F);
			twitterImage.setAlpha(0.2F);
			vkontakteImage.setAlpha(0.2F);
			instagramImage.setAlpha(0.2F);
			okImage.setAlpha(0.2F);
			mail.setVisibility(View.GONE);
			site.setVisibility(View.GONE);
			twitter.setVisibility(View.GONE);
			facebook.setVisibility(View.GONE);
			vkontakte.setVisibility(View.GONE);
			instagram.setVisibility(View.GONE);
			ok.setVisibility(View.GONE);
			mailDisabled.setVisibility(View.VISIBLE);
			siteDisabled.setVisibility(View.VISIBLE);
			twitterDisabled.setVisibility(View.VISIBLE);
			facebookDisabled.setVisibility(View.VISIBLE);
			vkontakteDisabled.setVisibility(View.VISIBLE);
			instagramDisabled.setVisibility(View.VISIBLE);
			okDisabled.setVisibility(View.VISIBLE);
		}else{
			mailImage.setAlpha(1F);
			siteImage.setAlpha(1F);
			facebookImage.setAlpha(1F);
			twitterImage.setAlpha(1F);
			vkontakteImage.setAlpha(1F);
			instagramImage.setAlpha(1F);
			okImage.setAlpha(1F);
			mail.setVisibility(View.VISIBLE);
			site.setVisibility(View.VISIBLE);
			twitter.setVisibility(View.VISIBLE);
			facebook.setVisibility(View.VISIBLE);
			vkontakte.setVisibility(View.VISIBLE);
			instagram.setVisibility(View.VISIBLE);
			ok.setVisibility(View.VISIBLE);
			mailDisabled.setVisibility(View.GONE);
			siteDisabled.setVisibility(View.GONE);
			twitterDisabled.setVisibility(View.GONE);
			facebookDisabled.setVisibility(View.GONE);
			vkontakteDisabled.setVisibility(View.GONE);
			instagramDisabled.setVisibility(View.GONE);
			okDisabled.setVisibility(View.GONE);
		}
	}

	public DetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_details_view, this);

		// In the layout editor every field stays null, so neither setInfo nor refreshVisibility
		// may run there.
		if (isInEditMode())
			return;

		this.title = (TextView) findViewById(R.id.detailTitle);
		this.address = (TextView) findViewById(R.id.detailAddress);
		this.addressLayout = (LinearLayout) findViewById(R.id.detailAddressLayout);
		this.mail = (TextView) findViewById(R.id.detailMail);
		this.mailDisabled = (TextView) findViewById(R.id.detailMailDisabled);
		this.mailLayout = (LinearLayout) findViewById(R.id.detailMailLayout);
		this.mailImage = (ImageView) findViewById(R.id.detailMailImage);
		this.site = (TextView) findViewById(R.id.detailSite);
		this.siteDisabled = (TextView) findViewById(R.id.detailSiteDisabled);
		this.siteImage = (ImageView) findViewById(R.id.detailSiteImage);
		this.siteLayout = (LinearLayout) findViewById(R.id.detailSiteLayout);
		this.phone = (TextView) findViewById(R.id.detailPhone);
		this.phoneLayout = (LinearLayout) findViewById(R.id.detailPhoneLayout);
		this.facebook = (TextView) findViewById(R.id.detailFacebook);
		this.facebookDisabled = (TextView) findViewById(R.id.detailFacebookDisabled);
		this.facebookImage = (ImageView) findViewById(R.id.detailFacebookImage);
		this.facebookLayout = (LinearLayout) findViewById(R.id.detailFacebookLayout);
		this.twitter = (TextView) findViewById(R.id.detailTwitter);
		this.twitterDisabled = (TextView) findViewById(R.id.detailTwitterDisabled);
		this.twitterImage = (ImageView) findViewById(R.id.detailTwitterImage);
		this.twitterLayout = (LinearLayout) findViewById(R.id.detailTwitterLayout);
		this.vkontakte = (TextView) findViewById(R.id.detailVkontakte);
		this.vkontakteDisabled = (TextView) findViewById(R.id.detailVkontakteDisabled);
		this.vkontakteImage = (ImageView) findViewById(R.id.detailVkontakteImage);
		this.vkontakteLayout = (LinearLayout) findViewById(R.id.detailVkontakteLayout);
		this.instagram = (TextView) findViewById(R.id.detailInstagram);
		this.instagramDisabled = (TextView) findViewById(R.id.detailInstagramDisabled);
		this.instagramImage = (ImageView) findViewById(R.id.detailInstagramImage);
		this.instagramLayout = (LinearLayout) findViewById(R.id.detailInstagramLayout);
		this.ok = (TextView) findViewById(R.id.detailOk);
		this.okDisabled = (TextView) findViewById(R.id.detailOkDisabled);
		this.okImage = (ImageView) findViewById(R.id.detailOkImage);
		this.okLayout = (LinearLayout) findViewById(R.id.detailOkLayout);

		// Address and phone can be selected and copied by long press.
		this.address.setTextIsSelectable(true);
		this.address.setFocusable(true);
		this.address.setLongClickable(true);
		
		this.phone.setTextIsSelectable(true);
		this.phone.setFocusable(true);
		this.phone.setLongClickable(true);

	}

	/**
	 * Rows are only ever made visible here and none is hidden, so a later call with fewer fields
	 * leaves earlier rows shown.
	 */
	public void setInfo(final Contact contact) {

		// A null contact leaves the view unchanged.
		if (contact != null) {

			String phoneText = "";
			// Each number is followed by a space, e.g. two phones give "111 222 " and the text is
			// trimmed when shown; getPhones must not return null for this loop.
			for (Phone eachPhone : contact.getPhones()) {
				phoneText += eachPhone.getNumber() + " ";
			}

			// Each part is trimmed, and a null or blank part becomes empty so the joins below can
			// test isEmpty.
			String street = contact.getStreet()!=null && !contact.getStreet().trim().isEmpty()?contact.getStreet().trim():"";
			String postCode = contact.getPostCode()!=null && !contact.getPostCode().trim().isEmpty()?contact.getPostCode().trim():"";
			String city = contact.getCity()!=null && !contact.getCity().trim().isEmpty()?contact.getCity().trim():"";
			
			String addressText = "";
			
			// Separators go only between parts that are present: street, postcode and city give
			// "Street 5, 1234 Town"; street and city give "Street 5, Town"; postcode and city give
			// "1234 Town"; a lone street gives "Street 5".
			if( !street.isEmpty() ){
				
				addressText += street;
				
				if( !postCode.isEmpty() || !city.isEmpty() ){
					addressText += ", ";
				}
				
			}
			
			if( !postCode.isEmpty() ){
				
				addressText += postCode;
				
				if( !city.isEmpty() ){
					addressText += " ";
				}
				
			}
			
			if( !city.isEmpty() ){
				
				addressText += city;
				
			}

			final String mailText = contact.getEmail();
			final String siteText = contact.getWeb();

			// Set to false as soon as any row is filled; it decides whether the title is shown.
			boolean empty = true;

			final Map<String, String> socialNetworks = contact.getSocialNetworks();

			// A blank value or the literal text "null", in any case, leaves its row hidden;
			// addressText is never null here, so only the text checks matter.
			if (addressText != null && !addressText.trim().isEmpty() && !addressText.trim().equalsIgnoreCase("null")) {
				this.address.setText(addressText.trim());
				this.addressLayout.setVisibility(View.VISIBLE);
				empty = false;
			}
			if (mailText != null && !mailText.trim().isEmpty() && !mailText.trim().equalsIgnoreCase("null")) {
				this.mail.setText(mailText.trim());
				this.mailDisabled.setText(mailText);
				this.mailLayout.setVisibility(View.VISIBLE);
				empty = false;
			}
			if (siteText != null && !siteText.trim().isEmpty() && !siteText.trim().equalsIgnoreCase("null")) {

				// The whole trimmed URL becomes one clickable span.
				SpannableString hyper = new SpannableString(siteText.trim());
				hyper.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent webIntent = null;
						// AppData.useEmbededBrowser decides per URL: if true, WebActivity opens
						// with the URL under "key_url"; otherwise an ACTION_VIEW intent carries
						// the URL as parsed by CommonUtils.parseUri.
						if(AppData.useEmbededBrowser(siteText.trim())){
							webIntent = new Intent(widget.getContext(), WebActivity.class);
							webIntent.putExtra("key_url", siteText.trim());
						} else {
							webIntent = new Intent(Intent.ACTION_VIEW, CommonUtils.parseUri(siteText.trim()));
						}
						widget.getContext().startActivity(webIntent);
					}
				}, 0, hyper.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.site.setText(hyper, TextView.BufferType.SPANNABLE);
				this.siteDisabled.setText(siteText.trim());
				// LinkMovementMethod is what lets the ClickableSpan receive taps.
				this.site.setMovementMethod(LinkMovementMethod.getInstance());
				this.site.setLinksClickable(true);
				this.site.setTextColor(Color.WHITE);
				this.siteLayout.setVisibility(View.VISIBLE);
				empty = false;
			}
			// phoneText is empty when there are no phones, so the row stays hidden.
			if (phoneText != null && !phoneText.trim().isEmpty() && !phoneText.trim().equalsIgnoreCase("null")) {
				this.phone.setText(phoneText.trim());
				this.phoneLayout.setVisibility(View.VISIBLE);
				empty = false;
			}

			// Any non-empty map makes the title visible, even if none of the handled keys
			// "facebook", "twitter", "vk", "instagram" and "ok" is present; other keys are
			// ignored.
			if (socialNetworks != null && !socialNetworks.isEmpty()) {
				empty = false;
				if (socialNetworks.containsKey("facebook")) {
					this.facebook.setText(socialNetworks.get("facebook"));
					this.facebookDisabled.setText(socialNetworks.get("facebook"));
					this.facebookLayout.setVisibility(View.VISIBLE);
				}
				if (socialNetworks.containsKey("twitter")) {
					this.twitter.setText(socialNetworks.get("twitter"));
					this.twitterDisabled.setText(socialNetworks.get("twitter"));
					this.twitterLayout.setVisibility(View.VISIBLE);
				}
				if (socialNetworks.containsKey("vk")) {
					this.vkontakte.setText(socialNetworks.get("vk"));
					this.vkontakteDisabled.setText(socialNetworks.get("vk"));
					this.vkontakteLayout.setVisibility(View.VISIBLE);
				}
				if (socialNetworks.containsKey("instagram")) {
					this.instagram.setText(socialNetworks.get("instagram"));
					this.instagramDisabled.setText(socialNetworks.get("instagram"));
					this.instagramLayout.setVisibility(View.VISIBLE);
				}
				if (socialNetworks.containsKey("ok")) {
					this.ok.setText(socialNetworks.get("ok"));
					this.okDisabled.setText(socialNetworks.get("ok"));
					this.okLayout.setVisibility(View.VISIBLE);
				}
			}

			if (!empty) {
				this.title.setVisibility(View.VISIBLE);
			}
			
			// Runs last so the current network state applies to the rows just filled.
			refreshVisibility();
		}

	}

}
