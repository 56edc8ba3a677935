/*
 * Runs each Schiphol generator's main in a JVM of its own, inside a fresh temporary folder, after
 * writing the inputs it reads under names built from its root. generate writes a demand CSV, a
 * walk time, two origins, the zones and a one-line infrastructure file, then starts the generator
 * with this test's classpath. It requires exit code 0 and returns the trimmed lines of the .nm6
 * file written. The test checks that both variants write the five bracketed section headers, each
 * once and in that order.
 */
package nl.tudelft.pedestrians.io.nm6.schiphol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Schiphol scenario generators, each run by its main in a folder that holds its inputs under the names it builds.
 */
public class SchipholGeneratorsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private List<String> generate(Class<?> generator, String root) throws Exception {
		File dir = folder.newFolder();
		// the hours that the demand interval 6:00-22:00 widened by one hour on each side reads, and one line of travellers
		String header = "type;origin;destination;purpose;total", line = "F;O2;O1;OV reizigers;0";
		// Hours 5 to 22 give 18 columns, from "5:00-6:00" to "22:00-23:00". The traveller count in
		// each column equals its hour.
		for (int hour = 5; hour < 23; hour++) {
			header += ";" + hour + ":00-" + (hour + 1) + ":00";
			line += ";" + hour;
		}
		Files.write(new File(dir, root + "Matlab\\20071015_M4.csv").toPath(), List.of(header, line));
		Files.write(new File(dir, root + "Matlab\\output\\walkTimeOD.dat").toPath(), List.of("60"));
		// Two origins: O1 is the segment at x 0 and O2 the one at x 10, each running from y 0 to
		// 2.
		Files.write(new File(dir, root + "Matlab\\origins_Split.dat").toPath(), List.of("id;name;x1;y1;x2;y2", "1;O1;0;0;0;2", "2;O2;10;0;10;2"));
		Files.write(new File(dir, root + "Matlab\\zones.dat").toPath(), List.of("HO_01;WI_01", "HO_05", "WI_12", "NS_I_01"));
		Files.write(new File(dir, root + "nm6\\infrastructures.dat").toPath(), List.of("[levels]"));
		// The same java executable and classpath let the child find the generator classes. The
		// working directory makes the relative input names resolve inside the temporary folder.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), generator.getName()).directory(dir).inheritIO().start();
		assertEquals(0, process.waitFor());
		// Trimming removes any indentation, so the startsWith checks below see the first token.
		return Files.readAllLines(new File(dir, root + "Nm6\\baseScenario_6.nm6").toPath()).stream().map(String::trim).collect(Collectors.toList());
	}

	@Test
	public void eachVariantWritesItsSectionsOnceWithTheirHeadersBeforeTheirRows() throws Exception {
		for (List<String> nm6 : List.of(generate(SchipholNm6Main_DesiredTimes.class, "D:\\JDOE\\PHD\\projects\\SchipholPlaza\\"),
				generate(SchipholNm6Main_Fractions.class, "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\"))) {
			// Headers are collected in file order, so equality proves each occurs exactly once and
			// in this sequence.
			assertEquals(List.of("[pedTypes]", "[demands]", "[compositions]", "[activities]", "[levels]"),
					nm6.stream().filter(row -> row.startsWith("[")).collect(Collectors.toList()));
			// The index of the header plus 2 skips the line right after it and checks the first
			// row.
			assertTrue(nm6.get(nm6.indexOf("[pedTypes]") + 2).startsWith("normal"));
			assertTrue(nm6.get(nm6.indexOf("[demands]") + 2).startsWith("("));
			assertTrue(nm6.get(nm6.indexOf("[compositions]") + 2).startsWith("O2_O1_OV"));
			assertTrue(nm6.get(nm6.indexOf("[activities]") + 2).startsWith("O2_O1_OV"));
		}
	}
}
