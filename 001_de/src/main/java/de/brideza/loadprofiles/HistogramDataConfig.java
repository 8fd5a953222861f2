package de.brideza.loadprofiles;

/**
 * The resource paths of the histogram data files per season and type of day.
 */
public class HistogramDataConfig {

   /**
    * Every path is passed to Class.getResourceAsStream from HistogramData, relative to its package
    * unless it starts with "/". All nine must be set before building a HistogramDataStore, because
    * each one is loaded and a null path throws NullPointerException. The weekday file serves
    * Monday to Friday.
    */
   private String winterWeekDayFile;
   private String winterSatFile;
   private String winterSunFile;

   /**
    * Transition data serves months 3 to 5 and 9 to 11.
    */
   private String transWeekDayFile;
   private String transSatFile;
   private String transSunFile;

   /**
    * Summer data serves months 6 to 8. Winter serves months 1, 2 and 12.
    */
   private String summerWeekDayFile;
   private String summerSatFile;
   private String summerSunFile;


   /**
    * @return the winterWeekDayFile
    */
   public String getWinterWeekDayFile() {
      return winterWeekDayFile;
   }


   /**
    * @param winterWeekDayFile the winterWeekDayFile to set
    */
   public void setWinterWeekDayFile(String winterWeekDayFile) {
      this.winterWeekDayFile = winterWeekDayFile;
   }


   /**
    * @return the winterSatFile
    */
   public String getWinterSatFile() {
      return winterSatFile;
   }


   /**
    * @param winterSatFile the winterSatFile to set
    */
   public void setWinterSatFile(String winterSatFile) {
      this.winterSatFile = winterSatFile;
   }


   /**
    * @return the winterSunFile
    */
   public String getWinterSunFile() {
      return winterSunFile;
   }


   /**
    * @param winterSunFile the winterSunFile to set
    */
   public void setWinterSunFile(String winterSunFile) {
      this.winterSunFile = winterSunFile;
   }


   /**
    * @return the transWeekDayFile
    */
   public String getTransWeekDayFile() {
      return transWeekDayFile;
   }


   /**
    * @param transWeekDayFile the transWeekDayFile to set
    */
   public void setTransWeekDayFile(String transWeekDayFile) {
      this.transWeekDayFile = transWeekDayFile;
   }


   /**
    * @return the transSatFile
    */
   public String getTransSatFile() {
      return transSatFile;
   }


   /**
    * @param transSatFile the transSatFile to set
    */
   public void setTransSatFile(String transSatFile) {
      this.transSatFile = transSatFile;
   }


   /**
    * @return the transSunFile
    */
   public String getTransSunFile() {
      return transSunFile;
   }


   /**
    * @param transSunFile the transSunFile to set
    */
   public void setTransSunFile(String transSunFile) {
      this.transSunFile = transSunFile;
   }


   /**
    * @return the summerWeekDayFile
    */
   public String getSummerWeekDayFile() {
      return summerWeekDayFile;
   }


   /**
    * @param summerWeekDayFile the summerWeekDayFile to set
    */
   public void setSummerWeekDayFile(String summerWeekDayFile) {
      this.summerWeekDayFile = summerWeekDayFile;
   }


   /**
    * @return the summerSatFile
    */
   public String getSummerSatFile() {
      return summerSatFile;
   }


   /**
    * @param summerSatFile the summerSatFile to set
    */
   public void setSummerSatFile(String summerSatFile) {
      this.summerSatFile = summerSatFile;
   }


   /**
    * @return the summerSunFile
    */
   public String getSummerSunFile() {
      return summerSunFile;
   }


   /**
    * @param summerSunFile the summerSunFile to set
    */
   public void setSummerSunFile(String summerSunFile) {
      this.summerSunFile = summerSunFile;
   }
}
