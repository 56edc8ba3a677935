package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * <b>WalkableLevel</b> - This represents the {@link NomadLevel} objects for
 * which pedestrians can walk on top normally.
 */
public class WalkableLevel extends NomadWalkable {

	private static final long serialVersionUID = 7048080877742004124L;

	/**
	 * The maximum x value of the coordinates of this level.
	 */
	private double maxX;
	/**
	 * The maximum y value of the coordinates of this level.
	 */
	private double maxY;
	/**
	 * The minimum x value of the coordinates of this level.
	 */
	private double minX;
	/**
	 * The minimum y value of the coordinates of this level.
	 */
	private double minY;

	/**
	 * The constructor reading the nm6 parameters
	 */
	public WalkableLevel(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index) {
		super(name, nameValues, typeName, typeValues, index);
		setValues(name, nameValues, typeName, typeValues, index);
	}

	private void setValues(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index)
			throws RuntimeException {

		// Without a name entry, the name falls back to "_horizontal" plus the index.
		setName(ReadNm6Parameters.readString("name", "_horizontal" + index,
				typeValues, nameValues, name, typeName));

		setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.WHITE,
				typeValues, nameValues, name, typeName));
	}


	public WalkableLevel(ArrayList<Coordinate> COORDINATES, String name,
			int[] index, int currentLevel) {
		super(COORDINATES, name, index);
	}

	@Override
	public void step(int simtime) {}

	@Override
	public void initialise(int currentIndex) {
		super.initialise(currentIndex);
	}

	/**
	 * Empty, and it does not call super, so nothing is reset here for a new simulation.
	 */
	@Override
	public void setupNewSimulation() {}

	@Override
	public int[] getDefaultColor() {
		return new int[] { 150, 150, 150 };
	}

	@Override
	public void initialiseGeometry() {

		geometry = JTSUtils.createJTSPolygonWithoutHoles(coordinates);

		// The extents are recomputed every time the geometry is rebuilt.
		initExtensions();

	}

	/**
	 * @return The difference between the {@code #geometry} and the union of
	 *         {@link NomadObstacle} geometries at the same infrastructure. If
	 *         there is no obstacle geometry, the same {@link #geometry}
	 *         is returned.
	 */
	public Geometry getDifferenceGeometry() {

		Geometry obstacleCollections = NomadModel.model.infrastructureXML
				.getUnionedObstacleGeometry();

		// With no obstacles, the level's own geometry object is returned, not a new one.
		if (obstacleCollections != null)
			return geometry.difference(obstacleCollections);
		else
			return geometry;

	}

	@Override
	public void movePedestrian(Pedestrian pedestrian, double theta,
			int simulationTime) {

		super.movePedestrian(pedestrian, theta, simulationTime);

	}

	@Override
	public boolean isPedestrianToBeMoved(Pedestrian pedestrian) {
		// Every pedestrian on a walkable level is moved by it.
		return true;
	}

	public void initExtensions() {

		// reset the values of all extensions:
		maxX = -Double.MAX_VALUE;
		maxY = -Double.MAX_VALUE;

		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;

		// iterate through all of the coordinates for this shape
		for (int i = 0; i < this.coordinates3D.size(); i++) {

			// The bounds are read from coordinates3D, not from coordinates.
			double xp = this.coordinates3D.get(i).x;
			double yp = this.coordinates3D.get(i).y;

			// verify largest boundaries:
			if (xp > maxX)
				maxX = xp;

			if (yp > maxY)
				maxY = yp;

			// verify lowest boundaries:
			if (xp < minX)
				minX = xp;

			if (yp < minY)
				minY = yp;

		}

	}

	/**
	 * @return This gets {@link #maxX}
	 */
	public double getMaxX() {
		return maxX;
	}

	/**
	 * @return This gets {@link #maxY}
	 */
	public double getMaxY() {
		return maxY;
	}

	/**
	 * @return This gets {@link #minX}
	 */
	public double getMinX() {
		return minX;
	}

	/**
	 * @return This gets {@link #minY}
	 */
	public double getMinY() {
		return minY;
	}

}
