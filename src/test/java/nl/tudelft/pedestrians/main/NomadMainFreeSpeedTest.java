package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.tudelft.pedestrians.ProgramTestCase;

import org.junit.Test;

/**
 * getFreeSpeedPerId on recorded trajectories whose startTime leaves out the first pedestrian.
 */
public class NomadMainFreeSpeedTest extends ProgramTestCase {

	@Test
	public void getFreeSpeedPerIdGivesTheMeanSpeedOfTheIdItIsGiven() throws Exception {
		nomadMain = new NomadMain();
		// pedestrian 0 walks before the start time at 1 m/s, 1 at 1.2 m/s and 2 at 0.8 m/s
		File trajectories = folder.newFile("trajectories.dat");
		Files.write(trajectories.toPath(), List.of("recorded", "time;id;x;y", "0;0;1;3", "1;0;2;3", "2;0;3;3", "5;1;1;2", "6;1;2.2;2",
				"7;1;3.4;2", "6;2;1;4", "7;2;1.8;4", "8;2;2.6;4"));
		loadCorridorWithTrajectories("late", "type fileName startTime", "micro " + trajectories + " 4");

		assertEquals(2, nomadMain.getAmountOfPedestriansTP());
		assertEquals(1.2, nomadMain.getFreeSpeedPerId(1), 1e-4);
		assertEquals(0.8, nomadMain.getFreeSpeedPerId(2), 1e-4);
	}
}
