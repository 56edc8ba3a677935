package nl.tudelft.pedestrians.collection;

/**
 * A matrix addressed by column and row.
 */
public interface BaseMatrix {

	public Object get(int column, int row);

	public void put(int column, int row, Object object);

	public Object remove(int column, int row);

	public int getNumRows();

	public int getNumCols();

	public int size();

	public void trim();
}
