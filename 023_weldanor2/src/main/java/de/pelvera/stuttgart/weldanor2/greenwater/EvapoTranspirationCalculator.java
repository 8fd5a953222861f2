/*
 * Simulates an hourly soil water balance over a fixed one-year span for every solitary vegetation
 * of a model. A first loop computes, once per hour, the reference evapotranspiration from the
 * weather data with an hourly Penman-Monteith form, and the sun ray index from the model's sun
 * directions. All vegetation share both lists. A second loop runs per vegetation over the same
 * hour indices, scaling ET0 by species, height, building distance, shade and water-stress
 * coefficients. It tracks rain interception, runoff, percolation and irrigation and stores one
 * result per hour on the vegetation; the ET0 list goes onto the model at the end.
 */
package de.pelvera.stuttgart.weldanor2.greenwater;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorVegetation;
import de.pelvera.stuttgart.weldanor2.datastructure.VegetationType;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.VegetationAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.GlobalHorizontalIrradiance;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.Precipitation;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.RelativeHumidity;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WindSpeed;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;

import eu.weldanor.shadow.model.SunDirections;
import eu.weldanor.shadow.opencl.SunPosition;
import eu.weldanor.shadow.opencl.SunPositionCalculator;
import eu.weldanor.shadow.processor.ShadowProcessor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public class EvapoTranspirationCalculator
{
    private static final int FIRST_MONTH_WITH_LEAVES = 4;

    private static final int LAST_MONTH_WITH_LEAVES = 9;

    private EvapoTranspirationCalculator()
    {

    }

    /**
     * Every weather series must hold at least hours + 1 values, since both loops index them from 0
     * to hours inclusive; a missing precipitation series ends the call with
     * EntityShouldBeExcluded, and maxWaterStress sets how far ks may fall before irrigation
     * starts.
     */
    public static void calculateEvapoTranspiration(
        WeldaNorModel model,
        WeatherDataSet weatherData, double maxWaterStress) throws EntityShouldBeExcluded
    {
        final double longitude = model.getLocation().getLongitude();
        final double latitude = model.getLocation().getLatitude();

        // prepare for sun calculation
        SunDirections directions = model.getAttribute(ShadowProcessor.SUN_DIRECTIONS);

        // Gives the fixed sun-position offset of (360 - 345) / 15 = 1 hour ahead of UTC and enters
        // the solar time correction in ra.
        final double lz = 345.0; // longitude of the time zone centre (degrees west of Greenwich)
        // Puts the model longitude in the same form as lz; e.g. 9.2 gives 350.8, so lz - lm is
        // -5.8 and ra shifts solar time by 0.06667 * -5.8 ≈ -0.39 hours.
        final double lm = 360.0 - longitude; // geographic longitude
        // Fixed site altitude in metres, used by gamma and rnl.
        final double altitude = 177.0;
        final double r = 2; // rooting depth (m)
        final double awc = 0.1; // available water capacity (e.g. 0.1 m3*m-3)

        // With r = 2 and awc = 0.1 this is 200 mm, so raw below is 120 mm, the deficit at which ks
        // starts falling below 1.
        final double taw = 1000.0 * awc * r; // total amount of
                                             // available
        // water

        final double p = 0.6; // fraction of TAW where vegetation
                              // loses
        // available water

        final double raw = p * taw; // amount of water the
                                    // vegetation is able to
        // before it begins to lose available
        // water
        final LocalDateTime start = LocalDateTime.of(2005, 1, 1, 1, 0);
        final LocalDateTime end = LocalDateTime.of(2006, 1, 1, 0, 0);
        final int startHours = 0; // hours since start

        // The span is 8759 hours, so both loops run i from 0 to 8759 inclusive, giving 8760 hourly
        // entries whose last time equals end.
        final int hours = (int)Duration.between(start, end).toHours(); // total
                                                                       // duration
                                                                       // in
                                                                       // hours

        final AmbientTemperature ambientTemperatures = weatherData.getAmbientTemperature();
        final RelativeHumidity humidities = weatherData.getRelativeHumidity();
        final GlobalHorizontalIrradiance ghis = weatherData.getGlobalHorizontalIrradiance();
        final Precipitation precipitations = weatherData.getPrecipitation();
        if (precipitations == null)
        {
            throw new EntityShouldBeExcluded("No precipitation found in weather data");
        }
        final WindSpeed windSpeeds = weatherData.getWindSpeed();

        final Et0List et0List = new Et0List();
        final List<Integer> rays = new ArrayList<>();

        // preprocessing
        for (int i = startHours; i <= startHours + hours; i++)
        {
            final double temp = ambientTemperatures.getValues()[i]; // mean
                                                                    // hourly
                                                                    // air
                                                                    // temperatur
            final double humidity = humidities.getValues()[i]; // relative
                                                               // humidity
            double incomingRadiation = ghis.getValues()[i]; // global
                                                            // horizontal
                                                            // irradiation
            final double windSpeed = windSpeeds.getValues()[i]; // wind
                                                                // speed

            incomingRadiation = incomingRadiation * 0.0036; // Wh*m^-2
                                                            // to
            // MJ*m^-2

            final double saturationVaporPressure = saturationVaporPressure(temp);
            final double actualVaporPressure = actualVaporPressure(saturationVaporPressure, humidity);

            final LocalDateTime time = start.plusHours(i);
            // The offset works out to 3600 seconds, so the sun position uses UTC+1 all year with
            // no daylight-saving shift.
            final ZonedDateTime zoneDateTime =
                time.atZone(ZoneOffset.ofTotalSeconds((int)Math.round((360.0 - lz) / 15.0 * 3600.0)));
            final SunPosition pos = SunPositionCalculator.getSunPositionForLonLatAtTime(zoneDateTime, longitude, latitude);
            // A ray of -1 is kept as is; the vegetation loop then skips the shade reduction for
            // that hour.
            final int ray = pos.getRay(directions);
            rays.add(ray);

            final int dayOfYear = time.getDayOfYear();
            // Adds 0.5 so ra evaluates the sun at the middle of the hour.
            final double hourOfDay = (double)time.getHour() + 0.5;

            // Ra (MJ*m^-2*hour^-1) berechnet
            final double extraterrestrialRadiation = ra(dayOfYear, hourOfDay, lz, lm, latitude);

            // Rn (MJ*m^-2*hour^-1) berechnet
            final double netLongwaveRadiation =
                rnl(temp, actualVaporPressure, incomingRadiation, altitude, extraterrestrialRadiation);
            final double netRadiation = rn(incomingRadiation, netLongwaveRadiation);

            // ET0 (mm*hour^-1) berechnet
            double et0 =
                et0(temp, actualVaporPressure, incomingRadiation, altitude, windSpeed, netRadiation);
            // Negative ET0 can occur when net radiation is negative, as at night, and is clamped
            // so no hour adds water through evapotranspiration.
            if (et0 < 0.0)
                et0 = 0.0;
            et0List.add(et0);
        }

        // calculate for every solitary vegetation
        for (WeldaNorVegetation veg : model.getVegetation())
        {
            // Only SOLITARY vegetation is processed; others get no result list.
            if (veg.getType() != VegetationType.SOLITARY)
                continue;
            double missingWater = 0.0;

            // An unset species factor defaults to 0.5.
            Double ksp = veg.getAttribute(GreenWaterProcessor.SPECIES_FACTOR);
            if (ksp == null)
                ksp = 0.5;

            // Vegetation without a height is skipped and receives no results.
            if (veg.getAttribute(VegetationAttribute.HEIGHT) == null)
                continue;

            final double height = veg.getAttribute(VegetationAttribute.HEIGHT);

            double kd = 1.0;
            // Vegetation taller than the threshold gets a density factor 20 percent higher.
            if (height > 4.572)
                kd = 1.2;

            // Canopy storage refilled after each dry hour in leaf months, defaulting to 1.0 when
            // unset.
            Double maxInterception = veg.getAttribute(GreenWaterProcessor.MAX_RAIN_INTERCEPTION);
            if (maxInterception == null)
                maxInterception = 1.0;

            // Carried between hours: interceptable is the canopy storage left in the current rain
            // event, intercepted what the previous hour took; starting at 0 means rain before the
            // first dry hour is not intercepted.
            double interceptable = 0;
            double intercepted = 0;

            // Unboxed without a null check, so this attribute must be set on every solitary
            // vegetation that has a height.
            final double distance = veg.getAttribute(GreenWaterProcessor.DISTANCE_TO_BUILDING);

            // Boost from a nearby building: 1.0 up to 5 m, 1 / (d - 4)^2 between 5 and 10 m (6 m
            // gives 0.25), and 0 from 10 m on.
            double distanceFactor = 1.0;
            if (distance > 5.0 && distance < 10.0)
            {
                distanceFactor = 1.0 / ((distance - 4) * (distance - 4));
            }
            else if (distance >= 10.0)
            {
                distanceFactor = 0.0;
            }

            // Reading the generated shadow percentage from the attribute
            final float[] shadow = veg.getAttribute(ShadowProcessor.VEGETATION_SHADOW_PERCENTAGE);

            // Attached before the loop, so the vegetation holds the list while it fills with one
            // entry per hour, 8760 in all.
            final EvapoTranspirationResultList resultList = new EvapoTranspirationResultList();
            veg.setAttribute(GreenWaterProcessor.EVAPO_TRANSPIRATION_RESULTS, resultList);

            // main calculation
            for (int i = startHours; i <= startHours + hours; i++)
            {
                // Uses the same hour index as the first loop, so rays, et0List and the weather
                // arrays stay aligned.
                final int ray = rays.get(i);
                final double rain = precipitations.getValues()[i];

                final double et0 = et0List.get(i);
                double effectivePrecipitation = rain;

                final LocalDateTime time = start.plusHours(i);
                final int month = time.getMonthValue();

                // Calculate amount of intercepted rain water
                if (rain == 0.0)
                {
                    // A dry hour refills canopy storage to maxInterception from April to September
                    // and empties it in other months; during rain, storage shrinks by what the
                    // previous hour took.
                    if (month >= FIRST_MONTH_WITH_LEAVES && month <= LAST_MONTH_WITH_LEAVES)
                    {
                        interceptable = maxInterception;
                    }
                    else
                    {
                        interceptable = 0.0;
                    }
                }
                else
                    interceptable -= intercepted;

                // E.g. max 1.0 and rains of 0.4, 0.8 and 0.5 after a dry hour: intercepted 0.4,
                // 0.6 and 0, effective rain 0, 0.2 and 0.5.
                intercepted = min(rain, interceptable);
                effectivePrecipitation = rain - intercepted;

                final double ks;
                // Uses the deficit carried in from the previous hour: ks stays 1 below raw, then
                // falls linearly to 0 at taw, so a deficit of 160 gives (200 - 160) / 80 = 0.5.
                if (missingWater < raw)
                {
                    ks = 1.0;
                }
                else
                {
                    ks = (taw - missingWater) / ((1.0 - p) * taw);
                }

                // kmc runs from 1.3 with no nearby building to 2.1 at distanceFactor 1, less 0.3
                // times the shadow value of this hour's ray.
                double kmc = 1.3 + 0.8 * distanceFactor;
                if (ray != -1)
                    kmc -= 0.3 * shadow[ray];

                // evapo transpiration coefficient
                final double kl = ksp * kd * kmc * ks;

                final double etc = kl * et0; // crop evapo transpiration
                double irrigation;
                final double infiltration_rate = 3.0;
                double runoff = 0.0;
                final double capillaryRise = 0.0; // not implemented yet

                // Effective rain above 3.0 per hour runs off instead of entering the soil.
                if (infiltration_rate < effectivePrecipitation)
                    runoff = effectivePrecipitation - infiltration_rate;
                irrigation = 0.0;
                // Water left after runoff, crop ET and refilling the current deficit drains below
                // the root zone; it is zero whenever the deficit is not fully refilled.
                double dp = effectivePrecipitation - runoff + irrigation - etc - missingWater;
                // deep percolation
                if (dp < 0.0)
                    dp = 0.0;

                // E.g. deficit 10, effective rain 5 and etc 0.2 give runoff 2, dp 0 and a new
                // deficit of 10 - 5 + 0.2 + 2 = 7.2.
                double nextMissingWaterAmount =
                    missingWater - effectivePrecipitation - irrigation - capillaryRise + etc + dp + runoff;

                // Irrigation tops the deficit back to raw plus this hour's ET, with dp and runoff
                // kept from before; with maxWaterStress 0.2 it starts above a deficit of 136, and
                // at 150 with no rain it adds 30.
                if (ks < 1.0 - maxWaterStress)
                {
                    irrigation = missingWater - raw - effectivePrecipitation;
                    if (irrigation < 0.0)
                        irrigation = 0.0;
                    nextMissingWaterAmount =
                        missingWater - effectivePrecipitation - irrigation - capillaryRise + etc + dp + runoff;
                }

                // Clamping keeps the deficit within 0 to taw, so the next hour's ks stays between
                // 0 and 1.
                missingWater = nextMissingWaterAmount;
                // Limit missing water rate to maximum available water rate
                if (missingWater < 0.0) // vegetation is filled above field
                                        // capacity
                {
                    missingWater = 0.0;
                }
                else if (missingWater > taw) // vegetation reaches wilting point
                {
                    missingWater = taw;
                }

                // Water stress is stored as 1 - ks of this hour, so 0 means unstressed.
                final EvapoTranspirationValues values = new EvapoTranspirationValues(etc, missingWater, 1.0 - ks);
                values.setRunoff(runoff);
                values.setIrrigation(irrigation);
                values.setEffectivePrecipitation(effectivePrecipitation);
                resultList.add(values);
            }
        }
        // Stored after the vegetation loop, so the model gets the full hourly ET0 series even when
        // no vegetation is solitary.
        model.setAttribute(GreenWaterProcessor.ET0, et0List);
    }

    /**
     * Hourly Penman-Monteith reference ET in mm per hour: 0.408 turns MJ per m² into mm of water,
     * 37 and 0.34 are the hourly coefficients, and the ground flux depends on whether shortwave
     * radiation is above zero.
     */
    private static double et0(final double temperature,
                              final double actualVaporPressure,
                              final double shortWaveRadiation,
                              final double altitude,
                              final double windSpeed,
                              final double netRadiation)
    {
        final double gamma = gamma(altitude); // Psychrometric constant
                                              // (kPa*°C^-1)
        final double saturationVaporPressure = saturationVaporPressure(temperature);
        final double delta = delta(temperature, saturationVaporPressure);
        final double g = g(netRadiation, (shortWaveRadiation > 0));
        final double n = 0.408 * delta * (netRadiation - g)
            + gamma * (37.0 / (temperature + 273.15)) * windSpeed * (saturationVaporPressure - actualVaporPressure);
        return n / (delta + gamma * (1.0 + 0.34 * windSpeed)); // ET0
    }

    /**
     * Humidity is in percent, so 2.338 kPa at 50 gives 1.169 kPa.
     */
    private static double actualVaporPressure(final double saturationVaporPressure, final double humidity)
    {
        return saturationVaporPressure * humidity / 100.0;
    }

    /**
     * Result in kPa; e.g. 20 °C gives 0.6108 * exp(345.4 / 257.3) ≈ 2.338.
     */
    private static double saturationVaporPressure(final double temperature)
    {
        return (0.6108 * exp((17.27 * temperature) / (temperature + 237.3)));
    }

    /**
     * Derives air pressure from altitude first; at 177 m it is about 99.2 kPa, giving gamma ≈
     * 0.066.
     */
    private static double gamma(final double altitude)
    {
        final double pressure = 101.3 * pow(((293.0 - 0.0065 * altitude) / 293.0), 5.26);
        return 0.000665 * pressure; // Psychrometric constant (kPa*°C^-1)
    }

    /**
     * ground heat flux density (MJ*m^-2*hour^-1)
     *
     * @param netRadiation
     *            (MJ*m^-2*hour^-1)
     * @param daylight
     *            whether there is incoming shortwave radiation
     */
    private static double g(final double netRadiation, final boolean daylight)
    {
        // Hours without shortwave radiation pass a larger share of net radiation into the ground,
        // 0.5 instead of 0.1.
        if (daylight)
            return 0.1 * netRadiation;

        return 0.5 * netRadiation;
    }

    /**
     * @param shortWaveRadiation
     *            (MJ*m^-2*hour^-1)
     * @param rnl
     *            net longwave radiation (MJ*m^-2*hour^-1)
     * @return net radiation (Rn) (MJ*m^-2*hour^-1)
     */
    private static double rn(final double shortWaveRadiation, final double rnl)
    {
        // 0.77 is one minus an albedo of 0.23, turning incoming shortwave into net shortwave
        // radiation.
        return 0.77 * shortWaveRadiation - rnl;
    }

    private static double rnl(final double temperature,
                              final double actualVaporPressure,
                              final double rs,
                              final double altitude,
                              final double extraterrestrialRadiation)
    {
        final double sigma = 2.0429166666666667e-10; // Stefan-Boltzmann constant (MJ*K^-4*m^-2*hour^-1)
        // Clear-sky radiation; at 177 m this is 0.75354 times Ra.
        final double rso = (0.75 + 0.00002 * altitude) * extraterrestrialRadiation;

        // At night Ra and rso are 0, so the ratio falls back to 0.5 instead of dividing by zero;
        // the cap at 1 keeps the cloud term at most 1.35 - 0.35 = 1.0.
        double rsRsoQuotient = 0.5;
        if (rso != 0)
            rsRsoQuotient = rs / rso;

        if (rsRsoQuotient > 1.0)
            rsRsoQuotient = 1.0;

        return sigma * (pow((temperature + 273.15), 4.0)) * (0.34 - 0.14 * sqrt(actualVaporPressure))
            * (1.35 * rsRsoQuotient - 0.35); // net longwave radiation (MJ*m^{-2}*hour^-1)
    }

    /**
     * @param dayOfYear
     * @param hourOfDay
     * @return extraterrestrial radiation (MJ*m^-2*hour^-1)
     */
    private static double ra(final int dayOfYear,
                             final double hourOfDay,
                             final double lz,
                             final double lm,
                             final double latitude)
    {
        // earth - sun distance
        final double dr = 1 + 0.033 * cos(2 * PI * dayOfYear / 365);
        // b and sc give the seasonal correction to solar time, in hours.
        final double b = 2.0 * PI * (dayOfYear - 81) / 364.0;
        final double sc = 0.1645 * sin(2.0 * b) - 0.1255 * cos(b) - 0.025 * sin(b);

        // Solar time angle at mid period
        final double omega = (PI / 12.0) * (hourOfDay + 0.06667 * (lz - lm) + sc - 12.0);

        final double phi = latitude * PI / 180.0;
        // Solar declination in radians for the day of year.
        final double delta = 0.409 * sin(((2 * PI) / 365.0) * dayOfYear - 1.39);

        // Sunset hour angle; an hour whose midpoint lies outside ±omegas returns 0 because the sun
        // is below the horizon then.
        final double omegas = acos(-(tan(phi) * tan(delta)));

        double ra = 0.0;
        if (omega < -omegas || omega > omegas)
            return ra;

        // Clips the hour's half-widths of PI / 24 to sunrise and sunset, so a partial hour counts
        // only its sunlit part.
        final double omega1 = Math.max(omega - PI / 24, -omegas);
        final double omega2 = Math.min(omega + PI / 24, omegas);

        // 12 * 60 / PI times the solar constant (0.0820 MJ*m^-2*min^-1)
        final double episilonFactor = 18.793015680291003;
        ra = episilonFactor * dr * ((omega2 - omega1) * sin(phi) * sin(delta) + cos(phi) * cos(delta)
            * (sin(omega2) - sin(omega1))); // Extraterrestrial radiation (MJ*m^-2*hour^-1)

        return ra;
    }

    /**
     * @param temperatur
     * @return (kPa *°C^-1)
     */
    private static double delta(final double temperatur, final double e0)
    {
        // Slope of the saturation vapour pressure curve, reusing e0 computed for the same
        // temperature; at 20 °C it is about 0.145 kPa per °C.
        return 4098 * e0 / pow((temperatur + 237.3), 2.0);
    }
}
