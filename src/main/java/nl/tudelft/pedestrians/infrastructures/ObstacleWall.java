/*
 * Reads a wall obstacle's name, colour, aW and sAW values, outline coordinates and height from nm6
 * parameter lists, using configured defaults for anything absent, then builds a polygon geometry
 * from the outline. The parsing constructor calls the superclass first and then setValues, while
 * the coordinate constructor takes the outline directly.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

public class ObstacleWall extends NomadObstacle {

	private static final long serialVersionUID = -4000462138515223267L;

	public ObstacleWall(String parentName,
				   ArrayList<String> parentValue,
				   String childName,
				   ArrayList<String> childValue,
				   int i) {
		super(parentName, parentValue, childName, childValue, i);
		setValues(parentName, parentValue, childName, childValue, i);
	}

	
	private void setValues(String parentName, ArrayList<String> parentValue, String childName,
			   ArrayList<String> childValue, int i) throws RuntimeException {
		// The default name carries the index, so wall 3 without a name becomes obstacleWall_3.
		setName(ReadNm6Parameters.readString("name", "obstacleWall_" + i, childValue, parentValue, parentName,
				childName));
		setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.OBSTACLE_WALL, childValue, parentValue,
				parentName, childName));
		// Math.abs keeps aW and sAW non-negative, so a value of -2.0 in the file is stored as 2.0.
		setAW(Math.abs(ReadNm6Parameters.readDoubleSilently("aW", NOMAD.defaults.AW_OBSTACLES, childValue, parentValue, parentName, childName)));
		setSAW(Math.abs(ReadNm6Parameters.readDoubleSilently("sAW", NOMAD.defaults.SW_OBSTACLES, childValue, parentValue, parentName,	childName)));
		coordinates = ReadNm6Parameters.readCoordinates("coordinates_List", new ArrayList<Coordinate>(), childValue,
				parentValue, parentName, childName);
		// A wall with no height given gets 0.5.
		height = ReadNm6Parameters.readFloatSilently("height", 0.5f, childValue, parentValue, parentName, childName);
		setIndex(i);
	}

	/**
	 * No parameters are read here, so colour, aW, sAW, height and index are not set by this class.
	 */
	public ObstacleWall(String name, int[] floorSections, ArrayList<Coordinate> coordinates) {
		super(coordinates, name, floorSections);
	}

	@Override
	public void initialise(int level) {
		super.initialise(level);
	}

	@Override
	public int[] getDefaultColor() {
		// Grey is used when no wall colour default is configured.
		if (NOMAD.defaults.COLOURS.OBSTACLE_WALL == null)
			return NOMAD.defaults.COLOURS.GREY;
		else
			return NOMAD.defaults.COLOURS.OBSTACLE_WALL;
	}

	@Override
	public void initialiseGeometry() {
		geometry = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
	}

	@Override
	public void setupNewSimulation() {

	}

	@Override
	public void step(int timeCounter) {

	}
}
