package de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for the root "codes" element of the AlkisCodes namespace. Fields are bound
 * directly, and propOrder fixes the child order: the library name first, then the code entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"codesForBuildingUsageLibraryNamed","code"})
@XmlRootElement(name = "codes",namespace = "http://www.weldanor.eu/AlkisCodes")
public class Codes {

	@XmlElement(namespace = "http://www.weldanor.eu/AlkisCodes", required = true)
	protected Object codesForBuildingUsageLibraryNamed;

	@XmlElement(namespace = "http://www.weldanor.eu/AlkisCodes", required = true)
	protected List<de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes.Codes.Code> code;
	
	/**
	 * Gets the value of the codesForBuildingUsageLibraryNamed property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public Object getCodesForBuildingUsageLibraryNamed() {
	    return codesForBuildingUsageLibraryNamed;
	}
	
	/**
	 * Sets the value of the codesForBuildingUsageLibraryNamed property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCodesForBuildingUsageLibraryNamed(Object value) {
	    this.codesForBuildingUsageLibraryNamed = value;
	}
	
	/**
	 * Gets the value of the code property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the code property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getCode().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link Codes.Code }
	 * 
	 * 
	 */
	public List<de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes.Codes.Code> getCode() {
	    // Created lazily, so a new instance or a document without code elements still yields an
	    // empty, modifiable list rather than null.
	    if (code == null) {
	        code = new ArrayList<de.pelvera.stuttgart.weldanor2.jaxb.alkiscodes.Codes.Code>();
	    }
	    return this.code;
	}

	// One mapping entry. from is kept as text and to as an int; UsageAssignmentAccessorMapped
	// turns to back into a string for the lookup.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Code {

	    @XmlAttribute(name = "from", required = true)
	    protected String from;
	    @XmlAttribute(name = "to", required = true)
	    protected int to;
	
	    /**
	     * Gets the value of the from property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getFrom() {
	        return from;
	    }
	
	    /**
	     * Sets the value of the from property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setFrom(String value) {
	        this.from = value;
	    }
	
	    /**
	     * Gets the value of the to property.
	     * 
	     */
	    public int getTo() {
	        return to;
	    }
	
	    /**
	     * Sets the value of the to property.
	     * 
	     */
	    public void setTo(int value) {
	        this.to = value;
	    }
	}
}
