/*
 * Runs a first-person 3D view. A PerspectiveCamera carries a single Affine, viewMatrix, whose
 * translation is the camera position and whose linear part is rebuilt from three Rotate objects.
 * Mouse drags change yaw (ry) and pitch (rx), while the keyboard and the move methods shift the
 * translation along the camera's current axes. Clicks are forwarded to registered
 * CameraClickListeners with the picked node and face. applyTransforms is the one place that
 * recombines position and rotations, so it has to run after any angle change.
 */
package de.brideza.weldanor.viewer;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SubScene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

public class Camera3D {
	
    private static final double CAMERA_INITIAL_DISTANCE = -50;
    private static final double CAMERA_INITIAL_X_ANGLE = 0.0;
    private static final double CAMERA_INITIAL_Y_ANGLE = 0.0;
    private static final double CAMERA_NEAR_CLIP = 0.1;
    private static final double CAMERA_FAR_CLIP = 10000.0;
    private static final double CONTROL_MULTIPLIER = 1;
    private static final double SHIFT_MULTIPLIER = 1;
    private static final double ROTATION_SPEED = 2.0;
    private final PerspectiveCamera camera = new PerspectiveCamera(true);
    private double mousePosX;
    private double mousePosY;
    private double mouseOldX;
    private double mouseOldY;
    private double mouseDeltaX;
    private double mouseDeltaY;
	/**
	 * Together with ROTATION_SPEED this converts pixels to degrees: each pixel of drag turns 0.1 *
	 * 2 = 0.2 degrees.
	 */
	private double modifierFactor = 0.1;
	private Affine viewMatrix = new Affine();
	private Translate t = new Translate();
	private Rotate rx = new Rotate(0,Rotate.X_AXIS);
	private Rotate ry = new Rotate(0,Rotate.Y_AXIS);
	/**
	 * A fixed half turn around Z, applied innermost in applyTransforms, so with zero angles the
	 * camera's X and Y axes point opposite to the scene's.
	 */
	private Rotate rz = new Rotate(180,Rotate.Z_AXIS);
	/**
	 * Yaw in degrees around Y, unbounded; angleY is pitch around X and is kept within -90 to 90 by
	 * the drag handler.
	 */
	private double angleX = 0;
	private double angleY = 0;
	private double speed = 4; // movement speed
	/**
	 * Listeners are notified in insertion order, and one added twice is called twice.
	 */
	private ArrayList<CameraClickListener> listeners = new ArrayList<CameraClickListener>();
	
	/**
	 * The handlers are registered first. reset then clears the matrix, the start position is
	 * written into its translation, and applyTransforms folds in the rotations before the matrix
	 * is attached. After that, edits to viewMatrix move the camera directly.
	 */
	public Camera3D(Group root, SubScene scene) {
		//Camera
        handleMouse(scene);
        handleKeyboard(scene);
        camera.setNearClip(CAMERA_NEAR_CLIP);
        camera.setFarClip(CAMERA_FAR_CLIP);

        reset();
        // Custom camera start position
        viewMatrix.setTz(-50);
        viewMatrix.setTy(20);
        viewMatrix.setTx(10);

        applyTransforms();
        camera.getTransforms().add(viewMatrix);
	}
	
	/**
	 * Replaces the position only; the current angles are kept because applyTransforms rebuilds the
	 * rotation from them.
	 */
	public void moveTo(float x, float y, float z) {
        viewMatrix.setTz(z);
        viewMatrix.setTy(y);
        viewMatrix.setTx(x);
        applyTransforms();
	}
	
	/**
	 * Turns around the Y axis by the given degrees, sharing angleX with mouse dragging.
	 */
	public void turnLeft(float degree) {
		angleX += degree;
		ry.setAngle(angleX);
        applyTransforms();
	}
	
	public PerspectiveCamera getCamera(){
		return camera;
	}
	
	public void addClickListener(CameraClickListener l) {
		listeners.add(l);
	}
	
	private void reset() {
        viewMatrix.setMxx(1);
        viewMatrix.setMyx(0);
        viewMatrix.setMzx(0);
        viewMatrix.setMxy(0);
        viewMatrix.setMyy(1);
        viewMatrix.setMzy(0);
        viewMatrix.setMxz(0);
        viewMatrix.setMyz(0);
        viewMatrix.setMzz(1);
        viewMatrix.setTx(0);
        viewMatrix.setTy(0);
        viewMatrix.setTz(0);
    }
	
	/**
	 * Keeps the translation, discards the old linear part and rebuilds the matrix as t * ry * rx *
	 * rz, so the rotation always comes from the current angles and repeated calls give the same
	 * matrix.
	 */
	private void applyTransforms() {
        t.setX(viewMatrix.getTx());
        t.setY(viewMatrix.getTy());
        t.setZ(viewMatrix.getTz());
        viewMatrix.setToIdentity();
        viewMatrix.prepend(t.createConcatenation(ry.createConcatenation(rx.createConcatenation(rz))));
    }
	
	private void handleKeyboard(SubScene scene) {
		// addEventHandler adds to any existing key handlers. Keys other than the arrows and W, A,
		// S, D are ignored.
		scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent event) {
                switch (event.getCode()) {
                    case UP:
                    case W:
                    	moveForward(); 
                    	break;
                    case DOWN:
                    case S: 
                    	moveBack();
                    	break;
                    case RIGHT: 
                    case D: 
                    	moveRight();
                    	break;
                    case LEFT: 
                    case A: 
                    	moveLeft();
                    	break;
                }
            }
        });
	}
	
	/**
	 * Steps speed units along the third column of viewMatrix, which is the camera's Z axis in
	 * scene coordinates. With zero angles that column is (0, 0, 1), so Tz goes from -50 to -46. No
	 * applyTransforms call is needed because viewMatrix is already attached to the camera.
	 */
	public void moveForward() {
		viewMatrix.setTx(viewMatrix.getTx() + viewMatrix.getMxz() * speed);
        viewMatrix.setTy(viewMatrix.getTy() + viewMatrix.getMyz() * speed);
        viewMatrix.setTz(viewMatrix.getTz() + viewMatrix.getMzz() * speed);
	}
	
	public void moveBack() {
		viewMatrix.setTx(viewMatrix.getTx() - viewMatrix.getMxz() * speed);
        viewMatrix.setTy(viewMatrix.getTy() - viewMatrix.getMyz() * speed);
        viewMatrix.setTz(viewMatrix.getTz() - viewMatrix.getMzz() * speed);
	}
	
	/**
	 * Uses the first column, the camera's X axis. With zero angles rz makes it (-1, 0, 0), so Tx
	 * drops by 4, for example from 10 to 6.
	 */
	public void moveRight() {
		viewMatrix.setTx(viewMatrix.getTx() + viewMatrix.getMxx() * speed);
        viewMatrix.setTy(viewMatrix.getTy() + viewMatrix.getMyx() * speed);
        viewMatrix.setTz(viewMatrix.getTz() + viewMatrix.getMzx() * speed);
	}
	
	public void moveLeft() {
		viewMatrix.setTx(viewMatrix.getTx() - viewMatrix.getMxx() * speed);
        viewMatrix.setTy(viewMatrix.getTy() - viewMatrix.getMyx() * speed);
        viewMatrix.setTz(viewMatrix.getTz() - viewMatrix.getMzx() * speed);
	}
	
	public void handleMouse(SubScene scene) {
        // --------------------- Maus drücken
        scene.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                mousePosX = me.getSceneX();
                mousePosY = me.getSceneY();
                mouseOldX = me.getSceneX();
                mouseOldY = me.getSceneY();
            }
        });
        
        // The node and face come from JavaFX's pick result for the click, and listeners receive
        // screen coordinates, not scene coordinates.
        scene.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
		        Node node = me.getPickResult().getIntersectedNode();
		        int face = me.getPickResult().getIntersectedFace();
		        for (CameraClickListener l : listeners) {
		        	l.mouseClicked(me.getButton(), node, face, me.getScreenX(), me.getScreenY());
		        }
			}
		});
        
        // --------------------- Maus ziehen
        scene.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                mouseOldX = mousePosX;
                mouseOldY = mousePosY;
                mousePosX = me.getSceneX();
                mousePosY = me.getSceneY();
                mouseDeltaX = (mousePosX - mouseOldX);
                mouseDeltaY = (mousePosY - mouseOldY);

                // Shift is checked after Control, so it decides the modifier when both are held.
                double modifier = 1.0;
                if (me.isControlDown()) {
                    modifier = CONTROL_MULTIPLIER;
                }
                if (me.isShiftDown()) {
                    modifier = SHIFT_MULTIPLIER;
                }
                // Only the primary button rotates. A 10 pixel drag to the right lowers angleX by
                // 10 * 0.1 * 1 * 2 = 2 degrees, and vertical drags change pitch, which is clamped
                // to -90..90 degrees.
                if (me.isPrimaryButtonDown()) {
                    // primary button is rotation
                    angleX = angleX - mouseDeltaX * modifierFactor * modifier * ROTATION_SPEED;
                    ry.setAngle(angleX);
                    angleY = angleY + mouseDeltaY * modifierFactor * modifier * ROTATION_SPEED;
                    if(angleY > 90) angleY = 90;
                    if(angleY < -90) angleY = -90;
                    rx.setAngle(angleY);
                    applyTransforms();
                }
            }
        });
    }
	
	/**
	 * Zeroes yaw and pitch but keeps the position; the half turn of rz stays.
	 */
	public void resetRotation() {
    	angleX = 0;
		angleY = 0;
		ry.setAngle(angleX);
        rx.setAngle(angleY);
        applyTransforms();
    }
}
