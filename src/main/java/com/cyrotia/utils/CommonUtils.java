/*
 * Collects static helpers used across the app: lookups in form and image models, null-safe
 * comparisons, stream and file copying, turning raster and SVG images into Drawables or PNG files,
 * formatting of distances, durations, timestamps and collections, HTML cleaning with Jsoup,
 * zipping, hashing and Base64. Three image helpers follow the same path. An SVG is parsed, sized
 * and rendered onto an ARGB_8888 bitmap, and may be written as a PNG under the destination's
 * storage folder. Other formats are buffered into a byte array and decoded, with a downsampled
 * decode as the fallback on OutOfMemoryError. Resources and strings come from AGApplication.
 */
package com.cyrotia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.util.Base64;

import com.cyrotia.adapter.Condition;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.AppPreferences;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.hardware.DeviceUtils;
import com.cyrotia.audioguide.nidwalden.R;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import crash.log.AppLog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Whitelist;

/**
 * Helper class w/ commonly used functions
 * Stateless static helpers for streams, images, text formatting, collections and files.
 */
public final class CommonUtils {
	
	/**
	 * Returns the first step whose name, turned into text, equals id; a step with a null name
	 * matches only the id "null". A null id, definition or step list, or an empty list, gives
	 * null.
	 */
	public static FormStep findItemById(FormDefinition pDefinition, String id) {
        if (id != null && pDefinition != null && pDefinition.steps != null && pDefinition.steps.size() != 0) {
            for (FormStep fs : pDefinition.steps) {
                if (id.equals("" + fs.name)) {
                    return fs;
                }
            }
        }
        return null;
	}

	/**
	 * Picks a URL by preference: tablet, then mobile, full, original and thumb. The first target
	 * that has a file wins, and null comes back when none has one.
	 */
	public static String getImageUrl(ImageFile pImageFile) {
        if (pImageFile != null && pImageFile.getFiles() != null && pImageFile.getFiles().size() != 0) {
        	TransferFile tf = null;
            
            tf = pImageFile.getFiles().get(FileTarget.tablet);
            if (tf != null)
				return tf.getUrl();

			tf = pImageFile.getFiles().get(FileTarget.mobile);
			if (tf != null) 
				return tf.getUrl();

            tf = pImageFile.getFiles().get(FileTarget.full);
            if (tf != null)
            	return tf.getUrl();

            tf = pImageFile.getFiles().get(FileTarget.original);
            if (tf != null)
            	return tf.getUrl();

            tf = pImageFile.getFiles().get(FileTarget.thumb);
            if (tf != null)
            	return tf.getUrl();
        }
        return null;
        
    }
    
    /**
     * The simple name goes in as joinWithDash's first argument, so the key is the simple name, a
     * dash, then id; e.g. class User with id 42 gives User-42.
     */
    public static String keyForClass(Class<?> cl, String id) {
        String key = CommonUtils.joinWithDash(cl.getSimpleName(), id);
        return key;
    }

    public static String joinWithDash(String id, String simpleName) {
        return id + "-" + simpleName;
    }
    
	/**
	 * Returns a mutable one-element ArrayList, or null rather than an empty list for a null
	 * object.
	 */
	public static <K> ArrayList<K> wrapInList(K obj) {
		if (obj == null)
			return null;
		return new ArrayList<K>(Arrays.asList(obj));
	}
    
	/**
	 * True when any of journal, comment, user votes or payload is set; a null box counts as empty.
	 */
	public static boolean hasContent(ObjBox ob) {
		return ob == null ? false : (ob.getJournal() != null 
				|| ob.getComment() != null 
				|| ob.getUserVotes() != null 
				|| ob.getPayload() != null);
		
	}

	/**
	 * Only identifications with status 1 can match. ANY accepts any such identification. MOBILE
	 * needs an sms identification whose whole mobile number matches condition.value as a regex, so
	 * a partial match fails. A null user, a null condition or an empty list gives false, and an
	 * invalid pattern throws PatternSyntaxException.
	 */
	public static boolean hasMatchingIdentification(User user, Condition condition) {
		
		if (user != null && user.getIdentifications() != null && user.getIdentifications().size() != 0) {
			
			for (UserIdentification id : user.getIdentifications()) {
				
				boolean match = false;

				if (id != null && id.getStatus() == 1 && condition != null) {
					
					if (condition.type == Condition.ConnectionType.ANY) {
						
						match = true;
					
					} else if (condition.type == Condition.ConnectionType.MOBILE 
							&& id.getItype() == UserIdentification.ITYPE.sms 
							&& id.getMobile() != null
							&& condition.value != null) {

						Pattern p = Pattern.compile(condition.value);
						match = p.matcher(id.getMobile()).matches();
							
					}
					
				}
				
				if (match) {
					return true;
				}

			}
			
		}

		return false;
	}
	
	/**
	 * Null-safe comparison of the characters of two sequences.
	 */
    public static boolean contentEquals(CharSequence cs1, CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
    	if (cs1 == null || cs2 == null || cs1.length() != cs2.length()) {
    		return false;
    	}
    	// Two Strings use String.equals; any other pair is compared char by char once the lengths
    	// are known to be equal.
    	if (cs1 instanceof String && cs2 instanceof String) {
    		return cs1.equals(cs2);
    	}
    	return CommonUtils.regionEquals(cs1, cs2, cs1.length());
    }
    
    /**
     * Compares the first length chars of both sequences, case-sensitively. A negative length, or a
     * sequence shorter than length, gives false, and both offsets start at 0, so only leading
     * regions are compared.
     */
    private static boolean regionEquals(CharSequence cs1, CharSequence cs2, int length) {
    	if (cs1 instanceof String && cs2 instanceof String) {
    		return ((String)cs1).regionMatches(false, 0, (String)cs2, 0, length);
    	} else {
    		int bi1 = 0;
    		int di1 = cs1.length() - bi1;
    		int bi2 = 0;
    		int di2 = cs2.length() - bi2;
    		if (length < 0) {
    			return false;
    		}
    		
    		if (di1 < length || di2 < length) {
    			return false;
    		}
                    		
    		while (length-- > 0) {
    			if (cs1.charAt(bi1++) != cs2.charAt(bi2++)) {
    				return false;
    			}
    		}
    		return true;
    	}
    	
    }
    
    /**
     * True for the same reference or two nulls, false when only one side is null; otherwise
     * pFirst.equals decides.
     */
    public static boolean equalsNullSafe(Object pFirst, Object pSecond) {
    	return pFirst == pSecond ? true : (pFirst == null || pSecond == null ? false : pFirst.equals(pSecond));
    }
	
    private static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    
    /**
     * Copies all data from the input stream to the output stream, using a
     * small buffer loop.
     * @return Total number of Bytes read
     * @param is - source input stream
     * @param os - target output stream
     * @throws IOException
     */
    public static long copyStream(InputStream is, OutputStream os) throws IOException
    {
        // Reads 4096-byte chunks until read returns -1, so it blocks until end of stream. Neither
        // stream is closed or flushed, which is left to the caller.
        long copied = 0L;
        byte[] buffer = new byte[4096];
        int bytesread;
        while (-1 != (bytesread = is.read(buffer)))
        {
            os.write(buffer, 0, bytesread);
            copied += bytesread;
        }
        return copied;
    }
    
    public static Drawable streamToDrawable(InputStream istream) throws Exception 
    {
        /* Create Drawable from Stream             */
        Drawable d = new BitmapDrawable(AGApplication.getInstance().getResources(), (istream)); 
        // Decodes the stream with the application's resources for density; the stream is not
        // closed here.
        return d;
        
    }
    
    
    public static Drawable loadDrawable(String svgfile, InputStream istream) throws SVGParseException 
    {

        // Zero for both sizes lets the marker-size default or the SVG's own size decide.
        return loadDrawableSized(svgfile, istream, 0, 0);
        
    }
    
    public static Drawable loadDrawableSized(String svgfile, InputStream istream, int w, int h) throws SVGParseException 
    {
        // A null stream gives null. SVG is chosen only when svgfile ends in svg, matched
        // case-sensitively.
        if (istream == null) return null;
        
        Drawable d = null;
        
        int width = w;
        int height = h;
        
        
        if (svgfile.endsWith("svg")) {
            /** colleccting and creating the svg         **/
            SVG s = null;
            s = SVG.getFromInputStream(istream); 
            // A zero width or height falls back to half the map_marker_size dimension.
            if (width == 0) width = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
            if (height == 0) height = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
    
            // When the SVG declares both a positive width and height, they replace any size,
            // including one the caller passed; e.g. w=64, h=64 and a 32 by 48 document give a 32
            // by 48 bitmap.
            if ((s.getDocumentWidth() > 0) && (s.getDocumentHeight() > 0)) {
                width = (int) s.getDocumentWidth();
                height = (int) s.getDocumentHeight();
            }
            
            /** creating the stage                        **/
            Bitmap bb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bb);
            /** adding the svg to stage                    **/
            s.renderToCanvas(c);
            /** collecting the bitmap                   **/
            /* Create Drawable from Bitmap              */
            d = new BitmapDrawable(AGApplication.getInstance().getResources(), bb);
        } else {
            // Raster data is buffered in full so it can be decoded a second time with sampling if
            // the first decode runs out of memory.
            byte[] data = readStreamBytes(istream);
            try {
                d = new BitmapDrawable(AGApplication.getInstance().getResources(), new ByteArrayInputStream(data));
            } catch (OutOfMemoryError e) {
                AppLog.log("JUtils", "Exception!!!", e);
                Bitmap bm = decodeSampledBitmap(data);
                d = new BitmapDrawable(AGApplication.getInstance().getResources(), bm);
            }
        }
        return d;
        
    }
    
    /**
     * Buffers the whole stream in memory, creates the parent folders, then writes the file,
     * replacing any existing one. Any exception is logged and gives null, and the input stream is
     * not closed.
     */
    public static File saveStreamToFile(InputStream ins, String directory, String filename) {
        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        try {
            byte[] tmp = new byte[4096];
            int l;
            // Stops on any read result of 0 or less, not only on -1.
            while ((l = ins.read(tmp)) > 0)
                fos.write(tmp, 0, l);
             
            File f = new File(directory + File.separator + filename);
            ensureDirectory(f.getParent());
            FileOutputStream oos = new FileOutputStream(f);
            try {
                oos.write(fos.toByteArray());
            } finally {
                oos.close();
            }
            return f;
        }
        catch (Exception e) {
            AppLog.log("JUtils", "Exception!!!", e);
            return null;
        }
    }
    
    
    public static String currentTimestamp() {
        return formatTimestampWithPattern(System.currentTimeMillis(), null);
    }
    
    /**
     * Splits meters into whole kilometers and the remaining whole meters, dropping fractions. E.g.
     * 2350.7 gives 2 plus the km label, a space, then 350 plus the m label. An exact 3000 gives
     * only the km part with a trailing space, and values under 1 give an empty string.
     */
    public static String formatDistance(double distance) {
        int kilometers = (int)(distance /1000.0);
        int meters = (int)(distance%1000.0);
        
        String label = (kilometers<=0)?"":(kilometers + ResourceProvider.getStringForCurrentLocale(R.string.distance_km)+" ");

        if (meters>0) {
            label += (meters+ResourceProvider.getStringForCurrentLocale(R.string.distance_m));
        }
        return label;
    }
    
    /**
     * Splits minutes into hours and the rest; e.g. 135 gives 2 plus the hours label, then 15 plus
     * the minutes label. A zero part is left out, so 0 gives an empty string.
     */
    public static String formatDuration(int timeInMinutes) {
        int hours = timeInMinutes/60;
        int minutes = timeInMinutes%60;
        String label = (hours>0)?(hours+AGApplication.getContext().getString(R.string.time_hours)):"";
        label +=  (minutes>0)?(minutes+AGApplication.getContext().getString(R.string.time_minutes)):"";
        return label;
    }

    public static String formatTimestamp(long timestamp) {
        return formatTimestampWithPattern(timestamp, "dd.MM.yyyy HH:mm:ss.SSS ZZZZ");
    }
    
    private static String formatTimestampWithPattern(long timestamp, final String pattern) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(timestamp);
                 
        // A null or empty pattern falls back to the default pattern with milliseconds and zone. A
        // new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat((null == pattern || pattern.isEmpty())?"dd.MM.yyyy HH:mm:ss.SSS ZZZZ":pattern);
        return sdf.format(cal.getTime());        
    }
    
    public static String getAndroidId(Context context) {
        
        // Reads the secure setting ANDROID_ID through the context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    
    /**
     * Invokes given "getter" using Java Reflection and Java RTTI.
     */
    private static String invokeStringGetter(Object obj, String getter) {
        
        Method method = null;
        String returnValue = "";
        try {
            // Looks up a public no-argument method by name. A missing method or a failed call is
            // logged and gives an empty string. A getter that returns something other than a
            // String throws ClassCastException, which is not caught here.
            method = obj.getClass().getMethod(getter);
        } catch (NoSuchMethodException e) {
            AppLog.log("JUtils", "object of the class "+method+" has no " + getter + " method", e);
        }    
        if (null != method) {
            try {
                returnValue = (String) method.invoke(obj);
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                AppLog.log("JUtils", "failed to call object's "+ getter +" method", e);
            }                      
        }
        return returnValue;
    }
    
    /**
     * Callback that listToStringWith uses to turn each item into one line.
     */
    public static interface ObjectStringifier<T> {
        public String toStringCmd(T obj);
    }
    
    /*-------------------------------------------------------------------------------------*/
    /* HTML manipulation 
     */
    
    public static String stripHtml(String input) {
        // Jsoup.clean with an empty base URI and Whitelist.none removes every tag and keeps the
        // text, and xhtml escape mode sets how entities are written in the result.
        Document.OutputSettings outSettings = new Document.OutputSettings();
        outSettings.escapeMode(Entities.EscapeMode.xhtml);
        return Jsoup.clean(input, "", Whitelist.none(), outSettings);
    }
    
    public static String sanitizeHtmlWithTags(String input, List<String> tags) {
        Document.OutputSettings outSettings = new Document.OutputSettings();
        outSettings.escapeMode(Entities.EscapeMode.xhtml);
        // A fresh Whitelist allows only the listed tags and no attributes, so attributes on the
        // kept tags are dropped.
        Whitelist wl = new Whitelist();
        for(String tag: tags) {
            wl.addTags(tag);
        }
        String retval = Jsoup.clean(input, "", wl, outSettings);
        return retval;
    }
    
    
    /*-------------------------------------------------------------------------------------*/
    /* generic CommonUtils methods for common collections 
     */
    
    public static String listToString(List<String> list) {
        if (null == list) return "List is null";
        if (list.size() == 0) return "List is empty";
        // The capacity is only a guess, the first item's length times the item count; the builder
        // grows as needed.
        StringBuilder result = new StringBuilder(list.size()*list.get(0).length());
        for (String item: list) {
            result.append(item); result.append("\n");
        }
        return result.toString();
    }
    
    public static <T> String listToStringWith(List<T> list, ObjectStringifier<T> stringer) {
        if (list.size() == 0) return "List is empty";
        // The stringifier runs on the first item twice, once here for the size guess and once in
        // the loop.
        StringBuilder result = new StringBuilder(list.size()*stringer.toStringCmd(list.get(0)).length());
        for (T item: list) {
            result.append(stringer.toStringCmd(item)); result.append("\n");
        }
        return result.toString();        
    }
    
    public static String listToStringByGetter(List<?> list, String getter) {
        if (null == list) return "List is null";
        if (list.size() == 0) return "List is empty";
        StringBuilder result = new StringBuilder(list.size()*list.get(0).toString().length());
        for (Object item: list) {
            // Each line is the item's getter result, or an empty string when the getter is missing
            // or fails.
            result.append(invokeStringGetter(item, getter)); result.append("\n");
        }
        return result.toString();        
    }
    
    public static String listItemsToString(List<?> list) {
        if (null == list) return "List is null";
        if (list.size() == 0) return "List is empty";
        StringBuilder result = new StringBuilder(list.size()*list.get(0).toString().length());
        for (Object item: list) {
            result.append(item.toString()); result.append("\n");
        }
        return result.toString();        
    }
    
    /**
     * Writes one line per key as key, tab, ==>, tab, value, in the map's own key order. List
     * values are expanded one item per line by listItemsToString, so the extra newline after them
     * leaves a blank line.
     */
    public static <T> String mapToString(Map<String, T> map) {
        if (null == map) return "map is null";
        Set<String> keys = map.keySet();
        if (keys.isEmpty()) return "map is empty";
        StringBuilder result = new StringBuilder(map.size()*map.get(keys.iterator().next()).toString().length());
        for (String key: keys) {
            result.append(key+"\t"+"==>"+"\t");
            T value = map.get(key);
            if (value instanceof List) {
                result.append(listItemsToString((List<?>)value));
            } else {
                result.append(value);
            }
            result.append("\n");
        }
        return result.toString();
    }
    
    public static String setToString(Set<String> set) {
        if (null == set) return "Set is null";
        if (set.size() == 0) return "Set is empty";
        StringBuilder result = new StringBuilder();
        for (String item: set) {
            result.append(item); result.append("\n");
        }
        return result.toString();
    }

    public static String arrayToString(Object[] items) {
        if (null == items) return "array is null";
        if (items.length == 0) return "array is empty";
        // Reserves 30 chars per item up front as a size guess.
        StringBuilder result = new StringBuilder(items.length*30);
        for (int i=0; i<items.length; i++) {
            result.append(items[i].toString()); result.append("\n");
        }
        return result.toString();
    }

    public static String stringArrayToString(String[] items) {
        if (null == items) return "array is null";
        if (items.length == 0) return "array is empty";
        StringBuilder result = new StringBuilder(items.length*30);
        for (int i=0; i<items.length; i++) {
            result.append(items[i]); result.append("\n");
        }
        return result.toString();
    }
    
    /**
     * sep is a regular expression, as String.split takes it. Items alternate key and value; e.g.
     * "a=1=b=2" with "=" gives {a=1, b=2}. An odd count gives null, and because split drops
     * trailing empty strings, "a=" yields one item and so null. A repeated key keeps its last
     * value.
     */
    public static Map splitToMap(final String src, final String sep) {
        Map<String, String> result = new HashMap<String, String>();
        String[] items = src.split(sep);
        if (items.length%2 != 0) {
            return null;
        }
        for (int i=0; i<items.length; i+=2) {
            result.put(items[i], items[i+1]);
        }
        return result;
    }
    
    public static boolean isNullOrEmptyArray(Object items) {
        // True for null or an empty Object array. A primitive array such as new int[0] is not an
        // Object[], so it gives false, as does any non-array.
        return items != null ? ((items instanceof Object[]) && (((Object[])items).length==0)) : true;
    }
    
    
    
    /*-------------------------------------------------------------------------------------*/
    /* generic file operations
     */
    
    @SuppressWarnings("resource")
    public static boolean writeBytesToFile(String fullVideoPath, byte[] bytes) {
        // Create the resulting file
        FileOutputStream fout = null;
    
        try {
            // Creates or overwrites the file. A write failure returns false, while an error on
            // close is only printed and still returns true.
            fout = new FileOutputStream(fullVideoPath);
            fout.write(bytes);
        } catch (IOException e) {
            AppLog.log("JUtils", "makeFileFromBytes", e);
            return false;
        } finally {
            if (fout != null) {
                try {
                    // Try to close below streams.
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    
    /**
     * Each entry is named after the part of its path after the last slash, so two files with the
     * same base name make putNextEntry throw a ZipException, which the IOException catch turns
     * into false. True only when every file was copied and the archive closed; otherwise the zip
     * may be left partly written.
     */
    public static boolean zipFiles(String[] files, String zipFile) {
        // Create a stream to compress data and write it to the zipFile
      byte[] buffer = new byte[1024];
      BufferedInputStream file = null;
      ZipOutputStream out = null;
      try {
          FileOutputStream dest = new FileOutputStream(zipFile);
          out = new ZipOutputStream(new BufferedOutputStream(dest));
            for ( int i = 0; i < files.length; i++) {
                String str = "zipFiles: ("+i+"):\t"+files[i];
                FileInputStream fi = new FileInputStream(files[i]);
                file = new BufferedInputStream(fi, 1024);
                ZipEntry zipEntry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(zipEntry);
                int count;
                while ((count = file.read(buffer, 0, 1024)) != -1) {
                     out.write(buffer, 0, count);
                }
                file.close();
            }
            out.close();
            return true;
      } catch (FileNotFoundException fnfe) {
          AppLog.log("JUtils", "fnf catched", fnfe);
      } catch (IOException  ioe) {
          AppLog.log("JUtils", "ioe catched", ioe);
      } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    AppLog.log("JUtils", "fin catch", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.log("JUtils", "fin catch", e);
                }
            }
      }
      return false;
    }
    
    
    /**
     * A read error is logged and the bytes gathered so far are returned, which may be an empty
     * array.
     */
    private static byte[] readStreamBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            copyStream(is, bos);
        } catch (IOException e) {
            AppLog.log("JUtils", "Exception!!!", e);
        }
        return bos.toByteArray();
    }

    /**
     * Reads only the bounds first, then halves width and height while both halves stay at least
     * 100 pixels, doubling the sample size each time. E.g. 1600 by 1200 goes to 800 by 600, 400 by
     * 300 and 200 by 150, then stops because 150/2 is 75, giving sample size 8. If the bounds
     * cannot be read the sizes are -1, the loop stops at once and the sample size stays 1.
     */
    private static Bitmap decodeSampledBitmap(byte[] data) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int width = options.outWidth;
        int height = options.outHeight;
        
        int sampleSize = 1;
        
        while (true) {
                if ((width/2 < 100) || (height/2 < 100)) {
                    break;
                }
                width/=2;
                height/=2;
                sampleSize*=2;
        }
        
        options.inSampleSize = sampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
    
    /**
     * Does what loadDrawableSized does and, for SVG input, also saves the rendered bitmap as a PNG
     * under the storage path in a folder named city_ plus the destination id. If that file cannot
     * be opened, the error is ignored and the Drawable is still returned.
     */
    public static Drawable loadDrawableCached(String svgfile, InputStream istream, int w, int h) throws SVGParseException 
    {
        if (istream == null) return null;
        
        Drawable d = null;
        
        int width = w;
        int height = h;
        
        
        if (svgfile.endsWith("svg")) {
            /** colleccting and creating the svg         **/
            SVG s = null;
            s = SVG.getFromInputStream(istream); 
            if (width == 0) width = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
            if (height == 0) height = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
    
            if ((s.getDocumentWidth() > 0) && (s.getDocumentHeight() > 0)) {
                width = (int) s.getDocumentWidth();
                height = (int) s.getDocumentHeight();
            }
            
            /** creating the stage                        **/
            Bitmap bb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bb);
            /** adding the svg to stage                    **/
            s.renderToCanvas(c);
            /** collecting the bitmap                   **/
            /* Create Drawable from Bitmap              */
            d = new BitmapDrawable(AGApplication.getInstance().getResources(), bb);
            DeviceUtils.getInstance();
            String filePath = DeviceUtils.getStoragePath() + File.separator + "city_"
                    + AppPreferences.getInstance().getDestinationId();
            // Keeps only the name after the last slash; a slash at index 0 stays, since pos must
            // be above 0.
            int pos = svgfile.lastIndexOf("/");
            if (pos > 0) {
                svgfile = svgfile.substring(pos + 1);
            }
            File f = null;
            // Swaps the last three characters for png, e.g. icons/pin.svg becomes pin.png; the
            // folder itself is not created here.
            String outFile = svgfile.substring(0, svgfile.length() - 3) + "png";
            f = new File(filePath, outFile);
            OutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
                bb.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            } catch (FileNotFoundException exx) {
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            byte[] data = readStreamBytes(istream);
            try {
                d = new BitmapDrawable(AGApplication.getInstance().getResources(), new ByteArrayInputStream(data));
            } catch (OutOfMemoryError e) {
                Bitmap bm = decodeSampledBitmap(data);
                d = new BitmapDrawable(AGApplication.getInstance().getResources(), bm);
            }
        }
        return d;
        
    }
    
    /**
     * Native heap sizes are divided as doubles, but the Java total and max memory use long
     * division first, so they show whole megabytes such as 48.00. DecimalFormat always shows two
     * decimals and uses the default locale's separators.
     */
    public static String getMemoryInfo() {
        double allocNative = Debug.getNativeHeapAllocatedSize() / 1048576.0;
        double totalNative = Debug.getNativeHeapSize() / 1048576.0;
        double freeNative = Debug.getNativeHeapFreeSize() / 1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        
        ActivityManager activityManager = (ActivityManager)AGApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        
        String memInfo = "Heap native\n allocated: " + df.format(allocNative)
                + " Mb\n total: " + df.format(totalNative)
                + " Mb\n free: " + df.format(freeNative) + " Mb\n"
        + "\nMemory\n allocated:"
        + df.format((Runtime.getRuntime().totalMemory() / 1048576L))
        + " Mb\n total: " + df.format(Runtime.getRuntime().maxMemory()
                / 1048576L) + " Mb\n" + " free: "
        + df.format((double) (Runtime.getRuntime().freeMemory() / 1048576.0)) + "\n"
                + "\nMemory class: "+ memoryClass;

        return memInfo;
        
    }
    
    public static String formatDurationMillis(long durationMilli) {
        // Takes whole hours first, then the whole minutes of the rest, and drops seconds; e.g.
        // 5,400,000 ms gives 1 hour and 30 minutes, and anything under a minute gives an empty
        // string.
        long hours = TimeUnit.MILLISECONDS.toHours(durationMilli);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMilli - TimeUnit.HOURS.toMillis(hours));
        String t = (hours>0)?(hours+ AGApplication.getContext().getString(R.string.time_hours)):"";
        t += (minutes>0)?(minutes+ AGApplication.getContext().getString(R.string.time_minutes)):"";
        return t;
    }
    
    /**
     * Hashes the string's bytes in the platform default charset and returns 32 uppercase hex
     * digits. It returns null only when MD5 is unavailable.
     */
    public static String md5Hex(String content) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            AppLog.log("JUtils", "failed to initialize md5 calculation: no MD5 algorithm!", e);
            return null;
        }
        try {
            md.update(content.getBytes());
        } catch (Exception e) {
            throw e;
        }
        byte byteData[] = md.digest();

        //convert the byte to hex format method
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero; e.g.
            // byte 0x0A gives 266, hex 10a, kept as 0a.
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString().toUpperCase();
    }
    
    /**
     * Renders an SVG the same way as loadDrawableSized, writes it as a PNG under city_ plus the
     * destination id and returns that File. Non-SVG input, a null stream, or an output file that
     * cannot be opened give null, and the File is returned even if compression fails.
     */
    public static File convertSvgToPngFile(String svgfile, InputStream istream, int w, int h) throws SVGParseException 
    {
        if (istream == null) return null;
        
        File f = null;
        
        int width = w;
        int height = h;
        
        
        if (svgfile.endsWith("svg")) {
            /** colleccting and creating the svg         **/
            SVG s = null;
            s = SVG.getFromInputStream(istream);
            if (width == 0) width = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
            if (height == 0) height = AGApplication.getContext().getResources().getDimensionPixelSize(R.dimen.map_marker_size) / 2;
    
            if ((s.getDocumentWidth() > 0) && (s.getDocumentHeight() > 0)) {
                width = (int) s.getDocumentWidth();
                height = (int) s.getDocumentHeight();
            }
            
            /** creating the stage                        **/
            Bitmap bb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bb);
            /** adding the svg to stage                    **/
            s.renderToCanvas(c);
            DeviceUtils.getInstance();
            String filePath = DeviceUtils.getStoragePath() + File.separator + "city_"
                    + AppPreferences.getInstance().getDestinationId();
            int pos = svgfile.lastIndexOf("/");
            if (pos > 0) {
                svgfile = svgfile.substring(pos + 1);
            }
            
            OutputStream fOut = null;
                        
            String outFile = svgfile.substring(0, svgfile.length() - 3) + "png";
            f = new File(filePath, outFile);
            try {
                fOut = new FileOutputStream(f);
                bb.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            } catch (FileNotFoundException exx) {
                return null;
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            return null;
        }
        return f;
        
    }
    
    public static String getDeviceInfo() {
        // One Build field per line, with SERIAL last and no trailing newline.
        StringBuilder deviceInfoBuilder = new StringBuilder();
        deviceInfoBuilder.append("device info: \n");
        deviceInfoBuilder.append("MODEL: " + android.os.Build.MODEL + "\n");
        deviceInfoBuilder.append("DEVICE: " + android.os.Build.DEVICE + "\n");
        deviceInfoBuilder.append("BRAND: " + android.os.Build.BRAND + "\n");
        deviceInfoBuilder.append("DISPLAY: " + android.os.Build.DISPLAY + "\n");
        deviceInfoBuilder.append("BOARD: " + android.os.Build.BOARD + "\n");
        deviceInfoBuilder.append("HOST: " + android.os.Build.HOST + "\n");
        deviceInfoBuilder.append("MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n");
        deviceInfoBuilder.append("PRODUCT: " + android.os.Build.PRODUCT + "\n");
        deviceInfoBuilder.append("SERIAL: " + android.os.Build.SERIAL);
        return deviceInfoBuilder.toString();        
    }
    
    /**
     * True when the path already exists, as a directory or as a file, or when mkdirs creates it; a
     * failed mkdirs is logged and gives false.
     */
    public static boolean ensureDirectory(String directoryName) {
        boolean result = false;
        File f = new File(directoryName);
        if (!f.exists()) {
            result = f.mkdirs();
            if (!f.isDirectory()) {
                String str = "folder ["+f.getAbsolutePath()+"] not created";
            }
            if (!result) AppLog.log("JUtils", "mkdirs failed");
        } else {
            result = true;
        }
        return result;        
    }
    
    /**
     * Builds 10 lowercase letters: nextFloat is below 1, so multiplied by 26 it gives offsets 0
     * through 25 from a.
     */
    public static String randomString() {
        
        Random rnd = new Random();
        int RANDOM_STRING_LENGTH = 10;
        StringBuilder sb = new StringBuilder( RANDOM_STRING_LENGTH );
        for( int i = 0; i < RANDOM_STRING_LENGTH; i++ ) 
           sb.append( (char) ('a' + (int)(rnd.nextFloat() * 26)) );
        return sb.toString();
    }
    

    public static String base64Encode(final String src) {
        // Encodes the UTF-8 bytes without line breaks, using the URL-safe alphabet, where - and _
        // replace + and /; padding is kept.
        return Base64.encodeToString(src.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);    
    }

    public static String base64Decode(final String src) {
        // Expects the same flags as base64Encode; malformed input makes Base64.decode throw
        // IllegalArgumentException.
        byte[] decoded = Base64.decode(src, Base64.NO_WRAP | Base64.URL_SAFE);
        return new String(decoded, Charset.forName("UTF-8"));
    }
    
    public static Uri parseUri(String path) {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return Uri.parse("http://"+path);
        } else return uri;
    }
}
