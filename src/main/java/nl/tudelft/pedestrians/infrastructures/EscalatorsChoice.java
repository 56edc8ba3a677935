/*
 * Configures a walkable position choice whose candidates are escalators named in the parameter
 * file. After the superclass constructor runs, setValues reads a name, the list of escalator
 * names, a list of doubles into the inherited distributionList and the level coordinates, each
 * defaulting to an empty value when its key is missing.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

/**
 * Position choice whose targets are Escalators, chosen according to a
 * distribution list.
 */
public class EscalatorsChoice extends NomadPositionChoiceWalkable {

	// ==================================================================================================================================
	// Attributes

	private static final long serialVersionUID = 7267954529109532320L;

	/**
	 * List of names of Escalators to choose among.
	 */
	protected ArrayList<String> escalatorsNames;

	// ==================================================================================================================================
	// Constructor
	public EscalatorsChoice(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) {

		// The superclass constructor runs first, so the values read in setValues are assigned last
		// and replace any the superclass set on the same fields.
		super(fileName, fileLines, defaultsName, defaultsLines, number);
		setValues(fileName, fileLines, defaultsName, defaultsLines, number);
	}

	// ==================================================================================================================================
	// Methods

	private void setValues(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) throws RuntimeException {
		name = ReadNm6Parameters.readString("name", "escalatorsChoice_" + number, defaultsLines, fileLines, fileName,
				defaultsName);
		// Escalator names and distribution values are read as two independent lists, so their
		// lengths come straight from the file.
		escalatorsNames = ReadNm6Parameters.readStringList("escalatorsList", new ArrayList<String>(),
				defaultsLines, fileLines, fileName, defaultsName);
		distributionList = ReadNm6Parameters.readDoubleList("distributionList",
				new ArrayList<Double>(), defaultsLines, fileLines, fileName, defaultsName);
		this.coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(),
				defaultsLines, fileLines, fileName, defaultsName);
	}
}
