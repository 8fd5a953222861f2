/*
 * Pairs a STANET network model path with a fresh temporary app-data directory, and reads the log
 * and results files that STANET writes under that directory's Temp folder. Each query method
 * rereads the whole file with the platform default charset and returns one group of the first
 * regex match. A simulation must have written the files first, or the read fails with IOException.
 * When a pattern is absent, the String getters return null and the numeric getters throw.
 */
package de.pelvera.stuttgart.weldanor2.simulation.plugins.stanet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StanetModel {
	public String name;
	
	private Path modelPath;
	private Path appDataPath;

	public StanetModel(String name, Path modelPath) throws IOException {
		this.name = name;
		this.modelPath = modelPath;
		// Each instance gets its own directory, which the runner passes to STANET as /AppData, so
		// separate models keep their log and results files apart.
		this.appDataPath = Files.createTempDirectory("stanetAppData");
	}	
	
	public Path getModelPath() {
		return this.modelPath;
	}
	
	public Path getAppDataPath() {
		return this.appDataPath;
	}
	
	/**
	 * Throws NullPointerException if modelPath has no parent, as with a bare file name.
	 */
	public File modelDir() {
		return this.getModelPath().getParent().toFile();
	}
	
	public File logFile() {
		return this.appDataPath.resolve("Temp/STANET.Log").toFile();
	}
	
	public File resultsFile() {
		return this.appDataPath.resolve("Temp/Old-BER.TXT").toFile();
	}
	
	public String log() throws IOException {
		return readFile(logFile().toString(), Charset.defaultCharset());
	}
	
	public String results() throws IOException {
		return readFile(resultsFile().toString(), Charset.defaultCharset());
	}
	
	private String readFile(String path, Charset encoding) throws IOException 
	{
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}
	
	/**
	 * Decimals are written with a comma, so "6,6411" becomes 6.6411 before parsing.
	 */
	public Float dhVolume() throws IOException {
		// Check for float "Netzvolumen :	6,6411 m3"  
		return Float.parseFloat(parseResults("Netzvolumen\\s+:\\s+([\\d,\\.]+)\\s+m3", 1).replace(",", "."));
	}
	
	/**
	 * Both counts come from one header line: "*** Netz mit 12 Knoten, 11 Leitungen" gives 12 here
	 * and 11 from edgesCount.
	 */
	public Integer nodesCount() throws IOException {
		return Integer.parseInt(parseResults("\\*+\\s+Netz mit\\s+(\\d+)\\s+Knoten,\\s+(\\d+)\\s+Leitungen", 1));
	}
	
	public Integer edgesCount() throws IOException {
		return Integer.parseInt(parseResults("\\*+\\s+Netz mit\\s+(\\d+)\\s+Knoten,\\s+(\\d+)\\s+Leitungen", 2));
	}
	
	public Integer customersCount() throws IOException {
		return Integer.parseInt(parseResults("Verbraucher:\\s+(\\d+)\\s+Abnehmer", 1));
	}
	
	/**
	 * For example, "1234.5 kW Gesamtabnahme nach Profil" gives 1234.5.
	 */
	public Float exampleHeatFlowRate() throws IOException {
		return Float.parseFloat(parseResults("([\\d\\.]+)\\s+kW\\s+Gesamtabnahme nach Profil", 1).replace(",", "."));
	}
	
	public Float exampleHeatFlowRate2() throws IOException {
		return Float.parseFloat(parseResults("([\\d\\.]+)\\s+kW\\s+Gesamtabnahme vor Profil", 1).replace(",", "."));
	}
	
	public String exampleTime() throws IOException {
		return parseResults("Statistik Verbrauchszuweisung \\w+ (\\d\\d\\.\\d\\d\\.\\d\\d\\d\\d \\d\\d:\\d\\d)", 1);
	}
	
	public int[] stanetVersion() throws IOException {
		// Attempt simple implementation not supporting prereleases e.g. '2.5.1-alpha'
		int[] version = new int[3];
		int i = 0;
		for (String s: parseResults("STANET ([\\d\\.]+)", 1).split("\\.")) {
			if (i >= version.length) break;
			version[i++] = Integer.parseInt(s);
		}
		return version;
	}
	
	public String simulationCommandLineFromLog() throws IOException {
		return parseLog("\\*+\\s+CommandLine\\s+:\\s+(.+)", 1);
	}
	
	public String modelPathFromLog() throws IOException {
		return parseLog("Closing Network\\s+\"(.*?)\"", 1);
	}
	
	/**
	 * The group index counts capture groups from 1; group 0 would be the whole match.
	 */
	private String parseResults(String regexp, Integer group) throws IOException {
		return parseFileContent(this.results(), regexp, group);
	}
	
	private String parseLog(String regexp, Integer group) throws IOException {
		return parseFileContent(this.log(), regexp, group);
	}

	private String parseFileContent(String content,String regexp, Integer group) throws IOException {
		Pattern p = Pattern.compile(regexp);
	    Matcher m = p.matcher(content);
	    String s = null;
	    // Only the first match is used; the result is null when nothing matches.
	    if (m.find()) s = m.group(group);
		return s;
	}
}
