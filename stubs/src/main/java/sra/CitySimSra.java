package sra;

import insel.Insel;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for CitySim's simplified radiosity algorithm (SRA), which is not available here. Started as
 * {@code citysim_sra <scene.xml>} (see stubs/bin/citysim_sra); reads the scene's surfaces and the
 * {@code .cli} climate file it names, and writes each surface's hourly short-wave irradiance (W/m²) to
 * {@code <scene>_SW.out}: the beam by the sun's position on the surface's orientation, isotropic sky
 * diffuse and ground reflection (albedo 0.2). Unlike SRA it computes no radiosity and no shading by
 * other surfaces.
 */
public class CitySimSra {

  static final double GROUND_ALBEDO = 0.2;

  public static void main(String[] args) throws Exception {
    Path scene = Path.of(args[0]);
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(scene.toFile())
        .getDocumentElement();
    Element climate = (Element) root.getElementsByTagName("Climate").item(0);
    List<String> cli = Files.readAllLines(Path.of(climate.getAttribute("location")));
    String[] place = cli.get(1).split(",");
    Insel.Sun sun = new Insel.Sun(Double.parseDouble(place[0]), Double.parseDouble(place[1]),
        Double.parseDouble(place[3]), 0);
    List<String> columns = Arrays.asList(cli.get(3).trim().split("\\t"));
    int diffuseColumn = columns.indexOf("G_Dh");
    int beamColumn = columns.indexOf("G_Bn");

    List<String> labels = new ArrayList<>();
    List<double[]> normals = new ArrayList<>();
    NodeList buildings = root.getElementsByTagName("Building");
    for (int b = 0; b < buildings.getLength(); b++) {
      Element building = (Element) buildings.item(b);
      for (Node n = building.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element && List.of("Wall", "Roof", "Floor").contains(n.getNodeName())) {
          Element surface = (Element) n;
          labels.add(building.getAttribute("id") + ":" + n.getNodeName() + ":" + surface.getAttribute("id"));
          normals.add(normal(surface));
        }
      }
    }

    Path out = Path.of(scene.toString().replaceFirst("\\.xml$", "") + "_SW.out");
    try (Writer writer = Files.newBufferedWriter(out)) {
      writer.write("#" + String.join("\t", labels) + "\n");
      StringBuilder row = new StringBuilder();
      for (int r = 0; r < 8760; r++) {
        String[] values = cli.get(4 + r).trim().split("\\s+");
        double diffuse = Double.parseDouble(values[diffuseColumn]);
        double beam = Double.parseDouble(values[beamColumn]);
        int h = (r + 1) % 8760;
        double cosZ = sun.cosZenith[h];
        double sinZ = Math.sqrt(Math.max(0, 1 - cosZ * cosZ));
        double[] toSun = {sinZ * Math.sin(sun.azimuth[h]), sinZ * Math.cos(sun.azimuth[h]), cosZ};
        double global = diffuse + beam * Math.max(0, cosZ);
        row.setLength(0);
        for (double[] normal : normals) {
          double cosIncidence = normal[0] * toSun[0] + normal[1] * toSun[1] + normal[2] * toSun[2];
          double irradiance = (cosZ > 0 ? beam * Math.max(0, cosIncidence) : 0) + diffuse * (1 + normal[2]) / 2
              + global * GROUND_ALBEDO * (1 - normal[2]) / 2;
          row.append(row.length() > 0 ? "\t" : "").append(String.format(Locale.US, "%.1f", irradiance));
        }
        writer.write(row.append('\n').toString());
        if (r % 24 == 23) {
          System.out.println("Day: " + (r / 24 + 1));
        }
      }
    }
  }

  /** The unit normal of a surface's polygon (Newell's method), from its vertices V0, V1, ... */
  static double[] normal(Element surface) {
    List<double[]> vertices = new ArrayList<>();
    for (Node n = surface.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNodeName().matches("V\\d+")) {
        Element v = (Element) n;
        vertices.add(new double[] {Double.parseDouble(v.getAttribute("x")),
            Double.parseDouble(v.getAttribute("y")), Double.parseDouble(v.getAttribute("z"))});
      }
    }
    double[] normal = new double[3];
    for (int i = 0; i < vertices.size(); i++) {
      double[] a = vertices.get(i);
      double[] b = vertices.get((i + 1) % vertices.size());
      normal[0] += (a[1] - b[1]) * (a[2] + b[2]);
      normal[1] += (a[2] - b[2]) * (a[0] + b[0]);
      normal[2] += (a[0] - b[0]) * (a[1] + b[1]);
    }
    double length = Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
    for (int i = 0; i < 3; i++) {
      normal[i] = length > 0 ? normal[i] / length : 0;
    }
    return normal;
  }
}
