/*
 * Contract for usage tree nodes: each supplies its editor, loads its values into it, and adds or
 * removes child usage types in its own model.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import javafx.scene.Node;

public interface TreeElement {

  public void updateValues();

  public Node getEditor();

  public void addUsageType(ZoneUsageType type);

  public void deleteUsage(ZoneUsageType type);

}
