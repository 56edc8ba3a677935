package nl.tudelft.pedestrians.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.widgets.Button;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The corridor scenario run from the main window and the simulation window under a display.
 */
public class SimulationWindowTest extends ProgramTestCase {

	@BeforeClass
	public static void loadScenario() {
		loadCorridor();
	}

	/** Presses Run One Step and waits for the pause that follows the step. */
	static double runOneStep() {
		select(gui.getSimulationWindow().runOneStep);
		waitFor(() -> gui.getSimulationWindow().run.getEnabled());
		return NomadModel.model.simTime.getCurrentTimeSeconds();
	}

	@Test
	public void runOneStepAdvancesOneTimeStepAndPauses() {
		// the first step jumps to the entry of the first pedestrian
		double first = runOneStep();
		assertEquals(first + 0.1, runOneStep(), 1e-9);
		waitMillis(300);
		assertEquals(first + 0.1, NomadModel.model.simTime.getCurrentTimeSeconds(), 1e-9);
		assertTrue(NomadModel.model.isRunning());

		select(gui.getStop());
		assertFalse(NomadModel.model.isRunning());
	}

	@Test
	public void runsEndByThemselvesWhenThePedestriansHaveLeft() throws IOException {
		for (Button output : new Button[] { gui.getPedStatistics(), gui.getSimulationStatistics(), gui.getPedTrajectories(),
				gui.getMaxDensities(), gui.getInstDensities() })
			output.setSelection(true);
		gui.getBatchRuns().setText("2");
		gui.getSimulationWindow().setSliderValue(1000.0);
		select(gui.getRun());
		assertTrue(NomadModel.model.isRunning());
		StringBuilder shownTimes = new StringBuilder();
		waitFor(() -> {
			shownTimes.append(gui.getSimulationWindow().getSimTimeData().getText());
			return !NomadModel.model.isRunning();
		});

		assertTrue(shownTimes.toString().contains("1.0 minutes"));
		// the last of the 30 pedestrians enters at about 60 s and walks 19 m
		assertTrue(nomadMain.getEndTime() > 60 && nomadMain.getEndTime() < 120);
		File output = new File(NomadModel.model.getOutputManager().getOutputFolder());
		assertEquals(project.getAbsolutePath(), output.getParentFile().getParent());
		assertEquals(32, Files.readAllLines(new File(output, "PedestrianStatistics.dat").toPath()).size());
		for (String file : new String[] { "SimulationStatistics.dat", "PedestrianTrajectories_0.dat", "ground_MaxDensities.dat",
				"ground_InstDensities.dat" })
			assertTrue(file, new File(output, file).length() > 0);
		// the batch's first run went to the folder before
		File first = new File(output.getParentFile(), String.valueOf(Integer.parseInt(output.getName()) - 1));
		assertEquals(32, Files.readAllLines(new File(first, "PedestrianStatistics.dat").toPath()).size());
		gui.getBatchRuns().setText("1");
	}
}
