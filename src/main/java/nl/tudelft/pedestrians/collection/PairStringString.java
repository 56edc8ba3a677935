package nl.tudelft.pedestrians.collection;

import java.io.Serializable;

/**
 * Mutable public pair of Strings. The no-arg constructor leaves both null.
 */
public class PairStringString implements Serializable
{
	private static final long serialVersionUID = 5271138722916813014L;
	public String first;
	public String second;

	public PairStringString()
	{
		super();
	}
	
	public PairStringString(String first, String second)
	{
		this.first = first;
		this.second = second;
	}
}
