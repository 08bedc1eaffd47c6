package com.cyrotia.mtg.model.mobile.favorites;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for model objects
 */
public class UserRoutepointsTypeToken extends TypeToken<List<Point>> {}
