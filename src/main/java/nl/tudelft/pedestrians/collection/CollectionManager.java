package nl.tudelft.pedestrians.collection;

import java.util.Comparator;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Holds the comparators shared by the model. The instance is made at project load by start, or
 * on first use when no load made it (batch and calibration runs).
 */
public class CollectionManager {

	private static CollectionManager collectionManager;

	// longest geometry first
	private final Comparator<Geometry> lengthComparator = new Comparator<Geometry>() {
		@Override
		public int compare(Geometry g1, Geometry g2) {
			return Double.compare(g2.getLength(), g1.getLength());
		}
	};

	public static void start() {
		collectionManager = new CollectionManager();
	}

	public static CollectionManager getCollectionManager() {
		if (collectionManager == null)
			start();
		return collectionManager;
	}

	public Comparator<Geometry> getLengthComparator() {
		return lengthComparator;
	}
}
