/*
 * Walkable level subtype for sloped areas that adds no state or behaviour of its own; both
 * constructors pass their arguments unchanged to WalkableLevel, and WalkableLevelStair builds on
 * it.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

public class WalkableLevelInclined extends WalkableLevel {

	private static final long serialVersionUID = 1687235743377741295L;

	public WalkableLevelInclined(String name, ArrayList<String> nameValues, String typeName, ArrayList<String> typeValues,
			int index) {
		super(name, nameValues, typeName, typeValues, index);
	}

	public WalkableLevelInclined(ArrayList<Coordinate> coordinates, String name, int[] index, int currentLevel) {
		super(coordinates, name, index, currentLevel);
	}

}
