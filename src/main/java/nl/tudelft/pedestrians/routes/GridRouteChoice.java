package nl.tudelft.pedestrians.routes;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Polygon;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.collection.GridCell;
import nl.tudelft.pedestrians.collection.GridStructureObject;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.Attractor;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.infrastructures.Turnstile;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.position.GridPositionCell;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.IOUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.SerializationUtils;

/**
 * Grid-based route choice.
 * Use this class as the type for java objects holding serialized grid-based route maps.
 *
 */
public class GridRouteChoice extends GridStructureObject<GridRouteCell> implements NomadRouteChoice, Runnable, Externalizable {

	public final static float WALKING_COST_STAIR  = 10f;
	public final static float WALKING_COST_NORMAL = 1f;

	private static float DTT; // components of the walking cost function
	private static float C3; 
	private static float ETA; 
	private static float NU;
	private static float SPEEDS;
	public static float MIN_WALKING_COST; // minimum walking cost of a cell
	public static float MAX_WALKING_COST; // cost of the cells where people cannot walk


	private NomadLevel level;
	private ArrayList<NomadDestination> destinationsInLevel;
	private int destinationIndex;

	/** Max cost of route to destination */
	public float maximumCost;
	
	// matrices
	private float[] costMatrix;
	private float[] previousCostMatrix;
	private float[] obsCostMatrix;
	private float[] walkingCostsMatrix;
	/**
	 * Static, so one congestion matrix is shared by all levels.
	 */
	private static float[] congestionCostsMatrix; //shared
	
	private ArrayList<Float> serverWalkingCosts = new ArrayList<Float>();
	private ArrayList<Integer> serverKeys = new ArrayList<Integer>();

	/** Keys of the cells intersecting the walkable geometry */
	private int[] keys;

	// the following store the keys on this level & corresponding route choices on the connecting level, useful to swap levels
	private ArrayList<Integer> vConnectorIndexes = new ArrayList<Integer>(1);
	/**
	 * Entry i of each list belongs to entry i of vConnectorIndexes. The lists give the index and
	 * route choice of the neighbour at +x (fx), -x (bx), +y (fy) and -y (by).
	 */
	private ArrayList<Integer> vfxConnectorIndexes = new ArrayList<Integer>(1);
	private ArrayList<GridRouteChoice> vfxConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
	private ArrayList<Integer> vbxConnectorIndexes = new ArrayList<Integer>(1);
	private ArrayList<GridRouteChoice> vbxConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
	private ArrayList<Integer> vfyConnectorIndexes = new ArrayList<Integer>(1);
	private ArrayList<GridRouteChoice> vfyConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
	private ArrayList<Integer> vbyConnectorIndexes = new ArrayList<Integer>(1);
	private ArrayList<GridRouteChoice> vbyConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);

	private ArrayList<Integer> destinationKeys = new ArrayList<Integer>();
	private boolean isCalculated;

	/**
	 * Constructor
	 */
	public GridRouteChoice (NomadLevel level) {
		this.level = level;
		initConstants();
	}

	public GridRouteChoice () {
		initConstants();
	}

	/**
	 * Initialization of what is not strictly depending on the level
	 * This method will change from one level to the other but not from 
	 * one destination to the other for the same level
	 */
	@Override
	public void run() {

		this.initConstants();
		// Initialise the super class
		double discretisationRate = 1 / NomadModel.model.simParametersXML.getRouteChoicePars().getDiscretization(); 
		// The grid sizes are rounded up so the full level length and width fit in whole cells.
		super.initialisation(discretisationRate, (int) Math.ceil(level.getMaxLength()*discretisationRate), (int) Math.ceil(level.getMaxWidth()*discretisationRate));
		
		//Reduce the lists used
		this.compactLists();
	}

	/**
	 * Initialize the constants for the walking cost function
	 */
	private void initConstants() {
		// These are static, so every constructor and every run resets them for all instances.
		MAX_WALKING_COST = (float) NomadModel.model.infrastructureXML.getMaxWalkingExtension() * 100f;
		MIN_WALKING_COST = 0.01f;

		// components of the walking cost function
		DTT = (float) (NomadModel.model.simParametersXML.getRouteChoicePars().getDiscretization() /4.0);
		C3 = 3.0f;
		ETA = 0.001f; // exponential decay constant
		NU = 0.01f; // diffusion constant
		SPEEDS = 1.34f;//desired speed toward the exit
	}
	
	@Override
	public void compactLists() {
	}
	
	/**
	 * Initialize the list of destination on the level
	 */
	@Override
	public void initDestinations() {
		destinationsInLevel = new ArrayList<NomadDestination>(level.getDestinations().size());
		destinationsInLevel.addAll(level.getDestinations());
	}
	
	private void setupNextDestinationCells(NomadDestination D) {
		destinationKeys = this.getInfrastructureKeysMin(D);
		D.setRouteChoiceKeys(destinationKeys);
	}
	
	/**
	 * Get the keys covering the geometry of the object, lowering the required
	 * coverage until at least one key is found
	 */
	@Override
	public ArrayList<Integer> getInfrastructureKeysMin(InfrastructureObject destination) {
		// The required coverage is lowered in steps of 0.05 (1.0, 0.95, 0.90, and so on) until at
		// least one key is found, or none is found by zero coverage.
		final double MAX_COVERAGE = 1.0;
		double coverage = MAX_COVERAGE;
		ArrayList<Integer> keys = new ArrayList<Integer>();
		while (keys.isEmpty()) {
			keys = (getKeysWithCoverageOnGeometry(destination.getGeometry(), coverage));
			if (coverage <= 0) break;
			coverage -= 0.05;
		}
		return keys;
	}

	/**
	 * Get a subset of the keys which cover the geometry
	 * 
	 * @param destination
	 * @return
	 */
	@Override
	public ArrayList<Integer> getInfrastructureKeysMax(InfrastructureObject destination) {
		return getKeysOnGeometry(destination.getGeometry());
	}
	
	@Override
	public ArrayList<GridRouteCell> getInfrastructureCells(InfrastructureObject destination) {
		// Same coverage search as getInfrastructureKeysMin, returning the cells instead of their
		// keys.
		final double MAX_COVERAGE = 1.0;
		double coverage = MAX_COVERAGE;
		ArrayList<GridRouteCell> cells = new ArrayList<GridRouteCell>();
		while (cells.isEmpty()) {
			cells = (ArrayList<GridRouteCell>) getCellsWithCoverageOnGeometry(destination.getGeometry(), coverage);
			if (coverage <= 0) break;
			coverage -= 0.05;
		}
		return cells;
	}

	
	/**
	 * Restore the walking costs around the destination
	 */
	@Override
	public void restoreWalkingCosts(NomadDestination destination) {
		// Restore the server costs
		this.restoreServerCosts();
	}

	/**
	 * Restore server cost
	 */
	private void restoreServerCosts() {
		// Entry i of serverWalkingCosts belongs to key i of serverKeys.
		for (int i = 0; i < serverKeys.size(); i++) {
			walkingCostsMatrix[serverKeys.get(i)] = serverWalkingCosts.get(i);
		}
	}

	/**
	 * Copy the computed costs into the cells, including the cells bordering the connecting levels
	 */
	@Override
	public void updateCellCosts() {
		
		int nKeys = keys.length;
		this.maximumCost = 0;
		int index = -1;
		int subcompIndex = -1;
		float cost = 0;

		// The costs computed in previousCostMatrix are copied into the cells under the current
		// destination index. maximumCost tracks the largest value copied, including connector
		// neighbours.
		for(int i = 0; i <nKeys; i++) {
			cost = previousCostMatrix[keys[i]];
			GridRouteCell cell = cellsStructure.get(keys[i]);
			cell.setCost(cost,destinationIndex);
			if(cost > maximumCost) maximumCost = cost;
		}
		
		for(int i = 0; i < vConnectorIndexes.size(); i++) {
			
			int[] g = getCellCoordinateN(vConnectorIndexes.get(i), gridXSize);
			int x = g[0];
			int y = g[1];
			
			// A neighbour cell across a level connection takes its cost from the connected route
			// choice. If that neighbour cell does not exist yet, it is created so that the cost
			// can be stored.
			if(x+1 < gridXSize) {
				subcompIndex = this.vfxConnectorIndexes.get(i);
				cost = vfxConnectorRouteChoices.get(i).getPreviousCostMatrix()[subcompIndex];
				index = this.calculateCellIndexN(x+1, y);
				if(!cellsStructure.containKey(index)) {
					cellsStructure.put(index, new GridRouteCell(x+1, y, 0f));
				}
				cellsStructure.get(index).setCost(cost, destinationIndex);
				if(cost > maximumCost) maximumCost = cost;
			}
			if(x-1 >= 0) {
				subcompIndex = this.vbxConnectorIndexes.get(i);
				cost = vbxConnectorRouteChoices.get(i).getPreviousCostMatrix()[subcompIndex];
				index = this.calculateCellIndexN(x-1, y);
				if(!cellsStructure.containKey(index)) {
					cellsStructure.put(index, new GridRouteCell(x-1, y, 0f));
				}
				cellsStructure.get(index).setCost(cost, destinationIndex);
				if(cost > maximumCost) maximumCost = cost;
			}
			
			if(y+1 < gridYSize) {
				subcompIndex = this.vfyConnectorIndexes.get(i);
				cost = vfyConnectorRouteChoices.get(i).getPreviousCostMatrix()[subcompIndex];
				index = this.calculateCellIndexN(x, y+1);
				if(!cellsStructure.containKey(index)) {
					cellsStructure.put(index, new GridRouteCell(x, y+1, 0f));
				}
				cellsStructure.get(index).setCost(cost, destinationIndex);
				if(cost > maximumCost) maximumCost = cost;
			}
			
			if(y-1 >= 0) {
				subcompIndex = this.vbyConnectorIndexes.get(i);
				cost = vbyConnectorRouteChoices.get(i).getPreviousCostMatrix()[subcompIndex];
				index = this.calculateCellIndexN(x, y-1);
				if(!cellsStructure.containKey(index)) {
					cellsStructure.put(index, new GridRouteCell(x,y-1, 0f));
				}
				cellsStructure.get(index).setCost(cost, destinationIndex);
				if(cost > maximumCost) maximumCost = cost;
			}
		}
	}
	
	/**
	 * Update the costs of the connector cells using the costs of the
	 * neighbouring cells held by the connected route choices
	 */
	@Override
	public void stepCostConnectors() {
		
		float costS = 0, costNew = 0;
		float x0 = 0, x1 = 0, y0 = 0, y1 = 0;
		int currInd = 0;
		int xmnInd = 0, xplInd = 0, ymnInd = 0, yplInd = 0;
		
		// Every connector list is read at the same position i, so all nine connector lists must
		// have the same length and order. The connected route choices supply the +x, -x, +y and -y
		// neighbour costs from their own snapshots. There is no grid-bound check here, unlike
		// updateCellCosts.
		for(int i = 0 ; i < vConnectorIndexes.size(); i++) {
			currInd = vConnectorIndexes.get(i);
			costS = costMatrix[currInd];
			
			xplInd = vfxConnectorIndexes.get(i);
			x1 = vfxConnectorRouteChoices.get(i).getCostMatrix()[xplInd];
			
			xmnInd = vbxConnectorIndexes.get(i);
			x0 = vbxConnectorRouteChoices.get(i).getCostMatrix()[xmnInd];
			
			yplInd = vfyConnectorIndexes.get(i);
			y1 = vfyConnectorRouteChoices.get(i).getCostMatrix()[yplInd];
			
			ymnInd = vbyConnectorIndexes.get(i);
			y0 = vbyConnectorRouteChoices.get(i).getCostMatrix()[ymnInd];
			
			// The arguments are forward then backward per axis, matching the x0/x1/y0/y1 order of
			// calculateWalkingCost.
			costNew = calculateWalkingCost(costS, x1, x0, y1, y0, currInd);
			
			previousCostMatrix[currInd] = costNew;
		}
	}

	/**
	 * Update the costs of all the cells of the level with one explicit step
	 * of the walking cost function
	 */
	@Override
	public void stepCostField() {

		// This snapshots the last step into costMatrix, so every neighbour is read from the same
		// previous step while the new values go into previousCostMatrix. calculateError later
		// compares the two arrays. Connected route choices also read this snapshot through
		// getCostMatrix.
		System.arraycopy(previousCostMatrix, 0, costMatrix, 0, previousCostMatrix.length);
		
		float costS = 0, costNew, x0 = 0, x1= 0, y0 = 0, y1 = 0;
		int currInd = 0, xmnInd, xplInd, ymnInd, yplInd;
		int[] c = null;
		int xi, yi;
		
		for(int key = 0; key < keys.length; key++) {
			currInd = keys[key];
			//take the coordinates in the grid
			c = this.getCellCoordinateN(currInd, gridXSize);
			xi = c[0];
			yi = c[1];
			//Calculate the index of the cell in the X direction to calculate the cost
			costS = costMatrix[currInd];
			
			// A neighbour outside the grid takes the cell's own cost, which gives a zero
			// difference across the grid edge. A neighbour inside the grid that is not a key still
			// contributes its stored cost. For obstacle cells that stored cost is taken from
			// obsCostMatrix, and stepCostField never updates it.
			if(xi+1 < gridXSize)
				x0 = costMatrix[this.calculateCellIndexN(xi+1, yi)];
			else x0 = costS;
			
			if(xi-1 >= 0)
				x1 = costMatrix[this.calculateCellIndexN(xi-1, yi)];
			else x1 = costS;
			
			if(yi+1 < gridYSize)
				y0 = costMatrix[this.calculateCellIndexN(xi, yi+1)];
			else y0 = costS;
			
			if(yi-1 >= 0)
				y1 = costMatrix[this.calculateCellIndexN(xi, yi-1)];
			else y1 = costS;
			
			costNew = calculateWalkingCost(costS, x0, x1, y0, y1, currInd);

			previousCostMatrix[currInd] = costNew;
		}
	}

	/**
	 * This method calculates the walking cost based on the parameters
	 * @param costS
	 * @param x0
	 * @param x1
	 * @param y0
	 * @param y1
	 * @param currInd
	 * @return
	 */
	private float calculateWalkingCost(float costS, float x0, float x1, float y0, float y1, int currInd) {
		// One explicit time step of the cost field at one cell: new = costS + (NU*laplacian +
		// walkingCost + speedX + speedY - ETA*costS) * DTT. Arguments x0 and y0 are the +x and +y
		// neighbours, and x1 and y1 are the -x and -y neighbours. Both callers keep that order.
		float costNew;
		float laplacian, alphaX, alphaY, betaX, betaY;
		float speedX, speedY, normS;
		float lst0 = 1f, lst1 = 1f;
		float c3 = C3*lst0, c4 = C3*lst1, getWalkC = 0;
		// One-sided differences per cell length. u0 < 0 means the +x neighbour is cheaper than
		// this cell, and u1 > 0 means the -x neighbour is cheaper. The same holds for v0 and v1
		// along y.
		float u0= (x0-costS)/cellsLength, u1 = (costS-x1)/cellsLength,
				v0= (y0-costS)/cellsLength, v1 = (costS-y1)/cellsLength;

		//Calculation of the gradients
		laplacian = (x0-2*costS+x1)/getCellArea() + (y0-2*costS+y1)/getCellArea();
		
		laplacian *= NU;
		alphaX = 0; alphaY = 0; betaX = 0; betaY = 0;
		
		// Only a cheaper neighbour contributes an alpha or beta term. If no neighbour is cheaper,
		// all four stay 0 and both Hamiltonian terms below are 0.
		if(u0 < 0) alphaX = -u0/c3;
		if(u1 > 0) betaX = u1/c4;
		if(v0 < 0) alphaY = -v0/c3;
		if(v1 > 0) betaY = v1/c4;
		
		//Normalize the speed
		normS = (float) Math.sqrt(Math.pow((alphaX+betaX), 2)+Math.pow((alphaY+betaY), 2));
		// The 0.001 floor prevents a division by zero when all four terms are 0. In that case the
		// projected speeds below are 0 too, so nothing changes.
		normS = Math.max(0.001f, normS);
		
		//speeds to the exit (not all the cells are at the same distance), projection of the vectors
		float alphaXS = SPEEDS * alphaX / normS;
		float betaXS = SPEEDS * betaX / normS;
		float alphaYS = SPEEDS * alphaY / normS;
		float betaYS = SPEEDS * betaY / normS;
		
		//For the velocities, limited to the projected speeds
		if(alphaXS < alphaX) alphaX = alphaXS;
		if(betaXS < betaX)  betaX = betaXS;
		if(alphaYS < alphaY) alphaY = alphaYS;
		if(betaYS < betaY)  betaY = betaYS;
		
		//Stability of the method
		float hamAlphaX = 0.5f*c3*alphaX*alphaX + alphaX*u0;
		float hamBetaX = 0.5f*c4*betaX*betaX - betaX*u1;
		float hamAlphaY = 0.5f*c3*alphaY*alphaY + alphaY*v0;
		float hamBetaY = 0.5f*c4*betaY*betaY - betaY*v1;
				
		// Each axis takes the smaller of its two Hamiltonian terms. With no cheaper neighbour on
		// an axis, both terms are 0 and that axis adds nothing.
		if(hamAlphaX < hamBetaX) speedX = hamAlphaX; else speedX = hamBetaX;
		if(hamAlphaY < hamBetaY) speedY = hamAlphaY; else speedY = hamBetaY;
		
		//Updating the values
		getWalkC = walkingCostsMatrix[currInd];
		
		// The -ETA*costS term decays the cost slightly every step. DTT scales the whole update and
		// is set in initConstants to a quarter of the discretization.
		costNew = costS + (laplacian + getWalkC + speedX + speedY - ETA * costS) * DTT;
		
		return costNew;
	}

	/**
	 * Put to 0 all the costs of the destination cells.
	 */
	@Override
	public void setDestinationCosts() {
		
		int dk = 0, size = destinationKeys.size();
		int i = 0;
		
		// Destination cells are held at cost 0 so the field keeps its zero boundary at the goal.
		// Values written by the time steps are overwritten here.
		for(i=0;i<size;i++) {
			dk = destinationKeys.get(i);
			previousCostMatrix[dk] = 0;
		}
	}

	/**
	 * Calculate the error between new and old costs
	 */
	@Override
	public double calculateError() {
		
		int nKeys = keys.length;
		float pCost;
		float newCost = 0;
		double error = 0;
		int ik = 0, count = 0;
		
		// Cells whose new cost is 0 are skipped to avoid dividing by zero, so destination cells
		// never count. Example: a new cost of 10 against a snapshot cost of 9 adds |1 - 9/10| =
		// 0.1.
		for(ik=0;ik<nKeys;ik++) {
			pCost = previousCostMatrix[keys[ik]];
			if(pCost != 0) {
				newCost = costMatrix[keys[ik]];
				error += java.lang.Math.abs(1-newCost/pCost);
				count++;
			}
		}
		// The result is the mean relative change over the counted cells. If every cell has a new
		// cost of 0, this is 0/0 and gives NaN.
		return error/count;
	}
	
	/**
	 * Method to calculate the cost of some initial cells taken as seed,
	 * Based on the propagation from the different grid cells, this method will 
	 * calculate the costs in some specific grid cells.
	 */
	private void initCostsSeeds(NomadDestination D) {

		System.out.println("\n Starting to calculate the seeds costs:");
		
		int k, i;
		int currInd, currIndAux;
		float cost;
		int itmax = 10000; //Iterations max
		int it = -1; //initial iteration
		
		// Every cell starts at MAX_WALKING_COST, so any reachable cell improves on its first
		// visit.
		Arrays.fill(previousCostMatrix, MAX_WALKING_COST);

		ArrayList<Integer> cells, cellsAux;

		//arraylist containing the list of the keys with cost
		cells = new ArrayList<Integer>(destinationKeys.size());
		cells.addAll(destinationKeys);
		for(i=0 ;i<cells.size();i++) {
			previousCostMatrix[destinationKeys.get(i)] = 0.0f;
		}
		
		//Cost of one step to a neighbour cell
		float stepCost = cellsLength*2*SPEEDS;

		cellsAux = new ArrayList<Integer>();
		while(!cells.isEmpty() && it < itmax) {
			it++;
			for(k = 0 ; k< cells.size() ; k++) {
				
				//fill the matrix
				currInd = cells.get(k);
				cost = previousCostMatrix[currInd];
				
				//Calculation of the next cells
				int[] cCoord = getCellCoordinateN(currInd, gridXSize);
				int xCoord = cCoord[0];
				int yCoord = cCoord[1];
				boolean east = false, west = false, sw = false;
								
				if(xCoord+1 < gridXSize) {
					east = true;
					currIndAux = calculateCellIndexN(xCoord+1, yCoord);
					assignSeedCost(currIndAux,cost+stepCost,cellsAux);
				}
				
				if(xCoord-1 >= 0) {
					west = true;
					currIndAux = calculateCellIndexN(xCoord-1, yCoord);
					assignSeedCost(currIndAux,cost+stepCost,cellsAux);
				}
				
				if(yCoord-1 >= 0) {
					sw = true;
					currIndAux = calculateCellIndexN(xCoord, yCoord-1);
					assignSeedCost(currIndAux,cost+stepCost,cellsAux);
				}
				
				if(yCoord+1 < gridYSize) {
					currIndAux = calculateCellIndexN(xCoord, yCoord+1);
					assignSeedCost(currIndAux,cost+stepCost,cellsAux);
					if(east) {
						currIndAux = calculateCellIndexN(xCoord+1, yCoord+1);
						assignSeedCost(currIndAux,cost+stepCost*1.4142f,cellsAux);
					}
					if(west) {
						currIndAux = calculateCellIndexN(xCoord-1, yCoord+1);
						assignSeedCost(currIndAux,cost+stepCost*1.4142f,cellsAux);
					}
				}
				if(sw) {
					if(west) {
						currIndAux = calculateCellIndexN(xCoord-1, yCoord-1);
						assignSeedCost(currIndAux,cost+stepCost*1.4142f,cellsAux);
					}
					if(east) {
						currIndAux = calculateCellIndexN(xCoord+1, yCoord-1);
						assignSeedCost(currIndAux,cost+stepCost*1.4142f,cellsAux);
					}
				}
			}
			// The next round processes only the cells improved in this round, each listed once
			// after duplicates are removed.
			cells = new ArrayList<Integer>();
			CollectionUtils.removeDuplicates(cellsAux);
			cells.addAll(cellsAux);
			cellsAux = new ArrayList<Integer>();
		}
	}

	private void assignSeedCost(int currIndAux, float costAux, ArrayList<Integer> cellsAux) {
		// Cells whose walking cost is exactly MAX_WALKING_COST are never entered, so obstacles
		// block the spread. A cell is taken only if the new cost is strictly lower than the one it
		// holds.
		if((walkingCostsMatrix[currIndAux] != MAX_WALKING_COST) && costAux < previousCostMatrix[currIndAux]) {
			previousCostMatrix[currIndAux] = costAux;
			cellsAux.add(currIndAux);
		}
	}

	private ArrayList<Integer> getNeighbours(Integer currInd,
			ArrayList<Integer> keysInLevel) {
		
		int xi, yi;
		int[] c;
		int currIndAux;
		
		ArrayList<Integer> neighbours = new ArrayList<Integer>();
		c = this.getCellCoordinateN(currInd, gridXSize);
		
		xi = c[0]; yi = c[1];
		
		currIndAux = this.calculateCellIndexN(xi+1, yi);
		
		// binarySearch requires keysInLevel to be sorted ascending.
		int pos = Collections.binarySearch(keysInLevel,currIndAux);
				
		if(xi+1 < gridXSize && pos > 0) {
			neighbours.add(currIndAux);
		}
		
		currIndAux = this.calculateCellIndexN(xi-1, yi);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(xi-1 >= 0 && pos > 0) {
			neighbours.add(currIndAux);
		}
		
		currIndAux = this.calculateCellIndexN(xi+1, yi+1);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(xi+1 < gridXSize && yi+1 < gridYSize && pos > 0) {
			neighbours.add(currIndAux);	
		}
		
		currIndAux = this.calculateCellIndexN(xi-1, yi+1);
		 pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(xi-1 >= 0 && yi+1 < gridYSize && pos > 0) {
			neighbours.add(currIndAux);	
		}
		currIndAux = this.calculateCellIndexN(xi, yi+1);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(yi+1 < gridYSize && pos > 0) {
			neighbours.add(currIndAux);
		}

		currIndAux = this.calculateCellIndexN(xi, yi-1);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(yi-1 >= 0 && pos > 0) {
			neighbours.add(currIndAux);
		}
		
		currIndAux = this.calculateCellIndexN(xi+1, yi-1);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(xi+1 < gridXSize && yi-1 >= 0 && pos > 0) {
			neighbours.add(currIndAux);	
		}
		
		currIndAux = this.calculateCellIndexN(xi-1, yi-1);
		pos = Collections.binarySearch(keysInLevel,currIndAux);
		if(xi-1 >= 0 && yi-1 >= 0 && pos > 0) {
			neighbours.add(currIndAux);
		}
		return neighbours;
	}

	/**
	 * Dispose Data
	 */
	@Override
	public void disposeData() {
		// Connector lists and cells are kept. Methods that read the cleared arrays cannot run
		// after this.
		destinationsInLevel = null;
		costMatrix = null;
		obsCostMatrix = null;
		previousCostMatrix = null;
		keys = null;
		walkingCostsMatrix = null;
		serverWalkingCosts = null;
		serverKeys = null;
	}

	/**
	 * Put all the parameters of the route choice model in place 
	 * @param D
	 */
	@Override
	public void setupParameters(NomadDestination D) {

		this.destinationIndex = D.getIndex();
		
		// The order matters. initAttraction rebuilds walkingCostsMatrix from the obstacle costs,
		// the server cells then get their fixed cost on top, and only then does
		// initPreviousCostMatrix run. Seed costs read walkingCostsMatrix, so they must see the
		// final walking costs.
		this.initAttraction(D);

		// Investigate servers in order to reduce the congestion costs around
		this.initServersFromTurnsiles(D);
		this.initPreviousCostMatrix(D);
		// costMatrix starts at the maximum cost until the first stepCostField copies
		// previousCostMatrix into it.
		Arrays.fill(costMatrix, MAX_WALKING_COST);
	}
	
	@Override
	public void setupParametersLevel(NomadDestination D) {

		destinationIndex = D.getIndex();
				
		setupNextDestinationCells(D);
	}

	/**
	 * Initialize the walking costs based on the servers
	 * To reduce congestion costs around the server; walking cost is low such as to allow the 
	 * agents to swap routes between servers
	 * @param D
	 */
	private void initServersFromTurnsiles(NomadDestination D) {
		// The lists are replaced for each destination, so restoreServerCosts only undoes the
		// servers of the last destination set up.
		serverWalkingCosts = new ArrayList<Float>();
		serverKeys = new ArrayList<Integer>();
		Server[] servers;
		Turnstile currTurn;
		ArrayList<Turnstile> turnstiles = NomadModel.model.infrastructureXML.getTurnstiles(D);

		for (int i = 0; i < turnstiles.size(); i++) {
			currTurn = turnstiles.get(i);
			servers = currTurn.getServers();
			// List of cells corresponding to the servers
			for (int j = 0; j < servers.length; j++) {
				ArrayList<Integer> listKeys = this.getInfrastructureKeysMax(servers[j]);
				int ok = 0;
				for (ok = 0; ok < listKeys.size(); ok++) {
					// Store the walking costs to be restored if necessary
					serverWalkingCosts.add(walkingCostsMatrix[listKeys.get(ok)]);
					serverKeys.add(listKeys.get(ok));
					//The walking costs in the cells of the servers are set to 1
					walkingCostsMatrix[listKeys.get(ok)] = 1.0f;
				}
			}
		}
	}

	/**
	 * Initialize the previous cost matrix
	 * If can not be serialized; assume the obstacle cost matrix
	 * @param D
	 */
	@SuppressWarnings("unchecked")
	private void initPreviousCostMatrix(NomadDestination D) {
 
		// previousCostMatrix is rebuilt from scratch here. Its length is the cellsStructure size
		// and does not depend on the length of the stored array.
		previousCostMatrix = new float[cellsStructure.size()];
		float[] costs = null;
		
		try {
			costs = (float[]) SerializationUtils.deserializeSilentlyObjectJava(makeCostsName(D, level.getName()));

			// If costs have been calculated already and saved
			if (costs != null) {
				// Entries missing from a shorter stored array, and stored NaN or infinite values,
				// are left at MAX_WALKING_COST.
				Arrays.fill(previousCostMatrix, MAX_WALKING_COST);
				for (int i = 0; i < costs.length; i++) {
					if(!Float.isNaN(costs[i]) && !Float.isInfinite(costs[i])) previousCostMatrix[i]=costs[i];
				}
			} else {
				
				// Seeding runs only with a single level and the cost-seed option selected in the
				// interface. Otherwise the obstacle costs are the starting field.
				if (NomadModel.model.infrastructureXML.getAllLevels().size() == 1 && Interface.getInterfaceGui().getCostSeed().getSelection()) {
					//Calculate the cost around the node for the direct
					//strategy when only one level is involved
					this.initCostsSeeds(D);
				} else {
					// At the beginning take the obstacle costs
					for (int i = 0; i < obsCostMatrix.length; i++)
						previousCostMatrix[i] = obsCostMatrix[i];
				}
			}
		} catch (java.lang.RuntimeException e) {
			for (int i = 0; i < obsCostMatrix.length; i++)
				previousCostMatrix[i] = obsCostMatrix[i];
		}
	}

	/**
	 * Calculate the speeds of all the cells for the destination
	 */
	@Override
	public void calculateCellSpeeds() {

		Vector3f v;
		int subcompIndex = -1;
		GridRouteCell currCell;
		float vel0 = 0, vel1 = 0, vel2 = 0, vel3 = 0, vel4 = 0,vel5 = 0,vel6 = 0, vel7 = 0, cost = 0;
		int currInd;
		int nKeys = keys.length;

		for(int i = 0 ; i< nKeys; i++) {
						
			currInd = keys[i];
			currCell = cellsStructure.get(currInd);
			cost = currCell.getCost(destinationIndex);
			// A cell with cost 0 is treated as a destination and gets a zero desired speed.
			// updateCellCosts must have run first, because this cost is read from the cell, not
			// from the matrix.
			if(cost == 0) {
				currCell.getDesiredSpeed(destinationIndex).x = 0;
				currCell.getDesiredSpeed(destinationIndex).y = 0;
			}
			else {
				int[] coord = currCell.getNormalisedCoordinate();
				
				int x = coord[0], y = coord[1];
				
				// Each neighbour defaults to the cell's own cost, so a neighbour that is not read
				// adds no slope.
				vel0 = cost; vel1 = cost; vel2 = cost; vel3 = cost;
				vel4 = cost; vel5 = cost; vel6 = cost; vel7 = cost;
				
				subcompIndex = this.calculateCellIndexN(x-1, y+1);
				if(subcompIndex > 0) vel0 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x, y+1);
				if(subcompIndex > 0) vel1 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x+1, y+1);
				if(subcompIndex > 0) vel2 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x+1, y);
				if(subcompIndex > 0) vel3 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x+1, y-1);
				if(subcompIndex > 0) vel4 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x, y-1);
				if(subcompIndex > 0) vel5 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x-1, y-1);
				if(subcompIndex > 0) vel6 = previousCostMatrix[subcompIndex];			
				
				subcompIndex = this.calculateCellIndexN(x-1, y);
				if(subcompIndex > 0) vel7 = previousCostMatrix[subcompIndex];
					
				v = currCell.getDesiredSpeed(destinationIndex);
				
				// The gradient uses the three cells of the left column minus the three of the
				// right column, and along y the bottom row minus the top row. The vector therefore
				// points downhill, toward lower cost. Example: a left average of 5 and a right
				// average of 3 give v.x = 2, which is normalised to +x.
				v.x = (vel0+vel7+vel6)/3 - (vel2+vel3+vel4)/3;
				v.y = (vel6+vel4+vel5)/3 - (vel2+vel1+vel0)/3; 
				
				// The vector is normalised only when it is non-zero. A flat neighbourhood keeps a
				// zero speed.
				if (GeometryUtils.lengthxy(v) != 0) 
					GeometryUtils.normalizexy(v);
			}
		}
	}
	
	public void calculateCellSpeeds_OLD() {

		Vector3f v;
		int subcompIndex = -1;
		GridRouteCell currCell;
		float vel1 = 0, vel2 = 0, vel3 = 0, vel4 = 0, cost;
		int currInd;
		int nKeys = keys.length;

		for(int i = 0 ; i< nKeys; i++) {
						
			currInd = keys[i];
			currCell = cellsStructure.get(currInd);
			cost = currCell.getCost(destinationIndex);
			if(cost == 0) {
				currCell.getDesiredSpeed(destinationIndex).x = 0;
				currCell.getDesiredSpeed(destinationIndex).y = 0;
			}
			else {
				int[] coord = currCell.getNormalisedCoordinate(); 
				int x = coord[0];
				int y = coord[1];
				
				subcompIndex = this.calculateCellIndexN(x + 1, y);
				
				if(x + 1 < gridXSize) vel1 = previousCostMatrix[subcompIndex];
				else vel1 = previousCostMatrix[keys[i]];
				
				subcompIndex = this.calculateCellIndexN(x - 1, y);
				if(x - 1 >= 0) vel2 = previousCostMatrix[subcompIndex];
				else vel2 = previousCostMatrix[keys[i]];
				
				subcompIndex = this.calculateCellIndexN(x, y+1);
				if(y+1 < gridYSize) vel3 = previousCostMatrix[subcompIndex];
				else vel3 = previousCostMatrix[keys[i]];
				
				subcompIndex = this.calculateCellIndexN(x, y-1);
				if(y - 1 >= 0) vel4 = previousCostMatrix[subcompIndex];
				else vel4 = previousCostMatrix[keys[i]];
				
				v = currCell.getDesiredSpeed(destinationIndex);
				
				v.x = vel2-vel1;
				v.y = vel4-vel3;
				
				if (GeometryUtils.lengthxy(v) != 0) 
					GeometryUtils.normalizexy(v);
				else {
					subcompIndex = this.calculateCellIndexN(x+2, y);
					if(x+2 < gridXSize) vel1 = previousCostMatrix[subcompIndex];
					else vel1 = previousCostMatrix[keys[i]];
					
					subcompIndex = this.calculateCellIndexN(x-2, y);
					if(x-2 >= 0) vel2 = previousCostMatrix[subcompIndex];
					else vel2 = previousCostMatrix[keys[i]];
					
					subcompIndex = this.calculateCellIndexN(x, y+2);
					if(y+2 < gridYSize) vel3 = previousCostMatrix[subcompIndex];
					else vel3 = previousCostMatrix[keys[i]];
					
					subcompIndex = this.calculateCellIndexN(x, y-2);
					if(y-2 >= 0) vel4 = previousCostMatrix[subcompIndex];
					else vel4 = previousCostMatrix[keys[i]];
					
					v.x = vel2-vel1;
					v.y = vel4-vel3;
					if (GeometryUtils.lengthxy(v) != 0) GeometryUtils.normalizexy(v);
				}
			}
		}
		
	}

	@Override
	public void initLoaded() {
		
	}


	@Override
	public void setupNewSimulation() {

		NomadDestination D;
		ArrayList<Integer> listKeys;
		
		// Every destination of the model gets all the keys its geometry touches on this grid.
		// setupNextDestinationCells assigns the coverage-limited keys instead, and the last call
		// wins.
		for(int i = 0; i < NomadModel.model.infrastructureXML.getDestinations().size(); i++) {
			D = NomadModel.model.infrastructureXML.getDestinations().get(i);
			listKeys = getInfrastructureKeysMax(D);
			D.setRouteChoiceKeys(listKeys);
		}
	}

	/**
	 * Instantiate all the cells of the level
	 */
	@Override
	public void makeCells() {

		System.out.println("\nPreparing the route cells for the level: " + level.getName());
				
		//Initialization of the obsCostMatrix
		obsCostMatrix = new float[cellsStructure.size()];
		Arrays.fill(obsCostMatrix, level.getWalkingCost());
		walkingCostsMatrix = new float[cellsStructure.size()];
		previousCostMatrix = new float[cellsStructure.size()];
		costMatrix = new float[cellsStructure.size()];
		
		// The connector lists are reset here, so connectors must be assigned after makeCells.
		vConnectorIndexes = new ArrayList<Integer>(1);
		vfxConnectorIndexes = new ArrayList<Integer>(1);
		vfxConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
		vbxConnectorIndexes = new ArrayList<Integer>(1);
		vbxConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
		vfyConnectorIndexes = new ArrayList<Integer>(1);
		vfyConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
		vbyConnectorIndexes = new ArrayList<Integer>(1);
		vbyConnectorRouteChoices = new ArrayList<GridRouteChoice>(1);
		
		// Destination and server cells are created before the walkable scan, so they exist even
		// where obstacles would exclude them.
		for (NomadDestination D : level.getDestinations()) {
			//Create cells (if necessary) in order to be sure that the destination is placed within the grid
			makeCellsOnGeometry(D.getGeometry());
		}
		for (Server S : level.getServers()) {
			makeCellsOnGeometry(S.getGeometry());
		}
		
		//Make the cells where the pedestrians will walk
		makeRouteCellsOnLevel(level.getWalkable().getGeometry());
		
		// keys is taken after all cells are created. Cells added later, such as connector
		// neighbours in updateCellCosts, are not part of it.
		keys = cellsStructure.validKeys();
	}

	/**
	 * Initialize the additional cost around all the interesting points
	 */
	private void initAttraction(NomadDestination D) {

		System.arraycopy(obsCostMatrix, 0, walkingCostsMatrix, 0, walkingCostsMatrix.length);
		
		// Walking costs restart from the obstacle costs for every destination. Overlapping
		// attractors therefore overwrite each other cell by cell rather than adding up.
		ArrayList<Attractor> attractors = D.getAttractors();
		if(!attractors.isEmpty()) {
			
			
			int na = attractors.size(), i = 0, k= 0;
			
			float auxAttr = 0;
			float cost = 0;
			float minWalkingCost = MIN_WALKING_COST;
			ArrayList<Integer> keysOnGeometry;
			
			//Iterating over the list 
			for(i=0;i<na;i++) {
				auxAttr = (float) attractors.get(i).getAttraction();
				
				if(auxAttr != 0) {
					
					if(auxAttr < 0) {
						// a negative attraction raises the walking cost
						float val = - auxAttr * MAX_WALKING_COST;
						keysOnGeometry = getKeysOnGeometry(attractors.get(i).getGeometry());
						
						for(k=0;k<keysOnGeometry.size();k++) {
							cost = Math.max(Math.min(obsCostMatrix[keysOnGeometry.get(k)] + val, MAX_WALKING_COST), minWalkingCost);
							walkingCostsMatrix[keysOnGeometry.get(k)] = cost;
						}
					}
					
					else {
						// a positive attraction lowers the walking cost
						keysOnGeometry = getKeysOnGeometry(attractors.get(i).getGeometry());
						
						for(k=0;k<keysOnGeometry.size(); k++) {
							// A positive attraction subtracts its value, limited to the range from
							// MIN_WALKING_COST to MAX_WALKING_COST. Example: cost 1 with
							// attraction 0.5 gives 0.5, and with attraction 2 it gives 0.01.
							cost = Math.max(Math.min(obsCostMatrix[keysOnGeometry.get(k)] - auxAttr, MAX_WALKING_COST), minWalkingCost);
							walkingCostsMatrix[keysOnGeometry.get(k)] = cost;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Make the cells where the pedestrian can walk
	 * @param levelG
	 */
	private void makeRouteCellsOnLevel(Geometry levelG) {
		
		InfrastructureObject obs;
		
		Geometry intersectionGeom, cellGeom = null;
		
		int gridCount = 0;
		int j = 0;
		double areaInter = 0;
		boolean isEmpty = true;
		
		int xStart, xEnd, yStart, yEnd, ii, jj;
		
		ArrayList<Geometry> obst = new ArrayList<>();
		// The scan range is the envelope of the geometry in cell units, clipped to the grid.
		yStart = (int) Math.max(0, Math.floor(levelG.getEnvelopeInternal().getMinY() * discretisationFactor)); 
		yEnd = (int) Math.min(gridYSize - 1, Math.ceil(levelG.getEnvelopeInternal().getMaxY() * discretisationFactor)); 
		xStart = (int) Math.max(0, Math.floor(levelG.getEnvelopeInternal().getMinX() * discretisationFactor)); 
		xEnd = (int) Math.min(gridXSize - 1, Math.ceil(levelG.getEnvelopeInternal().getMaxX() * discretisationFactor));
		
		for(jj = yStart; jj <= yEnd; jj++) {
			for(ii = xStart; ii <= xEnd; ii ++) {
					
				gridCount = calculateCellIndexN(ii, jj);
				
				isEmpty = true;
				
				cellGeom = this.getGeometryN(ii, jj);
				
				obst = new ArrayList<>(2);
				
				GridPositionCell auxCell = level.getPositionManager().getCell(getCenterCoordinate(ii, jj));
				
				// Cells with no position cell are neither created nor marked with the obstacle
				// cost.
				if(auxCell != null) { // the geometry is not out of the boundaries
					
					ArrayList<InfrastructureObject> auxObs = auxCell.getObstaclesForRoutes();
					
					areaInter = 0;
					
					for (j = 0; j < auxObs.size() && isEmpty; j++) {
						
						obs = auxObs.get(j);
						
						// Get intersection geometry
						intersectionGeom = obs.getGeometry().intersection(cellGeom);
						
						if (MathUtils.round6Decimals(intersectionGeom.getArea()) != 0) {
							if (intersectionGeom instanceof GeometryCollection) {
								
								for (int k = 0; k < intersectionGeom.getNumGeometries(); k++) {
										
									obst.add(intersectionGeom.getGeometryN(k));
											
									areaInter += intersectionGeom.getGeometryN(k).getArea();
											
								}
							} 
							else if (intersectionGeom.getClass().equals(Polygon.class)) {
								obst.add((intersectionGeom));
								areaInter += intersectionGeom.getArea();
							}
							
							// a cell at least half covered by obstacles is not walkable
							if((MathUtils.round6Decimals(areaInter/this.getCellArea())) >= 0.5) 
								isEmpty = false;
						}
					}
					
					if (isEmpty) { 
						cellsStructure.put(gridCount, new GridRouteCell(ii, jj, 0f));
					}
					else {
						this.obsCostMatrix[gridCount] = MAX_WALKING_COST;
					}
					
				} 
			}
		}
	}

	/**
	 * Creates the cells intersecting the geometry which do not exist yet
	 * @param goal
	 */
	public void makeCellsOnGeometry(Geometry goal) {

		int yStart;
		int yEnd;
		int xStart;
		int xEnd;

		int cellIndex;

		yEnd = (int) Math.floor(goal.getEnvelopeInternal().getMaxY() * discretisationFactor);
		xEnd = (int) Math.floor(goal.getEnvelopeInternal().getMaxX() * discretisationFactor);
		xStart = (int) Math.floor(goal.getEnvelopeInternal().getMinX() * discretisationFactor);
		yStart = (int) Math.floor(goal.getEnvelopeInternal().getMinY() * discretisationFactor);

		// Both loop ends include the floored envelope maximum, clipped to the grid. Only cells that intersect
		// the geometry and do not exist yet are added.
		for (int i = yStart; i <= Math.min(yEnd, gridYSize - 1); i++) {// y 
			for (int j = xStart; j <= Math.min(xEnd, gridXSize - 1); j++) {// x
				cellIndex = calculateCellIndexN(j, i);
				// check if not exist already
				if (this.getGeometryN(j, i).intersects(goal) && !cellsStructure.containKey(cellIndex)) {
					GridRouteCell cell = new GridRouteCell(j, i, 0f);
					cellsStructure.put(cellIndex, cell);
				}
			}
		}
	}
	
	/**
	 * Get the distance between a position and a set of InfrastructureObject
	 */
	private double getMinDistanceFromObstacles(Coordinate position, ArrayList<InfrastructureObject> obstacles) {

		double dist = Double.MAX_VALUE;
		double aux = 0;
		boolean b = true; 

		for (int i = 0, size = obstacles.size(); b && i < size; i++) {
			aux = getMinDistance(position, obstacles.get(i).getGeometry());
			// A distance of 0 ends the search, because nothing can be closer.
			if (aux == 0) {
				b = false;
				dist = 0;
			} else if (aux < dist) {
				dist = aux;
			}
		}
		return dist;
	}

	/**
	 * Get the distance between a position and a geometry
	 */
	private double getMinDistanceFromGeometries(Coordinate pos, ArrayList<Geometry> obstacles) {

		double dist = Double.MAX_VALUE;
		double aux = 0;
		boolean b = true; // stop when become 0

		for (int i = 0, size = obstacles.size(); b && i < size; i++) {
			Geometry currGeom = obstacles.get(i);
			
			// Areal geometries count only when the position is inside them. Lower-dimension
			// geometries count only within ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE.
			if (currGeom.getDimension() > 1) {
				if (JTSUtils.isCoordinateInternal(obstacles.get(i), pos)) {
					b = false;
					dist = 0;
				}
			}
			else {
				aux = JTSUtils.getClosestPoint(currGeom, pos).distance(pos);
				
				if (aux < dist && aux <= NOMAD.defaults.ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE) {
					dist = aux;
				}
			}
		}
		return dist;
	}

	/**
	 * Find the min distance between a position and the areal parts of a geometry.
	 * The distance is 0 when the position is inside one of them.
	 * @param position
	 * @param g0
	 * @return
	 */
	private double getMinDistance(Coordinate position, Geometry g0) {
		
		// Only areal parts (dimension above 1) count. A position inside one of them gives 0 and
		// ends the search. With no areal part, the result is Double.MAX_VALUE.
		double dist = Double.MAX_VALUE;
		double aux = 0;
		boolean b = true;// stop when become 0
		Geometry part = null;
		
		for (int i = 0, size = g0.getNumGeometries(); b && i < size; i++) {
			part = g0.getGeometryN(i);
			//Check if the cell is in a obstacle, if so distance is 0 and is stopped 
			if(part.getDimension() > 1) { 
				if (JTSUtils.isCoordinateInternal(part, position)) {
					b = false;
					dist = 0f;
				}
				else {
					aux = JTSUtils.getClosestPoint(part, position).distance(position);
					if (aux < dist) {
						dist = aux;
					}
				}
			}
		}
		return dist;
	}
	
	/**
	 * Find the cells intersecting a certain geometry
	 * @param gg
	 */
	private ArrayList<GridRouteCell> findCellsIntersectingGeometry(Geometry gg) {

		ArrayList<GridRouteCell> cells = new ArrayList<GridRouteCell>();

		InfrastructureObject obs;
		boolean isEmpty;
		
		int gridCount = 0;
		int j = 0;
		double areaInter = 0;
		
		int xStart, xEnd, yStart, yEnd, ii, jj;
		
		ArrayList<Geometry> obst = new ArrayList<>();
		yStart = (int) Math.max(0, Math.floor(gg.getEnvelopeInternal().getMinY() * discretisationFactor)); 
		yEnd = (int) Math.min(gridYSize-1, Math.ceil(gg.getEnvelopeInternal().getMaxY() * discretisationFactor)); 
		xStart = (int) Math.max(0, Math.floor(gg.getEnvelopeInternal().getMinX() * discretisationFactor)); 
		xEnd = (int) Math.min(gridXSize-1, Math.ceil(gg.getEnvelopeInternal().getMaxX() * discretisationFactor));
		
		for(jj = yStart; jj <= yEnd; jj++) {
			for(ii = xStart; ii <= xEnd; ii ++) {
					
				gridCount = calculateCellIndexN(ii, jj);
				
				isEmpty = true;
				
				Geometry cellGeom = this.getGeometryN(ii, jj);
				
				obst = new ArrayList<>(2);
				
				GridPositionCell auxCellPos = level.getPositionManager().getCell(this.getCenterCoordinate(ii, jj));
				
				if(auxCellPos != null) { 
					// the geometry is not out of the boundaries
					
					ArrayList<InfrastructureObject> auxObs = auxCellPos.getObstaclesForRoutesInVicinity();
					
					areaInter = 0;
					
					for (j = 0; j < auxObs.size() && isEmpty; j++) {
						
						obs = auxObs.get(j);
						
						// Get intersection geometry
						Geometry intersectionGeom = obs.getGeometry().intersection(cellGeom);
						
						if (MathUtils.round6Decimals(intersectionGeom.getArea()) != 0) {
							if (intersectionGeom instanceof GeometryCollection) {
								
								for (int k = 0; k < intersectionGeom.getNumGeometries(); k++) {
										
									obst.add(intersectionGeom.getGeometryN(k));
											
									areaInter += intersectionGeom.getGeometryN(k).getArea();
											
								}
							} 
							else if (intersectionGeom.getClass().equals(Polygon.class)) {
								obst.add((intersectionGeom));
								areaInter += intersectionGeom.getArea();
							}
							
							// Here a cell is marked non-walkable only when obstacles cover all of
							// its area.
							if(MathUtils.round6Decimals(this.getCellArea()-areaInter) == 0) isEmpty = false;
							
						}
					}
					
					if (isEmpty) { 
						cellsStructure.put(gridCount, new GridRouteCell(ii, jj, 0f));
					}
					else {
						this.obsCostMatrix[gridCount] = MAX_WALKING_COST;
					}
				} 
			}
		}
		
		return cells;
	}

	/**
	 * Receive the desired speed at a particular location
	 */
	@Override
	public Vector3f getDesiredSpeed(Coordinate pos, int destinationIndex) {
		return interpolateDesiredSpeeds(pos, destinationIndex);
	}

	@Override
	public float[] getDesiredSpeed(double[] location, int destinationIndex) {
		// The location needs three elements, but only the x and y of the speed are returned.
		Coordinate coord = new Coordinate(location[0], location[1], location[2]);
		Vector3f speed = getDesiredSpeed(coord, destinationIndex);
		return new float[]{speed.x, speed.y};
	}
	
	@Override
	public Vector3f getDesiredSpeed(double x, double y, int destinationIndex) {
		Coordinate coord = new Coordinate(x, y, 0);
		return getDesiredSpeed(coord, destinationIndex);
	}

	@Override
	public double getCost(	Coordinate location, int destinationIndex) {
		// Returns -1 when no cell exists at the location.
		double cost = -1;
		int index = -1;
		
		index = calculateCellIndex(location);
		
		if (cellsStructure.containKey(index)) {
			cost = cellsStructure.get(index).getCost(destinationIndex);
		}
		
		return cost;
	}

	@Override
	public boolean containsCoordinate(Coordinate location) {
		int index = -1;
		
		index = calculateCellIndex(location);
		
		return cellsStructure.containKey(index);
	}
	
	@Override
	public boolean containsCoordinate(double x, double y, double z) {
		int index = -1;
		
		index = calculateCellIndex(x, y);
		
		return cellsStructure.containKey(index);
	}
	
	/**
	 * Makes a weighted average of the speeds of the current cell (double weight) and its neighbour cells
	 * @param pos
	 * @param subcompIndex: integer index of the route choice
	 * @return
	 */
	private Vector3f interpolateDesiredSpeeds_(Coordinate pos, int subcompIndex) {
		
		//Calculate the index of the cell
		int index = calculateCellIndex(pos);
		
		//New interpolated velocity
		Vector3f newVel = null;
		
		//Get the current cell
		GridRouteCell currCell = cellsStructure.get(index);
		
		// In this variant the current cell counts twice: cellCount starts at 2, and every existing
		// neighbour of the eight adds 1.
		int[] coords = currCell.getNormalisedCoordinate();
		
		int xc = coords[0], yc = coords[1];
		
		//Get the desired speed of the current cell
		float currCellVelX = currCell.getDesiredSpeed(subcompIndex).x;
		float currCellVelY = currCell.getDesiredSpeed(subcompIndex).y;
		int cellCount = 2;
		
		// Check the cells around the current one
		GridRouteCell auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc-1, yc-1));
		
		float auxCellVpVX = 0, auxCellVpVY = 0;
		
		if(auxCell != null) {
			auxCellVpVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVpVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc-1, yc));
		
		float auxCellVpX = 0, auxCellVpY = 0;
		
		if(auxCell != null) {
			auxCellVpX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVpY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc-1, yc+1));
		
		float auxCellVmVX = 0, auxCellVmVY = 0;
		
		if(auxCell != null) {
			auxCellVmVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVmVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc, yc-1));
		
		float auxCellHpVX = 0, auxCellHpVY = 0;
		
		if(auxCell != null) {
			auxCellHpVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellHpVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc, yc+1));
		
		float auxCellHmVX = 0, auxCellHmVY = 0;
		
		if(auxCell != null) {
			auxCellHmVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellHmVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc+1, yc-1));
		
		float auxCellVpHpVX = 0, auxCellVpHpVY = 0;
		
		if(auxCell != null) {
			auxCellVpHpVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVpHpVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc+1, yc));
		
		float auxCellVX = 0, auxCellVY = 0;
		
		if(auxCell != null) {
			auxCellVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc+1, yc+1));
		
		float auxCellVmHpVX = 0, auxCellVmHpVY = 0;
		
		if(auxCell != null) {
			auxCellVmHpVX = auxCell.getDesiredSpeed(subcompIndex).x;
			auxCellVmHpVY = auxCell.getDesiredSpeed(subcompIndex).y;
			cellCount++;
		}
		
		
		//calculate the interpolated velocity
		newVel = new Vector3f((currCellVelX*2+auxCellVpVX+auxCellVpX+auxCellVmVX+
				auxCellHpVX+auxCellHmVX+auxCellVpHpVX+auxCellVX+auxCellVmHpVX)/cellCount, 
				(currCellVelY*2+auxCellVpVY+auxCellVpY+auxCellVmVY+auxCellHpVY+auxCellHmVY+auxCellVpHpVY+auxCellVY+auxCellVmHpVY)/cellCount, 0);
		GeometryUtils.normalizexy(newVel);
		
		return newVel;
	}
	
	private Vector3f interpolateDesiredSpeeds(Coordinate pos, int destinationIndex) {
		
		//New interpolated velocity
		Vector3f newVel = null;
		
		//Get the key of the grid cell
		int index = calculateCellIndex(pos);
		
		//Get the desired speed of the current cell
		GridRouteCell currCell = cellsStructure.get(index);
		double[] centralCoord = currCell.getCenterCoordinateArray(this);
		
		//Sign and position of the neighbours
		int[] coords = currCell.getNormalisedCoordinate();
		
		int xc = coords[0], yc = coords[1];
		int xsign = 1, ysign = 1;
		
		//Get the desired speed of the current cell
		float currCellVelX = currCell.getDesiredSpeed(destinationIndex).x;
		float currCellVelY = currCell.getDesiredSpeed(destinationIndex).y;
		
		//Calculate the relative position within the cell to the central position
		float distX = (float) ((pos.x - centralCoord[0])/cellsLength);
		float distY = (float) ((pos.y - centralCoord[1])/cellsLength);
		
		//Set the direction of the neighbours
		if(distX < 0) xsign = -1;
		if(distY < 0) ysign = -1;
		
		// Check the cells around the current one
		GridRouteCell auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc + xsign, yc));
		
		// A missing neighbour takes the current cell's speed, so the bilinear weights still sum to
		// 1.
		float auxCellVpX = currCellVelX, auxCellVpY = currCellVelY;
		
		if(auxCell != null) {
			auxCellVpX = auxCell.getDesiredSpeed(destinationIndex).x;
			auxCellVpY = auxCell.getDesiredSpeed(destinationIndex).y;
		}
				
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc + xsign, yc + ysign));
		
		float auxCellPXY = currCellVelX, auxCellPYY = currCellVelY;
		
		if(auxCell != null) {
			auxCellPXY = auxCell.getDesiredSpeed(destinationIndex).x;
			auxCellPYY = auxCell.getDesiredSpeed(destinationIndex).y;
		}
		
		auxCell = cellsStructure.getWithoutError(calculateCellIndexN(xc, yc + ysign));
		
		float auxCellHpX = currCellVelX, auxCellHpY = currCellVelY;
		
		if(auxCell != null) {
			auxCellHpX = auxCell.getDesiredSpeed(destinationIndex).x;
			auxCellHpY = auxCell.getDesiredSpeed(destinationIndex).y;
		}
		
		//calculate the bilinear weights of the neighbours
		float distXA = Math.abs(distX), distYA = Math.abs(distY);
		float diffX = 1-distXA, diffY = 1-distYA; 
		
		//calculate the interpolated velocity
		newVel = new Vector3f((currCellVelX*diffX*diffY + auxCellVpX*distXA*diffY + auxCellPXY*distXA*distYA + auxCellHpX*diffX*distYA),
				(currCellVelY*diffX*diffY + auxCellVpY*distXA*diffY + auxCellPYY*distXA*distYA + auxCellHpY*diffX*distYA), 0);
		// The result is a unit direction, not a blended magnitude.
		GeometryUtils.normalizexy(newVel);
		
		return newVel;
	}
	
	
	
	/**
	 * Serialize all the internal objects
	 */
	@Override
	public boolean serializeAll() {
		return SerializationUtils.serializeSilentlyObjectJava(this, new File(NOMAD.ROUTES_FILE));
	}
	
	@Override
	public GridCell[] getCells() {
		return this.getAllCells();
	}

	@Override
	public int getDestinationIndex() {
		return destinationIndex;
	}

	@Override
	public double getMaximumCost() {
		return this.maximumCost;
	}

	/**
	 * Write the external method into the file
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// readExternal reads a double, two ints and the level name in this order, so the two
		// methods must stay in step.
		out.writeDouble(discretisationFactor);

		if (cellsStructure != null) {
			out.writeInt(cellsStructure.getSizeX());
			out.writeInt(cellsStructure.getSizeY());
		}

		if (level != null) {
			out.writeObject(level.getName());
		} 
	}

	/**
	 * Read the external method from the file
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		float[] costs;
		ArrayList<?> speeds;
		GridRouteCell cell;
		double discretisationFactor;
		int[] keysCells;
		ArrayList<NomadDestination> destinations;

		boolean isCalculated = true;
		int xSize = 0, ySize = 0, pos = 0, size = 0, length, levelIndex = 0, index = 0;

		String costN = "", speedN = "", keyN = "";
		
		//Get the discretisation factor of the matrices
		discretisationFactor = in.readDouble();
		
		//Get the dimension of the grid
		xSize = in.readInt();
		ySize = in.readInt();
		
		String levelName = (String) in.readObject();

		super.initialisation(discretisationFactor, xSize, ySize);
		
		destinations = NomadModel.model.infrastructureXML.getDestinations();
		
		size = destinations.size();
		
		//Check if the costs, keys and speeds associated with all the destinations have been calculated
		for (pos = 0; pos < size && isCalculated; pos++) {
			NomadDestination D = destinations.get(pos);
			costN = makeCostsName(D, levelName);
			speedN = makeSpeedsName(D, levelName);
			keyN = makeKeysName(D, levelName);
			
			if (!new File(costN).exists() || !new File(speedN).exists() || !new File(keyN).exists()) isCalculated = false;
		}
		
		//Proceed if all the necessary components were serialized
		if(isCalculated) {
			for (pos = 0; pos < size; pos++) {
				
				index = destinations.get(pos).getIndex();
				
				NomadDestination D = destinations.get(pos); 
				costN = makeCostsName(D, levelName);
				speedN = makeSpeedsName(D, levelName);
				
				keysCells = (int[]) SerializationUtils.deserializeSilentlyObjectJava(makeKeysName(D, levelName));
				
				costs = (float[]) SerializationUtils.deserializeSilentlyObjectJava(costN);
				speeds = (ArrayList<?>) SerializationUtils.deserializeSilentlyObjectJava(speedN);
				// The speeds list is parallel to the stored keys (entry i belongs to key i), while
				// the costs array is indexed by grid index.
				length = keysCells.length;
				
				for (int i = 0; i < length; i++) {
					levelIndex = keysCells[i];
					
					//Create each cell if it does not exist or set the parameters
					if (cellsStructure.containKey(levelIndex)) { 
						cell = cellsStructure.get(levelIndex);
						cell.setDesiredSpeed(MathUtils.round4Decimals((Vector3f)speeds.get(i)), index);
						cell.setCost(MathUtils.round6Decimals(costs[levelIndex]), index);
					}
					else {
						cell = new GridRouteCell(getCellCoordinateN(levelIndex, gridXSize), size, MAX_WALKING_COST, 0);
						cell.setDesiredSpeed(MathUtils.round4Decimals((Vector3f)speeds.get(i)), index);
						cell.setCost(MathUtils.round6Decimals(costs[levelIndex]), index);
						cellsStructure.put(levelIndex, cell);
					}
				}
			}
			this.isCalculated = true;
		}
		else 
			this.isCalculated = false;
	}
	
	/**
	 * Serialize the costs, keys and speeds of the destination
	 * @param destination
	 */
	@Override
	public void serializeDestinationRoute(NomadDestination destination) {

		GridRouteCell currCell;
		String pathS = getSerializationName(destination.getName(), level.getName());
		ArrayList<Vector3f> speeds;

		//Round and serialize the cost matrix
	 	for(int i = 0; i < previousCostMatrix.length; i++) previousCostMatrix[i]=MathUtils.round6Decimals(previousCostMatrix[i]);
	 			
		SerializationUtils.serializeSilentlyObjectJava(previousCostMatrix, pathS + "_Costs.dat");

		//Serialize the key cells
		SerializationUtils.serializeSilentlyObjectJava(keys, pathS + "_Keys.dat");

		//Serialize the speeds
		speeds = new ArrayList<Vector3f>(keys.length);
		// Speeds are written in the order of keys, which is how readExternal pairs them with the
		// _Keys file.
		for(int i = 0; i < keys.length; i++) {
			currCell = cellsStructure.get(keys[i]);
			speeds.add(MathUtils.round4Decimals(currCell.desiredSpeeds[destination.getIndex()]));
		}
		SerializationUtils.serializeSilentlyObjectJava(speeds, pathS + "_Speeds.dat");
	}

	/**
	 * Base path of the serialized data of a destination on a level
	 * @param destinationName
	 * @param levelName
	 * @return
	 */
	public String getSerializationName(String destinationName, String levelName) {
		return NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER.toString() + "/" + levelName + "_" + destinationName;
	}

	private String makeSpeedsName(NomadDestination D, String levelName) {
		String pathS = getSerializationName(D.getName(), levelName);
		String speedsN = pathS + "_Speeds.dat";
		speedsN = IOUtils.getOSPathName(speedsN);
		return speedsN;
	}

	private String makeCostsName(NomadDestination D, String levelName) {
		String pathS = getSerializationName(D.getName(), levelName);
		String costsN = pathS + "_Costs.dat";
		costsN = IOUtils.getOSPathName(costsN);
		return costsN;
	}

	private String makeKeysName(NomadDestination D, String levelName) {
		String pathS = getSerializationName(D.getName(), levelName);
		String keysN = pathS + "_Keys.dat";
		keysN = IOUtils.getOSPathName(keysN);
		return keysN;
	}

	@Override
	public float[] getCostMatrix() {
		return this.costMatrix;
	}

	public float[] getPreviousCostMatrix() {
		return this.previousCostMatrix;
	}

	@Override
	public int[] getKeys() {
		return keys;
	}

	@Override
	public GridRouteCell getCell(int key) {
		return cellsStructure.get(key);
	}

	@Override
	public GridRouteCell getCell(Coordinate position) {
		return getCell(getKey(position));
	}
	
	@Override
	public void setCongestionCost(Coordinate c, double value, int index) {
		// The congestion matrix is static and shared by every instance. It is sized once by
		// whichever instance calls this first and grown for a larger grid, and values accumulate across calls.
		if(congestionCostsMatrix == null) congestionCostsMatrix = new float[cellsStructure.size()];
		else if(congestionCostsMatrix.length < cellsStructure.size()) congestionCostsMatrix = Arrays.copyOf(congestionCostsMatrix, cellsStructure.size());
		congestionCostsMatrix[calculateCellIndex(c)] += value;
	}

	/**
	 * Get the minimum cost from a list of cells
	 * 
	 * @param cellNeighbours
	 */
	public float getMinCost(ArrayList<Integer> cellNeighbours) {

		// This returns MAX_WALKING_COST for an empty list or when no cost is below it.
		float minCost = MAX_WALKING_COST, currCost = MAX_WALKING_COST;
		
		for (int i = 0; i < cellNeighbours.size(); i++) {
			currCost = previousCostMatrix[cellNeighbours.get(i)];
			if (currCost < minCost)
				minCost = currCost;
		}
		
		return minCost;
	}
	
	@Override
	public double getMinCost(ArrayList<Integer> keys, int index) {

		double minCost = MAX_WALKING_COST, currCost = MAX_WALKING_COST;
		
		for (int i = 0; i < keys.size(); i++) {
			if(cellsStructure.containKey(keys.get(i))) {
				currCost = cellsStructure.get(keys.get(i)).getCost(index);
				if (currCost < minCost) minCost = currCost;
			}
		}
		return minCost;
	}
	
	@Override
	public GridRouteCell getCellWithMinCost(ArrayList<Integer> keys, int index) {

		// This returns null when no listed cell exists or none costs less than MAX_WALKING_COST.
		// With strict comparison, the first of several equal cheapest cells wins.
		double minCost = MAX_WALKING_COST, currCost = MAX_WALKING_COST;
		GridRouteCell cellToReturn = null; 
		for (int i = 0; i < keys.size(); i++) {
			if(cellsStructure.containKey(keys.get(i))) {
				currCost = cellsStructure.get(keys.get(i)).getCost(index);
				if (currCost < minCost) {
					minCost = currCost;
					cellToReturn = cellsStructure.get(keys.get(i));
				}
			}
		}
		return cellToReturn;
	}

	@Override
	public double getDiscretisationFactor() {
		return this.discretisationFactor;
	}

	@Override
	public int getGridXSize() { 
		return this.gridXSize;
	}
	
	@Override
	public int getGridYSize() {
		return this.gridYSize;
	}
	
	public void setLevel(NomadLevel level) {
		this.level = level;
	}
	
	public NomadLevel getLevel() {
		return level;
	}
	
	@Override
	public boolean isCalculated() {
		return isCalculated;
	}
	
	@Override
	public void setCalculated(boolean calculated) {
		this.isCalculated = calculated;
	}

	public ArrayList<Integer> getVConnectorIndexes() {
		return this.vConnectorIndexes;
	}
	
	public void setVConnectorIndexes(ArrayList<Integer> indexes) {
		this.vConnectorIndexes = indexes;
	}
	
	public ArrayList<Integer> getVfxConnectorIndexes() {
		return this.vfxConnectorIndexes;
	}
	
	public void setVfxConnectorIndexes(ArrayList<Integer> indexes) {
		this.vfxConnectorIndexes = indexes;
	}
	
	public ArrayList<GridRouteChoice> getVfxConnectorRouteChoices() {
		return this.vfxConnectorRouteChoices;
	}
	
	public void setVfxConnectorRouteChoices(ArrayList<GridRouteChoice> routeChoices) {
		this.vfxConnectorRouteChoices = routeChoices;
	}
	
	public ArrayList<Integer> getVbxConnectorIndexes() {
		return this.vbxConnectorIndexes;
	}
	
	public void setVbxConnectorIndexes(ArrayList<Integer> indexes) {
		this.vbxConnectorIndexes = indexes;
	}
	
	public ArrayList<GridRouteChoice> getVbxConnectorRouteChoices() {
		return this.vbxConnectorRouteChoices;
	}
	
	public void setVbxConnectorRouteChoices(ArrayList<GridRouteChoice> routeChoices) {
		this.vbxConnectorRouteChoices = routeChoices;
	}
	
	public ArrayList<Integer> getVfyConnectorIndexes() {
		return this.vfyConnectorIndexes;
	}
	
	public void setVfyConnectorIndexes(ArrayList<Integer> indexes) {
		this.vfyConnectorIndexes = indexes;
	}
	
	public ArrayList<GridRouteChoice> getVfyConnectorRouteChoices() {
		return this.vfyConnectorRouteChoices;
	}
	
	public void setVfyConnectorRouteChoices(ArrayList<GridRouteChoice> routeChoices) {
		this.vfyConnectorRouteChoices = routeChoices;
	}
	
	public ArrayList<Integer> getVbyConnectorIndexes() {
		return this.vbyConnectorIndexes;
	}
	
	public void setVbyConnectorIndexes(ArrayList<Integer> indexes) {
		this.vbyConnectorIndexes = indexes;
	}
	
	public ArrayList<GridRouteChoice> getVbyConnectorRouteChoices() {
		return this.vbyConnectorRouteChoices;
	}
	
	public void setVbyConnectorRouteChoices(ArrayList<GridRouteChoice> routeChoices) {
		this.vbyConnectorRouteChoices = routeChoices;
	}

}
