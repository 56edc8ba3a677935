/*
 * Imports scenario text from the corridor example into new projects, through the same action
 * methods the window calls, and checks what the loaded model holds. The example is read once. Each
 * test writes a variant to its own file and project, either with text replacements or with extra
 * sections appended at the end. Every import replaces NomadModel.model, so each test reads only
 * the model of its own import.
 */
package nl.tudelft.pedestrians.io.nm6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.Transform;
import nl.tudelft.pedestrians.input.InfrastructureXML;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.utils.SerializationUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File › Import › Nm6 into a new project, as the window does it.
 */
public class Nm6ParserTest extends ProgramTestCase {

	/**
	 * Variants are made with String.replace. A replaced piece must occur verbatim in the example,
	 * because otherwise the text stays the same and the test checks the unchanged scenario.
	 */
	private static String corridor;

	@BeforeClass
	public static void start() throws Exception {
		nomadMain = new NomadMain();
		gui = nomadMain.getInterfaceGui();
		corridor = new String(Files.readAllBytes(new File("examples/corridor.nm6").toPath()));
	}

	/**
	 * Makes a new project and imports the scenario text into it; as in an .nmd run, messages go
	 * to the Messages tab and not to dialog boxes.
	 */
	private static void importScenario(String name, String scenario) throws Exception {
		// TemporaryFolder.newFile fails when the file already exists, so each test needs a name of
		// its own.
		File nm6 = folder.newFile(name + ".nm6");
		Files.write(nm6.toPath(), scenario.getBytes());
		File project = new File(folder.getRoot(), name);
		NomadModel.isSilent = true;
		gui.newProjectActions(project.getAbsolutePath());
		gui.importNm6Actions(nm6.getAbsolutePath());
	}

	/**
	 * Keeps the list order, so the assertions check the order as well as the names.
	 */
	private static ArrayList<String> names(ArrayList<? extends InfrastructureObject> objects) {
		ArrayList<String> names = new ArrayList<String>();
		for (InfrastructureObject object : objects)
			names.add(object.getName());
		return names;
	}

	@Test
	public void importedScenarioIsReloadedWithWhatTheFileSays() throws Exception {
		importScenario("corridor", corridor);

		InfrastructureXML infrastructure = NomadModel.model.infrastructureXML;
		assertEquals(Arrays.asList("ground"), names(infrastructure.getHorizontalLevels()));
		assertEquals(Arrays.asList("westEntry"), names(infrastructure.getOrigins()));
		assertEquals(Arrays.asList("eastExit"), names(infrastructure.getDestinations()));
		assertEquals(Arrays.asList("southWall", "northWall", "westWall"), names(infrastructure.getObstacles()));
		assertEquals(1.34, NomadModel.model.demandXML.getPedestrianType("walker").getV0(), 1e-9);
		assertEquals(120, NomadModel.model.simParametersXML.getRunTimePars().getEndTime(), 1e-9);
		// 0.5 pedestrians a second from 0 to 60 s
		assertEquals(30, NomadModel.model.demandManager.getPedestriansDemand().size());
	}

	@Test
	public void missingKeyWarnsAndTakesTheDefault() throws Exception {
		// Removes the Tservice column header and one of eastExit's values, so the destination row
		// gives no service time.
		String scenario = corridor.replace(";name     Tservice  cost", ";name     cost").replace("eastExit  0         0", "eastExit  0");
		importScenario("missingKey", scenario);

		assertEquals(0, NomadModel.model.infrastructureXML.getDestination("eastExit").getServiceTime(), 1e-9);
		// The warning is looked for in the joined items of the messages list, not in a dialog.
		assertTrue(String.join("\n", gui.getList1().getItems()).contains("WARNING: The parameter: 'Tservice'"));
	}

	@Test
	public void rotatingElementTurnsInTheSimulation() throws Exception {
		// A 0.2 by 2 blade around the centre (10,3), with rotation speed 1 and aW 5, follows the
		// column order of its header line.
		importScenario("rotating", corridor + "[rotatingElements]\n"
				+ ";name colour coordinates_List rotationCentre rotationDirection rotationSpeed aW\n"
				+ "blade (10,10,10) ((9.9,2)(10.1,2)(10.1,4)(9.9,4)) (10,3) true 1 5\n");
		// Computing routes sets up the simulation, which the step below needs.
		assertTrue(gui.computeRoutesActions());

		Transform blade = NomadModel.model.infrastructureXML.getTransforms().get(0);
		// the simulation is set up with the repulsion the file gives
		assertEquals(5, blade.getAW(), 1e-9);
		double x = blade.getCoordinates().get(0).x;
		// One infrastructure step at the current time has to move the first corner off its x.
		NomadModel.model.infrastructureManager.step(NomadModel.model.simTime.getCurrentTime());
		assertTrue(blade.getCoordinates().get(0).x != x);
	}

	@Test
	public void revolvingDoorIsPlacedOnTheLevelOfItsObstacles() throws Exception {
		// The door lists westWall as both its obstacle and its moving element. Its collection
		// takes the level of that obstacle.
		importScenario("door", corridor + "[revolvingDoors]\n;name obstacles_List movingElements_List\ndoor (westWall) (westWall)\n");

		assertEquals("ground", NomadModel.model.infrastructureXML.getInfrastructureCollections().get(0).getLevelName());
	}

	@Test
	public void escalatorWithoutTreadDepthTakesTheDefaultDepth() throws Exception {
		// Adds a level upper at height 4 after the ground polygon. The escalator from (10,2,0) to
		// (18,3,4) joins ground and upper and gives no tread depth, so the default of 0.4 applies.
		importScenario("escalator", corridor.replace("((0,0)(20,0)(20,6)(0,6))", "((0,0)(20,0)(20,6)(0,6))\nupper  (255,255,255)  1  ((0,0,4)(20,0,4)(20,6,4)(0,6,4))")
				+ "[Escalators]\n;name coordinates_List levels_List speed\nescalator ((10,2,0)(18,2,4)(18,3,4)(10,3,0)) (ground,upper) 0.5\n");

		assertEquals(0.4, NomadModel.model.infrastructureXML.getLevelEscalators().get(0).getTreadDepth(), 1e-9);
	}

	@Test
	public void theRunStartsWhenTheDemandStarts() throws Exception {
		// Moves the demand profile from 0–60 s to 30–90 s. After route computation the clock must
		// stand at 30 s.
		importScenario("late", corridor.replace("((0,0.5)(60,0))", "((30,0.5)(90,0))"));
		assertTrue(gui.computeRoutesActions());

		assertEquals(30, NomadModel.model.simTime.getCurrentTimeSeconds(), 1e-9);
	}

	@Test
	public void errorStopsTheImportAndWritesNothing() throws Exception {
		try {
			// A single mix fraction of 0.9 instead of 1 makes the reader throw, and the exception
			// ends the import.
			importScenario("badFraction", corridor.replace("corridorMix   (1)", "corridorMix   (0.9)"));
			fail("the import went on");
		} catch (RuntimeException e) {
			// the reader's error ends the import
		}
		File demand = new File(folder.getRoot(), "badFraction/Input/Demand.xml");
		// The file the new project wrote is still there and still deserializes to null, so the
		// failed import replaced nothing.
		assertTrue(demand.isFile());
		// still the placeholder the new project wrote
		assertNull(SerializationUtils.deserializeObjectJava(demand.getPath()));
	}
}
