/*
 * Parses one six-column semicolon row of experiment data (time, pedestrian id, x, y, group,
 * reliability) and can derive a velocity from an earlier row.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import java.util.ArrayList;

import nl.tudelft.pedestrians.utils.ParsingUtils;

public class PedTrajectoryPoints_Exp {
	protected double time;
	protected int pedId;
	protected double x;
	protected double y;
	protected double z;
	
	protected double V0x;
	protected double V0y;
	protected double V0z;
	
	protected double vx;
	protected double vy;
	protected double vz;
	
	protected double group;
	protected double reliability;
	
	/**
	 * Parse errors and short rows are not caught here and propagate to the caller; z is fixed to
	 * 0, and V0x to V0z stay 0.
	 */
	public PedTrajectoryPoints_Exp(String aLine, int aFrameRate) {
			ArrayList<String> processedLine = ParsingUtils.eliminateOnlyOneSeparator(aLine, ";");

			time = Double.parseDouble(processedLine.get(0));
			pedId = Integer.parseInt(processedLine.get(1));
			x = Double.parseDouble(processedLine.get(2));
			y = Double.parseDouble(processedLine.get(3));
			z = 0;
			group = Double.parseDouble(processedLine.get(4));
			reliability = Double.parseDouble(processedLine.get(5));
	}
	
	/**
	 * Backward difference (x minus the previous x) divided by (time minus the previous time): x
	 * going from 3.0 to 3.4 over 0.2 s gives 2.0. Equal times yield Infinity or NaN.
	 */
	public void setSpeeds (PedTrajectoryPoints_Exp previousRecord) {
		double deltaT = this.time - previousRecord.time;
		
		vx = (x-previousRecord.x)/deltaT;
		vy = (y-previousRecord.y)/deltaT;
		vz = (z-previousRecord.z)/deltaT;
	}

	public double getTime() {
		return time;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int getPedId() {
		return pedId;
	}
}
