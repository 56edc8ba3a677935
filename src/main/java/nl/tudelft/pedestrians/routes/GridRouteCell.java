package nl.tudelft.pedestrians.routes;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.collection.GridCell;
import nl.tudelft.pedestrians.main.NomadModel;

/**
 * A 2D cell of the 2D grid for the route choices.<br>
 * Contains two arrays, of size nd (number of route choice destinations) in which the cost and speed
 * of that cell for every destination are kept.
 */
public class GridRouteCell extends GridCell {

	/**
	 * Changing this breaks reading of previously serialized cells.
	 */
	private static final long serialVersionUID = 6784427776190306477L;

	// desired speed and walking cost for every destination
	protected Vector3f[] desiredSpeeds;
	private float[] costs;

	/**
	 * Constructor used for grid cells (collection grid cells do not have cost and speed) <br>
	 * 
	 * @param x
	 *            x coordinate of the cell (first coordinate of the matrix)
	 * @param y
	 *            y coordinate of the cell (second coordinate of the matrix)
	 * @param cost
	 *            initial cost for every destination of the model
	 */
	public GridRouteCell(int x, int y, float cost) {
		super(x, y);
		// The destination count is read from the global model when the cell is built. Destinations
		// added later get no slot in these arrays.
		initCreated(NomadModel.model.infrastructureXML.getDestinations().size(), cost, 0);
	}

	/**
	 * Constructor used for grid cells (collection grid cells do not have cost and speed)<br>
	 * 
	 * @param coor
	 *            x and y coordinate of the cell in the matrix
	 * @param nd
	 *            number of route choice destinations in the project
	 * @param cost
	 *            initial cost for every destination
	 * @param speed
	 *            initial speed component for every destination
	 */
	public GridRouteCell(int[] coor, int nd, float cost, float speed) {
		super(coor);
		initCreated(nd, cost, speed);

	}

	private void initCreated(int nd, float cost, float speed) {
		desiredSpeeds = new Vector3f[nd];
		costs = new float[nd];

		initCostsAndSpeeds(nd, cost, speed);
	}

	private void initCostsAndSpeeds(int nd, float cost, float speed) {
		for (int i = 0; i < nd; i++) {
			costs[i] = cost;
			// Each destination gets its own vector, so the in-place setter changes only that
			// destination. The z component also starts at the initial speed.
			desiredSpeeds[i] = new Vector3f(speed, speed, speed);
		}
	}

	public static void initLoaded(NomadRouteChoice rc) {
	}

	public ArrayList<Coordinate> getOtherCoordinates(NomadRouteChoice rc) {
		return ((GridRouteChoice) rc).getOtherVertices(normalisedCoordinate);
	}

	public ArrayList<Coordinate> getAllCoordinates(NomadRouteChoice rc) {
		return ((GridRouteChoice) rc).getAllVertices(normalisedCoordinate);
	}

	public double[] getCenterCoordinateArray(GridRouteChoice rc) {
		return rc.getCenterCoordinateArray(normalisedCoordinate);
	}

	public Coordinate getCenterCoordinate(NomadRouteChoice rc) {
		return ((GridRouteChoice) rc).getCenterCoordinate(normalisedCoordinate);
	}

	/**
	 * Speed in X, Y and Z directions separately
	 */
	public Vector3f getDesiredSpeed(int dest) {
		// An out-of-range index prints a stack trace and returns null instead of throwing, so
		// callers must handle null.
		try {
			return desiredSpeeds[dest];
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Speed in X, Y and Z directions separately
	 */
	public boolean setDesiredSpeed(Vector3f speed, int dest) {
		// Stores the given reference, not a copy. Later in-place writes through the X/Y setter
		// also change the caller's vector.
		try {
			desiredSpeeds[dest] = speed;
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Set the X and Y desired speeds
	 */
	public boolean setDesiredSpeed(float desiredSpeedX, float desiredSpeedY, int dest) {
		// Mutates the existing vector, so the slot must already hold one. A null slot or bad index
		// returns false.
		try {
			desiredSpeeds[dest].x = desiredSpeedX;
			desiredSpeeds[dest].y = desiredSpeedY;
			return true;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the internal array, so writes by callers change this cell.
	 */
	public float[] getCosts() {
		return costs;
	}

	public float getCost(int dest) {
		return costs[dest];
	}

	public Vector3f[] getDesiredSpeeds() {
		return desiredSpeeds;
	}

	public void setupNewSimulation() {
	}

	public void setCost(float cost, int destination) {
		costs[destination] = cost;
	}

	public void setCongestionCost(double cost, int destination) {
	}

	public double getLength(NomadRouteChoice rc) {
		return ((GridRouteChoice) rc).getCellsLength();
	}

	public int getDestSize() {
		return costs.length;
	}

	@Override
	public int[] getNormalisedCoordinate() {
		return normalisedCoordinate;
	}


	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// Written per destination as cost, x, y, z. For example, 3 destinations give 12 doubles
		// (96 bytes) after the superclass fields.
		for (int i = 0; i < costs.length; i++) {
			out.writeDouble(costs[i]);
			out.writeDouble(desiredSpeeds[i].x);
			out.writeDouble(desiredSpeeds[i].y);
			out.writeDouble(desiredSpeeds[i].z);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// values are written as doubles
		for (int i = 0; i < costs.length; i++) {
			// Narrowing back to float is exact, because every value started as a float.
			costs[i] = (float) in.readDouble();
			desiredSpeeds[i].x = (float) in.readDouble();
			desiredSpeeds[i].y = (float) in.readDouble();
			desiredSpeeds[i].z = (float) in.readDouble();
		}
	}
}
