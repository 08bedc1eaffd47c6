package com.cyrotia.audioguide.data;

import java.util.Map;

/**
 * Turns the parameters of a link into the activity to start and its extras.
 */
public interface IFilter {

    void apply(Map<String, Object> inputParams);

    String getActivityToStart();

    Map<String, Object> getParams();
}
