/*
 * Describes the Collector to bean introspection with one property, xmlFile, which is backed by
 * getXmlFilePath and setXmlFilePath, labelled Configuration File and edited through an XML file
 * chooser editor. The descriptor array is built on the first call and reused for every later call.
 */
package de.brideza.simstadtworkflowsteps.viewer;

import de.brideza.weldanor.viewer.ChooseXMLFileEditor;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CollectorBeanInfo extends SimpleBeanInfo {

    private static PropertyDescriptor[] propDescriptors;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        if (propDescriptors == null) {
            propDescriptors = new PropertyDescriptor[1];
            try {
                propDescriptors[0] = new PropertyDescriptor(
                        "xmlFile",
                        Collector.class,
                        "getXmlFilePath",
                        "setXmlFilePath");
                propDescriptors[0].setDisplayName("Configuration File");
                propDescriptors[0].setPropertyEditorClass(ChooseXMLFileEditor.class);

            } catch (IntrospectionException ex) {
                ex.printStackTrace();
            }
        }
        return propDescriptors;
    }
}
