package com.cyrotia.utils.image;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;

import java.util.Map;

/**
 * A remote image to load and the views it goes to. url is the image name under the base URL
 * (or the whole URL when there is no base); getUrl() gives the address to download.
 */
public class ImageRequest {

	private String baseUrl;
	public String url;
	public String filePath;

	public ImageView imageView;
	public ImageSwitcher fallbackImageView;
	public View backgroundView;
	public View overlayView;
	public TextView textView;
	public String text;
	public float textSize;

	public Map<String, Drawable> drawableCache;
	public String fallbackUrl;
	public boolean fallbackOnly;
	public boolean storeInMedia;
	public boolean withFallback;

	public ChooseDestinationMapView callback;
	public City tag;
	public CityDrawableCallback alternateTag;

	/**
	 * An image by its whole URL, shown in the view.
	 */
	public ImageRequest(String url, ImageView imageView) {
		this.url = url;
		this.filePath = url;
		this.imageView = imageView;
	}

	/**
	 * An image by its whole URL, set as the background of the view.
	 */
	public ImageRequest(String url, ImageView imageView, byte asBackground) {
		this(url, imageView);
		this.fallbackUrl = url;
	}

	/**
	 * An image under the base URL, stored in the media folder and shown in the view.
	 */
	public ImageRequest(String baseUrl, ImageView imageView, String name) {
		this(name, imageView);
		this.baseUrl = baseUrl;
		this.storeInMedia = true;
	}

	public ImageRequest(String baseUrl, ImageSwitcher imageSwitcher, String name) {
		this.baseUrl = baseUrl;
		this.url = name;
		this.filePath = name;
		this.fallbackImageView = imageSwitcher;
		this.storeInMedia = true;
	}

	/**
	 * Also puts the drawable into the cache, keyed by file name.
	 */
	public ImageRequest(String baseUrl, ImageView imageView, String name, Map<String, Drawable> drawableCache) {
		this(baseUrl, imageView, name);
		this.drawableCache = drawableCache;
	}

	/**
	 * Shows the link text underlined in the text view and the enclosing overlay once loaded.
	 */
	public ImageRequest(String baseUrl, ImageSwitcher imageSwitcher, String name, String text, TextView textView, View overlayView, float density) {
		this(baseUrl, imageSwitcher, name);
		this.text = text;
		this.textView = textView;
		this.overlayView = overlayView;
	}

	/**
	 * A banner: cached in the REST image cache (https, else http), in the image view or else as
	 * the layout's background; as the view's background when asBackground is set.
	 */
	public ImageRequest(String baseUrl, LinearLayout layout, ImageView imageView, String name, boolean asBackground, boolean fallbackOnly) {
		this(baseUrl, imageView, name);
		this.backgroundView = layout;
		this.withFallback = true;
		this.fallbackOnly = fallbackOnly;
		if (asBackground) this.fallbackUrl = getUrl();
	}

	/**
	 * An image of the destination chooser: once loaded, the map refreshes the marker of the city,
	 * or else of the country.
	 */
	public ImageRequest(String baseUrl, LinearLayout layout, ImageView imageView, String name, boolean asBackground, boolean fallbackOnly,
			ChooseDestinationMapView map, City city, CityDrawableCallback country) {
		this(baseUrl, layout, imageView, name, asBackground, fallbackOnly);
		this.callback = map;
		this.tag = city;
		this.alternateTag = country;
	}

	public String getUrl() {
		return baseUrl == null ? url : baseUrl + "/" + url;
	}
}
