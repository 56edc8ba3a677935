package nl.tudelft.pedestrians.infrastructures;

/**
 * Base class which collects other NomadInfrastructures
 * 
 */
public abstract class InfrastructureCollection extends NomadInfrastructure {

	// ==================================================================================================================================
	// Attributes

	private static final long serialVersionUID = 5129856182340846975L;

	/**
	 * Numerical index for this InfrastructureCollection
	 */
	private int index;

	/** Name of the NomadLevel that this InfrastructureCollection belongs to */
	protected String levelName;

	/**
	 * Set via setLevel. Nothing here keeps it consistent with levelName.
	 */
	protected NomadLevel level;

	// ==================================================================================================================================
	// Methods

	@Override
	public void initialise(int time) {
		// Goes straight to the infrastructure-level initialisation; collections build no geometry
		// of their own.
		super.initialiseInfrastructure(time);
	}

	// Getters and setters

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public NomadLevel getLevel() {
		return level;
	}

	public void setLevel(NomadLevel level) {
		this.level = level;
	}
}
