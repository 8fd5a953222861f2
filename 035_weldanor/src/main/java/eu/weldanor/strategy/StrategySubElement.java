/*
 * Wraps one node of a strategy tree: its probabilities, its key, and an activated flag that
 * becomes true once any of its probabilities differs from the parent's.
 */
package eu.weldanor.strategy;

import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingType;
import de.pelvera.stuttgart.weldanor2.jaxb.physics.BuildingYearRange;
import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class StrategySubElement {
    public final StrategyProbabilities probabilities;
    public final KeyInterface keyElement;
    public final BooleanProperty activated = new SimpleBooleanProperty(false);


    public StrategySubElement(BuildingType bt, Optional<BuildingYearRange> byr, double[] data, StrategySubElement parent) {
        this.probabilities = new StrategyProbabilities(data, parent == null ? null : parent.probabilities);
        keyElement = byr.isPresent() ? new KeyPhysics(byr.get(), bt) : new KeyPhysics(bt);
        bindActivated();
    }

    public StrategySubElement(String usageName, double[] data, StrategySubElement parent) {
        this.probabilities = new StrategyProbabilities(data, parent == null ? null : parent.probabilities);
        keyElement = new KeyUsage(usageName);
        bindActivated();
    }

    /**
     * Recomputed whenever any of this element's slots changes, because those slots are the
     * binding's dependencies.
     */
    public void bindActivated() {
        activated.bind(Bindings.createBooleanBinding(() -> {
            boolean result = false;
            for (InheritedProperties<Number> ip : probabilities.probabilities) {
                // Reference equality short-circuits identical values; otherwise equals decides, so
                // a value of 0.5 against a parent's 0.5 in another object still counts as
                // inherited.
                if (ip.get() != ip.getParentProperty().get() && !ip.get().equals(ip.getParentProperty().get())) {
                    result = true;
                    break;
                }
            }
            return result;
        }, probabilities.probabilities));
    }


    /**
     * Root constructor: the flag is set to true and left unbound, so a root always counts as
     * activated, and its key reports a fixed label.
     */
    public StrategySubElement(StrategyProbabilities data) {
        this.probabilities = data;
        this.activated.set(true);
        keyElement = () -> "Global strategy";
    }

}
