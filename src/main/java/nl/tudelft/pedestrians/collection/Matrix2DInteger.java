/*
 * Stores ints in one flat row-major array at index row * numCols + column, and uses
 * Integer.MIN_VALUE to mark an empty slot. remove writes that marker, and containKey,
 * getValidValues and validKeys treat it as absent. A fresh matrix from setUp holds zeros, which
 * count as present until fill or remove changes them.
 */
package nl.tudelft.pedestrians.collection;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Matrix2DInteger implements Serializable{	
	
	private static final long serialVersionUID = 6406690865577147800L;

	private int[] matrix;

	private int numRows;

	private int numCols;

	public Matrix2DInteger(int numCols, int numRows) {
		setUp(numCols, numRows);
	}

	/**
	 * Copies data, so later changes to the caller's array do not reach the matrix.
	 */
	public Matrix2DInteger(int numCols, int numRows, int[] data) {
		this.numCols = numCols;
		this.numRows = numRows;
		if (data.length!=numCols*numRows)
			throw new IllegalArgumentException("Matrix size is not equal to sizeX * sizeY");		
		matrix = new int[data.length];
		System.arraycopy(data, 0, matrix, 0, data.length);
	}

	
	protected void setUp(int numCols, int numRows) {
		matrix = new int[numRows * numCols];
		this.numRows = numRows;
		this.numCols = numCols;
	}
	
	
	public int get(int column, int row) {
		return matrix[row * numCols + column];
	}
	
	public int get(int index) {
		return matrix[index];
	}
	/**
	 * Returns MIN_VALUE outside the array, which is the same value an empty slot holds.
	 */
	public int getWithoutError(int index) {
		if (index < matrix.length && index >= 0)
			return matrix[index];
		return Integer.MIN_VALUE;
	}
	
	public void put(int column, int row, int object) {
		matrix[row * numCols + column] = object;
	}
	
	public void put(int column, int object) {
		matrix[column] = object;
	}

	public int remove(int column, int row) {
		int o = matrix[row * numCols + column];
		matrix[row * numCols + column] = Integer.MIN_VALUE;
		return o;
	}

	/**
	 * Returns the old int boxed as an Integer.
	 */
	public Object remove(int column) {
		Object o = matrix[column];
		matrix[column] = Integer.MIN_VALUE;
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
	 * Present values come out in index order; for example, a slot order of 5, MIN_VALUE, 0 gives
	 * 5, 0.
	 */
	public int[] getValidValues() {
		ArrayList<Integer> objects = new ArrayList<Integer>();
		for (int i = 0; i < matrix.length; i++) {
			if(containKey(i))
				objects.add(get(i));
		}
		int[] values = new int[objects.size()];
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
	 * A negative key, or a key equal to size(), counts as absent before the array is read.
	 */
	public boolean containKey(int key) {
		if(key<0||key==size())
			return false;		
		if (matrix[key]!=Integer.MIN_VALUE){
			return true;
		}
		return false;
	}
	
	public void compact(){}
	
	public void fill(int obj) {
		int size = numRows*numCols;
		for (int i = 0; i <size; i++) {
			matrix[i]=obj;
		}
	}
	
	/**
	 * The outer loop runs over columns, so each output line is one column of space-separated
	 * values. The file is overwritten, and an IOException is printed rather than thrown.
	 */
	public void printToFile(String path) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path))) {
			for (int x = 0; x < numCols; x++) {
				for (int y = 0; y<numRows; y++) {
					writer.write(get(x,y)+" ");
				}
				writer.write("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rejects only negative indices. Adding to an empty slot gives MIN_VALUE + value, which counts
	 * as present whenever value is non-zero.
	 */
	public boolean adjustValue(int index, int value) {
		if(index<0)
			return false;
		matrix[index]+=value;
		return true;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
	}
	 
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}

	/**
	 * Returns the backing array itself, so writes to it change the matrix.
	 */
	public int[] getValues() {
		return matrix;
	}

	/**
	 * Replaces the backing array; size() and the (column, row) methods keep using the stored
	 * dimensions.
	 */
	public void setValues(int[] values) {
		this.matrix = values;
	}
}
