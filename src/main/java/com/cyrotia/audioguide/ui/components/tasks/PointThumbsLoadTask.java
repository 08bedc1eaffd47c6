/*
 * Builds circular photo map markers for each POI of the loaded destination that has no cached
 * marker yet, and stores them in AppData's photo cache. For each such POI it picks the primary
 * image URL or else the first photo URL, rewrites it to the thumbnail variant and loads that
 * bitmap from ResourceProvider. It then crops and scales the photo to a square of the marker size,
 * masks it to a circle and pastes it inside a scaled copy of the marker drawable. All of this runs
 * in doInBackground; onPostExecute then posts an empty-message ResultEvent. Any exception ends the
 * whole pass, and POIs after the failing one stay uncached until the next run.
 */
package com.cyrotia.audioguide.ui.components.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.model.AGPoi;
import com.cyrotia.audioguide.nidwalden.R;

import crash.log.AppLog;

import java.util.List;

public final class PointThumbsLoadTask extends AsyncTask<Void, Void, Void> {
	
	private static String logTag = "TaskLoadPointThumbsForMap";
    
	Context context;
	
    public PointThumbsLoadTask(Context _context) {
        context = _context;
    }
    
    @Override
    protected void onPreExecute() {
    	
    }

    @Override
    protected Void doInBackground(Void... params) {
    	
    	try {
    		
	    	AppDataContainer container = AppData.getInstance().getContainer();
	    	
	    	if (container != null) {
	    		
	    		final Context appContext = AGApplication.getAppContext(); 
	    		// Dimensions come back in pixels and are truncated to int. markerSizeFramed is the
	    		// side of the square photo, and markerFrameWidth is the offset at which the photo
	    		// is pasted into the marker.
	    		final int markerSizeFramed = (int)appContext.getResources().getDimension(R.dimen.map_marker_size);
	    		final int markerFrameWidth = (int)appContext.getResources().getDimension(R.dimen.map_marker_border);
	    		final Drawable markerSource = appContext.getResources().getDrawable(R.drawable.ic_marker);
	    		
		    	for (AGPoi poi: container.destination.getAGPOIs()) {
		    		
		    		Drawable cached = AppData.getInstance().getPhotoFromCache(poi);
		    		
		    		if (cached == null) {
		    			
		    			String firstPhotoUrl = poi.getPrimaryImageUrl();
						// With no primary URL, the first of the photo URLs is used; an empty list
						// leaves the POI without a marker on this run.
						if (firstPhotoUrl == null) {
							final List<String> photoUrls = poi.getPhotoUrls();
							if (photoUrls.size() > 0) {
								firstPhotoUrl = photoUrls.get(0);
							}
						}
		    			
				    	if (firstPhotoUrl != null) {
				    		
				    		// A URL containing "tablet" has every occurrence replaced by "thumb";
				    		// "mobile" is replaced only when "tablet" does not appear.
				    		if (firstPhotoUrl.contains("tablet")) {
				    			firstPhotoUrl = firstPhotoUrl.replace("tablet", "thumb");
				    		}
				    		else if (firstPhotoUrl.contains("mobile")) {
				    			firstPhotoUrl = firstPhotoUrl.replace("mobile", "thumb");
				    		}
				    		
				    		// Get thumb from resources
				        	Bitmap photo = ResourceProvider.getInstance().getBitmapResourceByNameFromMedia(firstPhotoUrl);
				        	
				        	if (photo != null) {
				        		
				        		// Drawable to Bitmap
				        		final Bitmap markerSource_key2Bitmap = ((BitmapDrawable) markerSource).getBitmap();
				    			// The width adds 1.9 times the doubled frame to the photo size,
				    			// e.g. size 100 and frame 5 give 100 + 10 × 1.9 = 119. The height
				    			// keeps the marker's aspect and multiplies before dividing, so a
				    			// 60 × 80 source gives 80 × 119 / 60 = 158.
				    			final int scaledMarkerW = (int)(markerSizeFramed + (markerFrameWidth * 2) * 1.9f);
				    			final int scaledMarkerH = markerSource_key2Bitmap.getHeight() * scaledMarkerW / markerSource_key2Bitmap.getWidth(); 
				    			final Bitmap scaledMarkerBitmap = Bitmap.createScaledBitmap(markerSource_key2Bitmap, scaledMarkerW, scaledMarkerH, false);
				    			
				    			// Scale photo
				    			Bitmap scaledPhotoBitmap = null;
				    			// A photo that is already a square of exactly the marker size is
				    			// used unchanged.
				    			final boolean needToScalePhoto = photo.getWidth() != markerSizeFramed || photo.getHeight() != markerSizeFramed;
				    			
				    			if (needToScalePhoto) {
				    					    				
				    				final int photoWidth = photo.getWidth();
					    			final int photoHeight = photo.getHeight();
					    			Bitmap croppedPhoto = photo;
					    			
					    			// Crop a centered square when one side reaches the marker size
					    			if (markerSizeFramed <= photoWidth || markerSizeFramed <= photoHeight) {
					    				// Photo narrower than the marker, respect width
					    				if (markerSizeFramed > photoWidth) {
					    					// With marker size 100, an 80 × 200 photo becomes the
					    					// 80 × 80 square starting at y = 100 − 40 = 60.
					    					croppedPhoto = Bitmap.createBitmap(photo, 0, (photoHeight/2 - photoWidth/2), photoWidth, photoWidth);
					    				}
					    				// Landscape or squarish aspect, respect height
					    				else if (markerSizeFramed > photoHeight || photoHeight <= photoWidth) {
					    					// With marker size 100, a 300 × 200 photo becomes the
					    					// 200 × 200 square starting at x = 150 − 100 = 50.
					    					croppedPhoto = Bitmap.createBitmap(photo, (photoWidth/2 - photoHeight/2), 0, photoHeight, photoHeight);
					    				}
					    				// Portrait aspect, respect width
					    				else {
					    					// With marker size 100, a 200 × 300 photo becomes the
					    					// 200 × 200 square starting at y = 150 − 100 = 50.
					    					croppedPhoto = Bitmap.createBitmap(photo, 0, (photoHeight/2 - photoWidth/2), photoWidth, photoWidth);
					    				}
					    			}
					    			// A photo smaller than the marker on both sides, e.g. 80 × 60,
					    			// skips cropping and is stretched straight to the square.
					    			scaledPhotoBitmap = Bitmap.createScaledBitmap(croppedPhoto, markerSizeFramed, markerSizeFramed, false);
				    			}
				    			else {
				    				scaledPhotoBitmap = photo;
				    			}
				    			
				    			// Mask the scaled photo into a circle
				    			final Bitmap maskedPhotoBitmap = Bitmap.createBitmap(scaledPhotoBitmap.getWidth(), scaledPhotoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				                final Canvas canvas = new Canvas(maskedPhotoBitmap);
				                Paint paint = new Paint();
				                
				                // Photo
				                final Rect rect = new Rect(0, 0, scaledPhotoBitmap.getWidth(), scaledPhotoBitmap.getHeight());
				                paint.setAntiAlias(true);
				                paint.setFilterBitmap(true);
				                paint.setDither(true);
				                canvas.drawARGB(0, 0, 0, 0);
				                paint.setColor(Color.parseColor("#BAB399"));
				                // The circle is drawn first so that SRC_IN then keeps photo pixels
				                // only where the circle is opaque; the fill colour itself is
				                // replaced and matters only through its full alpha.
				                canvas.drawCircle(scaledPhotoBitmap.getWidth()/2, scaledPhotoBitmap.getHeight()/2, scaledPhotoBitmap.getWidth()/2, paint);
				                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				                canvas.drawBitmap(scaledPhotoBitmap, rect, rect, paint);
				                
				                // Adjust marker density to photo
				                scaledMarkerBitmap.setDensity(maskedPhotoBitmap.getDensity());
				                
				        		// Paste masked photo over marker
				        		final Bitmap mergedBitmap = Bitmap.createBitmap(scaledMarkerBitmap.getWidth(), scaledMarkerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				        		Canvas c2 = new Canvas(mergedBitmap);
				            	paint = new Paint();
				            	c2.drawBitmap(scaledMarkerBitmap, 0f, 0f, paint);
				            	// The marker is drawn first, and the photo is offset by the frame
				            	// width on both axes, so the marker stays visible as a border
				            	// around the photo.
				            	c2.drawBitmap(maskedPhotoBitmap, markerFrameWidth, markerFrameWidth, paint);
				        		
				        		BitmapDrawable	merged = new BitmapDrawable(appContext.getResources(), mergedBitmap);
				        		
				        		// Caching the result is what makes later runs skip this POI.
				        		AppData.getInstance().putPhotoToCache(poi, merged);
				        	}
				    	}
		    		}
		    	}	
	    	}
    	}
        catch (Exception exce) {
        	AppLog.error(logTag, "Exception!!! ", exce);
        }
    	
    	return null;
    }

    
    @Override
    protected void onPostExecute(final Void result) {
    	
    	// Signals this task result to the UI
    	final ResultEvent resultEvent = new ResultEvent("");
    	// The event carries no message and is sent whether or not any marker was built.
    	EventBusHolder.getInstance().post(resultEvent);
        
    }
    
    
    @Override
    protected void onProgressUpdate(Void... values) {
        
    }
}
