/*
 * Declares an empty public class that has no fields or methods.
 */
package nl.tudelft.pedestrians.gui;

public class ReadInterfaceParameters {
}
