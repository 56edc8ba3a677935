package nl.tudelft.pedestrians.collection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A cell of a grid structure. It holds only its normalised coordinate: the column and row (and
 * level, in 3D) of the cell in the grid. Subclasses add what the cell carries (pedestrians and
 * obstacles for the positions, costs and speeds for the routes).
 */
public class GridCell implements Externalizable {

	private static final long serialVersionUID = -3261617305925329271L;

	protected int[] normalisedCoordinate;

	public GridCell() {
	}

	public GridCell(int x, int y) {
		this.normalisedCoordinate = new int[] { x, y };
	}

	public GridCell(int[] coordinate) {
		this.normalisedCoordinate = coordinate;
	}

	public int[] getNormalisedCoordinate() {
		return normalisedCoordinate;
	}

	/**
	 * Writes the coordinate; subclasses write their own fields after it.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(normalisedCoordinate.length);
		for (int c : normalisedCoordinate)
			out.writeInt(c);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		normalisedCoordinate = new int[in.readInt()];
		for (int i = 0; i < normalisedCoordinate.length; i++)
			normalisedCoordinate[i] = in.readInt();
	}
}
