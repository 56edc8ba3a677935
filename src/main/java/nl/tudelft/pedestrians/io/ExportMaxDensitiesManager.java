/*
 * Tracks the highest density seen in every probe cell on every level during a run and writes it
 * once, when the run stops. initRun opens one text file per level with a header. Each step folds
 * the current densities into maxDensities by keeping the larger value per cell. stopSimulation
 * writes one row per level with the stop time and the maxima, then closes the writers and clears
 * all state. Because maxDensities is reset to null at stop, the next run starts its maxima from
 * its own first step.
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

public class ExportMaxDensitiesManager {

	private boolean export;
	/**
	 * One writer per level, in getAllLevels order. An entry is null when its file failed to open.
	 */
	private ArrayList<BufferedWriter> maxDensitiesWriters;
	/**
	 * The running maximum per level and cell. It is null until the first exported step and is set
	 * back to null by stopSimulation.
	 */
	private ArrayList<double[]> maxDensities;

	public ExportMaxDensitiesManager() {

	}

	public void step(int currentTime, ArrayList<double[]> instDensities) {

		if (export) {
			updateMaxDensities(instDensities);
		}
	}

	private void updateMaxDensities(ArrayList<double[]> instDensities) {
		// The first call clones each level's array, so later maxima are not written into the
		// caller's arrays. The list is sized from the level count, so instDensities must hold at
		// least that many arrays.
		if (maxDensities == null) {
			int maxId = NomadModel.model.infrastructureXML.getAllLevels()
					.size();
			maxDensities = new ArrayList<>(maxId);
			for (int i = 0; i < maxId; i++) {
				maxDensities.add(instDensities.get(i)
						.clone());
			}
		} else {

			// for each level
			for (int i = 0; i < instDensities.size(); i++) {

				// for each cell
				for (int j = 0; j < instDensities.get(i).length; j++) {

					// Takes the maximum cell by cell: a stored [0.5, 2.0] and a new [1.0, 1.5]
					// give [1.0, 2.0]. The inner loop runs over the new array's length, so it must
					// not be longer than the stored one.
					if (instDensities.get(i)[j] > maxDensities.get(i)[j])
						maxDensities.get(i)[j] = instDensities.get(i)[j];
				}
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
			// Writers are added in level order, so index i matches maxDensities index i when the
			// rows are printed.
			maxDensitiesWriters = new ArrayList<>(NomadModel.model.infrastructureXML.getAllLevels()
					.size());
			for (NomadLevel nomadLevel : NomadModel.model.infrastructureXML.getAllLevels()) {
				maxDensitiesWriters.add(setupMaxDensitiesWriter(outputFolder, probeCellSize,
						nomadLevel.getName()));
				// setupFields indexes by getLevelId, so this relies on level ids matching
				// positions in getAllLevels.
				setupFields(nomadLevel.getLevelId());
			}
		}

	}

	public void stopSimulation(int currentTime) {

		// The maxima are printed before the writers are closed. If export was never enabled, both
		// lists are null and printDensities returns without writing.
		printDensities(currentTime);

		closeWriters();

		this.maxDensities = null;
		this.export = false;

		// free the arrays to be GC'ed
		this.maxDensitiesWriters = null;
	}

	/**
	 * Writes a single row per level: the time right-aligned in 16 characters, three spaces, then
	 * the maxima array. No newline follows, so this row ends the file.
	 */
	private void printDensities(int currentTime) {
		// nothing to print if no writers were set up or no densities were collected
		if (maxDensitiesWriters == null || maxDensities == null)
			return;
		try {
			for (int i = 0; i < maxDensitiesWriters.size(); i++) {
				// Levels with no collected maxima or no open writer are skipped.
				if (maxDensities.get(i) != null && maxDensitiesWriters.get(i) != null) {
					maxDensitiesWriters.get(i).write(String.format("%16s",SimulationTime.convertSimTime(currentTime)) + "   "
							+ Arrays.toString(maxDensities.get(i)));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeWriters() {
		closeMaxDensitiesWriter();
	}

	/**
	 * Creates or overwrites outputFolder/<level name>_<MAX_DENSITIES> with the same header layout
	 * as the instantaneous-density files. It returns null after showing an error if the file
	 * cannot be written.
	 */
	public BufferedWriter setupMaxDensitiesWriter(String outputFolder, double probeCellSize,
			String nomadLevel) {
		try {

			BufferedWriter maxDensitiesWriter = new BufferedWriter(new FileWriter(new File(
					outputFolder + File.separator + nomadLevel + '_' + NOMAD.MAX_DENSITIES.toString())));

			maxDensitiesWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.write("Cell size:");
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.write(String.valueOf(probeCellSize));
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.write("Level name:");
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.write(nomadLevel);
			maxDensitiesWriter.newLine();
			maxDensitiesWriter.newLine();

			return maxDensitiesWriter;

		} catch (IOException e) {
			String error = "ERROR: There is a problem with your Data Output parameters:\n\n"
					+ e.getMessage() + "\n\n" + "correct the problem and try again\n\n";
			new NomadMessage(1).open(error);
			return null;
		}
	}

	/**
	 * Null entries are skipped, and a close that fails is printed without stopping the loop.
	 */
	private void closeMaxDensitiesWriter() {
		if (maxDensitiesWriters != null) {
			for (BufferedWriter maxDensitiesWriter : maxDensitiesWriters) {
				if (maxDensitiesWriter == null)
					continue;
				try {
					maxDensitiesWriter.close();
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
	 * Appends the probe's cell-centre coordinates and the column heading. Returns false, and shows
	 * an error on IOException, when the header cannot be written.
	 */
	public boolean setupFields(int levelIndex) {
		// the writer is null when its file could not be opened; a message was already shown
		if (maxDensitiesWriters.get(levelIndex) == null)
			return false;
		try {
			maxDensitiesWriters.get(levelIndex).write(
					"Coordinates of the center of the cells: "
							+ Arrays.deepToString(NomadModel.model.getOutputManager()
									.getPedestriansProbe().getCenterCoordinates().get(levelIndex)
									.toArray()));
			maxDensitiesWriters.get(levelIndex).newLine();
			maxDensitiesWriters.get(levelIndex).newLine();
			maxDensitiesWriters.get(levelIndex).write(
					"            time   maximum density (peds/m2)");
			maxDensitiesWriters.get(levelIndex).newLine();
			maxDensitiesWriters.get(levelIndex).newLine();
			return true;
		} catch (IOException e) {
			String error = "ERROR: There is a problem with your Data Output parameters:\n\n"
					+ e.getMessage() + "\n\n" + "correct the problem and try again\n\n";
			new NomadMessage(1).open(error);
			return false;
		}

	}

}
