/*
 * Wraps a list of EnergyItem entries as a load profile and declares the zone attribute key
 * "loadProfile" under which such a profile is stored.
 */
package de.pelvera.stuttgart.weldanor2.datastructure.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;

import java.util.List;

/**
 * Class to store a loadProfile.
 *
 * @see EnergyItem
 */
public class LoadProfile {
   public static final ZoneAttribute<LoadProfile> LOAD_PROFILE = new ZoneAttribute<LoadProfile>("loadProfile", LoadProfile.class, true);

   private final List<EnergyItem> data;

   public LoadProfile(List<EnergyItem> data) {
      // The caller's list is stored as given, not copied, so later changes to it show through
      // getData.
      this.data = data;
   }


   public List<EnergyItem> getData() {
      return data;
   }
}
