/*
 * Declares an empty interface with no methods or constants.
 */
package nl.tudelft.pedestrians.congestion;

public interface NomadCongestion {
}
