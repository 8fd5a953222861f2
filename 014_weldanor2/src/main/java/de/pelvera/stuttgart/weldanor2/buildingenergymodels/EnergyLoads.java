/*
 * Estimates a zone's maximum heating load as the transmission and ventilation heat loss
 * coefficients multiplied by the gap between the area-weighted heating setpoint of its usage zones
 * and a given winter design temperature.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;

public class EnergyLoads {

  private static final double C_RHO_AIR = 0.34; // [Wh/(m3K)]

  public double calculateMaxHeatingLoad(Zone zone,
                                        double winterDesignTemperature) {

    double sumZoneArea = 0;
    double airChangeRate = 0;
    double setPointTemperature = 0;

    double vBrutto = zone.getHeatedVolume();
    double meanUValue = zone.getMeanUValue();
    double surfaceToVolumeRatio = zone.getSurfaceAreaToVolumeRatio();

    UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);

    // Sums are weighted by area, so 100 m² at 20 °C and 50 m² at 17 °C average to (2000 + 850) /
    // 150 = 19 °C.
    for (UsageZone u : usageZones) {
      double zoneArea = u.getZoneArea();
      sumZoneArea += zoneArea;
      setPointTemperature += u.getHeatingSetpointTemperature() * zoneArea;
      airChangeRate += u.getHealthyAirChangeRate() * zoneArea;
    }

    // Guards both divisions below; an empty usage zone list or zones of zero total area end here.
    if (sumZoneArea == 0) {
      throw new IllegalStateException("Sum of area of usage zones is 0");
    }

    double averageSetPointTemperature = setPointTemperature / sumZoneArea;
    double averageAirChangeRate = airChangeRate / sumZoneArea;

    double nair; // air change rate
    if (zone.getPartOf().getInfiltrationRate() == null) {
      nair = averageAirChangeRate;
    } else {
      // When the building part has an infiltration rate, it acts as a lower bound on the air
      // change rate.
      nair = Math.max(averageAirChangeRate, zone.getPartOf().getInfiltrationRate());
    }

    // Net air volume is 80 % of gross above three storeys and 76 % otherwise.
    double vNetto = zone.getStoreysAboveGround() > 3 ? 0.8 * vBrutto : 0.76 * vBrutto;

    double hv = C_RHO_AIR * vNetto * nair;
    // U × (A/V) × V is U multiplied by the envelope area.
    double ht = meanUValue * surfaceToVolumeRatio * vBrutto;
    double heta = ht + hv;

    // For example, H = 200 with a 20 °C setpoint against −12 °C gives 200 × 32 = 6400.
    double maxHeatingLoad = heta * (averageSetPointTemperature - winterDesignTemperature);

    return maxHeatingLoad;
  }
}
