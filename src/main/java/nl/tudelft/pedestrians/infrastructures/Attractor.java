/*
 * Builds an attractor from parameter-file lines: the constructor lets the superclass read its
 * common fields, then reads a name, a colour, an attraction value kept within -1 to 1, a numeric
 * index and a coordinate list, each falling back to a default when its key is absent. The geometry
 * is a polygon without holes over those coordinates, and the object does nothing during setup or
 * stepping.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * This class defines an attractor, a place whose coordinates represent an
 * attraction for pedestrians.
 * 
 */

public class Attractor extends InfrastructureObject {

	/**
	 * Clamped to the range -1 to 1 when read from file, but setAttraction stores any value
	 * unchanged.
	 */
	double attraction;

	double index;

	// ==================================================================================================================================
	// Constructors

	private static final long serialVersionUID = -6371212479107153630L;

	public Attractor(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) {
		super(fileName, fileLines, defaultsName, defaultsLines, number);
		setValues(fileName, fileLines, defaultsName, defaultsLines, number);
	}

	// ==================================================================================================================================
	// Methods

	private void setValues(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) throws RuntimeException {
		this.setName(ReadNm6Parameters.readString("name", "attractor_" + number, defaultsLines, fileLines, fileName,
				defaultsName));
		this.setColour(ReadNm6Parameters.readColour("colour", new int[] { 50, 50, 50 }, defaultsLines, fileLines,
				fileName, defaultsName));
		// A missing key gives 0.0, and out-of-range values are clipped, so 1.7 becomes 1.0, -3
		// becomes -1.0 and 0.4 stays 0.4.
		this.attraction = initAttraction(ReadNm6Parameters.readDouble("attraction", 0.0, defaultsLines, fileLines,
				fileName, defaultsName));
		this.index = number;
		this.coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(),
				defaultsLines, fileLines, fileName, defaultsName);
	}

	private double initAttraction(Double value) {
		if (value > 1) {
			value = 1.0;
		}
		if (value < -1) {
			value = -1.0;
		}
		return value;
	}

	@Override
	public int[] getDefaultColor() {
		return NOMAD.defaults.COLOURS.WHITE;
	}

	@Override
	public void initialise(int time) {
		super.initialise(time);
	}

	@Override
	public void initialiseGeometry() {
		// Runs from InfrastructureObject.initialise after each coordinate has been snapped by the
		// precision model.
		geometry = JTSUtils.createJTSPolygonWithoutHoles(this.coordinates);
	}

	@Override
	public void setupNewSimulation() {
	}

	@Override
	public void step(int time) {
	}

	// Getter and setter:
	public double getAttraction() {
		return attraction;
	}

	public void setAttraction(double newValue) {
		attraction = newValue;
	}
}
