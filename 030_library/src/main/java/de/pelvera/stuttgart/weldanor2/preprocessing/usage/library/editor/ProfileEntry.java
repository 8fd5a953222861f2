/*
 * Pairs a fixed display name with a profile. The profile stays null until setProfile is called.
 */
package de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.editor;

import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.jaxb.Profile;

public class ProfileEntry {
    private String name;
    private Profile profile;

    public ProfileEntry(String name){
        this.name = name;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getName() {
        return name;
    }

    public Profile getProfile() {
        return profile;
    }

}
