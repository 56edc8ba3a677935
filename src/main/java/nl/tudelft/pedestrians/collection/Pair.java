package nl.tudelft.pedestrians.collection;

import java.io.Serializable;

/**
 * Mutable public pair of objects. The no-arg constructor leaves both null.
 */
public class Pair implements Serializable
{
	private static final long serialVersionUID = 3372451849201153826L;
	public Object first;
	public Object second;

	public Pair()
	{
		super();
	}
	
	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
