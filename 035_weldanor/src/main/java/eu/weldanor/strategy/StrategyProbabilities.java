/*
 * Holds one probability per category as inherited JavaFX properties that mirror every change back
 * into a plain array, so the array and the properties stay in step and each slot can fall back to
 * the parent's slot at the same index.
 */
package eu.weldanor.strategy;

import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import javafx.beans.property.SimpleObjectProperty;

public class StrategyProbabilities {

    public final InheritedProperties<Number>[] probabilities;

    public final double[] wrappedData;

    public StrategyProbabilities(double[] xmlProbabilities, StrategyProbabilities parent) {
        this.probabilities = new InheritedProperties[xmlProbabilities.length];
        // The given array is kept, not copied, so writes reach every other holder of it.
        this.wrappedData = xmlProbabilities;
        link(parent == null ? null : parent.probabilities);
    }

    public StrategyProbabilities(int nCat, StrategyProbabilities parent) {
        this.probabilities = new InheritedProperties[nCat];
        this.wrappedData = new double[nCat];
        link(parent == null ? null : parent.probabilities);
    }

    private void link(InheritedProperties<Number>[] parentProbabilities) {
        for (int i = 0; i < wrappedData.length; i++) {
            InheritedProperties<Number> prob = new InheritedProperties<>(parentProbabilities == null ? new SimpleObjectProperty<>(null) : parentProbabilities[i], null);
            prob.set(wrappedData[i]);
            probabilities[i] = prob;
            // Effectively final copy of i for the listener.
            int index = i;
            prob.addListener((observable, oldValue, newValue) -> wrappedData[index] = newValue.doubleValue());
        }
    }

}
