/*
 * Turns pedestrian simulation trajectory files into generalised MFD rows, outflow counts per time
 * interval and the matching interval times. Each routine first sets up NOMAD's geometry support,
 * lists the trajectory files through ReadPedTrajectoriesManager and reads each file with a reader
 * limited to a time window and, optionally, a polygon. It appends every file's results to three
 * shared lists and writes them once at the end to genMFD.dat, Qout.dat and times.dat. The three
 * routines differ in reader type, in grouping of files and in how interval times are built.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryIds_Sim;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Sim;
import nl.tudelft.pedestrians.pedTrajectories.ReadPedTrajectoriesManager;
import nl.tudelft.pedestrians.pedTrajectories.TrajectoryUtils;
import nl.tudelft.pedestrians.utils.CollectionUtils;

public class TGF2009_MFD {
	public static void main(String[] args) {
		// Only the batch-run routine runs; the other two are reached only by changing this call.
		calculateMFDFromBatchRuns();
	}

	private static void readSimulations_MFD_EndPositions() {
		NOMAD.initJTS_StandingAlone();

		String parentPath = "D:/user/Desktop/TGF/experiments/MFD/crossing4";
		// The ring repeats its first corner as its last, which closes the 4..12 square as a JTS
		// polygon ring.
		Coordinate[] boundingRegion = new Coordinate[]{
				new Coordinate(4,4,0),
				new Coordinate(12,4,0),
				new Coordinate(12,12,0),
				new Coordinate(4,12,0),
				new Coordinate(4,4,0)};

		double deltaTakeOff = 1.0;
		// lowerLimit and upperLimit are handed to the reader as the time window to keep.
		double lowerLimit = 30.0;
		double upperLimit = 360.0;
		double interValTime = 60.0;

		// read simulation data
		String filePrefix = "PedestrianTrajectories_";

		String simName = "3.0_Plaza_0.1";
		String outputPathSim = parentPath + "\\Output\\" + simName + "\\";

		ReadPedTrajectoriesManager manager = new ReadPedTrajectoriesManager(parentPath, outputPathSim, false, filePrefix);
		ArrayList simNames = manager.getTrajectoriesNames();

		if (simNames != null) {
			ArrayList genMFD = new ArrayList();
			ArrayList qOut = new ArrayList();
			ArrayList intervalTimesFinal = new ArrayList();

			for (int i = 0; i < simNames.size(); i++) {
				ArrayList<Integer> qOutAll = new ArrayList();
				PedTrajectoryIds_Sim reader;

				String filename = (String) simNames.get(i);
				reader = new PedTrajectoryIds_Sim(filename, boundingRegion, lowerLimit, upperLimit);
				ArrayList pedTrajectories = reader.getPedTrajectories();
				ArrayList intervalTimes = reader.getTimeArray();
				// Raw sample times are grouped into interValTime-wide intervals, and these
				// intervals drive both the MFD and the outflow aggregation.
				ArrayList interValTimeFiltered = TrajectoryUtils.getAggregatedTimes(intervalTimes, interValTime);
				TrajectoryUtils.getGeneralisedMFD(pedTrajectories, deltaTakeOff, interValTimeFiltered, true, genMFD, interValTimeFiltered);
				TrajectoryUtils.getQOut_Time(pedTrajectories, qOutAll);
				TrajectoryUtils.aggregateValueInteger(qOutAll, intervalTimes, interValTimeFiltered, qOut);
				// A zero is appended after each file's aggregated counts, so Qout.dat gets one
				// extra entry per file.
				qOut.add(0);
				intervalTimesFinal.addAll(interValTimeFiltered);
			}

			// genMFD holds three values per row, so the row count is size/3; for example, 9 values
			// give 3 rows.
			CollectionUtils.printDoubleListToFile(genMFD, 3, genMFD.size() / 3, outputPathSim + "\\genMFD" + ".dat");
			CollectionUtils.printIntegerListToFile(qOut, 1, qOut.size(), outputPathSim + "\\Qout" + ".dat");
			CollectionUtils.printDoubleListToFile(intervalTimesFinal, 1, intervalTimesFinal.size(), outputPathSim + "\\times" + ".dat");
		}
	}

	private static void calculateMFDFromLongSimulation() {
		NOMAD.initJTS_StandingAlone();

		String parentPath = "D:/user/Desktop/TGF/experiments/MFD/Schiphol_Calibr";
		Coordinate[] boundingRegion = null;
		double deltaTakeOff = 1.0;
		double lowerLimit = 17000;
		// Double.MAX_VALUE as the upper limit keeps every time after lowerLimit.
		double upperLimit = Double.MAX_VALUE;
		double interValTimeTime = 30.0;

		// read simulation data
		String filePrefix = "court_";
		// Files are merged in consecutive groups of this size; for example, 12 files give groups
		// 0-4, 5-9 and 10-11.
		int numSims_MFD = 5;
		boolean alongV0 = true;

		String simName = "3.0_Court_1";
		String outputPathSim = parentPath + "\\Output\\" + simName + "\\";

		ReadPedTrajectoriesManager manager = new ReadPedTrajectoriesManager(parentPath, outputPathSim, false, filePrefix);
		ArrayList simNames = manager.getTrajectoriesNames();

		if (simNames != null) {
			ArrayList genMFD = new ArrayList();
			ArrayList qOut = new ArrayList();
			ArrayList intervalTimesFinal = new ArrayList();

			// merge the trajectories of numSims_MFD consecutive simulations into one MFD
			for (int i = 0; i < simNames.size(); i = i + numSims_MFD) {

				ArrayList intervalTimes = new ArrayList();
				ArrayList pedTrajectories = new ArrayList();

				// Both branches read files the same way and differ only in where the group ends.
				// With 12 files and i = 10, only 2 files remain, so the else branch reads files 10
				// and 11.
				if (simNames.size() - i >= numSims_MFD) {
					for (int j = i; j < i + numSims_MFD; j++) {
						PedTrajectoryTimes_Sim reader = new PedTrajectoryTimes_Sim((String) simNames.get(j), boundingRegion, lowerLimit, upperLimit);
						pedTrajectories.addAll(reader.getPedTrajectoryTimes());
						intervalTimes.addAll(reader.getTimeArray());
					}
					makeMFD(pedTrajectories, intervalTimes, interValTimeTime, deltaTakeOff, alongV0, genMFD, qOut, intervalTimesFinal);

				} else {
					for (int j = i; j < simNames.size(); j++) {
						PedTrajectoryTimes_Sim reader = new PedTrajectoryTimes_Sim((String) simNames.get(j), boundingRegion, lowerLimit, upperLimit);
						pedTrajectories.addAll(reader.getPedTrajectoryTimes());
						intervalTimes.addAll(reader.getTimeArray());
					}
					makeMFD(pedTrajectories, intervalTimes, interValTimeTime, deltaTakeOff, alongV0, genMFD, qOut, intervalTimesFinal);
				}
			}

			CollectionUtils.printDoubleListToFile(genMFD, 3, genMFD.size() / 3, outputPathSim + "\\genMFD" + ".dat");
			CollectionUtils.printIntegerListToFile(qOut, 1, qOut.size(), outputPathSim + "\\Qout" + ".dat");
			CollectionUtils.printDoubleListToFile(intervalTimesFinal, 1, intervalTimesFinal.size(), outputPathSim + "\\times" + ".dat");
		}
	}

	/**
	 * Computes outflow and the generalised MFD for one set of trajectories and appends to the
	 * caller's genMFD, qOut and intervalTimesFinal without clearing them, so repeated calls build
	 * one continuous output. The aggregated times here serve only the outflow count, while
	 * getGeneralisedMFD works from the raw intervalTimes and the interval width and fills
	 * intervalTimesFinal itself.
	 */
	private static void makeMFD(ArrayList<ArrayList<PedTrajectoryPoint>> pedTrajectories, ArrayList<Double> intervalTimes,
			double interValTimeTime, double deltaTakeOff, boolean alongV0,
			ArrayList<Double> genMFD, ArrayList<Integer> qOut, ArrayList<Double> intervalTimesFinal) {
		// get aggregated times
		ArrayList interValTimeFiltered = TrajectoryUtils.getAggregatedTimes(intervalTimes, interValTimeTime);
		// get Q_out
		ArrayList<Integer> qOutAll = new ArrayList();
		TrajectoryUtils.getQOut_Time(pedTrajectories, qOutAll);
		TrajectoryUtils.aggregateValueInteger(qOutAll, intervalTimes, interValTimeFiltered, qOut);
		// get production
		ArrayList production = TrajectoryUtils.getGeneralisedProduction(pedTrajectories);
		// get generalised(integral) MFD
		TrajectoryUtils.getGeneralisedMFD(production, intervalTimes, deltaTakeOff, interValTimeTime, alongV0, genMFD, intervalTimesFinal);
	}

	/**
	 * Treats each file as its own run with no bounding region, keeps times 30 to 300 and uses
	 * 10-wide intervals; all runs are appended to the same three output files.
	 */
	private static void calculateMFDFromBatchRuns() {
		NOMAD.initJTS_StandingAlone();

		String parentPath = "D:/user/Desktop/TGF/experiments/MFD/crossing4";
		Coordinate[] boundingRegion = null;
		double deltaTakeOff = 1.0;
		double lowerLimit = 30.0;
		double upperLimit = 300.0;
		double interValTimeTime = 10.0;

		// read simulation data
		String filePrefix = "PedestrianTrajectories_";
		boolean alongV0 = true;

		// Results go to a Results folder under parentPath rather than a per-simulation folder.
		String outputPathSim = parentPath + "\\Results\\";

		ReadPedTrajectoriesManager manager = new ReadPedTrajectoriesManager(parentPath, outputPathSim, false, filePrefix);
		ArrayList simNames = manager.getTrajectoriesNames();

		if (simNames != null) {
			ArrayList genMFD = new ArrayList();
			ArrayList qOut = new ArrayList();
			ArrayList intervalTimesFinal = new ArrayList();

			for (int i = 0; i < simNames.size(); i++) {
				ArrayList<Integer> qOutAll = new ArrayList();

				PedTrajectoryTimes_Sim reader = new PedTrajectoryTimes_Sim((String) simNames.get(i), boundingRegion, lowerLimit, upperLimit);
				ArrayList pedTrajectories = reader.getPedTrajectoryTimes();
				ArrayList intervalTimes = reader.getTimeArray();

				// get production
				ArrayList production = TrajectoryUtils.getGeneralisedProduction(pedTrajectories);
				// get generalised(integral) MFD
				ArrayList interValTimeFiltered = new ArrayList();
				// interValTimeFiltered starts empty and is filled here, so this call must come
				// before the outflow aggregation below, which reads those intervals.
				TrajectoryUtils.getGeneralisedMFD(production, intervalTimes, deltaTakeOff, interValTimeTime, alongV0, genMFD, interValTimeFiltered);
				// get Q_out
				TrajectoryUtils.getQOut_Time(pedTrajectories, qOutAll);
				TrajectoryUtils.aggregateValueInteger(qOutAll, intervalTimes, interValTimeFiltered, qOut);

				// Each run's intervals are appended in file order, matching the order of the
				// genMFD rows and Qout entries.
				intervalTimesFinal.addAll(interValTimeFiltered);
			}

			CollectionUtils.printDoubleListToFile(genMFD, 3, genMFD.size() / 3, outputPathSim + "\\genMFD" + ".dat");
			CollectionUtils.printIntegerListToFile(qOut, 1, qOut.size(), outputPathSim + "\\Qout" + ".dat");
			CollectionUtils.printDoubleListToFile(intervalTimesFinal, 1, intervalTimesFinal.size(), outputPathSim + "\\times" + ".dat");
		}
	}

}
