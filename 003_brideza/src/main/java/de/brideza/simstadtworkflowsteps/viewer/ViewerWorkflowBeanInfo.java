/*
 * Supplies the bean descriptors of seven ViewerWorkflow properties, each with the property editor
 * class the property sheet should use. The array is built on the first call and kept in a static
 * field for all later calls.
 */
package de.brideza.simstadtworkflowsteps.viewer;

import de.brideza.weldanor.viewer.ChooseTextFileEditor;
import de.brideza.weldanor.viewer.ComboBoxEditor;
import de.brideza.weldanor.viewer.SliderEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * The viewer's properties with their editors: month, day and hour are chosen from the times the converter offers.
 */
public class ViewerWorkflowBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor[] propDescriptors;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // While the field is null, each call tries to build it again. If an IntrospectionException
        // escapes, its trace is printed, the field stays null and this call returns null.
        if (propDescriptors == null) {
            try {
                propDescriptors = new PropertyDescriptor[] {
                        descriptor("month", ComboBoxEditor.class),
                        descriptor("day", ComboBoxEditor.class),
                        descriptor("hour", ComboBoxEditor.class),
                        descriptor("sliderModel", SliderEditor.class),
                        descriptor("cameraType", null),
                        descriptor("showGrid", null),
                        descriptor("terrainFile", ChooseTextFileEditor.class)};
            } catch (IntrospectionException ex) {
                ex.printStackTrace();
            }
        }
        return propDescriptors;
    }

    /**
     * Needs a getter and setter for the name on ViewerWorkflow, or throws IntrospectionException;
     * a null editor sets no explicit editor class.
     */
    private static PropertyDescriptor descriptor(String name, Class<?> editor) throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, ViewerWorkflow.class);
        descriptor.setPropertyEditorClass(editor);
        return descriptor;
    }
}
