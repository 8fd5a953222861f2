/*
 * Reads the bounding envelope of a CityGML city model and keeps its corners and center in the
 * model's own CRS. It also converts between that CRS and EPSG:4326 through two proj4j transforms
 * built once in the constructor. The constructor is private, so callers use
 * coordinatesComputedFromBuildingsIfNeeded. That method first tries the model's stored envelope;
 * if the envelope or its SRS name is missing, it computes bounds from the city objects, takes an
 * SRS name from a building and tries again. The center is converted once and cached, while the
 * corners are converted again on every request.
 */
package de.pelvera.stuttgart.weldanor2.mapper;

import de.pelvera.stuttgart.weldanor2.datastructure.CrsUnit;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.utility.GeoUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.citygml4j.model.citygml.building.AbstractBuilding;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.feature.AbstractFeature;
import org.citygml4j.model.gml.feature.BoundingShape;
import org.citygml4j.model.gml.geometry.primitives.Envelope;
import org.citygml4j.util.bbox.BoundingBoxOptions;
import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

public class GeoCoordinatesAccessor {

    private final CoordinateReferenceSystem coordinateReferenceSystem;
    private final CoordinateReferenceSystem wgs84;
    /**
     * Holds the converted center in swapped order: x is latitude, y is longitude, and z is the
     * center height, which is left untransformed.
     */
    private final ProjCoordinate geoCoordinatesInWGS84;
    private final BasicCoordinateTransform transformToWgs84;
    private final BasicCoordinateTransform transformFromWgs84;
    private final ProjCoordinate lowerCorner;
    private final ProjCoordinate upperCorner;
    private final ProjCoordinate center;

    /**
     * The first attempt fails with UnsupportedOperationException only when the constructor meets a
     * null envelope or SRS name. The retry is not guarded, so a second failure reaches the caller.
     */
    public static GeoCoordinatesAccessor coordinatesComputedFromBuildingsIfNeeded(WeldaNorModel model) {
        var cityModel = model.getCityGmlModel();
        try {
            return new GeoCoordinatesAccessor(cityModel);
        } catch (UnsupportedOperationException e) {
            // compute bounding box
            var options = BoundingBoxOptions.defaults().assignResultToFeatures(true);
            options.useExistingEnvelopes(true);
            // The SRS name set on this envelope comes from any building whose own envelope has
            // one. findAny makes no fixed choice when buildings differ, and if no building has
            // one, null is set and the retry then depends on how GeoUtils treats a null name.
            Envelope envelope = cityModel.calcBoundedBy(options).getEnvelope();

            // fetch SRS name from buildings
            Optional<String> srnName = cityModel.getCityObjectMember().stream()
                    .filter(CityObjectMember::isSetCityObject)
                    .filter(member -> member.getCityObject() instanceof AbstractBuilding)
                    .map(feature -> (AbstractBuilding) feature.getCityObject())
                    .map(AbstractFeature::getBoundedBy).filter(Objects::nonNull)
                    .map(BoundingShape::getEnvelope).filter(Objects::nonNull)
                    .map(Envelope::getSrsName).filter(Objects::nonNull)
                    .findAny();

            // set SRS name in envelope (and insert into city model)
            envelope.setSrsName(srnName.orElse(null));

            // retry
            return new GeoCoordinatesAccessor(cityModel);
        }
    }

    private GeoCoordinatesAccessor(CityModel cityGmlModel){
        // This is checked only when assertions are enabled; otherwise a null model ends up in the
        // NullPointerException handler below.
        assert cityGmlModel != null;

        try {
            Envelope envelope = cityGmlModel.getBoundedBy().getEnvelope();
            String srsName = envelope.getSrsName();
            this.coordinateReferenceSystem = GeoUtils.crsFromSrsName(srsName);
            this.wgs84 = GeoUtils.crsFromSrsName("EPSG:4326");

            this.transformToWgs84 = new BasicCoordinateTransform(this.coordinateReferenceSystem, this.wgs84);
            this.transformFromWgs84 = new BasicCoordinateTransform(this.wgs84, this.coordinateReferenceSystem);

            // If either corner yields fewer than three values, the index access below throws and
            // is reported as IllegalArgumentException.
            List<Double> lowerCornerCoordinates = envelope.getLowerCorner().toList3d();
            List<Double> upperCornerCoordinates = envelope.getUpperCorner().toList3d();

            double xMin = lowerCornerCoordinates.get(0);
            double yMin = lowerCornerCoordinates.get(1);
            double zMin = lowerCornerCoordinates.get(2);
            double xMax = upperCornerCoordinates.get(0);
            double yMax = upperCornerCoordinates.get(1);
            double zMax = upperCornerCoordinates.get(2);

            this.lowerCorner = new ProjCoordinate(xMin, yMin, zMin);
            this.upperCorner = new ProjCoordinate(xMax, yMax, zMax);

            // The center is the plain midpoint of each axis, e.g. x from 500000 to 500200 gives
            // 500100.
            this.center = new ProjCoordinate(
                    (xMin + xMax) / 2.0,
                    (yMin + yMax) / 2.0,
                    (zMin + zMax) / 2.0);

            // convert coordinates to WGS 84 lat/lon
            ProjCoordinate wgs84Center = toWGS84(this.center);
            // proj4j puts longitude in x and latitude in y, so the two are swapped here and each
            // is rounded to five decimals. For example, 48.7758459 becomes Math.round(4877584.59)
            // = 4877585, which is 48.77585.
            this.geoCoordinatesInWGS84 = new ProjCoordinate(
                    Math.round(wgs84Center.y * 100000) / 100000.0,
                    Math.round(wgs84Center.x * 100000) / 100000.0,
                    this.center.z);

        } catch (IndexOutOfBoundsException e){
            throw new IllegalArgumentException("Envelope coordinates are either missing or incorrect!");
        } catch (NullPointerException e){
            // Any NullPointerException in the block, such as a missing boundedBy, envelope, corner
            // or SRS name, becomes the exception that the factory method catches to start its
            // fallback.
            throw new UnsupportedOperationException("Envelope missing in City GML model or it has no SRS name!");
        }
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return this.coordinateReferenceSystem;
    }

    /**
     * WGS84 Latitude
     */
    public double getLatitude() {
        // Reads x because the constructor stored the rounded latitude there.
        return this.geoCoordinatesInWGS84.x;
    }

    /**
     * WGS84 Longitude
     */
    public double getLongitude() {
        return this.geoCoordinatesInWGS84.y;
    }

    public double getAltitude() {
        // This is the envelope's mid height in the model CRS, not a height converted to WGS 84.
        return this.geoCoordinatesInWGS84.z;
    }

    public ProjCoordinate getLowerCornerInWGS84(){
        // The corner is converted anew on every call, unlike the cached center.
        return toWGS84(this.lowerCorner);
    }
    public ProjCoordinate getUpperCornerInWGS84(){
        return toWGS84(this.upperCorner);
    }
    public ProjCoordinate getCenter() {
        return this.center;
    }
    public ProjCoordinate getLowerCorner() {
        return this.lowerCorner;
    }
    public ProjCoordinate getUpperCorner() {
        return this.upperCorner;
    }

    /**
     * transform coordinates to WGS84
     *
     * @param originalCoordinates coordinates in the model's CRS
     * @return projection coordinate in WGS84
     */
    public ProjCoordinate toWGS84(ProjCoordinate originalCoordinates) {
        // The result is written into a fresh ProjCoordinate, while the transform object is reused
        // across calls.
        return this.transformToWgs84.transform(originalCoordinates, new ProjCoordinate());
    }

    public ProjCoordinate fromWGS84(ProjCoordinate wgs84Coordinates){
        return this.transformFromWgs84.transform(wgs84Coordinates, new ProjCoordinate());
    }

    /**
     * Gets the {@link CrsUnit} for this CRS.
     * @return {@link CrsUnit#DEGREES} or {@link CrsUnit#METERS}.
     */
    public CrsUnit getCrsUnit(){
        // The unit is decided from the proj4 parameter string. A "+units" entry must contain
        // "+units=m", or an IllegalArgumentException is thrown; a string with no "+units" counts
        // as degrees. For example, "+proj=utm +zone=32 +units=m" gives METERS and "+proj=longlat
        // +datum=WGS84" gives DEGREES.
        var wkt = this.getCoordinateReferenceSystem().getParameterString();
        if(wkt.contains("+units")){
            // all values besides meters are unsupported as units
            if(wkt.contains("+units=m")){
                return CrsUnit.METERS;
            } else {
                throw new IllegalArgumentException("Unknown CRS unit : " + wkt);
            }
        } else {
            // no unit specified? default for lat/lon: degrees
            return CrsUnit.DEGREES;
        }
    }
}
