/*
 * Animates a SplitPane divider over 400 ms to either end (0 or 1) or back to a remembered
 * position; each slide sets its start and target, then play() drives interpolate.
 */
package de.brideza.hierarchicworkflow.gui;

import javafx.animation.Transition;
import javafx.scene.control.SplitPane;
import javafx.util.Duration;

class DividerSlider extends Transition {

  private static final double THRESHOLD_MIN = 0.02;
  private static final double THRESHOLD_MAX = 0.98;

  private final SplitPane.Divider divider;
  private double storedPos;
  private double startPos;
  private double stopPos;

  public DividerSlider(SplitPane.Divider divider)  {

    this.divider = divider;
    this.storedPos = divider.getPosition();
    this.setCycleDuration(Duration.millis(400));

  }

  @Override
  protected void interpolate(double frac) {

    divider.setPosition(startPos + (stopPos-startPos) * frac);

  }

  public void slideToMin() {

    startPos = divider.getPosition();

    // Only a position strictly between 0.02 and 0.98 is remembered, so sliding from an already
    // collapsed end keeps the earlier open position; from 0.01, storedPos stays unchanged.
    if (startPos > THRESHOLD_MIN && startPos < THRESHOLD_MAX)
    	storedPos = startPos;

    stopPos = 0;
    this.play();

  }

  public void slideToStoredPos() {

    startPos = divider.getPosition();
    stopPos = storedPos;

    this.play();

  }

  public void slideToMax() {

    startPos = divider.getPosition();

    if (startPos > THRESHOLD_MIN && startPos < THRESHOLD_MAX)
    	storedPos = startPos;

    stopPos = 1.0;
    this.play();

  }

  public boolean firstPanelVisible() {

    // A position at or below 0.02 counts as the first panel being hidden.
    return divider.getPosition() > THRESHOLD_MIN;

  }

  public boolean secondPanelVisible() {

    return divider.getPosition() < THRESHOLD_MAX;

  }
}
