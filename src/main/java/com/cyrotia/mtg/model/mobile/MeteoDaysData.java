/*
 * Holds thirty list-valued daily forecast series and converts them to and from a JSON object whose
 * member names are numeric field ids rather than text. toJson opens the object, and toJsonBody
 * writes each series after its id through the IndexWriter, using a Gson TypeAdapter chosen per
 * field. fromJson walks an object, gets each member's id from the FieldIdReader, and passes it to
 * fromJsonField, which stores the decoded list in the matching field or skips the value. The
 * id-to-field table appears once for writing and once for reading, so the written ids and the case
 * labels must stay in step. equals and hashCode cover all thirty fields, and getTimeAsDate parses
 * the time strings into Date objects.
 */
package com.cyrotia.mtg.model.mobile;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.utils.CommonUtils;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A mutable holder. Every field starts null and changes only through a setter or fromJsonField,
 * and both replace the whole list reference rather than editing the list in place.
 */
public class MeteoDaysData {
	
	/**
	 * Day labels kept as raw strings. getTimeAsDate expects each one to start with a yyyy-MM-dd
	 * day. Written and read under id 483.
	 */
	private List<String> time;	

	/**
	 * Integer series under id 390. uvindex, below, uses id 364.
	 */
	private List<Integer> pictocode;
	private List<Integer> uvindex;
	
	//temperatura giornaliera
	private List<Double> temperature_max;
	/**
	 * With temperature_max, the daily temperatures use ids 600 for max, 463 for min and 305 for
	 * mean.
	 */
	private List<Double> temperature_min;
	private List<Double> temperature_mean;
	
	//temperatura percepita
	private List<Double> felttemperature_max;
	/**
	 * Ids 426 for min here and 585 for felttemperature_max.
	 */
	private List<Double> felttemperature_min;
	
	//vento
	private List<Integer> winddirection;
	/**
	 * Wind series use ids 288 for max, 321 for mean and 77 for min. winddirection above uses id 26
	 * and holds Integers rather than Doubles.
	 */
	private List<Double> windspeed_max;
	private List<Double> windspeed_mean;
	private List<Double> windspeed_min;
	
	//precipitazione
	private List<Integer> precipitation_probability;
	/**
	 * precipitation_probability above is an Integer series under id 626. This one uses id 90.
	 */
	private List<Double> precipitation_hours;
	/**
	 * Ids 342 for precipitation and 92 for snowfraction.
	 */
	private List<Double> precipitation;
	private List<Double> snowfraction;
	/**
	 * Id 631 here and 366 for humiditygreater90_hours.
	 */
	private List<Double> convective_precipitation;
	private List<Double> humiditygreater90_hours;	
	
	/**
	 * Integer series with ids 458 for max, 374 for mean and 628 for min.
	 */
	private List<Integer> relativehumidity_max;
	private List<Integer> relativehumidity_mean;
	private List<Integer> relativehumidity_min;
	
	/**
	 * Integer series with ids 39 for max, 529 for min and 265 for mean.
	 */
	private List<Integer> sealevelpressure_max;
	private List<Integer> sealevelpressure_min;
	private List<Integer> sealevelpressure_mean;
	
	/**
	 * Kept as strings, not numbers, and never parsed in this class. Id 537.
	 */
	private List<String> sunHours;		
	
	/**
	 * Ids 201 for start and 42 for end. Nothing here checks these values against the length of any
	 * other series.
	 */
	private List<Integer> indexto1hvalues_start;
	private List<Integer> indexto1hvalues_end;
	/**
	 * Ids 472 for predictability and 490 for predictability_class.
	 */
	private List<Integer> predictability;
	private List<Integer> predictability_class;
	/**
	 * String series under id 56.
	 */
	private List<String> rainspot;
	
	/**
	 * The getters return the stored list itself, not a copy. Edits made through a returned list
	 * change this object and its equals and hashCode results.
	 */
	public List<String> getTime() {
		return time;
	}	
	/**
	 * Builds a new Date list in the same order as time. A null time gives null, and an empty one
	 * gives an immutable empty list. Otherwise each string is parsed with a SimpleDateFormat in
	 * the JVM default time zone with lenient parsing. Because the try wraps the whole loop, the
	 * first string that fails to parse, or a null element, ends the loop. The exception is
	 * swallowed and the dates parsed so far are returned. For example, three strings whose second
	 * is malformed yield a one-element list.
	 */
	public List<Date> getTimeAsDate(){				
		if(this.time == null) {
			return null;
		}
		
		// Returned before any formatter is built. Collections.emptyList is immutable, unlike the
		// ArrayList returned in the other case, so callers must not add to it.
		if(this.time.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<Date> out = new ArrayList<>();		
		try {
			// Created on every call, because SimpleDateFormat is not thread-safe.
			// DateFormat.parse(String) reads only as much text as the pattern needs, so anything
			// after the day, such as a time part, is ignored.
			DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
			for(String t: time) {				
				out.add(dataFormat.parse(t));				
			}
		}catch(Exception e) {
			//ignore
		}
		return out;		
	}
	public List<Integer> getPictocode() {
		return pictocode;
	}
	public List<Integer> getUvindex() {
		return uvindex;
	}
	public List<Double> getTemperature_max() {
		return temperature_max;
	}
	public List<Double> getTemperature_min() {
		return temperature_min;
	}
	public List<Double> getTemperature_mean() {
		return temperature_mean;
	}
	public List<Double> getFelttemperature_max() {
		return felttemperature_max;
	}
	public List<Double> getFelttemperature_min() {
		return felttemperature_min;
	}
	public List<Integer> getWinddirection() {
		return winddirection;
	}
	public List<Double> getWindspeed_max() {
		return windspeed_max;
	}
	public List<Double> getWindspeed_mean() {
		return windspeed_mean;
	}
	public List<Double> getWindspeed_min() {
		return windspeed_min;
	}
	public List<Integer> getPrecipitation_probability() {
		return precipitation_probability;
	}
	public List<Double> getPrecipitation_hours() {
		return precipitation_hours;
	}
	public List<Double> getPrecipitation() {
		return precipitation;
	}
	public List<Double> getSnowfraction() {
		return snowfraction;
	}
	public List<Double> getConvective_precipitation() {
		return convective_precipitation;
	}
	public List<Double> getHumiditygreater90_hours() {
		return humiditygreater90_hours;
	}
	public List<Integer> getRelativehumidity_max() {
		return relativehumidity_max;
	}
	public List<Integer> getRelativehumidity_mean() {
		return relativehumidity_mean;
	}
	public List<Integer> getRelativehumidity_min() {
		return relativehumidity_min;
	}
	public List<Integer> getSealevelpressure_max() {
		return sealevelpressure_max;
	}
	public List<Integer> getSealevelpressure_min() {
		return sealevelpressure_min;
	}
	public List<Integer> getSealevelpressure_mean() {
		return sealevelpressure_mean;
	}
	public List<String> getSunHours() {
		return sunHours;
	}
	public List<Integer> getIndexto1hvalues_start() {
		return indexto1hvalues_start;
	}
	public List<Integer> getIndexto1hvalues_end() {
		return indexto1hvalues_end;
	}
	public List<Integer> getPredictability() {
		return predictability;
	}
	public List<Integer> getPredictability_class() {
		return predictability_class;
	}
	public List<String> getRainspot() {
		return rainspot;
	}
	/**
	 * The setters keep the caller's list reference without copying or checking it. Null is
	 * accepted, and no setter checks that the series have matching lengths.
	 */
	public void setTime(List<String> time) {
		this.time = time;
	}
	public void setPictocode(List<Integer> pictocode) {
		this.pictocode = pictocode;
	}
	public void setUvindex(List<Integer> uvindex) {
		this.uvindex = uvindex;
	}
	public void setTemperature_max(List<Double> temperature_max) {
		this.temperature_max = temperature_max;
	}
	public void setTemperature_min(List<Double> temperature_min) {
		this.temperature_min = temperature_min;
	}
	public void setTemperature_mean(List<Double> temperature_mean) {
		this.temperature_mean = temperature_mean;
	}
	public void setFelttemperature_max(List<Double> felttemperature_max) {
		this.felttemperature_max = felttemperature_max;
	}
	public void setFelttemperature_min(List<Double> felttemperature_min) {
		this.felttemperature_min = felttemperature_min;
	}
	public void setWinddirection(List<Integer> winddirection) {
		this.winddirection = winddirection;
	}
	public void setWindspeed_max(List<Double> windspeed_max) {
		this.windspeed_max = windspeed_max;
	}
	public void setWindspeed_mean(List<Double> windspeed_mean) {
		this.windspeed_mean = windspeed_mean;
	}
	public void setWindspeed_min(List<Double> windspeed_min) {
		this.windspeed_min = windspeed_min;
	}
	public void setPrecipitation_probability(List<Integer> precipitation_probability) {
		this.precipitation_probability = precipitation_probability;
	}
	public void setPrecipitation_hours(List<Double> precipitation_hours) {
		this.precipitation_hours = precipitation_hours;
	}
	public void setPrecipitation(List<Double> precipitation) {
		this.precipitation = precipitation;
	}
	public void setSnowfraction(List<Double> snowfraction) {
		this.snowfraction = snowfraction;
	}
	public void setConvective_precipitation(List<Double> convective_precipitation) {
		this.convective_precipitation = convective_precipitation;
	}
	public void setHumiditygreater90_hours(List<Double> humiditygreater90_hours) {
		this.humiditygreater90_hours = humiditygreater90_hours;
	}
	public void setRelativehumidity_max(List<Integer> relativehumidity_max) {
		this.relativehumidity_max = relativehumidity_max;
	}
	public void setRelativehumidity_mean(List<Integer> relativehumidity_mean) {
		this.relativehumidity_mean = relativehumidity_mean;
	}
	public void setRelativehumidity_min(List<Integer> relativehumidity_min) {
		this.relativehumidity_min = relativehumidity_min;
	}
	public void setSealevelpressure_max(List<Integer> sealevelpressure_max) {
		this.sealevelpressure_max = sealevelpressure_max;
	}
	public void setSealevelpressure_min(List<Integer> sealevelpressure_min) {
		this.sealevelpressure_min = sealevelpressure_min;
	}
	public void setSealevelpressure_mean(List<Integer> sealevelpressure_mean) {
		this.sealevelpressure_mean = sealevelpressure_mean;
	}
	public void setSunHours(List<String> sunHours) {
		this.sunHours = sunHours;
	}
	public void setIndexto1hvalues_start(List<Integer> indexto1hvalues_start) {
		this.indexto1hvalues_start = indexto1hvalues_start;
	}
	public void setIndexto1hvalues_end(List<Integer> indexto1hvalues_end) {
		this.indexto1hvalues_end = indexto1hvalues_end;
	}
	public void setPredictability(List<Integer> predictability) {
		this.predictability = predictability;
	}
	public void setPredictability_class(List<Integer> predictability_class) {
		this.predictability_class = predictability_class;
	}
	public void setRainspot(List<String> rainspot) {
		this.rainspot = rainspot;
	}
	
	/**
	 * Compares all thirty fields through CommonUtils.equalsNullSafe and returns false at the first
	 * mismatch. The order of checks is the same order toJsonBody writes members in, not the
	 * declaration order. Every field that hashCode uses is checked here.
	 */
	@Override
	public boolean equals(Object obj) {
		// instanceof rejects null and accepts subclasses, so a subclass instance can compare equal
		// to a plain MeteoDaysData.
		if(obj instanceof MeteoDaysData) {
			MeteoDaysData objCasted = (MeteoDaysData) obj;			
			
			if(!CommonUtils.equalsNullSafe(this.getTime(), objCasted.getTime())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPictocode(), objCasted.getPictocode()))  {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getUvindex(), objCasted.getUvindex())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getTemperature_max(), objCasted.getTemperature_max()))
			{
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getTemperature_min(), objCasted.getTemperature_min()))
			{
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getTemperature_mean(), objCasted.getTemperature_mean())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getFelttemperature_max(), objCasted.getFelttemperature_max())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getFelttemperature_min(), objCasted.getFelttemperature_min())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getWinddirection(), objCasted.getWinddirection())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPrecipitation_probability(), objCasted.getPrecipitation_probability())) {
				return false;
			}						
			if(!CommonUtils.equalsNullSafe(this.getRainspot(), objCasted.getRainspot())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPredictability_class(), objCasted.getPredictability_class())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPredictability(), objCasted.getPredictability())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPrecipitation(), objCasted.getPrecipitation())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getSnowfraction(), objCasted.getSnowfraction())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getSealevelpressure_max(), objCasted.getSealevelpressure_max())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getSealevelpressure_min(), objCasted.getSealevelpressure_min())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getSealevelpressure_mean(), objCasted.getSealevelpressure_mean())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getWindspeed_max(), objCasted.getWindspeed_max())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getWindspeed_mean(), objCasted.getWindspeed_mean())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getWindspeed_min(), objCasted.getWindspeed_min())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getRelativehumidity_max(), objCasted.getRelativehumidity_max())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getRelativehumidity_min(), objCasted.getRelativehumidity_min())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getRelativehumidity_mean(), objCasted.getRelativehumidity_mean())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getConvective_precipitation(), objCasted.getConvective_precipitation())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getPrecipitation_hours(), objCasted.getPrecipitation_hours())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getHumiditygreater90_hours(), objCasted.getHumiditygreater90_hours())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getIndexto1hvalues_start(), objCasted.getIndexto1hvalues_start())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getIndexto1hvalues_end(), objCasted.getIndexto1hvalues_end())) {
				return false;
			}
			if(!CommonUtils.equalsNullSafe(this.getSunHours(), objCasted.getSunHours())) {
				return false;
			}
			
			
			// Reached only when all thirty comparisons have passed.
			return true;
		}
		// Covers null and any object that is not a MeteoDaysData.
		return false;
	}

	/**
	 * Arrays.hashCode folds the thirty fields as result = 31 * result + h, starting from 1, where
	 * h is 0 for a null list and List.hashCode otherwise. List.hashCode depends on element order,
	 * so the same values in another order usually hash differently. The fields are read directly,
	 * which matches the getters because the getters return the fields unchanged.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { time, pictocode, uvindex, temperature_max, temperature_min,
				temperature_mean, felttemperature_max, felttemperature_min, winddirection, windspeed_max,
				windspeed_mean, windspeed_min, precipitation_probability, precipitation_hours, precipitation,
				snowfraction, convective_precipitation, humiditygreater90_hours, relativehumidity_max,
				relativehumidity_mean, relativehumidity_min, sealevelpressure_max, sealevelpressure_min,
				sealevelpressure_mean, sunHours, indexto1hvalues_start, indexto1hvalues_end, predictability,
				predictability_class, rainspot });
	}
	
	/**
	 * Writes only the members of an object that the caller has already opened, so it is meant to
	 * be called through toJson. For each field, the IndexWriter writes the numeric id as the
	 * member name. AdapterLookup.adapterFor is then given the Gson instance, the field's TypeToken
	 * and the current value, and the adapter it returns writes the list. The raw TypeAdapter this
	 * returns is why unchecked and rawtypes warnings are suppressed. The fixed write order does
	 * not matter to the reader, because fromJsonField dispatches on the id.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void toJsonBody(Gson gson, JsonWriter out, IndexWriter indexWriter) throws java.io.IOException
	{
		if(this != time)
		{
			// Id 483 must match the time case in fromJsonField. If it matched another label the
			// value would be read into that field, and if it matched none the value would be
			// skipped.
			indexWriter.writeName(out,483); //time
			// A new TypeToken object on each write. Its type tells Gson what the list holds.
			final MeteoDaysDatatimeTypeToken token = new MeteoDaysDatatimeTypeToken();
			// adapterFor receives the value as well as the token, unlike the read side, which asks
			// gson.getAdapter with the token alone.
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, time);
			adapter.write(out, time);
		}
		
		if(this != pictocode)
		{
			// Pairs with case 390 in fromJsonField.
			indexWriter.writeName(out,390); //pictocode
			final MeteoDaysDatapictocodeTypeToken token = new MeteoDaysDatapictocodeTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, pictocode);
			adapter.write(out, pictocode);
		}
		
		if(this != uvindex)
		{
			indexWriter.writeName(out,364); //uvindex
			final MeteoDaysDatauvindexTypeToken token = new MeteoDaysDatauvindexTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, uvindex);
			adapter.write(out, uvindex);
		}
		
		if(this != temperature_max)
		{
			// Pairs with case 600 below.
			indexWriter.writeName(out,600); //temperature_max
			final MeteoDaysDatatemperature_maxTypeToken token = new MeteoDaysDatatemperature_maxTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, temperature_max);
			adapter.write(out, temperature_max);
		}
		
		if(this != temperature_min)
		{
			indexWriter.writeName(out,463); //temperature_min
			final MeteoDaysDatatemperature_minTypeToken token = new MeteoDaysDatatemperature_minTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, temperature_min);
			adapter.write(out, temperature_min);
		}
		
		if(this != temperature_mean)
		{
			indexWriter.writeName(out,305); //temperature_mean
			final MeteoDaysDatatemperature_meanTypeToken token = new MeteoDaysDatatemperature_meanTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, temperature_mean);
			adapter.write(out, temperature_mean);
		}
		
		if(this != felttemperature_max)
		{
			// Pairs with case 585 below.
			indexWriter.writeName(out,585); //felttemperature_max
			final MeteoDaysDatafelttemperature_maxTypeToken token = new MeteoDaysDatafelttemperature_maxTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, felttemperature_max);
			adapter.write(out, felttemperature_max);
		}
		
		if(this != felttemperature_min)
		{
			indexWriter.writeName(out,426); //felttemperature_min
			final MeteoDaysDatafelttemperature_minTypeToken token = new MeteoDaysDatafelttemperature_minTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, felttemperature_min);
			adapter.write(out, felttemperature_min);
		}
		
		if(this != winddirection)
		{
			// Pairs with case 26. The ids are not in ascending order and need not be.
			indexWriter.writeName(out,26); //winddirection
			final MeteoDaysDatawinddirectionTypeToken token = new MeteoDaysDatawinddirectionTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, winddirection);
			adapter.write(out, winddirection);
		}
		
		if(this != precipitation_probability)
		{
			// From here on, the write order departs from the declaration order:
			// precipitation_probability, then rainspot, the predictability pair and the
			// precipitation series.
			indexWriter.writeName(out,626); //precipitation_probability
			final MeteoDaysDataprecipitation_probabilityTypeToken token = new MeteoDaysDataprecipitation_probabilityTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, precipitation_probability);
			adapter.write(out, precipitation_probability);
		}
		
		if(this != rainspot)
		{
			// Pairs with case 56, the last case in fromJsonField.
			indexWriter.writeName(out,56); //rainspot
			final MeteoDaysDatarainspotTypeToken token = new MeteoDaysDatarainspotTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, rainspot);
			adapter.write(out, rainspot);
		}
		
		if(this != predictability_class)
		{
			indexWriter.writeName(out,490); //predictability_class
			final MeteoDaysDatapredictability_classTypeToken token = new MeteoDaysDatapredictability_classTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, predictability_class);
			adapter.write(out, predictability_class);
		}
		
		if(this != predictability)
		{
			indexWriter.writeName(out,472); //predictability
			final MeteoDaysDatapredictabilityTypeToken token = new MeteoDaysDatapredictabilityTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, predictability);
			adapter.write(out, predictability);
		}
		
		if(this != precipitation)
		{
			// Pairs with case 342 below.
			indexWriter.writeName(out,342); //precipitation
			final MeteoDaysDataprecipitationTypeToken token = new MeteoDaysDataprecipitationTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, precipitation);
			adapter.write(out, precipitation);
		}
		
		if(this != snowfraction)
		{
			indexWriter.writeName(out,92); //snowfraction
			final MeteoDaysDatasnowfractionTypeToken token = new MeteoDaysDatasnowfractionTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, snowfraction);
			adapter.write(out, snowfraction);
		}
		
		if(this != sealevelpressure_max)
		{
			// Pairs with case 39 below.
			indexWriter.writeName(out,39); //sealevelpressure_max
			final MeteoDaysDatasealevelpressure_maxTypeToken token = new MeteoDaysDatasealevelpressure_maxTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, sealevelpressure_max);
			adapter.write(out, sealevelpressure_max);
		}
		
		if(this != sealevelpressure_min)
		{
			indexWriter.writeName(out,529); //sealevelpressure_min
			final MeteoDaysDatasealevelpressure_minTypeToken token = new MeteoDaysDatasealevelpressure_minTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, sealevelpressure_min);
			adapter.write(out, sealevelpressure_min);
		}
		
		if(this != sealevelpressure_mean)
		{
			indexWriter.writeName(out,265); //sealevelpressure_mean
			final MeteoDaysDatasealevelpressure_meanTypeToken token = new MeteoDaysDatasealevelpressure_meanTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, sealevelpressure_mean);
			adapter.write(out, sealevelpressure_mean);
		}
		
		if(this != windspeed_max)
		{
			// Pairs with case 288 below.
			indexWriter.writeName(out,288); //windspeed_max
			final MeteoDaysDatawindspeed_maxTypeToken token = new MeteoDaysDatawindspeed_maxTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, windspeed_max);
			adapter.write(out, windspeed_max);
		}
		
		if(this != windspeed_mean)
		{
			indexWriter.writeName(out,321); //windspeed_mean
			final MeteoDaysDatawindspeed_meanTypeToken token = new MeteoDaysDatawindspeed_meanTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, windspeed_mean);
			adapter.write(out, windspeed_mean);
		}
		
		if(this != windspeed_min)
		{
			indexWriter.writeName(out,77); //windspeed_min
			final MeteoDaysDatawindspeed_minTypeToken token = new MeteoDaysDatawindspeed_minTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, windspeed_min);
			adapter.write(out, windspeed_min);
		}
		
		if(this != relativehumidity_max)
		{
			// Pairs with case 458. Note that min (628) is written before mean (374) here.
			indexWriter.writeName(out,458); //relativehumidity_max
			final MeteoDaysDatarelativehumidity_maxTypeToken token = new MeteoDaysDatarelativehumidity_maxTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, relativehumidity_max);
			adapter.write(out, relativehumidity_max);
		}
		
		if(this != relativehumidity_min)
		{
			indexWriter.writeName(out,628); //relativehumidity_min
			final MeteoDaysDatarelativehumidity_minTypeToken token = new MeteoDaysDatarelativehumidity_minTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, relativehumidity_min);
			adapter.write(out, relativehumidity_min);
		}
		
		if(this != relativehumidity_mean)
		{
			indexWriter.writeName(out,374); //relativehumidity_mean
			final MeteoDaysDatarelativehumidity_meanTypeToken token = new MeteoDaysDatarelativehumidity_meanTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, relativehumidity_mean);
			adapter.write(out, relativehumidity_mean);
		}
		
		if(this != convective_precipitation)
		{
			// Pairs with case 631, the highest id in the table.
			indexWriter.writeName(out,631); //convective_precipitation
			final MeteoDaysDataconvective_precipitationTypeToken token = new MeteoDaysDataconvective_precipitationTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, convective_precipitation);
			adapter.write(out, convective_precipitation);
		}
		
		if(this != precipitation_hours)
		{
			indexWriter.writeName(out,90); //precipitation_hours
			final MeteoDaysDataprecipitation_hoursTypeToken token = new MeteoDaysDataprecipitation_hoursTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, precipitation_hours);
			adapter.write(out, precipitation_hours);
		}
		
		if(this != humiditygreater90_hours)
		{
			indexWriter.writeName(out,366); //humiditygreater90_hours
			final MeteoDaysDatahumiditygreater90_hoursTypeToken token = new MeteoDaysDatahumiditygreater90_hoursTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, humiditygreater90_hours);
			adapter.write(out, humiditygreater90_hours);
		}
		
		if(this != indexto1hvalues_start)
		{
			// Pairs with case 201 below.
			indexWriter.writeName(out,201); //indexto1hvalues_start
			final MeteoDaysDataindexto1hvalues_startTypeToken token = new MeteoDaysDataindexto1hvalues_startTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, indexto1hvalues_start);
			adapter.write(out, indexto1hvalues_start);
		}
		
		if(this != indexto1hvalues_end)
		{
			indexWriter.writeName(out,42); //indexto1hvalues_end
			final MeteoDaysDataindexto1hvalues_endTypeToken token = new MeteoDaysDataindexto1hvalues_endTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, indexto1hvalues_end);
			adapter.write(out, indexto1hvalues_end);
		}
		
		if(this != sunHours)
		{
			// Written last, under id 537, so sunHours closes every object that toJson produces.
			indexWriter.writeName(out,537); //sunHours
			final MeteoDaysDatasunHoursTypeToken token = new MeteoDaysDatasunHoursTypeToken();
			TypeAdapter adapter = AdapterLookup.adapterFor(gson, token, sunHours);
			adapter.write(out, sunHours);
		}
		
	}
	
	/**
	 * Reads exactly one JSON value for the member whose id is fieldIdx and stores it. Every path
	 * must consume that value so the caller's loop lands on the next member name. A JSON null sets
	 * the field to null and is consumed with nextNull. Any other token is decoded by the Gson
	 * adapter for the field's TypeToken and then cast to a raw List, so the list elements are
	 * whatever that adapter returns. Ids without a case go to default.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void fromJsonField(Gson gson, JsonReader in, int fieldIdx) throws java.io.IOException
	{
		// Peeked once before the switch. peek does not consume anything, so the chosen branch
		// still reads the value itself.
		boolean notNull = ( in.peek() != JsonToken.NULL );
		switch(fieldIdx)
		{
			// The cases follow declaration order rather than the write order. This is harmless
			// because matching is by id alone.
			case 483: //time 
			{
				if(notNull)
				{
					final MeteoDaysDatatimeTypeToken token = new MeteoDaysDatatimeTypeToken();
					// Gson caches adapters per type within one Gson instance, so building a new
					// token on each read costs a map lookup after the first use.
					time = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					// Setting null and then calling nextNull keeps the reader aligned. Without
					// nextNull, the null token would still be pending when the next member name is
					// read.
					this.time = null;
					in.nextNull();
				}
				break;
			}
			
			// Same pattern as time: a non-null value is decoded into the field, and a null clears
			// it.
			case 390: //pictocode 
			{
				if(notNull)
				{
					final MeteoDaysDatapictocodeTypeToken token = new MeteoDaysDatapictocodeTypeToken();
					pictocode = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.pictocode = null;
					in.nextNull();
				}
				break;
			}
			
			case 364: //uvindex 
			{
				if(notNull)
				{
					final MeteoDaysDatauvindexTypeToken token = new MeteoDaysDatauvindexTypeToken();
					uvindex = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.uvindex = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 600, as written for temperature_max.
			case 600: //temperature_max 
			{
				if(notNull)
				{
					final MeteoDaysDatatemperature_maxTypeToken token = new MeteoDaysDatatemperature_maxTypeToken();
					temperature_max = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.temperature_max = null;
					in.nextNull();
				}
				break;
			}
			
			case 463: //temperature_min 
			{
				if(notNull)
				{
					final MeteoDaysDatatemperature_minTypeToken token = new MeteoDaysDatatemperature_minTypeToken();
					temperature_min = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.temperature_min = null;
					in.nextNull();
				}
				break;
			}
			
			case 305: //temperature_mean 
			{
				if(notNull)
				{
					final MeteoDaysDatatemperature_meanTypeToken token = new MeteoDaysDatatemperature_meanTypeToken();
					temperature_mean = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.temperature_mean = null;
					in.nextNull();
				}
				break;
			}
			
			case 585: //felttemperature_max 
			{
				if(notNull)
				{
					final MeteoDaysDatafelttemperature_maxTypeToken token = new MeteoDaysDatafelttemperature_maxTypeToken();
					felttemperature_max = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.felttemperature_max = null;
					in.nextNull();
				}
				break;
			}
			
			case 426: //felttemperature_min 
			{
				if(notNull)
				{
					final MeteoDaysDatafelttemperature_minTypeToken token = new MeteoDaysDatafelttemperature_minTypeToken();
					felttemperature_min = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.felttemperature_min = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 26, the same id toJsonBody uses for winddirection.
			case 26: //winddirection 
			{
				if(notNull)
				{
					final MeteoDaysDatawinddirectionTypeToken token = new MeteoDaysDatawinddirectionTypeToken();
					winddirection = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.winddirection = null;
					in.nextNull();
				}
				break;
			}
			
			case 288: //windspeed_max 
			{
				if(notNull)
				{
					final MeteoDaysDatawindspeed_maxTypeToken token = new MeteoDaysDatawindspeed_maxTypeToken();
					windspeed_max = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.windspeed_max = null;
					in.nextNull();
				}
				break;
			}
			
			case 321: //windspeed_mean 
			{
				if(notNull)
				{
					final MeteoDaysDatawindspeed_meanTypeToken token = new MeteoDaysDatawindspeed_meanTypeToken();
					windspeed_mean = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.windspeed_mean = null;
					in.nextNull();
				}
				break;
			}
			
			case 77: //windspeed_min 
			{
				if(notNull)
				{
					final MeteoDaysDatawindspeed_minTypeToken token = new MeteoDaysDatawindspeed_minTypeToken();
					windspeed_min = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.windspeed_min = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 626. A JSON null here clears any probability list set earlier on this instance.
			case 626: //precipitation_probability 
			{
				if(notNull)
				{
					final MeteoDaysDataprecipitation_probabilityTypeToken token = new MeteoDaysDataprecipitation_probabilityTypeToken();
					precipitation_probability = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.precipitation_probability = null;
					in.nextNull();
				}
				break;
			}
			
			case 90: //precipitation_hours 
			{
				if(notNull)
				{
					final MeteoDaysDataprecipitation_hoursTypeToken token = new MeteoDaysDataprecipitation_hoursTypeToken();
					precipitation_hours = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.precipitation_hours = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 342, as written for precipitation.
			case 342: //precipitation 
			{
				if(notNull)
				{
					final MeteoDaysDataprecipitationTypeToken token = new MeteoDaysDataprecipitationTypeToken();
					precipitation = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.precipitation = null;
					in.nextNull();
				}
				break;
			}
			
			case 92: //snowfraction 
			{
				if(notNull)
				{
					final MeteoDaysDatasnowfractionTypeToken token = new MeteoDaysDatasnowfractionTypeToken();
					snowfraction = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.snowfraction = null;
					in.nextNull();
				}
				break;
			}
			
			case 631: //convective_precipitation 
			{
				if(notNull)
				{
					final MeteoDaysDataconvective_precipitationTypeToken token = new MeteoDaysDataconvective_precipitationTypeToken();
					convective_precipitation = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.convective_precipitation = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 366, as written for humiditygreater90_hours.
			case 366: //humiditygreater90_hours 
			{
				if(notNull)
				{
					final MeteoDaysDatahumiditygreater90_hoursTypeToken token = new MeteoDaysDatahumiditygreater90_hoursTypeToken();
					humiditygreater90_hours = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.humiditygreater90_hours = null;
					in.nextNull();
				}
				break;
			}
			
			case 458: //relativehumidity_max 
			{
				if(notNull)
				{
					final MeteoDaysDatarelativehumidity_maxTypeToken token = new MeteoDaysDatarelativehumidity_maxTypeToken();
					relativehumidity_max = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.relativehumidity_max = null;
					in.nextNull();
				}
				break;
			}
			
			case 374: //relativehumidity_mean 
			{
				if(notNull)
				{
					final MeteoDaysDatarelativehumidity_meanTypeToken token = new MeteoDaysDatarelativehumidity_meanTypeToken();
					relativehumidity_mean = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.relativehumidity_mean = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 628, as written for relativehumidity_min.
			case 628: //relativehumidity_min 
			{
				if(notNull)
				{
					final MeteoDaysDatarelativehumidity_minTypeToken token = new MeteoDaysDatarelativehumidity_minTypeToken();
					relativehumidity_min = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.relativehumidity_min = null;
					in.nextNull();
				}
				break;
			}
			
			case 39: //sealevelpressure_max 
			{
				if(notNull)
				{
					final MeteoDaysDatasealevelpressure_maxTypeToken token = new MeteoDaysDatasealevelpressure_maxTypeToken();
					sealevelpressure_max = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.sealevelpressure_max = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 529, as written for sealevelpressure_min.
			case 529: //sealevelpressure_min 
			{
				if(notNull)
				{
					final MeteoDaysDatasealevelpressure_minTypeToken token = new MeteoDaysDatasealevelpressure_minTypeToken();
					sealevelpressure_min = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.sealevelpressure_min = null;
					in.nextNull();
				}
				break;
			}
			
			case 265: //sealevelpressure_mean 
			{
				if(notNull)
				{
					final MeteoDaysDatasealevelpressure_meanTypeToken token = new MeteoDaysDatasealevelpressure_meanTypeToken();
					sealevelpressure_mean = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.sealevelpressure_mean = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 537. The string list is stored as decoded, with no parsing.
			case 537: //sunHours 
			{
				if(notNull)
				{
					final MeteoDaysDatasunHoursTypeToken token = new MeteoDaysDatasunHoursTypeToken();
					sunHours = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.sunHours = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 201. The values are stored without any range check.
			case 201: //indexto1hvalues_start 
			{
				if(notNull)
				{
					final MeteoDaysDataindexto1hvalues_startTypeToken token = new MeteoDaysDataindexto1hvalues_startTypeToken();
					indexto1hvalues_start = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.indexto1hvalues_start = null;
					in.nextNull();
				}
				break;
			}
			
			case 42: //indexto1hvalues_end 
			{
				if(notNull)
				{
					final MeteoDaysDataindexto1hvalues_endTypeToken token = new MeteoDaysDataindexto1hvalues_endTypeToken();
					indexto1hvalues_end = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.indexto1hvalues_end = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 472. predictability and predictability_class are separate cases with separate
			// ids.
			case 472: //predictability 
			{
				if(notNull)
				{
					final MeteoDaysDatapredictabilityTypeToken token = new MeteoDaysDatapredictabilityTypeToken();
					predictability = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.predictability = null;
					in.nextNull();
				}
				break;
			}
			
			case 490: //predictability_class 
			{
				if(notNull)
				{
					final MeteoDaysDatapredictability_classTypeToken token = new MeteoDaysDatapredictability_classTypeToken();
					predictability_class = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.predictability_class = null;
					in.nextNull();
				}
				break;
			}
			
			// Id 56, the last case before the default.
			case 56: //rainspot 
			{
				if(notNull)
				{
					final MeteoDaysDatarainspotTypeToken token = new MeteoDaysDatarainspotTypeToken();
					rainspot = (List)gson.getAdapter(token).read(in);
				}
				else
				{
					this.rainspot = null;
					in.nextNull();
				}
				break;
			}
			
			// Ids with no case are consumed with skipValue, which skips a whole nested array or
			// object as well. The fields keep their current values, and reading can go on with the
			// next member.
			default: 
			{
				in.skipValue();
				break;
			}
		}
	}
	
	/**
	 * Opens the object, writes every member through toJsonBody with the same IndexWriter, then
	 * closes it. An IOException from any member leaves the object unclosed in the output.
	 */
	public void toJson(Gson gson, JsonWriter out, IndexWriter indexWriter) throws java.io.IOException
	{
		out.beginObject();
		toJsonBody(gson,out,indexWriter);
		out.endObject();
	}
	
	/**
	 * Reads one object into this instance without clearing it first. Members missing from the
	 * input keep their previous values, and a member repeated in the input ends with its last
	 * value. Each pass gets an id from selectName and hands it to fromJsonField, which must
	 * consume the matching value before hasNext is asked again.
	 */
	public void fromJson(Gson gson, JsonReader in, FieldIdReader fieldIndexReader) throws java.io.IOException
	{
		in.beginObject();
		while(in.hasNext())
		{
			fromJsonField(gson,in,fieldIndexReader.selectName(in));
		}
		// endObject succeeds only when every member has been consumed, which is why every path in
		// fromJsonField reads or skips its value.
		in.endObject();
	}	
}
