/*
 * Pairs a TNode tree of ids with a map from id to StructureNode, and offers static walks over that
 * tree: flattening it into node lists or id-only copies, grouping nodes by level, and rendering
 * nested XML. Each walk starts at the root's children, so the root TNode itself is never emitted,
 * and each child id is looked up through getNodes().
 */
package com.cyrotia.model;

import com.cyrotia.mtg.model.misc.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeTree {

	private String		 			id;
	private TNode					tree;
	private Map<String, StructureNode> 	nodes;
	
	/**
	 * Pre-order walk: each node is added before its children, and an id absent from the map adds a
	 * null entry.
	 */
	private static void addNodesInList(NodeTree nodeTree, List <TNode> tn,
											List<StructureNode> sn) {
		if (tn == null) return;
		for (TNode t : tn) {
			sn.add(nodeTree.getNodes().get(t.getId()));
			addNodesInList(nodeTree, t.getTnodes(),sn);
		}
	}
	/**
	 * Copies only id and data into fresh TNodes, so the flat list keeps no child links.
	 */
	private static void addTNodesInList(NodeTree nodeTree, List <TNode> tn,
											List<TNode> sn) {
		if (tn == null) return;
		for (TNode t : tn) {
			TNode tc = new TNode();
			tc.setId(t.getId());
			tc.setData(t.getData());
			sn.add(tc);
			addTNodesInList(nodeTree, t.getTnodes(),sn);
		}
	}
	/**
	 * Returns null for a null tree but an empty list when the root has no children; the root is
	 * read from the field directly, not through getTree, so it must already be set.
	 */
	public static List<StructureNode> makeNodeList(NodeTree nodeTree) {
		if (nodeTree == null) return null;
		List<StructureNode> sn = new ArrayList<StructureNode>();
		addNodesInList(nodeTree, nodeTree.tree.getTnodes(),sn);
		return sn;
	}
	public static List<TNode> makeTreeList(NodeTree nodeTree) {
		if (nodeTree == null) return null;
		List<TNode> sn = new ArrayList<TNode>();
		addTNodesInList(nodeTree, nodeTree.tree.getTnodes(),sn);
		return sn;
	}
	/**
	 * For "a:b:c:d" the split gives four parts; the loop builds ":b", ":b:c", ":b:c:d" and stores
	 * them from the end, returning [":b:c:d", ":b:c", ":b"]. The first segment is dropped and
	 * every entry keeps a leading colon. Fewer than three parts returns the whole path as the only
	 * element.
	 */
	public static String[] pathToBackArr(String path) {
		if (path == null) return null;
		String[] all = path.split(":");
		if (all.length < 3) return new String[] {path};
		String[] res = new String[all.length-1];
		int i = res.length-1;
		String work = "";
		for (int j=1; j<all.length; j++) {
			res[i--] = work + ":" + all[j];
			work = res[i+1];
		}
		return res;
	}
	/**
	 * Fills out with lists of StructureNodes under keys "l_" plus the level, a "parents" map from
	 * each node to its parent StructureNode, and "maxLevel" holding the largest level seen,
	 * counted from 0. Top-level nodes come in with a null sPrn and get no parents entry.
	 */
	public static void prepareNodesForCopy(NodeTree nodeTree,
										   List <TNode> tn, TNode tnPrn,
										   StructureNode sPrn,
										   Map<String, Object> out) {
		if (tn == null) return;
		for (TNode t : tn) {
			StructureNode sn = nodeTree.getNodes().get(t.getId());
			List lst = (List) out.get("l_"+sn.getLevel());
			if (lst == null) {
				lst = new ArrayList<StructureNode>();
				out.put("l_"+sn.getLevel(), lst);
			}
			lst.add(sn);
			if (sPrn != null) {
				Map<StructureNode, StructureNode> parents = (Map) out.get("parents");
				if (parents == null) {
					parents = new HashMap<StructureNode, StructureNode>();
					out.put("parents", parents);
				}
				parents.put(sn, sPrn);
			}
			Integer maxLevel = out.get("maxLevel") == null?0:(Integer) out.get("maxLevel");
			if (maxLevel < sn.getLevel()) maxLevel = sn.getLevel();
			out.put("maxLevel", maxLevel);
			prepareNodesForCopy(nodeTree, t.getTnodes(), t,sn,out);
		}
	}
	public static String sNodeToXML(StructureNode node, List<Language> langs, String innerBody) {
		StringBuffer sb = new StringBuffer();
		sb.append("<snode path=\"" + (node.getPath() == null?"":node.getPath()) +
				"\" id=\"" + node.getId() +
				"\" type=\"" + node.getType() +
				"\" key=\"" + (node.getKey() == null?"":node.getKey()) +
				"\" extId=\"" + (node.getExtendedNodeId() == null?"":node.getExtendedNodeId()) +
				"\" href=\"" + (node.getHref() == null?"":node.getHref()) +
				"\">");
		// Images are written only when the list is non-empty, with num giving their count; each
		// image holds one self-closing element per FileTarget key carrying that file's size and
		// url.
		if (node.getImages() != null && node.getImages().size() > 0) {
			sb.append("<images num=\"" + node.getImages().size() + "\">");
			for (ImageFile imf : node.getImages()) {
				sb.append("<image>");
				for (FileTarget t : imf.getFiles().keySet()) {
					TransferFile tf = imf.getFiles().get(t);
					sb.append("<tagret name=\"" + t.name() + "\" size=\"" + tf.getSize()
								+ "\" url=\""+ tf.getUrl() + "\" />");
				}
				sb.append("</image>");
			}
			sb.append("</images>");
		}
		// One name and one description element is written per requested language, in list order; a
		// missing description leaves its element empty.
		for (Language l : langs) {
			sb.append("<name language=\"" + l.name() + "\">");
			sb.append(node.getName().get(l));
			sb.append("</name>");
			sb.append("<description language=\"" + l.name() + "\">");
			String txt = node.getDescription().get(l);
			if (txt != null) {
				// closes <br> tags so the result stays well-formed
				txt = txt.replaceAll("<br>", "<br></br>");
				sb.append(txt);
			}
			sb.append("</description>");
		}
		if (innerBody != null && innerBody.length() > 0) sb.append(innerBody);
		sb.append("</snode>");
		return sb.toString();
	}
	public static String toXMLString(NodeTree nodeTree, List<Language> langs, String rootTag) {
		StringBuffer sb = new StringBuffer();
		if (rootTag != null) sb.append("<" + rootTag + ">");
		toXMLString(nodeTree, nodeTree.tree.getTnodes(), langs, sb);
		if (rootTag != null) sb.append("</" + rootTag + ">");
		return sb.toString();
	}
	/**
	 * Children are rendered into their own buffer first, so a node's nested snodes element ends up
	 * inside its snode before the closing tag; an empty or null child list writes no snodes
	 * element at all.
	 */
	private static void toXMLString(NodeTree nodeTree, List <TNode> tn, List<Language> langs, StringBuffer sb) {
		if (tn == null || tn.size() == 0) return;
		sb.append("<snodes>");
		for (TNode t : tn) {
			StringBuffer isb = new StringBuffer();
			toXMLString(nodeTree, t.getTnodes(),langs,isb);
			sb.append(sNodeToXML(nodeTree.getNodes().get(t.getId()), langs, isb.toString()));
		}
		sb.append("</snodes>");
	}
	public String getId() {
		return id;
	}
	public Map<String, StructureNode> getNodes() {
		if (nodes == null) {
			nodes = new HashMap<String, StructureNode>();
		}
		return nodes;
	}
	public TNode getTree() {
		if (tree == null) {
			tree = new TNode();
		}
		return tree;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNodes(Map<String, StructureNode> nodes) {
		this.nodes = nodes;
	}
	public void setTree(TNode tree) {
		this.tree = tree;
	}
	
}
