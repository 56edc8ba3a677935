/*
 * Writes one row per simulated second of mean-flow values to a text file under the probes
 * directory. setupNewSimulation opens the file and writes the project directory and cell size,
 * setupFields appends the cell centre coordinates and a column header, and step appends
 * time-stamped rows while export is on. A failed open leaves the writer null, so step and
 * setupFields then write nothing.
 */
package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class MeanFlowsManager
{

	private BufferedWriter meanFlowsWriter;
	private boolean exportMeanFlows;
	private int lastExportTime;
	private int exportDt;

	public void step(int time, Object[] meanFlows)
	{
		if(this.exportMeanFlows && this.meanFlowsWriter != null){

			// The first row is written once time reaches exportDt; lastExportTime moves to the
			// step's actual time, so a late step pushes later rows back.
			if(time >= this.lastExportTime + this.exportDt){

				this.lastExportTime = time;

				try{
					// Time is right-aligned in 16 characters, followed by three spaces and the
					// array in Arrays.toString form, e.g. [1.5, 0.0].
					this.meanFlowsWriter.write(String.format("%16s", SimulationTime
							.convertSimTime(time)) + "   " + Arrays.toString(meanFlows));
					this.meanFlowsWriter.newLine();

				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	public void setupNewSimulation(String probesSubDirectory, double cellSize)
	{
		setupMeanFlowsWriter(probesSubDirectory, cellSize);

		this.lastExportTime = 0;
		this.exportDt = SimulationTime.convertSeconds(1.0);
	}

	public void stopSimulation(int time)
	{
		closeWriters();
	}

	public void closeWriters()
	{
		closeMeanFlowsWriter();
	}

	public void setupMeanFlowsWriter(String probesSubDirectory, double cellSize)
	{
		try{
			// No separator is inserted, so probesSubDirectory must already end with one or
			// NOMAD.MEAN_FLOWS must begin with one.
			this.meanFlowsWriter = new BufferedWriter(new FileWriter(new File(
					probesSubDirectory + NOMAD.MEAN_FLOWS)));

			this.meanFlowsWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
			this.meanFlowsWriter.newLine();
			this.meanFlowsWriter.newLine();
			this.meanFlowsWriter.write("Cell size: " + String.valueOf(cellSize) + " m");
			this.meanFlowsWriter.newLine();
			this.meanFlowsWriter.newLine();

		}catch(IOException e){
			e.printStackTrace();
			closeMeanFlowsWriter();
			this.meanFlowsWriter = null;
		}
	}

	private void closeMeanFlowsWriter()
	{
		try{

			if(this.meanFlowsWriter != null){

				this.meanFlowsWriter.close();
			}

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public boolean isExportMeanFlows()
	{
		return this.exportMeanFlows;
	}

	public void setExportMeanFlows(boolean exportMeanFlow)
	{
		this.exportMeanFlows = exportMeanFlow;
	}

	public void setupFields(PedestriansProbe pedProbe)
	{
		// Must follow setupNewSimulation and precede the first step row so the coordinates and
		// header sit above the data.
		if(this.exportMeanFlows && this.meanFlowsWriter != null){

			try{
				this.meanFlowsWriter.write("Coordinates of the cells: "
						+ Arrays.deepToString(pedProbe.getCenterCoordinates().toArray()));
				this.meanFlowsWriter.newLine();
				this.meanFlowsWriter.newLine();
				this.meanFlowsWriter.write("            time   mean flows (peds)");
				this.meanFlowsWriter.newLine();
				this.meanFlowsWriter.newLine();

			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

}
