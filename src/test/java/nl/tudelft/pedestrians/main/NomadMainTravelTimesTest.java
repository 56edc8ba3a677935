package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.tudelft.pedestrians.ProgramTestCase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * getTravelTimes runs a scenario with the calibration parameters on its pedestrian type "average".
 */
public class NomadMainTravelTimesTest extends ProgramTestCase {

	private static File scenario;

	@BeforeClass
	public static void loadScenario() throws Exception {
		nomadMain = new NomadMain();
		// the corridor with its pedestrian type named as getTravelTimes expects it
		File nm6 = folder.newFile("average.nm6");
		Files.write(nm6.toPath(), new String(Files.readAllBytes(new File("examples/corridor.nm6").toPath())).replace("walker", "average").getBytes());
		nomadMain.newProject(new File(folder.getRoot(), "corridor").getAbsolutePath());
		nomadMain.importNm6(nm6.getAbsolutePath());
		scenario = folder.newFile("run.nmd");
		Files.write(scenario.toPath(), List.of("{run}", "[Actions]", "ComputeRoutes", "FreezeView true", "FrameRate max", "RunSimulation"));
	}

	@Test
	public void getTravelTimesGivesEachPedestrianOfTheDemandItsTimeAtTheNewFreeSpeed() {
		// the walker made wider (radius 0.15 instead of 0.12) and slower (v0 1.0 m/s, no spread instead of 1.34 +- 0.26)
		double[] parameters = { 0.15, 0, 1.0, 0, 0.25, 10, 0.16, 10000, 10, 0.004, 0.9, 0.85, 3, 1, 2, 0.013, 0.5, 0, 0, 0, 0, 0, 0, 20 };
		double[] travelTimes = nomadMain.getTravelTimes(parameters, scenario.getAbsolutePath());

		// the demand of 0.5 pedestrians per second over 60 s; each walks the 18.5 m from westEntry to eastExit at 1.0 m/s
		assertEquals(30, travelTimes.length);
		for (double travelTime : travelTimes)
			assertTrue("travel time " + travelTime, travelTime > 17 && travelTime < 21);
	}
}
