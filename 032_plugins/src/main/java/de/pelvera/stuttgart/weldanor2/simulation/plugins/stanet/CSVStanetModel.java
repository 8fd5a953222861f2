/*
 * A STANET model whose input is a CSV file. Its name is the CSV file name without the last
 * extension, and simulate hands the model to StanetSimulationRunner.
 */
package de.pelvera.stuttgart.weldanor2.simulation.plugins.stanet;

import java.io.IOException;
import java.nio.file.Path;

public class CSVStanetModel  extends StanetModel {
	
	
	public CSVStanetModel(Path csvModel,Path modelPath) throws IOException {
		super("UnkownNameYet",modelPath);
		this.csvModelPath = csvModel;
		this.name = this.csvModelPath.getFileName().toString();
		// For example, net.v2.csv gives net.v2, and a name with no dot is kept whole.
		int idx = this.name.lastIndexOf('.');
		if(idx>=0)
			this.name = this.name.substring(0, idx);
	}
	
	public Path csvModelPath;
	
	public void simulate() throws IOException {
		StanetSimulationRunner.runStanetwithCSV(this);
	}

}
