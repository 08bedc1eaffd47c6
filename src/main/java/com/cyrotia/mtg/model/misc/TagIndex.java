/*
 * Abstract node of a tag tree, holding a dictionary node id, a numeric index and a path, with
 * children that subclasses supply as a key-to-node map through getChildTags. assignThroughIndex
 * numbers the whole tree in pre-order. sortChildByIndex then reorders each child map by those
 * numbers through resortChildTags. The JSON methods map the three fields to numeric ids and let
 * checked exceptions escape unchecked via rethrow.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class TagIndex implements Cloneable {

	private String dictionaryNodeId;
	private int index;
	private String path;

	public TagIndex() {
	}

	public TagIndex(String dictionaryNodeId) {
		this.dictionaryNodeId = dictionaryNodeId;
	}

	public String getDictionaryNodeId() {
		return dictionaryNodeId;
	}

	public void setDictionaryNodeId(String dictionaryNodeId) {
		this.dictionaryNodeId = dictionaryNodeId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Numbers this node and then each subtree in the child map's iteration order, and returns the
	 * next free index; for example, a root with two leaf children called with 0 gets 0, its
	 * children get 1 and 2, and 3 is returned.
	 */
	public int assignThroughIndex(int currentIndex) {
		int resultIndex = currentIndex;
		setIndex(resultIndex);
		resultIndex++;
		if (getChildTags().isEmpty()) {
			return resultIndex;
		}
		for (TagIndex childTag : getChildTags().values()) {
			resultIndex = childTag.assignThroughIndex(resultIndex);
		}
		return resultIndex;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The setters reassign values that super.clone already copied, so any subclass overrides
		// of them run on the copy.
		TagIndex result = (TagIndex) super.clone();
		result.setDictionaryNodeId(dictionaryNodeId);
		result.setIndex(index);
		result.setPath(path);
		return result;
	}

	protected abstract boolean contentEmpty();

	/**
	 * Compares only index, dictionaryNodeId and path, not children; for both strings null and ""
	 * count as equal, so null matches "" but not "a".
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TagIndex)) {
			return false;
		}
		TagIndex compareWith = (TagIndex) obj;
		if (getIndex() != compareWith.getIndex()) {
			return false;
		}
		if ((getDictionaryNodeId() == null && compareWith.getDictionaryNodeId() != null && !"".equals(compareWith.getDictionaryNodeId()))
			|| (compareWith.getDictionaryNodeId() == null && getDictionaryNodeId() != null && !"".equals(getDictionaryNodeId()))
			|| (getDictionaryNodeId() != null && compareWith.getDictionaryNodeId() != null && !getDictionaryNodeId().equals(compareWith.getDictionaryNodeId()))) {
			return false;
		}
		if ((getPath() == null && compareWith.getPath() != null && !"".equals(compareWith.getPath()))
			|| (compareWith.getPath() == null && getPath() != null && !"".equals(getPath()))
			|| (getPath() != null && compareWith.getPath() != null && !getPath().equals(compareWith.getPath()))) {
			return false;
		}
		return true;
	}

	public void fromJsonTagIndex(Gson gson, JsonReader reader, FieldIdReader fieldToIdx) {
		try {
			reader.beginObject();
			while (reader.hasNext())
				fromJsonFieldTagIndex(gson, reader, fieldToIdx.selectName(reader));
			reader.endObject();
		} catch (Throwable thrown) {
			// Any throwable, checked or not, propagates unwrapped.
			throw rethrow(thrown);
		}
	}

	protected void fromJsonFieldTagIndex(Gson gson, JsonReader reader, int fieldIdx) {
		try {
			boolean recordPresent = !(reader.peek() == JsonToken.NULL);
			// Ids 325, 175 and 12 are dictionaryNodeId, index and path; the value of any other id
			// is skipped so reading can continue.
			switch (fieldIdx) {
			case 325:
				if (recordPresent) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						dictionaryNodeId = reader.nextString();
					} else
						dictionaryNodeId = Boolean.toString(reader.nextBoolean());
				} else {
					dictionaryNodeId = null;
					reader.nextNull();
				}
				break;
			case 175:
				if (recordPresent) {
					try {
						index = reader.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				} else {
					// A null index leaves the current value in place.
					reader.nextNull();
				}
				break;
			case 12:
				if (recordPresent) {
					if (reader.peek() != JsonToken.BOOLEAN) {
						path = reader.nextString();
					} else
						path = Boolean.toString(reader.nextBoolean());
				} else {
					path = null;
					reader.nextNull();
				}
				break;

			default:
				reader.skipValue();
				break;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public abstract Map<String, ? extends TagIndex> getChildTags();

	protected abstract void resortChildTags(Collection<String> sortedKeys);

	public void sortChildByIndex() {
		if (getChildTags().isEmpty()) {
			return;
		}
		// The TreeMap yields keys in ascending index order; children that share an index keep only
		// the last key seen, so the sorted list can be shorter than the child map.
		Map<Integer, String> sortedKeys = new TreeMap<>();
		for (Map.Entry<String, ? extends TagIndex> entry : getChildTags().entrySet()) {
			sortedKeys.put(entry.getValue().getIndex(), entry.getKey());
		}
		// don't trigger map resort if order is already correct
		if (!new ArrayList<>(getChildTags().keySet()).equals(new ArrayList<>(sortedKeys.values()))) {
			resortChildTags(sortedKeys.values());
		}
		// Each child is sorted after this level is reordered, so every subtree ends up sorted.
		for (TagIndex childTag : getChildTags().values()) {
			childTag.sortChildByIndex();
		}
	}

	public void toJsonTagIndex(Gson gson, JsonWriter writer, IndexWriter indexWriter) {
		try {
			writer.beginObject();
			toJsonBodyTagIndex(gson, writer, indexWriter);
			writer.endObject();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	protected void toJsonBodyTagIndex(Gson gson, JsonWriter writer, IndexWriter indexWriter) {
		try {
			// these checks are always true, so null values are written as well
			if ((Object) this != dictionaryNodeId) {
				indexWriter.writeName(writer, 325);
				writer.value(dictionaryNodeId);
			}
			if ((Object) this != path) {
				indexWriter.writeName(writer, 12);
				writer.value(path);
			}
			// The index is always written, including 0.
			indexWriter.writeName(writer, 175);
			writer.value(Integer.valueOf(index));
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String toString() {
		// Each child prints through its own toString, so the whole subtree appears with one entry
		// per line.
		StringBuilder result = new StringBuilder("dictionaryNodeId: " + dictionaryNodeId + ", index: " + index);
		if (!getChildTags().isEmpty()) {
			result.append(", childTags: ");
			for (Map.Entry<String, ? extends TagIndex> entry : getChildTags().entrySet()) {
				result.append("\n" + entry.getKey() + ": " + entry.getValue());
			}
		}
		return result.toString();
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so the original throwable is thrown unchanged;
		// the RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	/**
	 * Pairs a child's map key with its node.
	 */
	static class PoiTagIndexKeyPair {

		TagIndex poiTagIndex;
		String key;

		PoiTagIndexKeyPair() {
		}

		public PoiTagIndexKeyPair(String key, TagIndex poiTagIndex) {
			this.poiTagIndex = poiTagIndex;
			this.key = key;
		}
	}

	/**
	 * Wraps a key/node pair with two level counters that start at 0 and are not set in this class.
	 */
	static class PoiTagIndexPlacement {

		int currentLevel;
		int childrenLevelAmount;
		PoiTagIndexKeyPair poiTagIndexKeyPair;

		public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
			super();
			this.poiTagIndexKeyPair = poiTagIndexKeyPair;
		}

		@Override
		public String toString() {
			// Throws NullPointerException when built with a null pair.
			return "key: " + poiTagIndexKeyPair.key +
					", id: " + poiTagIndexKeyPair.poiTagIndex.dictionaryNodeId +
					", childrenLevelAmount: " + childrenLevelAmount +
					", currentLevel: " + currentLevel;
		}
	}
}
