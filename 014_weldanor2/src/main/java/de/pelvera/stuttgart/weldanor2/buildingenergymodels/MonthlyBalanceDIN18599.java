/*
 * Computes a zone's monthly and annual space-heating and space-cooling demand in kWh with a
 * monthly steady-state energy balance. The constructor reads the twelve monthly mean ambient and
 * sky temperatures from the model's weather data once. Each process call runs simulate on one
 * zone. simulate area-weights the usage values of the heated usage zones, derives the transmission
 * and ventilation heat transfer coefficients and a time constant, then balances heat sinks against
 * sources month by month with a gain utilisation factor. Results go back onto the zone as end-use
 * demands, monthly arrays and the HEAT_DEMAND/COOLING_DEMAND attributes, whose export converters
 * the static block registers.
 */
package de.pelvera.stuttgart.weldanor2.buildingenergymodels;

import de.pelvera.stuttgart.weldanor.exporter.shape.AttributeConverter;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUse;
import de.pelvera.stuttgart.weldanor2.datastructure.EndUseType;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.Surface;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Zone;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.BuildingPartAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.attributes.ZoneAttribute;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.AmbientTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.SkyTemperature;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZone;
import de.pelvera.stuttgart.weldanor2.preprocessing.usage.library.UsageZones;
import de.pelvera.stuttgart.weldanor2.workflow.FunctionalWorkflowStep;
import de.pelvera.stuttgart.weldanor2.workflow.Requirements;
import de.pelvera.stuttgart.weldanor2.workflow.WorkflowStepException;
import de.pelvera.stuttgart.weldanor2.workflow.exception.EntityShouldBeExcluded;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calculates the heating and cooling demand of a building with a monthly steady state balance
 * based on DIN18599.
 *
 * This is a simplified implementation aiming for a much lower complexity than DIN18599.
 */
public class MonthlyBalanceDIN18599 extends FunctionalWorkflowStep<Zone> {
    private static final Logger logger = LoggerFactory.getLogger(MonthlyBalanceDIN18599.class);

    /**
     * Holds the zone's annual space-heating EndUse, copied from the zone at the end of simulate;
     * the static block registers its export converter.
     */
    public static final ZoneAttribute<EndUse> HEAT_DEMAND = new ZoneAttribute<>("heatDemand", EndUse.class, true);

    public static final ZoneAttribute<EndUse> COOLING_DEMAND = new ZoneAttribute<>("coolingDemand", EndUse.class, true);

    /**
     * The consumer behaviour type is used to model the consumer behaviours.
     */
    public enum ConsumerBehaviourType {
        /**
         * Standard : No adjustment is made (factor of fbr is 1).
         */
        STANDARD,

        /**
         * IWU : The reduced heating set temperature is scaled by a consumer behaviour factor
         * depending on the specific heat loss of the building.
         */
        IWU_NUTZUNG,
    }

    /**
     * Always replaced by the constructor argument; only IWU_NUTZUNG changes the computation, by
     * scaling the reduced heating temperature.
     */
    private ConsumerBehaviourType consumerBehaviourType = ConsumerBehaviourType.STANDARD;

    public enum CalculationMode {
        HEATING,

        COOLING,

        HEATING_AND_COOLING,
    }

    /**
     * Chooses which of the two branches of the monthly loop run and which results are written;
     * isHeatingConsidered and isCoolingConsidered both accept HEATING_AND_COOLING.
     */
    private CalculationMode calculationMode = CalculationMode.HEATING_AND_COOLING;

    /**
     * volumetrische Kennwärmekapazität der Luft [Wh/(m³·K)]
     */
    private static final double C_RHO_AIR = 0.34;

    /**
     * Turns mean powers in W into monthly kWh through days * 24 / 1000. February has 28 days, so
     * the months sum to 365, the same year length used to weight usage days.
     */
    private static final int[] DAYS_PER_MONTH = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
            31 };

    /**
     * Dimensionierungestemperatur fuer Heizung bzw. Kondensation
     */
    private static final double T_MIN_DESIGN = -12.0;

    /**
     * Wärmeübergangskoeffizient außen [W/m²/K]
     */
    private static final double H_EXT = 25.0;

    /**
     * Abminderungsfaktor zur Reduktion der Infrarot-Einstrahlung auf opaken Außenbauteilen
     */
    private static final double IR_EMISSION = 0.90;

    /**
     * Scattering factor of the glazing
     */
    private static final double FW = 0.9;

    /**
     * correction factor for shading by glazed surfaces
     */
    private static final double FS = 0.9;

    /**
     * Monthly mean ambient temperatures in °C, index 0 being January. The field stays null when
     * the series covers less than 365 days, and simulate then throws for every zone it has to
     * compute.
     */
    private double[] monthlyTamb;

    /**
     * Monthly mean sky temperatures in °C, filled and left null under the same 365-day rule as
     * monthlyTamb.
     */
    private double[] monthlyTsky;

    static {
        // Runs once when the class loads, so both demand attributes have converters before any
        // instance exists.
        AttributeConverter.addConverter(HEAT_DEMAND, new DemandConverter("heatDemand"));
        AttributeConverter.addConverter(COOLING_DEMAND, new DemandConverter("coolingDemand"));
    }

    /**
     * Expects the model's WEATHER_DATA attribute to be a WeatherDataSet. A short weather series
     * only logs a warning here; the failure is deferred to simulate, so zones without heated usage
     * still get results.
     */
    public MonthlyBalanceDIN18599(CalculationMode calcMode, ConsumerBehaviourType cbType,
            WeldaNorModel model) {
        WeatherDataSet weatherDataSet = (WeatherDataSet) model.getAttribute(WeatherDataSet.WEATHER_DATA);
        AmbientTemperature ta = weatherDataSet.getAmbientTemperature();
        SkyTemperature tsky = weatherDataSet.getSkyTemperature();
        if (ta.getTimeSpanDuration().toDays() < 365) {
            logger.warn("Ambient temperature does not cover one year");
        } else {
            this.monthlyTamb = ta.getMonthlyAverages();
        }
        if (tsky.getTimeSpanDuration().toDays() < 365) {
            logger.warn("Sky temperature does not cover one year");
        } else {
            this.monthlyTsky = tsky.getMonthlyAverages();
        }

        this.consumerBehaviourType = cbType;
        this.calculationMode = calcMode;

        if (isCoolingConsidered(calculationMode)) {
            logger.warn("DIN18599 might not give reliable results for space cooling.");
        }

        if (logger.isInfoEnabled()) {
            // arrayToFormattedString prints "not available" for a null array, so this logging also
            // works with short weather data.
            logger.info("Monthly Sky temperatures: {}", arrayToFormattedString(monthlyTsky, "%.1f°C", "; "));
            logger.info("Monthly Ambient temperatures: {}", arrayToFormattedString(monthlyTamb, "%.1f°C", "; "));
        }
    }

    /**
     * Runs the whole balance for one zone. Order matters: zones without heated usage return zero
     * demands before the weather check, weighting needs A_valid before the loop, and Heta and
     * tau_h must exist before the monthly loop.
     */
    private void simulate(Zone zone) throws WorkflowStepException {

        // Sum of each valid zone's average internal gains times its area, turned into monthly kWh
        // as qi.
        double Qinter = 0.0;

        // annual Q_h
        double Q_h_sum = 0.0; // kWh
        double Q_c_sum = 0.0; // kWh

        int daysPerMonth;

        // Monthly results in kWh, index 0 being January; they remain all zero when no usage zone
        // is heated.
        double[] qc = new double[12];
        double[] qh = new double[12];

        // A zone whose usage zones are all unheated gets zero demands instead of an exception, and
        // it needs no weather data.
        boolean considerSimulating = false;
        UsageZones usageZones = zone.getAttribute(UsageZone.USAGE_ZONES);
        for (UsageZone u : usageZones) {
            if (u.isHeated()) {
                considerSimulating = true;
            }
        }

        if (!considerSimulating) {
            if (isHeatingConsidered(calculationMode)) {
                zone.setEndUseDemand(EndUseType.SPACE_HEATING, Optional.of((int) Q_h_sum));
                zone.setMonthlySpaceHeating(qh);
            }
            if (isCoolingConsidered(calculationMode)) {
                zone.setEndUseDemand(EndUseType.SPACE_COOLING, Optional.of((int) Q_c_sum));
                zone.setMonthlySpaceCooling(qc);
            }
            return;
        }

        if (monthlyTamb == null || monthlyTsky == null) {
            throw new WorkflowStepException("Weather data does not cover one year");
        }
        // A_floor counts every heated usage zone, while A_valid counts only those with complete
        // values. A_valid is the denominator of the weights, so the weights add to 1. Example:
        // heated zones of 100 m² and 50 m², the second missing a setpoint, give A_floor = 150 and
        // A_valid = 100.
        final double A_floor = getTotalFloorArea(usageZones);
        double A_valid = 0.0;
        for (UsageZone u : usageZones) {
            if (u.isHeated() && assertUsageZoneHasRequiredValues(u)) {
                A_valid += u.getZoneArea();
            }
        }
        double theta_int_set_red;
        double theta_int_set_red_na;
        double theta_int_set_red_we;
        double theta_int_set_red_na_we;

        double V_brutto = zone.getHeatedVolume();
        double UValue_mean = zone.getMeanUValue();
        // The building part attribute is cast to double; getRequirementsFor lists it together with
        // the other inputs read here.
        double c_b_eff = (double) zone.getPartOf().getAttribute(BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY);
        double atb = zone.getPartOf().getIndirectlyHeatedAreaRatio();
        double ZoneArea = 0.0;

        // area weighted usage values of the heated usage zones
        double theta_int_h = 0.0;
        double theta_int_h_red_na = 0.0;
        double ti_c_set = 0.0;
        double usageHoursPerDay = 0.0;
        double noverMin = 0.0;
        double usageDaysPerYear = 0.0;

        // Area-weighted means of the complete heated zones. Example: 60 m² at 20 °C and 40 m² at
        // 22 °C give theta_int_h = 20 * 0.6 + 22 * 0.4 = 20.8. Qinter is summed rather than
        // averaged.
        for (UsageZone u : usageZones) {
            if (!u.isHeated()) {
                continue;
            }
            if (!assertUsageZoneHasRequiredValues(u)) {
                continue;
            }
            ZoneArea = u.getZoneArea();
            double A_share = ZoneArea / A_valid;
            Qinter += u.getAverageInternGains() * ZoneArea;
            theta_int_h += u.getHeatingSetpointTemperature() * A_share;
            theta_int_h_red_na += u.getHeatingSetbackTemperature() * A_share;
            ti_c_set += u.getCoolingSetpointTemperature() * A_share;
            usageHoursPerDay += u.getUsageHoursPerDay().intValue() * A_share;
            usageDaysPerYear += u.getUsageDaysPerYear().intValue() * A_share;
            noverMin += u.getHealthyAirChangeRate() * A_share;
        }
        // ZoneArea is assigned only inside the loop for complete heated zones, so it remains 0
        // when none was found.
        if (ZoneArea == 0) {
            throw new EntityShouldBeExcluded("No heated usage zone with required usage/temperature values found");
        }
        Double infiltration = null;
        infiltration = zone.getPartOf().getInfiltrationRate();
        // Uses the larger of the weighted hygienic air change rate and the building part's
        // infiltration rate, or the hygienic rate alone when no infiltration is set. Example: 0.5
        // and 0.7 give 0.7.
        double nair = infiltration == null ? noverMin : Math.max(noverMin, infiltration);

        // Sums above- and below-ground boundary areas over all surfaces. Ht is the mean U-value
        // times that area; U 0.5 on 400 m² gives 200 W/K.
        double A_TB = 0;
        for (Surface s : zone.getSurfaces()) {
            A_TB += s.getThermalBoundaryAreaAboveGround() + s.getThermalBoundaryAreaBelowGround();
        }
        double Ht = UValue_mean * A_TB;

        // net air volume estimated from the gross heated volume
        double V_netto = zone.getStoreysAboveGround().intValue() > 3 ? 0.80 * V_brutto : 0.76 * V_brutto;
        // Example: V_netto 760 m³ and nair 0.5 give Hv = 0.34 * 760 * 0.5 = 129.2 W/K.
        double Hv = C_RHO_AIR * V_netto * nair;
        double Heta = Ht + Hv;

        double Capac_int = A_floor * c_b_eff;
        // tau_h is capacity over the total heat transfer coefficient. It feeds alpha and the
        // reduction factors. Example: 7500 / 329.2 ≈ 22.8 gives alpha ≈ 2.42.
        double tau_h = Capac_int / Heta;

        double alpha = 1 + tau_h / 16;

        // ANNUAL iteration from jan to dec
        for (int m = 0; m < 12; m++) {
            daysPerMonth = DAYS_PER_MONTH[m];

            // Example: Qinter 750 in January gives 750 * 31 * 24 / 1000 = 558 kWh.
            double qi = (Qinter * daysPerMonth * 24) / 1000;
            double qs_tr_source = 0.0;
            double qs_op_source = 0.0;
            double qs_op_sink = 0.0;

            // this section of the qs calculation is common for both heating and cooling
            // TODO: this part of the loop should be called on the outside, possibly as a
            // preprocessing
            for (Surface s : zone.getSurfaces()) {
                // Ground and closure surfaces take no part in the solar and sky radiation terms.
                if (s.getType() == SurfaceType.GROUND || s.getType() == SurfaceType.CLOSURE) {
                    continue;
                }
                double E_0 = s.getShortWaveIrradiance().get(m); // short wave irradiance

                // The above-ground area is split by the window ratio. The ratio share gets
                // transmitted solar gain and the remainder AKlar is treated as opaque. Example: 40
                // m² with ratio 0.25 gives 10 m² and 30 m².
                double ArWindow = s.getThermalBoundaryAreaAboveGround();
                double ArWall_pure = ArWindow * s.getWindowRatio();
                double hr = 4.5; // W/m²K

                double g = s.getWindowGValue();
                double Frame = s.getWindowFrameRatio();

                // Effective transmittance. Example: g 0.6 with frame ratio 0.3 gives 0.6 * 0.7 *
                // 0.81 = 0.3402.
                double g_T = g * (1 - Frame) * FW * FS;

                qs_tr_source += (ArWall_pure * E_0 * g_T * daysPerMonth * 24) / 1000;

                double AKlar = ArWindow - ArWall_pure; // opaque area of the surface
                double skyViewFactor = 0.0;

                double E_s = 0.0;
                double rhos_e = s.getShortWaveReflectance(); // short wave refl. of the opaque envelope

                // For opaque parts, absorbed irradiance is compared with the sky radiation term
                // viewFactor * hr * (Tamb - Tsky). A surplus counts as a source and a deficit as a
                // sink, each scaled by U * AKlar / H_EXT. Walls and outer ceilings use 0.5 and
                // roofs and outer floors use 1.0; other types add nothing. Example: E_0 100 and
                // reflectance 0.3 give E_s 70, and a wall with a 10 K difference subtracts 22.5,
                // leaving a source of 47.5.
                switch (s.getType()) {
                    case OUTER_CEILING:
                    case WALL:
                        skyViewFactor = 0.5;
                        E_s = (1 - rhos_e) * E_0;
                        // opaque surfaces dont allow solar transmission
                        if (E_s > skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]))
                            qs_op_source += (E_s - skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]))
                                    * s.getUValue() * AKlar / H_EXT * daysPerMonth * 24 / 1000;
                        else
                            qs_op_sink += (skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]) - E_s)
                                    * s.getUValue() * AKlar / H_EXT * daysPerMonth * 24 / 1000;
                        break;
                    case ROOF:
                    case OUTER_FLOOR:
                        skyViewFactor = 1.0;
                        E_s = (1 - rhos_e) * E_0;
                        if (E_s > skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]))
                            qs_op_source += (E_s - skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]))
                                    * s.getUValue() * AKlar / H_EXT * daysPerMonth * 24 / 1000;
                        else
                            qs_op_sink += (skyViewFactor * hr * (monthlyTamb[m] - monthlyTsky[m]) - E_s)
                                    * s.getUValue() * AKlar / H_EXT * daysPerMonth * 24 / 1000;
                        break;
                    default:
                        break;
                }
            }

            if (isHeatingConsidered(calculationMode)) { // if heating is considered

                // night setback reduction
                double f_Na = 0.13 * (24 - usageHoursPerDay) / 24
                        * Math.exp(-tau_h / 250);

                // Keeps the higher of two estimates. Example: set point 20, setback 16, Tamb 0 and
                // 12 h give max(18.81, 20 - 4 * 0.5 = 18) = 18.81.
                theta_int_set_red_na = Math.max(theta_int_h - f_Na * (theta_int_h - monthlyTamb[m]),
                        theta_int_h - (theta_int_h - theta_int_h_red_na)
                                * (24 - usageHoursPerDay) / 24);

                // reduction on days without usage
                double f_We = 0.2f * (1 - 0.4f * tau_h / 250);
                theta_int_set_red_we = Math.max(theta_int_h - f_We * (theta_int_h - monthlyTamb[m]),
                        theta_int_h_red_na);
                // Blends by usage days. Example: 250 days give 18.81 * 250/365 + 16.15 * 115/365 ≈
                // 17.97.
                theta_int_set_red_na_we = theta_int_set_red_na * usageDaysPerYear / 365 + theta_int_set_red_we
                        * (365 - usageDaysPerYear) / 365;

                // reduction through systems control
                double f_T_B = 0.8
                        * (1 - Math.exp(-Heta * (theta_int_h - T_MIN_DESIGN) / (35 * A_floor)))
                        * Math.pow(atb, 2);
                theta_int_set_red = theta_int_set_red_na_we
                        - f_T_B * (theta_int_set_red_na_we - monthlyTamb[m]);

                if (consumerBehaviourType == ConsumerBehaviourType.IWU_NUTZUNG) {
                    // Multiplies the temperature in °C directly. Example: Heta / A_floor = 2 gives
                    // 0.5 + 2 / 4.2 ≈ 0.976.
                    double f_b_r = 0.5 + 2 / (3 + 0.6 * Heta / A_floor);
                    theta_int_set_red = theta_int_set_red * f_b_r;
                }

                // Transmission and ventilation are each either a loss (sink) when ambient is at or
                // below the reduced temperature, or a gain (source) otherwise, in monthly kWh.
                double Qtsink_h;
                double Qtsource_h;
                if (monthlyTamb[m] <= theta_int_set_red) {
                    Qtsink_h = Ht * (theta_int_set_red - monthlyTamb[m]) * daysPerMonth * 24 / 1000;
                    Qtsource_h = 0;
                } else {
                    Qtsink_h = 0;
                    Qtsource_h = Ht * (monthlyTamb[m] - theta_int_set_red) * daysPerMonth * 24 / 1000;
                }

                double Qvsink_h;
                double Qvsource_h;
                if (monthlyTamb[m] <= theta_int_set_red) {
                    Qvsink_h = Hv * (theta_int_set_red - monthlyTamb[m]) * daysPerMonth * 24 / 1000;
                    Qvsource_h = 0;
                } else {
                    Qvsink_h = 0;
                    Qvsource_h = Hv * (monthlyTamb[m] - theta_int_set_red) * daysPerMonth * 24 / 1000;
                }

                double Qsink_h = Qtsink_h + Qvsink_h + qs_op_sink;
                double Qsource_h = Qtsource_h + Qvsource_h + qs_tr_source + qs_op_source + qi;
                double eta;
                // With no sinks eta is 0, so the month's demand is 0. gamma exactly 1 takes the
                // limit alpha/(alpha+1), because the general formula would give 0/0 there.
                // Example: gamma 0.5 and alpha 2.42 give 0.813 / 0.907 ≈ 0.897.
                if (Qsink_h == 0)
                    eta = 0;
                else {
                    double gamma_h = Qsource_h / Qsink_h;
                    if (gamma_h == 1)
                        eta = alpha / (alpha + 1);
                    else
                        eta = (1 - Math.pow(gamma_h, alpha)) / (1 - Math.pow(gamma_h, alpha + 1));
                }
                qh[m] = Qsink_h - eta * Qsource_h;
                Q_h_sum += qh[m];
            }

            if (isCoolingConsidered(calculationMode)) {
                // CASE 1.5: COOLING SEASON

                double theta_c_int_set = ti_c_set - 2;

                double Qtsink_c;
                double Qtsource_c;
                if (monthlyTamb[m] <= theta_c_int_set) {
                    Qtsink_c = Ht * (theta_c_int_set - monthlyTamb[m]) * daysPerMonth * 24 / 1000;
                    Qtsource_c = 0;
                } else {
                    Qtsink_c = 0;
                    Qtsource_c = Ht * (monthlyTamb[m] - theta_c_int_set) * daysPerMonth * 24 / 1000;
                }

                double Qvsink_c;
                double Qvsource_c;
                if (monthlyTamb[m] <= theta_c_int_set) {
                    Qvsink_c = Hv * (theta_c_int_set - monthlyTamb[m]) * daysPerMonth * 24 / 1000;
                    Qvsource_c = 0;
                } else {
                    Qvsink_c = 0;
                    Qvsource_c = Hv * (monthlyTamb[m] - theta_c_int_set) * daysPerMonth * 24 / 1000;
                }

                double Qsink_c = Qtsink_c + Qvsink_c + qs_op_sink;
                double Qsource_c = Qtsource_c + Qvsource_c + qs_tr_source + qs_op_source + qi;
                double eta;
                if (Qsink_c == 0) {
                    eta = 0;
                } else {
                    double gamma_c = Qsource_c / Qsink_c;
                    if (gamma_c == 1) {
                        eta = alpha / (alpha + 1);
                    } else {
                        eta = (1 - Math.pow(gamma_c, alpha)) / (1 - Math.pow(gamma_c, alpha + 1));
                    }
                }
                // Cooling demand is the unused share of the sources. Example: 1000 kWh of sources
                // and eta 0.897 give about 103 kWh.
                qc[m] = (1 - eta) * Qsource_c;
                Q_c_sum += qc[m];
            }
        }

        if (isHeatingConsidered(calculationMode)) {
            // The int cast truncates the annual sum, so 1234.9 becomes 1234, while the monthly
            // array keeps full precision. HEAT_DEMAND is read back from the zone after the end use
            // is set.
            zone.setEndUseDemand(EndUseType.SPACE_HEATING, Optional.of((int) Q_h_sum));
            zone.setAttribute(HEAT_DEMAND, zone.getEndUse(EndUseType.SPACE_HEATING));

            if (logger.isTraceEnabled()) {
                String buildingId = zone.getPartOf().getGmlId();
                // Per-area demand divides by A_floor, which includes heated zones skipped for
                // missing values.
                logger.trace(String.format("Building %s : heating demand = %.1f kWh/m2.yr", buildingId, Q_h_sum / A_floor));
                logger.trace(String.format("Building %s : Monthly heating demand : %s", buildingId, Arrays.toString(qh)));
            }
            zone.setMonthlySpaceHeating(qh);
        }

        if (isCoolingConsidered(calculationMode)) {
            // Same truncation and read-back order as heating, using COOLING_DEMAND.
            zone.setEndUseDemand(EndUseType.SPACE_COOLING, Optional.of((int) Q_c_sum));
            zone.setAttribute(COOLING_DEMAND, zone.getEndUse(EndUseType.SPACE_COOLING));

            if (logger.isTraceEnabled()) {
                String buildingId = zone.getPartOf().getGmlId();
                logger.trace(String.format("Building %s : cooling demand = %.1f kWh/m2.yr", buildingId, Q_c_sum / A_floor));
            }
            zone.setMonthlySpaceCooling(qc);
        }

    }

    /**
     * Both the A_valid sum and the weighting loop use this check, so the weights stay consistent.
     * Any one of the seven null values excludes the zone.
     */
    private boolean assertUsageZoneHasRequiredValues(UsageZone u) {
        if (u.getAverageInternGains() == null) {
            return false;
        }
        if (u.getHeatingSetpointTemperature() == null) {
            return false;
        }
        if (u.getHeatingSetbackTemperature() == null) {
            return false;
        }
        if (u.getCoolingSetpointTemperature() == null) {
            return false;
        }
        if (u.getUsageHoursPerDay() == null) {
            return false;
        }
        if (u.getUsageDaysPerYear() == null) {
            return false;
        }
        if (u.getHealthyAirChangeRate() == null) {
            return false;
        }
        return true;
    }

    private String arrayToFormattedString(double[] values, String format, String joiner) {
        if (values == null) {
            return "not available";
        }
        return Arrays.stream(values)
                .mapToObj(value -> String.format(format, value))
                .collect(Collectors.joining(joiner));
    }

    /**
     * Sums every heated usage zone, with or without complete values. It throws when that sum is 0,
     * for example when all heated zones have zero area.
     */
    private double getTotalFloorArea(UsageZones zones) throws WorkflowStepException {
        double totalFloorArea = 0;
        for (UsageZone u : zones) {
            if (!u.isHeated()) {
                continue;
            }
            totalFloorArea += u.getZoneArea();
        }
        if (totalFloorArea == 0) {
            throw new WorkflowStepException("Total floor area cannot be 0");
        }
        return totalFloorArea;
    }

    /**
     * @return <code>true</code> if the pure heating is considered in the simulation
     */
    public static boolean isHeatingConsidered(CalculationMode calculationMode) {
        return calculationMode == CalculationMode.HEATING || calculationMode == CalculationMode.HEATING_AND_COOLING;
    }

    /**
     * @return <code>true</code> if the cooling is considered in the simulation
     */
    public static boolean isCoolingConsidered(CalculationMode calculationMode) {
        return calculationMode == CalculationMode.COOLING || calculationMode == CalculationMode.HEATING_AND_COOLING;
    }

    @Override
    protected void process(Zone zone) throws WorkflowStepException {
        // The framework's per-zone entry point; any WorkflowStepException or
        // EntityShouldBeExcluded from simulate propagates.
        simulate(zone);
    }

    @Override
    public Requirements getRequirementsFor(Zone zone) {
        // Names each input simulate reads. Each surface's boundary areas must exceed -0.1, a
        // tolerance for tiny negative values. The summed above-ground boundary area must exceed 1.
        Requirements req = Requirements.require("Storeys above ground", zone.getStoreysAboveGround())
                .and("Heated Volume", zone.getHeatedVolume())
                .and("Mean U Value", zone.getMeanUValue())
                .and("Building Effective Thermal Capacity", zone.getPartOf().getAttribute(BuildingPartAttribute.EFFECTIVE_THERMAL_CAPACITY))
                .and("Indirectly Heated Area Ratio", zone.getPartOf().getIndirectlyHeatedAreaRatio())
                .and("Usage Zones", zone.getAttribute(UsageZone.USAGE_ZONES))
                .and("Surfaces", zone.getSurfaces());
        double TA_B = 0.0;
        for (Surface s : zone.getSurfaces()) {
            TA_B += s.getThermalBoundaryAreaAboveGround();
            // thermal boundary areas must not be negative
            req.and("Negative thermal boundary area above ground", s.getThermalBoundaryAreaAboveGround() > -0.1);
            req.and("Negative thermal boundary area below ground", s.getThermalBoundaryAreaBelowGround() > -0.1);
        }
        req.and("Incoherent total boundary surface area.", TA_B > 1);
        return req;
    }
}
