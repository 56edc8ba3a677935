/*
 * Type-safe set of agent kinds, each printing as its label; PEDESTRIAN is the only one defined.
 */
package nl.tudelft.pedestrians.agents;

public class AgentTypes {
	
	private final String name;
	
	private AgentTypes(String name) {
		this.name = name;
	}

	public String toString() {
	   return this.name;
	}
	
	public static final AgentTypes PEDESTRIAN = new AgentTypes("Pedestrian");

}
