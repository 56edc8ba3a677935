package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.DoubleStream;

import nl.tudelft.pedestrians.ProgramTestCase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * calibrate and the calls that set it up, on a micro [pedTrajectories] scenario that replays the trajectories of an earlier
 * corridor run.
 */
public class NomadMainCalibrateTest extends ProgramTestCase {

	private static File run;
	/** The recorded points per pedestrian id, each {time, x, y}, in the order of the file. */
	private static TreeMap<Integer, List<double[]>> recorded = new TreeMap<Integer, List<double[]>>();
	/** The walker of the example without the spread of its free speed and without noise, so that each run walks alike. */
	private static final double[] PARAMETERS = { 0.12, 0, 1.34, 0, 0.25, 10, 0.16, 10000, 10, 0, 0.9, 0.85, 3, 1, 2, 0.013, 0.5, 0, 0, 0,
			0, 0, 0, 20 };

	@BeforeClass
	public static void recordAndLoad() throws Exception {
		nomadMain = new NomadMain();
		File trajectories = recordCorridorRun();
		List<String> lines = Files.readAllLines(trajectories.toPath());
		for (String line : lines.subList(2, lines.size())) {
			String[] values = line.split(";");
			if (values.length > 6)
				recorded.computeIfAbsent(Integer.valueOf(values[1]), id -> new ArrayList<double[]>()).add(new double[] {
						Double.parseDouble(values[0]), Double.parseDouble(values[5]), Double.parseDouble(values[6]) });
		}

		// the corridor without demand, its pedestrians taken from the recorded file
		loadCorridorWithTrajectories("micro", "type fileName", "micro " + trajectories);
		run = folder.newFile("run.nmd");
		Files.write(run.toPath(), List.of("{run}", "[Actions]", "FreezeView true", "FrameRate max", "RunSimulation"));
	}

	private static double[][] calibrate(String indicator, String estimator, int... ids) {
		nomadMain.initialiseCalibration(indicator, estimator, "false", "false");
		nomadMain.setCalibrationsIds(ids);
		return nomadMain.calibrate(run.getAbsolutePath(), PARAMETERS.clone(), 0);
	}

	@Test
	public void calibrateGivesTheEstimatedPositionErrorAtEveryRecordedPointOfEachPedestrian() {
		double[][] squared = calibrate("STATE-POSITION", "MSE", -1);
		double[][] absolute = calibrate("STATE-POSITION", "MAE", -1);

		// one row: each pedestrian opens with -1, then one error for each of its recorded points after the first
		int points = 0;
		for (List<double[]> trajectory : recorded.values())
			points += trajectory.size();
		assertEquals(1, squared.length);
		assertEquals(points, squared[0].length);
		int pedestrians = 0;
		double largest = 0;
		for (int i = 0; i < squared[0].length; i++) {
			if (absolute[0][i] == -1) {
				pedestrians++;
				assertEquals(-1, squared[0][i], 0);
			} else {
				assertEquals(absolute[0][i] * absolute[0][i], squared[0][i], 1e-12);
				largest = Math.max(largest, absolute[0][i]);
			}
		}
		assertEquals(30, pedestrians);
		// put back on its recorded point at every step, the pedestrian strays little
		assertTrue("largest error " + largest, largest < 0.1);
	}

	@Test
	public void stateAllGivesThreeErrorRowsAndTtTheTravelTimeOfEachPedestrian() {
		// relative to a recorded speed or acceleration that may be zero, as each of its own indicators gives it
		double[][] all = calibrate("STATE-ALL", "MARE", 3, 5);
		assertEquals(3, all.length);
		assertArrayEquals(calibrate("STATE-ACCELERATION", "MARE", 3, 5)[0], all[0], 1e-9);
		// the second row has no -1 where a pedestrian opens
		double[] speed = DoubleStream.of(calibrate("STATE-SPEED", "MARE", 3, 5)[0]).filter(error -> error != -1).toArray();
		assertArrayEquals(speed, Arrays.copyOf(all[1], speed.length), 1e-9);
		// the time from the first to the last recorded point, give or take a step
		assertArrayEquals(new double[] { -1, travelTime(3), -1, travelTime(5) }, calibrate("TT", "MSE", 3, 5)[0], 0.15);
	}

	private static double travelTime(int id) {
		List<double[]> trajectory = recorded.get(id);
		return trajectory.get(trajectory.size() - 1)[0] - trajectory.get(0)[0];
	}

	@Test
	public void resetTimeAndErrorGeometryLeaveOutErrors() {
		int west = 0;
		int every3rd = 0;
		for (int id : new int[] { 3, 5 }) {
			// the first point places the pedestrian
			every3rd += (recorded.get(id).size() - 1) / 3;
			for (double[] point : recorded.get(id).subList(1, recorded.get(id).size()))
				if (point[1] < 10) west++;
		}
		try {
			// the pedestrian is put back on its recorded point every 0.3 s, that is every third step, when its error is taken
			nomadMain.setResetTime(0.3);
			assertEquals(2 + every3rd, calibrate("STATE-POSITION", "MAE", 3, 5)[0].length);
			nomadMain.setResetTime(0.02);
			// only the points in the west half of the corridor count
			nomadMain.setCalibrationsErrorCalculationGeometry(new double[] { 0, 0, 10, 0, 10, 6, 0, 6 });
			assertEquals(2 + west, calibrate("STATE-POSITION", "MAE", 3, 5)[0].length);
		} finally {
			nomadMain.setResetTime(0.02);
			nomadMain.setCalibrationsErrorCalculationGeometry(new double[] { 0, 0, 20, 0, 20, 6, 0, 6 });
		}
	}

	@Test
	public void theRecordedPedestriansAndTheirMeanSpeedsAreAtHand() {
		assertEquals(30, nomadMain.getAmountOfPedestriansTP());
		List<double[]> trajectory = recorded.get(3);
		double[] first = trajectory.get(0);
		double[] last = trajectory.get(trajectory.size() - 1);
		assertEquals(Math.hypot(last[1] - first[1], last[2] - first[2]) / (last[0] - first[0]), nomadMain.getFreeSpeedPerId(3), 1e-3);
	}
}
