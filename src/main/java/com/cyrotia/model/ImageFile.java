/*
 * Describes one image: an id, title, name, attribute text, a month range, and a map from
 * FileTarget to the TransferFile for each stored variant. Its JSON form is read and written by
 * hand through Gson's streaming API. fieldIdReader and indexWriter map field names to and from
 * numeric ids, so fromJsonField and toJsonBody must use the same number for each field. clone
 * makes an id-less copy with its own files map, and equals compares images by the URL of a single
 * file entry.
 */
package com.cyrotia.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFile implements HasId, Serializable, Cloneable
{
	private String attributes;
	private Map<FileTarget, TransferFile> files;
	private String id;
	private List<Integer> monthRange;
	private String name;
	private String title;
	
	/**
	 * super.clone copies every field by reference. The id is then cleared, and the files map is
	 * rebuilt with cloned TransferFile values, so edits to the copy's files leave this image
	 * untouched; monthRange stays shared with the original.
	 */
	@Override
	public Object clone()
	{
		ImageFile img = null;
		try
		{
			img = (ImageFile) super.clone();
			img.setId( null );
			
			if ( this.files != null )
			{
				Map<FileTarget, TransferFile> xfiles = new HashMap<FileTarget, TransferFile>();
				for ( Map.Entry<FileTarget, TransferFile> ety : this.files.entrySet())
				{
					xfiles.put( ety.getKey(), (TransferFile) ety.getValue().clone());
				}
				img.setFiles( xfiles );
			}
			
		}
		catch ( CloneNotSupportedException e )
		{}
		return img;
	}

	/**
	 * Null and empty files maps count as equal. Otherwise both maps must be the same size, and for
	 * the first entry in this map's iteration order the other map must hold the same key with an
	 * equal URL (both null also counts). Only that one entry is compared: two images with two
	 * targets each that agree on the first-iterated URL are equal even if their other URLs differ.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if ( false == obj instanceof ImageFile )
			return false;
		
		ImageFile that = (ImageFile) obj;
		if (( this.files == null && that.files !=null && !that.files.isEmpty() ) ||
			( this.files !=null && !this.files.isEmpty() && that.files ==null ))
			return false;
		if (( this.files != null && that.files != null) && ( this.files.size() != that.files.size() ))
			return false;
		if ( ( this.files == null || this.files.isEmpty() ) && ( that.files == null || that.files.isEmpty() ) )
			return true;
		if ( this.files.isEmpty() && that.files.isEmpty() )
			return true;
		
		Map.Entry<FileTarget, TransferFile> entryThis = (Map.Entry<FileTarget, TransferFile>)this.files.entrySet().toArray()[0];

		TransferFile e1Other = that.files.get( entryThis.getKey());
		if ( e1Other == null )
			return false;
		
		String url1This = entryThis.getValue().getUrl();
		String url1Other = e1Other.getUrl();

		if ( ( url1This == null && url1Other != null ) || ( url1This != null && url1Other == null ))
			return false;
		if ( url1This != null && url1Other !=null )
			return url1This.equals( url1Other );

		return true;
	}

	public void fromJson( Gson gson, JsonReader reader, FieldIdReader fieldIdReader ) throws IOException
	{
		reader.beginObject();

		while ( reader.hasNext())
		{
			// Each JSON name is turned into a numeric id and dispatched; the loop runs until the
			// object's last field is consumed.
			int fieldId = fieldIdReader.selectName( reader );
			fromJsonField(  gson, reader, fieldId );
		}
		
		reader.endObject();
	}
	
	protected void fromJsonField( Gson gson, JsonReader reader, int fieldId ) throws IOException
	{
		// Peeking for NULL first lets each case consume an explicit null with nextNull and clear
		// the field instead of failing.
		final boolean nonNull = reader.peek() != JsonToken.NULL;
		switch ( fieldId )
		{
			case 105: // monthRange
				if ( nonNull ) {
					TypeToken token = new ImageFilemonthRangeTypeToken();
					TypeAdapter<List<Integer>> ta = gson.getAdapter( token );
					this.monthRange = (List<Integer>) ta.read(reader);
				} else {
					this.monthRange=null;
					reader.nextNull();
				}
				return;
			case 587: // files
				if ( nonNull ) {
					TypeToken token = new ImageFilefilesTypeToken();
					TypeAdapter<Map<FileTarget, TransferFile>> ta = gson.getAdapter( token );
					this.files = (Map<FileTarget, TransferFile>) ta.read(reader);
				} else {
					this.files=null;
					reader.nextNull();
				}
				return;
			case 164: // id
				if ( nonNull ) {
					// String fields also accept a JSON boolean, stored as "true" or "false";
					// nextString returns numbers as text.
					if ( reader.peek() != JsonToken.BOOLEAN ) {
						this.id = reader.nextString();
					} else {
						this.id = Boolean.toString(reader.nextBoolean());
					}
				} else  {
					this.id=null;
					reader.nextNull();
				}
				return;
			case 118: // title
				if ( nonNull ) {
					if ( reader.peek() != JsonToken.BOOLEAN ) {
						this.title = reader.nextString();
					} else {
						this.title = Boolean.toString(reader.nextBoolean());
					}
				} else  {
					this.title=null;
					reader.nextNull();
				}
				return;
			case 437: // name
				if ( nonNull ) {
					if ( reader.peek() != JsonToken.BOOLEAN ) {
						this.name = reader.nextString();
					} else {
						this.name = Boolean.toString(reader.nextBoolean());
					}
				} else  {
					this.name=null;
					reader.nextNull();
				}
				return;
			case 236: // attributes
				if ( nonNull ) {
					if ( reader.peek() != JsonToken.BOOLEAN ) {
						this.attributes = reader.nextString();
					} else {
						this.attributes = Boolean.toString(reader.nextBoolean());
					}
				} else  {
					this.attributes=null;
					reader.nextNull();
				}
				return;
			// Unknown ids are skipped whole, so extra fields in the input are ignored.
			default:
				reader.skipValue();
		}
	}

	public String getAttributes()
	{
		return this.attributes;
	}

	/**
	 * Creates and stores an empty map on first read, so this never returns null; clone and equals
	 * read the field directly and can still see null.
	 */
	public Map<FileTarget, TransferFile> getFiles()
	{
		if ( this.files == null )
		{
			this.files = new HashMap<FileTarget, TransferFile>();
		}
		return this.files;
	}

	@Override
	public String getId()
	{
		return this.id;
	}

	public List<Integer> getMonthRange()
	{
		return this.monthRange;
	}

	public String getName()
	{
		return this.name;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setAttributes( String attributes )
	{
		this.attributes = attributes;
	}
	public void setFiles(Map<FileTarget, TransferFile> files)
	{
		this.files = files;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setMonthRange(List<Integer> monthRange)
	{
		this.monthRange = monthRange;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}

	public void toJson( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException
	{
		writer.beginObject();
		
		toJsonBody( gson, writer, indexWriter );
		
		writer.endObject();
	}
	
	protected void toJsonBody( Gson gson, JsonWriter writer, IndexWriter indexWriter ) throws IOException
	{
		// A field value is never this object, so this test always passes and writer.value is
		// called for all six fields on every call, null ones included.
		if ( (Object) this != this.id ) {
			indexWriter.writeName( writer,  164);
			writer.value( this.id );
		}
		if ( (Object) this != this.title ) {
			indexWriter.writeName( writer,  118);
			writer.value( this.title );
		}
		if ( (Object) this != this.name ) {
			indexWriter.writeName( writer,  437);
			writer.value( this.name );
		}
		if ( (Object) this != this.attributes ) {
			indexWriter.writeName( writer,  236);
			writer.value( this.attributes );
		}
		if ( this != this.files ) {
			indexWriter.writeName( writer, 587 );
			TypeToken token = new ImageFilefilesTypeToken();
			// The TypeToken subclass carries the generic map type, and id 587 matches the files
			// case in fromJsonField.
			TypeAdapter<Map<FileTarget, TransferFile>> ta = AdapterLookup.adapterFor( gson, token, this.files );
			ta.write( writer, this.files );
		}
		if ( this != this.monthRange ) {
			indexWriter.writeName( writer, 105 );
			TypeToken token = new ImageFilemonthRangeTypeToken();
			TypeAdapter<List<Integer>> ta = AdapterLookup.adapterFor( gson, token, this.monthRange );
			ta.write( writer, this.monthRange );
		}
	} 
}
