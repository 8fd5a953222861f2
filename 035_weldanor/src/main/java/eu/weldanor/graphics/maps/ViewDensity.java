/*
 * Renders a density heat map of per-building values as stacked JavaFX image layers over a map
 * background. generateView spreads each scaled value into valueTable with a falloff that decreases
 * with squared distance, and colorize turns that table into either one continuous gradient image
 * or nCat nested threshold bands with black contour outlines. initStops must run before colorize,
 * because it creates nCat and the FloorStop list whose normalized floors and colors set the band
 * thresholds. Bounds, floor and color changes are wired to the inherited calculationChange and
 * colorChange listeners, so edits trigger recomputation or recoloring.
 */
package eu.weldanor.graphics.maps;

import de.pelvera.stuttgart.weldanor2.utils.RangedDoubleProperty;
import de.pelvera.stuttgart.weldanor2.utils.RangedIntegerProperty;

import eu.weldanor.graphics.ColorGradient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.util.Pair;

public class ViewDensity<C> extends View<C, StackPane> {

  //image layers :
  private ImageView contoursView = new ImageView();

  private ImageView continuousView = new ImageView();

  private ImageView openStreetMapView = new ImageView();

  private StackPane categoriesStackPane = new StackPane();

  /**
   * Only one of its two children shows at a time, because the constructor binds their visibility
   * to continuousProperty and to its negation.
   */
  private StackPane colorMapStackPane = new StackPane(categoriesStackPane, continuousView);

  /**
   * Children paint back to front, so the background sits at the bottom, the colored density in the
   * middle and the contour outlines on top.
   */
  private final StackPane output = new StackPane(openStreetMapView, colorMapStackPane, contoursView);

  //current pixels which need computation
  private List<Pair<Integer, Integer>> remainingPoints = new ArrayList<>();

  /**
   * Holds one stop fewer than the stops passed in, so its size is nCat minus two; the first and
   * last bands in colorize take fixed gradient ends instead of an entry here.
   */
  private ObservableList<FloorStop> categoryList = FXCollections.observableArrayList();

  private BooleanProperty continuousProperty = new SimpleBooleanProperty(false);

  private WritableImage contours;

  private WritableImage continuous;

  private RangedIntegerProperty nCat;

  private double minimumDensity;


  public ViewDensity(Maps<C> outline) {
    super(outline);
    maxValue.addListener(calculationChange);
    minValue.addListener(calculationChange);
    calculated.addListener(colorChange);
    // Tiny placeholder images give the views something to show until colorize allocates layers of
    // the real pixel size.
    initLayers(2, 2);
    continuousView.visibleProperty().bind(continuousProperty);
    categoriesStackPane.visibleProperty().bind(continuousProperty.not());
    output.setAlignment(Pos.TOP_LEFT);
    colorMapStackPane.setAlignment(Pos.TOP_LEFT);
    categoriesStackPane.setAlignment(Pos.TOP_LEFT);
    mode = TabMapController.DisplayMode.DENSITY;
    output.setOnMouseClicked(e ->
    {
      try {
        // The click position is floored to a table index; a click outside the table raises the
        // index exception, which is swallowed so nothing is shown.
        double value = valueTable[(int) Math.floor(e.getX())][(int) Math.floor(e.getY())];
        outline.getController().
          setInfoText(e.getX(), e.getY(), value, "");
      } catch (ArrayIndexOutOfBoundsException ignore) {
      }
    });
    output.setOnMouseMoved(e -> outline.getController().hideTooltip());
  }

  public void initStops(double minDensity, double... stops) {
    minimumDensity = minDensity;
    // The category count starts at one more than the number of stops and is held between 3 and 30.
    nCat = new RangedIntegerProperty(stops.length + 1, 3, 30);
    nCat.addListener(colorChange);
    displayStops(stops);
    // When the count changes, the stops are replaced by evenly spaced ones from the minimum to the
    // maximum. For example, a new count of 5 gives 4 stops: min, min + (max − min)/3, min + 2(max
    // − min)/3 and max.
    nCat.addListener((observable, oldValue, newValue) -> {
      double[] newList = new double[(int) newValue - 1];
      newList[0] = getMinValue();
      newList[nCat.get() - 2] = maxValueProperty().get();
      for (int i = 1; i < (int) newValue - 2; i++) {
        newList[i] = getMinValue() + ((double) i / (((int) newValue) - 2)) * (maxValueProperty().get() - getMinValue());
      }
      displayStops(newList);
      outline.getController().getColorBar().actualizeColorBarDensity(this);
    });
    calculatedMax = stops[stops.length - 1];
    calculatedMin = stops[0];
  }

  private void displayStops(double... stops) {
    categoryList.clear();
    initCategories(stops);
  }

  /**
   * Colors stop k (counted from 1) with the gradient at k/(nCat − 1); with nCat = 5 the three
   * stops get 0.25, 0.5 and 0.75, leaving 0 and 1 for the lowest and top bands.
   */
  private void colorizeStops(ColorGradient gradient) {
    int i = 0;
    int n = nCat.get() - 1;
    for (FloorStop fs : categoryList) {
      i++;
      double frac = (double) i / n;
      fs.setUpperColor(gradient.getColor(frac));
    }
  }

  /**
   * Scales the map's x range by the resolution and never goes below 40 pixels, so a tiny map still
   * produces a usable image.
   */
  public int getPixelWidth() {
    return Math.max(40, (int) Math.round(outline.getBorders().getXRange() * outline.getResolution()));
  }

  public int getPixelHeight() {
    return Math.max(40, (int) Math.round(outline.getBorders().getYRange() * outline.getResolution()));
  }

  @Override
  protected Void generateView() {
    final double resolution = this.outline.getResolution();
    valueTable = new double[this.getPixelWidth()][this.getPixelHeight()];
    width.bind(getScale().xProperty().multiply(getPixelWidth()));
    height.bind(getScale().yProperty().multiply(getPixelHeight()));
    progress.set(0.0);
    int index = 0;
    int size = outline.computationIdsToBuildingIds.size();
    final Maps.Borders borders = this.outline.getBorders();
    for (Map.Entry<String, String> entry : outline.computationIdsToBuildingIds.entrySet())
      try {
        index++;
        progress.set((double) index / size);
        GeometricDataBuildingForMaps geomData = outline.geomDataMap.get(entry.getValue());
        Double dataValue = (Double) geomData.getValue(entry.getKey()).get();
        double value = (dataValue == null) ? 0.0 : dataValue;
        value *= geomData.getScaling(entry.getKey()).density;
        // The radius is where a value's falloff value/(π·d²) drops to minimumDensity; for example,
        // value 100 with minimum density 1 gives sqrt(100/π) ≈ 5.64 map units. A minimum of zero
        // instead uses the larger pixel dimension as the radius.
        double impactDistance = (minimumDensity == 0. ?
          Math.max(getPixelWidth(), getPixelHeight()) :
          Math.sqrt(value / (minimumDensity * Math.PI)));
        Pair<Double, Double> p = outline.getCoordinates(entry.getKey());

        // Maps the coordinate linearly onto pixels, with pixel column and row both growing with
        // the map coordinate from its minimum.
        double coordX = getPixelWidth() * (p.getKey() - borders.xMinProperty().get()) / borders.getXRange();
        double coordY = getPixelHeight() * (p.getValue() - borders.yMinProperty().get()) / borders.getYRange();

        int x = (int) Math.round(coordX);
        int y = (int) Math.round(coordY);

        double impactDistanceInPixels = impactDistance * resolution;
        // The square around the point is clipped to the table, so points near or beyond the edge
        // only touch pixels that exist.
        int minLookedX = Math.max(0, (int) Math.round(x - impactDistanceInPixels));
        int maxLookedX = Math.min(getPixelWidth() - 1, (int) Math.round(x + impactDistanceInPixels));

        int minLookedY = Math.max(0, (int) Math.round(y - impactDistanceInPixels));
        int maxLookedY = Math.min(getPixelHeight() - 1, (int) Math.round(y + impactDistanceInPixels));

        for (int i = minLookedX; i <= maxLookedX; i++)
          for (int j = minLookedY; j <= maxLookedY; j++) {
            double xm = Math.abs((coordX - i) / resolution);
            double ym = Math.abs((coordY - j) / resolution);
            double squareDistance = xm * xm + ym * ym;
            if (squareDistance < impactDistance * impactDistance) {
              // When the pixel lies within one pixel width of the point on both axes, the value is
              // spread over that pixel's area (1/resolution²), which avoids dividing by a
              // near-zero squared distance.
              if (xm < 1. / resolution && ym < 1. / resolution)
                valueTable[i][j] += value * resolution * resolution;
              else valueTable[i][j] += value / Math.PI / squareDistance;
            }
          }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    return null;
  }

  @Override
  public void colorize() {
    // Fresh layers of the current size also clear the outlines left by the previous coloring.
    initLayers(getPixelWidth(), getPixelHeight());
    colorizeStops(gradient.get());
    remainingPoints.clear();
    if (valueTable != null) {
      for (int i = 0; i < getPixelWidth(); i++)
        for (int j = 0; j < getPixelHeight(); j++) {
          // The continuous image maps each value linearly between the minimum and maximum bounds
          // onto the gradient.
          Color color = gradient.get().getColor((valueTable[i][j] - getMinValue()) / (getMaxValue() - getMinValue()));
          continuous.getPixelWriter().setColor(i, j, color);
          remainingPoints.add(new Pair<>(i, j));
        }
      categoriesStackPane.getChildren().clear();
      // Band n keeps only the pixels that reached band n − 1 and are at least its floor, so each
      // layer covers a subset of the one below it and higher bands paint over lower ones. With
      // nCat = 5, the floors are 0, the minimum, the absolute floors of stops 1 and 2, and finally
      // the maximum.
      for (int n = 0; n < nCat.get(); n++) {
        WritableImage wi = new WritableImage(getPixelWidth(), getPixelHeight());
        ImageView iv = new ImageView(wi);
        categoriesStackPane.getChildren().add(iv);
        List<Pair<Integer, Integer>> selected = new ArrayList<>();
        for (Pair<Integer, Integer> p : remainingPoints) {
          int i = p.getKey();
          int j = p.getValue();
          Color c = (n == 0 ? gradient.get().getColor(0) :
            (n == nCat.get() - 1 ? gradient.get().getColor(1) :
              categoryList.get(n - 1).getUpperColor()));
          double floor = (n == 0 ? 0 :
            (n == 1 ? getMinValue() :
              (n == nCat.get() - 1 ? maxValueProperty().get() :
                getAbsoluteValue(categoryList.get(n - 1).getFloor()))));
          if (valueTable[i][j] >= floor) {
            wi.getPixelWriter().setColor(i, j, c);
            selected.add(p);
          }
        }
        remainingPoints = selected;
        displayContours(selected, wi);
      }
    }
  }

  /**
   * Paints opaque black on each transparent four-neighbour of a selected pixel, which draws the
   * outline just outside the band. Every selected pixel was already painted into the image, so
   * only pixels outside the band are transparent.
   */
  private void displayContours(List<Pair<Integer, Integer>> selected, WritableImage image) {
    for (Pair<Integer, Integer> p : selected) {
      int i = p.getKey();
      int j = p.getValue();
      if (i > 0 && image.getPixelReader().getColor(i - 1, j).getOpacity() == 0)
        contours.getPixelWriter().setColor(i - 1, j, new Color(0, 0, 0, 1));
      if (j > 0 && image.getPixelReader().getColor(i, j - 1).getOpacity() == 0)
        contours.getPixelWriter().setColor(i, j - 1, new Color(0, 0, 0, 1));
      if (i < image.getWidth() - 1 && image.getPixelReader().getColor(i + 1, j).getOpacity() == 0)
        contours.getPixelWriter().setColor(i + 1, j, new Color(0, 0, 0, 1));
      if (j < image.getHeight() - 1 && image.getPixelReader().getColor(i, j + 1).getOpacity() == 0)
        contours.getPixelWriter().setColor(i, j + 1, new Color(0, 0, 0, 1));
    }
  }


  /**
   * With auto resolution, picks the larger pixels-per-unit ratio so the image fills the scroll
   * pane in both directions. For example, an 800 × 600 pane over 400 × 200 units gives max(2, 3) =
   * 3.
   */
  @Override
  protected void updateParameters() {
    Maps.Borders borders = this.outline.getBorders();
    if (borders.autoResolutionProperty().get())
      borders.resolutionProperty().set(Math.max(getCurrentWidth() / borders.getXRange(),
        getCurrentHeight() / borders.getYRange()));
  }

  private double getCurrentHeight() {
    return outline.getController().getScrollPane().getHeight();
  }

  private double getCurrentWidth() {
    return outline.getController().getScrollPane().getWidth();
  }

  private void initLayers(int width, int height) {
    contours = new WritableImage(width, height);
    continuous = new WritableImage(width, height);
    contoursView.setImage(contours);
    continuousView.setImage(continuous);
  }

  /**
   * Sets the maximum to the last stop and stores every other stop as a fraction of the span from
   * the first stop to that maximum. For example, stops {0, 10, 20, 40} give floors 0, 0.25 and
   * 0.5.
   */
  private void initCategories(double... stops) {
    categoryList.clear();
    this.setMaxValue(stops[stops.length - 1]);
    for (int i = 0; i < stops.length - 1; i++) {
      double t = (stops[i] - stops[0]) / (getMaxValue() - stops[0]);
      FloorStop stop = new FloorStop(t, Color.GREENYELLOW);
      categoryList.add(stop);
    }

    // Each floor's allowed range is bound to its neighbours' floors, with the ends fixed at 0 and
    // 1, which keeps the floors ordered while the user edits them.
    int n = 0;
    for (FloorStop floor : categoryList) {
      if (n == 0) {
        floor.floorProperty().minValue().set(0);
        if (categoryList.size() > 2) floor.floorProperty().maxValue().bind(categoryList.get(n + 1).floorProperty());
        else floor.floorProperty().maxValue().set(1);
      } else if (n == categoryList.size() - 1) {
        floor.floorProperty().minValue().bind(categoryList.get(n - 1).floorProperty());
        floor.floorProperty().maxValue().set(1);
      } else {
        floor.floorProperty().maxValue().bind(categoryList.get(n + 1).floorProperty());
        floor.floorProperty().minValue().bind(categoryList.get(n - 1).floorProperty());
      }
      floor.floorProperty().addListener(colorChange);
      floor.upperColorProperty.addListener(colorChange);
      n++;
    }
  }

  public Node getLayer(int n) {
    // Index 0 is the background, 1 the color map and 2 the contours; any other index gives null.
    return (n == 0 ? openStreetMapView : (n == 1 ? colorMapStackPane : (n == 2 ? contoursView : null)));
  }

  public ObservableList<FloorStop> getCategoryList() {
    return categoryList;
  }

  public RangedIntegerProperty numberOfCategories() {
    return nCat;
  }

  public BooleanProperty continuousProperty() {
    return continuousProperty;
  }

  public int getNCat() {
    return nCat.get();
  }

  public void setNCat(int n) {
    nCat.set(n);
  }

  public IntegerProperty nCatProperty() {
    return nCat;
  }

  @Override
  public void optimalZoom(double scrollW, double scrollH) {

  }

  @Override
  protected void setAutoBounds() {
  }

  @Override
  public StackPane getContent() {
    return output;
  }

  @Override
  protected void bindContainerDimensions() {
    // Pins the container to the scaled image size so it neither stretches nor shrinks the layers.
    container.minHeightProperty().bind(height);
    container.maxHeightProperty().bind(height);
    container.minWidthProperty().bind(width);
    container.maxWidthProperty().bind(width);
  }

  /**
   * A band threshold stored as a 0–1 fraction of the value span, converted with getAbsoluteValue
   * during coloring, together with that band's color; only the enclosing view creates these.
   */
  public static class FloorStop {

    private ObjectProperty<Color> upperColorProperty;
    private RangedDoubleProperty floor;

    private FloorStop(double min, Color color) {
      upperColorProperty = new SimpleObjectProperty<>(color);
      floor = new RangedDoubleProperty(min);
    }

    public double getFloor() {
      return floor.get();
    }

    public javafx.scene.paint.Color getUpperColor() {
      return upperColorProperty.get();
    }

    public ObjectProperty<Color> upperColorProperty() {
      return upperColorProperty;
    }

    public RangedDoubleProperty floorProperty() {
      return floor;
    }

    @Override
    public String toString() {
      return "[" + getFloor() + ", " + getUpperColor() + "]";
    }

    public void setUpperColor(Color color) {
      upperColorProperty.set(color);
    }
  }
}
