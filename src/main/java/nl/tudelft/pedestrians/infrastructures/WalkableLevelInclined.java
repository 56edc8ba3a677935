package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

/**
 * Sloped walkable level. It adds no state or behaviour, so both constructors pass their arguments
 * straight to WalkableLevel.
 */
public class WalkableLevelInclined extends WalkableLevel {

	private static final long serialVersionUID = 1687235743377741295L;

	public WalkableLevelInclined(String geometry, ArrayList<String> directions, String id, ArrayList<String> connections,
			int elevation) {
		super(geometry, directions, id, connections, elevation);
	}

	public WalkableLevelInclined(ArrayList<Coordinate> points, String id, int[] nodeIds, int elevation) {
		super(points, id, nodeIds, elevation);
	}

}
