package nl.tudelft.pedestrians.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.parameters.NOMAD;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "simple" calibration manager replays the trajectories an earlier run of the corridor wrote.
 */
public class TrajectoryReplayTest extends ProgramTestCase {

	private static File recorded;
	private static File replayProject;

	@BeforeClass
	public static void recordAndReplay() throws Exception {
		nomadMain = new NomadMain();
		recorded = recordCorridorRun();
		// the corridor without demand, replaying the recorded file in its west half
		loadCorridorWithTrajectories("replay", "type fileName startTime endTime geometry_List isExport isExportPedestriansTP",
				"simple " + recorded + " 0 1000 ((0,0)(10,0)(10,6)(0,6)) true true");
		replayProject = new File(folder.getRoot(), "replay");
		// replay happens in calibration mode only
		nomadMain.initialiseCalibration("STATE-NO", "MSE", "false", "false");
		runNmd("replay.nmd", "[Actions]", "FreezeView true", "FrameRate max", "RunSimulation");
	}

	/** The points of a trajectories file per pedestrian id, each a time with its {x, y}. */
	private static TreeMap<Integer, TreeMap<Double, double[]>> readTrajectories(File file) throws Exception {
		TreeMap<Integer, TreeMap<Double, double[]>> trajectories = new TreeMap<Integer, TreeMap<Double, double[]>>();
		List<String> lines = Files.readAllLines(file.toPath());
		for (String line : lines.subList(2, lines.size())) {
			String[] values = line.split(";");
			if (values.length > 6)
				trajectories.computeIfAbsent(Integer.valueOf(values[1]), id -> new TreeMap<Double, double[]>()).put(
						Double.valueOf(values[0]), new double[] { Double.parseDouble(values[5]), Double.parseDouble(values[6]) });
		}
		return trajectories;
	}

	@Test
	public void replaysTheRecordedPedestriansInsideTheGeometryAndEndsWithThem() throws Exception {
		TreeMap<Integer, TreeMap<Double, double[]>> recordedTrajectories = readTrajectories(recorded);
		// the replayed pedestrians, written with the simulated ones by isExportPedestriansTP
		TreeMap<Integer, TreeMap<Double, double[]>> replayed = readTrajectories(new File(replayProject, "Output/PedestrianTrajectories_0.dat"));
		assertEquals(30, recordedTrajectories.size());
		assertEquals(30, replayed.size());
		double lastTimeInside = 0;
		for (int id : recordedTrajectories.keySet()) {
			TreeMap<Double, double[]> trajectory = recordedTrajectories.get(id);
			for (double time : trajectory.keySet())
				if (trajectory.get(time)[0] < 10) lastTimeInside = Math.max(lastTimeInside, time);
			// at each replay time the pedestrian stands on its latest recorded point
			for (Map.Entry<Double, double[]> point : replayed.get(id + CalibrationManager.ID_OFFSET).entrySet()) {
				double[] expected = trajectory.floorEntry(point.getKey() + 1e-6).getValue();
				assertEquals(expected[0], point.getValue()[0], 1e-4);
				assertEquals(expected[1], point.getValue()[1], 1e-4);
				assertTrue(point.getValue()[0] < 10);
			}
		}
		// without demand the run ends when the last point has been replayed, long before the end time of 120 s
		assertEquals(lastTimeInside, nomadMain.getEndTime(), 0.2);
	}

	@Test
	public void macroCalibrationWalksTheRecordedPedestriansOutOfTheCorridor() throws Exception {
		// the recorded pedestrians enter at their recorded times and places and walk to the exit
		loadCorridorWithTrajectories("macro", "type fileName", "macro " + recorded);
		nomadMain.initialiseCalibration("MACRO-NO", "MSE", "false", "false");
		runNmd("macro.nmd", "[Actions]", "FreezeView true", "FrameRate max", "RunSimulation");

		// the run ends when they have left, as the recorded run did, not at the end time of 120 s
		TreeMap<Integer, TreeMap<Double, double[]>> recordedTrajectories = readTrajectories(recorded);
		double lastRecorded = 0;
		for (TreeMap<Double, double[]> trajectory : recordedTrajectories.values())
			lastRecorded = Math.max(lastRecorded, trajectory.lastKey());
		assertEquals(lastRecorded, nomadMain.getEndTime(), 10);
	}

	@Test
	public void estimatorsGiveTheValuesOfTheirDefinitions() {
		MovePedTrajectoriesManager manager = new MovePedTrajectoriesManager();
		// an error of -0.3 against a recorded value of 1.5: squared, relative squared, absolute, relative absolute
		String[] names = { "MSE", "MSRE", "MAE", "MARE" };
		double[] values = { 0.09, 0.04, 0.3, 0.2 };
		for (int i = 0; i < names.length; i++) {
			NOMAD.initialiseEstimators(names[i]);
			assertEquals(names[i], values[i], manager.applyEstimator(-0.3, 1.5), 1e-12);
		}
	}
}
