package nl.tudelft.pedestrians.infrastructures;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Base of all infrastructure. initialise runs once per level, setupNewSimulation runs before each
 * run, and step runs every time step.
 */
public abstract class NomadInfrastructure implements Serializable {

	private static final long serialVersionUID = -4201907081021437231L;
	/**
	 * uniqueId and levelId are not serialised and are reassigned by initialiseInfrastructure.
	 */
	protected transient int uniqueId;

	protected transient int levelId;
	protected String name;
	protected boolean visible = true;

	/**
	 * Initialises the object for the given level.
	 * 
	 * @param levelId
	 */
	public abstract void initialise(int levelId);

	/**
	 * Specific initialisation steps for each of the subclasses.
	 */
	public abstract void setupNewSimulation();

	/**
	 * Every step of the simulation there are some processes that might need to be executed by each of the objects. (i.e. door status).
	 */
	public abstract void step(int sim);

	/**
	 * Constructor for objects read from an input file.
	 */
	public NomadInfrastructure(String sectionName, ArrayList<String> sectionParameters, String fileName, ArrayList<String> lines, int index) {
		this.setVisible(ReadNm6Parameters.readBooleanSilently("visible", true, lines, sectionParameters, sectionName, fileName));
	}

	/**
	 * Constructor for objects not read from an input file.
	 */
	public NomadInfrastructure() {
	}

	/**
	 * Initialises the level, the unique identification number and, if missing, the name.
	 * 
	 * @param levelId
	 */
	public void initialiseInfrastructure(int levelId) {
		this.levelId = levelId;
		this.uniqueId = NomadModel.model.infrastructureManager.calcUniqueId();
		// A missing or empty name becomes the last '.'-separated part of the class's toString plus
		// the level. For example, "class a.b.NomadDetector" on level 2 becomes "NomadDetector_2".
		if (this.name == null || this.name.contentEquals("")) {
			ArrayList<String> nameParts = ParsingUtils.eliminateOneSeparator(this.getClass().toString(), ".");
			String lastPart = nameParts.get(nameParts.size() - 1);
			this.setName(lastPart + "_" + levelId);
		}
	}

	/**
	 * Name of the object It is used to identify each object.
	 * 
	 * @param name
	 *            of the object
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getUniqueId() {
		return this.uniqueId;
	}

	public int getLevelId() {
		return levelId;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
