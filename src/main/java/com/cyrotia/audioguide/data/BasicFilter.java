package com.cyrotia.audioguide.data;

import com.cyrotia.mtg.model.hotel.ActivityClassName;

import crash.log.AppLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class BasicFilter implements IFilter {
    private static final String TAG = "BasicFilter";

    protected  String activityToStart;
    protected Map<String, Object> params = new HashMap<>();
    protected Map<String, Object> inputParams;

    public BasicFilter() {
    }

    /**
     * name must be the exact name of a public static String constant in ActivityClassName; on a
     * lookup failure "" is returned.
     */
    protected String getActivityByName(String name) {
        String res = "";
        try {
            Field f = ActivityClassName.class.getField(name);
            res = (String)f.get(null);
        } catch (IllegalAccessException e) {
            AppLog.error(TAG, "getActivityByName("+name+"): IllegalAccessException catched", e);
        } catch (IllegalArgumentException e) {
            AppLog.error(TAG, "getActivityByName("+name+"): IllegalArgumentException catched", e);
        } catch (NoSuchFieldException e) {
            AppLog.error(TAG, "getActivityByName("+name+"): NoSuchFieldException catched", e);
        }
        return res;
    }

    @Override
    public String getActivityToStart() { return activityToStart; }
    @Override
    public Map<String, Object> getParams() { return params; }

}
