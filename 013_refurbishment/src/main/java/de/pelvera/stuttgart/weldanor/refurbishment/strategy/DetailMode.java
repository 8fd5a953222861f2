/*
 * Names the levels of detail for strategy settings; toString gives each level's display label.
 */
package de.pelvera.stuttgart.weldanor.refurbishment.strategy;

public enum DetailMode {
    USAGE("Per Building Usage"),
    TYPOLOGY("Per Building Typology"),
    NO_DETAIL("All buildings");

        /**
         * Shadows Enum.name() only inside this class.
         */
        private final String name;

        DetailMode(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
}
