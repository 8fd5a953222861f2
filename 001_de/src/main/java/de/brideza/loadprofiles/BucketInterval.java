package de.brideza.loadprofiles;

/**
 * An interval of a histogram with the number of values in it and the bounds
 * of the distance to the next value.
 */
public class BucketInterval {

   private double from;
   private double to;

   private int count;

   private double nextBoundMin;
   private double nextBoundMax;

   public BucketInterval(double from, double to, int count, double nextBoundMin,
         double nextBoundMax) {
      this.from = from;
      this.to = to;
      this.count = count;
      this.nextBoundMin = nextBoundMin;
      this.nextBoundMax = nextBoundMax;

      // If there is a class with only one value
      // make room for some value above and below.
      if (count == 1) {
         // A one-value bucket gets its bounds widened by half the interval width on each side,
         // e.g. from 10, to 14 widens the bounds by 2 both ways.
         double dif = (to - from) / 2;
         this.nextBoundMax += dif;
         this.nextBoundMin -= dif;
      }

      // Some bounds are too small for the value range to hit. Adjust.
      if ((this.nextBoundMax - this.nextBoundMin) < 0.02) {
         // The midpoint comes from the constructor arguments, not the fields. Bounds 1 and 1.01 on
         // 10..14 become -0.995..3.005.
         double avg = (nextBoundMax + nextBoundMin) / 2;
         double dif = (to - from) / 2;

         this.nextBoundMax = avg + dif;
         this.nextBoundMin = avg - dif;
      }
   }

   public void incrementCount() {
      count++;
   }

   public int getCount() {
      return count;
   }

   public boolean contains(double value) {
      // Both ends are inclusive.
      if (value >= from && value <= to) {
         return true;
      }

      return false;
   }

   public double getNextBoundMin() {
      return nextBoundMin;
   }

   public double getNextBoundMax() {
      return nextBoundMax;
   }

   public double getFrom() {
      return from;
   }

   public double getTo() {
      return to;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public boolean containsInNextBounds(double v, double base) {
      // The next bounds are offsets added to base, the previous value.
      return v >= base + nextBoundMin && v <= base + nextBoundMax;
   }

}
