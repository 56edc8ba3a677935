package nl.tudelft.pedestrians.collection;

import java.util.Comparator;

import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;

/**
 * Orders trajectory points by pedestrian id, lowest first.
 */
public class ComparatorTrajectoryID implements Comparator<PedTrajectoryPoint> {

	@Override
	public int compare(PedTrajectoryPoint p1, PedTrajectoryPoint p2) {
		return Integer.compare(p1.getPedId(), p2.getPedId());
	}
}
