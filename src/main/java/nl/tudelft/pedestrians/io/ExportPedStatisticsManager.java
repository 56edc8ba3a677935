/*
 * Writes one semicolon-separated row of summary statistics per pedestrian to a single file.
 * initRun opens the file and writes the project directory and a column header. step appends the
 * row of the pedestrian it is given. stopSimulation also writes a row for each pedestrian still in
 * the simulation, then closes the file and clears the flag. setExport(true) must be called before
 * initRun, or nothing is opened or written.
 */
package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * This class controls the output of pedestrian statistics during a
 * simulation run
 * 
 */
public class ExportPedStatisticsManager {

	/**
	 * Null until makeWriter succeeds. closePedStatisticsWriter checks for that null.
	 */
	private BufferedWriter pedStatisticsWriter;

	private boolean export;

	private File pedStatisticsFile;

	public ExportPedStatisticsManager() {

	}

	/**
	 * write the statistics of one pedestrian to the file
	 * 
	 * @param pedestrian
	 */
	public void step(Pedestrian pedestrian) {

		if (export) {

			try {
				// This is the whole time in the system. It fills the totalTime column, and the
				// travelTime column subtracts activity and queue time from it: 120.0 total, 30.0
				// in activities and 10.0 in queues gives 80.0.
				double travelTime = SimulationTime.convertSimTime((pedestrian
						.getTimeLeaveSimulation() - pedestrian.getTimeEnterSimulation()));

				// The column order must match the header written in setupPedStatisticsWriter.
				// getActivityData fills the activity columns after travelDistance, and every row
				// ends with a semicolon.
				pedStatisticsWriter.write(String.format("%s", pedestrian.getName()) + ";"
						+ String.format("%s", pedestrian.getDemandPattern().getName()) + ";"
						+ String.format("%s", pedestrian.getType().getName()) + ";"
						+ String.format("%.4f", pedestrian.getV0Default()) + ";"
						+ String.format("%.4f", SimulationTime
								.convertSimTime(pedestrian.getTimeEnterSimulation())) + ";"
						+ String.format("%.4f", travelTime) + ";"
						+ String.format("%.4f", travelTime - pedestrian.getTotalTimeInActivities()
								- pedestrian.getTotalTimeInQueues()) + ";"
						+ String.format("%.4f", pedestrian.getTotalTimeInActivities()) + ";"
						+ String.format("%.4f", pedestrian.getTotalTimeInQueues()) + ";"
						+ String.format("%.4f", pedestrian.getDistanceTravelled()) + ";"
						+ pedestrian.getActivityData() + ";");

				pedStatisticsWriter.newLine();

			} catch (IOException e) {
				// A failed write loses this row only. export stays on, so later pedestrians are
				// still attempted.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @param outputFolder
	 */
	public void setupNewSimulation(String outputFolder) {

	}

	/**
	 * @param outputFolder
	 */
	public void initRun(String outputFolder) {

		if (export) {
			setupPedStatisticsWriter(outputFolder);
		}

	}

	/**
	 * 
	 * @param currentTime
	 */
	public void stopSimulation(int currentTime) {

		// Pedestrians still present get their rows before the file is closed. Without export, the
		// writer is left untouched.
		if (export) {
			// write all remaining pedestrian in the simulation
			for (Pedestrian pedestrian : NomadModel.model.pedestriansManager
					.getPedestriansInSimulation()) {
				step(pedestrian);
			}

			closeWriters();
			this.export = false;
		}

	}

	public void closeWriters() {
		closePedStatisticsWriter();
	}

	/**
	 * @param outputFolder
	 */
	public void setupPedStatisticsWriter(String outputFolder) {
		try {

			// If makeWriter throws, pedStatisticsWriter keeps its previous value, so the close in
			// the catch block acts on that value or on null.
			makeWriter(outputFolder);

			pedStatisticsWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
			pedStatisticsWriter.newLine();

			pedStatisticsWriter
					.write("pedName;pattern;pedType;freeSpeed;departure;totalTime;travelTime;"
							+ "totalServiceTime;queueingTime;travelDistance;originName;activityAreaName;activityQueueingTime;" +
							"activityStartTime;activityEndTime;activityAreaName;activityQueueingTime;activityStartTime;" +
							"activityEndTime");

			pedStatisticsWriter.newLine();
			
		} catch (IOException e) {
			// After a failure the writer is closed and export is switched off, so step writes
			// nothing for the rest of the run.
			e.printStackTrace();
			closePedStatisticsWriter();
			this.export = false;
		}
	}

	/**
	 * @param outputFolder
	 * @throws IOException
	 */
	private void makeWriter(String outputFolder) throws IOException {

		// The file name is appended to outputFolder without a separator, so the folder string must
		// already end with one for the file to land inside it.
		String outputFilename = outputFolder + NOMAD.PEDESTRIAN_STATISTICS;
		pedStatisticsFile = new File(outputFilename);
		FileWriter fstream = new FileWriter(pedStatisticsFile);
		pedStatisticsWriter = new BufferedWriter(fstream);
		NomadMain.nomadMain.setOutputStatisticsFile(outputFilename);
	}

	private void closePedStatisticsWriter() {
		try {

			if (pedStatisticsWriter != null) {
				pedStatisticsWriter.close();
			}
		} catch (IOException e) {
			// TODO handle this exception
			e.printStackTrace();
		}
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

}
