package org.citygml4j.ade.energy.model.core;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.citygml4j.model.citygml.ade.generic.ADEGenericElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the citygml4j Energy ADE module, which no package registry serves here: the Energy ADE
 * properties of a building are written as citygml4j generic ADE elements, whose DOM content each class
 * renders from its values in the Energy ADE 1.0 namespace.
 */
public abstract class EnergyElement extends ADEGenericElement {

	public static final String NAMESPACE = "http://www.sig3d.org/citygml/2.0/energy/1.0";

	/** Renders this property into the given document. */
	protected abstract Element toElement(Document document);

	/** Renders the content again after a value changed. */
	protected void update() {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			setContent(toElement(document));
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static Element element(Document document, String name, Object text) {
		Element element = document.createElementNS(NAMESPACE, "energy:" + name);
		if (text != null) {
			element.setTextContent(String.valueOf(text));
		}
		return element;
	}

	public static Element wrap(Document document, String name, Element child) {
		Element element = element(document, name, null);
		element.appendChild(child);
		return element;
	}
}
