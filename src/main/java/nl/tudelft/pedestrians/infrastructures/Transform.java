package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.utils.JTSUtils;

import org.j3d.aviatrix3d.Node;

/**
 * <b>Transform</b> - This represent the transforms existing within the
 * infrastructure. <b>Transform</b> is closely related with the
 * {@link TransformInterface}.
 * 
 */
public abstract class Transform extends NomadObstacle implements
		TransformInterface {

	/**
	 * The {@link Node} keeping the graphical representation for the Transform
	 * classes.
	 */
	protected Node graphicLink;

	/**
	 * The initial coordinates which the Transform will go back to.
	 */
	protected ArrayList<Coordinate> initialCoordinates;

	/**
	 * The rotation centre for the Transform if it needs to rotate.
	 */
	protected Coordinate rotationCentre;

	/**
	 * The position of the Transform
	 */
	protected Vector3d position;

	/**
	 * Its rotation
	 */
	protected double rotation;

	/**
	 * Whether this transform geometry was reset.
	 */
	protected boolean isResetGeometry;

	/**
	 * whether it changed its colour this iteration
	 */
	protected boolean isColourChanged;

	/**
	 * If it translated this iteration
	 */
	protected boolean isPositionChanged;

	/**
	 * If it rotated this iteration
	 */
	protected boolean isRotationChanged;

	private static final long serialVersionUID = -9151438152977654156L;

	public abstract boolean updateColour();

	public abstract boolean updatePosition();

	public abstract boolean updateRotation();

	public Transform(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index) {
		super(name, nameValues, typeName, typeValues, index);
		isResetGeometry = false;
	}

	public Transform() {
		super();
	}

	@Override
	public void updateTransform() {

		// Non-short-circuit | makes all three updates run every iteration. With || the position
		// and rotation updates would be skipped whenever an earlier one reported a change.
		if (updateColour() | updatePosition() | updateRotation())
			NomadModel.model.infrastructureManager
					.addTransformsToChange(this);

	}

	@Override
	public void initialise(int currentIndex) {

		super.initialise(currentIndex);

	}

	@Override
	public void setupNewSimulation() {

		position = new Vector3d();
		rotation = 0;
		// Both the geometry and the coordinates are built from copies, so later transforms never
		// alter initialCoordinates. This needs initialiseGeometry to have run first.
		geometry = JTSUtils
				.createJTSPolygonWithoutHoles(JTSUtils
						.copyCoordinatesList(initialCoordinates));
		coordinates = JTSUtils.copyCoordinatesList(initialCoordinates);
		// This stays true until initRun clears it, which marks the geometry as reset for this run.
		isResetGeometry = true;

		// Registered even when nothing moved, so the reset is still passed on.
		NomadModel.model.infrastructureManager
				.addTransformsToChange(this);

	}

	@Override
	public void initialiseGeometry() {

		geometry = JTSUtils
				.createJTSPolygonWithoutHoles(JTSUtils
						.copyCoordinatesList(coordinates));
		// This snapshot is what setupNewSimulation returns to at the start of each simulation.
		initialCoordinates = JTSUtils.copyCoordinatesList(coordinates);
		position = new Vector3d();
		rotation = 0;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initRun() {

		isResetGeometry = false;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isColourChanged() {
		return isColourChanged;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isRotation() {
		return isRotationChanged;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTranslation() {
		return isPositionChanged;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getRotation() {
		return rotation;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Vector3d getPosition() {
		return position;
	}

	/**
	 * @return This gets {@link #graphicLink}
	 */
	@Override
	public Node getGraphicLink() {
		return graphicLink;
	}

	/**
	 * @param graphicLink
	 *            This sets {@link #graphicLink}
	 */
	@Override
	public void setGraphicLink(Node graphicLink) {
		this.graphicLink = graphicLink;
	}

	/**
	 * @return This gets {@link #isPositionChanged}
	 */
	public boolean isPositionChanged() {
		return isPositionChanged;
	}

	/**
	 * @param isPositionChanged
	 *            This sets {@link #isPositionChanged}
	 */
	public void setPositionChanged(boolean isPositionChanged) {
		this.isPositionChanged = isPositionChanged;
	}

	/**
	 * @return This gets {@link #isRotationChanged}
	 */
	public boolean isRotationChanged() {
		return isRotationChanged;
	}

	/**
	 * @param isRotationChanged
	 *            This sets {@link #isRotationChanged}
	 */
	public void setRotationChanged(boolean isRotationChanged) {
		this.isRotationChanged = isRotationChanged;
	}

	/**
	 * @param isColourChanged
	 *            This sets {@link #isColourChanged}
	 */
	public void setColourChanged(boolean isColourChanged) {
		this.isColourChanged = isColourChanged;
	}

	/**
	 * @return This gets {@link #rotationCentre}
	 */
	public Coordinate getRotationCentre() {
		return rotationCentre;
	}

	/**
	 * @param rotationCentre
	 *            This sets {@link #rotationCentre}
	 */
	public void setRotationCentre(Coordinate rotationCentre) {
		this.rotationCentre = rotationCentre;
	}

	/**
	 * @return This gets {@link #isResetGeometry}
	 */
	public boolean isResetGeometry() {
		return isResetGeometry;
	}

	/**
	 * @param resetGeometry
	 *            This sets {@link #isResetGeometry}
	 */
	public void setResetGeometry(boolean resetGeometry) {
		isResetGeometry = resetGeometry;
	}

}
