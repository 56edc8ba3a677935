package nl.tudelft.pedestrians.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The outlier tool on a file of travel times, written under the name it reads.
 */
public class OutliersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bothDetectorsListOnlyTheTravelTimeFarFromTheOthers() throws Exception {
		// thirty travel times of 50 s and one of 500 s, in the fourth field
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < 30; i++)
			lines.add("link " + i + " car 50");
		lines.add("link 30 car 500");
		String path = new File(folder.getRoot(), "links").getPath();
		Files.write(new File(path + "\\Copy of Link0004.txt").toPath(), lines);

		Outliers.start(path);

		assertEquals(List.of("30.0 500.0"), Files.readAllLines(new File(path + "\\statistics.txt").toPath()));
		assertEquals(List.of("30.0 500.0"), Files.readAllLines(new File(path + "\\distance.txt").toPath()));
	}
}
