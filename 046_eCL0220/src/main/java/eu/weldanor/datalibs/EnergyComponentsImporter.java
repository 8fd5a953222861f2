/*
 * Reads an XMI energy components library and returns its first root object as an
 * EnergyComponentsLibrary. Both public overloads turn their argument into an EMF URI and share one
 * private loader.
 */
package eu.weldanor.datalibs;

import java.net.URI;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import torvetor.eCL_0220.ECL_0220Package;
import torvetor.eCL_0220.EnergyComponentsLibrary;

/**
 * Loads an energy components library, an XMI file (<code>.energylib</code>) of the eCL_0220 model.
 */
public class EnergyComponentsImporter {

	public EnergyComponentsLibrary load(URI uri) {
		return load(org.eclipse.emf.common.util.URI.createURI(uri.toString()));
	}

	public EnergyComponentsLibrary load(String path) {
		return load(org.eclipse.emf.common.util.URI.createFileURI(path));
	}

	private EnergyComponentsLibrary load(org.eclipse.emf.common.util.URI uri) {
		ResourceSet resources = new ResourceSetImpl();
		// The "*" key lets the XMI factory read any file extension. Registering the package under
		// its namespace URI in this resource set lets EMF resolve the model's classes.
		resources.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		resources.getPackageRegistry().put(ECL_0220Package.eNS_URI, ECL_0220Package.eINSTANCE);
		Resource resource = resources.getResource(uri, true);
		return (EnergyComponentsLibrary) resource.getContents().get(0);
	}
}
