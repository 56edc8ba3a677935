/*
 * Generic counterpart of Matrix2DInteger that uses null as the empty marker. get(index) goes
 * through getWithoutError, so a flat index out of range yields null instead of throwing, while
 * get(column, row) indexes directly. put accepts any Object and get casts to T unchecked, so a
 * wrongly typed entry fails only where the caller uses it as T.
 */
package nl.tudelft.pedestrians.collection;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Matrix2DObject<T> implements Serializable {	
	
	private static final long serialVersionUID = -7747750374819496464L;

	private Object[] matrix;

	private int numRows;

	private int numCols;

	public Matrix2DObject(int numCols, int numRows) {
		setUp(numCols, numRows);
	}

	/**
	 * arraycopy copies references, so the new matrix shares its element objects with data.
	 */
	public Matrix2DObject(int numCols, int numRows, Object[] data) {
		this.numCols = numCols;
		this.numRows = numRows;
		if (data.length!=numCols*numRows)
			throw new IllegalArgumentException("Matrix size is not equal to sizeX * sizeY");		
		matrix = new Object[data.length];
		System.arraycopy(data, 0, matrix, 0, data.length);
	}

	
	protected void setUp(int numCols, int numRows) {
		matrix = new Object[numRows * numCols];
		this.numRows = numRows;
		this.numCols = numCols;
	}
	
	
	@SuppressWarnings("unchecked")
	public T get(int column, int row) {
		return (T) matrix[row * numCols + column];
	}
	
	/**
	 * GridStructureObject relies on this returning null for keys outside the matrix.
	 */
	public T get(int index) {
		return getWithoutError(index);
	}
	@SuppressWarnings("unchecked")
	public T getWithoutError(int index) {
		if (index < matrix.length && index >= 0)
			return (T) matrix[index];
		return null;
	}
	
	public void put(int column, int row, Object object) {
		matrix[row * numCols + column] = object;
	}
	
	public void put(int column, Object object) {
		matrix[column] = object;
	}

	public Object remove(int column, int row) {
		Object o = matrix[row * numCols + column];
		matrix[row * numCols + column] = null;
		return o;
	}

	public Object remove(int column) {
		Object o = matrix[column];
		matrix[column] = null;
		return o;
	}

	public int getSizeY() {
		return numRows;
	}

	public int getSizeX() {
		return numCols;
	}

	public int size() {
		return numRows * numCols;
	}
	
	/**
	 * Non-null slots come out in index order.
	 */
	public Object[] getValidValues() {
		ArrayList<Object> objects = new ArrayList<Object>();
		for (int i = 0; i < matrix.length; i++) {
			if(containKey(i))
				objects.add(get(i));
		}
		Object[] values = new Object[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			values[i] = objects.get(i);
		}
		return values;
	}

	public int[] validKeys(){
		ArrayList<Integer> objects = new ArrayList<Integer>();
		for (int i = 0; i < matrix.length; i++) {
			if(containKey(i))
				objects.add(i);
		}
		int[] values = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			values[i] = objects.get(i);
		}
		return values;
	}
	
	/**
	 * Beyond the range check, a slot counts as present whenever it is not null.
	 */
	public boolean containKey(int key) {
		if(key<0||key==size())
			return false;		
		if (matrix[key]!=null){
			return true;
		}
		return false;
	}
	
	public void compact(){}
	
	/**
	 * Every slot gets the same reference; fill(null) empties the whole matrix.
	 */
	public void fill(Object obj) {
		int size = numRows*numCols;
		for (int i = 0; i <size; i++) {
			matrix[i]=obj;
		}
	}
	
	/**
	 * Writes every slot, an empty one as "null". Writes one line per column,
	 * and an IOException is printed rather than thrown.
	 */
	public void printToFile(String path) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
			for (int x = 0; x < numCols; x++) {
				for (int y = 0; y<numRows; y++) {
					writer.write(String.valueOf(get(x,y))+" ");
				}
				writer.write("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
	}
	 
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	public Object[] getValues() {
		return matrix;
	}

	/**
	 * Replaces the backing array; the stored dimensions are not updated to match it.
	 */
	public void setValues(Object[] values) {
		this.matrix = values;
	}


}
