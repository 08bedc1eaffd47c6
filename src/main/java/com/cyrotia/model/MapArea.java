/*
 * Holds a map region's bounding box, zoom range, id and a table of transfer files keyed by target,
 * plus a sync status that starts as New; getUrl derives a file name from the id.
 */
package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

public class MapArea {
	private BoundingBox boundingBox;
	private Map<FileTarget, TransferFile> files;
	private String id;
	/** maximum zoom level of the area */
	private Integer maxZoom;
	/** minimal zoom level of the area */
	private Integer minZoom;
	private SyncStatus status = SyncStatus.New;
	
	public MapArea() {}
	public MapArea(BoundingBox boundingBox,
			Integer minZoom, Integer maxZoom,
			String id) {
		super();
		this.boundingBox = boundingBox;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.id = id;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}
	/**
	 * Creates the map lazily, so callers always get a non-null mutable map they can fill in place;
	 * setFiles(null) returns it to this lazy state.
	 */
	public Map<FileTarget, TransferFile> getFiles() {
		if (files == null) {
			files = new HashMap<FileTarget, TransferFile>();
		}
		return files;
	}
	public String getId() {
		return id;
	}
	public Integer getMaxZoom() {
		return maxZoom;
	}
	public Integer getMinZoom() {
		return minZoom;
	}
	public SyncStatus getStatus() {
		return status;
	}
	/**
	 * Appends ".mbtiles" to the id, so id "area7" yields "area7.mbtiles"; a null id yields
	 * "null.mbtiles".
	 */
	public String getUrl() {
		return id + ".mbtiles";
	}
	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}
	public void setFiles(Map<FileTarget, TransferFile> files) {
		this.files = files;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMaxZoom(Integer maxZoom) {
		this.maxZoom = maxZoom;
	}
	public void setMinZoom(Integer minZoom) {
		this.minZoom = minZoom;
	}
	public void setStatus(SyncStatus status) {
		this.status = status;
	}

}
