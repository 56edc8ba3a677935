package nl.tudelft.pedestrians.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import nl.tudelft.pedestrians.ProgramTestCase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The .nmd example shipped beside the corridor scenario, run from the main window: File › Import ›
 * Nmd, then Run › Nmd Batch › Start. Its last action, Exit, closes the program.
 */
public class NmdBatchMenuTest extends ProgramTestCase {

	@BeforeClass
	public static void start() {
		startProgram();
	}

	@Test
	public void shippedExampleRunsFromImportNmdAndNmdBatchStartThenExits() throws Exception {
		// the example's paths are relative to the project root; point them into the temporary folder
		File project = new File(folder.getRoot(), "corridorProject");
		String example = new String(Files.readAllBytes(new File("examples/corridor.nmd").toPath()));
		File nmd = folder.newFile("corridor.nmd");
		Files.write(nmd.toPath(), example.replace("examples/corridorProject", project.getAbsolutePath())
				.replace("examples/corridor.nm6", new File("examples/corridor.nm6").getAbsolutePath()).getBytes());

		assertTrue(gui.importNmdActions(nmd.getAbsolutePath()));
		// the import only parses the file
		assertFalse(project.exists());
		MenuItem start = gui.getStartNmd();
		assertTrue(start.getEnabled());
		start.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> nomadMain.getInterfaceShell().isDisposed());

		File output = new File(project, "Output/1");
		assertEquals(32, Files.readAllLines(new File(output, "PedestrianStatistics.dat").toPath()).size());
		// the example's [DataOutput] section ticks these two as well
		assertTrue(new File(output, "SimulationStatistics.dat").length() > 0);
		assertTrue(new File(output, "PedestrianTrajectories_0.dat").length() > 0);
		assertFalse(new File(project, "Output/2").exists());
	}
}
