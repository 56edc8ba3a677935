/*
 * Mutable pair of an int and a pedestrian with public fields plus getters and setters. setPair
 * replaces both values in one call, so one instance can be reused for several pairs. The
 * no-argument constructor leaves the integer at 0 and the pedestrian null.
 */
package nl.tudelft.pedestrians.collection;

import java.io.Serializable;

import nl.tudelft.pedestrians.agents.Pedestrian;

public class PairIntPedestrian implements Serializable
{
	private static final long serialVersionUID = 7084611064190478009L;
	public int integer;
	public Pedestrian pedestrian;
	
	public PairIntPedestrian()
	{
		super();
	}
	
	public PairIntPedestrian(int integer, Pedestrian pedestrian)
	{
		this.integer = integer;
		this.pedestrian = pedestrian;
	}

	/**
	 * @return the pedestrian
	 */
	public Pedestrian getPedestrian() {
		return pedestrian;
	}

	/**
	 * @param pedestrian the pedestrian to set
	 */
	public void setPedestrian(Pedestrian pedestrian) {
		this.pedestrian = pedestrian;
	}
	
	public void setPair(int integer, Pedestrian pedestrian)
	{
		this.integer = integer;
		this.pedestrian = pedestrian;
	}

	/**
	 * @return the integer
	 */
	public int getInteger() 
	{
		return integer;
	}

	/**
	 * @param integer the integer to set
	 */
	public void setInteger(int integer) 
	{
		this.integer = integer;
	}
}
