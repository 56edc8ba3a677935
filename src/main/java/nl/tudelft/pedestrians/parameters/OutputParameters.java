/*
 * Holds the output cell size, falling back to the default whenever the stored value is 0.0.
 */
package nl.tudelft.pedestrians.parameters;

import java.io.Serializable;

public class OutputParameters implements Serializable{

	private static final long serialVersionUID = 1321133828007280106L;
	private double outputCellSize;
	
	public OutputParameters(){
		initCreated();
	}
	
	/**
	 * Zero counts as unset, so an explicit 0.0 is also replaced by the default.
	 */
	public void initCreated(){
		if (outputCellSize==0.0)
			outputCellSize = NOMAD.defaults.OUTPUT_CELL_SIZE;
	}
	
	public double getOutputCellSize() {
		return outputCellSize;
	}
	
	public void setOutputCellSize(double outputCellSize) {
		this.outputCellSize = outputCellSize;
	}
	
	
}
