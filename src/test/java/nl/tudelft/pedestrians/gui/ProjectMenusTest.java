package nl.tudelft.pedestrians.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.collection.PairIntPedestrian;
import nl.tudelft.pedestrians.input.Serialization;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File, Compute and Help menus of the main window on the corridor project. Menu items that need
 * no dialog are selected in the menu bar; the others are driven by the *Actions methods their
 * handlers call with the dialog's answer.
 */
public class ProjectMenusTest extends ProgramTestCase {

	@BeforeClass
	public static void loadScenario() {
		loadCorridor();
	}

	/** Tests that load another project or close this one leave it that way; reopen it. */
	@Before
	public void openCorridorProject() {
		if (NomadModel.model == null || !project.equals(NOMAD.PROJECT_DIRECTORY))
			gui.openProjectActions(project.getAbsolutePath());
		assertTrue(gui.getRun().getEnabled());
	}

	/** The item of the menu bar with the given labels (without mnemonic and accelerator). */
	static MenuItem menuItem(String... labels) {
		Menu menu = nomadMain.getInterfaceShell().getMenuBar();
		MenuItem found = null;
		for (String label : labels) {
			found = null;
			for (MenuItem item : menu.getItems())
				if (item.getText().replace("&", "").split("\t")[0].equals(label))
					found = item;
			assertNotNull(label, found);
			menu = found.getMenu();
		}
		return found;
	}

	/** Selects an item as a click does; a click on a disabled item does nothing, so it must be enabled. */
	static void select(MenuItem item) {
		assertTrue(item.getText() + " is disabled", item.getEnabled());
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the loaded project to its end with the pedestrian statistics ticked; returns the run's folder. */
	static File runToTheEnd() {
		gui.getPedStatistics().setSelection(true);
		gui.getSimulationWindow().setSliderValue(1000.0);
		select(gui.getRun());
		waitFor(() -> !NomadModel.model.isRunning());
		return new File(NomadModel.model.getOutputManager().getOutputFolder());
	}

	static List<Path> filesIn(File directory) throws IOException {
		try (Stream<Path> paths = Files.walk(directory.toPath())) {
			return paths.collect(Collectors.toList());
		}
	}

	@Test
	public void projectInputsAreFilesInTheInputFolder() throws IOException {
		for (String input : new String[] { "DefaultParameters.xml", "SimParameters.xml", "Demand.xml",
				"Infrastructure.xml", "InterfaceParameters.xml" })
			assertTrue(input, new File(project, "Input/" + input).length() > 0);
		assertTrue(new File(project, "PreComputedData/Routes.dat").length() > 0);
		assertTrue(new File(project, "PreComputedData/ground_eastExit_Costs.dat").length() > 0);
		// the image of the route field of level ground to destination eastExit
		assertTrue(new File(project, "ground_eastExit.bmp").length() > 0);
		assertTrue(new File(project, "Output").isDirectory());
		// no file of the project is named with a Windows separator
		for (Path path : filesIn(project))
			assertFalse(path.toString(), path.getFileName().toString().contains("\\"));
	}

	@Test
	public void saveWritesTheGuiStateThatTheProjectReadsBack() {
		String interval = gui.getErrorOutputInterval().getText();
		int colour = gui.getPedestrianColourIndex();
		try {
			gui.getErrorOutputInterval().setText("7");
			gui.setPedestrianColour(3);
			select(menuItem("File", "Save"));
			gui.getErrorOutputInterval().setText("8");
			gui.setPedestrianColour(4);

			// the load of a project reads the interface parameters from this file
			assertTrue(Serialization.deserializeInterfaceParameters(new File(project, "Input/InterfaceParameters.xml")
					.getPath()));
			assertEquals("7", gui.getErrorOutputInterval().getText());
			assertEquals(3, gui.getPedestrianColourIndex());
		} finally {
			gui.getErrorOutputInterval().setText(interval);
			gui.setPedestrianColour(colour);
			gui.saveActions();
		}
	}

	@Test
	public void saveAsCopiesTheProjectAndTheCopyLoadsWithItsRoutes() {
		File copy = new File(folder.getRoot(), "corridorCopy");
		// what the Save As handler does with the folder chosen in its dialog
		assertTrue(gui.saveAsActions(copy.getAbsolutePath()));
		gui.unloadProject(true);
		gui.loadProject(copy);

		assertEquals(copy, NOMAD.PROJECT_DIRECTORY);
		assertTrue(new File(copy, "Input/Infrastructure.xml").isFile());
		assertEquals(30, NomadModel.model.demandManager.getPedestriansDemand().size());
		assertTrue(NomadModel.model.getRouteChoiceManager().isRouteCalculated());
		assertTrue(gui.getRun().getEnabled());
	}

	@Test
	public void closedProjectReopensWithItsRoutesAndRunsAgain() throws IOException {
		select(menuItem("File", "Close Project"));
		assertNull(NomadModel.model);
		assertNull(NOMAD.PROJECT_NAME);
		assertFalse(gui.getRun().getEnabled());
		assertTrue(menuItem("File", "Open Project").getEnabled());

		gui.openProjectActions(project.getAbsolutePath());
		// the routes come from PreComputedData: Run without Compute Routes
		assertTrue(NomadModel.model.getRouteChoiceManager().isRouteCalculated());
		File output = runToTheEnd();

		assertEquals(new File(project, "Output"), output.getParentFile());
		assertEquals(32, Files.readAllLines(new File(output, "PedestrianStatistics.dat").toPath()).size());
	}

	@Test
	public void readInputReloadsTheInputFilesAndTheProjectRuns() throws IOException {
		Object demandXML = NomadModel.model.demandXML;
		select(menuItem("Compute", "Read Input"));

		assertNotSame(demandXML, NomadModel.model.demandXML);
		assertEquals(30, NomadModel.model.demandManager.getPedestriansDemand().size());
		assertTrue(NomadModel.model.getRouteChoiceManager().isRouteCalculated());
		File output = runToTheEnd();
		assertEquals(32, Files.readAllLines(new File(output, "PedestrianStatistics.dat").toPath()).size());
	}

	@Test
	public void computeDemandMakesTheDemandAgain() {
		LinkedList<PairIntPedestrian> demand = NomadModel.model.demandManager.getPedestriansDemand();
		select(menuItem("Compute", "Compute Demand"));

		assertNotSame(demand, NomadModel.model.demandManager.getPedestriansDemand());
		assertEquals(30, NomadModel.model.demandManager.getPedestriansDemand().size());
		assertTrue(gui.getRun().getEnabled());
	}

	@Test
	public void exportCurrentViewWritesAnImageOfTheTypeAndSizeOfTheGraphicOutputTab() {
		assertTrue(menuItem("File", "Export", "Current View").getEnabled());
		int width = gui.getSimulationWindow().getSimulationViewParent().getBounds().width;
		// the image type of the Graphic Output tab (PNG) gives the suffix
		gui.exportCurrentViewActions(new File(folder.getRoot(), "view").getAbsolutePath());
		File png = new File(folder.getRoot(), "view.png");
		assertTrue(png.length() > 0);
		assertEquals(width, new ImageData(png.getAbsolutePath()).width);

		try {
			gui.getPng().setSelection(false);
			gui.getJpg().setSelection(true);
			gui.getImageSizeFactor().setText("0.5");
			// a name with the suffix keeps it
			gui.exportCurrentViewActions(new File(folder.getRoot(), "half.jpg").getAbsolutePath());
			ImageData half = new ImageData(new File(folder.getRoot(), "half.jpg").getAbsolutePath());
			assertEquals(SWT.IMAGE_JPEG, half.type);
			assertEquals(Math.round(0.5 * width), half.width);
			assertFalse(new File(folder.getRoot(), "half.jpg.jpg").exists());
		} finally {
			gui.getJpg().setSelection(false);
			gui.getPng().setSelection(true);
			gui.getImageSizeFactor().setText("1");
		}
	}

	@Test
	public void aboutOpensItsWindowAndClosingItGivesBackTheMainWindow() {
		Shell[] before = Display.getCurrent().getShells();
		select(menuItem("Help", "About Nomad"));

		List<Shell> opened = Arrays.stream(Display.getCurrent().getShells())
				.filter(shell -> !Arrays.asList(before).contains(shell)).collect(Collectors.toList());
		assertEquals(1, opened.size());
		assertEquals("About Nomad", opened.get(0).getText());
		assertTrue(opened.get(0).isVisible());
		assertFalse(nomadMain.getInterfaceShell().getEnabled());

		opened.get(0).close();
		assertTrue(nomadMain.getInterfaceShell().getEnabled());
	}
}
