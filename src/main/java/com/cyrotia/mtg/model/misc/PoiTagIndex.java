/*
 * Keeps a tree of tag nodes, each holding two sorted id sets, an insertion-ordered map of named
 * child nodes and an optional map from price category to sorted ids. addPoiId, deletePoiId and
 * setPoiIds update both id sets together, while filtering, emptiness checks and path lookups read
 * only poiIds. As main shows, a typical pass prunes the tree with filterByPoiIds and then reshapes
 * it with reduceTreeLevels. reduceTreeLevels flattens the tree into a list of placements and
 * rebuilds it with at most two levels below the node it runs on. Fields go to and from JSON under
 * integer field ids, and the TagIndex fields are handled after them or as the fallback.
 */
package com.cyrotia.mtg.model.misc;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import app.gson.adapters.AdapterLookup;
import app.gson.adapters.FieldIdReader;
import app.gson.adapters.IndexWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PoiTagIndex extends TagIndex implements Cloneable {
    /**
     * Depth limit used by reduceTreeLevels: a node keeps its subtree attached only when fewer than
     * this many levels lie below it.
     */
    private static final int MAX_TREE_LEVEL_AMOUNT = 2;

    /**
     * Ids that count as this node's content; contentEmpty, filterByPoiIds, getAllPoiIds and
     * getPoiIdsByPath read only this set. The getter creates it lazily as a TreeSet, but the JSON
     * reader can set it to null or to whatever set the adapter returns.
     */
    private Set<String> poiIds;
    /**
     * Kept alongside poiIds by the constructor, addPoiId, deletePoiId, setPoiIds and merge, but
     * left untouched by filterByPoiIds; it takes part in equals and clone.
     */
    private Set<String> ids;

    /**
     * LinkedHashMap so insertion order is kept; equals compares that order.
     */
    private LinkedHashMap<String, PoiTagIndex> childTags;
    /**
     * Stays null until addPoiToPriceCategory, merge or the setter fills it; equals treats null and
     * empty as the same.
     */
    private TreeMap<Integer, TreeSet<String>> priceCategoryIndex;
    private boolean isPriceCategory;

    public PoiTagIndex() {
	// For serialization
    }

    /**
     * Each given id goes into both poiIds and ids; a null or empty array leaves both sets empty.
     */
    public PoiTagIndex(String id, String... poiIds) {
	super(id);

	if (poiIds != null && poiIds.length > 0) {
	    getPoiIds().addAll(Arrays.asList(poiIds));
	    getIds().addAll(Arrays.asList(poiIds));
	}
    }

    /**
     * Prunes this subtree to the ids in poiIds and returns null when the node ends with no poiIds
     * and no children, so the caller drops it; a null or empty filter keeps every id. The second
     * set collects every id still held anywhere in the subtree, and a parent strips the ids its
     * children report from its own poiIds, so an id kept in a descendant stays only there.
     * Example: parent {a, b} with child {a} under filter {a, b} ends as parent {b}, child {a}, and
     * reports {a, b} upward.
     */
    private PoiTagIndex filterByPoiIds(Set<String> poiIds, Set<String> deletedPoiIds) {
	for (Iterator<String> iter = getPoiIds().iterator(); iter.hasNext();) {
	    String poiId = iter.next();
	    if (poiIds != null && !poiIds.isEmpty() && !poiIds.contains(poiId)) {
		iter.remove();
	    }
	}

	// Records this node's surviving ids before the children are visited, so the caller can remove
	// them from its own set.
	if (deletedPoiIds != null && !contentEmpty()) {
	    deletedPoiIds.addAll(getPoiIds());
	}

	// A fresh set per node, so only ids reported by this node's own descendants are stripped from
	// its poiIds.
	Set<String> deletedChildPoiIds = new HashSet<String>();
	for (Iterator<Map.Entry<String, PoiTagIndex>> iter = getChildTags().entrySet().iterator(); iter.hasNext();) {
	    PoiTagIndex childTag = iter.next().getValue();
	    PoiTagIndex newChildTag = childTag.filterByPoiIds(poiIds, deletedChildPoiIds);
	    // Null means the child subtree is empty after filtering; removing through the iterator
	    // avoids a ConcurrentModificationException.
	    if (newChildTag == null) {
		iter.remove();
	    }
	}

	if (!deletedChildPoiIds.isEmpty()) {
	    // deletedChild poiIds must not be part of the pathPrefix-content
	    getPoiIds().removeAll(deletedChildPoiIds);

	    if (deletedPoiIds != null) {
		deletedPoiIds.addAll(deletedChildPoiIds);
	    }
	}

	// Children are already pruned at this point, so this test sees the final state of the subtree.
	if (contentEmpty() && getChildTags().isEmpty()) {
	    return null;
	} else {
	    return this;
	}
    }

    /**
     * With create true and no child under the keyword, a new node gets the given dictionary node
     * id, index and path and is stored, so later calls return that same node. With create false an
     * unknown keyword yields null.
     */
    private PoiTagIndex getChildTag(String pathKeyword, String poiId, int index, String pathPrefix, boolean create) {
	PoiTagIndex childTag = getChildTags().get(pathKeyword);
	if (childTag == null && create == true) {
	    childTag = new PoiTagIndex();
	    childTag.setDictionaryNodeId(poiId);
	    childTag.setIndex(index);
	    childTag.setPath(pathPrefix);

	    getChildTags().put(pathKeyword, childTag);
	}
	return childTag;
    }

    /**
     * Walks the subtree in pre-order and maps each node's path to that node's own poiIds set
     * object, not a copy, so later changes to the node show through the map. Nodes with a null or
     * blank path or with no poiIds are skipped, and when two nodes share a path the one visited
     * later wins.
     */
    private void getPoiIdsByPath(Map<String, Set<String>> poiIdsByPathByPathPrefix) {
	// we only index the prefixPaths with content.
	if (getPath() != null && !"".equals(getPath().trim()) && !getPoiIds().isEmpty()) {
	    poiIdsByPathByPathPrefix.put(getPath(), getPoiIds());
	}

	for (PoiTagIndex childTag : getChildTags().values()) {
	    childTag.getPoiIdsByPath(poiIdsByPathByPathPrefix);
	}
    }

    /**
     * Builds a sample tree in which only the chain 1 > 1.1 > 1.1.1 carries the filtered ids, so
     * filtering removes branches 0 and 2 and the nodes 1.1.2 and 1.2 to 1.5 before the tree is
     * reduced and printed.
     */
    public static void main(String[] args) {
	PoiTagIndex root = new PoiTagIndex();
	PoiTagIndexPlacement ptip0 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0", new PoiTagIndex("0")));
	root.getChildTags().put(ptip0.poiTagIndexKeyPair.key, ptip0.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip0_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1", new PoiTagIndex("0.1")));
	ptip0.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip0_1.poiTagIndexKeyPair.key, ptip0_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip0_1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1.1", new PoiTagIndex("0.1.1")));
	ptip0_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip0_1_1.poiTagIndexKeyPair.key,
		ptip0_1_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip0_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.2", new PoiTagIndex("0.2")));
	ptip0.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip0_2.poiTagIndexKeyPair.key, ptip0_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1", new PoiTagIndex("1", "poi_1")));
	root.getChildTags().put(ptip1.poiTagIndexKeyPair.key, ptip1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1", new PoiTagIndex("1.1", "poi_1_1")));
	ptip1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_1.poiTagIndexKeyPair.key, ptip1_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.1", new PoiTagIndex("1.1.1", "poi_1_1_1")));
	ptip1_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_1_1.poiTagIndexKeyPair.key,
		ptip1_1_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_1_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.2", new PoiTagIndex("1.1.2")));
	ptip1_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_1_2.poiTagIndexKeyPair.key,
		ptip1_1_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.2", new PoiTagIndex("1.2")));
	ptip1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_2.poiTagIndexKeyPair.key, ptip1_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3", new PoiTagIndex("1.3")));
	ptip1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3.poiTagIndexKeyPair.key, ptip1_3.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.1", new PoiTagIndex("1.3.1")));
	ptip1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_1.poiTagIndexKeyPair.key,
		ptip1_3_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2", new PoiTagIndex("1.3.2")));
	ptip1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_2.poiTagIndexKeyPair.key,
		ptip1_3_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_2_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.1", new PoiTagIndex("1.3.2.1")));
	ptip1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_2_1.poiTagIndexKeyPair.key,
		ptip1_3_2_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_2_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.2", new PoiTagIndex("1.3.2.2")));
	ptip1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_2_2.poiTagIndexKeyPair.key,
		ptip1_3_2_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_2_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.3", new PoiTagIndex("1.3.2.3")));
	ptip1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_2_3.poiTagIndexKeyPair.key,
		ptip1_3_2_3.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_3_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.3", new PoiTagIndex("1.3.3")));
	ptip1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_3_3.poiTagIndexKeyPair.key,
		ptip1_3_3.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_4 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.4", new PoiTagIndex("1.4")));
	ptip1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_4.poiTagIndexKeyPair.key, ptip1_4.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_5 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5", new PoiTagIndex("1.5")));
	ptip1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_5.poiTagIndexKeyPair.key, ptip1_5.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip1_5_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5.1", new PoiTagIndex("1.5.1")));
	ptip1_5.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip1_5_1.poiTagIndexKeyPair.key,
		ptip1_5_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2", new PoiTagIndex("2")));
	root.getChildTags().put(ptip2.poiTagIndexKeyPair.key, ptip2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip2_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.1", new PoiTagIndex("2.1", "poi_2")));
	ptip2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip2_1.poiTagIndexKeyPair.key, ptip2_1.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip2_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.2", new PoiTagIndex("2.2")));
	ptip2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip2_2.poiTagIndexKeyPair.key, ptip2_2.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip2_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3", new PoiTagIndex("2.3")));
	ptip2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip2_3.poiTagIndexKeyPair.key, ptip2_3.poiTagIndexKeyPair.poiTagIndex);

	PoiTagIndexPlacement ptip2_3_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3.1", new PoiTagIndex("2.3.1")));
	ptip2_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(ptip2_3_1.poiTagIndexKeyPair.key,
		ptip2_3_1.poiTagIndexKeyPair.poiTagIndex);

	Set<String> poiIds = new HashSet<String>(Arrays.asList("poi_1", "poi_1_1", "poi_1_1_1"));
	root.filterByPoiIds(poiIds);
	root.reduceTreeLevels();
	System.out.println(root);
    }

    /** Returns the maximum childTree level. */
    private int rangePoiTagIndex(List<PoiTagIndexPlacement> ptip, String key, int level) {
	// Appends one placement per node in pre-order with its level, and empties each visited node's
	// child map, so afterwards the tree survives only in the list. A leaf returns 0; a node with
	// content or several children returns one more than its deepest child and stores that in
	// childrenLevelAmount.
	PoiTagIndexPlacement ptiPl = new PoiTagIndexPlacement(new PoiTagIndexKeyPair(key, this));
	ptiPl.currentLevel = level;
	ptip.add(ptiPl);

	int max = 0;
	if (!getChildTags().isEmpty()) {
	    // An empty node with one child is a pass-through: below the top its placement is taken
	    // back out and the child takes its level, so empty A > empty B > C counts as one level. At
	    // level 0 the placement stays and the child starts at level 1, so every other placement is
	    // at level 1 or deeper.
	    if (getChildTags().size() == 1 && contentEmpty()) {
		int calculationLevel = level;
		if (level > 0) {
		    ptip.remove(ptip.size() - 1);
		} else {
		    calculationLevel++;
		}

		// toArray reaches the only entry; the child's result is returned without adding a level.
		Map.Entry<String, PoiTagIndex> child = (Map.Entry<String, PoiTagIndex>) getChildTags().entrySet().toArray()[0];
		max = child.getValue().rangePoiTagIndex(ptip, child.getKey(), calculationLevel);
	    } else {
		for (Map.Entry<String, PoiTagIndex> child : getChildTags().entrySet()) {
		    int res = child.getValue().rangePoiTagIndex(ptip, child.getKey(), level + 1);
		    max = Math.max(max, res);
		}

		max += 1;
		ptiPl.childrenLevelAmount = max;
	    }
	    // Cleared only after the recursion, which read the children from this map;
	    // reduceTreeLevels rebuilds the links from the placements.
	    getChildTags().clear();
	}
	return max;
    }

    /**
     * Both id sets get the id; the price-category map is not touched.
     */
    public void addPoiId(String poiId) {
	getPoiIds().add(poiId);
	getIds().add(poiId);
    }

    /**
     * Creates the map on first use and a sorted set per category; the id is not added to poiIds or
     * ids.
     */
    public void addPoiToPriceCategory(int category, String poiId) {
	Integer cat = category;
	if (this.priceCategoryIndex == null) {
	    this.priceCategoryIndex = new TreeMap<Integer, TreeSet<String>>();
	}

	TreeSet<String> tmp = this.priceCategoryIndex.get(cat);
	if (tmp == null) {
	    tmp = new TreeSet<String>();
	    this.priceCategoryIndex.put(cat, tmp);
	}
	tmp.add(poiId);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
	// Children are cloned recursively into a new map and both id sets are copied, so changing the
	// clone's tree or ids leaves this node's unchanged.
	PoiTagIndex clone = (PoiTagIndex) super.clone();
	clone.childTags = new LinkedHashMap<String, PoiTagIndex>();
	if (childTags != null) {
	    for (Map.Entry<String, PoiTagIndex> entry : childTags.entrySet()) {
		PoiTagIndex clonedSubIndex = (PoiTagIndex) entry.getValue().clone();
		clone.childTags.put(entry.getKey(), clonedSubIndex);
	    }
	}
	clone.poiIds = new HashSet<String>(getPoiIds());
	clone.ids = new HashSet<String>(getIds());

	return clone;
    }

    @Override
    protected boolean contentEmpty() {
	return getPoiIds().isEmpty();
    }

    /**
     * Removes the id from both sets in every node of the subtree; nodes left empty stay in the
     * tree and the price-category sets keep the id.
     */
    public void deletePoiId(String poiId) {
	getPoiIds().remove(poiId);
	getIds().remove(poiId);
	for (PoiTagIndex childTag : getChildTags().values()) {
	    childTag.deletePoiId(poiId);
	}
    }

    @Override
    public boolean equals(Object o) {
	// Compares the TagIndex state, then both id sets, then the child keys as ordered lists, so
	// equal children in a different insertion order make the nodes unequal.
	if (!(o instanceof PoiTagIndex)) {
	    return false;
	}

	if (!super.equals(o)) {
	    return false;
	}

	PoiTagIndex other = (PoiTagIndex) o;

	if (!this.getPoiIds().equals(other.getPoiIds())) {
	    return false;
	}

	if (!this.getIds().equals(other.getIds())) {
	    return false;
	}

	List<String> keys = new ArrayList<String>(this.getChildTags().keySet());
	List<String> otherKeys = new ArrayList<String>(other.getChildTags().keySet());
	if (!keys.equals(otherKeys)) {
	    return false;
	}

	for (Map.Entry<String, PoiTagIndex> entry : this.getChildTags().entrySet()) {
	    // Keys already match at this point, so each lookup finds the counterpart child.
	    if (!entry.getValue().equals(other.getChildTags().get(entry.getKey()))) {
		return false;
	    }
	}

	// Together with the next check, a null map and an empty map compare equal; the maps are
	// compared entry by entry only when both are non-null.
	if (this.priceCategoryIndex == null || this.priceCategoryIndex.isEmpty()) {
	    if (other.priceCategoryIndex != null && !other.priceCategoryIndex.isEmpty()) {
		return false;
	    }
	}

	if (other.priceCategoryIndex == null || other.priceCategoryIndex.isEmpty()) {
	    if (this.priceCategoryIndex != null && !this.priceCategoryIndex.isEmpty()) {
		return false;
	    }
	}

	if (this.priceCategoryIndex != null && other.priceCategoryIndex != null) {
	    if (!this.priceCategoryIndex.equals(other.priceCategoryIndex)) {
		return false;
	    }
	}

	if (this.isPriceCategory != other.isPriceCategory) {
	    return false;
	}

	return true;
    }

    /**
     * No ids are reported upward. The result is null when the whole tree ended up empty, and the
     * node is changed in place either way.
     */
    public PoiTagIndex filterByPoiIds(Set<String> poiIds) {
	return filterByPoiIds(poiIds, null);
    }

    /**
     * Sorted union of poiIds over the whole subtree; the ids sets are not included.
     */
    public Set<String> getAllPoiIds() {
	Set<String> allPoiIds = new TreeSet<String>(getPoiIds());
	for (PoiTagIndex childTag : getChildTags().values()) {
	    allPoiIds.addAll(childTag.getAllPoiIds());
	}
	return allPoiIds;
    }

    /**
     * Never creates a node.
     */
    public PoiTagIndex getChildTag(String pathKeyword) {
	return getChildTag(pathKeyword, null, -1, null, false);
    }

    /**
     * Direct children are checked first, then each child's subtree depth-first in insertion order;
     * the first match is returned, or null.
     */
    public PoiTagIndex getChildTagRecursive(String pathKeyword) {
	PoiTagIndex childTag = getChildTags().get(pathKeyword);

	if (childTag == null) {
	    for (PoiTagIndex myChildTag : getChildTags().values()) {
		childTag = myChildTag.getChildTagRecursive(pathKeyword);
		if (childTag != null) {
		    break;
		}
	    }
	}

	return childTag;
    }

    @Override
    public Map<String, PoiTagIndex> getChildTags() {
	// Created on demand, so a node read from JSON with a null childTags still works.
	if (childTags == null) {
	    childTags = new LinkedHashMap<String, PoiTagIndex>();
	}
	return childTags;
    }

    public Set<String> getIds() {
	if (ids == null) {
	    ids = new TreeSet<String>();
	}
	return ids;
    }

    /**
     * When the keyword already exists the existing child is returned and the other arguments are
     * ignored.
     */
    public PoiTagIndex getOrCreateChildTag(String pathKeyword, String poiId, int index, String pathPrefix) {
	return getChildTag(pathKeyword, poiId, index, pathPrefix, true);
    }

    public Set<String> getPoiIds() {
	if (poiIds == null) {
	    poiIds = new TreeSet<String>();
	}
	return poiIds;
    }

    /**
     * A fresh map on each call, but its values are the nodes' own sets.
     */
    public Map<String, Set<String>> getPoiIdsByPath() {
	Map<String, Set<String>> poiIdsByPathPrefix = new HashMap<String, Set<String>>();
	getPoiIdsByPath(poiIdsByPathPrefix);
	return poiIdsByPathPrefix;
    }

    public TreeMap<Integer, TreeSet<String>> getPriceCategoryIndex() {
	return this.priceCategoryIndex;
    }

    public boolean isPriceCategory() {
	return this.isPriceCategory;
    }

    /**
     * Adds the other index's ids to both sets and merges children with the same keyword
     * recursively; children present only in the other index are inserted as the same objects, so
     * both trees then share those nodes.
     */
    public void merge(PoiTagIndex index) {
	getPoiIds().addAll(index.getPoiIds());
	getIds().addAll(index.getIds());
	for (Map.Entry<String, PoiTagIndex> entry : index.getChildTags().entrySet()) {
	    if (getChildTags().containsKey(entry.getKey())) {
		PoiTagIndex childTag = getChildTags().get(entry.getKey());
		childTag.merge(entry.getValue());
	    } else {
		getChildTags().put(entry.getKey(), entry.getValue());
	    }
	}

	// With no map here, the other index's map object is adopted as is; otherwise categories are
	// united, and a category new to this node takes the other's set object.
	if (getPriceCategoryIndex() == null) {
	    setPriceCategoryIndex(index.getPriceCategoryIndex());
	} else if (index.getPriceCategoryIndex() != null) {
	    for (Map.Entry<Integer, TreeSet<String>> entry : index.getPriceCategoryIndex().entrySet()) {
		if (getPriceCategoryIndex().containsKey(entry.getKey())) {
		    getPriceCategoryIndex().get(entry.getKey()).addAll(entry.getValue());
		} else {
		    getPriceCategoryIndex().put(entry.getKey(), entry.getValue());
		}
	    }
	}
    }

    /**
     * Flattens the subtree into placements, drops this node's placement and reinserts the rest. A
     * node with fewer than MAX_TREE_LEVEL_AMOUNT levels below it goes back with its children. A
     * deeper node goes back alone, only if it has poiIds, and its descendants go into the same map
     * it does.
     */
    public void reduceTreeLevels() {
	List<PoiTagIndexPlacement> ptip = new ArrayList<PoiTagIndexPlacement>();
	rangePoiTagIndex(ptip, null, 0);

	// The first placement is always this node at level 0, so only descendants remain, all at level
	// 1 or deeper.
	ptip.remove(0);

	// Step through the collected child-trees and insert them anew into the 'this'-node.
	int levelAmount = MAX_TREE_LEVEL_AMOUNT;
	// A stack of target maps paired with the level of each map's owner; position 0 is this node's
	// own, now empty, child map at level 0.
	List<Map<String, PoiTagIndex>> insertTagMapByLevel = new ArrayList<Map<String, PoiTagIndex>>(levelAmount);
	List<Integer> nodeIdLevels = new ArrayList<Integer>(levelAmount);

	insertTagMapByLevel.add(this.getChildTags());
	nodeIdLevels.add(0);
	int currentInsertPosition = 0;
	for (PoiTagIndexPlacement placement : ptip) {
	    // Pops back until the owner of the top map sits above the placement; every placement is at
	    // level 1 or deeper, so position 0 is never popped.
	    while (placement.currentLevel <= nodeIdLevels.get(currentInsertPosition)) {
		// Goto the next previous level...
		insertTagMapByLevel.remove(currentInsertPosition);
		nodeIdLevels.remove(currentInsertPosition);
		currentInsertPosition--;
	    }

	    // In main's filtered tree root > 1 > 1.1 > 1.1.1 the values are 2, 1 and 0. Node 1 is too
	    // deep and goes into the root map alone, 1.1 is kept and pushed at level 2, and 1.1.1 at
	    // level 3 lands under it, giving root > {1, 1.1 > 1.1.1}.
	    if (placement.childrenLevelAmount < MAX_TREE_LEVEL_AMOUNT) {
		// The original child-tree hasn't more levels than allowed -> insert a clean child-tree into the
		// actual position
		insertTagMapByLevel.get(currentInsertPosition).put(placement.poiTagIndexKeyPair.key, placement.poiTagIndexKeyPair.poiTagIndex);

		// Only a node with children of its own becomes the target for the placements that follow.
		if (placement.childrenLevelAmount > 0) {
		    currentInsertPosition++;
		    insertTagMapByLevel.add(placement.poiTagIndexKeyPair.poiTagIndex.getChildTags());
		    nodeIdLevels.add(placement.currentLevel);
		}
	    } else {
		// Too deep child-tree: insert the node into the actual position only if it has content
		if (!placement.poiTagIndexKeyPair.poiTagIndex.contentEmpty()) {
		    insertTagMapByLevel.get(currentInsertPosition).put(placement.poiTagIndexKeyPair.key,
			    placement.poiTagIndexKeyPair.poiTagIndex);
		}
	    }

	}

	// Each pass replaces a lone child with its children, removing one level. The child's own
	// poiIds are not carried over, and a lone leaf child leaves the map empty.
	while (getChildTags().size() == 1) {
	    PoiTagIndex child = (PoiTagIndex) this.getChildTags().values().toArray()[0];
	    this.getChildTags().clear();
	    this.getChildTags().putAll(child.getChildTags());
	}
    }

    @Override
    protected void resortChildTags(Collection<String> sortedKeywords) {
	LinkedHashMap<String, PoiTagIndex> sortedChildTags = new LinkedHashMap<String, PoiTagIndex>();
	for (String word : sortedKeywords) {
	    sortedChildTags.put(word, getChildTags().get(word));
	}
	this.childTags = sortedChildTags;
    }

    /**
     * Both sets get a copy of the given ids; the given set itself is not stored.
     */
    public void setPoiIds(Set<String> poiIds) {
	getPoiIds().clear();
	getPoiIds().addAll(poiIds);

	getIds().clear();
	getIds().addAll(poiIds);
    }

    public void setPriceCategory(boolean state) {
	this.isPriceCategory = state;
    }

    /**
     * Stores the given map itself, so merge and addPoiToPriceCategory later write into the
     * caller's map.
     */
    public void setPriceCategoryIndex(TreeMap<Integer, TreeSet<String>> priceCategory) {
	this.priceCategoryIndex = priceCategory;
    }

    @Override
    public String toString() {
	// The poiIds line appears only for nodes with content.
	return super.toString() + (contentEmpty() ? "" : "\npoiIds: " + getPoiIds());
    }

    /**
     * Keeps a node with the keyword it was stored under, so a placement can reinsert it under the
     * same key.
     */
    static class PoiTagIndexKeyPair {
	String key;
	PoiTagIndex poiTagIndex;

	PoiTagIndexKeyPair() {

	}

	public PoiTagIndexKeyPair(String key, PoiTagIndex poiTagIndex) {
	    this.poiTagIndex = poiTagIndex;
	    this.key = key;
	}
    }

    /**
     * One entry of the flattened tree: currentLevel is the depth set by rangePoiTagIndex, and
     * childrenLevelAmount is the number of levels below the node, 0 for leaves and pass-through
     * nodes.
     */
    static class PoiTagIndexPlacement {
	PoiTagIndexKeyPair poiTagIndexKeyPair;
	int childrenLevelAmount;
	int currentLevel;

	public PoiTagIndexPlacement(PoiTagIndexKeyPair poiTagIndexKeyPair) {
	    this.poiTagIndexKeyPair = poiTagIndexKeyPair;
	}

	@Override
	public String toString() {
	    return "key: " + poiTagIndexKeyPair.key + ", id: " + poiTagIndexKeyPair.poiTagIndex.getDictionaryNodeId()
		    + ", childrenLevelAmount: " + childrenLevelAmount + ", currentLevel: " + currentLevel;
	}

    }

    /**
     * Each field name is turned into an integer id by fieldIdReader and its value handed to
     * fromJsonField; any exception, checked or not, leaves unwrapped through rethrow.
     */
    public void fromJson(Gson gson, JsonReader reader, FieldIdReader fieldIdReader) {
	try {
	    reader.beginObject();
	    while (reader.hasNext()) {
		int nextFieldId = fieldIdReader.selectName(reader);
		this.fromJsonField(gson, reader, nextFieldId);
	    }
	    reader.endObject();
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    protected void fromJsonField(Gson gson, JsonReader reader, int discriminator) {
	try {
	    // A JSON null sets the matching reference field to null and is consumed; the lazy getters
	    // recreate empty sets and maps on the next access.
	    boolean isNextValue = (reader.peek() != JsonToken.NULL);
	    while (true) {
		switch (discriminator) {
		    case 218: // poiIds
		    {
			if (isNextValue) {
			    this.poiIds = (Set<String>) gson.getAdapter(new PoiTagIndexpoiIdsTypeToken()).read(reader);
			} else {
			    this.poiIds = null;
			    reader.nextNull();
			}
			return;
		    }
		    case 439: // ids
		    {
			if (isNextValue) {
			    this.ids = (Set<String>) gson.getAdapter(new PoiTagIndexidsTypeToken()).read(reader);
			} else {
			    this.ids = null;
			    reader.nextNull();
			}
			return;
		    }
		    case 151: // childTags
		    {
			if (isNextValue) {
			    this.childTags = (LinkedHashMap<String, PoiTagIndex>) gson.getAdapter(new PoiTagIndexchildTagsTypeToken()).read(reader);
			} else {
			    this.childTags = null;
			    reader.nextNull();
			}
			return;
		    }
		    case 84: // priceCategoryIndex
		    {
			if (isNextValue) {
			    this.priceCategoryIndex = (TreeMap<Integer, TreeSet<String>>) gson.getAdapter(new PoiTagIndexpriceCategoryIndexTypeToken())
				    .read(reader);
			} else {
			    this.priceCategoryIndex = null;
			    reader.nextNull();
			}
			return;
		    }
		    // The value under this id is read past and discarded.
		    case 286:
			reader.skipValue();
			return;
		    case 617: // isPriceCategory
		    {
			// A null leaves the flag at its current value, since a primitive cannot hold null.
			if (isNextValue) {
			    this.isPriceCategory = gson.getAdapter(Boolean.class).read(reader);
			} else {
			    reader.nextNull();
			}
			return;
		    }
		    // Ids not handled here go to the TagIndex field reader.
		    default:
			fromJsonFieldTagIndex(gson, reader, discriminator);
			return;
		}
	    }
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    /**
     * The object holds this class's fields followed by the TagIndex fields.
     */
    public void toJson(Gson gson, JsonWriter writer, IndexWriter indexWriter) {
	try {
	    writer.beginObject();
	    this.toJsonBody(gson, writer, indexWriter);
	    writer.endObject();
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    protected void toJsonBody(Gson gson, JsonWriter writer, IndexWriter indexWriter) {
	try {
	    // These field ids must match those in fromJsonField. The TagIndex fields follow in
	    // toJsonBodyTagIndex.
	    if (this != this.poiIds) {
		indexWriter.writeName(writer, 218);
		AdapterLookup.adapterFor(gson, new PoiTagIndexpoiIdsTypeToken(), this.poiIds).write(writer, this.poiIds);
	    }
	    if (this != this.ids) {
		indexWriter.writeName(writer, 439);
		AdapterLookup.adapterFor(gson, new PoiTagIndexidsTypeToken(), this.ids).write(writer, this.ids);
	    }
	    if ((Object) this != this.childTags) {
		indexWriter.writeName(writer, 151);
		AdapterLookup.adapterFor(gson, new PoiTagIndexchildTagsTypeToken(), this.childTags).write(writer, this.childTags);
	    }
	    if ((Object) this != this.priceCategoryIndex) {
		indexWriter.writeName(writer, 84);
		AdapterLookup.adapterFor(gson, new PoiTagIndexpriceCategoryIndexTypeToken(), this.priceCategoryIndex).write(writer,
			this.priceCategoryIndex);
	    }
	    // The flag is always written, with no null case.
	    indexWriter.writeName(writer, 617);
	    writer.value(this.isPriceCategory);
	    toJsonBodyTagIndex(gson, writer, indexWriter);
	} catch (Throwable thrown) {
	    throw rethrow(thrown);
	}
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// The unchecked cast to the type parameter lets any Throwable pass the compiler, and the
	// RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
	// that path as ending.
	throw (T) thrown;
    }

}
