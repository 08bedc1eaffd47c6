/*
 * Gives the app one place to reach its resources. It builds file paths for databases, map tiles,
 * routing graphs and videos, loads images and strings, parses JSON with Gson, and renders round
 * map-marker drawables for POIs. A single instance, created through LazyHolder, owns a provider
 * chain (external storage, then assets, then remote URL) and a separate gallery provider. The
 * media-loading overloads share one pattern: get a stream, and if it is a CachedInputStream and a
 * target view exists, start an asynchronous load and return a placeholder. Otherwise the stream is
 * decoded synchronously through CommonUtils, then closed, and any exception yields null. The
 * marker methods pick a background and sizes from the marker state, crop the icon into a circle,
 * and draw it onto the scaled background.
 */
package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.ads.AdsEntry;
import com.cyrotia.audioguide.ads.AdsManager;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.AbstractAccessProviderChain;
import com.cyrotia.audioguide.data.providers.AssetsAccessProvider;
import com.cyrotia.audioguide.data.providers.ExternalAccessProvider;
import com.cyrotia.audioguide.data.providers.GalleryAccessProvider;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.hardware.gps.GpxParser;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.audioguide.ui.components.ImageLoadListener;
import com.cyrotia.audioguide.ui.components.CityDrawableCallback;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.audioguide.ui.components.hotels.HotelsResponse;
import com.cyrotia.audioguide.ui.icons.PoiIcons;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.utils.CommonUtils;
import com.cyrotia.utils.DisplayUtils;
import com.cyrotia.utils.LocaleUtils;
import com.cyrotia.utils.image.CachedInputStream;

import crash.log.AppLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Instance methods are reached through getInstance(), because the constructor is private. The
 * static helpers (paths, asset and package drawables, bitmap shaping) need no instance.
 */
public class ResourceProvider {
	
	private static final String TAG = "ResourceProvider";

	/**
	 * Used only for markers that are not in the larger selected size. The background width becomes
	 * icon + border * 2 * 1.9, truncated to int. For example, icon 40 and border 4 give 40 + 15.2
	 * = 55.2, which becomes 55.
	 */
	private static final float SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO = 1.9f;
	
	/**
	 * Media-loading methods compare the end of the requested name with this file name. On a match
	 * they return the bundled my_points drawable and never open a stream for it.
	 */
	public static final String DEFAULT_FAV_POI_IMAGE = "default_fav_poi_image-mobile.jpg";

	// gets resource by name from localized asset folder
	public static Drawable getDrawableLocalizedResourceByName(String
															   resourceName) {
		InputStream is = null;
		Drawable d = null;
		AssetsAccessProvider accessProvider = new AssetsAccessProvider();
		
		// Reads only through a new AssetsAccessProvider with the Localized type, not through the
		// instance chain. The finally block closes the stream on every path where it was opened.
		// Errors are logged and whatever d holds is returned, which is null when the failure
		// happened before the drawable was built.
		try {
			is = accessProvider.getInputStream( ResourceType.Localized,
					resourceName );
			d = new BitmapDrawable( AGApplication.getInstance()
					.getResources(), is );
			is.close();
		}
		catch( IOException e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
						+ resourceName,
					e );
		}
		catch( NullPointerException e ) {
			AppLog.error( TAG,
					"failed to get input stream: "
						+ resourceName,
					e );
		}
		catch( OutOfMemoryError e ) {
			AppLog.error( TAG, 
					"failed to get input stream: "
						+ resourceName,
					e );
		}
		finally {
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e ) {
					e.printStackTrace();
				}
		}
		
		return d;
	}
	
	// gets drawable resource by name from the application package
	public static Drawable getDrawableResourceByName(
			String resourceName ) {
		
		// Looks the name up as a "drawable" resource of the app's own package at run time. For a
		// name with no such resource, getIdentifier returns 0, and getDrawable(0) throws
		// Resources.NotFoundException instead of returning null.
		String pdf = AGApplication.getAppContext()
				.getPackageName();
		new StringBuilder( "Resource requested: " ).append(
				resourceName )
				.append( " package name:" )
				.append( pdf );
		Resources res = AGApplication.getAppContext()
				.getResources();
		// The identifier is resolved by name on every call, so a renamed drawable fails only at
		// run time.
		int id = res.getIdentifier(
				resourceName,
				"drawable",
				pdf );
		return res.getDrawable( id );
	}
	
	// gets list of file names from FileDir path
	public static List< String > getFileNames() {
		// Returns bare file names, not paths, of the direct entries of the files directory,
		// without recursing. A missing or unreadable directory makes listFiles return null, and
		// this method then returns null instead of an empty list. An empty directory gives an
		// empty list.
		File folder = new File(
				DeviceUtils.getInstance()
						.getFilesDirPath() );
		AppLog.d( TAG,
				"folder["
						+ DeviceUtils
								.getInstance()
								.getFilesDirPath()
						+ "]:" + folder );
		List< String > files = new ArrayList< String >();

		File listOfFiles[] = folder.listFiles();
		if( listOfFiles != null ) {
			for( File f : listOfFiles )
				files.add( f.getName() ); // add the name of file to the array
											// list to be returned
			return files;
		}
		else
			return null;
	}
	
	/**
	 * The holder class is initialised by the JVM on the first call, so the constructor and its
	 * provider chain are built once and only when first needed.
	 */
	public static ResourceProvider getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public static String getLocalAdsDBPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "ads_db.sqlite";
	}
	
	/**
	 * The name depends on the current destination and its language in preferences. For example,
	 * destination "12" and language "de" give "<filesDir>/city_12_de.sqlite". Changing either
	 * preference points later calls at a different file.
	 */
	public static String getLocalDBPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "city_"
				+ AppPreferences.getInstance()
						.getDestinationId()
				+ "_"
				+ AppPreferences.getInstance()
						.getDestinationLanguage()
				+ ".sqlite";
	}
	
	/**
	 * @return отдает путь к файлу с собранным графом графхоппер
	 */
	public static String getLocalGraphHopperPath() {
		// Uses the external path, not the files directory. For destination "12" the result is
		// "<externalPath>/12_13-gh". The overload below takes the destination id explicitly
		// instead of reading preferences.
		return DeviceUtils.getExternalPath()
				+ File.separator
				+ AppPreferences.getInstance()
						.getDestinationId()
				+ "_13-gh";
	}
	
	/**
	 * Same layout as the preference-based version, for a destination other than the current one.
	 */
	public static String getLocalGraphHopperPath(
			String destinationId ) {
		return DeviceUtils.getExternalPath()
				+ File.separator
				+ destinationId
				+ "_13-gh";
	}

	public static String getLocalOverzoomDescriptorPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "overzoomDescriptor.json";
	}
	
	public static String getLocalQuestionsInfoDBPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "questions_info_db.sqlite";
	}
	
	/**
	 * @return full local path to visit info db
	 */
	public static String getLocalVisitInfoDBPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "visit_info_db.sqlite";
	}

	/*
	 * Crops the central square of the image (only when squareSize does not
	 * exceed both sides) and scales it to squareSize
	 */
	private static Bitmap cutSquareInCenterOfImage(
			final Bitmap origImage,
			final int squareSize ) {
		final int initW = origImage.getWidth();
		final int initH = origImage.getHeight();

		Bitmap squareFullImage = origImage;

		if( squareSize <= initW
				|| squareSize <= initH ) {
			if( squareSize > initW
					|| ( squareSize <= initH
							&& initH > initW ) )
				squareFullImage = Bitmap
						.createBitmap(
								origImage,
								0,
								initH / 2 - initW / 2,
								initW,
								initW );
			else
				squareFullImage = Bitmap
						.createBitmap(
								origImage,
								initW / 2 - initH / 2,
								0,
								initH,
								initH );
		}
		final Bitmap resizedBitmap = Bitmap
				.createScaledBitmap(
						squareFullImage,
						squareSize,
						squareSize,
						false );
		return resizedBitmap;
	}
	
	/**
	 * Creates a round image from a bitmap
	 * 
	 * @return circular bitmap
	 */
	private static Bitmap getCroppedBitmap(
			final Bitmap inputBitmap,
			int inputBitmapSize ) {
		Bitmap bitmap = inputBitmap;
		if( inputBitmap
				.getWidth() != inputBitmapSize
				|| inputBitmap
						.getHeight() != inputBitmapSize )
			bitmap = cutSquareInCenterOfImage(
					inputBitmap,
					inputBitmapSize );

		final Bitmap output = Bitmap.createBitmap(
				bitmap.getWidth(),
				bitmap.getHeight(),
				Bitmap.Config.ARGB_8888 );
		final Canvas canvas = new Canvas(
				output );

		final Paint paint = new Paint();
		final Rect rect = new Rect( 0, 0,
				bitmap.getWidth(),
				bitmap.getHeight() );

		paint.setAntiAlias( true );
		paint.setFilterBitmap( true );
		paint.setDither( true );
		canvas.drawARGB( 0, 0, 0, 0 );
		paint.setColor(
				Color.parseColor(
						"#BAB399" ) );
		canvas.drawCircle(
				bitmap.getWidth() / 2,
				bitmap.getHeight() / 2,
				bitmap.getWidth() / 2,
				paint );
		paint.setXfermode( new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN ) );
		canvas.drawBitmap(
				bitmap,
				rect,
				rect,
				paint );
		return output;
	}

	private static Bitmap getMarkerBackground(
			Bitmap backgroundBitmap,
			int iconBitmapSize ) {
		return Bitmap.createScaledBitmap(
				backgroundBitmap, iconBitmapSize,
				backgroundBitmap.getHeight()
						* iconBitmapSize
						/ backgroundBitmap
								.getWidth(),
				false );
	}
	
	public static String getlocalJournalPicturePath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "CyroTia-Journal_640.jpg";

	}
	
	public static String getlocalJournalVideoPath() {
		return DeviceUtils.getExternalPath()
				+ File.separator
				+ "CyroTia-Journal_640.mp4";

	}
	
	/**
	 * This tile file lives on external storage with the "_2.mbtiles" suffix. The one in
	 * getlocalTilesPath lives in the files directory with a plain ".mbtiles" suffix, so the two
	 * are different files for the same destination.
	 */
	public static String getlocalMapPath() {
		return DeviceUtils.getExternalPath()
				+ File.separator
				+ AppPreferences.getInstance()
						.getDestinationId()
				+ "_2.mbtiles";
	}
	
	public static String getlocalModelsPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ "models";
	}
	
	/**
	 * For destination "12" the result is "<filesDir>/12.mbtiles".
	 */
	public static String getlocalTilesPath() {
		return DeviceUtils.getInstance()
				.getFilesDirPath()
				+ File.separator
				+ AppPreferences.getInstance()
						.getDestinationId()
				+ ".mbtiles";
	}
	
	public static String getStringForCurrentLocale(
			int resId ) {
		// Stays a single space when the lookup throws, because every exception from the locale
		// lookup is swallowed. Callers therefore get a one-space string instead of an error for a
		// bad resource id.
		String localeId = " ";
		try {
			localeId = getInstance().getAnotherLocaleResource(
					AGApplication.getAppContext(),
					resId,
					new Locale( AppPreferences
							.getInstance()
							.getCurrentLanguage() ) );
		}
		catch( Exception e ) {}
		return localeId;
	}
	
	/**
	 * Path to video file on local storage for help
	 */
	public static String getlocalVideoHelpPath() {
		// There is one file per current language, e.g. "CyroTia-Mobile_800_de.mp4" for "de".
		return DeviceUtils.getExternalPath() + File.separator + "CyroTia-Mobile_800_" +
				AppPreferences.getInstance().getCurrentLanguage() + ".mp4";
	}

	/**
	 * Builds a relative tile path under mbtiles/
	 */
	private String makeTilePath(
			String endlessPath ) {
		return removeRelativePathExtraSlashes(
				"/mbtiles/" )
				+ endlessPath;
	}
	
	/*
	 * Remove extra slashes from the beginning, as
	 * well as duplicate slashes in a line
	 */
	private String removeRelativePathExtraSlashes(
			String path ) {

		// The first pattern collapses runs of slashes, so "//a///b" becomes "/a/b".
		String replace1 = path
				.replaceAll(
						"/+",
						"/" );
		// As a Java regex, "\\+" matches a literal plus sign, so each '+' in the path becomes '/'.
		String replace2 = replace1
				.replaceAll(
						"\\+",
						"/" );

		// Only one leading slash is removed. Runs were collapsed above, so one is enough, and a
		// trailing slash is then added if missing. Example: "/a/b" becomes "a/b/".
		if( replace2.startsWith(
				"/" ) )
			replace2 = replace2
					.substring(
							1,
							replace2
									.length() );
		if( !replace2.endsWith(
				"/" ) )
			replace2 = replace2 + "/";

		return replace2;
	}
	
	/**
	 * Head of the lookup chain built in the constructor: ExternalAccessProvider, then
	 * AssetsAccessProvider, then RemoteUrlAccessProvider, linked through setNext. Most stream and
	 * descriptor lookups in this class enter here.
	 */
	private AbstractAccessProviderChain accessProvider;
	
	/**
	 * Kept outside the chain; only the gallery methods read from it.
	 */
	private GalleryAccessProvider galleryProvider;
	
	/**
	 * Private constructor
	 */
	private ResourceProvider() {
		// The links are set tail first: assets is linked to remote URL, then external is linked to
		// assets, which fixes the order external, assets, remote.
		accessProvider = new ExternalAccessProvider();
		AbstractAccessProviderChain next =
				new AssetsAccessProvider();
		next.setNext(
				new RemoteUrlAccessProvider() );
		accessProvider.setNext( next );
		galleryProvider = new GalleryAccessProvider();
	}
	public AbstractAccessProviderChain getAccesProvider() {
		return accessProvider;
	}

	/**
	 * The string comes from the given locale without touching the context's own Resources. A copy
	 * of the configuration gets the locale, and a new Resources object is built over the same
	 * AssetManager with DeviceUtils' display metrics. The rest of the app keeps its language.
	 */
	public String getAnotherLocaleResource(
			Context context,
			int resId,
			Locale locale ) {

		new StringBuilder( "LOCLANG - getAnotherLocaleResource(..., locale=" ).append( locale ).append( ")" );
		new StringBuilder( "LOCLANG - getAnotherLocaleResource (before): def locale=" ).append( Locale.getDefault().toString() );

		Configuration conf = context.getResources().getConfiguration();
		// Retrieve resources from desired locale
		Configuration confTmp = new Configuration( conf );
		// Only the copy is changed. Setting conf.locale directly would alter the configuration
		// object owned by the context's Resources.
		confTmp.locale = locale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource confTmp.locale=" ).append( confTmp.locale );

		// A new Resources object is built on each call. The varargs overload below repeats these
		// steps but formats the string with the parameters.
		Resources localizedRes = new Resources( context.getAssets(), DeviceUtils.getInstance().displayMetrics, confTmp );
		String localizedString = localizedRes.getString( resId );

		new StringBuilder( "LOCLANG - getAnotherLocaleResource (after): def locale=" ).append(
				Locale.getDefault().toString() );

		return localizedString;
	}

	/**
	 * Get arbitrary locale resource
	 *
	 * @param context use application context
	 * @param resId ressouce id
	 * @param locale arbitrary locale
	 * @param parameters parameters for string formatting
	 * @return String on specified locale
	 */
	public String getAnotherLocaleResource(
			Context context,
			int resId,
			Locale locale, Object... parameters ) {

		new StringBuilder( "LOCLANG - getAnotherLocaleResource(..., locale=" ).append( locale ).append( ",...)" );
		new StringBuilder( "LOCLANG - getAnotherLocaleResource (before): def locale=" ).append(
				Locale.getDefault().toString() );

		Configuration conf = context.getResources().getConfiguration();
		// Retrieve resources from desired locale
		Configuration confTmp = new Configuration( conf );
		confTmp.locale = locale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource confTmp.locale=" ).append( confTmp.locale );

		Resources localizedRes = new Resources( context.getAssets(), DeviceUtils.getInstance().displayMetrics, confTmp );
		String localizedString = localizedRes.getString( resId, parameters );

		new StringBuilder( "LOCLANG - getAnotherLocaleResource (after): def locale=" ).append(
				Locale.getDefault().toString() );

		return localizedString;
	}


	/**
	 * Unlike getAnotherLocaleResource, this version changes the locale of the context's shared
	 * Resources in place, reads the string, and then puts the saved locale back. While the change
	 * is in effect, any other read of those Resources sees the temporary locale.
	 */
	public String getAnotherLocaleResourceAnotherWay(
			Context context,
			int resId,
			Locale locale ) {

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (before): def locale=" ).append(
				Locale.getDefault().toString() );

		Resources r = context.getResources();

		Configuration configuration = r.getConfiguration();
		Locale savedLocale = configuration.locale;
		// The saved locale has to be taken before this assignment, because configuration is the
		// live object returned by the Resources and is reused for the restore.
		configuration.locale = locale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource changed conf.locale=" ).append(
				configuration.locale );

		r.updateConfiguration( configuration, null );

		String localizedString = r.getString( resId );

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (within): def locale=" ).append(
				Locale.getDefault().toString() );

		// restore locale
		configuration.locale = savedLocale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource restored conf.locale=" ).append(
				configuration.locale );

		// Applying the configuration again is what makes the restored locale take effect.
		// Assigning the field alone does not update the Resources.
		r.updateConfiguration( configuration, null );

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (after): def locale=" ).append(
				Locale.getDefault().toString() );

		return localizedString;
	}

	/**
	 * Same save, switch, read and restore sequence as the overload above, with getString
	 * formatting the result from parameters.
	 */
	public String getAnotherLocaleResourceAnotherWay(
			Context context,
			int resId,
			Locale locale,
			Object... parameters ) {

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (before): def locale=" ).append(
				Locale.getDefault().toString() );

		Resources r = context.getResources();
		Configuration configuration = r.getConfiguration();
		Locale savedLocale = configuration.locale;
		configuration.locale = locale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource changed conf.locale=" ).append(
				configuration.locale );

		r.updateConfiguration( configuration, null );

		String localizedString = r.getString( resId, parameters );

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (within): def locale=" ).append(
				Locale.getDefault().toString() );

		// восстановить локаль
		configuration.locale = savedLocale;

		new StringBuilder( "LOCLANG - getAnotherLocaleResource saved conf.locale=" ).append(
				configuration.locale );

		r.updateConfiguration( configuration, null );

		new StringBuilder( "LOCLANG - getAnotherLocaleResourceAnotherWay (after): def locale=" ).append(
				Locale.getDefault().toString() );

		return localizedString;
	}

	/**
	 * Asks the chain for an Audio-typed descriptor. An IOException is printed and turned into
	 * null, so callers must check for null before playback.
	 */
	public FileDescriptor getAudioResourceAssetDescriptorByName( String resourceName ) {
		try {
			return accessProvider.getFileDescriptor( ResourceType.Audio, resourceName );
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks the id up among the ads currently held by AdsManager and returns that entry's banner
	 * image.
	 */
	public Drawable getBannerAdById( String adId ) {
		return AdsManager.findAdById( AdsManager.getInstance().ads, adId ).getBannerImage();
	}

	/**
	 * получить битмап
	 */
	public Bitmap getBitmapResourceByNameFromMedia(
			String resourceName ) {
		// Both special suffixes are answered from bundled drawables before any I/O. All other
		// names go through RemoteUrlAccessProvider.getInputStream2 rather than the instance chain.
		// A null stream or any exception gives null.
		if( resourceName.endsWith(
				DEFAULT_FAV_POI_IMAGE ) ) {
			return ( (BitmapDrawable)AGApplication.getAppContext().getResources().getDrawable(
					R.drawable.my_points ) )
					.getBitmap();
		}
		else if( resourceName.endsWith(
				"hotel_128_orange_invert" ) ) {
			AppLog.error( TAG,
					"WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!" );
			return ( (BitmapDrawable)AGApplication.getAppContext().getResources().getDrawable(
					R.drawable.hotel_128_orange_invert ) )
					.getBitmap();
		}

		InputStream is = null;

		// The stream is closed in both branches: after a successful decode, or in the catch when
		// an exception is thrown after opening.
		try {
			is = RemoteUrlAccessProvider.getInputStream2( resourceName );

			if( is == null )
				return null;

			Bitmap bmp = null;

			// Names ending in "svg" are rendered through SVG onto a new ARGB_8888 bitmap. Every
			// other name is decoded by BitmapFactory, which returns null for data it cannot
			// decode.
			if( resourceName.endsWith( "svg" ) ) {

				SVG doc = SVG.getFromInputStream( is );
				bmp = Bitmap.createBitmap(
						(int)doc.getDocumentWidth(),
						(int)doc.getDocumentHeight(),
						Bitmap.Config.ARGB_8888 );
				Canvas c = new Canvas( bmp );
				doc.renderToCanvas( c );

			}
			else {
				bmp = BitmapFactory.decodeStream( is );
			}

			is.close();
			return bmp;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}

	/**
	 * A null name or a null gallery stream gives null. The stream is decoded into a BitmapDrawable
	 * against the application resources and then closed.
	 */
	public Drawable getDrawableResourceByNameFromGallery(
			String resourceName ) {
		if( resourceName == null ) {
			return null;
		}
		InputStream is = null;
		try {
			is = galleryProvider.getInputStream(
					resourceName );
			if( is == null ) {
				return null;
			}
			Drawable d = new BitmapDrawable(
					AGApplication.getInstance()
							.getResources(), is );
			is.close();
			return d;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}

	// --------- MEDIA RESOURCES

	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName ) {
		// Passes a null ImageView and 0 for both sizes. With no view the asynchronous branch
		// cannot be taken, so even a CachedInputStream is decoded synchronously here.
		return getDrawableResourceByNameFromMedia(
				resourceName,
				null,
				0,
				0 );
	}

	/**
	 * The chain is given a new ImageView built from the activity, not a view that is on screen.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageSwitcher imageSwitcher,
			int width,
			int height,
			Activity activity ) {
		if( resourceName == null )
			return null;

		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							new ImageView(
									activity ) );

			// With a switcher and a CachedInputStream, the image is loaded asynchronously into the
			// switcher and null is returned, not a spinner. Callers must treat null as "pending"
			// here, as well as "failed".
			if( imageSwitcher != null
					&& is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageSwitcher(
								resourceName,
								imageSwitcher,
								activity,
								true );
				return null;
			}

			if( is == null )
				return null;
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName,
					is,
					width,
					height );

			try {
				is.close();
			}
			catch( IOException e ) {}
			return drawable;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}

	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageSwitcher imageSwitcher,
			int width,
			int height,
			Activity activity,
			String resourceName_png,
			final TextView imageLoading,
			final View viewToChange,
			float opacity ) {
		// Requires both a name and a switcher. It uses a new RemoteUrlAccessProvider directly,
		// skipping the external and assets providers.
		if( resourceName == null || imageSwitcher == null )
			return null;

		InputStream is = null;

		try {

			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();

			is = remoteProvider.getInputStream( ResourceType.Media, resourceName, new ImageView( activity ) );
			// A first CachedInputStream triggers a second lookup in the remote provider's image
			// cache, which may return a stream that can be decoded at once.
			if( is instanceof CachedInputStream ) {
				is = remoteProvider.getInputStreamFromImageCache( ResourceType.Media, resourceName, new ImageView( activity ) );
			}
			// Only when the cache lookup also yields a CachedInputStream is the asynchronous path
			// taken. The png name, loading label, view and opacity are passed on to the loader,
			// and null is returned.
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher( resourceName, imageSwitcher, activity, true, resourceName_png,
						imageLoading, viewToChange, opacity );
				return null;
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized( resourceName, is, width, height );

				try {
					is.close();
				}
				catch( IOException e ) {}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG, "Exception!!!", e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}
	
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView CityView,
			int width,
			int height ) {
		// The two special suffixes are answered from bundled drawables. Otherwise the chain is
		// asked with the given view. A view plus a CachedInputStream starts an asynchronous load
		// into that view and returns AppData's spinner as a placeholder. Any other non-null stream
		// is decoded synchronously at the given size.
		if( resourceName == null ) {
			return null;
		}
		if( resourceName
				.endsWith(
						DEFAULT_FAV_POI_IMAGE ) ) {
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.my_points );
		}
		resourceName.endsWith( "hotel_128_orange_invert" );
		if( resourceName
				.endsWith(
						"hotel_128_orange_invert" ) ) {
			AppLog
					.error(
							TAG,
							"WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!" );
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.hotel_128_orange_invert );
		}

		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							CityView );

			// The loader returns false when it did not start, for example with no network. That is
			// only logged, and the spinner is still returned.
			if( CityView != null
					&& is instanceof CachedInputStream ) {
				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								CityView ) )
					AppLog
							.error(
									TAG,
									"No network connection or file "
											+ resourceName
											+ " previously was not found on server. Async loading has not been undertaken." );
				return AppData.getSpinner();
			}

			if( is == null )
				return null;
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName,
					is,
					width,
					height );

			try {
				is.close();
			}
			catch( IOException e ) {
				AppLog
						.error(
								TAG,
								"Ex on close input stream",
								e );
			}
			return drawable;
		}
		catch( Exception e ) {
			AppLog
					.error(
							TAG,
							"failed to open drawable file: "
									+ resourceName,
							e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog
							.error(
									TAG,
									"Ex on close istream",
									e1 );
				}
			return null;
		}
	}

	/**
	 * Same flow as the four-argument overload, but it also passes the activity and false to the
	 * asynchronous loader.
	 */
	Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView CityView,
			int width,
			int height,
			Activity activity ) {
		if( resourceName == null ) {
			return null;
		}
		if( resourceName
				.endsWith(
						DEFAULT_FAV_POI_IMAGE ) ) {
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.my_points );
		}
		else if( resourceName
				.endsWith(
						"hotel_128_orange_invert" ) ) {
			AppLog
					.error(
							TAG,
							"WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!" );
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.hotel_128_orange_invert );
		}

		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							CityView );

			// The async loader here receives the activity and false, where the four-argument
			// overload passes neither.
			if( CityView != null
					&& is instanceof CachedInputStream ) {
				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								CityView,
								activity,
								false ) )
					AppLog
							.error(
									TAG,
									"No network connection or file "
											+ resourceName
											+ " previously was not found on server. Async loading has not been undertaken." );
				return AppData.getSpinner();
			}

			if( is == null )
				return null;
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName,
					is,
					width,
					height );

			try {
				is.close();
			}
			catch( IOException e ) {}
			return drawable;
		}
		catch( Exception e ) {
			AppLog
					.error(
							TAG,
							"failed to open drawable file: "
									+ resourceName,
							e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}

	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView CityView,
			int width,
			int height,
			ImageLoadListener il ) {
		// il is read only on the asynchronous path. It must be non-null whenever CityView is
		// non-null and the chain returns a CachedInputStream.
		if( resourceName == null ) {
			return null;
		}
		if( resourceName
				.endsWith(
						DEFAULT_FAV_POI_IMAGE ) ) {
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.my_points );
		}
		else if( resourceName
				.endsWith(
						"hotel_128_orange_invert" ) ) {
			AppLog
					.error(
							TAG,
							"WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!" );
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.hotel_128_orange_invert );
		}

		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							CityView );

			if( CityView != null
					&& is instanceof CachedInputStream ) {
				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								CityView ) )
					AppLog
							.error(
									TAG,
									"No network connection or file "
											+ resourceName
											+ " previously was not found on server. Async loading has not been undertaken." );
				// il.notLoaded is set only on the async path, so callers can tell a spinner
				// placeholder from a decoded image.
				Drawable spinner = AppData.getSpinner();
				il.notLoaded = true;
				return spinner;
			}

			if( is == null )
				return null;
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName,
					is,
					width,
					height );

			try {
				is.close();
			}
			catch( IOException e ) {
				AppLog
						.error(
								TAG,
								"Ex on close input stream",
								e );
			}
			return drawable;
		}
		catch( Exception e ) {
			AppLog
					.error(
							TAG,
							"failed to open drawable file: "
									+ resourceName,
							e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog
							.error(
									TAG,
									"Ex on close istream",
									e1 );
				}
			return null;
		}
	}

	/**
	 * Identical to the four-argument overload, except that lastDownloaded is passed to the
	 * asynchronous loader.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView CityView,
			int width,
			int height,
			Map< String, Drawable > lastDownloaded ) {
		if( resourceName == null ) {
			return null;
		}
		if( resourceName
				.endsWith(
						DEFAULT_FAV_POI_IMAGE ) ) {
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.my_points );
		}
		else if( resourceName
				.endsWith(
						"hotel_128_orange_invert" ) ) {
			AppLog
					.error(
							TAG,
							"WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!" );
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.hotel_128_orange_invert );
		}

		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							CityView );

			// The map is handed to loadDrawableIntoCacheAndImageView unchanged; this method
			// neither reads nor writes it.
			if( CityView != null
					&& is instanceof CachedInputStream ) {

				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								CityView,
								lastDownloaded ) )
					AppLog.error( TAG,
							"No network connection or file "
									+ resourceName
									+ " previously was not found on server. Async loading has not been undertaken." );
				return AppData
						.getSpinner();
			}

			if( is == null )
				return null;
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName, is,
					width, height );

			try {
				is.close();
			}
			catch( IOException e ) {
				AppLog.error(
						TAG,
						"Ex on close input stream",
						e );
			}
			return drawable;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: " + resourceName, e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error(
							TAG,
							"Ex on close istream",
							e1 );
				}
			return null;
		}
	}
	
	/**
	 * For an svg name with doNotConvertSvg set, a png of the same name is tried first in the
	 * destination's preinstalled folder. If it is absent, the media chain is used, and svg names
	 * with the flag are decoded by loadDrawableCached instead of loadDrawableSized.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView cityView,
			int width,
			int height,
			boolean doNotConvertSvg ) {
		if( resourceName == null ) {
			return null;
		}

		InputStream is = null;

		try {
			if( resourceName.endsWith(
					"svg" )
					&& doNotConvertSvg ) {
				// indexOf > 0 keeps the whole name when the only slash is at index 0. Example:
				// "media/poi/icon.svg" gives fileName "icon.svg", then "icon.png".
				int indexOf = resourceName
						.lastIndexOf(
								"/" );
				String fileName = resourceName;
				if( indexOf > 0 ) {
					fileName = resourceName
							.substring(
									indexOf + 1,
									resourceName
											.length() );
				}

				/*
				 * Use a png with the same name from the
				 * preinstalled city folder, if present
				 */
				String resourceName1 = fileName
						.substring(
								0,
								fileName
										.length() - 3 )
						+ "png";

				// Example: destination "12" gives "<filesDir>/city_12/icon.png".
				// Drawable.createFromPath returns null for a missing file, and that falls through
				// to the chain.
				String presetedFilesPath = DeviceUtils
						.getFilesDirPath()
						+ File.separator
						+ "city_"
						+ AppPreferences
								.getInstance()
								.getDestinationId();

				try {
					Drawable drawable = Drawable
							.createFromPath(
									presetedFilesPath
											+ "/"
											+ resourceName1 );
					if( drawable != null ) {
						return drawable;
					}
				}
				catch( Exception e ) {}
			}
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							cityView );

			if( cityView != null
					&& is instanceof CachedInputStream ) {
				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								cityView ) )
					AppLog
							.error(
									TAG,
									"No network connection or file "
											+ resourceName
											+ " previously was not found on server. Async loading has not been undertaken." );
				return AppData.getSpinner();
			}

			if( is == null )
				return null;
			Drawable drawable;
			// The same svg condition as above picks the decoder, so only the flagged svg case goes
			// through loadDrawableCached.
			if( resourceName.endsWith(
					"svg" )
					&& doNotConvertSvg ) {
				drawable = CommonUtils.loadDrawableCached(
						resourceName,
						is,
						width,
						height );
			}
			else {
				drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );
			}

			try {
				is.close();
			}
			catch( IOException e ) {
				AppLog.error( TAG,
						"Ex on close input stream", e );
			}
			return drawable;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error(
							TAG,
							"Ex on close istream",
							e1 );
				}
			return null;
		}
	}

	/**
	 * The hotel suffix check is absent here, and the synchronous decode always passes 0 for width
	 * and height.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			ImageView CityView,
			Activity activity,
			Drawable defaultValue,
			boolean loadPopup ) {
		if( resourceName == null ) {
			return null;
		}
		if( resourceName
				.endsWith(
						DEFAULT_FAV_POI_IMAGE ) ) {
			return AGApplication
					.getAppContext()
					.getResources()
					.getDrawable(
							R.drawable.my_points );
		}
		InputStream is = null;

		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							CityView );

			if( CityView != null
					&& is instanceof CachedInputStream ) {
				if( !RemoteUrlAccessProvider
						.loadDrawableIntoCacheAndImageView(
								resourceName,
								CityView,
								activity,
								loadPopup ) )
					AppLog.error( TAG,
							"No network connection or file "
									+ resourceName
									+ " previously was not found on server. Async loading has not been undertaken." );
				// The caller's default is shown in place of the spinner while the asynchronous
				// load runs, if one was given.
				return defaultValue != null ? defaultValue
						: AppData.getSpinner();
			}

			if( is == null ) {
				return null;
			}
			// Fixed sizes of 0 go to loadDrawableSized; this overload has no size parameters.
			Drawable drawable = CommonUtils.loadDrawableSized(
					resourceName, is, 0, 0 );

			try {
				is.close();
			}
			catch( IOException e ) {}
			return drawable;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {}
			return null;
		}
	}

	/**
	 * Reads only the remote provider's image cache, giving it a new ImageView built on the
	 * application context. A CachedInputStream hands the banner and button to the background
	 * loader with the three flags and returns the spinner. Other non-null streams are decoded at
	 * once.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			LinearLayout loadingButton,
			ImageView bannerImageView,
			int width,
			int height,
			boolean getBackgroundDrawable,
			boolean moveChooseDestinationAdFooter,
			boolean removeBackground ) {
		if( resourceName == null ) {
			return null;
		}

		InputStream is = null;
		try {
			// A new provider is created per call, so no provider state is shared with the instance
			// chain.
			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();
			is = remoteProvider.getInputStreamFromImageCache(
					ResourceType.Media,
					resourceName,
					new ImageView( AGApplication.getAppContext() ) );

			// The flags are passed to loadDrawableOnBackground unchanged; this method does not
			// read them.
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableOnBackground(
								resourceName,
								loadingButton,
								bannerImageView,
								getBackgroundDrawable,
								moveChooseDestinationAdFooter,
								removeBackground );
				return AppData.getSpinner();
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );

				try {
					is.close();
				}
				catch( IOException e ) {
					AppLog.error( TAG,
							"Ex on close input stream", e );
				}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error( TAG,
							"Ex on close istream", e1 );
				}
			return null;
		}
	}

	/**
	 * Also rejects an empty name. For names containing "city", a pending cache result gets a
	 * second lookup among city images already cached before falling back to the background load.
	 * On that background path il.notLoaded is set, so il must be non-null there.
	 */
	public Drawable getDrawableResourceByNameFromMedia2(
			String resourceName,
			LinearLayout loadingButton,
			ImageView bannerImageView,
			int width,
			int height,
			boolean getBackgroundDrawable,
			boolean moveChooseDestinationAdFooter,
			boolean removeBackground,
			ImageLoadListener il ) {
		if( resourceName == null || resourceName.isEmpty() ) {
			return null;
		}

		InputStream is = null;
		try {
			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();
			is = remoteProvider.getInputStreamFromImageCache(
					ResourceType.Media,
					resourceName,
					new ImageView( AGApplication.getAppContext() ) );

			// The substring test is plain contains, so any path with "city" anywhere, such as
			// "cityscape", also takes this extra lookup.
			if( is instanceof CachedInputStream
					&& resourceName
							.contains(
									"city" ) ) {
				is = remoteProvider
						.getInputStreamFromCityImageAvailableInCache(
								resourceName );
			}
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableOnBackground(
								resourceName,
								loadingButton,
								bannerImageView,
								getBackgroundDrawable,
								moveChooseDestinationAdFooter,
								removeBackground );
				Drawable spinner = AppData.getSpinner();
				il.notLoaded = true;
				return spinner;
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );

				try {
					is.close();
				}
				catch( IOException e ) {
					AppLog.error( TAG,
							"Ex on close input stream", e );
				}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error( TAG,
							"Ex on close istream", e1 );
				}
			return null;
		}
	}

	/**
	 * Same cache-or-background flow as the LinearLayout overload. It also forwards the map view,
	 * city and callback, so the background loader can report the finished drawable for that city.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			LinearLayout loadingButton,
			ImageView bannerImageView,
			int width,
			int height,
			boolean getBackgroundDrawable,
			boolean moveChooseDestinationFooter,
			boolean removeBackground,
			ChooseDestinationMapView chooseDestinationMapView,
			City city,
			CityDrawableCallback cityDrawableCallback ) {
		if( resourceName == null ) {
			return null;
		}

		InputStream is = null;
		try {
			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();
			is = remoteProvider.getInputStreamFromImageCache(
					ResourceType.Media,
					resourceName,
					new ImageView( AGApplication.getAppContext() ) );

			// The spinner returned below is a placeholder; the real drawable is delivered through
			// the forwarded components.
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableOnBackground(
								resourceName,
								loadingButton,
								bannerImageView,
								getBackgroundDrawable,
								moveChooseDestinationFooter,
								removeBackground,
								chooseDestinationMapView,
								city,
								cityDrawableCallback );
				return AppData.getSpinner();
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );

				try {
					is.close();
				}
				catch( IOException e ) {
					AppLog.error( TAG,
							"Ex on close input stream", e );
				}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error( TAG,
							"Ex on close istream", e1 );
				}
			return null;
		}
	}

	/**
	 * Unlike the other LinearLayout overloads, this one asks the remote provider's regular
	 * getInputStream with bannerImageView rather than the image cache. It uses
	 * loadDrawableOnBackground2 for the pending case.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			LinearLayout loadingButton,
			ImageView bannerImageView,
			int width,
			int height,
			boolean getBackgroundDrawable,
			boolean moveChooseDestinationAdFooter,
			boolean removeBackground,
			ImageLoadListener il ) {

		if( resourceName == null ) {
			return null;
		}

		InputStream is = null;
		try {
			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();
			is = remoteProvider.getInputStream(
					ResourceType.Media,
					resourceName,
					bannerImageView );

			// il.notLoaded is set together with returning the spinner, so il must be non-null
			// whenever the stream is a CachedInputStream.
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableOnBackground2(
								resourceName,
								loadingButton,
								bannerImageView,
								getBackgroundDrawable,
								moveChooseDestinationAdFooter,
								removeBackground );
				Drawable spinner = AppData.getSpinner();
				il.notLoaded = true;
				return spinner;
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );

				try {
					is.close();
				}
				catch( IOException e ) {
					AppLog.error( TAG,
							"Ex on close input stream", e );
				}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error( TAG,
							"Ex on close istream", e1 );
				}
			return null;
		}
	}

	/**
	 * Same flow as getDrawableResourceByNameFromMedia2, including the extra city-image cache
	 * lookup, but with no listener to flag.
	 */
	public Drawable getDrawableResourceByNameFromMedia(
			String resourceName,
			LinearLayout loadingButton,
			ImageView bannerImageView,
			int width,
			int height,
			boolean getBackgroundDrawable,
			boolean moveChooseDestinationAdFooter,
			boolean removeBackground,
			boolean checkCityImage ) {

		if( resourceName == null || resourceName.isEmpty() ) {
			return null;
		}

		InputStream is = null;
		try {
			RemoteUrlAccessProvider remoteProvider = new RemoteUrlAccessProvider();
			is = remoteProvider.getInputStreamFromImageCache(
					ResourceType.Media,
					resourceName,
					new ImageView( AGApplication.getAppContext() ) );

			if( is instanceof CachedInputStream
					&& resourceName
							.contains(
									"city" ) ) {
				is = remoteProvider
						.getInputStreamFromCityImageAvailableInCache(
								resourceName );
			}
			if( is instanceof CachedInputStream ) {
				RemoteUrlAccessProvider
						.loadDrawableOnBackground(
								resourceName,
								loadingButton,
								bannerImageView,
								getBackgroundDrawable,
								moveChooseDestinationAdFooter,
								removeBackground );
				return AppData.getSpinner();
			}
			else {
				if( is == null )
					return null;
				Drawable drawable = CommonUtils.loadDrawableSized(
						resourceName,
						is,
						width,
						height );

				try {
					is.close();
				}
				catch( IOException e ) {
					AppLog.error( TAG,
							"Ex on close input stream", e );
				}
				return drawable;
			}
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error( TAG,
							"Ex on close istream", e1 );
				}
			return null;
		}
	}
	
	/**
	 * Reads a Video-typed stream from the chain and decodes it as a bitmap. IOException and
	 * NullPointerException are logged and whatever d holds is returned.
	 */
	public Drawable getDrawableVideoResourceByName(
			String resourceName ) {
		InputStream is = null;
		Drawable d = null;
		try {
			is = accessProvider
					.getInputStream(
							ResourceType.Video,
							resourceName );
			d = new BitmapDrawable(
					AGApplication.getInstance()
							.getResources(), is );
			is.close();

		}
		catch( IOException e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
		}
		catch( NullPointerException e ) {
			AppLog.error( TAG,
					"failed to get input stream: "
							+ resourceName,
					e );
		}
		return d;
	}
	
	/*
	 * Loads the image into the view with Glide: from the local image cache
	 * file if present, otherwise from the server when the network is available
	 */
	public Drawable getDrawableWithGlide(
			Context context,
			String imagePath,
			ImageView image1 ) {
		// The black ColorDrawable returned on both Glide paths is only a placeholder. Glide sets
		// the real image on image1 asynchronously after this method returns. A null is returned
		// for null arguments, no network when there is no local file, or any exception.
		if( imagePath == null || image1 == null )
			return null;
		try {
			final String endFilepath = "RESTImageCache";
			String subPath = imagePath;
			int indexOf = imagePath
					.lastIndexOf(
							"/" );
			if( indexOf > 0 )
				subPath = imagePath
						.substring(
								0,
								indexOf );
			// The local folder mirrors the directory part of imagePath. Example: "city/12/a.jpg"
			// gives "<filesDir>/RESTImageCache/city/12".
			String imagePath2 = DeviceUtils
					.getFilesDirPath()
					+ File.separator
					+ endFilepath
					+ File.separator
					+ subPath;
			File mediaFile = RemoteUrlAccessProvider
					.getMediaFile(
							imagePath,
							imagePath2 );
			// A local file is preferred, so no network access is needed once the image is stored.
			if( mediaFile != null ) {
				( (RequestBuilder)Glide.with(
						context )
						.load(
								mediaFile )
						.centerCrop() )
						.into(
								image1 );

				// Both branches center-crop into image1, so the placeholder's color is replaced
				// once loading finishes.
				return new ColorDrawable(
						android.graphics.Color.BLACK );

			}
			else {
				if( !DeviceUtils
						.isNetworkAvailable() ) {
					return null;
				}
				// no local file, load from the server
				String urlString = "https://media-host.example/pub"
						+ File.separator
						+ RemoteUrlAccessProvider
								.getMediaRemoteUrl(
										imagePath );
				( (RequestBuilder)Glide.with(
						context )
						.load(
								urlString )
						.centerCrop() )
						.into(
								image1 );

				return new ColorDrawable(
						android.graphics.Color.BLACK );
			}
		}
		catch( Exception e ) {
			return null;
		}
	}

	/**
	 * Only an svg name with doNotConvertSvg set can produce a File. It is either the preinstalled
	 * png of the same base name or a png converted from the chain stream at the given size. For
	 * every other name the drawable is decoded and discarded, and null is returned.
	 */
	public File getFileFromMedia(
			String resourceName,
			ImageView cityView,
			int width,
			int height,
			boolean doNotConvertSvg ) {
		if( resourceName == null ) {
			return null;
		}

		InputStream is = null;

		try {
			if( resourceName.endsWith(
					"svg" )
					&& doNotConvertSvg ) {
				int indexOf = resourceName
						.lastIndexOf(
								"/" );
				String fileName = resourceName;
				if( indexOf > 0 ) {
					fileName = resourceName
							.substring(
									indexOf + 1,
									resourceName
											.length() );
				}

				// png with the same name from the preinstalled city folder
				String resourceName1 = fileName
						.substring(
								0,
								fileName
										.length() - 3 )
						+ "png";

				String presetedFilesPath = DeviceUtils
						.getInstance()
						.getFilesDirPath()
						+ File.separator
						+ "city_"
						+ AppPreferences
								.getInstance()
								.getDestinationId();

				// getMediaFile receives the png name and the preinstalled destination folder. A
				// null result or an exception falls through to the chain.
				try {
					File mediaFile = RemoteUrlAccessProvider
							.getMediaFile(
									resourceName1,
									presetedFilesPath );
					if( mediaFile != null ) {
						return mediaFile;
					}
				}
				catch( Exception e ) {}
			}
			is = accessProvider
					.getInputStream(
							ResourceType.Media,
							resourceName,
							cityView );

			if( is == null )
				return null;
			// The converted png file is returned directly from this branch.
			if( resourceName.endsWith(
					"svg" )
					&& doNotConvertSvg ) {
				return CommonUtils.convertSvgToPngFile(
						resourceName,
						is,
						width,
						height );
			}
			// The decoded drawable is not kept, so this path ends with null after closing the
			// stream.
			CommonUtils.loadDrawableSized(
					resourceName,
					is,
					width,
					height );

			try {
				is.close();
			}
			catch( IOException e ) {
				AppLog.error( TAG,
						"Ex on close input stream", e );
			}
			return null;
		}
		catch( Exception e ) {
			AppLog.error( TAG,
					"failed to open drawable file: "
							+ resourceName,
					e );
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e1 ) {
					AppLog.error(
							TAG,
							"Ex on close istream",
							e1 );
				}
			return null;
		}
	}
	
	/**
	 * Prefers the ad's full image path; when that is null the landing attachment id is used as the
	 * image name instead. Both go through AppData.getImageByName.
	 */
	public Drawable getFrameAdById(
			String adId ) {
		AdsEntry ad = AdsManager.findAdById(
				AdsManager.getInstance()
						.ads,
				adId );
		if( ad.getImageFullPath() != null )
			return AppData
					.getInstance()
					.getImageByName(
							ad.getImageFullPath() );
		new StringBuilder(
				"getImage(): fullPath==null; attachmentId=" )
						.append(
								ad.landingAttachmentId );
		return AppData
				.getInstance()
				.getImageByName(
						ad.landingAttachmentId );
	}

	/**
	 * Same choice between full path and landing attachment id, but the image view is passed on so
	 * AppData can load into it.
	 */
	public Drawable getFrameAdById(
			String adId,
			ImageView frameCoverImageView ) {
		AdsEntry ad = AdsManager.findAdById(
				AdsManager.getInstance()
						.ads,
				adId );
		new StringBuilder(
				"getImage(imageView=" ).append(
						frameCoverImageView ).append(
								")" );

		if( ad.getImageFullPath() != null )
			return AppData
					.getInstance()
					.getImageByName(
							ad.getImageFullPath(),
							frameCoverImageView );
		new StringBuilder(
				"getImage(): fullPath==null; attachmentId=" )
						.append(
								ad.landingAttachmentId );
		return AppData
				.getInstance()
				.getImageByName(
						ad.landingAttachmentId,
						frameCoverImageView );
	}

	/**
	 * The parser is returned even when reading failed. After an IOException it holds whatever was
	 * parsed before the error, possibly nothing.
	 */
	public GpxParser getGpxRoute(
			String resourceName ) {
		GpxParser gpxParser = new GpxParser();
		InputStream is = null;
		try {
			is = new BufferedInputStream(
					accessProvider.getInputStream(
							ResourceType.Gpx,
							resourceName ) );
			gpxParser.parse( is );
		}
		catch( IOException e ) {
			e.printStackTrace();
			AppLog.error( TAG,
					"getGpxRoute() failed",
					e );
		}
		finally {
			if( is != null )
				try {
					is.close();
				}
				catch( IOException e ) {
					e.printStackTrace();
				}
		}
		// The stream is always closed in the finally block when it was opened, before the parser
		// is returned.
		return gpxParser;
	}
	
	/**
	 * Get string from package locale language
	 */
	public String getPackageLocaleResource(
			Context context, int resId ) {
		// The language of the loaded destination wins over the app's current language. LocaleUtils
		// maps it to a Locale or a default, and the string is read without changing the app's own
		// locale.
		String packageLanguage = AppPreferences.getInstance().getCurrentLanguage();
		if( AppData.getInstance().getDestination() != null )
			packageLanguage = AppData.getInstance().getDestination().getLanguage();
		Locale packageLocale = LocaleUtils.getLocaleOrDefault( packageLanguage );
		String anotherLocaleResource = getAnotherLocaleResource( context, resId, packageLocale );

		new StringBuilder( "LOCLANG - getStringFromPackageLocaleResource: packageLanguage=" ).append(
				packageLanguage ).append( " packageLocale=" ).append( packageLocale ).append(
						" anotherLocaleResource=" ).append( anotherLocaleResource );

		return anotherLocaleResource;
	}

	/**
	 * Get string from package locale language
	 *
	 * @param parameters parameters for string formatting
	 */
	public String getPackageLocaleResource(
			Context context, int resId, Object... parameters ) {
		// Same language choice as the overload above; the parameters are used to format the
		// localized string.
		String packageLanguage = AppPreferences.getInstance().getCurrentLanguage();
		if( AppData.getInstance().getDestination() != null )
			packageLanguage = AppData.getInstance().getDestination().getLanguage();
		Locale packageLocale = LocaleUtils.getLocaleOrDefault( packageLanguage );
		String anotherLocaleResource = getAnotherLocaleResource( context, resId, packageLocale, parameters );

		new StringBuilder( "LOCLANG - getStringFromPackageLocaleResource: packageLanguage=" ).append(
				packageLanguage ).append( " packageLocale=" ).append( packageLocale ).append(
						" anotherLocaleResource=" ).append( anotherLocaleResource );

		return anotherLocaleResource;
	}
	/**
	 * The caller receives an open stream and is responsible for closing it; an IOException gives
	 * null.
	 */
	public InputStream getVideoResourceInputStream(
			String resourceName ) {
		try {
			return accessProvider.getInputStream(
					ResourceType.Video,
					resourceName );
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads through the gallery provider only, never the chain; an IOException gives null.
	 */
	public InputStream getVideoResourceInputStreamFromGallery(
			String resourceName ) {
		try {
			return galleryProvider.getInputStream(
					resourceName );
		}
		catch( IOException e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Читает список городов из JSON
	 * 
	 * @return контейнер со списком City
	 */
	public CitiesContainer parseCitiesJson(
			InputStream is ) {
		// Expects a top-level JSON array of City objects. The stream is not closed here.
		InputStreamReader isReader = new InputStreamReader(
				is );
		Gson gson = new GsonBuilder().create();
		City[] cities = gson.fromJson(
				isReader,
				City[].class );
		final CitiesContainer citiesCont = new CitiesContainer();
		// Arrays.asList gives a fixed-size list backed by the parsed array, so adding to or
		// removing from it throws.
		citiesCont.setList(
				Arrays.asList(
						cities ) );
		return citiesCont;
	}
	
	/**
	 * Any exception during parsing is logged and gives null instead of propagating.
	 */
	public HotelsResponse parseHistoryNotificationJson(
			InputStream is ) {
		try {
			InputStreamReader isReader = new InputStreamReader( is );
			// A custom type adapter factory is registered only for this parse; the other JSON
			// methods use a plain Gson.
			Gson gson = new GsonBuilder().registerTypeAdapterFactory( new app.gson.adapters.OptimizedTypeAdapterFactory() ).create();
			return gson.fromJson( isReader, HotelsResponse.class );
		}
		catch( Exception e ) {
			AppLog.error( TAG, "failed to parse notification JSON", e );
		}
		return null;
	}
	
	/**
	 * Parse objects from Json
	 * 
	 * @param json
	 *            InputStream with Json
	 * @param c
	 *            Class
	 * @return objects
	 */
	public < T > T parseJson(
			InputStream json,
			Class< T > c ) {
		// Primitives.wrap lets a primitive class be passed. For example int.class is cast through
		// Integer.class, because int.class.cast would fail on the boxed value Gson returns.
		InputStreamReader isReader = new InputStreamReader(
				json );
		Gson gson = new GsonBuilder().create();
		Object fromJson = gson.fromJson(
				isReader,
				c );
		// The cast to the requested class happens here, after parsing.
		return Primitives.wrap( c )
				.cast( fromJson );
	}
	
	/**
	 * get objects with Json cache and Json parsing
	 * 
	 * @param fileName
	 *            - file name
	 * @param classOfT
	 *            - class
	 * @return parsed object
	 */
	public < T > T parseJson(
			String fileName,
			Class< T > classOfT ) {
		// Reads the Root-typed file from the chain into memory and stores its text and name in
		// preferences. A null stream reuses the stored text only when the stored file name equals
		// fileName. Only one file is kept: reading "b.json" after "a.json" replaces the stored
		// copy.
		Object container = null;
		try {
			InputStream is = accessProvider
					.getInputStream(
							ResourceType.Root,
							fileName );

			Gson gson = new GsonBuilder().create();
			// json stays null when the chain returns no stream, which triggers the fallback to the
			// stored copy.
			String json = null;
			if( is != null ) {
				InputStreamReader isReader = new InputStreamReader(
						is );
				BufferedReader reader = new BufferedReader(
						isReader );
				StringBuilder sb = new StringBuilder();
				String line;
				// Lines are joined without separators. This is harmless for JSON structure but
				// joins text inside any string that spanned lines.
				while( ( line = reader
						.readLine() ) != null ) {
					sb.append( line );
				}
				json = sb.toString();

				// commit() writes the preferences synchronously, so the copy is on disk before
				// parsing continues.
				AppPreferences.getInstance().preferences
						.edit()
						.putString(
								"json",
								json )
						.putString(
								"json_file",
								fileName ).commit();
				is.close();
			}
			// fall back to the last stored json only if it belongs to the same file
			container = gson.fromJson(
					( json != null ? json
							: fileName != null && fileName.equals(
									AppPreferences.getInstance().preferences
											.getString(
													"json_file",
													null ) )
									? AppPreferences.getInstance().preferences
											.getString(
													"json",
													"" )
									: "" ),
					classOfT );

			if( is != null )
				is.close();
			else
				AppLog.error( TAG,
						"PJ: is is null!!!!" );
		}
		catch( IOException e ) {
			// An IOException leaves container null, so null is returned. Malformed JSON raises
			// Gson's JsonSyntaxException, which is not an IOException and is not caught here.
			AppLog.error( TAG,
					"failed to open JSON file",
					e );
			e.printStackTrace();
		}
		return Primitives.wrap( classOfT )
				.cast( container );
	}
	
	/**
	 * Parse objects from Json
	 * 
	 * @param json
	 *            Json string
	 * @param c
	 *            Class
	 * @return objects
	 */
	public < T > T parseJsonString(
			String json,
			Class< T > c ) {
		// Parses an in-memory string; Primitives.wrap allows primitive classes, as in the stream
		// version.
		Gson gson = new GsonBuilder().create();
		Object fromJson = gson.fromJson(
				json,
				c );
		return Primitives.wrap( c )
				.cast( fromJson );
	}
	
	/**
	 * Builds a marker from a ready bitmap, scaling its sizes by densityRatio. State 3 returns the
	 * micro drawable, and a null bitmap returns the plain pin.
	 */
	public Drawable provideDrawableSignForMarker(
			Bitmap iconBitmap,
			Context context,
			int poiState,
			int densityRatio ) {
		// The state check comes first, so state 3 ignores the bitmap entirely.
		if( poiState == 3 )
			return context.getResources()
					.getDrawable(
							R.drawable.ic_micro_poi );
		else if( iconBitmap != null ) {
			// Get drawable id
			int markerBackgroundResId = R.drawable.ic_marker_selected;
			int iconBitmapSizeDimensId = R.dimen.map_marker_size;
			int markerBorderDimensId = R.dimen.map_marker_border;
			// State 1 keeps the selected background with the normal sizes. State 2 also switches
			// to the selected sizes, and every other state uses the plain ic_marker background.
			switch( poiState ) {
				case 1:
					break;

				case 2:
					iconBitmapSizeDimensId = R.dimen.map_marker_selected_size;
					markerBorderDimensId = R.dimen.map_marker_selected_border;
					break;

				default:
					markerBackgroundResId = R.drawable.ic_marker;
					break;
			}

			// extract dimens
			int iconBitmapSize = (int)context.getResources()
					.getDimension(
							iconBitmapSizeDimensId );
			int markerBorderSize = (int)context.getResources()
					.getDimension(
							markerBorderDimensId );

			// get proper size, учитываем коэффициент
			// плотности
			iconBitmapSize *= densityRatio;
			// Integer scaling. Example: icon 40 and border 4 with ratio 2 give 80 and 8. The
			// background is then (int)(80 + 8 * 2 * 1.9) = 110 when unselected, or 80 + 8 * 3 =
			// 104 for the selected size.
			markerBorderSize *= densityRatio;

			// Calculate marker background size
			int iconBackgroundBitmapSize = iconBitmapSizeDimensId == R.dimen.map_marker_selected_size
					? iconBitmapSize + markerBorderSize * 3
					: (int)( iconBitmapSize + markerBorderSize * 2 * SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO );

			// Get background bitmap
			Bitmap bgBitmap = ( (BitmapDrawable)context.getResources()
					.getDrawable(
							markerBackgroundResId ) ).getBitmap();

			// adjust oval of the bitmap
			bgBitmap = ResourceProvider
					.getMarkerBackground(
							bgBitmap,
							iconBackgroundBitmapSize );

			// Cut poi image to format la map (round image
			// in oval background)
			iconBitmap = ResourceProvider
					.getCroppedBitmap(
							iconBitmap,
							iconBitmapSize );

			// Overlay oval shadow background, POI image on
			// background bitmap
			bgBitmap.setDensity(
					iconBitmap
							.getDensity() );
			// The round icon is drawn at offset (border, border) onto a copy of the scaled
			// background, so the background bitmaps themselves are not drawn on.
			Bitmap framedIcon = putOverlay(
							bgBitmap,
							iconBitmap,
							markerBorderSize,
							markerBorderSize );
			BitmapDrawable newDrawable = new BitmapDrawable(
					context.getResources(),
					framedIcon );
			// iconBitmap now refers to the cropped copy made by getCroppedBitmap, so recycling it
			// leaves the caller's bitmap untouched. framedIcon is a separate bitmap that no longer
			// needs it.
			if( iconBitmap != null ) {
				iconBitmap.recycle();
			}
			return newDrawable;
		}
		else {
			return context.getResources()
					.getDrawable(
							R.drawable.mappin );
		}
	}

	/**
	 * Сгенерировать круглый drawable для изображения
	 * Poi
	 * 
	 * @param poi
	 * @param applicationContext
	 *            контекст приложения
	 * @param poiState
	 *            состояние отображения маркера на карте
	 */
	public Drawable provideDrawableSignForMarker(
			AGPoi poi,
			Context applicationContext,
			int poiState ) {
		// Delegates with showFoodMarkerPictogram set to false, so eat-and-drink tags never switch
		// to a pictogram through this overload.
		return provideDrawableSignForMarker(
				poi,
				applicationContext,
				poiState,
				false);
	}
	
	public Drawable provideDrawableSignForMarker(
			AGPoi poi,
			Context applicationContext,
			int poiState,
			boolean showFoodMarkerPictogram ) {
		// A null context falls back to the application context.
		Context context = ( applicationContext == null )
				? AGApplication.getAppContext()
				: applicationContext;

		// View type 5 always yields the empty drawable and marks the POI free, before any favorite
		// or state check.
		if( poi.getEffectiveViewType() == 5 ) {
			// empty drawable for this type
			poi.free = true;
			return context.getResources()
					.getDrawable(
							R.drawable.empty );
		}
		FavoritesHelper
				.isFavorite(
						poi.getId() );
		// Both branches return favorites_48, so user favorites get the same drawable in every
		// state, including 3 and 5.
		if( FavoritesHelper
				.isUserFavorite(
						poi.getId() ) ) {
			if( poiState == 1
					|| poiState == 2 ) {

				return context.getResources()
						.getDrawable(
								R.drawable.favorites_48 );

			}
			return context.getResources()
					.getDrawable(
							R.drawable.favorites_48 );
		}

		// "hotel_location" is blank when no hotel id is stored. Otherwise the cached photo of a
		// copy of the hotel POI is reused if present.
		if( poi.getId()
				.equals( "hotel_location" ) ) {
			if( AppPreferences
					.getInstance()
					.getHotelId() == null ) {
				poi.free = true;
				return context.getResources().getDrawable(
						R.drawable.empty );
			}
			// A copy is built from AppData's hotel POI and used only as the cache lookup key.
			AGPoi hotelPOI = new AGPoi(
					AppData.getInstance().getHotelPoi() );
			Drawable hotelDrawable = AppData.getInstance()
					.getPhotoFromCache( hotelPOI );
			if( hotelDrawable != null ) {
				return hotelDrawable;
			}
			else {
				// On a cache miss the state is forced to 0, so the marker is built as an
				// unselected photo marker and cached by the state-0 branch below.
				poiState = 0;
			}
		}

		// Checked after the favorite and hotel cases, so those take precedence over the micro
		// marker.
		if( poiState == 3 ) {
			return context.getResources()
					.getDrawable(
							R.drawable.ic_micro_poi );
		}
		// Only non-web POIs are considered. The first tag starting with ":s:eat_drink" returns
		// PoiIcons' pictogram, drawn as selected when the state is 1 or 2.
		if( showFoodMarkerPictogram && !PoiIcons.isWebPoi( poi ) ) {
			for( String tag : poi.poi.getTagKeys() ) {
				if( tag.startsWith(
						":s:eat_drink" ) ) {
					// заглушка для off-line POI с тегом :eat_drink
					return PoiIcons.getPoiIcon(
							context,
							poi,
							poiState == 1
								|| poiState == 2,
								true);
				}
			}
		}
		
		// State 5 shows the icon of the node referenced by the POI's pic tag. Without that tag or
		// node, the POI is marked free and gets the empty drawable.
		if( poiState == 5 ) {
			if( poi.poi.getTagPic() != null ) {
				if( AppData.getInstance()
						.getNodeById(
								poi.poi.getTagPic() ) != null ) {
					Node ico = AppData.getInstance()
							.getNodeById(
									poi.poi.getTagPic() );
					AppDataContainer cont = AppData.getInstance()
							.getContainer();
					// The icon name comes from city media URLs, then hotel media URLs, then a
					// fixed node pattern. Example: icoMap "cafe.png" with a city prefix
					// "media/12/" gives "media/12/cafe.png".
					String icoName = null;
					if( cont != null ) {
						if( cont.cityMediaUrls != null ) {
							if( cont.cityMediaUrls
									.containsKey(
											ico.getIcoMap() ) ) {
								icoName = cont.cityMediaUrls
										.get(
												ico.getIcoMap() )
										+ ico.getIcoMap();
							}
						}
						if( icoName == null ) {
							if( cont.hotelMediaUrls != null ) {
								if( cont.hotelMediaUrls
										.containsKey(
												ico.getIcoMap() ) ) {
									icoName = cont.hotelMediaUrls
											.get(
													ico.getIcoMap() )
											+ ico.getIcoMap();
								}
							}
						}
					}
					// Without a media URL entry the name is built from the node id. Example: id 77
					// and "cafe.png" give "node/1/77/cafe.png".
					if( icoName == null )
						icoName = "node/1/"
								+ ico.getId()
								+ "/"
								+ ico.getIcoMap();

					// The built icon is cached under icoName, so later calls with the same icon
					// skip loading and scaling.
					Drawable dra = AppData.getInstance()
							.getIconFromCache(
									icoName );
					// The cast to BitmapDrawable assumes getImageByName returned a bitmap drawable
					// for this name.
					if( dra == null ) {
						Bitmap picMap = ( (BitmapDrawable)AppData.getInstance()
								.getImageByName( icoName ) ).getBitmap();
						picMap = Bitmap.createScaledBitmap(
								picMap,
								DisplayUtils.dpToPx(
										20.0f ),
								DisplayUtils.dpToPx(
										20.0f ),
								false );
						// The 20dp icon is drawn at an offset of half its own size, 10dp, on a
						// blank 40dp canvas, which centers it. putOverlay's result is ARGB_8888
						// even though the blank base is ALPHA_8.
						Bitmap overlayBitmap = putOverlay(
										Bitmap.createBitmap(
												DisplayUtils.dpToPx(
														40.0f ),
												DisplayUtils.dpToPx(
														40.0f ),
												Bitmap.Config.ALPHA_8 ),
										picMap,
										picMap.getWidth() / 2,
										picMap.getHeight() / 2 );

						dra = new BitmapDrawable(
								context
										.getResources(),
								overlayBitmap );
						AppData.getInstance()
								.putIconToCache(
										icoName,
										dra );
					}
					// Only a node icon found on this path marks the POI not free.
					poi.free = false;
					return dra;
				}
			}
			// Reached when the pic tag is missing or names no node.
			poi.free = true;
			return context.getResources()
					.getDrawable(
							R.drawable.empty );
		}
		else {
			Drawable photoDrawable = null;
			// A cached photo is returned as-is only in state 0; states 1, 2 and others are always
			// rebuilt with their own background and size.
			photoDrawable = AppData.getInstance()
					.getPhotoFromCache( poi );

			// If Drawable found in cache
			if( photoDrawable != null && poiState == 0 ) {
				return photoDrawable;
			}

			// else if drawable not found in cache -
			// get from resource
			Bitmap iconBitmap;
			// The primary image wins; otherwise the first photo URL is used, and a POI with no
			// photos continues with a null path.
			String poiPhotoPath = poi.getPrimaryImageUrl();
			if( poiPhotoPath == null ) {
				List< String > mediaList = poi.getPhotoUrls();
				if( mediaList.size() > 0 )
					poiPhotoPath = mediaList.get( 0 );
				else
					poiPhotoPath = null;
			}

			if( poiPhotoPath != null ) {
				// Only one of the two words is swapped; replace changes every occurrence of it.
				// Example: "poi/12/tablet/a.jpg" becomes "poi/12/thumb/a.jpg".
				if( poiPhotoPath.contains(
						"tablet" ) ) {
					poiPhotoPath = poiPhotoPath
							.replace(
									"tablet",
									"thumb" );
				}
				else if( poiPhotoPath.contains(
						"mobile" ) ) {
					poiPhotoPath = poiPhotoPath
							.replace(
									"mobile",
									"thumb" );
				}
				// The cache key is the bare file name only for paths containing "poi" with a slash
				// after index 0; otherwise the full path is the key. Example: "poi/12/thumb/a.jpg"
				// gives "a.jpg".
				String fileUrl = null;
				int indexOf = poiPhotoPath
						.lastIndexOf(
								"/" );
				if( indexOf > 0 && poiPhotoPath
						.contains(
								"poi" ) )
					fileUrl = poiPhotoPath
							.substring(
									indexOf + 1,
									poiPhotoPath
											.length() );

				// The lookup uses the same key that the miss branch below writes under, so the two
				// must stay in step.
				iconBitmap = fileUrl != null
						? AppData.getInstance()
								.getImageFromCache(
										fileUrl )
						: AppData.getInstance()
								.getImageFromCache(
										poiPhotoPath );

				// A miss loads the bitmap synchronously through getBitmapResourceByNameFromMedia
				// and stores the result under the same key.
				if( iconBitmap == null ) {
					// get drawable resource for the
					// marker
					iconBitmap = getBitmapResourceByNameFromMedia(
							poiPhotoPath );
					AppData.getInstance().putImageToCache(
							fileUrl != null ? fileUrl : poiPhotoPath,
							iconBitmap );
				}
			}
			else {
				// With no photo, the icon shows the media kind: video first, then audio, then a
				// generic object icon.
				if( !poi.poi.getVideoFiles()
						.isEmpty() ) {
					iconBitmap = ( (BitmapDrawable)context
							.getResources().getDrawable(
									R.drawable.videocam_144_blue ) )
											.getBitmap();
				}
				else if( !poi.poi.getAudioFiles()
						.isEmpty() ) {
					iconBitmap = ( (BitmapDrawable)context
							.getResources().getDrawable(
									R.drawable.mic_144_blue ) )
											.getBitmap();
				}
				else {
					iconBitmap = ( (BitmapDrawable)context
							.getResources().getDrawable(
									R.drawable.object_bro_24x24 ) )
											.getBitmap();
				}
			}

			// Covers a failed load from the media path, so the code below always has a bitmap to
			// crop.
			if( iconBitmap == null )
				iconBitmap = ( (BitmapDrawable)context
						.getResources()
						.getDrawable(
								R.drawable.object_bro_24x24 ) )
										.getBitmap();

			// A non-empty video URL switches each background to its video variant.
			boolean hasVideoUrl = poi.poi != null
					&& poi.poi.getVideoUrl() != null
					&& !poi.poi.getVideoUrl()
							.isEmpty();

			// Get drawable id
			int markerBackgroundResId;
			int iconBitmapSizeDimensId = R.dimen.map_marker_size;
			int markerBorderDimensId = R.dimen.map_marker_border;
			// Same state mapping as the bitmap overload, with video variants. These sizes are used
			// unscaled, since this overload has no density ratio.
			switch( poiState ) {

				case 1:
					markerBackgroundResId = hasVideoUrl ? R.drawable.ic_marker_video_selected
							: R.drawable.ic_marker_selected;
					break;

				case 2:
					markerBackgroundResId = hasVideoUrl ? R.drawable.ic_marker_video_selected
							: R.drawable.ic_marker_selected;
					iconBitmapSizeDimensId = R.dimen.map_marker_selected_size;
					markerBorderDimensId = R.dimen.map_marker_selected_border;
					break;

				default:
					markerBackgroundResId = hasVideoUrl ? R.drawable.ic_marker_video
							: R.drawable.ic_marker;
					break;
			}
			// extract dimens
			int iconBitmapSize = (int)context.getResources()
					.getDimension(
							iconBitmapSizeDimensId );
			// Border and icon sizes come from dimension resources, already in pixels for the
			// device.
			int markerBorderSize = (int)context.getResources()
					.getDimension(
							markerBorderDimensId );

			// Calculate marker background size
			int iconBackgroundBitmapSize = iconBitmapSizeDimensId == R.dimen.map_marker_selected_size
					? iconBitmapSize + markerBorderSize * 3
					: (int)( iconBitmapSize + markerBorderSize * 2 * SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO );

			// Get background bitmap
			Bitmap bgBitmap = ( (BitmapDrawable)context.getResources()
					.getDrawable( markerBackgroundResId ) ).getBitmap();

			// adjust oval of the bitmap
			bgBitmap = ResourceProvider
					.getMarkerBackground(
							bgBitmap,
							iconBackgroundBitmapSize );

			// Cut poi image to format like map (round
			// image in oval background)
			iconBitmap = ResourceProvider
					.getCroppedBitmap(
							iconBitmap,
							iconBitmapSize );

			// Overlay oval shadow background, POI image
			// on background bitmap
			bgBitmap.setDensity(
					iconBitmap
							.getDensity() );
			// Only the cropped copy is drawn over a copy of the background; the bitmap from the
			// cache or resources is left unchanged.
			Bitmap framedIcon = putOverlay(
							bgBitmap,
							iconBitmap,
							markerBorderSize,
							markerBorderSize );

			BitmapDrawable newDrawable = new BitmapDrawable(
					context
							.getResources(),
					framedIcon );

			// update cache
			if( poiState == 0 ) {
				// Only unselected state-0 markers are cached, which matches the lookup above that
				// returns a cached photo only in state 0.
				AppData.getInstance().putPhotoToCache(
						poi,
						newDrawable );
			}

			// iconBitmap was reassigned to the cropped copy, so the bitmap held in AppData's image
			// cache is not recycled here.
			if( iconBitmap != null ) {
				iconBitmap.recycle();
			}
			return newDrawable;
		}

	}

	/**
	 * Draws surfaceBitmap over a copy of backgroundBitmap
	 * 
	 * @param backgroundBitmap
	 *            - bitmap at the background of resulting
	 *            bitmap
	 * @param surfaceBitmap
	 *            - bitmap on the surface of the
	 *            result
	 * @param xOffset
	 *            - x axis offset of surfaceBitmap over
	 *            backgroundBitmap
	 * @param yOffset
	 *            - y axis offset of surfaceBitmap over
	 *            backgroundBitmap
	 */
	public Bitmap putOverlay(
			Bitmap backgroundBitmap,
			Bitmap surfaceBitmap,
			int xOffset,
			int yOffset ) {
		// The result takes the background's size. Parts of the surface beyond the edges at the
		// given offsets are clipped by the canvas, and neither input is modified.
		Bitmap resultBitmap = Bitmap
				.createBitmap(
						backgroundBitmap
								.getWidth(),
						backgroundBitmap
								.getHeight(),
						Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( resultBitmap );
		Paint paint = new Paint();
		canvas.drawBitmap(
				backgroundBitmap,
				0.0f,
				0.0f,
				paint );
		// Drawn second, so the surface covers the background where they overlap.
		canvas.drawBitmap(
				surfaceBitmap,
				xOffset,
				yOffset,
				paint );
		return resultBitmap;
	}
	
	/**
	 * Static class for implementing Singleton
	 *
	 */
	static class LazyHolder {
		/**
		 * Created when LazyHolder is first touched by getInstance(), which builds the provider
		 * chain once for the whole process.
		 */
		static final ResourceProvider INSTANCE = new ResourceProvider();

		private LazyHolder() {}
	}

	
}
