/*
 * Defines a plain destination that inherits all loading, setup and stepping from NomadDestination.
 * It changes only its fallback colour, to red, and exposes the inherited cost and service-time
 * fields through direct getters and setters.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Simple object representing a target for pedestrians
 */

public class DestinationSimple extends NomadDestination {

	// ==================================================================================================================================
	// Constructor

	private static final long serialVersionUID = -3455995876453780385L;

	public DestinationSimple(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) {
		super(fileName, fileLines, defaultsName, defaultsLines, number);
	}

	// ==================================================================================================================================
	// Methods

	@Override
	public void initialise(int time) {
		super.initialise(time);
	}

	@Override
	public void initialiseGeometry() {
		super.initialiseGeometry();
	}

	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();
	}

	@Override
	public void step(int time) {
		super.step(time);
	}

	@Override
	public int[] getDefaultColor() {
		// InfrastructureObject.initialise uses this only when no colour has been set.
		return NOMAD.defaults.COLOURS.RED;
	}

	// Getters and setters
	@Override
	public double getCost() {
		return this.cost;
	}

	/**
	 * Reads and writes the inherited field directly, with no range check.
	 */
	@Override
	public void setCost(double cost) {
		this.cost = cost;
	}

	/**
	 * Uses the same direct field access as cost.
	 */
	@Override
	public double getServiceTime() {
		return this.serviceTime;
	}

	@Override
	public void setServiceTime(double serviceTime) {
		this.serviceTime = serviceTime;
	}
}
