package pvgis;

import com.sun.net.httpserver.HttpServer;
import insel.Insel;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the PVGIS web service of monthly radiation data, which is not reachable here. It
 * answers {@code GET <path>/MRcalc?lat=..&lon=..} on this machine in the service's csv layout, with
 * the monthly climate that the INSEL stand-in estimates for the place (database "ESTIMATE").
 * Start: {@code java -cp target/classes pvgis.PvgisServer <port>}; the program is pointed at it with
 * the system property weldanor.pvgis.server.
 */
public class PvgisServer {

  private static final String[] MONTHS =
      {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
  private static final int YEAR = 2019;

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", exchange -> {
      Map<String, String> query = new HashMap<>();
      for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
        String[] keyValue = pair.split("=", 2);
        query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
      }
      int status = 200;
      String body;
      try {
        double latitude = Double.parseDouble(query.get("lat"));
        double longitude = Double.parseDouble(query.get("lon"));
        body = monthlyRadiation(latitude, longitude);
      } catch (RuntimeException e) {
        status = 400;
        body = "{\"message\": \"lat and lon are required numbers\", \"status\": 400}";
      }
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return server;
  }

  static String monthlyRadiation(double latitude, double longitude) {
    double[][] climate = Insel.estimateClimate(latitude, longitude);
    StringBuilder csv = new StringBuilder();
    csv.append(String.format(Locale.US, "Latitude (decimal degrees):\t%.3f%n", latitude));
    csv.append(String.format(Locale.US, "Longitude (decimal degrees):\t%.3f%n", longitude));
    csv.append("Radiation database:\tPVGIS-ESTIMATE\n\n");
    csv.append("year\tmonth\tH(h)_m\tT2m\n");
    int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    for (int m = 0; m < 12; m++) {
      csv.append(String.format(Locale.US, "%d\t%s\t%.2f\t%.1f%n", YEAR, MONTHS[m],
          climate[m][0] * 24 * days[m] / 1000, climate[m][1]));
    }
    return csv.toString();
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }
}
