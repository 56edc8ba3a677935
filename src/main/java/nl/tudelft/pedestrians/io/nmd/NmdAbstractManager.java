/*
 * Base type for managers that work through nmd input step by step.
 */
package nl.tudelft.pedestrians.io.nmd;

public abstract class NmdAbstractManager {

	protected abstract boolean step();
	
}
