/*
 * Static helpers for chart and map drawing: one picks a number of decimal places from the spread
 * of values, and the others find polygon centres by averaging vertex coordinates.
 */
package eu.weldanor.graphics;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.shape.Polygon;
import javafx.util.Pair;

public abstract class UtilsGraphic {

    public static int getDecimals(List<Double> valueList){
        double max = Collections.max(valueList);
        double min = Collections.min(valueList);
        // Worked: spread 0.05 gives log10 −1.3, rounded −1, so 2 decimals; spread 10 gives 1, so 1
        // decimal; spread 1 gives 0, so 2; spread 50 gives 2, so 0. Collections.max throws on an
        // empty list.
        int magnitudePow = (int) Math.round(Math.log10(max - min));
        int result = 0;
        if (magnitudePow < 0)
            result = Math.abs(magnitudePow - 1);
        else if (magnitudePow == 1)    // sinon result = 0
            result = 1;
        else if (magnitudePow == 0)    // sinon result = 0
            result = 2;

        return result;
    }

    public static Pair<Double, Double> getMean(Polygon polygon) {
        // Points are stored flat as x,y pairs, and n is one less than the number of pairs, so the
        // last vertex is left out of the average.
        int n = polygon.getPoints().size() / 2 - 1;  // points of poly[X,Y]
        double sumX = 0;
        double sumY = 0;
        for (int i = 0; i < n; i++) {
            sumX += polygon.getPoints().get(2 * i);
            sumY += polygon.getPoints().get(2 * i + 1);
        }
        return new Pair<>(sumX / n, sumY / n);
    }

    public static Pair<Double, Double> getCoords(Collection<Polygon> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        double sumX = 0, sumY = 0;
        int size = list.size();
        Pair<Double, Double> pair;
        for (Polygon polygon : list) {
            pair = getMean(polygon);
            sumX += pair.getKey();
            sumY += pair.getValue();
        }
        // Each polygon's centre counts equally whatever its vertex count; a null or empty
        // collection returns null instead.
        return new Pair<>(sumX/size, sumY/size);
    }
}
