package nl.tudelft.pedestrians.demand;

import java.io.Serializable;

/**
 * An activity of an activity pattern with the fraction of the pedestrians that perform it.
 */
public class ActivityDemand implements Serializable {

	private static final long serialVersionUID = 2958316634871604225L;

	private double percentage;
	private String name;

	public ActivityDemand(double percentage, String activityName) {
		this.percentage = percentage;
		this.name = activityName;
	}

	public double getPercentage() {
		return percentage;
	}

	public String getName() {
		return name;
	}
}
