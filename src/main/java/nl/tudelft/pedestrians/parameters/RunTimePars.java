/*
 * Holds the runtime settings read from an NM6 section: end time, time step, cell size, error
 * limits and system origin. The constructor reads these from parallel key and value lists through
 * ReadNm6Parameters, and initFields must run afterwards to replace zero limits with defaults and
 * to set the synchronisation flag. Some getters apply their own fallbacks for zero values.
 */
package nl.tudelft.pedestrians.parameters;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

/**
 * 
 * Reader class for the RunTime element.  
 * 
 * @see ReadNm6Parameters 
 *
 */ 
public class RunTimePars implements Serializable {

		
	private static final long serialVersionUID = 4038745409564583263L;
	
	private double endTime = 999999;
	private double cellSize;
	private double dt;
	
	private double errMin;
	private double dErrMin;
	
	private Coordinate systemOrigin;
	private double accelMax; 
	
	private boolean syncronized;
			
	
	
	public RunTimePars (String section, ArrayList<String> values, String rawLine, ArrayList<String> keys){
					
		setValues(section, values, rawLine, keys);
		
		
	}
	
	
	private void setValues(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys) throws RuntimeException{
		
		// Each field's current value is passed as the fallback argument, so endTime's 999999 and
		// the other fields' zeros go in when their keys are read.
		endTime = ReadNm6Parameters.readDouble("endTime", endTime, keys, values, section, rawLine);
		dt = ReadNm6Parameters.readDouble("dt", dt, keys, values, section, rawLine);
		cellSize = ReadNm6Parameters.readDouble("cellSize", cellSize, keys, values, section, rawLine);
		errMin = ReadNm6Parameters.readDouble("errMin", errMin, keys, values, section, rawLine);
		dErrMin  = ReadNm6Parameters.readDouble("dErrMin", dErrMin, keys, values, section, rawLine);
		
		// The origin is read with a (0,0,0) fallback coordinate.
		systemOrigin = ReadNm6Parameters.readCoordinateSilently("origin", new Coordinate(0,0,0), keys, values, section, rawLine);
				
	}
	
	/**
	 * accelMax is not read from the input here, so after this call it always holds the default.
	 */
	public void initFields(){
		
		if (accelMax==0)
			accelMax = NOMAD.defaults.ACCELERATION_MAX;
		
		
		if (dErrMin==0)
			dErrMin = NOMAD.defaults.DERRMIN;
		
		if (errMin==0)
			errMin = NOMAD.defaults.ERRMIN;
		
		
		// Overwrites any earlier setSyncronized call, so that setter only takes effect after this
		// runs.
		syncronized = NOMAD.defaults.IS_SYNCHRONISED;
		
	}
		
	
	public double getDErrMin() {
		return dErrMin;
	}
		
	public double getDt() {
		return dt;
	}
	
	/**
	 * An end time of 0 means no limit and yields Double.MAX_VALUE.
	 */
	public double getEndTime() {
		
		if (endTime!=0)
			return endTime;
		else
			return Double.MAX_VALUE;
	}
	
	public double getErrMin() {
		return errMin;
	}
	
	
	
	/**
	 * Unlike getDt, this replaces a zero dt with the default time step.
	 */
	public double getTimeStep() {
		if (dt!=0)
			return dt;
		else
			return NOMAD.defaults.TIME_STEP;
	}

	public boolean isSyncronized() {
		return syncronized;
	}
	
	public double getAccelMax() {
		return accelMax;
	}


	public Double getCellSize() {
		return cellSize;
	}
	
	public void setSyncronized(boolean syncronized) {
		this.syncronized = syncronized;
	}
	
	public Coordinate getSystemOrigin(){
		return this.systemOrigin;
	}

	
}
