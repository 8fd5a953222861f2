/*
 * Holds either a predefined library enum value or a file path, and builds the library object from
 * it only when first asked. Each constructor sets exactly one of standard and path and leaves the
 * other null. getLibrary calls the subclass's generateLibrary once and caches the result, so later
 * calls return the same object. Generation runs again on a later call only if it returned null.
 * Each nested subclass returns the enum's own library when standard is set, and otherwise imports
 * one from the path.
 */
package de.pelvera.stuttgart.weldanor.refurbishment.strategy;

import de.pelvera.stuttgart.weldanor2.library.BuildingPhysics;
import de.pelvera.stuttgart.weldanor2.library.DefaultDataLibrary;
import de.pelvera.stuttgart.weldanor2.library.EnergySystemAndFuels;
import de.pelvera.stuttgart.weldanor2.library.utils.WeldaNorLibraryImport;

public abstract class CustomOrStandardLibrary<T extends DefaultDataLibrary.LibraryEnum<U>, U> {
    protected final String path;
    protected final T standard;
    /**
     * Cache that stays null until the first getLibrary call.
     */
    private U library;

    public CustomOrStandardLibrary(T library) {
        this.standard = library;
        this.path = null;
    }

    public CustomOrStandardLibrary(String pathString) {
        this.standard = null;
        this.path = pathString;
    }

    public U getLibrary() {
        if (this.library == null) {
            this.library = generateLibrary();
        }
        return library;
    }

    public abstract U generateLibrary();

    public static class CustomOrStandardPhysicsLibrary extends CustomOrStandardLibrary<BuildingPhysics.Library, BuildingPhysics> {

        public CustomOrStandardPhysicsLibrary(BuildingPhysics.Library library) {
            super(library);
        }

        public CustomOrStandardPhysicsLibrary(String path) {
            super(path);
        }

        @Override
        public BuildingPhysics generateLibrary() {
            // A non-null standard means the enum constructor was used, so path is null and is
            // never read here.
            return standard != null ? standard.get() : WeldaNorLibraryImport.buildingPhysics(path);
        }
    }

    public static class CustomOrStandardSystemLibrary extends CustomOrStandardLibrary<EnergySystemAndFuels.Library, EnergySystemAndFuels> {

        public CustomOrStandardSystemLibrary(EnergySystemAndFuels.Library library) {
            super(library);
        }

        public CustomOrStandardSystemLibrary(String path) {
            super(path);
        }

        @Override
        public EnergySystemAndFuels generateLibrary() {
            return standard != null ? standard.get() : WeldaNorLibraryImport.energySystems(path);
        }
    }
}
