package de.brideza.weldanor.viewer;

import javafx.scene.Group;

/** The group that holds the whole viewed world, so that it is moved and turned as one. */
public class Xform extends Group {
}
