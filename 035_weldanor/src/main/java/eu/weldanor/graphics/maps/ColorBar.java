/*
 * Builds a JavaFX legend for map values. The constructor loads ColorBar.fxml with this object as
 * controller, and the loader's call to initialize binds the name and unit labels, colours the end
 * boxes from the gradient and places a continuous bar behind the stops pane. Each call to
 * actualizeColorBarDensity replaces the stepped split pane with one section per drawn category and
 * one editable text field per divider, and keeps divider positions, text fields and the view's
 * floor fractions in step both ways. It then calls actualizeColorBar, which picks stepped or
 * continuous colouring from the stepped flag, and links the ceiling and threshold fields and their
 * Auto menu items to the given view.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.controls.PropertyEditorTextFieldDoublePending;
import de.pelvera.stuttgart.weldanor2.utils.TextFormatters;

import eu.weldanor.graphics.ColorGradient;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class ColorBar implements Initializable {
    // Data properties
    public final ObjectProperty<ColorGradient> gradient = new SimpleObjectProperty<>(ColorGradient.HOT);
    public final DoubleProperty ceilProperty = new SimpleDoubleProperty(2);
    public final DoubleProperty thresholdProperty = new SimpleDoubleProperty(0);
    public final StringProperty unit = new SimpleStringProperty("No Unit");
    public final StringProperty measure = new SimpleStringProperty("No name");
    public final IntegerProperty nCat = new SimpleIntegerProperty(5);
    /**
     * Chooses stepped over continuous colouring in actualizeColorBar; no listener is attached, so
     * a change shows only at the next actualizeColorBarDensity call.
     */
    public final BooleanProperty stepped = new SimpleBooleanProperty(false);
    /**
     * Drives the visibility of each stepped split pane, which is bound to it when the pane is
     * built.
     */
    public final BooleanProperty viewDisplay = new SimpleBooleanProperty(false);
	/**
	 * Root node to place in a scene: the VBox loaded from ColorBar.fxml, or a VBox holding an
	 * ERROR label if loading failed.
	 */
	public final VBox output;
    
    // From FXML
    @FXML private Label measureLabel;
    @FXML private Label unitLabel;
    @FXML private Rectangle thresholdColorBox;
    @FXML private Rectangle ceilColorBox;
    @FXML private VBox colorBarNode;
    @FXML private TextField ceilTextField;
    @FXML private TextField thresholdTextField;
    @FXML private StackPane stopsPane;
    @FXML private StackPane colorBarParent;
    @FXML private SplitPane splitPaneColorBar;
    

	// Color Bar Display related
    private final static int COLOR_BAR_WIDTH = 16;
    /**
     * Continuous gradient strip drawn behind the stepped sections; its starting height of 23 is
     * replaced in initialize by a binding to the stops pane height.
     */
    private Rectangle continuousBar = new Rectangle(COLOR_BAR_WIDTH , 23);
    private StackPane continuousBarPane = new StackPane(continuousBar);
    
    // Context menus
    private MenuItem ceilMenuItem = new MenuItem("Auto");
    /**
     * Auto entries of the ceiling and threshold context menus; their actions are set for the
     * current view in actualizeColorBarDensity.
     */
    private MenuItem thresholdMenuItem = new MenuItem("Auto");
    
	// Text fields
	private PropertyEditorTextFieldDoublePending thresholdDoubleTextField;
	/**
	 * Editors wrapping the FXML threshold and ceiling fields, created in initialize and linked
	 * again to a view's min and max properties on each actualizeColorBarDensity call.
	 */
	private PropertyEditorTextFieldDoublePending ceilDoubleTextField;
    
    
    public ColorBar() {
		// Load FXML
		FXMLLoader loader = new FXMLLoader(ColorBar.class.getResource("ColorBar.fxml"));
		// With this instance as controller, the loader fills the @FXML fields and calls initialize
		// before load returns.
		loader.setController(this);
		// Fallback root that is kept if load throws, so the final output field is assigned in
		// finally in both cases.
		VBox vb = new VBox(new Label("ERROR"));
		try {
			vb = (VBox) loader.load();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			output = vb;
		}
    
    }
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	measureLabel.textProperty().bind(measure);
    	unitLabel.textProperty().bind(unit);
    	// Repaints the two end boxes whenever the gradient is replaced; the direct call below
    	// paints them once at start.
    	gradient.addListener((ob, ol, ne) -> colorize());
        colorize();

        thresholdDoubleTextField = new PropertyEditorTextFieldDoublePending(thresholdTextField, 0);
        ceilDoubleTextField = new PropertyEditorTextFieldDoublePending(ceilTextField, 0);

    	
        // Color bar
        continuousBar.heightProperty().bind(stopsPane.heightProperty());
        // Index 0 makes the continuous bar the first child, so the children after it are drawn
        // over it.
        colorBarParent.getChildren().add(0, continuousBarPane);
        
        // Set context menu
        ceilTextField.setContextMenu(new ContextMenu(ceilMenuItem));
        thresholdTextField.setContextMenu(new ContextMenu(thresholdMenuItem));
        

    }
    
    private void colorize() {
    	// The ceiling box takes the gradient's top colour at 1.0 and the threshold box its bottom
    	// colour at 0.0.
    	ceilColorBox.setFill(gradient.get().getColor(1.0));
    	thresholdColorBox.setFill(gradient.get().getColor(0.0));
    }
    
    public void display(TabMapController.DisplayMode mode) {
            // Only density mode shows the stop value fields; raster and building modes hide them,
            // and any other mode leaves their visibility unchanged.
            switch (mode) {
                case RASTER:
                    stopsPane.setVisible(false);
                    break;
                case BUILDING:
                    stopsPane.setVisible(false);
                    break;
                case DENSITY:
                    stopsPane.setVisible(true);
                    break;
                default:
                    break;
            }
        }
    
    /*
     * Rebuilds the stepped color bar and its editable stop fields for a density view.
     */
    public void actualizeColorBarDensity(View<?,?> view) {
        // Views other than density skip the rebuild but still get colouring and min/max links
        // below.
        if (view instanceof ViewDensity) {
        	ViewDensity<?> density = (ViewDensity<?>) view;
            // A new split pane replaces the previous one on each call, and the parent's children
            // are cleared first, so the old sections drop out of the scene.
            splitPaneColorBar = new SplitPane();
            splitPaneColorBar.setVisible(false);
            splitPaneColorBar.setId("thinSeparatorSplitPane");
            splitPaneColorBar.setLayoutX(465.0);
            splitPaneColorBar.setLayoutY(23.0);
            splitPaneColorBar.setOrientation(Orientation.VERTICAL);
            splitPaneColorBar.setStyle("-fx-border-color: #333333; -fx-border-width: 0 1 0 1; -fx-background-color: transparent;");
            colorBarParent.setMaxWidth(COLOR_BAR_WIDTH);
            colorBarParent.getChildren().clear();
            colorBarParent.getChildren().add(continuousBarPane);
            colorBarParent.getChildren().add(splitPaneColorBar);
            stopsPane.getChildren().clear();
            
            splitPaneColorBar.visibleProperty().bind(viewDisplay);
            
            // One section per category except the last two: nCat 5 gives three sections, each
            // filled from its category's upper colour.
            for (int i = 0; i < density.getNCat() - 2; i++) {
                ViewDensity.FloorStop c = density.getCategoryList().get(i);
                Rectangle r = new Rectangle(COLOR_BAR_WIDTH , 800);
                r.fillProperty().bind(c.upperColorProperty());
                StackPane sp = new StackPane(r);
                sp.setMinHeight(0);
                sp.setPrefWidth(COLOR_BAR_WIDTH);
                sp.setMaxWidth(COLOR_BAR_WIDTH);
                sp.setMinWidth(COLOR_BAR_WIDTH);
                splitPaneColorBar.getItems().add(sp);
            }

            // Reversing puts the highest category on top, because split pane items run from top to
            // bottom.
            Collections.reverse(splitPaneColorBar.getItems());

            int nCat = density.getNCat();
            // A split pane with nCat - 2 items has nCat - 3 dividers; divider i belongs to
            // category nCat - 3 - i, so for nCat 5 divider 0 maps to category 2 and divider 1 to
            // category 1.
            for (int i = 0; i < nCat - 3; i++) {
                SplitPane.Divider d = splitPaneColorBar.getDividers().get(i);
                ViewDensity.FloorStop e = density.getCategoryList().get(nCat - 3 - i);
                DoubleProperty prop = e.floorProperty();
                TextField tf = new TextField();
                tf.setId("barValueTextField");
                tf.setMaxWidth(50);
                tf.setMaxHeight(20);
                tf.setPadding(new Insets(5, 2, 5, 2));
                tf.setTextFormatter(TextFormatters.doubleFormatter(0));
                stopsPane.getChildren().add(tf);
                // Divider positions count from the top while floor fractions count from the
                // bottom, so a floor of 0.4 puts the divider at 0.6.
                d.setPosition(1 - prop.get());
                // Places the field at the divider's pixel height, raised by 10 so a field of at
                // most 20 high is centred on the line.
                tf.translateYProperty().bind(d.positionProperty().multiply(splitPaneColorBar.heightProperty()).add(-10));
                // Shows the floor as a data value: with min 0, max 100 and floor 0.4 the text
                // reads 40.0.
                StringBinding bound = density.minValueProperty().add(prop.multiply(density.maxValueProperty().subtract(density.minValueProperty()))).asString();

                // Dragging a divider writes the matching floor fraction back, so position 0.75
                // sets a floor of 0.25.
                ChangeListener<Number> change = (ob, ol, ne) -> {
                    prop.set(1 - (double)ne);
                    // Make sure the textField is not hidden by splitpane items
                    stopsPane.getChildren().remove(tf);
                    stopsPane.getChildren().add(tf);
                    // Moving focus to the split pane takes it from any field being edited, which
                    // then commits or restores its text through the focus listener.
                    splitPaneColorBar.requestFocus();
                };
                tf.textProperty().bind(bound);
                d.positionProperty().addListener(change);
                tf.setOnAction(ef -> {
                	try {
	                    // Turns the typed value into a fraction of the min-max range: 25 with min
	                    // 0 and max 100 gives 0.25 and a divider at 0.75.
	                    double value = (Double.parseDouble(tf.getText()) - density.getMinValue()) / (density.getMaxValue() - density.getMinValue());
                        // The change listener is detached while the divider moves, so it does not
                        // re-add the field and pull focus away; the text is then bound again to
                        // the formatted floor.
                        d.positionProperty().removeListener(change);
	                    prop.set(value);
                        d.setPosition(1 - value);
	                    d.positionProperty().addListener(change);
	                    tf.textProperty().bind(bound);
                	} catch (NumberFormatException ex) {
	                    tf.textProperty().bind(bound);
                	}

                });
                // Unbinding lets the user type; the binding comes back on Enter or when focus is
                // lost.
                tf.setOnMouseClicked(ef -> tf.textProperty().unbind());
                
                tf.focusedProperty().addListener((ob, ol, ne) -> {
                    if (ne) {
                        // Gaining focus moves the field to the end of the children, so it is drawn
                        // over its neighbours, and frees its text for editing; losing focus
                        // commits the text the same way Enter does.
                        stopsPane.getChildren().remove(tf);
                        stopsPane.getChildren().add(tf);
                        tf.textProperty().unbind();
                    } else {
                		try {
            				double value = (Double.parseDouble(tf.getText()) - density.getMinValue()) /
            						(density.maxValueProperty().get() - density.getMinValue());
        					d.positionProperty().removeListener(change);
            				prop.set(value);
        					d.setPosition(1 - value);
        					d.positionProperty().addListener(change);
        					tf.textProperty().bind(bound);
                		} catch (NumberFormatException ex) {
        					tf.textProperty().bind(bound);
                		}
                    }
                });
            }

            }
        // Runs for every view, including null, which gets the continuous gradient.
        actualizeColorBar(view);
        
        if (view != null) {
	        // Setup the text fields and buttons
	        ceilMenuItem.setOnAction(ef -> {
	        	// Focus moves to the root first, so a field being edited loses focus before the
	        	// view's max is reset to its calculated value.
	        	output.requestFocus();
	        	view.setMaxValue(view.getCalculatedMax());
	        });
	        thresholdMenuItem.setOnAction(ef -> {
	        	output.requestFocus();
	        	view.setMinValue(view.getCalculatedMin());
	        });
	        
	        // Runs on each rebuild and points the editors at the current view's min and max.
	        thresholdDoubleTextField.linkTo(view.minValueProperty());
	        ceilDoubleTextField.linkTo(view.maxValueProperty());
        }
        
    }
    
    private void actualizeColorBar(View<?, ?> ne) {
        if (ne instanceof ViewDensity) {
        	ViewDensity<?> vd = (ViewDensity<?>)ne;
            // Color bar
            int nCat = vd.getNCat();
            
            // Stepped sections are hidden by zero opacity rather than removed, so the continuous
            // bar behind them shows through.
            for (Node n : splitPaneColorBar.getItems()) {
            	n.setOpacity (stepped.get() ? 1.0 : 0.0);
            }
            
            if (stepped.get()) {
                for (int i = 0; i < nCat - 2; i++) {
                    // Category nCat - 3 - i takes the gradient colour at 1 - (i + 1) / nCat: for
                    // nCat 5, categories 2, 1 and 0 get 0.8, 0.6 and 0.4.
                    ViewDensity.FloorStop e = vd.getCategoryList().get(nCat - 3 - i);
                    e.setUpperColor(gradient.get().getColor(1-(double)(i+1)/(double)(nCat)));
                }
            } else {
            	// In stepped mode the continuous bar keeps its earlier fill and is covered by the
            	// opaque sections.
            	continuousBar.setFill (gradient.get().getLinearGradientVertical());
            }
        } else {
        	continuousBar.setFill (gradient.get().getLinearGradientVertical());
        }
    }

}
