/*
 * Holds two public int fields that callers read and write directly; the no-arg constructor leaves
 * both at zero.
 */
package nl.tudelft.pedestrians.collection;

import java.io.Serializable;

/**
 * Mutable public pair of ints.
 */
public class PairIntInt implements Serializable
{
	private static final long serialVersionUID = -2431566091624151277L;
	public int first;
	public int second;

	public PairIntInt()
	{
		super();
	}
	
	public PairIntInt(int first, int second)
	{
		this.first = first;
		this.second = second;
	}
}
