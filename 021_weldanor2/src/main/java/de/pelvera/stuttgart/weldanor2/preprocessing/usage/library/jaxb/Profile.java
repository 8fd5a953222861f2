/*
 * One daily profile of numeric values with an optional source string.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlList;

@XmlAccessorType(XmlAccessType.FIELD)
public class Profile {

    private String source;

    /**
     * XmlList writes all values into a single element as a whitespace-separated list, rather than
     * one element per value.
     */
    @XmlList
    @XmlElement(type = Double.class)
    private List<Double> values;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean hasValues() {
        return values != null && !values.isEmpty();
    }

    /**
     * Creates and keeps an empty list on the first call so callers can add values directly;
     * hasValues and isEmpty check the field and create nothing.
     */
    public List<Double> getValues() {
        if (this.values == null) {
            this.values = new ArrayList<>();
        }
        return values;
    }

    public boolean isEmpty() {
        return values == null || values.isEmpty();
    }
}
