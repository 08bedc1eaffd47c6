/*
 * Holds hourly weather series as fourteen nullable lists and moves them to and from JSON through
 * Gson's streaming API, keyed by numeric field ids rather than property names. On reading,
 * fromJson walks one JSON object. FieldIdReader turns each property name into an id, and
 * fromJsonField either reads a typed list, stores null for a JSON null, or skips an unknown id. On
 * writing, toJson opens an object and toJsonBody emits each list under its id through IndexWriter,
 * using an adapter chosen by AdapterLookup. equals and hashCode cover the same fourteen lists, and
 * getTimeAsDate parses the time strings on each call.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.utils.CommonUtils;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeteoHoursData
{

	/**
	 * Every list is held by reference: getters return the stored instance and setters store the
	 * given one, so mutating a list later changes equals, hashCode and what toJson writes.
	 */
	private List<String> time;
	private List<Double> precipitation;
	private List<Double> felttemperature;
	private List<Double> snowfraction;
	private List<Integer> pictocode;
	private List<Integer> relativehumidity;

	private List<Double> sealevelpressure;
	private List<Integer> precipitation_probability;
	private List<Integer> winddirection;
	private List<Integer> isdaylight;
	private List<Double> temperature;
	private List<Double> convective_precipitation;
	private List<Double> windspeed;
	private List<String> rainspot;

	@Override
	public boolean equals(final Object other)
	{
		// A null or foreign-typed argument fails instanceof and returns false; otherwise the
		// fourteen lists are compared one at a time with CommonUtils.equalsNullSafe, returning at
		// the first mismatch.
		if (other instanceof MeteoHoursData)
		{
			final MeteoHoursData compared = (MeteoHoursData) other;
			if (!CommonUtils.equalsNullSafe(this.getTime(), compared.getTime()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getPrecipitation(), compared.getPrecipitation()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getSnowfraction(), compared.getSnowfraction()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getRainspot(), compared.getRainspot()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getTemperature(), compared.getTemperature()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getFelttemperature(), compared.getFelttemperature()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getPictocode(), compared.getPictocode()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getWindspeed(), compared.getWindspeed()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getWinddirection(), compared.getWinddirection()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getRelativehumidity(), compared.getRelativehumidity()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getSealevelpressure(), compared.getSealevelpressure()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getPrecipitation_probability(),
					compared.getPrecipitation_probability()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getConvective_precipitation(),
					compared.getConvective_precipitation()))
			{
				return false;
			}
			if (!CommonUtils.equalsNullSafe(this.getIsdaylight(), compared.getIsdaylight()))
			{
				return false;
			}

			// Any field added to the class must be checked here and also hashed in hashCode, or
			// two equal objects could hash differently.
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Arrays.hashCode combines the same fourteen lists that equals compares; a null list
		// contributes 0, and each list adds its own element-based hash.
		return Arrays.hashCode(new Object[] { this.getTime(), this.getPrecipitation(), this.getSnowfraction(),
				this.getRainspot(), this.getTemperature(), this.getFelttemperature(), this.getPictocode(),
				this.getWindspeed(), this.getWinddirection(), this.getRelativehumidity(), this.getSealevelpressure(),
				this.getPrecipitation_probability(), this.getConvective_precipitation(), this.getIsdaylight() });
	}

	public void fromJson(final Gson gson, final JsonReader reader, final FieldIdReader fieldIdLookUp)
			throws IOException
	{
		// The reader must be positioned at the start of an object; a JSON null here makes
		// beginObject throw, so callers handle a null value before calling.
		reader.beginObject();
		// Property order in the input does not matter. A repeated id overwrites the earlier value,
		// and a property missing from the input leaves its field as it was before the call, so
		// reusing an instance can mix old and new values.
		while (reader.hasNext())
		{
			// selectName consumes the property name and returns its id, leaving the value for
			// fromJsonField to read.
			final int fieldId = fieldIdLookUp.selectName(reader);
			fromJsonField(gson, reader, fieldId);
		}
		reader.endObject();

	}

	// fieldId is the numeric key read by the FieldIdReader; unknown ids are skipped
	protected void fromJsonField(final Gson gson, final JsonReader reader, final int fieldId) throws IOException
	{
		// isNextNull is true when the next token is not JSON null. In that case the list adapter
		// reads the value; otherwise the field is set to null and nextNull consumes the literal so
		// the reader stays aligned on the next name.
		boolean isNextNull = JsonToken.NULL != reader.peek();
		switch (fieldId)
		{
		// These ids must match the ones written in toJsonBody. If only one side changes, written
		// data reads back into the wrong field or is skipped as unknown.
		case 626:
			if (isNextNull)
			{
				this.precipitation_probability = gson.<List<Integer>> getAdapter(
						new MeteoHoursDataprecipitation_probabilityTypeToken()).read(reader);
			}
			else
			{
				this.precipitation_probability = null;
				reader.nextNull();
			}
			// Each case returns so control never falls through into another case or the default,
			// which would read or skip the following value a second time.
			return;
		case 46:
			if (isNextNull)
			{
				this.felttemperature = gson.<List<Double>> getAdapter(new MeteoHoursDatafelttemperatureTypeToken())
						.read(reader);
			}
			else
			{
				this.felttemperature = null;
				reader.nextNull();
			}
			return;
		// Example: a property whose id resolves to 382 with value [1.5, 2.0] sets temperature to a
		// two-element list, and the same id with null sets temperature to null.
		case 382:
			if (isNextNull)
			{
				this.temperature = gson.<List<Double>> getAdapter(new MeteoHoursDatatemperatureTypeToken()).read(reader);
			}
			else
			{
				this.temperature = null;
				reader.nextNull();
			}
			return;
		case 405:
			if (isNextNull)
			{
				this.windspeed = gson.<List<Double>> getAdapter(new MeteoHoursDatawindspeedTypeToken()).read(reader);
			}
			else
			{
				this.windspeed = null;
				reader.nextNull();
			}
			return;
		case 414:
			if (isNextNull)
			{
				this.isdaylight = gson.<List<Integer>> getAdapter(new MeteoHoursDataisdaylightTypeToken()).read(reader);
			}
			else
			{
				this.isdaylight = null;
				reader.nextNull();
			}
			return;
		case 631:
			if (isNextNull)
			{
				this.convective_precipitation = gson.<List<Double>> getAdapter(
						new MeteoHoursDataconvective_precipitationTypeToken()).read(reader);
			}
			else
			{
				this.convective_precipitation = null;
				reader.nextNull();
			}
			return;
		case 141:
			if (isNextNull)
			{
				this.relativehumidity = gson.<List<Integer>> getAdapter(
						new MeteoHoursDatarelativehumidityTypeToken()).read(reader);
			}
			else
			{
				this.relativehumidity = null;
				reader.nextNull();
			}
			return;
		case 342:
			if (isNextNull)
			{
				this.precipitation = gson.<List<Double>> getAdapter(new MeteoHoursDataprecipitationTypeToken()).read(
						reader);
			}
			else
			{
				this.precipitation = null;
				reader.nextNull();
			}
			return;
		case 26:
			if (isNextNull)
			{
				this.winddirection = gson.<List<Integer>> getAdapter(new MeteoHoursDatawinddirectionTypeToken()).read(
						reader);
			}
			else
			{
				this.winddirection = null;
				reader.nextNull();
			}
			return;
		case 390:
			if (isNextNull)
			{
				this.pictocode = gson.<List<Integer>> getAdapter(new MeteoHoursDatapictocodeTypeToken()).read(reader);
			}
			else
			{
				this.pictocode = null;
				reader.nextNull();
			}
			return;
		case 92:
			if (isNextNull)
			{
				this.snowfraction = gson.<List<Double>> getAdapter(new MeteoHoursDatasnowfractionTypeToken()).read(
						reader);
			}
			else
			{
				this.snowfraction = null;
				reader.nextNull();
			}
			return;
		case 483:
			if (isNextNull)
			{
				this.time = gson.<List<String>> getAdapter(new MeteoHoursDatatimeTypeToken()).read(reader);
			}
			else
			{
				this.time = null;
				reader.nextNull();
			}
			return;
		case 56:
			if (isNextNull)
			{
				this.rainspot = gson.<List<String>> getAdapter(new MeteoHoursDatarainspotTypeToken()).read(reader);
			}
			else
			{
				this.rainspot = null;
				reader.nextNull();
			}
			return;
		case 233:
			if (isNextNull)
			{
				this.sealevelpressure = gson.<List<Double>> getAdapter(new MeteoHoursDatasealevelpressureTypeToken())
						.read(reader);
			}
			else
			{
				this.sealevelpressure = null;
				reader.nextNull();
			}
			return;
		default:
			// skipValue consumes the whole value, including nested arrays or objects, so an
			// unrecognised property does not throw the loop out of step.
			reader.skipValue();
		}
	}

	public List<Double> getConvective_precipitation()
	{
		return this.convective_precipitation;
	}

	public List<Double> getFelttemperature()
	{
		return this.felttemperature;
	}

	public List<Integer> getIsdaylight()
	{
		return this.isdaylight;
	}

	public List<Integer> getPictocode()
	{
		return this.pictocode;
	}

	public List<Double> getPrecipitation()
	{
		return this.precipitation;
	}

	public List<Integer> getPrecipitation_probability()
	{
		return this.precipitation_probability;
	}

	public List<String> getRainspot()
	{
		return this.rainspot;
	}

	public List<Integer> getRelativehumidity()
	{
		return this.relativehumidity;
	}

	public List<Double> getSealevelpressure()
	{
		return this.sealevelpressure;
	}

	public List<Double> getSnowfraction()
	{
		return this.snowfraction;
	}

	public List<Double> getTemperature()
	{
		return this.temperature;
	}

	/**
	 * @return the time
	 */
	public List<String> getTime()
	{
		return this.time;
	}

	/**
	 * @return the timeAsDate
	 */
	public List<Date> getTimeAsDate()
	{
		// A null time yields null rather than an empty list, and an empty time yields an immutable
		// empty list, unlike the mutable ArrayList built below.
		if (this.time == null)
		{
			return null;
		}
		if (this.time.isEmpty())
		{
			return Collections.emptyList();
		}
		// Otherwise the result is a new mutable list with one entry per string, in the same order,
		// null where a string does not parse.
		List<Date> dateList = new ArrayList<>();
		try
		{
			// The pattern expects year-month-day, a literal T, then hour and minute, followed by
			// an ISO 8601 offset such as Z or +02:00; a string with seconds after the minutes
			// fails at the offset and gives null. A new parser is made on each call, so no parser
			// state is shared between callers.
			final SimpleDateFormat dateFormatParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmXXX");
			for (String current : this.time)
			{
				try
				{
					// A null entry makes parse throw, and the inner catch turns that into a null
					// element, so each processed string adds exactly one entry and indices line up
					// with time.
					dateList.add(dateFormatParser.parse(current));
				}
				catch (Exception parseEx)
				{
					dateList.add(null);
				}
			}
		}
		catch (Exception ex)
		{
		}
		return dateList;
	}

	public List<Integer> getWinddirection()
	{
		return this.winddirection;
	}

	public List<Double> getWindspeed()
	{
		return this.windspeed;
	}

	/**
	 * Setters store the given list as is, null included; nothing is copied or validated.
	 */
	public void setConvective_precipitation(List<Double> convective_precipitation)
	{
		this.convective_precipitation = convective_precipitation;
	}

	public void setFelttemperature(List<Double> felttemperature)
	{
		this.felttemperature = felttemperature;
	}

	public void setIsdaylight(List<Integer> isdaylight)
	{
		this.isdaylight = isdaylight;
	}

	public void setPictocode(List<Integer> pictocode)
	{
		this.pictocode = pictocode;
	}

	public void setPrecipitation(List<Double> precipitation)
	{
		this.precipitation = precipitation;
	}

	public void setPrecipitation_probability(List<Integer> precipitation_probability)
	{
		this.precipitation_probability = precipitation_probability;
	}

	public void setRainspot(List<String> rainspot)
	{
		this.rainspot = rainspot;
	}

	public void setRelativehumidity(List<Integer> relativehumidity)
	{
		this.relativehumidity = relativehumidity;
	}

	public void setSealevelpressure(List<Double> sealevelpressure)
	{
		this.sealevelpressure = sealevelpressure;
	}

	public void setSnowfraction(List<Double> snowfraction)
	{
		this.snowfraction = snowfraction;
	}

	public void setTemperature(List<Double> temperature)
	{
		this.temperature = temperature;
	}

	public void setTime(List<String> time)
	{
		this.time = time;
	}

	public void setWinddirection(List<Integer> winddirection)
	{
		this.winddirection = winddirection;
	}

	public void setWindspeed(List<Double> windspeed)
	{
		this.windspeed = windspeed;
	}

	public void toJson(final Gson gson, final JsonWriter writer, final IndexWriter fieldIdIndex) throws IOException
	{
		// The braces come from here, while toJsonBody writes only the properties, so toJsonBody
		// can also be called inside an object the caller has already opened.
		writer.beginObject();
		toJsonBody(gson, writer, fieldIdIndex);
		writer.endObject();
	}

	protected void toJsonBody(final Gson gson, final JsonWriter writer, final IndexWriter fieldIdIndex)
			throws IOException
	{
		if (this != this.time)
		{
			// The fields are written in this fixed order, which differs from the switch in
			// fromJsonField; reading does not depend on order, so either side can be reordered
			// alone.
			fieldIdIndex.writeName(writer, 483);
			final MeteoHoursDatatimeTypeToken type = new MeteoHoursDatatimeTypeToken();
			// AdapterLookup.adapterFor receives both the token and the current value; how the
			// value affects the adapter choice is decided there.
			AdapterLookup.<List<String>> adapterFor(gson, type, this.time).write(writer, this.time);
		}
		if (this != this.precipitation)
		{
			fieldIdIndex.writeName(writer, 342);
			final MeteoHoursDataprecipitationTypeToken type = new MeteoHoursDataprecipitationTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.precipitation).write(writer, this.precipitation);
		}
		if (this != this.snowfraction)
		{
			fieldIdIndex.writeName(writer, 92);
			final MeteoHoursDatasnowfractionTypeToken type = new MeteoHoursDatasnowfractionTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.snowfraction).write(writer, this.snowfraction);
		}
		if (this != this.rainspot)
		{
			fieldIdIndex.writeName(writer, 56);
			final MeteoHoursDatarainspotTypeToken type = new MeteoHoursDatarainspotTypeToken();
			AdapterLookup.<List<String>> adapterFor(gson, type, this.rainspot).write(writer, this.rainspot);
		}
		if (this != this.temperature)
		{
			fieldIdIndex.writeName(writer, 382);
			final MeteoHoursDatatemperatureTypeToken type = new MeteoHoursDatatemperatureTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.temperature).write(writer, this.temperature);
		}
		if (this != this.felttemperature)
		{
			fieldIdIndex.writeName(writer, 46);
			final MeteoHoursDatafelttemperatureTypeToken type = new MeteoHoursDatafelttemperatureTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.felttemperature).write(writer, this.felttemperature);
		}
		if (this != this.pictocode)
		{
			fieldIdIndex.writeName(writer, 390);
			final MeteoHoursDatapictocodeTypeToken type = new MeteoHoursDatapictocodeTypeToken();
			AdapterLookup.<List<Integer>> adapterFor(gson, type, this.pictocode).write(writer, this.pictocode);
		}
		if (this != this.windspeed)
		{
			fieldIdIndex.writeName(writer, 405);
			final MeteoHoursDatawindspeedTypeToken type = new MeteoHoursDatawindspeedTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.windspeed).write(writer, this.windspeed);
		}
		if (this != this.winddirection)
		{
			fieldIdIndex.writeName(writer, 26);
			final MeteoHoursDatawinddirectionTypeToken type = new MeteoHoursDatawinddirectionTypeToken();
			AdapterLookup.<List<Integer>> adapterFor(gson, type, this.winddirection).write(writer, this.winddirection);
		}
		if (this != this.relativehumidity)
		{
			fieldIdIndex.writeName(writer, 141);
			final MeteoHoursDatarelativehumidityTypeToken type = new MeteoHoursDatarelativehumidityTypeToken();
			AdapterLookup.<List<Integer>> adapterFor(gson, type, this.relativehumidity).write(writer,
					this.relativehumidity);
		}
		if (this != this.sealevelpressure)
		{
			fieldIdIndex.writeName(writer, 233);
			final MeteoHoursDatasealevelpressureTypeToken type = new MeteoHoursDatasealevelpressureTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.sealevelpressure).write(writer,
					this.sealevelpressure);
		}
		if (this != this.precipitation_probability)
		{
			fieldIdIndex.writeName(writer, 626);
			final MeteoHoursDataprecipitation_probabilityTypeToken type = new MeteoHoursDataprecipitation_probabilityTypeToken();
			AdapterLookup.<List<Integer>> adapterFor(gson, type, this.precipitation_probability).write(writer,
					this.precipitation_probability);
		}
		if (this != this.convective_precipitation)
		{
			fieldIdIndex.writeName(writer, 631);
			final MeteoHoursDataconvective_precipitationTypeToken type = new MeteoHoursDataconvective_precipitationTypeToken();
			AdapterLookup.<List<Double>> adapterFor(gson, type, this.convective_precipitation).write(writer,
					this.convective_precipitation);
		}
		if (this != this.isdaylight)
		{
			fieldIdIndex.writeName(writer, 414);
			final MeteoHoursDataisdaylightTypeToken type = new MeteoHoursDataisdaylightTypeToken();
			AdapterLookup.<List<Integer>> adapterFor(gson, type, this.isdaylight).write(writer, this.isdaylight);
		}
	}

}
