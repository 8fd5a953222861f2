/*
 * Classifies the running operating system into one of four kinds by substring tests on the
 * lowercased os.name property.
 */
package de.pelvera.stuttgart.weldanor2.utility;

import java.util.Locale;

/** Tells the operating system this program runs on. */
public final class OsCheck {

    public enum OSType {
        WINDOWS, MAC_OS, LINUX, OTHER
    }

    private OsCheck() {
    }

    public static OSType getOperatingSystemType() {
        // A missing property becomes an empty string, which matches no test and yields OTHER;
        // Locale.ROOT keeps the lowercasing independent of the user's locale.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) {
            return OSType.WINDOWS;
        } else if (os.contains("mac") || os.contains("darwin")) {
            return OSType.MAC_OS;
        } else if (os.contains("nux") || os.contains("nix")) {
            return OSType.LINUX;
        }
        return OSType.OTHER;
    }
}
