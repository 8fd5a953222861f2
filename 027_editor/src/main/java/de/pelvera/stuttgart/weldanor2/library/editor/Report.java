package de.pelvera.stuttgart.weldanor2.library.editor;

import de.pelvera.stuttgart.weldanor2.utils.InheritedProperties;

import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Tooltip;

/**
 * The validation state of an element: the units of its last validation. The element is valid when there is none.
 *
 * @param <M> - Memory of the application
 */
public class Report<M extends Memory<?, ?, ?, ?>> {

    private final ObservableList<ReportUnit<?>> units = FXCollections.observableArrayList();
    private final ReadOnlyBooleanWrapper validity = new ReadOnlyBooleanWrapper();
    private final Tooltip tooltip = new Tooltip();

    public Report(Item<M> item) {
        validity.bind(Bindings.isEmpty(units));
        tooltip.textProperty().bind(Bindings.createStringBinding(
                () -> units.stream().map(ReportUnit::toString).collect(Collectors.joining("\n")), units));
    }

    public ObservableList<ReportUnit<?>> getRapportUnitList() {
        return units;
    }

    public ReadOnlyBooleanProperty validityProperty() {
        return validity.getReadOnlyProperty();
    }

    /** @return the messages of the report, to be shown over the element */
    public Tooltip getTooltip() {
        return tooltip;
    }

    /** An element whose inherited property has no value at any level. */
    public static ReportUnit<?> rapportNoValueInherited(Item<?> source, InheritedProperties<?> property) {
        return new ReportUnit<>(source, String.format("%s: no value for \"%s\", neither its own nor inherited",
                source.getName(), property.getName()));
    }

    /**
     * One finding of a validation.
     *
     * @param <T> the type of the element it is about
     */
    public static class ReportUnit<T> {

        private final String message;

        public ReportUnit(T source, String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
