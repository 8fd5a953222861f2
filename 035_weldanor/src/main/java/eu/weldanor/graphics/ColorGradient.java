/*
 * Defines named colour scales as ordered colour stops spaced evenly from 0 to 1. getColor maps a
 * value in that range to a colour by blending the two nearest stops. The two gradient methods turn
 * the same stops into JavaFX paints running left to right or bottom to top. Every constant lists
 * at least two colours, which the stop spacing needs because it divides by the count minus one.
 */
package eu.weldanor.graphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

public enum ColorGradient {

    ENERGIEAUSWEIS(Color.CORNFLOWERBLUE, Color.GREEN, Color.YELLOW, Color.rgb(255, 128, 0), Color.RED),

    GREENYELLOWRED(Color.GREEN, Color.YELLOW, Color.RED),
    TRAFFICLIGHT(Color.RED, Color.rgb(255, 128, 0), Color.rgb(0, 255, 0)),
    HOT(Color.BLACK, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW, Color.WHITE),
    AUTUMN(Color.WHITE, Color.YELLOW, Color.rgb(255, 128, 0), Color.RED),

    GRAY(Color.BLACK, Color.WHITE),

    SUNLITWAVE(Color.CORNFLOWERBLUE, Color.MEDIUMPURPLE, Color.DARKRED, Color.CHOCOLATE, Color.BLANCHEDALMOND),
    PRISM(Color.rgb(64, 0, 75), Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.rgb(255, 128, 0), Color.RED),

    COLORBREWER_BR_BG(Color.rgb(140, 81, 10), Color.rgb(191, 129, 45), Color.rgb(223, 194, 125), Color.rgb(246, 232, 195), Color.rgb(245, 245, 245), Color.rgb(199, 234, 229), Color.rgb(128, 205, 193), Color.rgb(53, 151, 143), Color.rgb(1, 102, 94)),
    COLORBREWER_PI_YG(Color.rgb(142, 1, 82), Color.rgb(197, 27, 125), Color.rgb(222, 119, 174), Color.rgb(241, 182, 218), Color.rgb(253, 224, 239), Color.rgb(247, 247, 247), Color.rgb(230, 245, 208), Color.rgb(184, 225, 134), Color.rgb(127, 188, 65), Color.rgb(77, 146, 33), Color.rgb(39, 100, 25)),
    COLORBREWER_12_PAIRED(Color.rgb(166, 206, 227), Color.rgb(31, 120, 180), Color.rgb(178, 223, 138), Color.rgb(51, 160, 44), Color.rgb(251, 154, 153), Color.rgb(227, 26, 28), Color.rgb(253, 191, 111), Color.rgb(255, 127, 0), Color.rgb(202, 178, 214), Color.rgb(106, 61, 154), Color.rgb(255, 255, 153), Color.rgb(177, 89, 40));

    // Daten

    private List<Color> colorList;
    private int stopCount;

    // Konstruktoren

    private ColorGradient(Color... colors) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        colorList = Arrays.asList(colors);
        stopCount = colors.length;
    }

    /**
     * Values at or below 0 give the first colour, and values at or above 1 the last. Worked: with
     * five stops and t = 0.6, (5−1)·0.6 = 2.4, so stops 2 and 3 are blended with weight (0.6 −
     * 2/4)·4 = 0.4 toward stop 3. When t lands exactly on a stop, n0 equals n1 and that stop's
     * colour is returned.
     */
    public Color getColor(double t) {
        if (t <= 0.0) return colorList.get(0);
        if (t >= 1.0) return colorList.get(stopCount - 1);
        int n0 = (int) Math.floor((stopCount - 1) * t);
        int n1 = (int) Math.ceil((stopCount - 1) * t);
        Color c0 = colorList.get(n0);
        Color c1 = colorList.get(n1);
        return c0.interpolate(c1, (t - (double) n0 / (stopCount - 1)) * (stopCount - 1));
    }

    public LinearGradient getLinearGradient() {
        // Daten
        List<Stop> stops = new ArrayList<Stop>();
        int n = 0;
        Stop stop;
        // Defination List<Stop>
        for (Color color : colorList) {
            // Stop k sits at k/(count−1); for three colours that is 0, 0.5 and 1.
            stop = new Stop((double) n / (stopCount - 1), color);
            stops.add(stop);
            n++;
        }
        // **** Generate new LinearGradient  ****
        return new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, stops);
    }

    public LinearGradient getLinearGradientVertical() {
        // Daten
        List<Stop> stops = new ArrayList<Stop>();
        int n = 0;
        Stop stop;
        // Defination List<Stop>
        for (Color color : colorList) {
            stop = new Stop((double) n / (stopCount - 1), color);
            stops.add(stop);
            n++;
        }
        // Runs from (0,1) to (0,0), so the first colour is at the bottom and the last at the top.
        return new LinearGradient(0, 1, 0, 0, true, CycleMethod.NO_CYCLE, stops);
    }

}
