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
 * This class controls the output of pedestrian trajectories during a
 * simulation run
 * 
 */
public class ExportPedTrajectoriesManager {

	/**
	 * The writer for the current numbered file. It is replaced each time the file rolls over.
	 */
	private BufferedWriter pedTrajectoriesWriter;

	private boolean export;

	/**
	 * The simulation time of the last sample. It starts at 0, so with trajectoryDt 5 the first
	 * sample is at time 5 or later and each next one comes 5 or more after the last.
	 */
	private int lastExportTime;

	private int trajectoryDt;

	private File pedTrajectoryFile;

	/**
	 * The number in the current file name. setupPedStatisticsWriter resets it to 0, and each
	 * rollover raises it by one.
	 */
	private int fileCounter;

	private String pedTrajectoryName;

	public ExportPedTrajectoriesManager() {
	}

	/**
	 * write the trajectory points of all pedestrians in the simulation to the file
	 * 
	 * @param simTime
	 */
	public void step(int simTime) {

		// if not all the pedestrians were destroyed, then write their
		// trajectories
		if (export
				&& (simTime >= lastExportTime + trajectoryDt)
				&& !NomadModel.model.pedestriansManager.getPedestriansInSimulation()
						.isEmpty()) {

			try {

				// check if file too large: write it and start new file
				if (pedTrajectoryFile.length() >= NOMAD.defaults.PED_TRAJECTORY_FILESIZE) {
					// File.length counts only bytes already flushed, so rows still held in the
					// BufferedWriter are not included in the size check. Closing flushes this
					// file, and makeWriter opens the next number without writing a header.
					pedTrajectoriesWriter.close();
					fileCounter++;
					makeWriter();
				}

				for (Pedestrian pedestrian : NomadModel.model.pedestriansManager
						.getPedestriansInSimulation()) {
					writePedestrian(pedestrian, simTime);

				}

				// This is set only after every pedestrian was written. An exception skips it, so
				// the next step writes a sample again.
				lastExportTime = simTime;
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param pedestrian
	 * @param simTime
	 */
	public void writePedestrian(Pedestrian pedestrian, int simTime) {
		// step checks export too, but direct callers such as stopSimulation rely on this guard.
		if (!export) return;

		try {
			// The row follows the header: time to 3 decimals; id; desired velocity, position and
			// velocity with x and y to 4 decimals and z to 2; then the state name and type name.
			pedTrajectoriesWriter.write(String.format("%.3f", SimulationTime
					.convertSimTime(simTime)) + ";"
					+ String.format("%s", pedestrian.getPedId()) + ";"
					+ String.format("%.4f", pedestrian.get3DDesiredSpeed().x) + ";"
					+ String.format("%.4f", pedestrian.get3DDesiredSpeed().y) + ";"
					+ String.format("%.2f", pedestrian.get3DDesiredSpeed().z) + ";"
					+ String.format("%.4f", pedestrian.get3DPosition().x) + ";"
					+ String.format("%.4f", pedestrian.get3DPosition().y) + ";"
					+ String.format("%.2f", pedestrian.get3DPosition().z) + ";"
					+ String.format("%.4f", pedestrian.get3DSpeed().x) + ";"
					+ String.format("%.4f", pedestrian.get3DSpeed().y) + ";"
					+ String.format("%.2f", pedestrian.get3DSpeed().z) + ";"
					+ String.format("%s", Pedestrian.getStateString(pedestrian.getState())) + ";"
					+ String.format("%s", pedestrian.getType().getName()));

			pedTrajectoriesWriter.newLine();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param outputFolder
	 * @param trajectoryDt
	 */
	public void setupNewSimulation(String outputFolder, int trajectoryDt) {
		// trajectoryDt is in simulation-clock units, because step compares it directly with
		// simTime.
		this.trajectoryDt = trajectoryDt;
		this.lastExportTime = 0;

	}

	/**
	 * @param outputFolder
	 */
	public void initRun(String outputFolder) {

		// If the first file cannot be opened, export is switched off, so step and stopSimulation
		// write nothing this run.
		if (export && !setupPedStatisticsWriter(outputFolder)) {
			export = false;
		}

	}

	/**
	 * 
	 * @param currentTime
	 */
	public void stopSimulation(int currentTime) {

		if (export) {
			for (Pedestrian pedestrian : NomadModel.model.pedestriansManager
					.getPedestriansInSimulation()) {
				// A final sample at the stop time, written whatever trajectoryDt is.
				writePedestrian(pedestrian, currentTime);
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
	 * @return true if operation successful
	 */
	public boolean setupPedStatisticsWriter(String outputFolder) {
		try {

			fileCounter = 0;
			// A base name without extension; makeWriter appends _<fileCounter>.dat. outputFolder
			// is joined without a separator, so it must already end with one.
			pedTrajectoryName = outputFolder + NOMAD.PEDESTRIAN_TRAJECTORY;

			makeWriter();

			pedTrajectoriesWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
			pedTrajectoriesWriter.newLine();
			pedTrajectoriesWriter
					.write("time;id;v0x;v0y;v0z;x;y;z;vx;vy;vz;state;pedType");
			pedTrajectoriesWriter.newLine();
			
			return true;
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @throws IOException
	 */
	private void makeWriter() throws IOException {

		// With fileCounter 2, the file is <base>_2.dat.
		String outputFilename = pedTrajectoryName + "_" + fileCounter + ".dat";
		pedTrajectoryFile = new File(outputFilename);
		FileWriter fstream = new FileWriter(pedTrajectoryFile);
		pedTrajectoriesWriter = new BufferedWriter(fstream);
		// The path is reported again on every rollover, so the last file opened is the one
		// registered.
		NomadMain.nomadMain.setOutputTrajectoriesFile(outputFilename);
	}

	/**
	 * Closes the current trajectory writer, whichever numbered file it points to.
	 */
	private void closePedStatisticsWriter() {

		try {

			if (pedTrajectoriesWriter != null) {
				pedTrajectoriesWriter.close();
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
