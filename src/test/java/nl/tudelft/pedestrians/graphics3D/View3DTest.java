/*
 * Checks the scene graph that the 3D engine builds for the corridor scenario, and how the
 * simulation window's controls change it. The class loads the scenario once and keeps the engine
 * in a static field. Each test first presses Stop and unfreezes the view, so it starts a fresh
 * simulation. Tests find toolbar items by their tool tip and fire selections on them. They then
 * poll with waitFor or waitMillis, because the engine's groups, flags and viewpoint change after
 * the selection call returns.
 */
package nl.tudelft.pedestrians.graphics3D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import nl.tudelft.pedestrians.ProgramTestCase;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 3D view of the simulation window: what its scene graph holds and how the window's
 * controls change it, on the corridor scenario.
 */
public class View3DTest extends ProgramTestCase {

	/**
	 * The program's graphic engine, cast once in loadScenario. Tests read its groups, flags and
	 * viewpoint fields directly rather than through getters.
	 */
	private static Aviatrix3d engine;

	@BeforeClass
	public static void loadScenario() {
		// The program has to be started before its graphic engine can be fetched. The project has
		// to exist before the nm6 file is imported into it, and routes have to compute (return
		// true), or no test can run the corridor.
		startProgram();
		engine = (Aviatrix3d) nomadMain.getGraphicEngine();
		gui.newProjectActions(new File(folder.getRoot(), "corridor").getAbsolutePath());
		gui.importNm6Actions(new File("examples/corridor.nm6").getAbsolutePath());
		assertTrue(gui.computeRoutesActions());
	}

	/** Each test starts a new simulation with an unfrozen view. */
	@Before
	public void stop() {
		// Ends any run a previous test left paused or running, so the next Run or step begins a
		// new simulation.
		select(gui.getStop());
		// A view left frozen keeps the scene groups empty while the model steps, which would break
		// the child counts in later tests.
		if (engine.freezeView)
			gui.getSimulationWindow().unFreezeView();
	}

	/** The tool item of the simulation window with this tool tip. */
	private static ToolItem toolItem(Composite parent, String toolTip) {
		// Depth-first search through the widget tree. It returns the first tool item whose tool
		// tip matches exactly, and null only when no branch has one.
		for (Control control : parent.getChildren()) {
			if (control instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) control).getItems())
					if (toolTip.equals(item.getToolTipText()))
						return item;
			} else if (control instanceof Composite) {
				// A null from a nested composite means the search goes on with that composite's
				// later siblings.
				ToolItem item = toolItem((Composite) control, toolTip);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	/** Steps until pedestrians walk, then waits for the frame that shows them. */
	private static void runUntilPedestriansWalk() {
		// Each pass presses run one step and waits until runSimulation drops back to false, which
		// marks that step as done. The loop stops once at least three pedestrians are in the
		// model.
		while (NomadModel.model.pedestriansManager.getPedestriansInSimulation().size() < 3) {
			select(toolItem(gui.getSimulationWindow(), "run one step"));
			waitFor(() -> !engine.runSimulation);
		}
		waitMillis(200);
	}

	@Test
	public void viewShowsThePedestriansAndFollowsTheColourOption() {
		runUntilPedestriansWalk();
		// the walkable area, three walls, the origin and the destination
		assertEquals(6, engine.infrastructuresGroup.numChildren());
		// One node per pedestrian in the model.
		assertEquals(NomadModel.model.pedestriansManager.getPedestriansInSimulation().size(),
				engine.pedestriansGroup.numChildren());

		// colour by destination: the exit is red
		gui.setPedestrianColour(3);
		// The colour change reaches the scene nodes after the call returns.
		waitMillis(200);
		// Each node carries its Pedestrian as user data. Red is 255 in the model's 0–255 ints and
		// 1.0 in the geometry's 0–1 floats.
		for (Node node : engine.pedestriansGroup.getAllChildren()) {
			Pedestrian pedestrian = (Pedestrian) node.getUserData();
			assertArrayEquals(new int[] { 255, 0, 0 }, pedestrian.getColour());
			Object colour = ((Shape3D) ((TransformGroup) node).getChild(0)).getGeometry().getUserData();
			assertArrayEquals(new float[] { 1, 0, 0 }, (float[]) colour, 0);
		}
		// Puts the colour option back to index 1 for the later tests.
		gui.setPedestrianColour(1);

		// Visualise the infrastructures off and on
		gui.clearInfrastructuresActions();
		// Clearing empties the group. Painting with false then rebuilds all six infrastructure
		// nodes.
		waitFor(() -> engine.infrastructuresGroup.numChildren() == 0);
		gui.paintInfrastructuresActions(false);
		waitFor(() -> engine.infrastructuresGroup.numChildren() == 6);
	}

	@Test
	public void frozenViewIsEmptiedWhileTheModelStepsAndRebuiltAfter() {
		runUntilPedestriansWalk();
		// Firing a Selection event does not toggle a check item, so the selection is set first and
		// the handler then reads it.
		gui.getFreezeView().setSelection(true);
		select(gui.getFreezeView());
		double time = NomadModel.model.simTime.getCurrentTimeSeconds();
		select(toolItem(gui.getSimulationWindow(), "run one step"));
		// While the view is frozen the model still steps. The time moves by 0.1 s, but both groups
		// are empty.
		waitFor(() -> !engine.runSimulation && engine.pedestriansGroup.numChildren() == 0);
		assertEquals(0, engine.infrastructuresGroup.numChildren());
		assertEquals(time + 0.1, NomadModel.model.simTime.getCurrentTimeSeconds(), 1e-9);

		// After unfreezing, the next step rebuilds the six infrastructure nodes and one node per
		// pedestrian.
		gui.getFreezeView().setSelection(false);
		select(gui.getFreezeView());
		select(toolItem(gui.getSimulationWindow(), "run one step"));
		waitFor(() -> !engine.runSimulation && engine.infrastructuresGroup.numChildren() == 6);
		waitFor(() -> engine.pedestriansGroup.numChildren() == NomadModel.model.pedestriansManager
				.getPedestriansInSimulation().size());
	}

	@Test
	public void hiddenWindowFreezesTheViewUntilItIsOpenedAgain() {
		gui.getSimulationWindow().hideActions();
		assertTrue(engine.freezeView);

		gui.openViewActions();
		assertFalse(engine.freezeView);
	}

	@Test
	public void pauseHoldsTheTimeAndTheFrameRateSetsThePace() {
		// The slider is bound to the frame rate item before its value is set.
		gui.getSimulationWindow().sliderSetUp(toolItem(gui.getSimulationWindow(), "frame rate"));
		gui.getSimulationWindow().setSliderValue(5.0);
		select(gui.getRun());
		// the first step jumps to the entry of the first pedestrian
		waitFor(() -> !NomadModel.model.pedestriansManager.getPedestriansInSimulation().isEmpty());
		double start = NomadModel.model.simTime.getCurrentTimeSeconds();
		waitMillis(1000);
		// 5 frames a second, 0.1 s of simulation each
		double paced = NomadModel.model.simTime.getCurrentTimeSeconds() - start;
		// One second at 5 frames a second, with 0.1 s simulated per frame, gives about 0.5 s. The
		// 0.3 to 0.7 window allows for timing jitter.
		assertTrue(String.valueOf(paced), paced >= 0.3 && paced <= 0.7);

		select(gui.getPause());
		// a frame under way when the pause came still ends its step
		waitMillis(300);
		double time = NomadModel.model.simTime.getCurrentTimeSeconds();
		waitMillis(500);
		assertEquals(time, NomadModel.model.simTime.getCurrentTimeSeconds(), 1e-9);
		assertTrue(NomadModel.model.isRunning());
		// Sets the pace back to 1000 so later runs are not held at 5 frames a second.
		gui.getSimulationWindow().setSliderValue(1000.0);
	}

	@Test
	public void cameraControlsMoveTheViewpoint() {
		Composite window = gui.getSimulationWindow();
		select(toolItem(window, "reset the view"));
		// The reset is finished once viewPointReset is false again. The height it leaves is the
		// base for the zoom check.
		waitFor(() -> !engine.viewPointReset);
		double height = engine.viewpointTranslation.z;
		assertEquals(engine.getResetCoordinate(), engine.viewpointTranslation);

		select(toolItem(window, "zoom in"));
		// Zoom in scales the height by 0.8, for example 50 to 40.
		assertEquals(0.8 * height, engine.viewpointTranslation.z, 1e-6);

		// a drag with the pan tool moves the camera sideways
		toolItem(window, "pan the view").setSelection(true);
		double x = engine.viewpointTranslation.x;
		Event press = new Event();
		// A left-button drag from x 100 to x 50 must raise the camera's x.
		press.button = 1;
		press.x = 100;
		press.time = 100000;
		gui.getSimulationWindow().getViewCanvas().notifyListeners(SWT.MouseDown, press);
		Event release = new Event();
		release.button = 1;
		release.x = 50;
		gui.getSimulationWindow().getViewCanvas().notifyListeners(SWT.MouseUp, release);
		assertTrue(engine.viewpointTranslation.x > x);
		toolItem(window, "pan the view").setSelection(false);

		// the slider in X rotation mode turns the camera about x
		gui.getSimulationWindow().sliderSetUp(toolItem(window, "rotation around the X axis"));
		gui.getSimulationWindow().setSliderValue(90.0);
		// A 90° turn about x puts cos 90° = 0 into m11 of the rotation matrix.
		assertEquals(0, engine.viewpointMatrix.m11, 1e-9);

		select(toolItem(window, "reset the view"));
		waitFor(() -> !engine.viewPointReset);
		assertEquals(engine.getResetCoordinate(), engine.viewpointTranslation);
		// Reset brings the translation back and turns m11 back to cos 0° = 1.
		assertEquals(1, engine.viewpointMatrix.m11, 1e-9);
	}

	@Test
	public void backgroundImageIsShownOnItsLevelAndCleared() throws Exception {
		File image = folder.newFile("floor.png");
		// An 8×8 RGB PNG made in the temporary folder serves as the background image.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);

		gui.importBackgroundActions("ground", image.getAbsolutePath());
		gui.renderBackgroundActions();
		// Rendering adds a single node whose user data names the level the image was imported on.
		waitFor(() -> engine.backgroundImageGroup.numChildren() == 1);
		BufferedImageData data = (BufferedImageData) engine.backgroundImageGroup.getChild(0).getUserData();
		assertEquals("ground", data.getLevel().getName());

		gui.clearBackgroundActions();
		waitFor(() -> engine.backgroundImageGroup.numChildren() == 0);
	}
}
