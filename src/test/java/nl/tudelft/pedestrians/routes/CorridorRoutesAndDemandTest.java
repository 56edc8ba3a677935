/*
 * Loads the corridor scenario once and runs every test on the shared NomadModel.model. The tests
 * check the ground-level grid route field toward eastExit, that field read back after the project
 * is reopened, and the demand, including demand split into serialized chunks over the memory
 * limit. groundRoutes and eastExit look the model up on each call, so after a reopen they return
 * the objects just read. The chunk test restores the default limit and recomputes demand in
 * finally, so the other tests see the full in-memory demand of 30.
 */
package nl.tudelft.pedestrians.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.collection.PairIntPedestrian;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.SerializationUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;

/**
 * The rules the corridor's jobs rest on: the route field that Compute Routes makes and Open Project
 * reads back, and the demand that Compute Demand makes.
 */
public class CorridorRoutesAndDemandTest extends ProgramTestCase {

	@BeforeClass
	public static void loadScenario() {
		loadCorridor();
	}

	/**
	 * Not cached, so that after openProjectActions it returns the newly read field rather than the
	 * one computed before.
	 */
	static GridRouteChoice groundRoutes() {
		return (GridRouteChoice) NomadModel.model.infrastructureXML.getLevel("ground").getRouteChoice();
	}

	static int eastExit() {
		return NomadModel.model.infrastructureXML.getDestination("eastExit").getIndex();
	}

	/** Points every 0.5 m over the walkable part of the corridor, between the walls (0.2 to 5.8 m). */
	static List<Coordinate> corridorPoints() {
		List<Coordinate> points = new ArrayList<Coordinate>();
		// Multiples of 0.5 are exact in binary, so y reaches 5.5 exactly. x stops at 19.5, because
		// 20 exceeds the 19.75 bound. That gives 11 × 39 = 429 points.
		for (double y = 0.5; y <= 5.5; y += 0.5)
			for (double x = 0.5; x <= 19.75; x += 0.5)
				points.add(new Coordinate(x, y));
		return points;
	}

	@Test
	public void routeFieldLeadsEveryPointOfTheCorridorToTheExit() {
		GridRouteChoice routes = groundRoutes();
		int exit = eastExit();
		for (Coordinate point : corridorPoints()) {
			double cost = routes.getCost(point, exit);
			// At x 19 and 19.5 the point 0.5 m east lies at 19.5 or 20, inside or at the edge of
			// the exit. So only the zero cost inside is checked, and the falling-cost check is
			// skipped.
			if (point.x >= 19) {
				// the exit covers x 19 to 20, y 0.5 to 5.5
				if (point.x > 19 && point.y > 0.5 && point.y < 5.5)
					assertEquals("inside the exit " + point, 0, cost, 1e-6);
				continue;
			}
			// the cost falls toward the exit; a point the field did not reach keeps its initial cost
			double nearer = routes.getCost(new Coordinate(point.x + 0.5, point.y), exit);
			// The cost must fall strictly, and must not be negative.
			assertTrue("cost at " + point + " is " + cost + ", 0.5 m nearer " + nearer, nearer < cost && nearer >= 0);
			Vector3f speed = routes.getDesiredSpeed(point.x, point.y, exit);
			assertTrue("desired speed at " + point + " is " + speed, speed.x > 0);
			// away from the walls it points straight to the exit
			if (point.x > 1 && point.y >= 1 && point.y <= 5)
				assertTrue("desired speed at " + point + " is " + speed, speed.x > 0.95);
		}
	}

	@Test
	public void reopenedProjectReadsBackTheSameRouteField() {
		GridRouteChoice computed = groundRoutes();
		int exit = eastExit();
		List<Coordinate> points = corridorPoints();
		List<Double> costs = new ArrayList<Double>();
		List<Vector3f> speeds = new ArrayList<Vector3f>();
		for (Coordinate point : points) {
			costs.add(computed.getCost(point, exit));
			speeds.add(computed.getDesiredSpeed(point.x, point.y, exit));
		}

		// Reopening replaces the model's infrastructure with one read from the project's files.
		gui.openProjectActions(project.getAbsolutePath());
		GridRouteChoice read = groundRoutes();
		// Without this, the comparisons below could pass by reading the same object twice.
		assertNotSame(computed, read);
		assertTrue(read.isCalculated());
		for (int i = 0; i < points.size(); i++) {
			Coordinate point = points.get(i);
			assertEquals("cost at " + point, costs.get(i), read.getCost(point, eastExit()), 1e-5);
			Vector3f speed = read.getDesiredSpeed(point.x, point.y, eastExit());
			assertEquals("speed at " + point, speeds.get(i).x, speed.x, 1e-3);
			assertEquals("speed at " + point, speeds.get(i).y, speed.y, 1e-3);
		}
	}

	/** Entry times ascend and stay within the demand's 60 s; every pedestrian has its own id. */
	static void assertOneEntryPerPedestrian(List<PairIntPedestrian> demand) {
		Set<Integer> ids = new HashSet<Integer>();
		// Starting at 0 also rejects a negative first entry time. The 60 s bound is converted into
		// simulation time units.
		int previous = 0;
		for (PairIntPedestrian entry : demand) {
			assertTrue(entry.getInteger() >= previous && entry.getInteger() <= SimulationTime.convertSeconds(60));
			previous = entry.getInteger();
			// add returns false for an id already seen, so any duplicate fails.
			assertTrue(ids.add(entry.getPedestrian().getPedId()));
			assertEquals("westEntry", entry.getPedestrian().getOrigin().getName());
		}
	}

	@Test
	public void demandMakesThePedestriansItsPatternAsksFor() {
		assertTrue(NomadModel.model.demandManager.computeDemand());

		// rate 0.5 ped/s x distribution (1) x window 60 s
		LinkedList<PairIntPedestrian> demand = NomadModel.model.demandManager.getPedestriansDemand();
		assertEquals(30, demand.size());
		assertOneEntryPerPedestrian(demand);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void demandOverTheMemoryLimitIsKeptInChunksAndEveryPedestrianWalks() throws Exception {
		try {
			// A limit of 12 against 30 pedestrians forces the overflow into chunks.
			NOMAD.defaults.DEMAND_MAX_PEDESTRIANS = 12;
			assertTrue(NomadModel.model.demandManager.computeDemand());

			// the first 12 stay in memory, the other 18 go to chunks of at most 12
			List<PairIntPedestrian> demand = new ArrayList<PairIntPedestrian>(
					NomadModel.model.demandManager.getPedestriansDemand());
			assertEquals(12, demand.size());
			// The 18 pedestrians past the limit need two chunks of at most 12. They are read from
			// files named by the prefix, the chunk index and ".dat".
			for (int chunk = 0; chunk < 2; chunk++) {
				Object read = SerializationUtils.deserializeObjectJava(NOMAD.PEDESTRIAN_LISTS_PREFIX + chunk + ".dat");
				assertTrue("chunk " + chunk + " is " + read, read instanceof LinkedList);
				demand.addAll((LinkedList<PairIntPedestrian>) read);
			}
			assertEquals(30, demand.size());
			assertOneEntryPerPedestrian(demand);

			gui.getPedStatistics().setSelection(true);
			gui.getSimulationWindow().setSliderValue(1000.0);
			// Fires the Run button's selection listeners, as a click would.
			gui.getRun().notifyListeners(SWT.Selection, new Event());
			waitFor(() -> !NomadModel.model.isRunning());
			File output = new File(NomadModel.model.getOutputManager().getOutputFolder());
			// 32 lines are a header line, the column names, and one line for each of the 30
			// pedestrians. So chunked pedestrians entered the run too.
			assertEquals(32, Files.readAllLines(new File(output, "PedestrianStatistics.dat").toPath()).size());
		} finally {
			// Restores the default limit and recomputes, so the demand is held in memory again for
			// the tests that follow.
			NOMAD.defaults.DEMAND_MAX_PEDESTRIANS = 40000;
			NomadModel.model.demandManager.computeDemand();
		}
	}
}
