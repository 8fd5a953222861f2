/*
 * Maps a non-negative angle in degrees to one of eight 45-degree compass sectors, running
 * clockwise from N.
 */
package de.pelvera.stuttgart.weldanor2.datastructure;

public enum CardinalDirection {

    N, NE, E, SE, S, SW, W, NW;

    public static CardinalDirection getDirectionForAngle(double angle) {
        if (angle < 0) {
            throw new IllegalArgumentException("angle must be greater than 0");
        }
        // Adding 22.5 centres each sector on its direction, so 350 becomes 12.5, index 0, N, and
        // 90 becomes 112.5, index 2, E.
        angle = (angle + 22.5) % 360;
        return CardinalDirection.values()[(int) (angle / 45)];
    }
}
