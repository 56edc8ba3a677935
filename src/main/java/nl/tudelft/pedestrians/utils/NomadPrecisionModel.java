package nl.tudelft.pedestrians.utils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.io.Serializable;
import java.util.ArrayList;

import javax.vecmath.Vector3f;

/**
 * JTS precision model that can also clamp rounded values to zero or above.
 */
public class NomadPrecisionModel extends PrecisionModel implements Serializable, Comparable {
	private static final long serialVersionUID = 8052196693493039020L;

	public NomadPrecisionModel() {
		super();
	}

	public NomadPrecisionModel(Type type) {
		super(type);
	}

	public NomadPrecisionModel(double scale) {
		super(scale);
	}

	public NomadPrecisionModel(NomadPrecisionModel pm) {
		super(pm);
	}

	/**
	 * Round input to the precision model and clamp it to zero if negative.
	 * 
	 * @param val
	 *            input
	 * @return rounded output
	 */
	public double makePrecisePositive(double val)
	{
		// Single precision: the value is narrowed to float, then clamped at zero.
		if (getType() == PrecisionModel.FLOATING_SINGLE) {
			return Math.max((float) val, 0.0);
		} else if (getType() == PrecisionModel.FIXED) {
			// Fixed: snap to the 1/scale grid, then clamp. With scale 100, 1.237 becomes 1.24 and
			// -0.3 becomes 0.0.
			return (Math.max(Math.round(val * getScale()) / getScale(), 0.0));
		} else // getType() == FLOATING
		{
			return Math.max(val, 0.0);
		}
	}
	
	/**
	 * Round input to the precision model and clamp it to zero for all coordinates in the list.
	 * 
	 * @param coordinates
	 *            input and output
	 */
	public void makePrecisePositive( ArrayList<Coordinate> coordinates )
	{
		// Under a FLOATING model the coordinates are left untouched, negatives included.
		if ( getType() == PrecisionModel.FLOATING ) return;
		
		for ( Coordinate crd : coordinates )
		{
			crd.x = Math.max(makePrecisePositive(crd.x), 0.0);
			crd.y = Math.max(makePrecisePositive(crd.y), 0.0);
			crd.z = Math.max(makePrecisePositive(crd.z), 0.0);
		}
	}
	
	public void makePrecisePositive( Coordinate[] coordinates )
	{
		if ( getType() == PrecisionModel.FLOATING ) return;
		
		for ( Coordinate crd : coordinates )
		{
			crd.x = Math.max(makePrecisePositive(crd.x), 0.0);
			crd.y = Math.max(makePrecisePositive(crd.y), 0.0);
			crd.z = Math.max(makePrecisePositive(crd.z), 0.0);
		}
	}

	public void makePrecisePositive( Coordinate coordinate )
	{
		if ( getType() == PrecisionModel.FLOATING ) return;
		
		// Uses the inherited rounding rather than makePrecisePositive(double), then clamps each
		// axis at zero.
		coordinate.x = Math.max(makePrecise(coordinate.x), 0.0);
		coordinate.y = Math.max(makePrecise(coordinate.y), 0.0);
		coordinate.z = Math.max(makePrecise(coordinate.z), 0.0);
	}
	
	public void makePrecisePositive( double[] position )
	{
		if ( getType() == PrecisionModel.FLOATING ) return;
		
		// The array must hold at least three entries; only the first three are changed.
		position[0] = Math.max(makePrecise(position[0]), 0.0);
		position[1] = Math.max(makePrecise(position[1]), 0.0);
		position[2] = Math.max(makePrecise(position[2]), 0.0);
	}
	
	/**
	 * Round the components of the vector to the precision model.
	 * 
	 * @param vector3f
	 *            input and output
	 */
	public void makePrecise( Vector3f vector3f )
	{
		if ( getType() == PrecisionModel.FLOATING ) return;
		
		// All three rounded values are computed before any component is written back.
		float x = (float) makePrecise(vector3f.x);
		float y = (float) makePrecise(vector3f.y);
		float z = (float) makePrecise(vector3f.z);
		
		vector3f.x = x;
		vector3f.y = y;
		vector3f.z = z;
	}
	
	/**
	 * Round input to zero, if negative.<br>
	 */
	public void makePositive( Coordinate coordinate )
	{
		// Clamps at zero only, without rounding, whatever the model type.
		coordinate.x = Math.max(coordinate.x, 0.0);
		coordinate.y = Math.max(coordinate.y, 0.0);
		coordinate.z = Math.max(coordinate.z, 0.0);
	}
	
	public void makePositive( double[] position )
	{
		position[0] = Math.max(position[0], 0.0);
		position[1] = Math.max(position[1], 0.0);
		position[2] = Math.max(position[2], 0.0);
	}
	
	/** 
	 * This method handles floating point rounding errors
	 * it tests if the two values are equal with respect to the precision of the precision model
	 */
	public boolean isEqual(double m1, double m2){
		// The tolerance is one grid step: with scale 100, values up to 0.01 apart count as equal.
		double s = getScale();
        return (Math.abs(m1 - m2) <= 1.0 / s);
	}
}
