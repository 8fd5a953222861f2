package eu.weldanor.shadow.opencl;

/**
 * Eine Exception, die in diesem Modell geworfen werden, wenn es beim Ausführen von OpenCL-Funktionen zu Fehlern
 * gekommen ist.
 */
public class OpenCLException extends RuntimeException {

	/**
	 * A fixed serialVersionUID keeps serialized instances of this exception compatible when the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 2777137774191610919L;

	
	public OpenCLException()
	{
		super();
	}
	
	public OpenCLException(String msg)
	{
		super(msg);
	}
	
}
