/*
 * Connects the charts tab's FXML controls to whichever Graphic is selected in the combo box:
 * choosing a graphic puts its root pane into graphContent, refreshes it and rebuilds the parameter
 * controls from its boolean and number properties. Every graphic's boolean, string and number
 * properties carry one shared listener that triggers forceRefresh, and listen toggles that
 * listener for all graphics at once. The live button, the visible flag and the refresh button each
 * lead back to a refresh of the current graphic, and export methods hand its root pane to UtilsIO.
 */
package eu.weldanor.graphics.charts;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldDoublePending;
import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldIntegerPending;
import de.pelvera.stuttgart.weldanor2.controls.RadioToggleGroup;
import de.pelvera.stuttgart.weldanor2.controls.RadioToggleGroupBoolean;
import de.pelvera.stuttgart.weldanor2.utils.UtilsIO;

import eu.weldanor.graphics.TabController;

import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TabChartsController extends TabController<Graphic<?>> implements Initializable {

	@FXML
	private ToggleButton liveDisplayButton, showValuesToggleButton, hideValuesToggleButton;
	@FXML
	private Button refreshButton;
	@FXML
	private VBox root, parametersBox;
	@FXML
	private ComboBox<Graphic<?>> comboBox;
	@FXML
	private HBox content;

	@FXML
	private StackPane graphContent;

	private List<String> stringList;

	/**
	 * Shared by all graphics so listen(false) can remove exactly the instance that listen(true)
	 * added.
	 */
	private ChangeListener<? super Object> listener = (ob, ol, ne) -> forceRefresh(); 

	private RadioToggleGroup<Boolean> showHideGroup;

	public TabChartsController() {
		visible.addListener((ob, ol, ne) -> {
			if (ne)
				refresh();
		});
	}

	@Override
	public void initialize(URL url, ResourceBundle resources) {
		this.choiceComboBox = comboBox;
		this.mainVBox = root;

		root.setDisable(true);

		stringList = new ArrayList<>();

		liveDisplayButton.setSelected(true);
		refreshButton.setOnAction(e -> current().refresh());
		liveDisplayButton.selectedProperty().addListener((ob,ol,ne)->{
			refresh();
		});

		// Runs on every selection change: the new graphic's pane replaces the previous one before
		// the options are rebuilt for it, and the old graphic is passed along so its bindings can
		// be released.
		comboBox.getSelectionModel().selectedItemProperty().addListener((ob, ol, ne) -> {
			graphContent.getChildren().clear();
			graphContent.getChildren().add(ne.getRootPane());
			refresh();
			refreshOptionsPane(ol, ne);
		});

		showHideGroup = new RadioToggleGroupBoolean(showValuesToggleButton, hideValuesToggleButton);
		showHideGroup.setValue(false);
		showHideGroup.valueProperty().addListener((ob,ol,ne)->current().formatBars());
	}

	/**
	 * The listener is detached first so property changes made during the forced refresh don't call
	 * forceRefresh again, then reattached once the refresh is done.
	 */
	public void forceRefresh() {
		listen(false);
		current().forceRefresh();
		refresh();
		listen(true);
	}
	
	@Override
	public void run() {
		// Skipped while no results are held, so an empty graphic is neither refreshed nor
		// formatted.
		if (!empty.get()) {
			current().refresh();
			current().formatBars();
		}
	}

	private void refreshOptionsPane(Graphic<?> older, Graphic<?> current) {
		// The old graphic is null on the first selection, so there is nothing to unbind then;
		// unbinding matters because the toggle would otherwise keep writing into the previous
		// graphic's property.
		if (older != null)
			showValuesToggleButton.selectedProperty().unbindBidirectional(older.showValuesProperty());
		showValuesToggleButton.selectedProperty().bindBidirectional(current.showValuesProperty());
		showHideGroup.setValue(current.isShowValues());

		parametersBox.getChildren().clear();

		current.getBooleanPropertyList().forEach(pair -> parametersBox.getChildren().add(createField(pair.v1, pair.v2, pair.property)));
		current.getNumberPropertyList().forEach(pair -> parametersBox.getChildren().add(createField(pair.name, pair.property, pair.auto, pair.places.get())));
		
	}

	/**
	 * Returns an HBox of label then text field; the overload with auto relies on the text field
	 * being child 1. A property that is neither DoubleProperty nor IntegerProperty gets a text
	 * field with no editor linked.
	 */
	private HBox createField(String title, Property<Number> prop, int places) {
		TextField tf = new TextField(String.valueOf(prop.getValue()));
		tf.setPrefWidth(70);
		tf.setStyle("-fx-background-radius: 0;");
		if (prop instanceof DoubleProperty) {
			PropertyEditorTextFieldDoublePending dtf = new PropertyEditorTextFieldDoublePending(tf, places);
			dtf.linkTo((DoubleProperty) prop);
		} else if (prop instanceof IntegerProperty) {
			PropertyEditorTextFieldIntegerPending itf = new PropertyEditorTextFieldIntegerPending(tf);
			itf.linkTo((IntegerProperty) prop);
		}
		HBox hb = new HBox(new Label(title), tf);
		hb.setSpacing(5);
		hb.setAlignment(Pos.CENTER);
		return hb;
	}

	private HBox createField(String title, Property<Number> prop, BooleanProperty auto, int places) {
		HBox hb = createField(title, prop, places);
		if (auto != null) {
			ToggleButton tb = new ToggleButton("auto");
			tb.setSelected(auto.get());
			tb.selectedProperty().bindBidirectional(auto);
			// While the auto toggle is selected, the value field is disabled.
			hb.getChildren().get(1).disableProperty().bind(tb.selectedProperty());
			hb.getChildren().add(tb);
		}
		return hb;
	}

	/**
	 * Only the left toggle is bound to the property; the right one starts as its complement, and
	 * the group then keeps the pair exclusive, so selecting right sets the property to false.
	 */
	private HBox createField(String left, String right, BooleanProperty leftProp) {
		ToggleButton tb1 = new ToggleButton(left);
		ToggleButton tb2 = new ToggleButton(right);
		tb1.setStyle("-fx-background-radius: 10 0 0 10;");
		tb2.setStyle("-fx-background-radius: 0 10 10 0;");
		tb1.setPrefWidth(80);
		tb2.setPrefWidth(80);
		new RadioToggleGroupBoolean(tb1, tb2);
		tb1.setSelected(leftProp.get());
		tb2.setSelected(!leftProp.get());
		tb1.selectedProperty().bindBidirectional(leftProp);

		HBox hb = new HBox(tb1, tb2);
		hb.setSpacing(5);
		hb.setAlignment(Pos.CENTER);
		return hb;
	}

	@Override
	public void addGraphic(Graphic<?>... graphic) {
		super.addGraphic(graphic);
		// Attaches the refresh listener to the properties of every graphic in the combo box, not
		// only the ones just added.
		listen(true);
		for(Graphic<?> g : graphic)
			g.setController(this);
	}

	private void listen(boolean b) {
		comboBox.getItems().forEach(graph -> {
			graph.getBooleanPropertyList().forEach(b ? e -> e.property.addListener(listener) : e -> e.property.removeListener(listener));
			graph.getStringPropertyList().forEach(b ? e -> e.property.addListener(listener) : e -> e.property.removeListener(listener));
			graph.getNumberPropertyList().forEach(b ? e -> e.property.addListener(listener) : e -> e.property.removeListener(listener));
		});
	}
	
	public boolean isLive() {
		return liveDisplayButton.selectedProperty().get();
	}

	@Override
	public void resetResults() {
		for (Graphic<?> graph : comboBox.getItems())
			graph.reset();
		// Clears the list in place, so a list given through setStringList is emptied for its owner
		// too.
		stringList.clear();
	}

	public void disableLive(boolean b) {
		liveDisplayButton.setDisable(b);
	}

	public void add(String gmlId) {
		stringList.add(gmlId);
	}

	@Override
	public void exportPNG(Path directory) {
		UtilsIO.exportPNG(directory.resolve(current().toString() + ".png").toFile(), current().getRootPane());
	}

	public void exportPNG(Path directory, double width, double height) {
		exportPNG(directory, width, height, new SnapshotParameters());
	}

	public void exportPNG(Path directory, double width, double height, SnapshotParameters snapshotParameter) {
		VBox v = new VBox(current().getRootPane()); // VBox qui prend les dimensions de la graphique a exporter
		// Creating a Scene gives the detached VBox a scene for the snapshot.
		new Scene(v);
		v.setMinSize(width, height);

		UtilsIO.exportPNG(directory.resolve(current().toString() + ".png").toFile(), v, snapshotParameter);

		// Putting the root pane in the VBox took it out of graphContent, since a JavaFX node has
		// one parent, so it is put back here.
		graphContent.getChildren().clear();
		graphContent.getChildren().add(current().getRootPane());
	}

	public void exportCSV() {
		current().exportCSV();
	}

	public void setStringList(List<String> stringList) {
		// The list is kept by reference, not copied; later add and resetResults calls change the
		// caller's list.
		this.stringList = stringList;
	}
}
