/*
 * Holds a 3D grid of object references in one flat array with the same layout as the int matrix: x
 * varies fastest, then y, then z. Here null marks an empty cell. The remove methods write null,
 * and containKey, getValidValues and validKeys treat non-null cells as present. A new matrix
 * starts with every cell empty.
 */
package nl.tudelft.pedestrians.collection;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class Matrix3DObject implements Serializable
{
	private static final long serialVersionUID = -6211200278878055423L;

	private Object[] values; 
	
	private int sizeY;
	private int sizeX;
	private int sizeZ;
	
	public Matrix3DObject(int sizeX, int sizeY, int sizeZ)
	{	
		setUp(sizeX, sizeY, sizeZ);
	}
	
	/**
	 * Copies references only: the stored objects are shared with the caller's array, and a length
	 * other than sizeX*sizeY*sizeZ throws IllegalArgumentException.
	 */
	public Matrix3DObject(int sizeX, int sizeY, int sizeZ, Object[] values)
	{	
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		
		if(values.length != (sizeX * sizeY * sizeZ))
			throw new IllegalArgumentException("Matrix size is not equal to sizeX * sizeY * sizeZ");
		
		this.values = new Object[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}
	
	protected void setUp(int sizeX, int sizeY, int sizeZ)
	{
		values = new Object[sizeY*sizeX*sizeZ];
		this.sizeY=sizeY;
		this.sizeX=sizeX;
		this.sizeZ=sizeZ;
	}

	public Object get(int keyX, int keyY, int keyZ) 
	{
		// Example with sizeX=4, sizeY=3: (1, 2, 1) maps to 1*12 + 2*4 + 1 = 21.
		return values[keyZ*sizeX*sizeY+keyY*sizeX+keyX];
	}
	
	public Object get(int key) 
	{
		return values[key];
	}
	
	/**
	 * Returns null for an index outside [0, length) instead of throwing; an empty cell also gives
	 * null, so the two cases look the same to the caller.
	 */
	public Object getWithoutError(int key) 
	{
		if(key<values.length && key >=0)
			return values[key];
		
		return null;
	}
	
	public void put(int keyX, int keyY, int keyZ, Object value) 
	{
		values[keyZ*sizeX*sizeY+keyY*sizeX+keyX] = value;
	}
	
	public void put(int key, Object value) 
	{
		values[key] = value;
	}
	
	public Object remove(int keyX, int keyY, int keyZ) 
	{
		Object value = values[keyZ*sizeX*sizeY+keyY*sizeX+keyX];
	    values[keyZ*sizeX*sizeY+keyY*sizeX+keyX] = null;
			
		return value;
	}
	
	public Object remove(int key) 
	{
		Object value = values[key];
		values[key] = null;
		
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
	 * Keeps non-null cells in flat-index order in an array of exactly their count.
	 */
	public Object[] getValidValues() 
	{	
		ArrayList<Object> validValues = new ArrayList<Object>();
		
		for(int i=0; i< values.length; i++)
			if(containKey(i))
				validValues.add(get(i));
		
		//copy the array
		Object[] values = new Object[validValues.size()];
		
		for(int i=0; i<validValues.size(); i++)
			values[i] = validValues.get(i);
		
		return values;
	}
	
	public int[] validKeys() 
	{	
		ArrayList<Integer> validKeys = new ArrayList<Integer>();
		
		for(int i=0; i< values.length; i++)
			if(containKey(i))
				validKeys.add(i);
		
		//copy the array
		int[] keys = new int[validKeys.size()];
		
		for(int i=0; i<validKeys.size(); i++)
			keys[i] = validKeys.get(i);
		
		return keys;
	}
	
	/**
	 * Unlike the int matrix, negative indices are guarded here and simply give false.
	 */
	public boolean containKey(int i) 
	{
		if(i<0 || i>=size() || values[i] == null)
			return false;
			
		return true;
	}

	public void compact() 
	{		
	}
	
	/**
	 * Every cell receives the same reference; fill(null) empties the whole matrix.
	 */
	public void fill(Object value)
	{
		int sizeMax = sizeY*sizeX*sizeZ;
		for(int i=0; i<sizeMax; i++)
			values[i] = value;
	}
	
	public void printToFile(String filename)
	{
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(filename)))
		{
			
			// Same line layout as the int matrix: one line per x, with all (y, z) cells of that x.
			for(int x=0; x<sizeX; x++)
			{
				for(int y=0; y<sizeY; y++)
				{
					for(int z=0; z<sizeZ; z++)
					{
						// An empty (null) cell is written as "null".
						bw.write(String.valueOf(this.get(x,y,z))+" ");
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
	public Object[] getValues() {
		// Returns the internal array itself, not a copy.
		return values;
	}

	/**
	 * @param values the values to set
	 */
	public void setValues(Object[] values) {
		this.values = values;
	}
	
	
}
