/*
 * Shows each TreeElement by its text and gives it a context menu to add or delete zone usage
 * types. Add builds a ZoneUsageType, passes it to the element's addUsageType, then appends a
 * matching child tree node and selects it. Delete asks the parent node's element to remove the
 * usage type from its model, then detaches the tree node. One menu is built lazily per cell and
 * reused for every item the cell shows.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.tree;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor.UsageEditorController;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.ZoneUsageType;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

/**
 * This tree cell contains the context menu to allow adding/removing usage types
 * to the selected list, and falls back to a normal tree cell for the rest
 */
public class FunctionTreeCell extends TreeCell<TreeElement> {

  private ContextMenu contextMenu;

  private UsageEditorController controller;
  private MenuItem delete;

  public FunctionTreeCell(final UsageEditorController controller) {
    this.controller = controller;
  }

  @Override
  protected void updateItem(final TreeElement item, final boolean empty) {
    super.updateItem(item, empty);
    if (empty) {
      setText(null);
      setContextMenu(null);
    } else {
      setText(item.toString());
      // This call must come before the delete item is disabled below, because the delete field is
      // only assigned while the menu is being built.
      setContextMenu(getCustomContextMenu());
      // Only allow deletion of usage types, not the base library
      delete.setDisable(item instanceof LibraryTreeElement);
    }
  }

  private ContextMenu getCustomContextMenu() {
    if (contextMenu == null) {
      final MenuItem add = new MenuItem("Add");
      add.setOnAction(ae -> {
        final TreeElement item = getItem();
        if (item == null) {
          return;
        }

        // Every added type gets the same fixed id, since getInput returns a constant.
        final String name = getInput();

        final ZoneUsageType type = new ZoneUsageType();
        type.setId(name);
        // The model is changed first; the new tree node then wraps the same type object, so the
        // tree and the model stay in step.
        item.addUsageType(type);

        final TreeItem<TreeElement> treeItem = new TreeItem<>(new UsageTypeTreeElement(type, controller));
        getTreeItem().getChildren().add(treeItem);
        getTreeView().getSelectionModel().select(treeItem);
      });

      delete = new MenuItem("Delete");
      delete.setOnAction(ae -> {
        final TreeElement item = getItem();
        if (item == null) {
          return;
        }

        if (item instanceof UsageTypeTreeElement) {
          // For a library parent this removes the type from the top-level list; for a usage type
          // parent it removes the type from the sub list of its recorded parent.
          getTreeItem().getParent().getValue().deleteUsage(((UsageTypeTreeElement) item).getType());
          getTreeItem().getParent().getChildren().remove(getTreeItem());
        } else {
          // Reached only when Delete is used on a library element, which updateItem normally
          // prevents by disabling the item.
          throw new IllegalStateException("Delete item is not a usage zone");
        }
      });

      contextMenu = new ContextMenu(add, delete);
    }
    return contextMenu;
  }

  private String getInput() {
    return "New Zone Usage Type";
  }

}
