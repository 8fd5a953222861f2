/*
 * Mutable holder for shadow calculation settings with the cache path set at construction. Its
 * defaults are a triangle area of 1, a vegetation factor of 0.6, a 60-minute resolution and no
 * shadow city storage.
 */
package eu.weldanor.shadow.processor;

import java.nio.file.Path;

public class ShadowProcessingConfiguration {
	private float maxTriangleArea = 1;
	private float vegetationShadowingFactor = 0.6f;
	private int minuteResolution = 60;
	private boolean storeShadowCity = false;
	private Path cache;

	public ShadowProcessingConfiguration(Path cache) {
		this.cache = cache;
	}
	
	public void setStoreShadowCity(boolean storeShadowCity) {
		this.storeShadowCity = storeShadowCity;
	}

	public void setCache(Path cache) {
		this.cache = cache;
	}

	public Path getCache() {
		return cache;
	}
	
	public boolean getStoreShadowCity() {
		return storeShadowCity;
	}

	public float getMaxTriangleArea() {
		return maxTriangleArea;
	}

	public void setMaxTriangleArea(float maxTriangleArea) {
		this.maxTriangleArea = maxTriangleArea;
	}

	public float getVegetationShadowingFactor() {
		return vegetationShadowingFactor;
	}
	
	public int getMinuteResolution() {
		return minuteResolution;
	}
	
	public void setMinuteResolution(int minuteResolution) {
		this.minuteResolution = minuteResolution;
	}

	public void setVegetationShadowingFactor(float vegetationShadowingFactor) {
		// Clamps to the range 0 to 1, so 1.5 is stored as 1 and -0.2 as 0; NaN fails both checks
		// and is stored unchanged.
		if (vegetationShadowingFactor > 1) {
			vegetationShadowingFactor = 1;
		} else if (vegetationShadowingFactor < 0) {
			vegetationShadowingFactor = 0;
		}
		this.vegetationShadowingFactor = vegetationShadowingFactor;
	}

	@Override
	public String toString() {
		// Leaves out the cache path and the shadow city flag.
		return "ShadowProcessingConfiguration [maxTriangleArea=" + maxTriangleArea + ", vegetationShadowingFactor="
				+ vegetationShadowingFactor + ", minuteResolution=" + minuteResolution + "]";
	}
}
