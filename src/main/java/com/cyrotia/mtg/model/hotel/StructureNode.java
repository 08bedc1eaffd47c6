package com.cyrotia.mtg.model.hotel;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a destination's tree, holding its child nodes.
 */
public class StructureNode extends Node {

	private List<StructureNode> structureNodes = new ArrayList<StructureNode>();

	public List<StructureNode> getStructureNodes() {
		return structureNodes;
	}
}
