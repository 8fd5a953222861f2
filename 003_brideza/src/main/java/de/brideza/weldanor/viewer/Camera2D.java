/*
 * Drives a flat, top-down view through a ParallelCamera tilted 90 degrees around the X axis, so
 * the horizontal offset goes to translateX and the vertical offset to translateZ. The fields
 * translateX, translateY and scale hold the camera's state: each method updates a field first and
 * then pushes it to the camera, so changes made directly on the camera are overwritten at the next
 * update. handleMouse must be called separately to attach scroll zoom and drag panning to a
 * SubScene.
 */
package de.brideza.weldanor.viewer;

import javafx.event.EventHandler;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.ParallelCamera;
import javafx.scene.SubScene;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

public class Camera2D {

	private ParallelCamera cam;
	
	private double translateX = 0;
	private double translateY = 0;
	private double speed = 5;
	/**
	 * Matches the 0.1 camera scale set in the constructor, so the first scroll multiplies from the
	 * right starting value.
	 */
	private double scale = 0.1;
	
	private double mousePosX;
	private double mousePosY;
	private double mouseOldX;
	private double mouseOldY;
	
	
	public Camera2D(Group root, SubScene scene) {
		//Camera
		this.cam = new ParallelCamera();
		cam.setRotationAxis(new Point3D(1, 0, 0));
		cam.setRotate(90);
		cam.setScaleX(0.1);
		cam.setScaleY(0.1);
	}
	
	public ParallelCamera getCamera(){
		return cam;
	}
	
	public void moveLeft(){
    	translateX -= speed;
    	cam.setTranslateX(translateX);
    }
	
	public void moveRight(){
    	translateX += speed;
    	cam.setTranslateX(translateX);
    }
	
	public void moveBack(){
    	translateY += speed;
    	cam.setTranslateZ(translateY);
    }
	
	public void moveForward(){
    	translateY -= speed;
    	cam.setTranslateZ(translateY);
    }
	
	public void moveTo(float x, float y){
		this.translateX = x;
		this.translateY = y;
		cam.setTranslateX(translateX);
		cam.setTranslateZ(translateY);
	}
	
	/**
	 * The current offsets are multiplied by the given factor, not by its ratio to the old scale:
	 * with translateX 100 and a new scale of 0.5 the offset becomes 50.
	 */
	public void setScale(float scale){
		this.translateX *= scale;
		this.translateY *= scale;
		this.scale = scale;
		cam.setTranslateX(translateX);
        cam.setTranslateZ(translateY);
        cam.setScaleX(scale);
        cam.setScaleY(scale);
	}
	
	public void handleMouse(SubScene scene) {
		// -------------------- Mausrad
		scene.setOnScroll(new EventHandler<ScrollEvent>()
        {
			@Override
			public void handle(ScrollEvent ev) {
				// A positive wheel delta shrinks scale and offsets by 0.9 (0.1 becomes 0.09), and
				// any other delta, including zero, grows them by 1.1. Scaling the offsets keeps
				// them proportional to the zoom.
				if (ev.getDeltaY() > 0) {
					scale *= 0.9;
					translateX *= 0.9;
					translateY *= 0.9;
				} else {
					scale *= 1.1;
					translateX *= 1.1;
					translateY *= 1.1;
				}
				cam.setScaleX(scale);
				cam.setScaleY(scale);
				cam.setTranslateX(translateX);
				cam.setTranslateZ(translateY);
			}
        });
		
		// --------------------- Maus drücken
		scene.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent me) {
                // Setting both old and current position to the press point makes the first drag
                // delta count from where the button went down.
                mousePosX = me.getSceneX();
                mousePosY = me.getSceneY();
                mouseOldX = me.getSceneX();
                mouseOldY = me.getSceneY();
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
                double mouseDeltaX = (mousePosX - mouseOldX);
                double mouseDeltaY = (mousePosY - mouseOldY);

                // dragging => translation
                translateX -= 0.2 * mouseDeltaX;
                translateY -= 0.2 * mouseDeltaY;
                cam.setTranslateX(translateX);
                cam.setTranslateZ(translateY);
            }
        });
	}
}
