/*
 * Declares FlowsProbe as an empty public class with no fields or methods.
 */
package nl.tudelft.pedestrians.io;

public class FlowsProbe
{
}
