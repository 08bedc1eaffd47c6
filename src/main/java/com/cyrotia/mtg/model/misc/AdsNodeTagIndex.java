/*
 * Holds a tree of tag nodes, each with a set of integer campaign ids, a string copy of those ids
 * and an ordered map of keyed child nodes, and reshapes that tree. filterByCampaignIds drops
 * campaigns outside an allowed set and unlinks nodes left with neither campaigns nor children. It
 * also removes from each ancestor any id that a descendant still holds. reduceTreeLevels first
 * flattens the tree in pre-order through rangePoiTagIndex, which records each node's depth and
 * subtree height and detaches all children, then rebuilds it so tall subtrees are folded upward.
 * Gson reading and writing map the three collections to numeric field ids and hand every other
 * field to TagIndex, while the getters create empty collections on demand.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

/**
 * A node's content is its campaign id set (see contentEmpty), and that decides whether filtering
 * and level reduction keep the node.
 */
public class AdsNodeTagIndex extends TagIndex implements Cloneable {

	/**
	 * Subtree height at which reduceTreeLevels stops nesting a node's children under it and lifts
	 * them to the enclosing map instead; also the initial capacity of its stacks.
	 */
	private static final int MAX_TREE_LEVEL_AMOUNT = 2;
	
	/**
	 * Campaign ids held directly by this node; the mutators below keep it in step with ids, but
	 * JSON reading sets the two separately.
	 */
	private Set<Integer> campaignIds;
	
	/**
	 * Decimal strings of campaignIds, so 11 is stored as "11".
	 */
	private Set<String> ids;
	
	/**
	 * Insertion order matters: equals compares key order, and resortChildTags rewrites it.
	 */
	private LinkedHashMap<String, AdsNodeTagIndex> childTags;
	
	public AdsNodeTagIndex() {
	}
	
	/**
	 * With no varargs the node has no campaigns, so filtering drops it unless it has children.
	 */
	public AdsNodeTagIndex(String id, int... campaignId) {
		super(id);
		
		if (campaignId != null && campaignId.length > 0) {
			for (int i = 0; i < campaignId.length; i++) {
				addCampaignId(campaignId[i]);
			}
		}
	}
	
	/**
	 * Returns this node, or null when it ends with no campaigns and no children so the caller
	 * unlinks it. rejectedCampaignIds is an out-set: every id still held here or below is added to
	 * it, and the parent then strips those ids from itself.
	 */
	private AdsNodeTagIndex filterByCampaignIds(Set<Integer> campaignIdsToKeep, Set<Integer> rejectedCampaignIds) {
		
		Iterator<Integer> iter = getCampaignIds().iterator();
		while (iter.hasNext()) {
			Integer campaignId = iter.next();
			// A null or empty allowed set keeps every id, so only the descendant stripping below
			// can remove ids.
			if (campaignIdsToKeep != null && !campaignIdsToKeep.isEmpty() && !campaignIdsToKeep.contains(campaignId)) {
				iter.remove();
				getIds().remove(String.valueOf(campaignId));
			}
		}
		
		// Reported before children are visited; ids stripped further down are added again, so the
		// caller still receives the full union.
		if (rejectedCampaignIds != null && !contentEmpty()) {
			rejectedCampaignIds.addAll(getCampaignIds());
		}
		
		// A fresh set per node, so a child's report reaches only this node, which forwards it
		// upward after stripping.
		Set<Integer> cumulativeRejectedCampaignIds = new HashSet<Integer>();
		Iterator<Entry<String, AdsNodeTagIndex>> childTagsIter = getChildTags().entrySet().iterator();
		while (childTagsIter.hasNext()) {
			Entry<String, AdsNodeTagIndex> e = childTagsIter.next();
			AdsNodeTagIndex child = e.getValue();
			// Children are filtered first, so this node knows what they kept before deciding
			// whether it is empty.
			if (null == child.filterByCampaignIds(campaignIdsToKeep, cumulativeRejectedCampaignIds)) {
				childTagsIter.remove();
			}
		}
		
		// Example: this node holds 1 and 11 and a child still holds 11; 11 is removed here, 1
		// stays, and both reach the caller's set.
		if (!cumulativeRejectedCampaignIds.isEmpty()) {
			getCampaignIds().removeAll(cumulativeRejectedCampaignIds);
			for (Integer rejectedId : cumulativeRejectedCampaignIds) {
				getIds().remove(String.valueOf(rejectedId));
			}
			if (rejectedCampaignIds != null) {
				rejectedCampaignIds.addAll(cumulativeRejectedCampaignIds);
			}
		}
		
		// A node whose ids all moved to descendants survives because it still has children.
		if (contentEmpty() && getChildTags().isEmpty()) {
			return null;
		}
		return this;
	}
	
	/**
	 * Looks up a child by key; with add true a missing child is created with the given dictionary
	 * node id, index and path and stored under k, otherwise null is returned.
	 */
	private AdsNodeTagIndex getChildTag(String k, String id, int index, String path, boolean add) {
		AdsNodeTagIndex ans = getChildTags().get(k);
		if ((ans == null) && add) {
			ans = new AdsNodeTagIndex();
			ans.setDictionaryNodeId(id);
			ans.setIndex(index);
			ans.setPath(path);
			getChildTags().put(k, ans);
		}
		return ans;
	}
	
	/**
	 * Keeping 1, 11 and 111 removes every branch without them (all of 0 and 2, and 1.1.2, 1.2 to
	 * 1.5), leaving root → 1 → 1.1 → 1.1.1; reduceTreeLevels then leaves root children 1 and 1.1,
	 * with 1.1.1 under 1.1.
	 */
	public static void main(String[] args) {
		AdsNodeTagIndex tree = new AdsNodeTagIndex();
		PoiTagIndexPlacement t_0 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0", new AdsNodeTagIndex("0")));
		tree.getChildTags().put(t_0.poiTagIndexKeyPair.key, t_0.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_0_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1", new AdsNodeTagIndex("0.1")));
		t_0.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_0_1.poiTagIndexKeyPair.key, t_0_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_0_1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.1.1", new AdsNodeTagIndex("0.1.1")));
		t_0_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_0_1_1.poiTagIndexKeyPair.key, t_0_1_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_0_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("0.2", new AdsNodeTagIndex("0.2")));
		t_0.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_0_2.poiTagIndexKeyPair.key, t_0_2.poiTagIndexKeyPair.poiTagIndex);
		
		PoiTagIndexPlacement t_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1", new AdsNodeTagIndex("1", 1)));
		tree.getChildTags().put(t_1.poiTagIndexKeyPair.key, t_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1", new AdsNodeTagIndex("1.1", 11)));
		t_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_1.poiTagIndexKeyPair.key, t_1_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_1_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.1", new AdsNodeTagIndex("1.1.1", 111)));
		t_1_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_1_1.poiTagIndexKeyPair.key, t_1_1_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_1_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.1.2", new AdsNodeTagIndex("1.1.2")));
		t_1_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_1_2.poiTagIndexKeyPair.key, t_1_1_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.2", new AdsNodeTagIndex("1.2")));
		t_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_2.poiTagIndexKeyPair.key, t_1_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3", new AdsNodeTagIndex("1.3")));
		t_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3.poiTagIndexKeyPair.key, t_1_3.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.1", new AdsNodeTagIndex("1.3.1")));
		t_1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_1.poiTagIndexKeyPair.key, t_1_3_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2", new AdsNodeTagIndex("1.3.2")));
		t_1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_2.poiTagIndexKeyPair.key, t_1_3_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_2_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.1", new AdsNodeTagIndex("1.3.2.1")));
		t_1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_2_1.poiTagIndexKeyPair.key, t_1_3_2_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_2_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.2", new AdsNodeTagIndex("1.3.2.2")));
		t_1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_2_2.poiTagIndexKeyPair.key, t_1_3_2_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_2_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.2.3", new AdsNodeTagIndex("1.3.2.3")));
		t_1_3_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_2_3.poiTagIndexKeyPair.key, t_1_3_2_3.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_3_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.3.3", new AdsNodeTagIndex("1.3.3")));
		t_1_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_3_3.poiTagIndexKeyPair.key, t_1_3_3.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_4 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.4", new AdsNodeTagIndex("1.4")));
		t_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_4.poiTagIndexKeyPair.key, t_1_4.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_5 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5", new AdsNodeTagIndex("1.5")));
		t_1.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_5.poiTagIndexKeyPair.key, t_1_5.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_1_5_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("1.5.1", new AdsNodeTagIndex("1.5.1")));
		t_1_5.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_1_5_1.poiTagIndexKeyPair.key, t_1_5_1.poiTagIndexKeyPair.poiTagIndex);

		PoiTagIndexPlacement t_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2", new AdsNodeTagIndex("2")));
		tree.getChildTags().put(t_2.poiTagIndexKeyPair.key, t_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_2_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.1", new AdsNodeTagIndex("2.1", 2)));
		t_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_2_1.poiTagIndexKeyPair.key, t_2_1.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_2_2 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.2", new AdsNodeTagIndex("2.2")));
		t_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_2_2.poiTagIndexKeyPair.key, t_2_2.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_2_3 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3", new AdsNodeTagIndex("2.3")));
		t_2.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_2_3.poiTagIndexKeyPair.key, t_2_3.poiTagIndexKeyPair.poiTagIndex);
		PoiTagIndexPlacement t_2_3_1 = new PoiTagIndexPlacement(new PoiTagIndexKeyPair("2.3.1", new AdsNodeTagIndex("2.3.1")));
		t_2_3.poiTagIndexKeyPair.poiTagIndex.getChildTags().put(t_2_3_1.poiTagIndexKeyPair.key, t_2_3_1.poiTagIndexKeyPair.poiTagIndex);
		
		tree.filterByCampaignIds(new HashSet<Integer>(Arrays.asList(1, 11, 111)));

		tree.reduceTreeLevels();

		System.out.println(tree);
	}
	
	/**
	 * Appends this node and its subtree in pre-order and returns the height below it, 0 for a
	 * leaf. Every child map is cleared on the way, so the tree is left flat and reduceTreeLevels
	 * must rebuild it from placements.
	 */
	private int rangePoiTagIndex(List<PoiTagIndexPlacement> placements, String key, int currentLevel) {
		PoiTagIndexPlacement placement = new PoiTagIndexPlacement(new PoiTagIndexKeyPair(key, this));
		placement.currentLevel = currentLevel;
		placements.add(placement);
		
		int childrenLevelAmount = 0;
		if (!getChildTags().isEmpty()) {
			// An empty node with one child is a pass-through: below the root its placement is
			// removed so the child takes its depth; at the root the placement stays and the child
			// starts at depth 1 as in the other branch. Its childrenLevelAmount stays 0.
			if (getChildTags().size() == 1 && contentEmpty()) {
				if (currentLevel > 0) {
					placements.remove(placements.size() - 1);
				} else {
					currentLevel++;
				}
				Entry<String, AdsNodeTagIndex> childTagEntry = (Entry<String, AdsNodeTagIndex>) getChildTags().entrySet().toArray()[0];
				childrenLevelAmount = (childTagEntry.getValue().rangePoiTagIndex(placements, childTagEntry.getKey(), currentLevel));
			} else {
				for (Entry<String, AdsNodeTagIndex> childTagEntry : getChildTags().entrySet()) {
					// Height is one more than the tallest child, so children of heights 0 and 1
					// give 2.
					childrenLevelAmount = Math.max(childrenLevelAmount, childTagEntry.getValue().rangePoiTagIndex(placements, childTagEntry.getKey(), currentLevel + 1));
				}
				childrenLevelAmount++;
				placement.childrenLevelAmount = childrenLevelAmount;
			}
			
			// Children are already recorded in placements; clearing lets reduceTreeLevels refill
			// these same maps with the new layout.
			getChildTags().clear();
		}
		
		return childrenLevelAmount;
	}
	
	/**
	 * Adding to both sets keeps ids the string form of campaignIds; a repeated id changes nothing.
	 */
	public void addCampaignId(Integer id) {
		getCampaignIds().add(id);
		getIds().add(String.valueOf(id));
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Starts from the superclass copy, then gives the clone its own child map with recursively
		// cloned children and its own copies of both sets.
		AdsNodeTagIndex ans = (AdsNodeTagIndex)super.clone();
		
        ans.childTags = new LinkedHashMap<String, AdsNodeTagIndex> ();
        
        if (this.childTags != null) {
            for (Entry<String, AdsNodeTagIndex> e : this.childTags.entrySet()) {
            	AdsNodeTagIndex p = (AdsNodeTagIndex)e.getValue().clone();
            	ans.childTags.put(e.getKey(), p);
            }
        }
        
        // These copies are HashSets, so unlike the TreeSets the getters create they do not iterate
        // in sorted order.
        ans.campaignIds = new HashSet<Integer>(getCampaignIds());
        ans.ids = new HashSet<String>(getIds());
		
		return ans;
	}
	
	@Override
	protected boolean contentEmpty() {
		return getCampaignIds().isEmpty();
	}
	
	/**
	 * Removes the id from this node and every descendant; nodes left empty stay in the tree.
	 */
	public void deleteCampaignId(Integer id) {
		getCampaignIds().remove(id);
		getIds().remove(String.valueOf(id));
		
		Collection<AdsNodeTagIndex> children = getChildTags().values();
        for (AdsNodeTagIndex ninew : children) {
        	ninew.deleteCampaignId(id);
        }
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AdsNodeTagIndex)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		AdsNodeTagIndex a = (AdsNodeTagIndex)o;
		if (!getCampaignIds().equals(a.getCampaignIds())) {
			return false;
		}
		if (!getIds().equals(a.getIds())) {
			return false;
		}
		// Keys are compared as lists, so the same children in a different order make the nodes
		// unequal.
		if (!(new ArrayList<String>(getChildTags().keySet()).equals(new ArrayList<String>(a.getChildTags().keySet())))) {
			return false;
		}
		for (Entry<String, AdsNodeTagIndex> e : getChildTags().entrySet()) {
			// The key lists already match, so each child is compared recursively with its
			// counterpart.
			if (!e.getValue().equals(a.getChildTags().get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @param allowedCampaignIds - campaigns to accept; null or empty for accepting everything 
	 */
	public AdsNodeTagIndex filterByCampaignIds(Set<Integer> allowedCampaignIds) {
		// The top call passes no out-set because the root has no parent to strip ids from; null
		// means the whole tree was pruned.
		return filterByCampaignIds(allowedCampaignIds, null);
	}

	/**
	 * fieldIdReader turns each property name into a numeric id, and fromAdsNodeJsonField consumes
	 * that property's value.
	 */
	public void fromAdsNodeJson(Gson container_gson, JsonReader container_reader, FieldIdReader fieldIdReader) {
		try {
			container_reader.beginObject();
			
			while (container_reader.hasNext()) {
				int fieldId = fieldIdReader.selectName(container_reader);
				fromAdsNodeJsonField(container_gson, container_reader, fieldId);
			}
			container_reader.endObject();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Ids 151, 590 and 439 fill childTags, campaignIds and ids; any other id goes to TagIndex. A
	 * JSON null sets the field to null and must be consumed with nextNull to move the reader on.
	 */
	protected void fromAdsNodeJsonField(Gson container_gson, JsonReader container_reader, int fieldId) {
		try {
			boolean isNotNull = (container_reader.peek() != JsonToken.NULL);
			
			switch (fieldId) {
				case 151: {
					if (isNotNull) {
						
						childTags = 
						(LinkedHashMap<String, AdsNodeTagIndex>)container_gson.getAdapter(new AdsNodeTagIndexchildTagsTypeToken()).read(container_reader);
						
					} else {
						childTags = null;
						container_reader.nextNull();
					}
					break;
				}
				case 590: {
					if (isNotNull) {
						
						// Read straight into the field, so ids is not rebuilt from it.
						campaignIds = 
						(Set<Integer>)container_gson.getAdapter(new AdsNodeTagIndexcampaignIdsTypeToken()).read(container_reader);
						
					} else {
						campaignIds = null;
						container_reader.nextNull();
					}
					break;
				}
				case 439: {
					if (isNotNull) {
						
						ids = 
						(Set<String>)container_gson.getAdapter(new AdsNodeTagIndexidsTypeToken()).read(container_reader);
						
					} else {
						ids = null;
						container_reader.nextNull();
					}
					break;
				}
				default: {
					super.fromJsonFieldTagIndex(container_gson, container_reader, fieldId);
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Lookup only: an unknown key gives null and no child is created.
	 */
	public AdsNodeTagIndex getChildTag(String k) {
		return getChildTag(k, null, -1, null, false);
	}

	/**
	 * Returns a new sorted set of ids from the whole subtree, so changing it does not touch the
	 * tree.
	 */
	public Set<Integer> getAllCampaignIds() {
		Set<Integer> allCampaigns = new TreeSet<Integer>(getCampaignIds());
		for (AdsNodeTagIndex childTagIndex : getChildTags().values()) {
			allCampaigns.addAll(childTagIndex.getAllCampaignIds());
		}
		return allCampaigns;
	}

	public Set<Integer> getCampaignIds() {
		// Created on demand, so the getter never returns null, even after JSON set the field to
		// null.
		if (campaignIds == null) {
			campaignIds = new TreeSet<Integer>();
		}
		return campaignIds;
	}
	
	@Override
	public Map<String, AdsNodeTagIndex> getChildTags() {
		if (childTags == null) {
			childTags = new LinkedHashMap<String, AdsNodeTagIndex>();
		}
		return childTags;
	}
	
	public Set<String> getIds() {
		if (ids == null) {
			ids = new TreeSet<String>();
		}
		return ids;
	}
	
	public AdsNodeTagIndex getOrCreateChildTag(String k, String id, int index, String path) {
		return getChildTag(k, id, index, path, true);
	}

	/**
	 * Campaign ids are unioned; children with a matching key merge recursively, while new keys
	 * take newTags' node object itself, so both trees share that subtree afterwards.
	 */
	public void merge(AdsNodeTagIndex newTags) {
        getCampaignIds().addAll(newTags.getCampaignIds());
        getIds().addAll(newTags.getIds());
        
        for (Entry<String, AdsNodeTagIndex> e : newTags.getChildTags().entrySet()) {
            if (getChildTags().containsKey(e.getKey())) {
            	getChildTags().get(e.getKey()).merge(e.getValue());
            } else {
                getChildTags().put(e.getKey(), e.getValue());
            }
        }
	
	}

	/**
	 * Example with root → 1(1) → 1.1(11) → 1.1.1(111): placements are 1 (depth 1, height 2), 1.1
	 * (depth 2, height 1) and 1.1.1 (depth 3, height 0); 1 goes under the root alone, and 1.1 goes
	 * under the root holding 1.1.1.
	 */
	public void reduceTreeLevels() {
		List<PoiTagIndexPlacement> placements = new ArrayList<PoiTagIndexPlacement>();
		rangePoiTagIndex(placements, null, 0);
		// The root is always first: it is added before any child and is never dropped at depth 0.
		placements.remove(0);//remove root
		
		// Parallel stacks of target maps and the depth of each map's owner; the root's emptied map
		// at depth 0 is never popped, since every placement is deeper.
		List<Map<String, AdsNodeTagIndex>> childTagsLevels = new ArrayList<Map<String,AdsNodeTagIndex>>(MAX_TREE_LEVEL_AMOUNT);
		List<Integer> currentLevels = new ArrayList<Integer>(MAX_TREE_LEVEL_AMOUNT);
		childTagsLevels.add(getChildTags());
		currentLevels.add(0);
		int baseLevel = 0;
		for (PoiTagIndexPlacement placement : placements) {
			//work top-down
			while (placement.currentLevel <= currentLevels.get(baseLevel)) {
				childTagsLevels.remove(baseLevel);
				currentLevels.remove(baseLevel);
				baseLevel--;
			}
			// A tall node is never opened as a container, so its descendants land in the current
			// map; the node itself is kept only if it holds campaigns.
			if (placement.childrenLevelAmount >= MAX_TREE_LEVEL_AMOUNT) {
				if (!placement.poiTagIndexKeyPair.poiTagIndex.contentEmpty()) {//skip empty leaves
					childTagsLevels.get(baseLevel).put(placement.poiTagIndexKeyPair.key, placement.poiTagIndexKeyPair.poiTagIndex);
				}
			} else {
				childTagsLevels.get(baseLevel).put(placement.poiTagIndexKeyPair.key, placement.poiTagIndexKeyPair.poiTagIndex);
				// Height 1: its leaf children follow next in placements and go into its own map.
				if (placement.childrenLevelAmount > 0) {
					childTagsLevels.add(placement.poiTagIndexKeyPair.poiTagIndex.getChildTags());
					currentLevels.add(placement.currentLevel);
					baseLevel++;
				}
			}
		}
		
		// While the root has a single child, the root's children are replaced by that child's
		// children; the child's own campaign ids are not carried over.
		while (getChildTags().size() == 1) {
			AdsNodeTagIndex child = (AdsNodeTagIndex) getChildTags().values().toArray()[0];
			getChildTags().clear();
			getChildTags().putAll(child.getChildTags());
		}
	}

	@Override
	protected void resortChildTags(Collection<String> sortedTagIds) {
        LinkedHashMap<String, AdsNodeTagIndex> childCopy = new LinkedHashMap<String, AdsNodeTagIndex>();
        for (String cid : sortedTagIds) {
        	childCopy.put(cid, getChildTags().get(cid));
        }
		childTags = childCopy;
	}

	/**
	 * Copies the given ids into both sets; the argument set itself is not kept.
	 */
	public void setCampaignIds(Set<Integer> campaignIds) {
		getCampaignIds().clear();
		getCampaignIds().addAll(campaignIds);
		getIds().clear();
		for (Integer id : campaignIds) {
			getIds().add(String.valueOf(id));
		}
	}

	public void toAdsNodeJson(Gson container_gson, JsonWriter container_writer, IndexWriter iw) {
		try {
			container_writer.beginObject();
			
			toAdsNodeJsonBody(container_gson, container_writer, iw);
			
			container_writer.endObject();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Writes the fields under 590, 439 and 151, the ids fromAdsNodeJsonField reads, then
	 * TagIndex's properties; the fields are passed directly rather than through the lazy getters.
	 */
	protected void toAdsNodeJsonBody(Gson container_gson, JsonWriter container_writer, IndexWriter iw) {
		try {
			if (this != campaignIds) {
				iw.writeName(container_writer, 590);
				
				AdapterLookup.adapterFor(container_gson, new AdsNodeTagIndexcampaignIdsTypeToken(), campaignIds).write(container_writer, campaignIds);
				
			}
			if ((this != ids)) {
				iw.writeName(container_writer, 439);
				
				AdapterLookup.adapterFor(container_gson, new AdsNodeTagIndexidsTypeToken(), ids).write(container_writer, ids);
			}
			
			if ((Object) this != childTags) {
				iw.writeName(container_writer, 151);
				
				AdapterLookup.adapterFor(container_gson, new AdsNodeTagIndexchildTagsTypeToken(), childTags).write(container_writer, childTags);
				
			}
			
			super.toJsonBodyTagIndex(container_gson, container_writer, iw);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String toString() {
		// Campaign ids are appended only when the node has any.
		return super.toString()
				+ 
				(contentEmpty() ? "" : "\ncampaignIds: " + getCampaignIds());
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Pairs a node with its key so a flattened node can be put back into a map under the same key.
	 */
	static class PoiTagIndexKeyPair {
		AdsNodeTagIndex poiTagIndex;
		String key;
		
		PoiTagIndexKeyPair() {
		}
		
		public PoiTagIndexKeyPair(String key, AdsNodeTagIndex poiTagIndex) {
			this.poiTagIndex = poiTagIndex;
			this.key = key;
		}
	}
	
	static class PoiTagIndexPlacement {
		AdsNodeTagIndex.PoiTagIndexKeyPair poiTagIndexKeyPair;
		/**
		 * Height below the node, set only for nodes with campaigns or several children and
		 * otherwise 0.
		 */
		int childrenLevelAmount;
		/**
		 * Depth in the flattened tree, root at 0; pass-through nodes add no level.
		 */
		int currentLevel;
		
		public PoiTagIndexPlacement(AdsNodeTagIndex.PoiTagIndexKeyPair poiTagIndexKeyPair) {
			this.poiTagIndexKeyPair = poiTagIndexKeyPair;
		}
		
		@Override
		public String toString() {
			return "key: " + poiTagIndexKeyPair.key
					+ ", id: " + poiTagIndexKeyPair.poiTagIndex.getDictionaryNodeId()
					+ ", childrenLevelAmount: " + childrenLevelAmount
					+ ", currentLevel: " + currentLevel
					;
		}
	}
	
}
