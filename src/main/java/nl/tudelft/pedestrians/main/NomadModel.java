package nl.tudelft.pedestrians.main;

import java.io.File;
import java.io.Serializable;

import nl.tudelft.pedestrians.activities.ActivitiesManager;
import nl.tudelft.pedestrians.agents.PedestriansManager;
import nl.tudelft.pedestrians.calibration.CalibrationManager;
import nl.tudelft.pedestrians.calibration.MovePedTrajectoriesManager;
import nl.tudelft.pedestrians.demand.DemandManager;
import nl.tudelft.pedestrians.evacuation.EvacuationManager;
import nl.tudelft.pedestrians.graphics2D.Graphics2DManager;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.ShowSimDataManager;
import nl.tudelft.pedestrians.infrastructures.InfrastructureManager;
import nl.tudelft.pedestrians.input.DemandXML;
import nl.tudelft.pedestrians.input.InfrastructureXML;
import nl.tudelft.pedestrians.input.SimParametersXML;
import nl.tudelft.pedestrians.io.OutputManager;
import nl.tudelft.pedestrians.io.nmd.NmdManager;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.routes.RouteChoiceManager;
import nl.tudelft.pedestrians.utils.ConvertingUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.SerializationUtils;

/**
 * One NomadModel owns every manager of a single simulation. It is Serializable so that
 * serializeAll can store it whole.
 */
public class NomadModel implements Serializable {

	// ---------------------------------------------------------------------------------------------------------
	// Attributes
	// ---------------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = -9066204993805044822L;

	/** static global reference to the NomadModel object for other objects that do not have direct reference to it */
	public static NomadModel model;

	/**
	 * These flags are static and shared by every model. resetStatic restores them to false, true
	 * and false.
	 */
	public static boolean isSilent = false; // indicates whether output should be silent
	public static boolean isMessage = true; // indicates whether should write out messages

	/** indicates whether it is a calibration run */
	public static boolean isCalibration = false;

	/** indicates that the end of the simulation has not been reached (typically time has not run out or all demand has not been generated) */
	private boolean notEndOfSimulation;

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////
	// managers
	// ...................................................................................................................................................
	/** The simulation time manager of this NomadModel */
	public SimulationTime simTime;

	/** demand Manager of this NomadModel */
	public DemandManager demandManager;

	/** pedestrians Manager of this NomadModel */
	public PedestriansManager pedestriansManager;

	/** the infrastructure manager of this NomadModel */
	public InfrastructureManager infrastructureManager;

	/** the activities manager of this NomadModel */
	private ActivitiesManager activityManager;

	/** the batch manager of this NomadModel */
	public BatchRunManager batchRunManager;

	/** the route choice manager of this NomadModel */
	private RouteChoiceManager routeChoiceManager;

	/** the evacuation manager of this NomadModel */
	public EvacuationManager evacuationManager;

	/** the calibratin manager of this NomadModel */
	public CalibrationManager calibrationManager;

	/** the output manager of this NomadModel */
	private OutputManager outputManager;

	/** the 2D graphics manager of this NomadModel */
	private Graphics2DManager graphics2DManager;

	/** the xml data export of this NomadModel */
	public DemandXML demandXML;

	/** the sim parameters data export of this NomadModel */
	public SimParametersXML simParametersXML;

	/** the original data export of this NomadModel */
	public InfrastructureXML infrastructureXML;

	/** the start time on milliseconds */
	private long startTimeMillis;

	private ShowSimDataManager showSimDataManager;

	/** model is running? Keep track for Nmd input */
	private boolean isRunning;

	private NomadMain nomadMain;

	// ---------------------------------------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------------------------------------

	public NomadModel(NomadMain nomadMain) {

		this.nomadMain = nomadMain;

		// create the NomadModel managers

		// Simulation Time
		this.simTime = new SimulationTime();

		// demand manager
		this.demandManager = new DemandManager(this);

		// pedestrian manager
		this.pedestriansManager = new PedestriansManager(this);

		// infrastructure manager
		this.infrastructureManager = new InfrastructureManager(this);

		// the output manager
		this.outputManager = new OutputManager();

		// the activities manager
		this.activityManager = new ActivitiesManager();

		// the 2D graphics manager
		this.graphics2DManager = new Graphics2DManager();

		// the batch run manager
		this.batchRunManager = new BatchRunManager();

		// the showdataManager definition
		this.showSimDataManager = new ShowSimDataManager();

		// the route choice manager
		this.routeChoiceManager = new RouteChoiceManager(this);

		// the evacuation manager
		this.evacuationManager = new EvacuationManager(this);

		// The first model creates a MovePedTrajectoriesManager and publishes it. Later models
		// reuse that same instance, so calibration state carries over between models.
		if (CalibrationManager.calibrationManager == null) {

			this.calibrationManager = new MovePedTrajectoriesManager();
			CalibrationManager.calibrationManager = this.calibrationManager;

		} else {

			this.calibrationManager = CalibrationManager.calibrationManager;

		}

		// NomadMain.nomadMain must be set before a model is constructed, or these calls throw.
		NomadMain.nomadMain.setCalibrationManager(this.calibrationManager);
		NomadMain.nomadMain.setNomadModel(this);
	}

	/** creates a NomadModel object */
	public static void start(NomadMain nomadMain) {
		model = new NomadModel(nomadMain);
		System.out.println("NomadModel created");
	}

	public void initLoaded() {
		this.pedestriansManager.initLoaded();
		// A freshly loaded model is not running, so the next modelRun calls initRun.
		this.isRunning = false;

		// Create the Route Choice
		this.makeRouteChoice();

		MovePedTrajectoriesManager.initLoaded();

		if (this.evacuationManager.isEvacuation()) {
			this.evacuationManager.initLoaded(this.simParametersXML);
		}

		this.calibrationManager.initialise();
	}

	/**
	 * Unloads this model and resets static indicators
	 */
	public void unload() {
		// Reset static
		resetStatic();
		// Statics are reset first. demandXML must be non-null here.
		demandXML.unload();
	}

	/**
	 * Reset static variables to start values
	 */
	private static void resetStatic() {

		// -----------------------------------------------------------------------------
		// Reset static trackers
		// -----------------------------------------------------------------------------

		isSilent = false;
		isMessage = true;
		isCalibration = false;

	}

	public void closeProject() {

	}

	/**
	 * setupNewSimulation
	 * 
	 * @return true if the simulation could be set up, otherwise false
	 */
	public boolean setupNewSimulation() {

		if (isMessage)
			System.out.println("NomadModel: Prepare New Simulation");

		// The start time is set to 0 for now, because the demand start is known only after
		// demandManager.setupNewSimulation. The second call below replaces it.
		this.simTime.setUpNewSimulation(
			0, // temporary, changed later
			this.simParametersXML.getRunTimePars().getEndTime(),
			this.simParametersXML.getRunTimePars().getTimeStep());

		// Setup the other managers for a new simulation
		this.simParametersXML.setupNewSimulation();

		this.infrastructureManager.setupNewSimulation();

		this.demandManager.setupNewSimulation();

		// Get the start time of the simulation from the demand

		this.simTime.setUpNewSimulation(
			this.demandManager.getStartTime(),
			this.simParametersXML.getRunTimePars().getEndTime(),
			this.simParametersXML.getRunTimePars().getTimeStep());

		// The managers below are set up only after the simulation time holds the demand start
		// time.
		this.pedestriansManager.setupNewSimulation();

		this.routeChoiceManager.setupNewSimulation();

		this.activityManager.setupNewSimulation(this.demandXML.getActivities());

		this.evacuationManager.setupNewSimulation();

		this.calibrationManager.setupNewSimulation();

		// This flag is set before the graphics set-up, so the first step call advances the
		// simulation.
		this.notEndOfSimulation = true;

		NomadGraphics3dManager.setupNewSimulation(this);

		this.graphics2DManager.setupNewSimulation();

		this.showSimDataManager.setupNewSimulation();

		NmdManager.setupNewSimulation();

		// The method always returns true.
		return true;

	}

	// -----------------------------------------------------------------------------
	// Demand
	// -----------------------------------------------------------------------------
	/**
	 * Set the demand manager
	 * 
	 * @param demandManager
	 * @return Flag, false if demandManager null, true is OK
	 */
	public boolean setDemandManager(DemandManager demandManager) {
		if (demandManager != null) {
			this.demandManager = demandManager;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Creates pedestrians based on the demand specified
	 * 
	 * @return true if demand setup correctly
	 */
	public boolean makePedestriansDemand() {

		return this.demandManager.computeDemand();

	}

	/**
	 * Updates the route choice
	 */
	public void makeRouteChoice() {

		this.routeChoiceManager.makeRouteChoices(this.simParametersXML.getRouteChoicePars().getRouteChoiceType());

	}

	/**
	 * step
	 */
	public void step() {

		if (this.notEndOfSimulation) {

			if (isCalibration) {

				// Calibration time is rounded to three decimals, so a time that has accumulated to
				// 12.3000000001 s is passed as 12.3.
				this.calibrationManager.step(MathUtils.round3Decimals(this.simTime.getCurrentTimeSeconds()));

				NomadGraphics3dManager.step();
				this.updateEndOfSimulation();
				this.simTime.step();

			} else {

				// Output is written before demand and pedestrians move, so output at time t shows
				// the state before the step.
				this.outputManager.step(this.simTime.getCurrentTime());

				// During an evacuation, demand is driven through the evacuation manager instead of
				// being stepped directly.
				if (this.evacuationManager.isEvacuation()) {
					this.evacuationManager.step(this.simTime.getCurrentTime(), this.demandManager);
				} else {
					this.demandManager.step(this.simTime.getCurrentTime());
				}

				this.pedestriansManager.step(this.simTime.getCurrentTime());

				this.activityManager.step(this.simTime.getCurrentTime());

				this.infrastructureManager.step(this.simTime.getCurrentTime());

				// Update the 3D information
				NomadGraphics3dManager.step();

				// reset all infrastructures to transform
				this.infrastructureManager.getInfrastructuresToTransform().clear();

				// show data in NomadGui
				Interface.getInterfaceGui().getDisplay().syncExec(this.showSimDataManager);

				// The end check runs before the clock advances, so the last processed time is the
				// one that triggered the end.
				this.updateEndOfSimulation();

				this.simTime.step();

			}

		} else {

			// Once the end has been reached, each step writes output and hands control to the
			// batch manager on the UI thread. The batch manager stops actions and may restart.
			this.outputManager.step(this.simTime.getCurrentTime());

			// end of simulation
			Interface.getInterfaceGui().getDisplay().syncExec(this.batchRunManager);

		}

	}

	/**
	 * stop the simulation run
	 */

	public void stopSimulation() {

		// The end time is recorded before any manager stops.
		this.nomadMain.setEndTime(this.simTime.getCurrentTimeSeconds());

		// set is running to false
		this.isRunning = false;

		this.pedestriansManager.stopSimulation();

		NomadGraphics3dManager.stopSimulation();

		// call the calibration manager to calculate final errors
		this.calibrationManager.stopSimulation(this.simTime.getCurrentTimeSeconds());

		// Time display of the simulation
		String runTime = "Total running time: " + ConvertingUtils.convertMilliSecondsToTimeStringRelative((System.currentTimeMillis() - this.startTimeMillis));
		String randomNumber = "\nRandom seed: " + this.simParametersXML.getRandomSeed();

		this.outputManager.stopSimulation(this.simTime.getCurrentTime(), runTime + randomNumber);

		// print the running time and random seed

		if (isMessage) {
			System.out.println("\n" + runTime + "\n");
			System.out.println("\n" + randomNumber + "\n");
		}

	}

	/**
	 * updateEndOfSimulation
	 */
	private void updateEndOfSimulation() {
		// The run ends as soon as the end time is reached. Before that it continues while demand,
		// pedestrians or calibration is still unfinished. With all demand generated, no
		// pedestrians left and calibration finished, it ends early.
		this.notEndOfSimulation =
			!this.simTime.reachedEndTime() && (!this.demandManager.finished() || !this.pedestriansManager.noPedestriansInSimulation() || !this.calibrationManager
				.finished());
	}

	/**
	 * modelRun (one single run)
	 */

	public void modelRun() {

		// The first call initialises the run. Later calls resume it, and the output manager
		// continues instead of restarting.
		if (this.isRunning == false) {

			this.initRun();

		} else {

			this.outputManager.continueRun();

		}

		NomadGraphics3dManager.runSimulation();

	}

	/**
	 * initRun
	 */
	private void initRun() {
		// This wall-clock start feeds the total running time reported by stopSimulation.
		this.startTimeMillis = System.currentTimeMillis();

		this.infrastructureManager.initRun();

		// If calibrating, get the trajectories
		this.calibrationManager.initRun();

		this.outputManager.initRun();

		// Set that it is running
		this.isRunning = true;

		// The end time starts at the current simulation time, so a run that never steps reports
		// its start time.
		this.nomadMain.setEndTime(this.simTime.getCurrentTimeSeconds());
	}

	/**
	 * modelRunOnce
	 */
	public void modelRunOnce() {

		// Unlike modelRun, an already running model is not continued through the output manager.
		if (this.isRunning == false) {

			this.initRun();

		}

		NomadGraphics3dManager.runOnceSimulation();

	}

	/**
	 * @return the pedestrianManager
	 */
	public PedestriansManager getPedestrianManager() {
		return pedestriansManager;
	}

	/**
	 * @return the demandManager
	 */
	public DemandManager getDemandManager() {
		return demandManager;
	}

	public void serializeAll() {
		// The whole model, including all managers, is written to the fixed precomputed path. No
		// failure is reported here.
		SerializationUtils.serializeSilentlyObjectJava(this, new File(NOMAD.MODEL_PRECOMPUTED_PATH));
	}

	/**
	 * @return the outputManager
	 */
	public OutputManager getOutputManager() {
		return outputManager;
	}

	/**
	 * @return the graphics2DManager
	 */
	public Graphics2DManager getGraphics2DManager() {
		return graphics2DManager;

	}

	/**
	 * The model is complete only when all three input sets and the NOMAD defaults are loaded.
	 */
	public boolean isInputFiles() {

		if (this.simParametersXML != null &&
			this.demandXML != null &&
			this.infrastructureXML != null &&
			NOMAD.defaults != null) {
			return true;
		}

		return false;

	}

	/**
	 * @return the activityManager
	 */
	public ActivitiesManager getActivityManager() {
		return activityManager;
	}

	/**
	 * @return the isRunning
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * @param isRunning the isRunning to set
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * @return the calibrationManager
	 */
	public CalibrationManager getCalibrationManager() {
		return calibrationManager;
	}

	/**
	 * @param routeChoiceManager the routeChoiceManager to set
	 */
	public void setRouteChoiceManager(RouteChoiceManager routeChoiceManager) {
		this.routeChoiceManager = routeChoiceManager;
	}

	/**
	 * @return the routeChoiceManager
	 */
	public RouteChoiceManager getRouteChoiceManager() {
		return routeChoiceManager;
	}

}
