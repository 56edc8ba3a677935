/*
 * Type-safe enumeration of activity kinds: the private constructor means only the six constants
 * below exist, and each prints its name through toString.
 */
package nl.tudelft.pedestrians.activities;

public class ActivityTypes {
	private final String name;

	private ActivityTypes(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	
	/**
	 * No other instances can be made, so two values can be compared with ==.
	 */
	public static final ActivityTypes BASIC_ACTIVITY = new ActivityTypes("BasicActivity");
	public static final ActivityTypes BASIC_ACTIVITY_WITH_QUEUE = new ActivityTypes("BasicActivityWithQueue");
	public static final ActivityTypes WAIT_ACTIVITY = new ActivityTypes("WaitActivity");
	public static final ActivityTypes FOLLOW_PEDESTRIAN_ACTIVITY = new ActivityTypes("FollowPedestrianActivity");
	public static final ActivityTypes TOWARDS_INFRASTRUCTURE_ACTIVITY = new ActivityTypes("TowardsInfrastructureActivity");
	public static final ActivityTypes EXIT_ACTIVITY = new ActivityTypes("ExitActivity");
	
}
