/*
 * Builds a context menu of text rows, titles, separators, key-value rows and submenus, shown
 * relative to the node given at construction. Items appear in the order they are added until clear
 * removes them all.
 */
package de.brideza.weldanor.viewer;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class PopupMenu {

	private ContextMenu cm;
	private Node screenNode;
	
	public PopupMenu(Node screenNode) {
		cm = new ContextMenu();
		this.screenNode = screenNode;
	}

	/**
	 * x and y are screen coordinates, as ContextMenu.show expects.
	 */
	public void show(double x, double y) {
		cm.show(screenNode, x, y);
	}
	
	public void hide() {
		cm.hide();
	}
	
	public void clear() {
		cm.getItems().clear();
	}
	
	public void addLine(String line) {
        final CustomMenuItem mi = new CustomMenuItem(new Label(line));
        cm.getItems().add(mi);
	}

	public void addSeparatorLine() {
		cm.getItems().add(new SeparatorMenuItem());
	}
	
	public void addTitle(String title) {
		Text l = new Text(title);
		Font f = Font.font("Verdana", FontWeight.BOLD, FontPosture.ITALIC, 14);
		l.setFont(f);
		final CustomMenuItem mi = new CustomMenuItem(l);
        cm.getItems().add(mi);
	}
	
	public void addKeyValuePair(String key, String value) {
		final CustomMenuItem mi = new CustomMenuItem();
		Label l1 = new Label(key + ":   ");
		l1.setAlignment(Pos.CENTER_LEFT);
		Label l2 = new Label(value);
		l2.setAlignment(Pos.CENTER_RIGHT);
		// BorderPane's arguments are center, top, right, bottom, left, so the key sits on the
		// left, the value on the right and the center stays empty.
		BorderPane pane = new BorderPane(null, null, l2, null, l1);
		mi.setContent(pane);
        cm.getItems().add(mi);
	}
	
	/**
	 * Appends the submenu's menu item to this menu and returns the SubMenu object itself.
	 */
	public SubMenu addSubMenu(String text) {
		SubMenu menu = new SubMenu(text);
		cm.getItems().add(menu.getSubMenu());
		return menu;
	}
}
