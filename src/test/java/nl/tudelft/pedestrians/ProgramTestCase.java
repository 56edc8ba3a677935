package nl.tudelft.pedestrians;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.main.NomadMain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * The program as its user starts it, one for each test class (each class runs in its own JVM),
 * with its projects in a temporary folder. The test thread is the display's thread, so waiting
 * dispatches the display's events.
 */
public abstract class ProgramTestCase {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	protected static NomadMain nomadMain;
	protected static Interface gui;
	/** The corridor project made by loadCorridor. */
	protected static File project;

	/** Starts the program with its main window open. */
	protected static void startProgram() {
		nomadMain = new NomadMain();
		gui = nomadMain.getInterfaceGui();
		nomadMain.getInterfaceShell().open();
	}

	/** Starts the program, makes a project, imports the example scenario and computes its routes. */
	protected static void loadCorridor() {
		startProgram();
		project = new File(folder.getRoot(), "corridor");
		gui.newProjectActions(project.getAbsolutePath());
		gui.importNm6Actions(new File("examples/corridor.nm6").getAbsolutePath());
		assertTrue(gui.computeRoutesActions());
	}

	/** Runs an .nmd file of one set, named after the file, holding these lines. */
	protected static void runNmd(String name, String... lines) throws Exception {
		File nmd = folder.newFile(name);
		List<String> text = new ArrayList<String>(List.of("{" + name.replace(".nmd", "") + "}"));
		text.addAll(List.of(lines));
		Files.write(nmd.toPath(), text);
		nomadMain.importNmd(nmd.getAbsolutePath(), "false");
	}

	/** Runs the example once, with its trajectories written; returns the trajectories file. */
	protected static File recordCorridorRun() throws Exception {
		File recordProject = new File(folder.getRoot(), "record");
		runNmd("record.nmd", "[Simulation]", ";RandomSeed", "12345", "[DataOutput]", ";PedestrianTrajectories TrajectoryStep", "true 0.1",
				"[Actions]", "NewProject " + recordProject, "ImportNm6 " + new File("examples/corridor.nm6").getAbsolutePath(),
				"ComputeRoutes", "FreezeView true", "FrameRate max", "RunSimulation");
		return new File(recordProject, "Output/1/PedestrianTrajectories_0.dat");
	}

	/**
	 * Writes the example without its demand and with a [pedTrajectories] section of these key and
	 * value rows, and imports it into a new project of that name with its routes.
	 */
	protected static void loadCorridorWithTrajectories(String name, String keys, String values) throws Exception {
		String corridor = new String(Files.readAllBytes(new File("examples/corridor.nm6").toPath()));
		File nm6 = folder.newFile(name + ".nm6");
		Files.write(nm6.toPath(), (corridor.replace("((0,0.5)(60,0))", "((0,0)(60,0))") + "\n[pedTrajectories]\n;" + keys + "\n" + values
				+ "\n").getBytes());
		runNmd(name + "Setup.nmd", "[Actions]", "NewProject " + new File(folder.getRoot(), name), "ImportNm6 " + nm6, "ComputeRoutes");
	}

	@AfterClass
	public static void exitProgram() {
		if (nomadMain.getInterfaceShell().isDisposed())
			nomadMain.finalise();
		else
			nomadMain.exit();
	}

	/** Dispatches the display's events until the condition holds, for a minute at most. */
	protected static void waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// wakes the sleep even when no event comes
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitMillis(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** Selects a menu item, button or tool item as a click does. */
	protected static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}
}
