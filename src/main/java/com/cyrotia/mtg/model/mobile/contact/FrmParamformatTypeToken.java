/*
 * Captures List<String> for FrmParam's format property.
 */
package com.cyrotia.mtg.model.mobile.contact;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FrmParamformatTypeToken
	extends TypeToken<List<String>>
{
}
