package nl.tudelft.pedestrians.main;

import java.util.Date;
import java.util.GregorianCalendar;

import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Simulation clock in internal integer units of 1/10000 s, so time steps add up without
 * floating-point drift.
 */
public class SimulationTime {

	private int start;
	private int current;
	private int end;
	private int step;

	/** constants expressed in internal time units */
	public static final int ONE_SECOND = convertSeconds(1);
	public static final int ONE_MINUTE = convertMinutes(1);
	public static final int ONE_HOUR = convertHours(1);
	public static final int ONE_DAY = convertDays(1);
	
	/** constructor */
	public SimulationTime() {
		initStaticFields();
	}
	
	// this must not be static !!
	private void initStaticFields() {
		// TODO: execute method accessed from overwritten fields in derived class(doLater)
		// do not overwrite those fields at the moment
	}

	public void setUpNewSimulation(double firstTime, double lastTime,
			double step) {
		this.start = convertSeconds(firstTime);
		this.current = convertSeconds(firstTime);
		this.step = convertSeconds(step);
		this.end = convertSeconds(lastTime);

		initStaticFields();
	}

	// TODO: make this method throw an exception if step size is too big
	public void step() {
		// No check against end: a step that overshoots still moves current past end.
		this.current += step;
	}

	public int getStartTime() {
		return start;
	}

	public int getCurrentTime() {
		return current;
	}

	public double getCurrentTimeSeconds() {
		return convertSimTime(current);
	}

	public int getEndTime() {
		return end;
	}

	public void setEndTime(int endTime) {
		this.end = endTime;
	}

	public int getTimeStep() {
		return step;
	}

	public double getTimeStepSeconds() {
		return convertSimTime(step);
	}

	public boolean reachedEndTime() {
		// Uses >= so a clock that steps past end counts as finished, not only an exact hit.
		return current >= end;
	}

	/** conversion methods from user input (seconds, minutes, etc..) to internal time (1/10000 s) */
	public static int convertDays(double x) {
		return convertHours(x * 24);
	}

	public static int convertHours(double x) {
		return convertMinutes(x * 60);
	}

	public static int convertMinutes(double x) {
		return convertSeconds(x * 60);
	}

	/**
	 * Truncates toward zero, so 0.00019 s gives 1 unit. Values beyond about 214748 s hit the int
	 * limit, because the double-to-int cast clamps at Integer.MAX_VALUE.
	 */
	public static int convertSeconds(double x) {
		return (int) (x * NOMAD.SIMULATION_TIME_PER_SECOND);
	}

	public static double convertSimTime(int sim_time) {
		return (double) (sim_time) / NOMAD.SIMULATION_TIME_PER_SECOND;
	}
	
	public void setCurrent(int current){
		this.current = current;
	}
	
	/** calculate time span between given two calendar times */
	public static long getElapsedSeconds(GregorianCalendar startTime,GregorianCalendar endTime){
		Date startDate = startTime.getTime();
		Date endDate = endTime.getTime();
		long difference = Math.abs(endDate.getTime() - startDate.getTime());
		difference /= 1000;
		return difference;
	}
	
	public static long getMilliseconds(GregorianCalendar time){
		Date date = time.getTime();
		return date.getTime();
	}
	


	
}
