package nl.tudelft.pedestrians.infrastructures;

import javax.vecmath.Vector3d;

import org.j3d.aviatrix3d.Node;

/**
 * <b>TransformInterface</b> - This is an interface for transforms, which
 * report changes of their colours, positions and rotations to the
 * {@link InfrastructureManager}.
 * 
 */
public interface TransformInterface {

	/**
	 * This updates the {@link Transform}: it checks whether anything has
	 * changed and if so registers the transform as one to change.
	 */
	public void updateTransform();

	/**
	 * This resets the Transform to its initial state for a new simulation.
	 */
	public void setupNewSimulation();

	/**
	 * This method is called at the start of a run.
	 */
	public void initRun();

	/**
	 * @return Whether the Transform rotated
	 */
	public boolean isRotation();

	/**
	 * @return Whether the Transform translated
	 */
	public boolean isTranslation();

	/**
	 * @return Whether the Transform changed its colour
	 */
	public boolean isColourChanged();

	/**
	 * @return The rotation of the Transform
	 */
	public double getRotation();

	/**
	 * @return The position of the Transform
	 */
	public Vector3d getPosition();

	/**
	 * @param graphicLink
	 *            This sets the graphical representation
	 */
	public void setGraphicLink(Node graphicLink);

	/**
	 * @return This gets the graphical representation
	 */
	public Node getGraphicLink();

}
