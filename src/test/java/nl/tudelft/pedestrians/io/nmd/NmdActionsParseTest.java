package nl.tudelft.pedestrians.io.nmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.main.NomadMain;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The [Actions] sections of an .nmd file as File › Import › Nmd parses them: one token list per
 * action line, for the set the section belongs to.
 */
public class NmdActionsParseTest extends ProgramTestCase {

	@BeforeClass
	public static void start() {
		nomadMain = new NomadMain();
		gui = nomadMain.getInterfaceGui();
	}

	/** The sets of the last parsed file, which Run › Nmd Batch › Start would run. */
	@SuppressWarnings("unchecked")
	static List<NmdManager> parsedSets() throws ReflectiveOperationException {
		Field managers = NmdManager.class.getDeclaredField("managers");
		managers.setAccessible(true);
		return (List<NmdManager>) managers.get(null);
	}

	@Test
	public void eachActionLineBecomesOneTokenListOfItsSet() throws Exception {
		File nmd = folder.newFile("twoSets.nmd");
		Files.write(nmd.toPath(), Arrays.asList(
				"{first}",
				"[Actions]",
				"; comment lines and blank lines are no actions",
				"NewProject /tmp/corridor",
				"",
				"\tImportNm6\t/tmp/corridor.nm6",
				"FrameRate   max  ",
				"RunSimulation",
				"{second}",
				"[actions]",
				"SaveProject /tmp/corridorCopy",
				"Exit"));

		assertTrue(gui.importNmdActions(nmd.getAbsolutePath()));

		List<NmdManager> sets = parsedSets();
		assertEquals(2, sets.size());
		ActionsNmdManager first = sets.get(0).getActionsNmdManager();
		assertEquals(Arrays.asList(
				Arrays.asList("NewProject", "/tmp/corridor"),
				Arrays.asList("ImportNm6", "/tmp/corridor.nm6"),
				Arrays.asList("FrameRate", "max"),
				Arrays.asList("RunSimulation")), first.getActions());
		ActionsNmdManager second = sets.get(1).getActionsNmdManager();
		assertEquals(Arrays.asList(
				Arrays.asList("SaveProject", "/tmp/corridorCopy"),
				Arrays.asList("Exit")), second.getActions());
		// the batch ends the program only when the last action of its last set is Exit
		assertFalse(first.isExit());
		assertTrue(second.isExit());
		assertTrue(gui.getStartNmd().getEnabled());

		// forget the parsed sets; nothing was started
		NmdManager.stop(true);
		assertFalse(gui.getStartNmd().getEnabled());
	}

	@Test
	public void aLineThatIsOnlyPartOfAHeaderIsPassedOver() throws Exception {
		File nmd = folder.newFile("strayLine.nmd");
		Files.write(nmd.toPath(), Arrays.asList("{only}", "Simulation", "[Actions]", "Exit"));

		assertTrue(gui.importNmdActions(nmd.getAbsolutePath()));

		assertEquals(Arrays.asList(Arrays.asList("Exit")), parsedSets().get(0).getActionsNmdManager().getActions());
		NmdManager.stop(true);
	}
}
