package nl.tudelft.pedestrians.activities;

/**
 * Marker interface for internal activities.
 */
public interface InternalInterface {
}
