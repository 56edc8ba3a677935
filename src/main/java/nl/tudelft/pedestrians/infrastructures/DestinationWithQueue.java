/*
 * Defines a destination whose step advances an attached Queue after the inherited destination
 * step. Everything else is inherited, and the queue is supplied from outside through setQueue
 * rather than read from file.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Destination with a Queue associated to it
 * 
 */
public class DestinationWithQueue extends DestinationSimple {

	// ==================================================================================================================================
	// Constructor

	private static final long serialVersionUID = -6303446532733551151L;

	public DestinationWithQueue(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) {
		super(fileName, fileLines, defaultsName, defaultsLines, number);
	}

	// ==================================================================================================================================
	// Methods

	@Override
	public void step(int time) {
		super.step(time);
		// The queue is not created in the constructor, so setQueue must be called before the first
		// step or this dereferences null.
		queue.step(time);
	}

	@Override
	public int[] getDefaultColor() {
		// Uses the same red default as DestinationSimple, so the two cannot be told apart by
		// fallback colour.
		return NOMAD.defaults.COLOURS.RED;
	}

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

	// Class specific
	private Queue queue;

	// Getter and setter
	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}
}
