/*
 * Provides a fixed set of infrastructure type constants in the typesafe-enum style. The
 * constructor is private and is called only by the four static fields, so these are the only
 * instances and can be compared by identity, while toString returns each label.
 */
package nl.tudelft.pedestrians.infrastructures;

/**
 * Infrastructure types
 */
public class InfrastructureTypes {

	// ==================================================================================================================================
	// Attributes
	private final String name;

	// ==================================================================================================================================
	// Constructor

	private InfrastructureTypes(String name) {

		this.name = name;
	}

	// ==================================================================================================================================
	// Methods

	@Override
	public String toString() {
		return name;
	}

	// ==================================================================================================================================
	// Static attributes

	public static final InfrastructureTypes NOMAD_WALKABLE = new InfrastructureTypes("NomadWalkable");

	public static final InfrastructureTypes NOMAD_DESTINATION = new InfrastructureTypes("NomadDestination");

	public static final InfrastructureTypes NOMAD_OBSTACLE = new InfrastructureTypes("NomadObstacle");

	/**
	 * The label is Origin, without the Nomad prefix that the other three use.
	 */
	public static final InfrastructureTypes NOMAD_ORIGIN = new InfrastructureTypes("Origin");

}
