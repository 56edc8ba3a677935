package nl.tudelft.pedestrians.graphics3D;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.gui.SimulationWindow;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.Transform;
import nl.tudelft.pedestrians.io.ExportRouteImageManager_3D;
import nl.tudelft.pedestrians.main.NomadModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.SingleThreadRenderManager;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.pipeline.graphics.ViewportResizeManager;

/**
 * The 3D view on the Aviatrix3D scene graph. Its frame loop runs on its own thread from the
 * moment it is made; every frame the ApplicationObserver reads the flags and lists below, steps
 * the model while the simulation runs and asks for the node updates. The other methods, mostly
 * called on the GUI thread, only set those flags and fill those lists.
 */
public class Aviatrix3d extends NomadGraphics3dManager {

	// requests and states read by the ApplicationObserver on the frame loop thread
	public volatile boolean freezeView;
	public volatile boolean checkView;
	public volatile boolean runSimulation;
	public volatile boolean runOnceSimulation;
	public volatile boolean stopSimulation;
	public volatile boolean changePedestriansColour;
	public volatile boolean isVisualise;
	public volatile boolean paintInfrastructures;
	public volatile boolean clearInfrastructures;
	public volatile boolean clearPedestrians;
	public volatile boolean syncronizeLists;
	public volatile boolean updateViewPoint;
	public volatile boolean viewPointReset;
	public volatile boolean viewPointResetLoaded;
	public volatile boolean paintBackgroundImages;
	/** Whether the BackgroundImagesObserver shows the background images. */
	public volatile boolean backgroundVisible;

	/** Transforms to show, each once; only touched on the frame loop thread. */
	public final ArrayList<Transform> transforms = new ArrayList<Transform>();
	/** Nodes of the pedestrians whose colour changed. */
	public final Set<Node> changeColourPedestrians = ConcurrentHashMap.newKeySet();
	/** Pedestrians that entered or left in the steps since the last frame (frame loop thread). */
	public final ArrayList<NomadAgent> newPedestrians = new ArrayList<NomadAgent>();
	public final ArrayList<NomadAgent> removedPedestrians = new ArrayList<NomadAgent>();

	public final Group sceneRoot = new Group();
	public final TransformGroup viewPointTransformGroup = new TransformGroup();
	public final Group infrastructuresGroup = new Group();
	public final Group pedestriansGroup = new Group();
	public final Group backgroundImageGroup = new Group();
	/** The camera: its place, and the matrix of place and rotation. */
	public final Vector3d viewpointTranslation = new Vector3d(0, 0, 10);
	public volatile Matrix4d viewpointMatrix;

	/** Transforms handed over on any thread, moved to transforms at the start of a frame. */
	private final ConcurrentLinkedQueue<Transform> pendingTransforms = new ConcurrentLinkedQueue<Transform>();
	private volatile Vector3d resetCoordinate = new Vector3d(0, 0, 10);
	/** Lowest level elevation, the ground the camera pans and zooms over. */
	private double groundZ;
	/** Camera rotation about x, y and z, in degrees. */
	private double angleX, angleY, angleZ;
	private final Canvas canvas;
	private final SingleThreadRenderManager renderManager;

	/**
	 * Puts the view canvas on the composite and starts the frame loop (10 ms a frame).
	 */
	public Aviatrix3d(Composite composite, SimulationWindow simulationWindow) {
		display = composite.getDisplay();
		// the stand-in renderer draws nothing, so a plain canvas holds the view
		canvas = new Canvas(composite, SWT.NONE);
		sceneRoot.addChild(viewPointTransformGroup);
		sceneRoot.addChild(infrastructuresGroup);
		sceneRoot.addChild(pedestriansGroup);
		sceneRoot.addChild(backgroundImageGroup);
		makeViewpointMatrix();
		renderManager = new SingleThreadRenderManager(sceneRoot);
		renderManager.setApplicationObserver(new ApplicationObserver(this, new ViewportResizeManager()) {
			@Override
			public void updateSceneGraph() {
				Transform transform;
				while ((transform = pendingTransforms.poll()) != null) {
					if (!transforms.contains(transform)) {
						transforms.add(transform);
					}
				}
				super.updateSceneGraph();
			}
		});
		renderManager.setMinimumFrameInterval(10);
		renderManager.setEnabled(true);
	}

	/**
	 * @return where the camera goes on a reset: above the middle of the loaded levels
	 */
	public Vector3d getResetCoordinate() {
		return resetCoordinate;
	}

	private void makeViewpointMatrix() {
		Matrix4d matrix = new Matrix4d();
		Matrix4d rotation = new Matrix4d();
		matrix.rotZ(Math.toRadians(angleZ));
		rotation.rotY(Math.toRadians(angleY));
		matrix.mul(rotation);
		rotation.rotX(Math.toRadians(angleX));
		matrix.mul(rotation);
		matrix.setTranslation(viewpointTranslation);
		viewpointMatrix = matrix;
	}

	/** Pedestrians are not followed while the view is frozen; unfreezing rebuilds them. */
	@Override
	protected void addPedestrianToView(NomadAgent pedestrian) {
		if (!freezeView) {
			newPedestrians.add(pedestrian);
		}
	}

	@Override
	protected void removePedestrianFromView(NomadAgent pedestrian) {
		if (!freezeView) {
			removedPedestrians.add(pedestrian);
		}
	}

	@Override
	protected void changePedColour(ArrayList<Pedestrian> pedestrians, boolean newOrder) {
		for (Pedestrian pedestrian : pedestrians) {
			if (pedestrian.getGraphicLink() != null) {
				changeColourPedestrians.add(pedestrian.getGraphicLink());
			}
		}
		if (newOrder) {
			changePedestriansColour = true;
		}
	}

	/** The caller empties its list afterwards, so the transforms are copied. */
	@Override
	protected void changeInfraTransform(ArrayList<Transform> transforms, boolean newOrder) {
		pendingTransforms.addAll(transforms);
	}

	@Override
	protected void freezeEngineStep() {
		freezeView = true;
		checkView = true;
	}

	@Override
	protected void unFreezeEngineStep() {
		checkView = false;
		syncronizeLists = true;
		if (isVisualise) {
			paintInfrastructures = true;
		}
		freezeView = false;
	}

	@Override
	protected void setBackground(boolean setVisible) {
		backgroundVisible = setVisible;
		paintBackgroundImages = true;
	}

	/**
	 * Pans by x and y times the camera height, moves up by z and turns by the angles (degrees).
	 * Float.MAX_VALUE leaves a value unchanged.
	 */
	@Override
	protected void updateViewPoint(float x, float y, float z, float xAngle, float yAngle, float zAngle) {
		double height = viewpointTranslation.z - groundZ;
		if (x != Float.MAX_VALUE) {
			viewpointTranslation.x += x * height;
		}
		if (y != Float.MAX_VALUE) {
			viewpointTranslation.y += y * height;
		}
		if (z != Float.MAX_VALUE) {
			viewpointTranslation.z += z;
		}
		if (xAngle != Float.MAX_VALUE) {
			angleX += xAngle;
		}
		if (yAngle != Float.MAX_VALUE) {
			angleY += yAngle;
		}
		if (zAngle != Float.MAX_VALUE) {
			angleZ += zAngle;
		}
		makeViewpointMatrix();
		updateViewPoint = true;
	}

	/** Scales the camera height above the ground. */
	@Override
	protected void zoomView(float zoomFactor) {
		viewpointTranslation.z = groundZ + (viewpointTranslation.z - groundZ) * zoomFactor;
		makeViewpointMatrix();
		updateViewPoint = true;
	}

	/** Drops the rotation; the ApplicationObserver puts the camera back at the reset coordinate. */
	@Override
	protected void resetViewPoint() {
		angleX = 0;
		angleY = 0;
		angleZ = 0;
		makeViewpointMatrix();
		viewPointReset = true;
	}

	@Override
	protected void stepGraphics() {
	}

	/** Picking is not used. */
	@Override
	protected void rightClick(int x, int y) {
	}

	@Override
	protected void runSim() {
		runOnceSimulation = false;
		stopSimulation = false;
		runSimulation = true;
	}

	/** runOnceSimulation is set first, so the frame that steps sees both. */
	@Override
	protected void runOnceSim() {
		stopSimulation = false;
		runOnceSimulation = true;
		runSimulation = true;
	}

	@Override
	protected void stopSim() {
		runSimulation = false;
		runOnceSimulation = false;
		stopSimulation = true;
	}

	@Override
	protected void pauseSim() {
		runSimulation = false;
		runOnceSimulation = false;
	}

	/**
	 * Places the reset camera above the middle of all levels, high enough to see them all; the
	 * camera goes there after the first paint of the infrastructures.
	 */
	@Override
	public void initialiseWhenProjectLoaded(NomadModel model) {
		this.model = model;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
		for (NomadLevel level : model.infrastructureXML.getAllLevels()) {
			float[] vertices = AviatrixGeometryUtils.makeVertices(level.getWalkable().getCoordinates(), level, false);
			for (int i = 0; i < vertices.length; i += 3) {
				minX = Math.min(minX, vertices[i]);
				maxX = Math.max(maxX, vertices[i]);
				minY = Math.min(minY, vertices[i + 1]);
				maxY = Math.max(maxY, vertices[i + 1]);
				minZ = Math.min(minZ, vertices[i + 2]);
				maxZ = Math.max(maxZ, vertices[i + 2]);
			}
		}
		if (minX <= maxX) {
			groundZ = minZ;
			resetCoordinate = new Vector3d((minX + maxX) / 2, (minY + maxY) / 2,
					maxZ + 1.2 * Math.max(Math.max(maxX - minX, maxY - minY), 1));
		}
		viewPointResetLoaded = true;
	}

	@Override
	protected void clearGraphicView() {
		clearPedestrians = true;
		clearGraphicInfrastructures();
		backgroundVisible = false;
		paintBackgroundImages = true;
		changeColourPedestrians.clear();
	}

	@Override
	protected Canvas getGraphicCanvas() {
		return canvas;
	}

	@Override
	protected void paintGraphicInfrastructures(boolean newOrder) {
		isVisualise = true;
		clearInfrastructures = false;
		paintInfrastructures = true;
	}

	@Override
	protected void clearGraphicInfrastructures() {
		isVisualise = false;
		paintInfrastructures = false;
		clearInfrastructures = true;
	}

	// the 3D view shows no route cells
	@Override
	protected void stepOneCompleteRoute(boolean newOrder) {
	}

	@Override
	protected void computeRoutes(boolean newOrder) {
	}

	@Override
	protected void makeRouteCells(boolean newOrder) {
	}

	@Override
	protected void clearRouteCells(boolean newOrder) {
	}

	@Override
	protected void updateRouteCells(boolean newOrder) {
	}

	/** Lets a 3D route image exporter save the view, on the GUI thread. */
	@Override
	protected void exportRouteCellsImage(boolean newOrder) {
		Object exporter = NomadModel.model.getOutputManager().getExpRouteImageManager();
		if (exporter instanceof ExportRouteImageManager_3D) {
			display.asyncExec((ExportRouteImageManager_3D) exporter);
		}
	}

	/**
	 * @param frameInterval the least time of a frame in milliseconds (0: no wait)
	 */
	@Override
	protected void setGraphicEngineFrameInterval(int frameInterval) {
		renderManager.setMinimumFrameInterval(frameInterval);
	}

	/** The scene is set up by the constructor. */
	@Override
	protected void setupGraphics() {
	}

	/** The old pedestrians are removed; the transforms queued by the reset are kept. */
	@Override
	protected void setupNextSimulation(NomadModel model) {
		this.model = model;
		clearPedestrians = true;
		changeColourPedestrians.clear();
	}

	@Override
	protected void startGraphicEngine() {
		renderManager.setEnabled(true);
	}

	/** Lets the frame loop end after the current frame, without waiting for it. */
	@Override
	protected void stopGraphicEngine() {
		renderManager.setEnabled(false);
	}

	@Override
	protected void shutdownGraphicEngine() {
		renderManager.shutdown();
	}

	@Override
	protected void sincronizeLists() {
		syncronizeLists = true;
	}
}
