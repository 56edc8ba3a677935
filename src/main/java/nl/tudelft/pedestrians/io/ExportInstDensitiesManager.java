/*
 * Writes the instantaneous density of every probe cell to one text file per level while a run is
 * active. initRun opens a writer for each level in getAllLevels order and writes a header with the
 * cell size, level name and cell-centre coordinates. step then appends one row per level with the
 * simulation time and that level's densities. stopSimulation closes the writers and clears the
 * flag and the list. setExport(true) must come before initRun, because initRun and step do nothing
 * while the flag is false.
 */
package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * This class controls the output of instantaneous density field during a
 * simulation run
 *
 */
public class ExportInstDensitiesManager {

	private boolean export;
	/**
	 * One writer per level, in getAllLevels order. An entry is null when its file could not be
	 * opened. The list is null before initRun and after stopSimulation.
	 */
	private ArrayList<BufferedWriter> instDensitiesWriters;

	public ExportInstDensitiesManager() {

	}

	/**
	 * Each row is the time from convertSimTime, right-aligned in 16 characters, then three spaces,
	 * then Arrays.toString of density array i (for example "[0.0, 1.25]"). instDensities must be
	 * indexed like the writer list.
	 */
	public void step(int currentTime, ArrayList<double[]> instDensities) {

		if (export) {
			try {
				for (int i = 0; i < instDensitiesWriters.size(); i++) {
					if (instDensitiesWriters.get(i) == null) continue;
					instDensitiesWriters.get(i).write(String.format("%16s",SimulationTime.convertSimTime(currentTime)) + "   "
							+ Arrays.toString(instDensities.get(i)));
					instDensitiesWriters.get(i).newLine();
				}
			} catch (IOException e) {
				// The IOException has already ended the loop, so the remaining levels get no row
				// for this time step.
				String error = "ERROR: There is a problem with your Data Output parameters:\n\n"
						+ e.getMessage() + "\n\n" + "correct the problem and try again\n\n";
				new NomadMessage(1).open(error);
			}
		}
	}

	public void setupNewSimulation(String outputFolder, double probeCellSize) {

	}

	/**
	 * @param outputFolder
	 * @param probeCellSize 
	 */
	public void initRun(String outputFolder, double probeCellSize) {

		if (export) {
			// Writers are added in level order, so writer i lines up with density array i in step.
			instDensitiesWriters = new ArrayList<>(NomadModel.model.infrastructureXML.getAllLevels()
					.size());
			for (NomadLevel nomadLevel : NomadModel.model.infrastructureXML.getAllLevels()) {
				instDensitiesWriters.add(setupInstDensitiesWriter(outputFolder, probeCellSize,
						nomadLevel.getName()));
				// setupFields looks the writer up by getLevelId, so this relies on each level id
				// equalling that level's position in getAllLevels.
				setupFields(nomadLevel.getLevelId());
			}
		}

	}

	public void stopSimulation(int currentTime) {

		// Closing flushes the rows still buffered to disk, so it must happen before the list is
		// dropped.
		closeWriters();

		this.export = false;
		
//		free the array to be GC'ed
		this.instDensitiesWriters = null;

	}

	public void closeWriters() {
		closeInstDensitiesWriter();
	}

	/**
	 * Creates or overwrites outputFolder/<level name>_<INST_DENSITIES> and writes the project
	 * directory, the cell size and the level name, each followed by a blank line. On IOException
	 * it shows an error and returns null, and step and close skip that null entry.
	 */
	public BufferedWriter setupInstDensitiesWriter(String outputFolder, double probeCellSize,
			String nomadLevel) {
		try {

			BufferedWriter instDensitiesWriter = new BufferedWriter(new FileWriter(new File(
					outputFolder + File.separator + nomadLevel + '_'
							+ NOMAD.INST_DENSITIES.toString())));

			instDensitiesWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
			instDensitiesWriter.newLine();
			instDensitiesWriter.newLine();
			instDensitiesWriter.write("Cell size:");
			instDensitiesWriter.newLine();
			instDensitiesWriter.write(String.valueOf(probeCellSize));
			instDensitiesWriter.newLine();
			instDensitiesWriter.newLine();
			instDensitiesWriter.write("Level name:");
			instDensitiesWriter.newLine();
			instDensitiesWriter.write(nomadLevel);
			instDensitiesWriter.newLine();
			instDensitiesWriter.newLine();

			return instDensitiesWriter;

		} catch (IOException e) {
			String error = "ERROR: There is a problem with your Data Output parameters:\n\n"
					+ e.getMessage() + "\n\n" + "correct the problem and try again\n\n";
			new NomadMessage(1).open(error);
			return null;
		}
	}

	/**
	 * A close that fails is printed and the loop moves on, so the other writers are still closed.
	 */
	private void closeInstDensitiesWriter() {
		if (instDensitiesWriters != null) {
			for (BufferedWriter instDensitiesWriter : instDensitiesWriters) {
				if (instDensitiesWriter == null)
					continue;
				try {
					instDensitiesWriter.close();
				} catch (IOException e) {
					// TODO handle this exception
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	/**
	 * Appends the cell centres from the output manager's pedestrian probe and the column heading.
	 * Returns false when the writer is null or a write fails.
	 */
	public boolean setupFields(int levelIndex) {
		// the writer is null when its file could not be opened
		if (instDensitiesWriters.get(levelIndex) == null)
			return false;
		try {
			instDensitiesWriters.get(levelIndex).write(
					"Coordinates of the center of the cells: "
							+ Arrays.deepToString(NomadModel.model.getOutputManager()
									.getPedestriansProbe().getCenterCoordinates().get(levelIndex)
									.toArray()));
			instDensitiesWriters.get(levelIndex).newLine();
			instDensitiesWriters.get(levelIndex).newLine();
			instDensitiesWriters.get(levelIndex).write("            time   density (peds/m2)");
			instDensitiesWriters.get(levelIndex).newLine();
			instDensitiesWriters.get(levelIndex).newLine();
			return true;
		} catch (IOException e) {

			e.printStackTrace();
			return false;
		}

	}

}
