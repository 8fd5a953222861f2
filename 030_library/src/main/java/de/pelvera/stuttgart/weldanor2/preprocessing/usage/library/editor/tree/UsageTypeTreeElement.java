/*
 * Tree node wrapping one ZoneUsageType, labelled with its id and edited through the controller's
 * zone usage type editor. Types added under it become sub usage types, each with a link back to
 * this type.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorController;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import javafx.scene.Node;

public class UsageTypeTreeElement implements TreeElement {

  private ZoneUsageType type;
  private UsageEditorController controller;

  public UsageTypeTreeElement(final ZoneUsageType type, final UsageEditorController controller) {
    this.type = type;
    this.controller = controller;
  }

  @Override
  public Node getEditor() {
    return controller.getZoneUsageTypeEditor().getParent();
  }

  @Override
  public String toString() {
    return type.getId();
  }

  @Override
  public void updateValues() {
    controller.getZoneUsageTypeEditor().updateValues(type);
  }

  public ZoneUsageType getType() {
    return type;
  }

  @Override
  public void addUsageType(final ZoneUsageType type) {
    this.type.getSubUsageTypes().add(type);
    // The back link is what deleteUsage later uses to find the list that owns the type.
    type.setParentUsageType(this.type);
  }

  @Override
  public void deleteUsage(final ZoneUsageType type) {
    // The type is removed from its own recorded parent, not from this.type, so a type without a
    // parent, such as one added at library level, throws here.
    if (type.getParentUsageType() == null) {
      throw new IllegalStateException("Type has no parent, cannot be deleted");
    }
    type.getParentUsageType().getSubUsageTypes().remove(type);
  }

}
