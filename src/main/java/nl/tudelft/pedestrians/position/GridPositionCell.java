/*
 * GridPositionCell is one cell of a level's position grid. It records the pedestrians currently in
 * it and the infrastructure overlapping it: obstacles, walkables, switch walkables, destinations
 * and specials. It also keeps lists of neighbouring and connector cells. Adds for pedestrians,
 * obstacles and neighbour cells skip duplicates, while walkable, destination and special pairs are
 * appended as given. updateObstaclesLists derives the vicinity and route obstacle lists from this
 * cell, its vicinity cells and the invisible-for-routes list, so those lists must be filled before
 * it runs. The position lookups test a pedestrian's point against walkable polygons and fall back
 * to the level walkable or to null.
 */
package nl.tudelft.pedestrians.position;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.GridCell;
import nl.tudelft.pedestrians.collection.PairInfrastructureGeometry;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.infrastructures.NomadWalkable;
import nl.tudelft.pedestrians.infrastructures.SwitchWalkable;
import nl.tudelft.pedestrians.utils.CollectionUtils;

public class GridPositionCell extends GridCell{
	private static final long serialVersionUID = 8241665523310562943L;
	/**
	 * Holds no duplicates as long as entries are only added through addPedestrian; the getter
	 * hands out this live list.
	 */
	private ArrayList<NomadAgent> pedestrians = new ArrayList<NomadAgent>();
	
	// This obstacle list is a list of the obstacles physically present in the current position cell
	private ArrayList<InfrastructureObject> obstacles = new ArrayList<InfrastructureObject>(); 

	// TODO should be a set of obstacles (current position cell and all of its vicinity cells) that are potentially blocking vision for the pedestrians sitting in the current grid cell.
	private ArrayList<InfrastructureObject> obstaclesInVicinity = new ArrayList<InfrastructureObject>(); 
	
	// TODO should be a set, 
	// list of obstacles taken into account for creating VisGraph for navigation and routing purposes
	private ArrayList<InfrastructureObject> obstaclesForRoutes = new ArrayList<InfrastructureObject>(); 
	
	// TODO should be a set, 
	// list of obstacles taken into account for creating VisGraph for navigation and routing purposes, gathered from the current position cell and its vicinity cells
	private ArrayList<InfrastructureObject> obstaclesForRoutesInVicinity = new ArrayList<InfrastructureObject>(); 
	
	
	/**
	 * Entries are appended without a duplicate check; updateObstaclesLists later copies them into
	 * obstacles and obstaclesInVicinity but not into the route lists.
	 */
	private ArrayList<InfrastructureObject> obstaclesInvisibleForRoutes = new ArrayList<InfrastructureObject>(1);
	
	/**
	 * Each pair's geometry must be a Polygon and its infrastructure a NomadWalkable, because
	 * getWalkableAtPosition casts both.
	 */
	private ArrayList<PairInfrastructureGeometry> walkables = new ArrayList<PairInfrastructureGeometry>(0); 
	/**
	 * Filled by addConnectorWalkable; each geometry must be a Polygon and each infrastructure a
	 * SwitchWalkable for getSwitchWalkableAtPosition's casts.
	 */
	private ArrayList<PairInfrastructureGeometry> switchWalkables = new ArrayList<PairInfrastructureGeometry>(0); 
	
	private ArrayList<PairInfrastructureGeometry> destinations = new ArrayList<PairInfrastructureGeometry>(1); 

	/*
	 * To consider merging destinations and specials into one list 
	 */
	private ArrayList<PairInfrastructureGeometry> specials = new ArrayList<PairInfrastructureGeometry>(0); 


	// TODO try if we can remove this
	private ArrayList<GridPositionCell> pedVicinityLevelCellsList = new ArrayList<GridPositionCell>();
	
	private ArrayList<GridPositionCell> pedVicinityConnectorsCellsList = new ArrayList<GridPositionCell>(1);
	private ArrayList<GridPositionCell> connectorsCellsList = new ArrayList<GridPositionCell>(1);
	
	private NomadLevel level;
	
	private int index;

	public GridPositionCell(int x, int y, NomadLevel level, int index) {
		super(x, y);
		this.level = level;
		this.index = index;
	}
	
	/**
	 * Only pedestrians are reset between runs; infrastructure and neighbour lists stay as built.
	 */
	public void setupNewSimulation(){
		this.pedestrians.clear();
	}
	
	/**
	 * contains is a linear scan using equals; a second add of the same agent leaves the list
	 * unchanged and returns false.
	 */
	public boolean addPedestrian (NomadAgent agent) {
		if (!this.pedestrians.contains(agent)){
			return this.pedestrians.add(agent);
		}
		return false;
	}
	
	/**
	 * Returns false when the agent is absent, otherwise the result of removing its first
	 * occurrence.
	 */
	public boolean removePedestrian (NomadAgent agent) {
			if (this.pedestrians.contains(agent)){
				return this.pedestrians.remove(agent);
			}
		return false;
	}
	
	public ArrayList<NomadAgent> getPedestrians() {
		return pedestrians;
	}
	
	public boolean addDestination (PairInfrastructureGeometry pair) {
		return this.destinations.add(pair);
	}
	
	public void addObstacle (NomadObstacle obst) {
			if (!this.obstacles.contains(obst)){
				this.obstacles.add(obst);
			}
	}
	
	/**
	 * Every element is cast to NomadObstacle, so a list holding any other InfrastructureObject
	 * throws ClassCastException partway through, after earlier elements were already added.
	 */
	public void addObstacles (ArrayList<InfrastructureObject> obstaclesList) {
		for (InfrastructureObject infraObject : obstaclesList) {
			NomadObstacle obst = (NomadObstacle) infraObject;
			this.addObstacle(obst);			
		}
	}
	
	public void addObstacleInVicinityList (NomadObstacle obstacle) {
				if (!this.obstaclesInVicinity.contains(obstacle)){
					this.obstaclesInVicinity.add(obstacle);
				}
	}
	
	public void addObstaclesInVicinityList (ArrayList<InfrastructureObject> obstaclesList) {
			for (InfrastructureObject infraObject : obstaclesList) {
				NomadObstacle obst = (NomadObstacle) infraObject;
				this.addObstacleInVicinityList(obst);
			}
	}
	
	public void addObstacleForRoutes (NomadObstacle obst) {
				if (!this.obstaclesForRoutes.contains(obst)){
					this.obstaclesForRoutes.add(obst);
				}
	}
	
	public void addObstaclesForRoutes (ArrayList<InfrastructureObject> obstaclesList) {
			for (InfrastructureObject infraObject : obstaclesList) {
				NomadObstacle obst = (NomadObstacle) infraObject;
				this.addObstacleForRoutes(obst);
			}
	}
	
	public void addObstacleForRoutesInVicinity (NomadObstacle obstacle) {
				if (!this.obstaclesForRoutesInVicinity.contains(obstacle)){
					this.obstaclesForRoutesInVicinity.add(obstacle);
				}
	}
	
	public void addObstaclesForRoutesInVicinity (ArrayList<InfrastructureObject> obstaclesList) {
			for (InfrastructureObject infraObject : obstaclesList) {
				NomadObstacle obst = (NomadObstacle) infraObject;
				this.addObstacleForRoutesInVicinity(obst);
			}
	}
	

	/**
	 * The vertices are computed by the level's position manager, which must be a
	 * GridPositionManager, from this cell's normalised coordinate.
	 */
	public ArrayList<Coordinate> getCoordinates (){
		return ((GridPositionManager) level.getPositionManager()).getAllVertices(this.normalisedCoordinate);
	}
	
	/**
	 * Trim all ArrayLists to size
	 */
	public void compact(){
		this.destinations.trimToSize();
		this.obstacles.trimToSize();
		this.walkables.trimToSize();
		this.switchWalkables.trimToSize();
		this.specials.trimToSize();
		this.pedVicinityLevelCellsList.trimToSize();
		this.pedVicinityConnectorsCellsList.trimToSize();
		this.obstaclesForRoutes.trimToSize();
		this.obstaclesForRoutesInVicinity.trimToSize();
		this.obstaclesInVicinity.trimToSize();
		this.obstaclesInvisibleForRoutes.trimToSize();
	}

	public ArrayList<GridPositionCell> getPedVicinityLevelCellsList() {
		return pedVicinityLevelCellsList;
	}
	
	/**
	 * Keeps the caller's list object rather than a copy and appends this cell to it, so the caller
	 * sees the change, and a second call with the same list adds this cell again.
	 */
	public void setPedVicinityLevelCellsList (ArrayList<GridPositionCell> cellsList) {
		pedVicinityLevelCellsList = cellsList;
		pedVicinityLevelCellsList.add(this); //+Add the current cell to the pedVicinityLevelCellsList
	}
	
	/**
	 * Add the given cells to the pedVicinityConnectorsCellsList, skipping cells already in it
	 * 
	 * @param pedVicinityLevelCellsList
	 */
	public void updatePedVicinityConnectorsCellsList(ArrayList<GridPositionCell> pedVicinityLevelCellsList) {
		for (GridPositionCell pedVicinityLevelCell : pedVicinityLevelCellsList) {
			// Membership is decided by CollectionUtils.containPositionCell, so the list can grow
			// across several calls without repeating a cell.
			if (!CollectionUtils.containPositionCell(pedVicinityConnectorsCellsList, pedVicinityLevelCell)) {
				pedVicinityConnectorsCellsList.add(pedVicinityLevelCell);
			}
		}
	}
	/**
	 * Add the given cell to the connectorsCellsList unless it is already in it
	 * 
	 * @param pedVicinityLevelCell
	 */
	public void updateConnectorsCellsList(GridPositionCell pedVicinityLevelCell) {
			if (!CollectionUtils.containPositionCell(connectorsCellsList, pedVicinityLevelCell)){
				connectorsCellsList.add(pedVicinityLevelCell);
			}
	}
	
	/**
	 * Each cell in vicinityList must be a GridPositionCell. Example: own obstacles {A}, one
	 * vicinity cell with {B}, invisible {C} gives obstaclesInVicinity {A,B,C}, obstaclesForRoutes
	 * {A}, obstaclesForRoutesInVicinity {A,B} and obstacles {A,C}.
	 */
	public void updateObstaclesLists (ArrayList<GridCell> vicinityList) {
			ArrayList<InfrastructureObject> obstacles = this.getObstacles();
			// Copy all obstacles in the current cell and its vicinity cells:
			this.addObstaclesInVicinityList(obstacles);
			for (GridCell vicinityCell : vicinityList) {
				this.addObstaclesInVicinityList(((GridPositionCell) vicinityCell).getObstacles());
			}
			this.addObstaclesForRoutes(obstacles);
				// Copies obstaclesInVicinity as it stands now, before the invisible obstacles are
				// added below, which is what keeps them out of the route list.
				this.addObstaclesForRoutesInVicinity(this.obstaclesInVicinity);
				// Elements of obstaclesInvisibleForRoutes must be NomadObstacle, or addObstacles
				// throws on its cast.
				this.addObstacles (this.obstaclesInvisibleForRoutes);
				this.addObstaclesInVicinityList(this.obstaclesInvisibleForRoutes);
	}
	
	/**
	 * Returns the walkable containing the pedestrian's position, or the level's walkable if none does
	 */
	public NomadWalkable getWalkableAtPosition(Pedestrian pedestrian) {

		// With no walkables in the cell, the level's own walkable is the answer.
		if (this.walkables.isEmpty()) {
			return level.getWalkable();			
		} else {
			for (int i = 0; i < walkables.size(); i++) {
				// Tests only the polygon's exterior ring, ignoring holes, and also requires the
				// walkable to accept moving this pedestrian; the first match in insertion order
				// wins.
				if (CGAlgorithms.isPointInRing(pedestrian.getPosition(), 
						((Polygon) this.walkables.get(i).geometry).getExteriorRing().getCoordinates())
						&& (((NomadWalkable) this.walkables.get(i).infrastructure).isPedestrianToBeMoved(pedestrian))) {
					return (NomadWalkable) this.walkables.get(i).infrastructure;
				} 
			}
			// No walkable both contains the point and accepts the pedestrian, so the level
			// walkable is used as the default.
			return level.getWalkable();
		}

	}
	
	/**
	 * Returns the switch walkable containing the pedestrian's position, or null if none does
	 */
	public SwitchWalkable getSwitchWalkableAtPosition(Pedestrian pedestrian) {

		// An empty list, or no ring that contains the point and accepts the pedestrian, both lead
		// to null, so callers must handle it.
		if (!this.switchWalkables.isEmpty()) {
			for (int i = 0; i < this.switchWalkables.size(); i++) {
				if (CGAlgorithms.isPointInRing(pedestrian.getPosition(), 
						((Polygon) this.switchWalkables.get(i).geometry).getExteriorRing().getCoordinates())
						&& (((SwitchWalkable) this.switchWalkables.get(i).infrastructure).isPedestrianToBeMoved(pedestrian))) {
					return (SwitchWalkable) this.switchWalkables.get(i).infrastructure;
				} 
			}
		} 
		return null;
	}
	
	public NomadLevel getLevel() {
		return level;
	}

	public void setLevel(NomadLevel level) {
		this.level = level;
	}
	
	/**
	 * No duplicate check, unlike the obstacle adds.
	 */
	public boolean addSpecial (PairInfrastructureGeometry pair) {
		return this.specials.add(pair);
	}
	
	public boolean addWalkable (PairInfrastructureGeometry pair) {
		return this.walkables.add(pair);
	}
	
	/**
	 * Adds to switchWalkables, the list searched by getSwitchWalkableAtPosition.
	 */
	public boolean addConnectorWalkable (PairInfrastructureGeometry pair) {
		return this.switchWalkables.add(pair);
	}

	public ArrayList<PairInfrastructureGeometry> getDestinations() {
		return destinations;
	}

	public ArrayList<InfrastructureObject> getObstacles() {
		return obstacles;
	}

	public ArrayList<PairInfrastructureGeometry> getSpecials() {
		return specials;
	}

	public ArrayList<PairInfrastructureGeometry> getWalkables() {
		return walkables;
	}

	public ArrayList<InfrastructureObject> getObstaclesInVicinity() {
		return obstaclesInVicinity;
	}

	/**
	 * Replaces the list reference outright; later adds go into the supplied list.
	 */
	public void setObstaclesInVicinity(ArrayList<InfrastructureObject> obstaclesInVicinity) {
		this.obstaclesInVicinity = obstaclesInVicinity;
	}

	public ArrayList<InfrastructureObject> getObstaclesForRoutes() {
		return obstaclesForRoutes;
	}

	public ArrayList<InfrastructureObject> getObstaclesForRoutesInVicinity() {
		return obstaclesForRoutesInVicinity;
	}
	
	/**
	 * Call this before updateObstaclesLists, which reads the list; the same obstacle added twice
	 * is stored twice.
	 */
	public void addObstacleInvisibleForRoutes(InfrastructureObject obstacleInvisibleForRoutes) {
		obstaclesInvisibleForRoutes.add(obstacleInvisibleForRoutes);
	}

	public ArrayList<InfrastructureObject> getObstaclesInvisibleForRoutes() {
		return obstaclesInvisibleForRoutes;
	}

	public ArrayList<GridPositionCell> getPedVicinityConnectorsCellsList() {
		return pedVicinityConnectorsCellsList;
	}

	public void setPedVicinityConnectorsCellsList(
			ArrayList<GridPositionCell> pedVicinityConnectorsCellsList) {
		// The supplied list is stored as is, and updatePedVicinityConnectorsCellsList appends to
		// it.
		this.pedVicinityConnectorsCellsList = pedVicinityConnectorsCellsList;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Replaces the list updateConnectorsCellsList appends to, discarding any cells gathered
	 * before.
	 */
	public void setConnectorsCellsList(ArrayList<GridPositionCell> connectorsCellsList) {
		this.connectorsCellsList = connectorsCellsList;
	}

	public ArrayList<GridPositionCell> getConnectorsCellsList() {
		return connectorsCellsList;
	}
	
	

}
