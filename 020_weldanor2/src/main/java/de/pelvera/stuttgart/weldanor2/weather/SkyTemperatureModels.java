/*
 * Estimates sky temperatures in °C from per-step ambient data, returning a new array of the same
 * length as the input.
 */
package de.pelvera.stuttgart.weldanor2.weather;

/**
 * Contains methods for estimation of sky temperatures.
 *
 */
public class SkyTemperatureModels {

    private static final double CELSIUS_TO_KELVIN = 273.15;

    private SkyTemperatureModels() {
    }

    /**
     * Converts each ambient value to kelvin, applies the fixed-coefficient formula and converts
     * the result back to °C; an empty input gives an empty array.
     */
    public static double[] skyTemperaturesSwinbankFuentes(final double[] tempAmbient) {
        final int n = tempAmbient.length;
        final double[] tempSky = new double[n];
        for (int i = 0; i < n; i++) {
            tempSky[i] = 0.037536 * Math.pow((tempAmbient[i] + CELSIUS_TO_KELVIN), 1.5) +
                    0.32 * (tempAmbient[i] + CELSIUS_TO_KELVIN) - CELSIUS_TO_KELVIN;
        }
        return tempSky;
    }

    public static double[] skyTemperaturesBerdahlMartin(final double[] cloudiness, final double[] tempAmbient,
            final double[] tempDewPoint) {
        final double epsilonCloud = 0.84;
        final int n = tempAmbient.length;
        if (cloudiness.length != n || tempDewPoint.length != n) {
            throw new IllegalArgumentException("Every specified array should have the same length.");
        } else {
            final double[] tempSky = new double[n];
            for (int i = 0; i < n; i++) {
                // Cloudiness on a scale of eighths becomes a fraction, e.g. 4 gives 0.5.
                final double fCloud = cloudiness[i] / 8;
                final double epsilonSkyClear = 0.711 + 0.56 * tempDewPoint[i] / 100 + 0.73 * Math.pow(tempDewPoint[i] / 100, 2);
                final double epsilonSky = epsilonSkyClear + (1 - epsilonSkyClear) * fCloud * epsilonCloud;
                // Example: a dew point of 10 °C under clear sky gives emissivity 0.7743; its
                // fourth root, 0.938, times 293.15 K for 20 °C ambient is 275.0 K, about 1.8 °C.
                tempSky[i] = Math.pow(epsilonSky, 0.25) * (tempAmbient[i] + CELSIUS_TO_KELVIN) - CELSIUS_TO_KELVIN;
            }
            return tempSky;
        }
    }

}
