package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.main.NomadModel;

/**
 * Stores most InfrastructureObjects, NomadDestinations, NomadWalkables, etc.
 * Encapsulates objects designed to store Walkables, Levels, Destinations,
 * Transforms, etc, as well as methods to step and change them during a
 * simulation, or just before it starts
 * 
 */
public class InfrastructureManager {

	// ==================================================================================================================================
	// Attributes

	private transient int idCounter;

	private ArrayList<NomadWalkable> walkables;
	private ArrayList<NomadDestination> destinations;
	/**
	 * Transforms that are scheduled to be changed
	 */
	private ArrayList<Transform> infrastructuresToTransform = new ArrayList<Transform>();
	private ArrayList<Transform> transforms;
	private ArrayList<NomadLevel> levels;
	private ArrayList<Turnstile> turnstiles;

	// ==================================================================================================================================
	// Constructor

	public InfrastructureManager(final NomadModel model) {
		// Ids start at 0. The counter is transient, so after deserialisation it must be restored
		// with setIdCounter.
		idCounter = 0;
	}

	// ==================================================================================================================================
	// Methods

	/**
	 * Called when a new simulation is set up. Collects the initialised
	 * components from the infrastructure XML and sets them up.
	 * 
	 */
	public void setupNewSimulation() {
		// Create references to components that have been initialized
		walkables = NomadModel.model.infrastructureXML.getWalkables();
		destinations = NomadModel.model.infrastructureXML.getDestinations();

		// Create empty ArrayList
		infrastructuresToTransform = new ArrayList<Transform>();

		// Create references to components that have been initialized
		transforms = NomadModel.model.infrastructureXML.getTransforms();
		levels = NomadModel.model.infrastructureXML.getAllLevels();
		turnstiles = NomadModel.model.infrastructureXML.getTurnstiles();

		// Setup InfrastructureObjects
		for (InfrastructureObject object : NomadModel.model.infrastructureXML.getInfrastructureObjects()) {
			object.setupNewSimulation();
		}

		// Setup NomadLevels
		for (NomadLevel level : levels) {
			level.setupNewSimulation();
		}

		// Apply the transforms in the 3D graphics
		NomadGraphics3dManager.changeTransform(transforms, false);
	}

	/**
	 * transforms is assigned only in setupNewSimulation, so that must run first.
	 */
	public void initRun() {
		// Initialise all transforms for the run
		for (Transform t : transforms) {
			t.initRun();
		}

		// Apply the transforms in the 3D graphics
		NomadGraphics3dManager.changeTransform(transforms, true);
	}

	/**
	 * Order per tick: levels, destinations, turnstiles, transforms. Of the walkables, only
	 * turnstiles are stepped here.
	 */
	public void step(int time) {
		for (NomadLevel level : levels) {
			level.step(time);
		}

		for (NomadDestination destination : destinations) {
			destination.step(time);
		}

		for (NomadWalkable walkable : turnstiles) {
			walkable.step(time);
		}

		for (Transform transform : transforms) {
			transform.step(time);
		}
	}

	/**
	 * Removes one and only one pedestrian
	 * 
	 * @param pedestrian
	 *            the Pedestrian to be removed out of the simulation
	 */
	public void removePedestrian(final Pedestrian pedestrian) {
		// Removal is delegated to the position manager of the pedestrian's own level.
		pedestrian.getLevel().getPositionManager().removePedestrian(pedestrian);
	}

	public void addTransformsToChange(Transform transform) {
		infrastructuresToTransform.add(transform);
	}

	/**
	 * Returns the live list that addTransformsToChange appends to.
	 */
	public ArrayList<Transform> getInfrastructuresToTransform() {
		return infrastructuresToTransform;
	}

	public void setAwInObstacles(double value) {
		for (NomadObstacle obst : NomadModel.model.infrastructureXML.getObstacles()) {
			// The current and default values are set to the same number.
			obst.setAW(value);
			obst.setAWDefault(value);
		}
	}

	/**
	 * Calculates a unique id for an infrastructure
	 * 
	 * @return unique id
	 */
	public int calcUniqueId() {
		// Returns the value before the increment: the first call gives 0, the next 1. Past
		// Integer.MAX_VALUE it wraps to negative.
		idCounter++;
		return idCounter - 1;
	}

	public void setIdCounter(int idCounter) {
		this.idCounter = idCounter;
	}

	// Getters and setters
	public void setLevels(ArrayList<NomadLevel> levels) {
		this.levels = levels;
	}

	public ArrayList<NomadLevel> getLevels() {
		return levels;
	}
}
