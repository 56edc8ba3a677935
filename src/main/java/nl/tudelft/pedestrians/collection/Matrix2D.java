/*
 * Stores objects in one flat array in row-major order at index row * numCols + column, with null
 * as an empty slot. The constructor takes columns before rows.
 */
package nl.tudelft.pedestrians.collection;

public class Matrix2D implements BaseMatrix{

	private Object[] matrix;

	private int numRows;

	private int numCols;

	public Matrix2D(int numCols, int numRows) {
		matrix = new Object[numRows * numCols];
		this.numRows = numRows;
		this.numCols = numCols;
	}

	@Override
	public Object get(int column, int row) {
		// Only the flat index is bounds-checked: with numCols 4, (4, 0) maps to index 4, the same
		// slot as (0, 1).
		return matrix[row * numCols + column];
	}

	@Override
	public void put(int column, int row, Object object) {
		matrix[row * numCols + column] = object;
	}

	@Override
	public Object remove(int column, int row) {
		Object o = matrix[row * numCols + column];
		matrix[row * numCols + column] = null;
		return o;
	}

	@Override
	public int getNumRows() {
		return numRows;
	}

	@Override
	public int getNumCols() {
		return numCols;
	}

	@Override
	public int size() {
		return numRows * numCols;
	}
	
	@Override
	public void trim(){}

}
