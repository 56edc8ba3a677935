package nl.tudelft.pedestrians.demand;

import nl.tudelft.pedestrians.agents.Pedestrian;

/**
 * Pairs a pedestrian with the integer time at which it enters the simulation; the pedestrian is
 * kept by reference.
 */
public class PedestrianPattern {

	
	private Pedestrian pedestrian;
	private int timeToEnterSim;
	
	public PedestrianPattern(int timeToEnterSim, Pedestrian pedestrian){
		this.pedestrian = pedestrian;
		this.timeToEnterSim=timeToEnterSim;
		
	}

	/**
	 * @return the timeToEnterSim
	 */
	public int getTimeToEnterSim() {
		return timeToEnterSim;
	}

	/**
	 * @param timeToEnterSim the timeToEnterSim to set
	 */
	public void setTimeToEnterSim(int timeToEnterSim) {
		this.timeToEnterSim = timeToEnterSim;
	}

	/**
	 * @return the ped
	 */
	public Pedestrian getPedestrian() {
		return pedestrian;
	}

	/**
	 * @param ped the ped to set
	 */
	public void setPedestrian(Pedestrian ped) {
		this.pedestrian = ped;
	}
	
	
}
