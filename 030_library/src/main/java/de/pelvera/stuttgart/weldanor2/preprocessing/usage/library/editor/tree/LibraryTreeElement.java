/*
 * Root tree node for a whole building usage library. It shows the library name, edits through the
 * controller's library parameter editor, and adds or deletes usage types in the library's
 * top-level list.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorController;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.BuildingUsageLibrary;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import java.util.Objects;

import javafx.scene.Node;

public class LibraryTreeElement implements TreeElement {

  private BuildingUsageLibrary lib;
  private UsageEditorController controller;

  public LibraryTreeElement(final BuildingUsageLibrary lib, final UsageEditorController controller) {
    // Null arguments fail here with a NullPointerException, so the methods below need no null
    // checks.
    this.lib = Objects.requireNonNull(lib);
    this.controller = Objects.requireNonNull(controller);
  }

  @Override
  public Node getEditor() {
    return controller.getLibraryParameterEditor().getParent();
  }

  @Override
  public String toString() {
    return lib.getName();
  }

  @Override
  public void updateValues() {
    controller.getLibraryParameterEditor().updateValues(lib);
  }

  @Override
  public void addUsageType(final ZoneUsageType type) {
    // No parent link is set here, so types added at library level are ones that
    // UsageTypeTreeElement.deleteUsage rejects.
    lib.getZoneUsageTypes().add(type);
  }

  @Override
  public void deleteUsage(final ZoneUsageType type) {
    lib.getZoneUsageTypes().remove(type);
  }

}
