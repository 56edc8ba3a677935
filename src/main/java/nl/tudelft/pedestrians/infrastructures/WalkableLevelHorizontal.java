/*
 * Horizontal walkable level that adds nothing to WalkableLevel: both constructors pass their
 * arguments straight through.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

/**
 * <b>WalkableLevelHorizontal</b> - A horizontal {@link WalkableLevel}.
 */
public class WalkableLevelHorizontal extends WalkableLevel {

	private static final long serialVersionUID = -6929469509592270184L;

	public WalkableLevelHorizontal(String name, ArrayList<String> nameValues, String typeName, ArrayList<String> typeValues,
			int index) {
		super(name, nameValues, typeName, typeValues, index);
	}

	/**
	 * Coordinate-list constructor; the coordinates, name, index and level go to WalkableLevel
	 * unchanged.
	 */
	public WalkableLevelHorizontal(ArrayList<Coordinate> COORDINATES, String name, int[] index, int currentLevel) {
		super(COORDINATES, name, index, currentLevel);
	}

}
