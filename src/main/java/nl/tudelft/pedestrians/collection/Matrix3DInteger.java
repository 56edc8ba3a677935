/*
 * Stores a 3D grid of ints in one flat array and reads or writes it either by (x, y, z) or by flat
 * index, with x varying fastest, then y, then z. Integer.MIN_VALUE acts as the "removed" marker.
 * The remove methods write it, and getValidValues, validKeys and containsKey skip cells holding
 * it. A new matrix is zero-filled, so every cell counts as valid until it is removed or filled
 * with the marker.
 */
package nl.tudelft.pedestrians.collection;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Matrix3DInteger implements Serializable
{
	private static final long serialVersionUID = -7840989821387154710L;

	/**
	 * Flat storage of length sizeX*sizeY*sizeZ; cell (x, y, z) lives at z*sizeX*sizeY + y*sizeX +
	 * x.
	 */
	private int[] values; 
	
	private int sizeY;
	private int sizeX;
	private int sizeZ;
	
	public Matrix3DInteger(int sizeX, int sizeY, int sizeZ)
	{	
		setUp(sizeX, sizeY, sizeZ);
	}
	
	/**
	 * Copies the caller's array, so later changes to it do not reach the matrix; a 2x3x4 matrix
	 * needs exactly 24 values, otherwise IllegalArgumentException is thrown.
	 */
	public Matrix3DInteger(int sizeX, int sizeY, int sizeZ, int[] values)
	{
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		
		if(values.length != (sizeX * sizeY * sizeZ))
			throw new IllegalArgumentException("Matrix size is not equal to sizeX * sizeY * sizeZ");
		
		this.values = new int[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}
	
	/**
	 * The new array is all zeros, not the MIN_VALUE marker, so all cells are reported as valid
	 * right after construction.
	 */
	protected void setUp(int sizeX, int sizeY, int sizeZ)
	{
		values = new int[sizeY*sizeX*sizeZ];
		this.sizeY=sizeY;
		this.sizeX=sizeX;
		this.sizeZ=sizeZ;
	}

	public int get(int keyX, int keyY, int keyZ) 
	{
		// Example with sizeX=4, sizeY=3: (1, 2, 1) maps to 1*12 + 2*4 + 1 = 21. Coordinates are
		// not checked one by one; only a flat index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return values[keyZ*sizeX*sizeY+keyY*sizeX+keyX];
	}
	
	public int get(int key) 
	{
		return values[key];
	}
	
	public void put(int keyX, int keyY, int keyZ, int value) 
	{
		values[keyZ*sizeX*sizeY+keyY*sizeX+keyX] = value;
	}
	
	public void put(int key, int value) 
	{
		values[key] = value;
	}
	
	/**
	 * Returns the old value and marks the cell removed with Integer.MIN_VALUE.
	 */
	public int remove(int keyX, int keyY, int keyZ) 
	{
		int value = values[keyZ*sizeX*sizeY+keyY*sizeX+keyX];
	    values[keyZ*sizeX*sizeY+keyY*sizeX+keyX] = Integer.MIN_VALUE;
			
		return value;
	}
	
	/**
	 * Same as the coordinate form but by flat index; the int is returned boxed as an Integer.
	 */
	public Object remove(int key) 
	{
		int value = values[key];
		values[key] = Integer.MIN_VALUE;
		
		return value;
	}
	
	public int getSizeY() 
	{
		return sizeY;
	}
	
	public int getSizeX() 
	{
		return sizeX;
	}
	
	public int getSizeZ() 
	{
		return sizeZ;
	}
	
	public int size() 
	{
		return sizeY*sizeX*sizeZ;
	}
	
	/**
	 * Collects non-marker values in flat-index order, then unboxes them into an array of exactly
	 * the right length.
	 */
	public int[] getValidValues() 
	{	
		ArrayList<Integer> validValues = new ArrayList<Integer>();
		
		for(int i=0; i< values.length; i++)
			if(get(i) != Integer.MIN_VALUE)
				validValues.add(get(i));
		
		//copy the array
		int[] values = new int[validValues.size()];
		
		for(int i=0; i<validValues.size(); i++)
			values[i] = validValues.get(i);
		
		return values;
	}
	
	public ArrayList<Integer> getValidValuesAsList() 
	{	
		ArrayList<Integer> validValues = new ArrayList<Integer>();
		
		for(int i=0; i< values.length; i++)
			if(get(i) != Integer.MIN_VALUE)
				validValues.add(get(i));
		
		return validValues;
	}

	
	/**
	 * Returns, in ascending order, the flat indices of cells not holding the marker;
	 * validKeysAsList builds the same array.
	 */
	public int[] validKeys() 
	{	
		ArrayList<Integer> validKeys = new ArrayList<Integer>();
		
		for(int i=0; i< values.length; i++)
			if(get(i) != Integer.MIN_VALUE)
				validKeys.add(i);
		
		//copy the array
		int[] keys = new int[validKeys.size()];
		
		for(int i=0; i<validKeys.size(); i++)
			keys[i] = validKeys.get(i);
		
		return keys;
	}
	
	public int[] validKeysAsList() 
	{	
		ArrayList<Integer> validKeys = new ArrayList<Integer>();
		
		for(int i=0; i< values.length; i++)
			if(get(i) != Integer.MIN_VALUE)
				validKeys.add(i);
		
		//copy the array
		int[] keys = new int[validKeys.size()];
		
		for(int i=0; i<validKeys.size(); i++)
			keys[i] = validKeys.get(i);
		
		return keys;
	}
	
	public boolean containsKey(int i) 
	{
		// Indices at or beyond size(), and cells holding the marker, count as absent.
		if(i>=size() || values[i] == Integer.MIN_VALUE)
			return false;
			
		return true;
	}

	/**
	 * Linear scan that stops at the first match; searching for Integer.MIN_VALUE reports whether
	 * any cell was removed.
	 */
	public boolean contains(int value) 
	{
		boolean found = false;
		
		for(int i =0; i < values.length && found==false; i++)
		{
			if(values[i] == value)
				found=true;
		}
		
		return found;
	}

	public void compact() 
	{		
	}
	
	/**
	 * Filling with Integer.MIN_VALUE marks every cell removed.
	 */
	public void fill(int value)
	{
		int sizeMax = sizeY*sizeX*sizeZ;
		for(int i=0; i<sizeMax; i++)
			values[i] = value;
	}
	
	/**
	 * Adds value to the stored one; a negative index returns false and changes nothing.
	 */
	public boolean adjustValue(int index, int value) 
	{
		if(index <0)
			return false;
		
		values[index] += value;
		
		return true;
	}
	
	/**
	 * Writes one text line per x; each line holds all (y, z) values for that x, with z varying
	 * fastest and each value followed by a space. An IOException is printed, not rethrown.
	 */
	public void printToFile(String filename)
	{
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(filename)))
		{
			
			for(int x=0; x<sizeX; x++)
			{
				for(int y=0; y<sizeY; y++)
				{
					for(int z=0; z<sizeZ; z++)
					{
						bw.write(this.get(x,y,z)+" ");
					}
				}
				bw.write("\n");
			}
					
		}
		catch(IOException ioe)
		{
		      ioe.printStackTrace();
		}
	}
	
	private void writeObject(ObjectOutputStream out)
    throws IOException {
	}
	
	private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
	}

	/**
	 * @return the values
	 */
	public int[] getValues() {
		// Returns the internal array itself, so writes through it change the matrix.
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(int[] values) {
		// Replaces the storage without checking its length against the sizes.
		this.values = values;
	}
	
	
}
