package de.brideza.weldanor.viewer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Viewer implementation.
 * <p>
 * A click in the city model gives more information about a particular feature (building, surface etc).
 * For this, this class fires a click event with the clicked feature to all registered click listeners.
 */
public class Viewer3D {

    private static final Logger logger = LoggerFactory.getLogger(Viewer3D.class);
    /* the axis length when displayed*/
    private static final float AXIS_LENGTH = 250.0f;
    /* the containing pane */
    private final SubScene scene;
    /* root node */
    private final Group root = new Group();
    /* the node containing all city objects */
    private final Group cityNode = new Group();
    /* the grid lines */
    private final Group gridNode = new Group();
    /* the terrain model */
    private final Group terrainNode = new Group();
    /* transformation for the whole world, used for e.g. rotation */
    private final Xform world = new Xform();

    /**
     * Listeners are notified in the order they were added.
     */
    private ArrayList<ClickListener> listeners;
    /* ambient light */
    private AmbientLight light = new AmbientLight(Color.WHITE);
    private Camera3D camera3D;
    private Camera2D camera2D;
    /* whether it the grid layer is currently active */
    private boolean showGrid = true;
    /* file defining the terrain (if there is any) */
    private String terrainFile;
    /* current angle of the camera view*/
    private FloatProperty cameraAngle = new SimpleFloatProperty(0);
    /* minX, maxX etc are the minimum and maxmimum x or y coordinates of the city model*/
    private float minX, maxX, minY, maxY;
    private PopupMenu popupMenu;
    /* all objects in this 2D array represent corresponding triangle objects. */
    private Object[][] features;
    /* maps each mesh view to the index of its feature array */
    private HashMap<MeshView, Integer> featureMap = new HashMap<>();

    /**
     * Creates a new profile of a CityGML city model viewer
     */
    public Viewer3D() {
        popupMenu = new PopupMenu(root);

        this.listeners = new ArrayList<>();

        // The world group holds only the axes; city and terrain are siblings, so transforms on
        // world move the axes alone.
        root.getChildren().add(world);
        root.getChildren().add(cityNode);
        root.getChildren().add(terrainNode);
        root.setFocusTraversable(true);

        // The depth buffer is needed so nearer faces hide farther ones.
        scene = new SubScene(root, 700, 500, true, SceneAntialiasing.BALANCED);
        scene.setFocusTraversable(true);
        scene.setFill(Color.GRAY);

        root.getChildren().add(light);

        camera3D = build3DCamera(scene);
        camera2D = new Camera2D(root, scene);
        // Both cameras must exist first; the viewer starts in 3D with the 3D camera's mouse
        // handling installed.
        set2D(false);

        buildAxes();
    }

    private boolean setKeyListener = false;

    /**
     * Applies the w-a-s-d key listener to a scene
     *
     * @param scene scene to apply the key listener
     */
    public void applyKeyListener(Scene scene) {
        if (scene == null) {
            throw new IllegalArgumentException("No scene for key listener");
        }
        // The key filter is installed once per viewer; later calls, even with another scene, are
        // ignored, but null still throws first.
        if (setKeyListener) {
            return;
        }

        setKeyListener = true;
        // An event filter runs in the capture phase, so keys reach the camera before a focused
        // control can consume them.
        scene.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            switch (event.getCode()) {
                case UP:
                case W:
                    camera3D.moveForward();
                    break;
                case DOWN:
                case S:
                    camera3D.moveBack();
                    break;
                case RIGHT:
                case D:
                    camera3D.moveRight();
                    break;
                case LEFT:
                case A:
                    camera3D.moveLeft();
                    break;
                default:
                    break;
            }

        });
    }

    public PopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * Hides the popup menu
     */
    public void hidePopupMenu() {
        popupMenu.hide();
    }

    /**
     * Show/ hide the grid layer if all faces of buildings and terrain are displayed
     *
     * @param b whether the grid layer should be displayed
     */
    public void showGrid(boolean b) {
        // Acting only on a real change avoids adding gridNode twice, which a Group rejects as a
        // duplicate child.
        if (showGrid != b) {
            showGrid = b;
            if (showGrid) {
                cityNode.getChildren().add(gridNode);
            } else {
                cityNode.getChildren().remove(gridNode);
            }
        }
    }

    /**
     * Define the terrain file that will be loaded. One has to show the city model in order to show the terrain file
     * since the terrain file has to be shifted to the origin of city model.
     *
     * @param terrainFilePath The path to the terrain file
     */
    public void loadTerrain(String terrainFilePath) {
        // Only records the path; the terrain is read during the next showData call.
        this.terrainFile = terrainFilePath;
    }

    /**
     * Loads a terrain file to be displayed simultaneously. Each line of the file holds the nine coordinates of one
     * triangle. On loading must be shifted so origins are the same as the city model
     *
     * @param terrainFilePath The path to the terrain file
     * @param moveByX         Shift the positions by these values
     * @param moveByY         Shift the positions by these values
     * @param moveByZ         Shift the positions by these values
     */
    private void loadTerrain(String terrainFilePath, float moveByX, float moveByY, float moveByZ) {
        // On a read or parse failure no view is added, because views are added only after the
        // whole file is read; the error is only logged.
        terrainNode.getChildren().clear();
        try (BufferedReader stream = new BufferedReader(new FileReader(terrainFilePath))) {
            String s = stream.readLine();
            TriangleMesh mesh = new TriangleMesh();
            int faceCount = 0;
            while (s != null) {
                // Each line needs at least nine single-space-separated numbers; extra fields are
                // ignored, and fewer or an empty line ends loading through the caught exceptions.
                String[] coordinates = s.split(" ");
                // Example: file point (10, 20, 5) with moves (1, 2, 3) becomes (9, 3, -23);
                // moveByY applies to the file's z and moveByZ to its y.
                for (int i = 0; i < 3; i++) {
                    float x = Float.parseFloat(coordinates[i * 3 + 0]);
                    float y = Float.parseFloat(coordinates[i * 3 + 1]);
                    float z = Float.parseFloat(coordinates[i * 3 + 2]);
                    //try to shift origin of terrain to origin of CityModel (important for coordinate system in using an offset)
                    //we swap the y and z axis and invert the new z axis
                    mesh.getPoints().addAll(x - moveByX, z - moveByY, -1 * (y + moveByZ));
                }
                // faceCount counts points, not faces, so each line's triangle uses its own three
                // points; the second line gives (3,0, 4,1, 5,2).
                mesh.getFaces().addAll(faceCount, 0, faceCount + 1, 1, faceCount + 2, 2);
                faceCount += 3;
                s = stream.readLine();
            }
            // These three texture coordinates back the texture indices 0, 1, 2 used by every face.
            mesh.getTexCoords().addAll(0, 0, 0, 1, 1, 0);
            MeshView view = new MeshView(mesh);
            PhongMaterial mat = new PhongMaterial(Color.SANDYBROWN);
            view.setMaterial(mat);
            view.setCullFace(CullFace.BACK);
            view.setDrawMode(DrawMode.FILL);
            terrainNode.getChildren().add(view);

            // The fill and line views share one mesh.
            MeshView grid = new MeshView(mesh);
            //because of the back face culling grid lines of parts that are not seen are not calculated
            //in order to display grid so we grid is displayed from all sides we treat's this MeshView with BACK culling as well
            mat = new PhongMaterial(Color.SADDLEBROWN);
            grid.setMaterial(mat);
            grid.setCullFace(CullFace.BACK);
            grid.setDrawMode(DrawMode.LINE);
            terrainNode.getChildren().add(grid);
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            logger.error("Failed to load terrain file", ex);
        }

    }

    /**
     * Switches from 2D to 3D or vice versa
     *
     * @param b whether to show 2D (or 3D when false)
     */
    public void set2D(boolean b) {
        if (b) {
            scene.setCamera(camera2D.getCamera());
            camera2D.handleMouse(scene);
        } else {
            scene.setCamera(camera3D.getCamera());
            camera3D.handleMouse(scene);
        }
    }

    /**
     * Shows the city model in 3D
     */
    public void showData(JavafxViewerData data) {
        // Features are stored before the city is built so click lookups index the new data.
        this.features = data.getFeatures();
        buildCity(data);
    }

    /**
     * Gets the containing pane
     *
     * @return the containing pane
     */
    public SubScene getSubScene() {
        return this.scene;
    }

    /**
     * builds the camera controls
     *
     * @param scene scene to drive the camera
     */
    private Camera3D build3DCamera(SubScene scene) {
        Camera3D cam = new Camera3D(root, scene);
        cam.addClickListener(new CameraClickListener() {
            @Override
            public void mouseClicked(MouseButton mouseButton, Node node, int face, double x, double y) {
                // A face of -1 marks a click that hit no face.
                if (face == -1) return;
                // Only city mesh views are mapped, so clicks on terrain or axes log a warning and
                // fire nothing.
                Integer buildingNr = featureMap.get(node);
                if (buildingNr == null) {
                    logger.warn("No buildingsNr for mesh found:{} ", node);
                    return;
                }
                // This requires features[i] to hold one entry per triangle of faces[i].
                fireClickedEvent(mouseButton, features[buildingNr][face], x, y);
            }
        });
        return cam;
    }

    private void fireClickedEvent(MouseButton mouseButton, Object o, double x, double y) {
        for (ClickListener l : listeners) {
            l.clicked(mouseButton, o, x, y);
        }
    }

    public void addClickListener(ClickListener l) {
        listeners.add(l);
    }

    /**
     * Builds the city model by creating triangle meshes that are represented by their corresponding triangle objects
     */
    private void buildCity(JavafxViewerData data) {
        // The map is rebuilt on every call so old views no longer resolve to features.
        featureMap.clear();

        cityNode.getChildren().clear();
        gridNode.getChildren().clear();
        // Clearing cityNode removed the grid group, so it is re-added only while the grid is
        // shown.
        if (showGrid) {
            cityNode.getChildren().add(gridNode);
        }

        // Faces from the data may reference only texture indices 0 to 2.
        float[] texCoords = new float[]{0, 0, 0, 1, 1, 0};
        double[][] points = data.getPoints();
        int[][] faces = data.getFaces();
        Color[] colors = data.getColors();
        //we need to know the size of the model in order display everything and set the move speed of the camera
        minX = Float.MAX_VALUE;
        // -Float.MAX_VALUE is the lowest float; Float.MIN_VALUE would be the smallest positive
        // one.
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;

        //calculating size of city model
        for (int colorIdx = 0; colorIdx < points.length; colorIdx++) {
            //we will just check x and z, because y will be rather small and since y is up in this model we're most intereseted in x and z
            for (int i = 0; i < points[colorIdx].length; i += 3) {
                if (points[colorIdx][i] < minX) {
                    minX = (float) points[colorIdx][i];
                }
                if (points[colorIdx][i] > maxX) {
                    maxX = (float) points[colorIdx][i];
                }

                if (points[colorIdx][i + 2] < minY) {
                    minY = (float) points[colorIdx][i + 2];
                }
                if (points[colorIdx][i + 2] > maxY) {
                    maxY = (float) points[colorIdx][i + 2];
                }
            }
        }

        //set a listener for the camera's angle so that move directions are adapted to the new angle
        //it is normal if when not moving the mouse one gets the impression that there's something wrong with the camera angle
        //rather everything else (the scene!) is turned.
        cameraAngle.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Values are Floats because cameraAngle is a float property; the camera turns by
                // the difference, e.g. 30 to 45 turns by 15.
                Float newF = (Float) newValue;
                Float oldF = (Float) oldValue;
                camera3D.turnLeft(newF - oldF);
            }
        });

        //calculate the best scale for 2D view to display current model
        float maxDistance = Math.max(maxX - minX, maxY - minY);
        // Example: a model 1000 units across gives a scale of 2.1.
        float scale = ((maxDistance * 2.1f) / 1000);
        camera2D.moveTo(-30, -30);
        camera2D.setScale(scale);

        PhongMaterial blackMat = new PhongMaterial(Color.BLACK);

        for (int i = 0; i < points.length; i++) {
            // Skipping keeps index i, so points, faces, colors and features stay aligned and the
            // map stores the original feature index.
            if (points[i] == null || points[i].length == 0) continue;
            TriangleMesh mesh = new TriangleMesh();
            mesh.getPoints().addAll(convertToFloatArray(points[i]));
            mesh.getFaces().addAll(faces[i]);
            mesh.getTexCoords().addAll(texCoords);
            PhongMaterial mat = new PhongMaterial(colors[i]);
            MeshView view = new MeshView(mesh);
            view.setMaterial(mat);
            view.setCullFace(CullFace.BACK);
            view.setDrawMode(DrawMode.FILL);
            cityNode.getChildren().add(view);

            MeshView grid = new MeshView(mesh);
            //because of the back face culling grid lines of parts that are not seen are not calculated
            //in order to display grid so we grid is displayed from all sides we treat's this MeshView with BACK culling as well
            grid.setMaterial(blackMat);
            grid.setCullFace(CullFace.BACK);
            grid.setDrawMode(DrawMode.LINE);
            gridNode.getChildren().add(grid);

            // both mesh views lead back to the feature index, so a clicked mesh identifies its feature
            featureMap.put(view, i);
            featureMap.put(grid, i);
        }
        // The terrain is loaded after the city so it takes the data's move offsets; a null or
        // empty path loads none.
        if (terrainFile != null && terrainFile.length() > 0) {
            loadTerrain(terrainFile, (float) data.getMoveX(), (float) data.getMoveY(), (float) data.getMoveZ());
        }
    }

    /**
     * Convert the double array to a float array as used be Java FX
     *
     * @param in input double array
     * @return an array as float values
     */
    private float[] convertToFloatArray(double[] in) {
        float[] out = new float[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = (float) in[i];
        }
        return out;
    }

    /**
     * Builds some axes aligned in a cross that is the zero point
     */
    private void buildAxes() {
        TriangleMesh xaxis = new TriangleMesh();
        // Each axis is a degenerate triangle (points 0, 1, 0) drawn as lines, which shows as one
        // segment from the origin; no culling keeps it visible from every side.
        xaxis.getPoints().addAll(0, 0, 0, AXIS_LENGTH, 0, 0);
        xaxis.getTexCoords().addAll(0, 0);
        xaxis.getFaces().addAll(0, 0, 1, 0, 0, 0);
        PhongMaterial redMat = new PhongMaterial(Color.RED);
        MeshView xview = new MeshView(xaxis);
        xview.setMaterial(redMat);
        xview.setCullFace(CullFace.NONE);
        xview.setDrawMode(DrawMode.LINE);
        world.getChildren().add(xview);

        TriangleMesh yaxis = new TriangleMesh();
        yaxis.getPoints().addAll(0, 0, 0, 0, AXIS_LENGTH, 0);
        yaxis.getTexCoords().addAll(0, 0);
        yaxis.getFaces().addAll(0, 0, 1, 0, 0, 0);
        PhongMaterial greenMat = new PhongMaterial(Color.GREEN);
        MeshView yview = new MeshView(yaxis);
        yview.setMaterial(greenMat);
        yview.setCullFace(CullFace.NONE);
        yview.setDrawMode(DrawMode.LINE);
        world.getChildren().add(yview);


        TriangleMesh zaxis = new TriangleMesh();
        zaxis.getPoints().addAll(0, 0, 0, 0, 0, AXIS_LENGTH);
        zaxis.getTexCoords().addAll(0, 0);
        zaxis.getFaces().addAll(0, 0, 1, 0, 0, 0);
        PhongMaterial blueMat = new PhongMaterial(Color.BLUE);
        MeshView zview = new MeshView(zaxis);
        zview.setMaterial(blueMat);
        zview.setCullFace(CullFace.NONE);
        zview.setDrawMode(DrawMode.LINE);
        world.getChildren().add(zview);
    }
}
