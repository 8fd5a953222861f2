package de.brideza.weldanor.viewer;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class SubMenu {

    private Menu subMenu;

    public SubMenu(String title) {
        this.subMenu = new Menu(title);
    }

    protected Menu getSubMenu() {
        return subMenu;
    }

    /**
     * Add a single line to the popup menu
     * Note that the popup menu needs be shown, created or renewed to show the new line
     *
     * @param line The line to be added
     */
    public void addLine(final String line) {
        // Callable from any thread: on the FX thread the line is added at once, otherwise it is
        // queued and appears later.
        if (Platform.isFxApplicationThread()) {
            subMenu.getItems().add(new CustomMenuItem(new Label(line)));
            return;
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CustomMenuItem mi = new CustomMenuItem(new Label(line));
                subMenu.getItems().add(mi);
            }
        });
    }

    /**
     * Add a simple separation line to the popup menu. Separation lines can be used to divide larger chunks of informations
     */
    public void addSeparatorLine() {
        // Unlike addLine, this changes the item list directly on the calling thread.
        subMenu.getItems().add(new SeparatorMenuItem());
    }

    /**
     * Add a title line to the popup menu
     *
     * @param title The title to be added to the menu
     */
    public void addTitle(String title) {
        Text l = new Text(title);
        Font f = Font.font("Verdana", FontWeight.BOLD, FontPosture.ITALIC, 14);
        l.setFont(f);
        CustomMenuItem mi = new CustomMenuItem(l);
        // Unlike addLine, this changes the item list directly on the calling thread.
        subMenu.getItems().add(mi);
    }

    /**
     * Add a key-value pair line to the popup menu, the key will be displayed left and the value string right
     *
     * @param key   The key string
     * @param value The value string
     */
    public void addKeyValuePair(String key, String value) {
        CustomMenuItem mi = new CustomMenuItem();
        // The trailing spaces keep a gap between the key and a long value.
        Label l1 = new Label(key + ":   ");
        l1.setAlignment(Pos.CENTER_LEFT);
        Label l2 = new Label(value);
        l2.setAlignment(Pos.CENTER_RIGHT);
        // The BorderPane argument order is center, top, right, bottom, left, so the value sits
        // right and the key left.
        BorderPane pane = new BorderPane(null, null, l2, null, l1);
        mi.setContent(pane);
        subMenu.getItems().add(mi);
    }

}
