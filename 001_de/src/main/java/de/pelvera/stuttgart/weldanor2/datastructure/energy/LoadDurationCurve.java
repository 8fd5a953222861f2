package de.pelvera.stuttgart.weldanor2.datastructure.energy;

import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ModelAttribute;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A Load Duration Curve (LDC), wrapping an ArrayList of values together with
 * the number of days and hours per year it refers to.
 */
public class LoadDurationCurve extends ArrayList<Double> {
   private static final long serialVersionUID = -2899045481765270087L;

   /**
    * Both stay 0 until set, and none of the constructors set them.
    */
   private int daysPerYear;
   private int hoursPerYear;

   /** A very generic ModelAttribute for a LDC. */
   public static final ModelAttribute<LoadDurationCurve> LOAD_DURATION_CURVE =
         new ModelAttribute<LoadDurationCurve>("loadDurationCurve", LoadDurationCurve.class, true);


   public LoadDurationCurve() {
      super();
   }


   /**
    * Copies only the values; days and hours per year start at 0.
    */
   public LoadDurationCurve(Collection<? extends Double> c) {
      super(c);
   }


   public LoadDurationCurve(int initialCapacity) {
      super(initialCapacity);
   }


   public void setDaysPerYear(int daysPerYear) {
      this.daysPerYear = daysPerYear;
   }


   public void setHoursPerYear(int hoursPerYear) {
      this.hoursPerYear = hoursPerYear;
   }


   public int getDaysPerYear() {
      return daysPerYear;
   }


   public int getHoursPerYear() {
      return hoursPerYear;
   }
}
