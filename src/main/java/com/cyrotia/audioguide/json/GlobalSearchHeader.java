/*
 * Represents a group header in global search results. It carries a name, an optional image and
 * database name, a list of child items, an expanded flag and an integer header type. Each
 * constructor assigns an id made of the header- prefix and a random UUID, so each header gets its
 * own prefixed id unless setId replaces it.
 */
package com.cyrotia.audioguide.json;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GlobalSearchHeader  implements ILabelledImage{
	
	/**
	 * These are the header type values for setHeaderType; 0, 1 and 3 are defined here, and this
	 * class does not check that a stored type is one of them.
	 */
	public static final int HEADER_MAIN = 3;
	private static final String HEADER_PREFIX = "header-";
	public static final int HEADER_POIS_AND_NODES = 0;
	public static final int HEADER_DESTINATION_AND_PARTNER = 1;
	/**
	 * Stays 0, the same value as HEADER_POIS_AND_NODES, until setHeaderType is called.
	 */
	int headerType;
    String id;
    String img;
    String name;
    String databaseName;
	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}


	/**
	 * Starts as an empty list. The constructors and setter that take a list store the caller's
	 * list itself, so later changes to that list show through getChildItems.
	 */
	List<ILabelledImage> childItems = new ArrayList<ILabelledImage>();
    
    /**
     * Headers start collapsed.
     */
    boolean expanded = false;    

    public GlobalSearchHeader(String name) {
        this.id = HEADER_PREFIX + UUID.randomUUID();
        this.name = name;
    }

    public GlobalSearchHeader(String name, List<ILabelledImage> subItems) {
        this.id = HEADER_PREFIX + UUID.randomUUID();
        this.name = name;
        this.childItems = subItems;
    }
    
    public GlobalSearchHeader(String name, List<ILabelledImage> subItems, String databaseName) {
        this.id = HEADER_PREFIX + UUID.randomUUID();
        this.name = name;
        this.childItems = subItems;
        this.databaseName = databaseName;
    }
    
    public GlobalSearchHeader(String name, String databaseName) {
        this.id = HEADER_PREFIX + UUID.randomUUID();
        this.name = name;
        this.databaseName = databaseName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName(){
        return name;
    }

    @Override
    public void setName(String name){
        this.name = name;
    }
    
    @Override
    public String getImg() {
        return img;
    }
    
    @Override
    public void setImg(String img) {
        this.img = img;
    }

    public List<ILabelledImage> getChildItems(){
        return childItems;
    }

    public void setChildItems(List<ILabelledImage> subItems){
        this.childItems = subItems;
    }
    
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

	public void setHeaderType(int header_type) {
		headerType = header_type;
		
	}
	public int getHeaderType() {
		
		return headerType;
	}

}
