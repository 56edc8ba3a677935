/*
 * Pairs an infrastructure object with a geometry, with value equality and hashing over both
 * fields. This lets the pair serve as a key in hash-based collections. Both fields must be
 * non-null when equals or hashCode runs.
 */
package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Geometry;

import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;

public class PairInfrastructureGeometry
{
	public InfrastructureObject infrastructure;
	public Geometry geometry;

	public PairInfrastructureGeometry()
	{
		super();
	}

	public PairInfrastructureGeometry(InfrastructureObject infra, Geometry geom)
	{
		this.infrastructure = infra;
		this.geometry = geom;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		// Two pairs are equal when both their infrastructure and geometry are equal by equals;
		// null fields cause a NullPointerException here.
		if (o instanceof PairInfrastructureGeometry)
		{
			PairInfrastructureGeometry pair = (PairInfrastructureGeometry) o;
			return pair.infrastructure.equals(this.infrastructure) && pair.geometry.equals(this.geometry);
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Combines the two field hashes with the 17/37 scheme, consistent with equals. Changing
		// either public field after storing the pair in a hash set changes its hash.
		int hash = 17;
		hash = 37 * hash + this.infrastructure.hashCode();
		hash = 37 * hash + this.geometry.hashCode();
	    return hash;
	}

}
