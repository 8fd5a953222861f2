package de.brideza.weldanor.viewer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Slider;

import org.controlsfx.control.PropertySheet;
import org.controlsfx.property.editor.PropertyEditor;

/**
 * This is a simple slider property editor, using {@link Slider}.
 * Attributes in {@link SliderModel} are need to be set for usage
 */
public class SliderEditor<T> implements PropertyEditor<T> {
    /* JavaFx Editor control */
    private Slider slider;
    /* value */
    private ObjectProperty<T> value = new SimpleObjectProperty<>();

    /**
     * Creates a slider editor
     *
     * @param item slider item containing necessary parameter
     */
    public SliderEditor(PropertySheet.Item item) {
        // Only a SliderModel value is accepted, and the check runs before any control is built, so
        // a wrong item fails without a half-made editor.
        if (!(item.getValue() instanceof SliderModel)) {
            throw new IllegalArgumentException("The SliderEdtior works only for variables of type SliderModel");
        }
        SliderModel model = (SliderModel) item.getValue();
        slider = new Slider();
        slider.setMin(model.getMin());
        slider.setMax(model.getMax());
        slider.setBlockIncrement(model.getBlockIncrement());
        slider.setShowTickLabels(true);
        slider.setShowTickMarks(true);
        slider.setSnapToTicks(true);
        slider.setMajorTickUnit(model.getMajorTickUnits());
        slider.setMinorTickCount(model.getMinorTickCount());
        // Visibility follows the model from here on; because the property is bound, setting it on
        // the slider directly throws.
        slider.visibleProperty().bind(model.getVisible());

        // Slider moves reach the model only through this binding; getValue and setValue use the
        // separate value property.
        model.getValue().bindBidirectional(slider.valueProperty());
    }

    @Override
    public Node getEditor() {
        return slider;
    }

    @Override
    public T getValue() {
        return value.get();
    }

    @Override
    public void setValue(T value) {
        this.value.set(value);
    }
}
