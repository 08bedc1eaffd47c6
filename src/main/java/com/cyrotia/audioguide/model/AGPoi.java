/*
 * Wraps a Poi with screen state (view type, distance, free flag) and lazily built image sets, and
 * reads and writes itself as a JSON object whose field names map to numbers. The constructors
 * either build a Poi from a favorite or a node document, or adopt an existing Poi; each of them
 * sets the view type to 0 and the distance to -1. buildMainPhoto and buildPhotoList turn the Poi's
 * photo name arrays into ImageSet paths under poi/1/<id>/ on first use, locking on the Poi. The
 * image getters read through these two builders. readJsonFields and writeJsonFields use the same
 * field numbers and hand location to LocatedBase.
 */
package com.cyrotia.audioguide.model;

import android.text.Html;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.cyrotia.audioguide.data.favorites.FavoritePoi;
import com.cyrotia.audioguide.geometry.Coordinate2;
import com.cyrotia.audioguide.geometry.Shape;
import com.cyrotia.audioguide.geometry.ShapeFactory;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.model.AudioFile;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.geometry.IArea;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AGPoi extends LocatedBase implements Coordinate2, ILabelledImage {

	public Poi poi;

	// stuff for gui:
	public int guiViewType;
	/**
	 * Every constructor except the no-argument one sets this to -1. The no-argument one is used by
	 * AGPoiTypeAdapter, so a value read from JSON starts at 0 unless the JSON sets it.
	 */
	public int distance;
	/**
	 * Cache filled by buildPhotoList. It stays null until first built, or is null when the JSON
	 * carries null.
	 */
	public List<ImageSet> photoList;
	/**
	 * Built from the Poi's areas by the Poi and AGPoi constructors; the favorite and node
	 * constructors leave it null.
	 */
	public List<Shape> areas;
	public boolean free;
	/**
	 * Cache filled by buildMainPhoto. It stays null when the Poi has no main photo names, so each
	 * later call checks the Poi again.
	 */
	public ImageSet mainPhoto;

	public AGPoi() {
	}

	public AGPoi(FavoritePoi fPoi) {
		super(new LatLng(fPoi.lat, fPoi.lng));
		guiViewType = 0;
		distance = -1;
		Poi p = new Poi();
		p.setId(fPoi.id);
		p.setLocation(new LatLng(fPoi.lat, fPoi.lng));
		p.setTitle(fPoi.name);
		p.setBody(fPoi.description);
		p.setViewType(PoiViewType.standard);
		List<String[]> photos = new ArrayList<String[]>();
		// The same one-element array is the only photo entry and also the main photo names, so
		// both image lookups resolve to this one file.
		String[] photo = { "default_fav_poi_image-mobile.jpg" };
		photos.add(photo);
		p.setPhotos(photos);
		p.setMainPhotos(photo);

		poi = p;
	}

	public AGPoi(NodeDocWrapper nodeDoc) {
		super(new LatLng(nodeDoc.getLat(), nodeDoc.getLng()));
		guiViewType = 0;
		distance = -1;
		Poi p = new Poi();
		p.setId(nodeDoc.getId());
		p.setLocation(new LatLng(nodeDoc.getLat(), nodeDoc.getLng()));
		p.setTitle(nodeDoc.getName());
		p.setBody(nodeDoc.getDescription());
		// The node view type separates these from favorite pois, which get the standard type.
		p.setViewType(PoiViewType.node);
		p.setPhotos(nodeDoc.getImages());
		p.setMainPhotos(nodeDoc.getMainImages());
		poi = p;
	}

	/**
	 * Shares the other object's Poi instance instead of copying it, so changes to that Poi show in
	 * both objects. The cached images and the free flag are not carried over.
	 */
	public AGPoi(AGPoi other) {
		super(other.poi.getLocation());
		guiViewType = 0;
		distance = -1;
		poi = other.poi;
		loadAreas(other.poi.getAreas());
	}

	public AGPoi(Poi p) {
		super(p.getLocation());
		guiViewType = 0;
		distance = -1;
		poi = p;
		loadAreas(p.getAreas());
	}

	private static CharSequence trimTrailingWhitespace(CharSequence source) {
		if (source == null)
			return "";

		int i = source.length();

		// loop back to the last non-whitespace character
		while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
		}

		// Example: "ab \n" has length 4; i steps 3 ('\n') and 2 (' ') and stops at 1 ('b'), so
		// subSequence(0, 2) gives "ab". An all-whitespace input ends with i = -1 and gives an
		// empty sequence.
		return source.subSequence(0, i + 1);
	}

	private void loadAreas(List<IArea> areas) {
		this.areas = ShapeFactory.fromAreas(areas);
	}

	private ImageSet buildMainPhoto() {
		if (mainPhoto == null) {
			// The second null check inside the lock keeps a thread that waited for the lock from
			// rebuilding a value another thread has already set.
			synchronized (poi) {
				if (mainPhoto == null) {
					String[] p = poi.getMainPhotos();
					ImageSet is = null;
					if (p != null && p.length > 0) {
						// Example: with id "42" and names {"a.jpg", "b.jpg"}, the result is
						// ImageSet("poi/1/42/a.jpg", "poi/1/42/b.jpg"). A single name, or four or
						// more names, uses only the first one.
						if (p.length == 2) {
							is = new ImageSet("poi/1/" + this.getId() + "/" + p[0], "poi/1/" + this.getId()
									+ "/" + p[1]);
						} else if (p.length == 3) {
							is = new ImageSet("poi/1/" + this.getId() + "/" + p[0], "poi/1/" + this.getId()
									+ "/" + p[1], "poi/1/" + this.getId() + "/" + p[2]);
						} else {
							is = new ImageSet("poi/1/" + this.getId() + "/" + p[0]);
						}
					}
					mainPhoto = is;
				}
			}
		}
		return mainPhoto;
	}

	public final void readJsonFields(Gson gson, JsonReader in, FieldIdReader ids) throws IOException {
		in.beginObject();
		while (in.hasNext()) {
			int f = ids.selectName(in);
			// The null check runs before the switch; each handled case leaves a null token unread
			// so the step after the switch can consume it.
			final boolean present = in.peek() != JsonToken.NULL;
			switch (f) {
			case 505:
				if (present) {
					this.photoList = gson.getAdapter(new PhotoListToken()).read(in);
				} else {
					this.photoList = null;
				}
				break;
			case 577:
				if (present) {
					this.mainPhoto = gson.getAdapter(ImageSet.class).read(in);
				} else {
					this.mainPhoto = null;
				}
				break;
			case 6:
				if (present) {
					this.areas = gson.getAdapter(new AGPoiListToken()).read(in);
				} else {
					this.areas = null;
				}
				break;
			case 451:
				if (present) {
					try {
						// A null distance keeps the current value, and text that is not an int is
						// rethrown as a JsonSyntaxException.
						this.distance = in.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				}
				break;
			case 371:
				if (present) {
					this.poi = gson.getAdapter(Poi.class).read(in);
				} else {
					this.poi = null;
				}
				break;
			case 166:
				if (present) {
					try {
						this.guiViewType = in.nextInt();
					} catch (NumberFormatException e) {
						throw new JsonSyntaxException(e);
					}
				}
				break;
			case 155:
				if (present) {
					// A null here keeps the current free value instead of resetting it.
					this.free = gson.getAdapter(Boolean.class).read(in);
				}
				break;
			default:
				// Unknown numbers go to LocatedBase.readJsonField, which reads location (243) or
				// skips the value and consumes a null token itself.
				this.readJsonField(gson, in, f);
				continue; // excluded from the null handling below
			}
			// This consumes the null token that the matched case did not read, moving the reader
			// on to the next name.
			if (!present) {
				in.nextNull();
			}
		}
		in.endObject();
	}

	public final void writeJsonFields(Gson gson, JsonWriter out, IndexWriter ids) throws IOException {
		out.beginObject();
		if (this != (Object) this.poi) {
			ids.writeName(out, 371);
			AdapterLookup.adapterFor(gson, Poi.class, this.poi).write(out, this.poi);
		}
		if (this != (Object) this.mainPhoto) {
			ids.writeName(out, 577);
			AdapterLookup.adapterFor(gson, ImageSet.class, this.mainPhoto).write(out, this.mainPhoto);
		}
		if (this != this.photoList) {
			ids.writeName(out, 505);
			AdapterLookup.adapterFor(gson, new PhotoListToken(), this.photoList).write(out, this.photoList);
		}
		if (this != this.areas) {
			ids.writeName(out, 6);
			AdapterLookup.adapterFor(gson, new AGPoiListToken(), this.areas).write(out, this.areas);
		}
		// The primitive fields are always written, and location goes last through the shared
		// LocatedBase helper. These numbers must stay equal to the cases in readJsonFields.
		ids.writeName(out, 166);
		out.value(Integer.valueOf(this.guiViewType));
		ids.writeName(out, 451);
		out.value(Integer.valueOf(this.distance));
		ids.writeName(out, 155);
		out.value(this.free);
		writeLocation(gson, out, ids);
		out.endObject();
	}

	public final List<ImageSet> buildPhotoList() {
		if (photoList == null) {
			synchronized (poi) {
				if (photoList == null) {
					List<ImageSet> l = new ArrayList<ImageSet>();
					List<String[]> photos = poi.getPhotos();
					// Entries that are null or empty are skipped, so the list can be shorter than
					// the Poi's photo list. Each kept entry follows the same length rule and
					// poi/1/<id>/ prefix as buildMainPhoto.
					for (String[] p : photos) {
						ImageSet is = null;
						if (p != null && p.length > 0) {
							if (p.length == 2) {
								is = new ImageSet("poi/1/" + this.getId() + "/" + p[0], "poi/1/" + this.getId()
										+ "/" + p[1]);
							} else if (p.length == 3) {
								is = new ImageSet("poi/1/" + this.getId() + "/" + p[0], "poi/1/" + this.getId()
										+ "/" + p[1], "poi/1/" + this.getId() + "/" + p[2]);
							} else {
								is = new ImageSet("poi/1/" + this.getId() + "/" + p[0]);
							}
						}
						if (is != null) {
							l.add(is);
						}
					}
					photoList = l;
				}
			}
		}

		return photoList;
	}

	public final List<AudioFile> getAudioFiles() {
		return poi.getAudioFiles();
	}

	public final CharSequence getBodyText() {
		String b = poi.getBody();
		if (b != null) {
			// Html.fromHtml turns the markup into styled text, and any whitespace it leaves at the
			// end is trimmed. A null body gives an empty string.
			return trimTrailingWhitespace(Html.fromHtml(b));
		} else {
			return "";
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AGPoi other = (AGPoi) obj;
		// Equality depends only on the wrapped Poi, so two objects with different view type,
		// distance or images are still equal.
		if (poi == null) {
			if (other.poi != null)
				return false;
		} else if (!poi.equals(other.poi))
			return false;
		return true;
	}

	public final CharSequence getLongBodyText() {
		String b = poi.getBodyLong();
		if (b != null) {
			return trimTrailingWhitespace(Html.fromHtml(b));
		} else {
			return "";
		}
	}

	public final String getPrimaryImageUrl() {
		// The mobile variant of the main photo comes first. If there is none, the first photo-list
		// URL is used, and null only when both are empty.
		ImageSet imageSet = buildMainPhoto();
		if (imageSet != null) {
			return imageSet.mobile;
		} else {
			List<String> l = getPhotoUrls();
			if (!l.isEmpty()) {
				return l.get(0);
			} else {
				return null;
			}
		}
	}

	@Override
	public String getId() {
		return poi.getId();
	}

	/**
	 * The id, image and name setters ignore their argument, because the getters always read from
	 * the wrapped Poi.
	 */
	@Override
	public void setId(String id) {
		// values come from the wrapped poi
	}

	@Override
	public String getImg() {
		// If buildMainPhoto finds no names, mainPhoto stays null and this returns null.
		if (mainPhoto == null) {
			buildMainPhoto();
		}
		return mainPhoto != null ? mainPhoto.mobile : null;
	}

	@Override
	public void setImg(String img) {
		// values come from the wrapped poi
	}

	@Override
	public String getName() {
		return poi.getTitle();
	}

	@Override
	public void setName(String name) {
		// values come from the wrapped poi
	}

	public final List<String> getPhotoUrls() {
		List<ImageSet> imgList = buildPhotoList();
		List<String> url = new ArrayList<String>();
		for (ImageSet i : imgList) {
			url.add(i.mobile);
		}
		return url;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the Poi, matching equals.
		result = prime * result + ((poi == null) ? 0 : poi.hashCode());
		return result;
	}

	public final List<String> getThumbnailUrls() {
		List<ImageSet> imgList = buildPhotoList();
		List<String> url = new ArrayList<String>();
		for (ImageSet i : imgList) {
			url.add(i.thumb);
		}
		return url;
	}

	public final int getEffectiveViewType() {
		// The nomoney check comes first, so a web poi that is also flagged nomoney gets 5, not 7.
		final boolean rulingIsActivated = poi.isNomoney();
		if (rulingIsActivated) {
			// fixed view type for pois flagged as nomoney
			return 5;
		}

		// fixed view type for web pois
		if (PoiViewType.web.equals(poi.getViewType())) {
			return 7;
		}

		return guiViewType;
	}

	@Override
	public String toString() {
		// Prints the id, the location and the title, separated by spaces.
		return getId() + " " + location + " " + poi.getTitle();
	}

}
