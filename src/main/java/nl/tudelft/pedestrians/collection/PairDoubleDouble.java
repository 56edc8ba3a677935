/*
 * Mutable holder of two public boxed Double values; the no-argument constructor leaves both null.
 */
package nl.tudelft.pedestrians.collection;

import java.io.Serializable;

public class PairDoubleDouble implements Serializable
{
	private static final long serialVersionUID = -6957724652060420638L;
	public Double first;
	public Double second;

	public PairDoubleDouble()
	{
		super();
	}
	
	public PairDoubleDouble(Double first, Double second)
	{
		this.first = first;
		this.second = second;
	}
}
