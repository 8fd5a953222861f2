/*
 * Builds a CitySim XML document from building parts and weather data and writes it to the given
 * path. The top-level export sets a full-year simulation period, writes the hourly climate file
 * next to the XML when it is absent, then turns every non-excluded building part into a Building
 * element with Wall, Floor or Roof surfaces. Vertex coordinates are shifted by the model's lower
 * corner. The helpers are called once per part and share a running index that becomes the XML id.
 */
package de.pelvera.stuttgart.weldanor2.sra;

import de.pelvera.stuttgart.weldanor2.datastructure.Geometry;
import de.pelvera.stuttgart.weldanor2.datastructure.Polygon;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuilding;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorBuildingPart;
import de.pelvera.stuttgart.weldanor2.datastructure.WeldaNorModel;
import de.pelvera.stuttgart.weldanor2.datastructure.SurfaceType;
import de.pelvera.stuttgart.weldanor2.datastructure.Vertex;
import de.pelvera.stuttgart.weldanor2.datastructure.weather.WeatherDataSet;
import de.pelvera.stuttgart.weldanor2.math.Vector3d;
import de.pelvera.stuttgart.weldanor2.utility.MD5;
import de.pelvera.stuttgart.weldanor2.weather.WeatherProcessing;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportInSRAFormat {
  private static final Logger logger = LoggerFactory.getLogger(ExportInSRAFormat.class);
  
  /**
   * Only static methods are offered, so instances are not created.
   */
  private ExportInSRAFormat(){
   
  }
  
  public static Path exportFromWeldaNorModelPlusWeather(WeldaNorModel model,WeatherDataSet weatherData, String irradianceDataShortDescription, Path sraXMLPath) throws IOException{

	// Passes the model's buildings and the lower corner of its location as the coordinate origin.
	return exportFromCityObjects( weatherData, model.getWeldaNorBuildings(), irradianceDataShortDescription, model.getLocation().getLowerCorner(), sraXMLPath);
	
		
  }
  
  public static Path exportFromCityObjects(WeatherDataSet weatherData, Collection<WeldaNorBuilding> buildings, String irradianceDataShortDescription, Vector3d modelLowerCorner, Path sraXMLPath) throws IOException{
    
	// Combines the irradiance description with the location name; also the base name of the
	// climate file.
	String sraBasename = irradianceDataShortDescription + "_" + weatherData.getFilenameFriendlyLocationName();
	Element citysim = new Element("CitySim");
	citysim.setAttribute("name", sraXMLPath.getFileName().toString());
	Document document = new Document(citysim);

	//Simulation
	Element simulation = new Element("Simulation");
	// Simulates the whole year, from January 1 to December 31.
	simulation.setAttribute("beginMonth", "1");
	simulation.setAttribute("beginDay", "1");
	simulation.setAttribute("endMonth", "12");
	simulation.setAttribute("endDay", "31");
	document.getRootElement().addContent(simulation);
	
	//Climate
	Element climate = new Element("Climate");
	// Placed beside the XML file; an existing file at this path is reused as is and not rewritten.
	Path cliPath = sraXMLPath.resolveSibling(sraBasename + ".cli").toAbsolutePath();
	if (!Files.exists(cliPath)) {
      WeatherProcessing.writeCliHourlyFile(weatherData,cliPath,true);
    }
	climate.setAttribute("location", cliPath.toString());
	climate.setAttribute("city", weatherData.getLocation());
	document.getRootElement().addContent(climate);

	Element district = new Element("District");
    
	// Explicit Far Field Buildings export
	Element farFieldObstructionsXML = new Element("FarFieldObstructions");
	district.addContent(farFieldObstructionsXML);
	
	// Counts only exported parts, so ids run 0, 1, 2 across all buildings and excluded parts take
	// no number.
	int partIndex = 0;
	
	for (WeldaNorBuilding building : buildings) {
	  for (WeldaNorBuildingPart buildingPart : building.getWeldaNorBuildingParts()){
		//TODO filter decision to simulate = building - decide based on pitch of a roof and maybe only keep those with certain orientation or tilt angle?
		if (buildingPart.isExcluded()) {
		  continue;
		}
		
		Element obj = exportCityObjectToSRA(buildingPart, modelLowerCorner, partIndex);
		district.addContent(obj);
		partIndex++;
	  }
	}

	document.getRootElement().addContent(district);

	
	//Create SRA xml-file
	// Creating the XML output
	XMLOutputter xmlOutputer = new XMLOutputter();
	Format format = Format.getPrettyFormat();
	format.setEncoding("UTF-8");

	xmlOutputer.setFormat(format);
	Writer f;
	try {
	  f = Files.newBufferedWriter(sraXMLPath, StandardCharsets.UTF_8);
	  xmlOutputer.output(document, f);
	  f.close();
	} catch (IOException ex) {
	  ex.printStackTrace();
	  // The stack trace is printed and the same exception still reaches the caller.
	  throw ex;
	}
	// Reports the number of buildings passed in, including any whose parts were all excluded.
	logger.info("SRA XML File was created with {} buildings",buildings.size());
	
	return sraXMLPath;
  }
  
  private static Element exportCityObjectToSRA(WeldaNorBuildingPart buildingPart, Vector3d modelLowerCorner, int index) {			

	Element xmlBuilding =new Element("Building");
	addHeadinfo4Building(buildingPart,xmlBuilding, true,index);
	Geometry geom = buildingPart.getGeometry();
	if (geom!=null) {
	  for (Polygon p: geom.getPolygonTable().values()) {
		Element surface = new Element("Wall");
		// GROUND becomes Floor, ROOF becomes Roof; any other type, or a polygon with no owning
		// surface, stays a Wall.
		if (p.getPartOf()!=null && p.getPartOf().getType()==SurfaceType.GROUND){
		  surface = new Element("Floor");
		} else if (p.getPartOf()!=null && p.getPartOf().getType()==SurfaceType.ROOF){
		  surface = new Element("Roof");
		}

		// Derives a numeric id from the polygon's gml id through the MD5 helper.
		surface.setAttribute("id", String.valueOf(MD5.unsignedIntMD5Hash(p.getGmlId())));  //ToDo check if ids are unique
		surface.setAttribute("ShortWaveReflectance", "0.2");
		
		List<Integer> exteriorRingIds = p.getExteriorLinearRing().getVertexIds();
		// The loop below writes every id but the last, so a ring of 4 ids yields V0 to V2; rings
		// of 3 or fewer ids are dropped without adding their surface.
		if (exteriorRingIds.size() <= 3) {
          // skip not valid surfaces
          continue;
        }
        
		for (int i = 0; i < exteriorRingIds.size() - 1; i++) {
		  Vertex v = geom.getVertexTable().get(exteriorRingIds.get(i));
          Element vertex =  new Element("V"+i);
          // Coordinates become relative to the lower corner: x 3512345.0 with a corner x of
          // 3512000.0 is written as 345.0.
          vertex.setAttribute("x", Double.toString(v.getX() - modelLowerCorner.getX()));
          vertex.setAttribute("y", Double.toString(v.getY() - modelLowerCorner.getY()));
		  vertex.setAttribute("z", Double.toString(v.getZ() - modelLowerCorner.getZ()));
		  surface.addContent(vertex);
		}

		xmlBuilding.addContent(surface);
	  }
    }
 
	return xmlBuilding;
  }
  
  private static void addHeadinfo4Building(WeldaNorBuildingPart ssbp, Element xmlBuilding, boolean simulate,int index) {
	// Name and key both carry the part's gml id, while id carries the running index; the caller
	// always passes true for Simulate.
	xmlBuilding.setAttribute("Name", ssbp.getGmlId());
	//TODO keep the id increasing over the different building for every building as an unique ID in XML, needed?
	xmlBuilding.setAttribute("id",Integer.toString(index));
	xmlBuilding.setAttribute("key", ssbp.getGmlId());
	xmlBuilding.setAttribute("Simulate",Boolean.toString(simulate));

  }
  
}
