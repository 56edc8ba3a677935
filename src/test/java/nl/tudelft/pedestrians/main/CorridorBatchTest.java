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
 * The corridor scenario run as an .nmd batch through NomadMain, as an outside caller does.
 */
public class CorridorBatchTest extends ProgramTestCase {

	@BeforeClass
	public static void start() {
		nomadMain = new NomadMain();
	}

	@Test
	public void runsTheScenarioAndWritesEachRunIntoTheNextOutputFolder() throws Exception {
		File project = new File(folder.getRoot(), "corridor");
		runNmd("corridor.nmd", "[DataOutput]", ";PedestrianStatistics SimulationStatistics", "true true", "[Actions]",
				"NewProject " + project.getAbsolutePath(), "ImportNm6 " + new File("examples/corridor.nm6").getAbsolutePath(),
				"ComputeRoutes", "FreezeView true", "FrameRate max", "RunSimulation", "RunSimulation");

		for (String run : new String[] { "1", "2" }) {
			File statistics = new File(project, "Output/" + run + "/PedestrianStatistics.dat");
			assertTrue(statistics + " is missing", statistics.isFile());
			// a header line with the project path, the column names, then one line per pedestrian
			List<String> lines = Files.readAllLines(statistics.toPath());
			assertEquals(30, lines.size() - 2);
		}
	}
}
