/*
 * Moves a node out of its parent pane into its own always-on-top utility window, and puts it back
 * when that window is closed. fire() removes the node, inserts replace at the same index if it is
 * set, wraps the node in an anchored root, and opens the stage. Listeners on the stage store its
 * size and position, so the next fire() reopens it there. The open action runs before the move and
 * the close action after the node is restored; the button constructors use these to hide the
 * button and show it again.
 */
package de.pelvera.stuttgart.weldanor2.utils;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Maximizer {

	private final Node node;
	private Node replace;
	
	private double width = 100;
	private double height = 100;
	/**
	 * A value of -1 means no position is stored yet, so fire() keeps the centred placement. The
	 * stage listeners overwrite it.
	 */
	private double x = -1;
	private double y = -1;
	
	private Runnable openAction;
	private Runnable closeAction;
	private StringProperty title;
	
	public Maximizer(Node node, double width, double height, StringProperty name) {
		this.node = node;
		this.width = width;
		this.height = height;
		this.title = name;
	}
	
	public Maximizer(Node node, double width, double height) {
		this(node, width, height, new SimpleStringProperty(""));
	}
	
	/**
	 * Should have the name in the node
	 */
	public Maximizer(Node node, double width, double height, Button button) {
		this(node, width, height, new SimpleStringProperty(""));
		// While the window is open the button is hidden, so its click, which calls fire(), cannot
		// detach the node twice.
		this.setOpenAction(() -> button.setVisible(false));
		this.setCloseAction(() -> button.setVisible(true));
		button.setOnAction((e) -> fire());
		
	}
	
	/**
	 * Should have the name in the Stringproperty
	 */
	public Maximizer(Node node, double width, double height, Button button, StringProperty name) {
		this(node, width, height, name);
		this.setOpenAction(() -> button.setVisible(false));
		this.setCloseAction(() -> button.setVisible(true));
		button.setOnAction((e) -> fire());
		
	}
	
	public void fire() {
		if(openAction != null) {
			try {
				openAction.run();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Precondition: the node must currently have a Pane as its parent. Otherwise the cast
		// fails, or there is a NullPointerException when it has no parent.
		Pane parent = (Pane) node.getParent();
		int index = parent.getChildren().indexOf(node);
		parent.getChildren().remove(node);
		if (replace != null)
			parent.getChildren().add(index, replace);
		// Adding the node to the new AnchorPane moves it out of any other parent. The zero anchors
		// on all four sides stretch it to fill the window.
		AnchorPane root = new AnchorPane(node);
		AnchorPane.setBottomAnchor(node, 0.0);
		AnchorPane.setTopAnchor(node, 0.0);
		AnchorPane.setLeftAnchor(node, 0.0);
		AnchorPane.setRightAnchor(node, 0.0);
		root.setPrefWidth(width);
		root.setPrefHeight(height);
		Stage stage = new Stage(StageStyle.UTILITY);
		
		stage.setScene(new Scene(root));
		stage.setAlwaysOnTop(true);
		// Centring is only the default. A position stored from an earlier window overrides it.
		stage.centerOnScreen();
		stage.titleProperty().bind(title);
		if (x != -1)
			stage.setX(x);
		if (y != -1)
			stage.setY(y);
		stage.show();
		
		stage.setOnCloseRequest((e) -> {
			
			if (replace != null)
				parent.getChildren().remove(replace);
			// Math.min clamps the stored index if the parent lost children in the meantime. For
			// example, index 5 with 3 children left appends at 3.
			parent.getChildren().add(Math.min(parent.getChildren().size(),index), node);
			if(closeAction != null) {
				try {
					closeAction.run();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		stage.widthProperty().addListener((observable, oldValue, newValue) -> width = newValue.doubleValue());
		stage.heightProperty().addListener((observable, oldValue, newValue) -> height = newValue.doubleValue());
		stage.xProperty().addListener((observable, oldValue, newValue) -> x = newValue.doubleValue());
		stage.yProperty().addListener((observable, oldValue, newValue) -> y = newValue.doubleValue());
	}

	public void setOpenAction(Runnable action) {
		this.openAction = action;
	}
	
	public void setCloseAction(Runnable action) {
		this.closeAction = action;
	}
}
