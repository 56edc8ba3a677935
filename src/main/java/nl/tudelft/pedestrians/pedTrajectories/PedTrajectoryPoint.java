/*
 * Holds one sampled row of a pedestrian trajectory (time, id, position, the v0 values, velocity,
 * acceleration and status fields) and fills it from a text line in one of three layouts. In the
 * label-driven layout, values are requested by column label. The fixed semicolon layout is for
 * experiment data. The semicolon layout for simulation output uses its column count to decide
 * which trailing fields exist. Parsing happens in the constructors, which print and swallow any
 * exception, so a bad line yields a partly filled point. Once a trajectory is loaded, setSpeeds
 * and then setAcceleration derive motion from the preceding point by finite differences.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

public class PedTrajectoryPoint {
	protected double time;
	protected int pedId;
	
	protected double x;
	protected double y;	
	protected double z;
	
	protected double v0x;
	protected double v0y;
	protected double v0z;
	
	protected double vx;
	protected double vy;	
	protected double vz;
	
	protected double ax;
	protected double ay;
	protected double az;
	
	protected boolean inSimulation;
    protected String state;
    protected String pedType;
    protected int isolPed;
    protected int isolObs;	
    
	/**
	 * Parses a label-driven line and then shifts x and y by the given offsets; any exception is
	 * printed with the offending line, leaving the fields set before the failure and defaults for
	 * the rest.
	 */
	public PedTrajectoryPoint(String aLine, ArrayList<String> labelNames, double xDelta, double yDelta) {
		try {
			readPedLine(aLine, labelNames, xDelta, yDelta);
		} catch (Exception e) {
			System.out.println("Problem with the line:");
			System.out.println(aLine);
			e.printStackTrace();
		}
	}

	private void readPedLine(String aLine, ArrayList<String> labelNames, double xDelta, double yDelta) {		
		// Each read below passes a column label and a default value together with labelNames and
		// the split line.
		ArrayList<String> processedLine = ParsingUtils.eliminateAllSeparators(aLine);

		String id = "calibrationManager";

		// Math.abs makes the time non-negative; if the default -1.0 is returned, the time becomes
		// 1.0.
		time = Math.abs(ReadNm6Parameters.readDoubleSilently("time", -1.0, labelNames, processedLine, id, aLine));

		String idString =ReadNm6Parameters.readStringSilently("id", "Pedestrian_-1", labelNames, processedLine, id, aLine);
		// An id without "Pedestrian_" is parsed as a number and truncated, so "12.0" gives 12, and
		// inSimulation is left untouched. Otherwise the digits are taken after the 11-character
		// "Pedestrian_" or the 17-character "Pedestrian_SIMUL_" prefix at the start of the string:
		// "Pedestrian_42" gives 42 with inSimulation false, and "Pedestrian_SIMUL_7" gives 7 with
		// inSimulation true.
		if(idString.indexOf("Pedestrian_")<0) {
			pedId = (int) Double.parseDouble(idString);
		} else if (idString.indexOf("SIMUL_")<0) {
			inSimulation = false;
			pedId = Integer.parseInt(idString.substring(11));
		}else {
			inSimulation = true;
			pedId = Integer.parseInt(idString.substring(17));
		}

		// The v0x and v0y defaults are Double.MAX_VALUE, unlike v0z and every other numeric field,
		// whose defaults are 0.0 or -1.0.
		v0x = ReadNm6Parameters.readDoubleSilently("v0x", Double.MAX_VALUE, labelNames,processedLine, id, aLine);
		v0y = ReadNm6Parameters.readDoubleSilently("v0y", Double.MAX_VALUE, labelNames,processedLine, id, aLine);
		v0z = ReadNm6Parameters.readDoubleSilently("v0z", 0.0, labelNames,processedLine, id, aLine);

		x = ReadNm6Parameters.readDoubleSilently("x", -1.0, labelNames,processedLine, id, aLine);
		y = ReadNm6Parameters.readDoubleSilently("y", -1.0, labelNames,processedLine, id, aLine);
		z = ReadNm6Parameters.readDoubleSilently("z", 0.0, labelNames,processedLine, id, aLine);

		
		vx = ReadNm6Parameters.readDoubleSilently("vx", 0.0, labelNames,processedLine, id, aLine);
		vy = ReadNm6Parameters.readDoubleSilently("vy", 0.0, labelNames,processedLine, id, aLine);
		vz = ReadNm6Parameters.readDoubleSilently("vz", 0.0, labelNames,processedLine, id, aLine);

		ax = ReadNm6Parameters.readDoubleSilently("ax", 0.0, labelNames,processedLine, id, aLine);
		ay = ReadNm6Parameters.readDoubleSilently("ay", 0.0, labelNames,processedLine, id, aLine);
		az = ReadNm6Parameters.readDoubleSilently("az", 0.0, labelNames,processedLine, id, aLine);
		
		state = ReadNm6Parameters.readStringSilently("state", "-1.0", labelNames,processedLine, id, aLine);
		pedType = ReadNm6Parameters.readStringSilently("pedType", "-1.0", labelNames,processedLine, id, aLine);
		isolPed = ReadNm6Parameters.readIntegerSilently("isolPed", -1, labelNames,processedLine, id, aLine);
		isolObs = ReadNm6Parameters.readIntegerSilently("isolObs", -1, labelNames,processedLine, id, aLine);

		// The offsets are applied after reading, so a default x of -1.0 is shifted too; for
		// example, x = 2.5 with xDelta = 1.0 is stored as 3.5.
		x = x + xDelta;
		y = y + yDelta;
	}

	/**
	 * Backward finite difference against the previous point: x moving from 1.0 to 1.5 while time
	 * goes from 2.0 to 2.1 gives vx = 5.0. The argument is the same pedestrian's earlier sample;
	 * equal times divide by zero in double arithmetic and yield Infinity or NaN, not an exception.
	 */
	public void setSpeeds (PedTrajectoryPoint previousPointInArray) {
		double deltaT = this.time - previousPointInArray.time;

		vx = (x-previousPointInArray.x)/deltaT;
		vy = (y-previousPointInArray.y)/deltaT;
		vz = (z-previousPointInArray.z)/deltaT;
	}

	/**
	 * Uses the vx, vy and vz already stored on both points, so those must be current on this point
	 * and its predecessor, typically through setSpeeds. Each component is the velocity change over
	 * the time step, rounded to four decimals; for example, vx going from 5.0 to 6.0 over 0.1
	 * gives 10.0.
	 */
	public void setAcceleration(PedTrajectoryPoint previousPointInArray) {
		// a = dv/dt
		double deltaV_x=vx-previousPointInArray.vx;
		double deltaV_y=vy-previousPointInArray.vy;
		double deltaV_z=vz-previousPointInArray.vz;

		double deltaT = this.time - previousPointInArray.time;

		ax = MathUtils.round4Decimals(deltaV_x/deltaT);
		ay = MathUtils.round4Decimals(deltaV_y/deltaT);
		az = MathUtils.round4Decimals(deltaV_z/deltaT);
	}

	/**
	 * Chooses the fixed semicolon layout: simulation output when the flag is true, experiment data
	 * otherwise. A null flag throws on unboxing inside the try and is reported like a parse error.
	 */
	public PedTrajectoryPoint(Boolean inSimulation, String aLine, ArrayList<String> labelNames) {		
		try {
			if(inSimulation) {
				readSimulationLine(aLine, labelNames);
			}else {
				readExperimentLine(aLine, labelNames);
			}
		} catch (Exception e) {
			System.out.println("Problem with the line:");
			System.out.println(aLine);
			e.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its Java default of zero, false or null.
	 */
	public PedTrajectoryPoint() { }



	/**
	 * Copies the position, v0, velocity, acceleration and status fields; time, pedId and
	 * inSimulation are not copied and stay at 0, 0 and false.
	 */
	public PedTrajectoryPoint(PedTrajectoryPoint anOtherLine) {
		this.v0x = anOtherLine.v0x;
		this.v0y = anOtherLine.v0y;
		this.v0z = anOtherLine.v0z;
		
		this.x = anOtherLine.x;
		this.y = anOtherLine.y;
		this.z = anOtherLine.z;

		this.vx = anOtherLine.vx;
		this.vy = anOtherLine.vy;
		this.vz = anOtherLine.vz;

		this.ax = anOtherLine.ax;
		this.ay = anOtherLine.ay;
		this.az = anOtherLine.az;

		this.state = anOtherLine.state;
		this.pedType = anOtherLine.pedType;
		this.isolPed = anOtherLine.isolPed;
		this.isolObs = anOtherLine.isolObs;
	}


	private void readExperimentLine(String aLine, ArrayList<String> labelNames ) {
		// Experiment rows are read as time;id;x;y, and any further columns are not read. z is
		// fixed to 0, and velocity and acceleration stay 0 until derived.
		ArrayList<String> processedLine = ParsingUtils.eliminateOnlyOneSeparator(aLine, ";");

		time = Double.parseDouble(processedLine.get(0));
		pedId = Integer.parseInt(processedLine.get(1));

		x = Double.parseDouble(processedLine.get(2));
		y = Double.parseDouble(processedLine.get(3));
		z = 0;
	}


	private void readSimulationLine(String aLine, ArrayList<String> labelNames ) {
		ArrayList<String> processedLine = ParsingUtils.eliminateOnlyOneSeparator(aLine, ";");

		time = Double.parseDouble(processedLine.get(0));
		// Uses the same id prefixes as the label-driven reader, but here every id must start with
		// "Pedestrian_", because the 11-character cut is applied whenever "SIMUL_" is absent.
		if(processedLine.get(1).indexOf("SIMUL_")<0) {
			inSimulation = false;
			pedId = Integer.parseInt(processedLine.get(1).substring(11));
		}else {
			inSimulation = true;
			pedId = Integer.parseInt(processedLine.get(1).substring(17));
		}

		//the number of columns decides which optional fields are present
		if(processedLine.size()>=15) {
			// With fifteen or more columns the layout is time, id, v0 at 2 to 4, position at 5 to
			// 7, velocity at 8 to 10, then state, pedType, and isolPed and isolObs parsed as
			// integers.
			v0x=Double.parseDouble(processedLine.get(2));
			v0y=Double.parseDouble(processedLine.get(3));
			v0z=Double.parseDouble(processedLine.get(4));

			x=Double.parseDouble(processedLine.get(5));
			y=Double.parseDouble(processedLine.get(6));
			z=Double.parseDouble(processedLine.get(7));
			
			vx=Double.parseDouble(processedLine.get(8));
			vy=Double.parseDouble(processedLine.get(9));
			vz=Double.parseDouble(processedLine.get(10));

			state=processedLine.get(11);
			pedType = processedLine.get(12);
			isolPed=Integer.parseInt(processedLine.get(13));
			isolObs=Integer.parseInt(processedLine.get(14));
		}else if(processedLine.size()>=13) {
			// With thirteen or fourteen columns the layout is the same through pedType, and
			// isolPed and isolObs keep their current values, which are 0 on a fresh point.
			v0x=Double.parseDouble(processedLine.get(2));
			v0y=Double.parseDouble(processedLine.get(3));
			v0z=Double.parseDouble(processedLine.get(4));

			x=Double.parseDouble(processedLine.get(5));
			y=Double.parseDouble(processedLine.get(6));
			z=Double.parseDouble(processedLine.get(7));
			
			vx=Double.parseDouble(processedLine.get(8));
			vy=Double.parseDouble(processedLine.get(9));
			vz=Double.parseDouble(processedLine.get(10));

			state=processedLine.get(11);
			pedType = processedLine.get(12);
		}else {
			// With fewer than thirteen columns the line must still hold at least twelve, reaching
			// state at index 11, or get throws and the constructor reports the line; pedType stays
			// null.
			v0x=Double.parseDouble(processedLine.get(2));
			v0y=Double.parseDouble(processedLine.get(3));
			v0z=Double.parseDouble(processedLine.get(4));

			x=Double.parseDouble(processedLine.get(5));
			y=Double.parseDouble(processedLine.get(6));
			z=Double.parseDouble(processedLine.get(7));

			vx=Double.parseDouble(processedLine.get(8));
			vy=Double.parseDouble(processedLine.get(9));
			vz=Double.parseDouble(processedLine.get(10));

			state=processedLine.get(11);
		}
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

	public double getZ() {
		return z;
	}

	public double getVx() {
		return vx;
	}

	public double getVy() {
		return vy;
	}

	public double getVz() {
		return vz;
	}

	public boolean isInSimulation() {
		return inSimulation;
	}

	public int getPedId() {
		return pedId;
	}

	public String getState() {
		return state;
	}
	public String getPedType() {
		return pedType;
	}

	public double getV0x() {
		return v0x;
	}

	public double getV0y() {
		return v0y;
	}

	public double getV0z() {
		return v0z;
	}

	public void setPedId(int pedId) {
		this.pedId = pedId;
	}

	public double getAx() {
		return ax;
	}

	public void setAx(double ax) {
		this.ax = ax;
	}

	public double getAy() {
		return ay;
	}

	public void setAy(double ay) {
		this.ay = ay;
	}

	public double getAz() {
		return az;
	}

	public void setAz(double az) {
		this.az = az;
	}

	/**
	 * Position setters do not refresh velocities, so setSpeeds must be run again on this point and
	 * on its successor if their speeds depend on the changed value.
	 */
	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public void setVx(double vx) {
		this.vx = vx;
	}

	public void setVy(double vy) {
		this.vy = vy;
	}

	public void setVz(double vz) {
		this.vz = vz;
	}

}
