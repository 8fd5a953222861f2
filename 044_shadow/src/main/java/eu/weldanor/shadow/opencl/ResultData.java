/*
 * Holds the results of one calculation thread: the shadow triangles it handled, the index range it
 * covered, a byte buffer of shadow flags, the number of sky patches and whether vegetation was the
 * caster. Values are set only by the constructor and read through getters; nothing here changes
 * them.
 */
package eu.weldanor.shadow.opencl;

import eu.weldanor.shadow.model.ShadowTriangle;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Diese Klasse stellt ein Datenobjekt dar, das Ergebnisdaten eines Einzelthreads speichert.
 */
public class ResultData {
	
	private List<ShadowTriangle> shadowTriangles;
	private int currentShadowTriangle;
	private int triangleLastIndex;
	/**
	 * Stored as the same reference that was passed in, not copied, so writes made by whoever owns
	 * the buffer show through the getter.
	 */
	private ByteBuffer intHasShadowBuffer;
	private int numberOfSkyPatches;
	private boolean useOnlyVegetation;
	
	public ResultData(List<ShadowTriangle> shadowTriangles, int currentShadowTriangle, int triangleLastIndex,
			ByteBuffer intHasShadowBuffer, int numberOfSkyPatches, boolean useOnlyVegetation)
	{
		this.shadowTriangles = shadowTriangles;
		this.currentShadowTriangle = currentShadowTriangle;
		this.triangleLastIndex = triangleLastIndex;
		this.intHasShadowBuffer = intHasShadowBuffer;
		this.numberOfSkyPatches = numberOfSkyPatches;
		this.useOnlyVegetation = useOnlyVegetation;
	}

	
	public List<ShadowTriangle> getShadowTriangles() {
		return shadowTriangles;
	}

	
	public int getCurrentShadowTriangle() {
		return currentShadowTriangle;
	}

	
	public int getTriangleLastIndex() {
		return triangleLastIndex;
	}

	
	public ByteBuffer getIntHasShadowBuffer() {
		return intHasShadowBuffer;
	}

	
	public int getNumberOfSkyPatches() {
		return numberOfSkyPatches;
	}

	
	/**
	 * Returns the useOnlyVegetation flag given to the constructor.
	 */
	public boolean isFromVegetation() {
		return useOnlyVegetation;
	}
	
	@Override
	public String toString()
	{
		return String.format("ResultData[CurrentTriangle: %d, TriangeLastIndex: %d]", currentShadowTriangle, triangleLastIndex);
	}

}
