package nl.tudelft.pedestrians.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.gui.Interface;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project calls and the walking calls NomadMain offers an outside caller, on the corridor scenario.
 */
public class NomadMainCallsTest extends ProgramTestCase {

	/**
	 * The walker of the example as the 24 calibration parameters (PedestrianType.setCalibrationParameters); the values the example
	 * does not give (ief, ieb, a1, r1, aT, aW) as test/TestCalibration has them.
	 */
	private static final double[] WALKER = { 0.12, 0, 1.34, 0.26, 0.25, 10, 0.16, 10000, 10, 0.004, 0.9, 0.85, 3, 1, 2, 0.013, 0.5, 0, 0,
			0, 0, 0, 0, 20 };
	private static final double[] NONE = {};

	@BeforeClass
	public static void loadScenario() {
		nomadMain = new NomadMain();
		project = new File(folder.getRoot(), "corridor");
		nomadMain.newProject(project.getAbsolutePath());
		nomadMain.importNm6(new File("examples/corridor.nm6").getAbsolutePath());
		// getPedState walks along the routes
		assertTrue(Interface.getInterfaceGui().computeRoutesActions());
	}

	@Test
	public void newProjectAndImportNm6LoadTheScenarioIntoTheNewProject() {
		for (String input : new String[] { "Infrastructure.xml", "Demand.xml", "SimParameters.xml" })
			assertTrue(input, new File(project, "Input/" + input).isFile());
		assertEquals(1.34, NomadModel.model.demandXML.getPedestrianType("walker").getV0(), 0);
		assertEquals("westEntry", NomadModel.model.infrastructureXML.getOrigins().get(0).getName());
	}

	@Test
	public void initRunFreezesTheViewAndRunsAtTheMaximumFrameRate() {
		nomadMain.initRun();
		assertTrue(Interface.getInterfaceGui().getFreezeView().getSelection());
		assertEquals(1000f, Interface.getInterfaceGui().getSimulationWindow().getFrameRate().getData());
	}

	@Test
	public void getPedStateWalksTowardTheDestinationAndSlowsBehindANeighbourOfItsOwnSize() {
		// alone, walking east at v0 toward eastExit (destination 0)
		assertArrayEquals(new double[] { 5 + 1.34 * 0.1, 3 }, nomadMain.getPedState(WALKER, 5, 3, 1.34, 0, NONE, NONE, NONE, NONE, NONE, 0.1, 0),
				1e-3);
		// a neighbour (id 7) standing 0.6 m ahead, seen at the distance sqrt(c0plus) * 0.6 of the influence area ahead, pushes back
		// with A0 exp((r + r - d) / R0), r the pedestrian's own radius; the new speed carries it
		double slowedSpeed = 1.34 - 10 * Math.exp((0.12 + 0.12 - Math.sqrt(0.85) * 0.6) / 0.16) * 0.1;
		double[] state = nomadMain.getPedState(WALKER, 5, 3, 1.34, 0, new double[] { 7 }, new double[] { 5.6 }, new double[] { 3 },
				new double[] { 0 }, new double[] { 0 }, 0.1, 0);
		assertArrayEquals(new double[] { 5 + slowedSpeed * 0.1, 3 }, state, 5e-4);
	}

	@Test
	public void getRepulsionComponentsFollowThePedestrianAndWallRulesOfAStep() {
		double[] southWallX = { 0, 20, 20, 0 };
		double[] southWallY = { 0, 0, 0.2, 0.2 };
		// a neighbour straight ahead, 0.6 m away, pushes back with A exp((r + ro - d) / b); the wall is far
		assertArrayEquals(new double[] { -10 * Math.exp((0.2 + 0.2 - 0.6) / 0.16), 0, 0, 0 },
				repulsion(5, 3, 5.6, 3, southWallX, southWallY, null, null), 1e-9);
		// the wall 0.7 m from the body pushes away with A (1 - (0.7 - bWall) / bWall); the neighbour is far
		assertArrayEquals(new double[] { 0, 0, 0, 10 * (1 - (0.7 - 0.5) / 0.5) }, repulsion(5, 1.1, 15, 1.1, southWallX, southWallY, null, null),
				1e-9);
		// the sides are an open line: its nearest part is 0.8 m away, not the missing closing segment through the pedestrian
		assertArrayEquals(new double[] { 0, 0, 0, 10 * (1 - (0.8 - 0.5) / 0.5) },
				repulsion(5, 3, 15, 3, null, null, new double[] { 0, 10, 10 }, new double[] { 2, 2, 4 }), 1e-9);
		// touching bodies (gap 0.1) take the physical branch: k times the gap along the centre line (0.3 m), pointing back
		assertArrayEquals(new double[] { -10000 * 0.1 * 0.3, 0, 0, 0 }, repulsion(5, 3, 5.3, 3, null, null, null, null), 1e-9);
		// so does a body reaching 0.1 m into the wall: k times the depth away from it, and gamma times the depth against the
		// sliding along it
		assertArrayEquals(new double[] { 0, 0, -10 * 0.1 * 1.34, 10000 * 0.1 }, repulsion(5, 0.3, 15, 0.3, southWallX, southWallY, null, null),
				1e-9);
	}

	/** Pedestrian and neighbour of radius 0.2, the walker walking east at 1.34 m/s, the neighbour standing. */
	private static double[] repulsion(double x, double y, double otherX, double otherY, double[] xPolygon, double[] yPolygon, double[] xSides,
			double[] ySides) {
		return nomadMain.getRepulsionComponents(x, y, 1.34, 0, otherX, otherY, 0, 0, 0.2, 0.2, 1.34, 0.4, 10, 0.16, 0.5, xPolygon, yPolygon, xSides,
				ySides, 10, 10000);
	}
}
