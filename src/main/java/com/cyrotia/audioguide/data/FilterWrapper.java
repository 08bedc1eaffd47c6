package com.cyrotia.audioguide.data;

import com.cyrotia.audioguide.ui.components.hotels.FilterItem;

import java.util.List;
import java.util.Map;

/**
 * Mutable holder; every getter returns null, or false for latchIsIntersect, until its setter runs.
 * Lists and maps are kept by reference, not copied.
 */
public class FilterWrapper {
    private List<FilterItem> listOfItems;
    private boolean latchIsIntersect;
    private String nbrPOIFiltered;
    private String searchWord;
    private Map<Integer, Integer> sortedDistanceMap;

    public List<FilterItem> getListOfItems() {
        return listOfItems;
    }

    public String getNbrPOIFiltered() {
        return nbrPOIFiltered;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public Map<Integer, Integer> getSortedDistanceMap() {
        return sortedDistanceMap;
    }

    public boolean isLatchIsIntersect() {
        return latchIsIntersect;
    }
    public void setLatchIsIntersect(boolean latchIsIntersect) {
        this.latchIsIntersect = latchIsIntersect;
    }
    public void setListOfItems(List<FilterItem> listOfItems) {
        this.listOfItems = listOfItems;
    }
    public void setNbrPOIFiltered(String nbrPOIFiltered) {
        this.nbrPOIFiltered = nbrPOIFiltered;
    }
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
    public void setSortedDistanceMap(Map<Integer, Integer> sortedDistanceMap) {
        this.sortedDistanceMap = sortedDistanceMap;
    }
}
