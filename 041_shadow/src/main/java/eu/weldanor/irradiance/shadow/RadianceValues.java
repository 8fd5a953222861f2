/*
 * Holds one hourly row's direct, diffuse and reflected irradiance, set once in the constructor and
 * exposed only through getters. processSurface weights direct by shadow and the other two by
 * exposed area.
 */
package eu.weldanor.irradiance.shadow;

public class RadianceValues {

	private float directIrradiance;
	private float diffuseIrradiance;
	private float reflectedIrradiance;

	public RadianceValues(float directIrradiance, float diffuseIrradiance, float reflectedIrradiance) {
		this.directIrradiance = directIrradiance;
		this.diffuseIrradiance = diffuseIrradiance;
		this.reflectedIrradiance = reflectedIrradiance;
	}

	public float getDirectIrradiance() {
		return directIrradiance;
	}

	public float getDiffuseIrradiance() {
		return diffuseIrradiance;
	}

	public float getReflectedIrradiance() {
		return reflectedIrradiance;
	}

	@Override
	public String toString() {
		return "RadiationValues [directIrradiance=" + directIrradiance + ", diffuseIrradiance=" + diffuseIrradiance
				+ ", reflectedIrradiance=" + reflectedIrradiance + "]";
	}

}
