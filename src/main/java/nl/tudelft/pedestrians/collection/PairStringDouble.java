/*
 * Mutable public pair of a name and a boxed Double value; both start null.
 */
package nl.tudelft.pedestrians.collection;

public class PairStringDouble
{
	public String name;
	public Double value;

	public  PairStringDouble()
	{
		super();
	}

	public PairStringDouble(String name, Double value)
	{
		this.name = name;
		this.value = value;
	}
}
