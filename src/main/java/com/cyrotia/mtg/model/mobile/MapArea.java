/*
 * Holds one map area's settings (bounding box, zoom range, file, flags, route-finding boxes, and a
 * center with radius) and moves them to and from JSON with Gson's streaming API. Field names
 * travel as numeric ids. fromJson asks the FieldIdReader for each name's id and
 * fromJsonFieldMapArea dispatches on it. toJsonBodyMapArea writes each id through the IndexWriter.
 * Both sides use the same id for each of the thirteen fields, so whatever toJson writes, fromJson
 * reads back into the same fields, and properties may arrive in any order.
 */
package com.cyrotia.mtg.model.mobile;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MapArea {


	private BoundingBox	boundingBox;
	/**
	 * Boxed, so a JSON null or a value never set stays null, unlike the int fields below.
	 */
	private Integer		minZoom;
	private Integer		maxZoom;
	private String		file;
	public boolean		gzip;

	public boolean		offlineTransport;
	public boolean		onlineTransport;

	public int			defaultOverzoom;
	/**
	 * Starts as an empty map. Reading id 285 replaces the whole map, or sets it to null on a JSON
	 * null, instead of merging entries into it.
	 */
	public Map<String,BoundingBox>		routeFindingAreas=new HashMap<String,BoundingBox>();
	public boolean		inverted;
	private int radius;
	private double centerLat;
	private double centerLng;

	public MapArea() {}

	/**
	 * Sets only these four values. The flags, overzoom, center and radius keep Java defaults
	 * (false, 0, 0.0), and the route map stays empty.
	 */
	public MapArea(BoundingBox boundingBox, Integer minZoom, Integer maxZoom,String file) {
		this.boundingBox = boundingBox;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.file = file;
	}
	/**
	 * Expects the reader at an object start and consumes the whole object, so it ends just past
	 * the closing brace. A name repeated in the input is applied twice, and the later value wins.
	 */
	public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldReader) throws IOException{
		reader.beginObject();
		while (reader.hasNext()) {
			int fid = fieldReader.selectName(reader);
			fromJsonFieldMapArea(gson, reader, fid);
		}
		reader.endObject();
	}
	// fid is the numeric id of the JSON field name
	public void fromJsonFieldMapArea(Gson gson, JsonReader reader, int fid) throws IOException{
		// Peeked once before the switch so each branch can tell a JSON null apart. On a primitive
		// field, a null is only consumed and leaves the old value in place; object fields are set
		// to null.
		boolean notNull = reader.peek() != JsonToken.NULL;
		switch (fid){
		case 441:
			if(notNull){
				try {
					// nextInt rejects a fractional value such as 2.5 with NumberFormatException
					// rather than truncating it, and the catch turns that into the exception type
					// Gson uses for malformed input.
					defaultOverzoom=reader.nextInt();
				} catch (java.lang.NumberFormatException e) {
					throw new com.google.gson.JsonSyntaxException(e);
				}
			}else{
				reader.nextNull();
			}
			break;
		case 89:
			if(notNull){
				try {
					radius=reader.nextInt();
				} catch (java.lang.NumberFormatException e) {
					throw new com.google.gson.JsonSyntaxException(e);
				}
			}else{
				reader.nextNull();
			}
			break;
		case 328:
			if (notNull) {
				// The cast unboxes the adapter's result. notNull has already excluded a JSON null,
				// so a number such as 46.5 lands directly in the primitive field.
				centerLat = (Double) gson.getAdapter(Double.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 389:
			if (notNull) {
				centerLng = (Double) gson.getAdapter(Double.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 340:
			if (notNull) {
				onlineTransport = (Boolean) gson.getAdapter(Boolean.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 352:
			if (notNull) {
				offlineTransport = (Boolean) gson.getAdapter(Boolean.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 564:
			if (notNull) {
				inverted = (Boolean) gson.getAdapter(Boolean.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 224:
			if (notNull) {
				gzip = (Boolean) gson.getAdapter(Boolean.class).read(reader);
			} else {
				reader.nextNull();
			}
			break;
		case 207:
			if (notNull) {
				// A boolean token is accepted where a string is expected, so true becomes "true".
				// Any other token goes through nextString, which also turns a number such as 12
				// into "12".
				file = reader.peek() != JsonToken.BOOLEAN ? reader.nextString() : Boolean.toString(reader.nextBoolean());
			} else {
				file = null;
				reader.nextNull();
			}
			break;
		case 285:
			if (notNull) {
				// A fresh subclass instance carries the Map<String,BoundingBox> generic type, so
				// Gson can choose a map adapter with String keys and BoundingBox values.
				routeFindingAreas=gson.getAdapter(new MapArearouteFindingAreasTypeToken()).read(reader);
			} else {
				routeFindingAreas= null;
				reader.nextNull();
			}
			break;
		case 150:
			if (notNull) {
				maxZoom = gson.getAdapter(Integer.class).read(reader);
			} else {
				maxZoom = null;
				reader.nextNull();
			}
			break;
		case 192:
			if (notNull) {
				boundingBox = gson.getAdapter(BoundingBox.class).read(reader);
			} else {
				boundingBox = null;
				reader.nextNull();
			}
			break;
		case 353:
			if (notNull) {
				minZoom = gson.getAdapter(Integer.class).read(reader);
			} else {
				minZoom = null;
				reader.nextNull();
			}
			break;

		default:
			// Ids with no case here are skipped whole, nested objects and arrays included.
			reader.skipValue();
		}
	}


	public BoundingBox getBoundingBox() {
		return boundingBox;
	}


	public double getCenterLat() {
		return centerLat;
	}


	public double getCenterLng() {
		return centerLng;
	}


	public int getDefaultOverzoom() {
		return defaultOverzoom;
	}


	public String getFile() {
		return file;
	}

	public Integer getMaxZoom() {
		return maxZoom;
	}


	public Integer getMinZoom() {
		return minZoom;
	}


	public int getRadius() {
		return radius;
	}


	public Map<String, BoundingBox> getRouteFindingAreas() {
		return routeFindingAreas;
	}


	public boolean isGzip() {
		return gzip;
	}


	public boolean isInverted() {
		return inverted;
	}


	public boolean isOfflineTransport() {
		return offlineTransport;
	}


	public boolean isOnlineTransport() {
		return onlineTransport;
	}


	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}


	public void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}


	public void setCenterLng(double centerLng) {
		this.centerLng = centerLng;
	}

	public void setDefaultOverzoom(int defaultOverzoom) {
		this.defaultOverzoom = defaultOverzoom;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	public void setMaxZoom(Integer maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setMinZoom(Integer minZoom) {
		this.minZoom = minZoom;
	}

	public void setOfflineTransport(boolean offlineTransport) {
		this.offlineTransport = offlineTransport;
	}




	public void setOnlineTransport(boolean onlineTransport) {
		this.onlineTransport = onlineTransport;
	}


	public void setRadius(int radius) {
		this.radius = radius;
	}


	public void setRouteFindingAreas(Map<String, BoundingBox> routeFindingAreas) {
		this.routeFindingAreas = routeFindingAreas;
	}

	/**
	 * toJsonBodyMapArea writes only the members, so this method supplies the enclosing braces.
	 */
	public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		writer.beginObject();
		toJsonBodyMapArea(gson, writer, indexWriter);
		writer.endObject();
	}

	/**
	 * Writes every field in a fixed order, each as an id name from the IndexWriter followed by its
	 * value. fromJsonFieldMapArea dispatches by id and does not depend on this order.
	 */
	public void toJsonBodyMapArea(Gson gson, JsonWriter writer, IndexWriter indexWriter) throws IOException{
		// always true, so null fields are written as well
		if((Object)this!=boundingBox){
			indexWriter.writeName(writer, 192);
			Class<BoundingBox> theClass=BoundingBox.class;
			BoundingBox theField=boundingBox;
			// The lookup is given both the declared class and the current value, which may be null
			// here.
			com.google.gson.TypeAdapter<BoundingBox> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=minZoom){
			indexWriter.writeName(writer, 353);
			Class<Integer> theClass=Integer.class;
			Integer theField=minZoom;
			com.google.gson.TypeAdapter<Integer> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=maxZoom){
			indexWriter.writeName(writer, 150);
			Class<Integer> theClass=Integer.class;
			Integer theField=maxZoom;
			com.google.gson.TypeAdapter<Integer> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
			typeAdapter.write(writer, theField);
		}
		if((Object)this!=file){
			indexWriter.writeName(writer, 207);
			writer.value(file);

		}
		// Primitive flags and ints are written directly with JsonWriter.value and therefore never
		// appear as null.
		indexWriter.writeName(writer, 564);
		writer.value(inverted);
		indexWriter.writeName(writer, 224);
		writer.value(gzip);
		indexWriter.writeName(writer, 340);
		writer.value(onlineTransport);
		indexWriter.writeName(writer, 352);
		writer.value(offlineTransport);
		indexWriter.writeName(writer, 441);
		writer.value(Integer.valueOf(defaultOverzoom));
		if(this!=routeFindingAreas){
			indexWriter.writeName(writer, 285);
			MapArearouteFindingAreasTypeToken theToken=new MapArearouteFindingAreasTypeToken();
			Map<String,BoundingBox> theField=routeFindingAreas;
			com.google.gson.TypeAdapter<Map<String,BoundingBox>> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theToken,theField);
			typeAdapter.write(writer, theField);
		}
		indexWriter.writeName(writer, 328);
		// double.class is typed Class<Double>, so the primitive center is boxed into theField
		// before its adapter writes it. theClass, theField and typeAdapter are reused for the
		// longitude below.
		Class<Double> theClass=double.class;
		Double theField=centerLat;
		com.google.gson.TypeAdapter<Double> typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
		typeAdapter.write(writer, theField);
		indexWriter.writeName(writer, 389);
		theClass=double.class;
		theField=centerLng;
		typeAdapter=app.gson.adapters.AdapterLookup.adapterFor(gson, theClass,theField);
		typeAdapter.write(writer, theField);
		indexWriter.writeName(writer, 89);
		writer.value(Integer.valueOf(radius));
	}




}
