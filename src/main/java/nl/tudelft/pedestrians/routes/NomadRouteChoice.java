/*
 * Defines one level's route choice: a grid of cells holding a walking-cost field and desired
 * speeds for each destination. The manager calls run on every level, then makeCells and
 * initDestinations; for each destination it calls setupParametersLevel on the owning level and
 * setupParameters on all levels, iterates the cost field until the error settles, derives cell
 * costs and speeds, serializes the result and restores walking costs, then calls disposeData and
 * setCalculated(true).
 */
package nl.tudelft.pedestrians.routes;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.collection.GridCell;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;

/**
 * Route choice of a level: cost field and desired speeds towards the destinations
 */
public interface NomadRouteChoice {
	public int getDestinationIndex();

	public double getCost(Coordinate coordinate, int destinationIndex);

	public boolean containsCoordinate(Coordinate verifyCoordinate);

	public boolean containsCoordinate(double posX, double posY, double posZ);

	public void setCongestionCost(Coordinate coordinate, double congestionCost, int destination);

	/**
	 * The manager takes the largest value over all levels as the scale for exported cost images.
	 */
	public double getMaximumCost();

	public void run();

	public void initLoaded();

	public void setupNewSimulation();

	public GridCell[] getCells();

	public GridCell getCell(int key);

	public GridCell getCell(Coordinate coordinate);

	public int getKey(Coordinate coordinate);

	public float[] getCostMatrix();

	public int[] getKeys();

	public ArrayList<Integer> getInfrastructureKeysMin(InfrastructureObject inf);

	public ArrayList<Integer> getInfrastructureKeysMax(InfrastructureObject inf);

	public ArrayList<GridRouteCell> getInfrastructureCells(InfrastructureObject inf);

	public Vector3f getDesiredSpeed(Coordinate coordinate, int destination);

	public float[] getDesiredSpeed(double[] coordinates, int destination);

	public boolean serializeAll();

	/**
	 * cost calculations functions*
	 */
	public void stepCostField();

	/**
	 * Called right after stepCostField on each level every iteration; setDestinationCosts then
	 * runs only on the level owning the current destination.
	 */
	public void stepCostConnectors();

	public void setupParametersLevel(NomadDestination destination);

	public void setupParameters(NomadDestination destination);

	public boolean isCalculated();

	/**
	 * When route choices are read back from a stream, those not marked calculated are dropped.
	 */
	public void setCalculated(boolean calculated);

	public double getMinCost(ArrayList<Integer> listkeys, int destination);

	public GridRouteCell getCellWithMinCost(ArrayList<Integer> listkeys, int destination);

	public void initDestinations();

	/**
	 * The manager sums this over all levels and stops once the sum, or its smoothed change (0.8
	 * old + 0.2 new), reaches the configured minimum, or the iteration limit is hit.
	 */
	public double calculateError();

	public void compactLists();

	public float getCellsLength();

	public void setDestinationCosts();

	public void updateCellCosts();

	public void calculateCellSpeeds();

	public void serializeDestinationRoute(NomadDestination destination);

	public void restoreWalkingCosts(NomadDestination destination);

	public void disposeData();

	public void makeCells();

	public Vector3f getDesiredSpeed(double posX, double posY, int destination);

}
