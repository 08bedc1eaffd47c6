package com.cyrotia.utils;

import com.cyrotia.adapter.Condition;
import com.cyrotia.adapter.FormDefinition;
import com.cyrotia.adapter.FormStep;
import com.cyrotia.model.FileTarget;
import com.cyrotia.model.ImageFile;
import com.cyrotia.model.ObjBox;
import com.cyrotia.model.TransferFile;
import com.cyrotia.model.user.User;
import com.cyrotia.model.user.UserIdentification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Helper class w/ commonly used functions
 */
public final class CommonUtils {
	
	/**
	 * Returns the first step whose name equals id, or null. The "" + prefix turns a null name into
	 * "null", so an id of "null" matches such a step.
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
	 * Picks the first available file in the order tablet, mobile, full, original, thumb. Returns
	 * null when none exists.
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
     * Builds "SimpleName-id", so String.class and "42" give "String-42".
     */
    public static String keyForClass(Class<?> cl, String id) {
        String key = CommonUtils.joinWithDash(cl.getSimpleName(), id);
        return key;
    }

    public static String joinWithDash(String id, String simpleName) {
        return id + "-" + simpleName;
    }
    
	/**
	 * Null yields null, not an empty list. Otherwise the result is a mutable one-element list.
	 */
	public static <K> ArrayList<K> wrapInList(K obj) {
		if (obj == null)
			return null;
		return new ArrayList<K>(Arrays.asList(obj));
	}
    
	public static boolean hasContent(ObjBox ob) {
		return ob == null ? false : (ob.getJournal() != null 
				|| ob.getComment() != null 
				|| ob.getUserVotes() != null 
				|| ob.getPayload() != null);
		
	}

	/**
	 * True when any identification with status 1 satisfies the condition. ANY accepts it, and
	 * MOBILE needs an sms identification whose number fully matches condition.value as a regex.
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

						// The pattern is compiled again for each identification. An invalid regex
						// throws PatternSyntaxException.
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
    	// Unequal lengths fail fast before any character is compared.
    	if (cs1 == null || cs2 == null || cs1.length() != cs2.length()) {
    		return false;
    	}
    	if (cs1 instanceof String && cs2 instanceof String) {
    		return cs1.equals(cs2);
    	}
    	return CommonUtils.regionEquals(cs1, cs2, cs1.length());
    }
    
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
                    		
    		// Compares case-sensitively from index 0 and stops at the first differing character.
    		while (length-- > 0) {
    			if (cs1.charAt(bi1++) != cs2.charAt(bi2++)) {
    				return false;
    			}
    		}
    		return true;
    	}
    	
    }
    
    /**
     * Two nulls are equal, and exactly one null is unequal.
     */
    public static boolean equalsNullSafe(Object pFirst, Object pSecond) {
    	return pFirst == pSecond ? true : (pFirst == null || pSecond == null ? false : pFirst.equals(pSecond));
    }
	
}
