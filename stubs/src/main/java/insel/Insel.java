package insel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the INSEL simulation program, which is not available here. It is started as
 * {@code insel <job file>} (see stubs/bin/insel) and runs the jobs that the project's
 * {@code .insel.hbs} templates write: a job file names its job in a line {@code job <name>}, holds
 * its parameters as {@code key value} lines and multi-line values between {@code begin <key>} and
 * {@code end}.
 *
 * The jobs compute with textbook models: the sun's position (Spencer), the split of global into
 * diffuse irradiance (Erbs), irradiance on tilted planes (Hay or Perez 1990), a monthly climate
 * estimated from the extraterrestrial irradiance and the latitude, and a photovoltaic array with
 * temperature losses. Implausible input is reported as an INSEL error line {@code E00001 ...}.
 */
public class Insel {

  static final int HOURS = 8760;
  static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
  static final double SOLAR_CONSTANT = 1367;
  /** Perez 1990 coefficients f11, f12, f13, f21, f22, f23 for the eight sky clearness bins. */
  static final double[][] PEREZ = {
      {-0.008, 0.588, -0.062, -0.060, 0.072, -0.022}, {0.130, 0.683, -0.151, -0.019, 0.066, -0.029},
      {0.330, 0.487, -0.221, 0.055, -0.064, -0.026}, {0.568, 0.187, -0.295, 0.109, -0.152, -0.014},
      {0.873, -0.392, -0.362, 0.226, -0.462, 0.001}, {1.132, -1.237, -0.412, 0.288, -0.823, 0.056},
      {1.060, -1.600, -0.359, 0.264, -1.127, 0.131}, {0.678, -0.327, -0.250, 0.156, -1.377, 0.251}};
  static final double[] PEREZ_BINS = {1.065, 1.23, 1.5, 1.95, 2.8, 4.5, 6.2};

  public static void main(String[] args) throws IOException {
    Map<String, String> job = readJob(Path.of(args[0]));
    try {
      switch (job.getOrDefault("job", "")) {
        case "generate_irradiance_table":
          irradianceTable(job, false);
          break;
        case "generate_irradiance_table_for_shadow":
          irradianceTable(job, true);
          break;
        case "monthly_weatherdata_to_hourly":
          monthlyToHourly(job);
          break;
        case "import_insel_monthly_weatherdata":
          monthlyClimate(job);
          break;
        case "hourly_photovoltaic_production":
          photovoltaicProduction(job);
          break;
        default:
          System.out.println("E00001 Unknown job '" + job.get("job") + "' in " + args[0]);
      }
    } catch (IllegalArgumentException e) {
      System.out.println("E00001 " + e.getMessage());
    }
  }

  static Map<String, String> readJob(Path file) throws IOException {
    Map<String, String> job = new HashMap<>();
    List<String> lines = Files.readAllLines(file);
    for (int i = 0; i < lines.size(); i++) {
      String line = lines.get(i).trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      String[] keyValue = line.split("\\s+", 2);
      if (keyValue[0].equals("begin")) {
        StringBuilder block = new StringBuilder();
        while (!lines.get(++i).trim().equals("end")) {
          block.append(lines.get(i).trim()).append('\n');
        }
        job.put(keyValue[1], block.toString());
      } else {
        job.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
      }
    }
    return job;
  }

  static double number(Map<String, String> job, String key) {
    return Double.parseDouble(job.get(key));
  }

  /**
   * The sun for every hour of a year, at the middle of the hour of local standard time: the cosine of
   * its zenith angle and its azimuth (radians, clockwise from north).
   */
  public static class Sun {
    public final double[] cosZenith = new double[HOURS];
    public final double[] azimuth = new double[HOURS];
    final double[] extraterrestrialNormal = new double[HOURS];

    public Sun(double latitude, double longitude, double timezone, double offsetMinutes) {
      double phi = Math.toRadians(latitude);
      for (int h = 0; h < HOURS; h++) {
        int day = h / 24 + 1;
        double b = 2 * Math.PI * (day - 1) / 365;
        double declination = 0.006918 - 0.399912 * Math.cos(b) + 0.070257 * Math.sin(b)
            - 0.006758 * Math.cos(2 * b) + 0.000907 * Math.sin(2 * b) - 0.002697 * Math.cos(3 * b)
            + 0.00148 * Math.sin(3 * b);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(b) - 0.032077 * Math.sin(b)
            - 0.014615 * Math.cos(2 * b) - 0.04089 * Math.sin(2 * b));
        double solarTime = h % 24 + 0.5 + offsetMinutes / 60 + (longitude - 15 * timezone) / 15
            + equationOfTime / 60;
        double hourAngle = Math.toRadians(15 * (solarTime - 12));
        cosZenith[h] = Math.sin(phi) * Math.sin(declination)
            + Math.cos(phi) * Math.cos(declination) * Math.cos(hourAngle);
        double east = -Math.cos(declination) * Math.sin(hourAngle);
        double north = Math.sin(declination) * Math.cos(phi)
            - Math.cos(declination) * Math.cos(hourAngle) * Math.sin(phi);
        azimuth[h] = Math.atan2(east, north);
        extraterrestrialNormal[h] = SOLAR_CONSTANT * (1 + 0.033 * Math.cos(2 * Math.PI * day / 365));
      }
    }

    double extraterrestrialHorizontal(int h) {
      return Math.max(0, extraterrestrialNormal[h] * cosZenith[h]);
    }
  }

  /** Hourly weather of a year: global and diffuse horizontal irradiance, direct normal, ambient temperature. */
  static class Weather {
    final double[] global = new double[HOURS];
    final double[] diffuse = new double[HOURS];
    final double[] directNormal = new double[HOURS];
    final double[] temperature = new double[HOURS];

    Weather(Path file, Sun sun) throws IOException {
      List<String> lines = Files.readAllLines(file);
      if (lines.size() < HOURS) {
        throw new IllegalArgumentException(file + " holds " + lines.size() + " hours, not " + HOURS);
      }
      for (int h = 0; h < HOURS; h++) {
        String[] values = lines.get(h).trim().split("\\s+");
        global[h] = Double.parseDouble(values[0]);
        diffuse[h] = Math.min(global[h], Double.parseDouble(values[1]));
        temperature[h] = Double.parseDouble(values[2]);
        if (sun.cosZenith[h] > 0.05) {
          directNormal[h] = (global[h] - diffuse[h]) / sun.cosZenith[h];
        } else {
          diffuse[h] = global[h];
        }
      }
    }
  }

  /** Direct, diffuse and ground-reflected irradiance on a plane, in W/m². */
  static double[] tilted(Sun sun, Weather weather, int h, double azimuth, double tilt, double albedo,
      boolean perez) {
    double beta = Math.toRadians(tilt);
    double cosZ = sun.cosZenith[h];
    double sinZ = Math.sqrt(Math.max(0, 1 - cosZ * cosZ));
    double cosIncidence = cosZ * Math.cos(beta)
        + sinZ * Math.sin(beta) * Math.cos(sun.azimuth[h] - Math.toRadians(azimuth));
    double direct = weather.directNormal[h] * Math.max(0, cosIncidence);
    double dhi = weather.diffuse[h];
    double diffuse = 0;
    if (dhi > 0) {
      double isotropic = (1 + Math.cos(beta)) / 2;
      if (perez) {
        double zenith = Math.acos(Math.max(-1, Math.min(1, cosZ)));
        double z3 = 1.041 * Math.pow(zenith, 3);
        double clearness = ((dhi + weather.directNormal[h]) / dhi + z3) / (1 + z3);
        double brightness = dhi / Math.max(cosZ, 0.0872) / sun.extraterrestrialNormal[h];
        int bin = 0;
        while (bin < PEREZ_BINS.length && clearness >= PEREZ_BINS[bin]) {
          bin++;
        }
        double[] f = PEREZ[bin];
        double circumsolar = Math.max(0, f[0] + f[1] * brightness + f[2] * zenith);
        double horizon = f[3] + f[4] * brightness + f[5] * zenith;
        diffuse = dhi * ((1 - circumsolar) * isotropic
            + circumsolar * Math.max(0, cosIncidence) / Math.max(0.0872, cosZ) + horizon * Math.sin(beta));
      } else {
        double anisotropy = cosZ > 0.05 ? weather.directNormal[h] / sun.extraterrestrialNormal[h] : 0;
        double ratio = cosZ > 0.05 ? Math.max(0, cosIncidence) / cosZ : 0;
        diffuse = dhi * ((1 - anisotropy) * isotropic + anisotropy * ratio);
      }
    }
    double reflected = weather.global[h] * albedo * (1 - Math.cos(beta)) / 2;
    return new double[] {direct, Math.max(0, diffuse), reflected};
  }

  static Sun sun(Map<String, String> job) {
    return new Sun(number(job, "latitude"), number(job, "longitude"), number(job, "timezone"),
        number(job, "offset_minutes"));
  }

  /**
   * Monthly mean irradiance (W/m²) on planes of every azimuth and tilt: 12 lines
   * {@code month azimuth tilt irradiance} each. For the shadow job also every hour's direct,
   * diffuse and reflected part, as lines {@code hour. azimuth. tilt. direct. diffuse. reflected.}.
   */
  static void irradianceTable(Map<String, String> job, boolean hourly) throws IOException {
    Sun sun = sun(job);
    Weather weather = new Weather(Path.of(job.get("weather_input_file")), sun);
    int azimuthStep = (int) number(job, "azimuth_resolution");
    int tiltStep = (int) number(job, "tilt_resolution");
    int maxTilt = (int) number(job, "max_tilt");
    double albedo = number(job, "albedo");
    boolean perez = job.get("radiation_model_id").equals("8");
    try (Writer table = Files.newBufferedWriter(Path.of(job.get("irradiances_table_file")));
        Writer all = hourly ? new BufferedWriter(Files.newBufferedWriter(
            Path.of(job.get("irradiances_table_all"))), 1 << 20) : null) {
      StringBuilder line = new StringBuilder();
      for (int azimuth = 0; azimuth <= 360; azimuth += azimuthStep) {
        for (int tilt = 0; tilt <= maxTilt; tilt += tiltStep) {
          double[] monthly = new double[12];
          for (int h = 0; h < HOURS; h++) {
            double[] irradiance = tilted(sun, weather, h, azimuth, tilt, albedo, perez);
            monthly[month(h)] += irradiance[0] + irradiance[1] + irradiance[2];
            if (all != null) {
              line.setLength(0);
              line.append(String.format(Locale.US, "%5d.%4d.%4d.", h + 1, azimuth, tilt));
              for (double value : irradiance) {
                line.append(String.format(Locale.US, "%5d.", Math.round(value)));
              }
              all.write(line.append(System.lineSeparator()).toString());
            }
          }
          for (int m = 0; m < 12; m++) {
            table.write(String.format(Locale.US, "%4d %8d %8d %10.3f%n", m + 1, azimuth, tilt,
                monthly[m] / (DAYS_IN_MONTH[m] * 24)));
          }
        }
      }
    }
  }

  static int month(int hour) {
    int day = hour / 24;
    int m = 0;
    while (day >= DAYS_IN_MONTH[m]) {
      day -= DAYS_IN_MONTH[m++];
    }
    return m;
  }

  static double[] monthlyValues(String block) {
    double[] values = new double[12];
    for (String line : block.trim().split("\n")) {
      String[] monthValue = line.trim().split("\\s+");
      values[Integer.parseInt(monthValue[0]) - 1] = Double.parseDouble(monthValue[1]);
    }
    return values;
  }

  /**
   * Hourly global, diffuse and direct normal irradiance and temperature of a year from monthly means:
   * each month's clearness index applied to every hour's extraterrestrial irradiance, the diffuse part
   * after Erbs, a daily temperature swing with its maximum at 15 h. Lines {@code hour GHI Ta DHI DNI}.
   */
  static void monthlyToHourly(Map<String, String> job) throws IOException {
    Sun sun = new Sun(number(job, "latitude"), number(job, "longitude"), number(job, "timezone"), 0);
    double[] radiations = monthlyValues(job.get("monthly_radiations"));
    double[] temperatures = monthlyValues(job.get("monthly_temperatures"));
    double[] extraterrestrial = new double[12];
    for (int h = 0; h < HOURS; h++) {
      extraterrestrial[month(h)] += sun.extraterrestrialHorizontal(h) / (DAYS_IN_MONTH[month(h)] * 24);
    }
    double[] clearness = new double[12];
    for (int m = 0; m < 12; m++) {
      clearness[m] = extraterrestrial[m] > 0 ? radiations[m] / extraterrestrial[m] : 0;
      if (radiations[m] < 0 || clearness[m] > 0.9 || (extraterrestrial[m] == 0 && radiations[m] > 0)
          || temperatures[m] < -90 || temperatures[m] > 60) {
        throw new IllegalArgumentException(String.format(Locale.US,
            "Monthly values of month %d not plausible: %.1f W/m2, %.1f C", m + 1, radiations[m], temperatures[m]));
      }
    }
    try (Writer out = Files.newBufferedWriter(Path.of(job.get("hourly_values_filename")))) {
      for (int h = 0; h < HOURS; h++) {
        int m = month(h);
        double kt = clearness[m];
        double global = kt * sun.extraterrestrialHorizontal(h);
        double diffuseFraction = kt <= 0.22 ? 1 - 0.09 * kt
            : kt <= 0.8 ? 0.9511 - 0.1604 * kt + 4.388 * kt * kt - 16.638 * Math.pow(kt, 3)
                + 12.336 * Math.pow(kt, 4) : 0.165;
        double diffuse = global * diffuseFraction;
        double directNormal = sun.cosZenith[h] > 0.05 ? (global - diffuse) / sun.cosZenith[h] : 0;
        double temperature = temperatures[m] + 4 * Math.cos(2 * Math.PI * (h % 24 + 0.5 - 15) / 24);
        out.write(String.format(Locale.US, "%d %.1f %.2f %.1f %.1f%n", h + 1, global, temperature, diffuse,
            directNormal));
      }
    }
  }

  /**
   * Estimated monthly mean global horizontal irradiance (W/m²) and temperature (°C) of a place: half
   * the extraterrestrial irradiance, and a temperature falling with the latitude, with a yearly swing
   * that grows with it.
   */
  public static double[][] estimateClimate(double latitude, double longitude) {
    Sun sun = new Sun(latitude, longitude, Math.round(longitude / 15), 0);
    double[][] climate = new double[12][2];
    for (int h = 0; h < HOURS; h++) {
      climate[month(h)][0] += 0.5 * sun.extraterrestrialHorizontal(h) / (DAYS_IN_MONTH[month(h)] * 24);
    }
    double mean = 30 - 0.45 * Math.abs(latitude);
    double swing = 0.2 * Math.abs(latitude) * Math.signum(latitude);
    for (int m = 0; m < 12; m++) {
      climate[m][1] = mean - swing * Math.cos(2 * Math.PI * m / 12);
    }
    return climate;
  }

  static void monthlyClimate(Map<String, String> job) throws IOException {
    double[][] climate = estimateClimate(number(job, "latitude"), number(job, "longitude"));
    try (Writer out = Files.newBufferedWriter(Path.of(job.get("monthly_values_filename")))) {
      for (int m = 0; m < 12; m++) {
        out.write(String.format(Locale.US, "%d %.1f %.1f%n", m + 1, climate[m][0], climate[m][1]));
      }
    }
  }

  /**
   * Hourly AC power (W) of a 1 kWp array: irradiance on the plane after Hay, module efficiency falling
   * 0.4 %/K above 25 °C cell temperature (NOCT 45 °C), 96 % inverter efficiency.
   */
  static void photovoltaicProduction(Map<String, String> job) throws IOException {
    Sun sun = sun(job);
    Weather weather = new Weather(Path.of(job.get("weather_input_file")), sun);
    double azimuth = number(job, "azimuth");
    double tilt = number(job, "tilt");
    boolean perez = job.get("radiation_model_id").equals("8");
    try (Writer out = Files.newBufferedWriter(Path.of(job.get("hourly_production_prn")))) {
      out.write(String.format("# Hourly AC power in W of a 1 kWp array, azimuth %.0f, tilt %.0f%n", azimuth,
          tilt));
      for (int h = 0; h < HOURS; h++) {
        double[] irradiance = tilted(sun, weather, h, azimuth, tilt, 0.2, perez);
        double plane = irradiance[0] + irradiance[1] + irradiance[2];
        double cell = weather.temperature[h] + plane * (45 - 20) / 800;
        double power = plane * (1 - 0.004 * (cell - 25)) * 0.96;
        out.write(String.format(Locale.US, "%14.4f%n", Math.max(0, power)));
      }
    }
  }
}
