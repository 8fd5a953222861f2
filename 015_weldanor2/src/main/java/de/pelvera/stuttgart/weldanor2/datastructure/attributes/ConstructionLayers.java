package de.pelvera.stuttgart.weldanor2.datastructure.attributes;

import de.pelvera.stuttgart.weldanor2.datastructure.ConstructionLayer;

import java.util.ArrayList;

/** The layers of a surface's construction, from outside to inside. */
public class ConstructionLayers extends ArrayList<ConstructionLayer> {

	private static final long serialVersionUID = 6201245335172460917L;
}
