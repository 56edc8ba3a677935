package nl.tudelft.pedestrians.position;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.collection.GridCell;
import nl.tudelft.pedestrians.collection.GridStructureObject;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.collection.PairInfrastructureGeometry;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadConnector;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.infrastructures.NomadWalkable;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.infrastructures.Turnstile;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/** 
 * GridPositionManager works as a container for the CA Grid and to
 * load and initialise the CA structure.
 * Each cell contains the infrastructures within and the indexes
 * of its neighbours.
 *
 */
public class GridPositionManager extends GridStructureObject implements NomadPositionManager, Serializable{

	private static final long serialVersionUID = 2650069879684718124L;
	public NomadLevel level;
	NomadInfluenceArea influenceArea;
	private static double CELL_SIZE;
	public GridPositionManager(final double width, final double height, final NomadLevel level){
		initCreated(width, height, level);
	}
	/**
	 * This method initialises the grid of a newly created model.
	 * 
	 * @param width
	 * @param height
	 * @param level
	 */
	public void initCreated(final double width, final double height, final NomadLevel level){
		this.level = level;
		System.out.println("Position Manager initialization: it may take some seconds please wait");
		
		// Any other type string leaves influenceArea as it was, which is null on a new instance.
		if(this.level.getInfluenceAreaType().equalsIgnoreCase("AnisotropicNomad")) {
			influenceArea = new InfluenceAnisotropic();
		}else if(this.level.getInfluenceAreaType().equalsIgnoreCase("IsotropicNomad")) {
			influenceArea=new InfluenceIsotropic();
		}
		// CELL_SIZE is static, so every GridPositionManager shares the value set by the latest
		// initialisation. A cell is never smaller than the widest pedestrian extension.
		CELL_SIZE = Math.max(NOMAD.defaults.POSITION_MANAGER_DISCRETIZATION, PedestrianType.getMaxExtension());
		// discretisation is cells per metre. Example: CELL_SIZE 0.5 gives 2.0, and a width of 10.3
		// m gives ceil(20.6) = 21 columns.
		double discretisation = 1.0d/CELL_SIZE; 
		super.initialisation(discretisation, (int)Math.ceil(width*discretisation),(int)Math.ceil(height*discretisation));
		makeCells();
		cellsStructure.compact();
	}
	/**
	 * Initialisation of a loaded model; nothing needs to be done here.
	 */
	@Override
	public void initLoaded(){
	}
	
	@Override
	protected void makeCells() {
		System.out.println("Creating the level "+level.getName());
		// Make cells from the walkable areas
		makePositionCellsOnLevel(level);
		// compute all the infrastructures that lay into each cell
		for (final Turnstile turnstile : level.getTurnstiles())
			insertInfrastructureInCells(turnstile,NomadWalkable.class);
		for (final Server server : level.getServers())
			insertInfrastructureInCells(server,NomadWalkable.class);	
		for (final NomadDestination destination : level.getDestinations())
			insertInfrastructureInCells(destination,NomadDestination.class);	
		for (final NomadObstacle obstacle : level.getObstacles())
			insertInfrastructureInCells(obstacle,NomadObstacle.class);	
		for (final InfrastructureObject invisibleObstacle : level.getObstaclesRepel()) 
			insertInvisibleObstaclesForRoutesInCells(invisibleObstacle);
		// Update cells neighbouring lists with the infrastructures found into them
		updateCellsLists();		
	}

	private void updateCellsLists(){		
		// The vicinity radius here is fixed at one; neither calcPedVicinitySize nor
		// calcObsVicinitySize is consulted.
		int neigbourhoodIndex = 1;
		for(final Object cell : cellsStructure.getValidValues()){
			final ArrayList<GridCell> vicinityCellsList = calcVicinityList((GridPositionCell)cell, neigbourhoodIndex);
			
			for (final GridCell neigh : vicinityCellsList)
				((GridPositionCell)cell).getPedVicinityLevelCellsList().add((GridPositionCell)neigh);
			
			// Make sure the cell itself is in his neighbours
			((GridPositionCell)cell).getPedVicinityLevelCellsList().add((GridPositionCell)cell);
			
			// Store the obstacles of the vicinity, used by pedestrians to check collisions/forces
			((GridPositionCell)cell).updateObstaclesLists(vicinityCellsList);
			((GridPositionCell)cell).compact();
		}
	}

	private int calcObsVicinitySize(){
		/*
		 * Some maths is needed here to ensure that all Pedestrians in a cell
		 * see the same collection of nearby infrastructures in each collision.
		 *
		 * discretisationFactor specifies the number of cells found in a meter
		 * VIRT_DIAMETER is the max width a pedestrian can occupy (even temporarily)
		 */
		final double vd = PedestrianType.getMaxExtentObs(); //VIRT_DIAMETER;
		final double cellSide = 1.0d / discretisationFactor;
		int radius;
		// IEEEremainder rounds to nearest, so the remainder can be negative; any non-zero value
		// means vd does not fill a whole number of cells, and one extra cell is added.
		if (Math.IEEEremainder(vd, cellSide) != 0) radius = 1;
		else radius = 0;
		// Example: vd 0.8 and cellSide 0.5 give floor(1.6) = 1 plus 1 for the remainder, so radius
		// 2. vd 1.0 gives floor(2.0) = 2 with no remainder, also 2.
		radius += (int)Math.floor(vd / cellSide);
		return radius;
	}
	
	public int calcPedVicinitySize(){ //JUST for Neighbourhood function. Its above for Infrastuctures
		/*
		 * Some maths is needed here to ensure that all Pedestrians in a cell
		 * see the same collection of nearby infrastructures in each collision.
		 *
		 * discretisationFactor specifies the number of cells found in a meter
		 * VIRT_DIAMETER is the max width a pedestrian can occupy (even temporarily)
		 */
		final double vd = PedestrianType.getMaxExtentPed(); //VIRT_DIAMETER;
		final double cellSide = 1.0d / discretisationFactor;
		int radius;
		if (Math.IEEEremainder(vd, cellSide) != 0) radius = 1;
		else radius = 0;
		radius += (int)Math.floor(vd / cellSide);
		return radius;
	}
	
	
	
	private void makePositionCellsOnLevel(final NomadLevel level){
		
		// TODO Quite ugly, because for each level, the Grid will cover the same area, with many empty cells
		// TODO (just to keep the average time that a pedestrian must wait for a new cell). To optimise this
		// TODO method it is convenient to create the geometry of the cell list (maybe passing it to Gama)
		// TODO because if intersects() methods are called for each coordinate/cell/level
		// TODO during the building phase could reduce the memory footprint. However if a new level is added
		// TODO this list must be updated as well
		
		final Geometry build = level.getWalkable().getGeometry();
		
		// Bounds are clamped to the grid, and the loop is inclusive. Example: maxX 10.3 at 2 cells
		// per metre gives ceil(20.6) = 21, capped at gridXSize-1.
		final int X_Lim = Math.min(gridXSize-1,(int)Math.ceil(build.getEnvelopeInternal().getMaxX()*discretisationFactor));
		final int Y_Lim = Math.min(gridYSize-1,(int)Math.ceil(build.getEnvelopeInternal().getMaxY()*discretisationFactor));
		final int X_incr = Math.max(0,(int)Math.floor(build.getEnvelopeInternal().getMinX()*discretisationFactor));
		final int Y_incr = Math.max(0,(int)Math.floor(build.getEnvelopeInternal().getMinY()*discretisationFactor));
		System.out.println("");System.out.println("Making the Position Manager for the level "+level.getName());System.out.println("");
		for(int y=Y_incr;y<=Y_Lim;y++){
			for(int x=X_incr;x<=X_Lim;x++){
				final int index = calculateCellIndexN(x, y);
				// A cell already present is kept, so repeated or overlapping ranges never replace
				// a cell or its contents.
				if(!cellsStructure.containKey(index)){
					GridPositionCell pCell = new GridPositionCell(x, y, level, index);
					cellsStructure.put(index, pCell);
				}
				
			}
		}
	}
	
	public void insertInfrastructureInCells(InfrastructureObject infra,Class<?> type){
		// get the bounding box of the infrastructure
		final Geometry ibuild = infra.getGeometry();
		//find the index in the vector cellsStructure where the infrastructure is likely to be
		// calculating the X Y coordinates of the infrastructure
		final int X_Lim = Math.min(gridXSize-1,(int)Math.ceil(ibuild.getEnvelopeInternal().getMaxX()*discretisationFactor));
		final int Y_Lim = Math.min(gridYSize-1,(int)Math.ceil(ibuild.getEnvelopeInternal().getMaxY()*discretisationFactor));
		final int X_incr = Math.max(0,(int)Math.floor(ibuild.getEnvelopeInternal().getMinX()*discretisationFactor));
		final int Y_incr = Math.max(0,(int)Math.floor(ibuild.getEnvelopeInternal().getMinY()*discretisationFactor));
		
		// Only the z of the first coordinate picks the cell height for every intersection.
		final int zetaValue = (int)Math.round(ibuild.getCoordinates()[0].z*discretisationFactor); //TODO if z is not the same it won't work well
		// looping throu the coordinates of the bounding box of the infrastructure
		
		for(int y=Y_incr;y<=Y_Lim;y++){
			for(int x=X_incr;x<=X_Lim;x++){
				// calculating the index of the cell in cellsStructure
				final int index = calculateCellIndexN(x, y);
				
				Geometry ibuildCommon = null;
				try{
					// calculating the intersection between the infrastructure and the coordinate
					ibuildCommon= ibuild.intersection(getGeometryN(x, y,zetaValue));
				}catch(final RuntimeException e){
					e.printStackTrace();
					continue;
				}
				// The area is rounded with NOMAD.PRECISION_MODEL, so a cell that only touches the
				// infrastructure, or overlaps it by less than the precision, gets zero and is
				// skipped.
				final double surface = NOMAD.PRECISION_MODEL.makePrecise(ibuildCommon.getArea());
				// A type other than the four listed stores nothing.
				if(type.equals(NomadObstacle.class) && surface != 0d){
					((GridPositionCell)cellsStructure.get(index)).addObstacle((NomadObstacle)infra);
				}
				else if(type.equals(NomadDestination.class) && surface != 0d){
					((GridPositionCell)cellsStructure.get(index)).addDestination(new PairInfrastructureGeometry(infra,infra.getGeometry()));	
				}
				else if(type.equals(NomadWalkable.class) && surface != 0d){
					((GridPositionCell)cellsStructure.get(index)).addWalkable(new PairInfrastructureGeometry(infra,infra.getGeometry()));
				}
				else if(type.equals(NomadConnector.class) && surface != 0d){
					((GridPositionCell)cellsStructure.get(index)).addConnectorWalkable(new PairInfrastructureGeometry(infra,infra.getGeometry()));
				}
				
			}
		}
	}
	
	private void insertInvisibleObstaclesForRoutesInCells(InfrastructureObject infra){
		// TODO We may know that it is visible for collisions but not for field or routing
		 // get the bounding box of the infrastructure
		final Geometry ibuild = infra.getBoundGeometry();
		//find the index in the vector cellsStructure where the infrastructure is likely to be
		// calculating the X Y coordinates of the infrastructure
		final int X_Lim = Math.min(gridXSize-1,(int)Math.ceil(ibuild.getEnvelopeInternal().getMaxX()*discretisationFactor));
		final int Y_Lim = Math.min(gridYSize-1,(int)Math.ceil(ibuild.getEnvelopeInternal().getMaxY()*discretisationFactor));
		final int X_incr = Math.max(0,(int)Math.floor(ibuild.getEnvelopeInternal().getMinX()*discretisationFactor));
		final int Y_incr = Math.max(0,(int)Math.floor(ibuild.getEnvelopeInternal().getMinY()*discretisationFactor));
		
		// looping throu the coordinates of the bounding box of the infrastructure
		for(int y=Y_incr;y<=Y_Lim;y++){
			for(int x=X_incr;x<=X_Lim;x++){
				// calculating the index of the cell in cellsStructure
				final int index = calculateCellIndexN(x, y);
				Geometry ibuildCommon =null;
				try{
					// calculating the intersection between the infrastructure and the coordinate
					ibuildCommon= ibuild.intersection(getGeometryN(x, y));
				}catch(final RuntimeException e){
					e.printStackTrace();
					continue;
				}
				final double surface = NOMAD.PRECISION_MODEL.makePrecise(ibuildCommon.getArea());
				// register the obstacle only in cells it actually overlaps
				if(surface != 0d){
					((GridPositionCell)cellsStructure.get(index)).addObstacleInvisibleForRoutes(infra);
				}
			}
		}
	}
	
	@Override
	public NomadLevel getLevel(final Pedestrian agent) {
		// The level comes from the stored cell index, not from the agent's current position.
		return getCell(agent.getPosCellIndex()).getLevel();
	}
	@Override
	public void updateCurrentCellAndWalkable(Pedestrian agent){
		//TODO update the current cell if we are close to an entrance/ramp
	}
	
	/**
	 * This method moves the agent to the given level and registers it
	 * in the cell and the walkable at its position on that level.
	 * @param agent
	 * @param currentLevel
	 */
	public static void switchLevels(final Pedestrian agent, final NomadLevel currentLevel) {
		
		// The agent is switched first, so its cell index and walkable are computed from the state
		// the switch leaves. Nothing here removes it from a cell on the previous level.
		agent.switchLevels(currentLevel);
		
		// Calculate the cell index of the agent on the new level
		int newCellIndex = ((GridPositionManager)currentLevel.getPositionManager()).calculateCellIndex(agent.getPosition());
		agent.setPosCellIndex(newCellIndex);
		// Add the agent to the new cell
		final GridPositionCell newCell= ((GridPositionManager)currentLevel.getPositionManager()).getCell(newCellIndex);
		newCell.addPedestrian(agent);
		// Set the current walkable of the agent
		agent.setCurrentWalkable(newCell.getWalkableAtPosition(agent));
		
	}
	@Override
	public void initCurrentCellAndWalkable(Pedestrian agent){
		//TODO update the current cell if we are close to an entrance/ramp
		agent.setCurrentWalkable(initCurrentCell(agent).getWalkableAtPosition(agent));
	}
	
	@Override
	public GridPositionCell initCurrentCell(NomadAgent agent){
		//TODO update the current cell if we are close to an entrance/ramp
		final int cellIndex = calculateCellIndex(agent.getPosition());
		final GridPositionCell newCell= getCell(cellIndex);
		agent.setPosCellIndex(cellIndex);
		newCell.addPedestrian(agent);
		return newCell;
	}
	/**
	 * Method to initialise potential cells where the pedestrian can come from (just avoiding
	 * to check every pedestrians from every neighbourhood during the scheduler cycle)
	 */
	@Override
	public void initialiseOriginsCellLists() {
			for(int indO=0;indO<level.getOrigins().size();indO++){
				final Geometry curOri_geom = ((NomadOrigin)level.getOrigins().get(indO)).getGeometry();
				// Envelope is faster but creates sometimes problems: e.g. the movement in the conveyor
				// TODO use Geometry
				// TODO check even more than 2.0d!!!!!!!!!!!
				final Geometry ibuild = curOri_geom.buffer(2.0d*PedestrianType.getPedsMaxRadius());
				
				final ArrayList<Integer> ret = new ArrayList<Integer>();
				final ArrayList<Integer> toRemove = new ArrayList<Integer>();
				
				getIntersectedIndexesOnGeometry(ibuild, ret);
				// Only keys that exist in cellsStructure are kept. Cells are created only over the
				// walkable envelope, so other intersected indexes have no cell.
				for(int ind=0; ind<ret.size();ind++){
					if(!cellsStructure.containKey(ret.get(ind)))
						toRemove.add(ret.get(ind));
				}
				
				// toRemove.get returns an Integer, so this calls remove(Object) and drops the
				// first entry equal to that key; remove(int) would instead drop by position.
				for(int ind=0; ind<toRemove.size();ind++)
					ret.remove(toRemove.get(ind));				
					
				ret.trimToSize();
				((NomadOrigin)level.getOrigins().get(indO)).setCellsKeysList(ret);	
				
			}
	}
	
	@Override
	public ArrayList<NomadDestination> getDestinationsThatCover(final Coordinate c) {
		// TODO check this!
		return (ArrayList)JTSUtils.getInfrastructuresThatCover(getCell(calculateCellIndex(c)).getDestinations(), c);
	}

	@Override
	public void setupNewSimulation(){
		final Object[] cells = cellsStructure.getValidValues();
		for(Object cell : cells){
			((GridPositionCell)cell).setupNewSimulation();
		}
	}
	@Override
	public boolean addPedestrian(NomadAgent pedestrian) {
		// The stored posCellIndex picks the cell, so removePedestrian must run before posCellIndex
		// is changed, or the agent stays listed in its old cell.
		return ((GridPositionCell)cellsStructure.get(pedestrian.getPosCellIndex())).addPedestrian(pedestrian);
	}
	@Override
	public boolean removePedestrian(NomadAgent pedestrian) {
		return ((GridPositionCell)cellsStructure.get(pedestrian.getPosCellIndex())).removePedestrian(pedestrian);
	}
	@Override
	public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInVicinity_3D(final Pedestrian ped) {
		ArrayList<InfluenceAreaReturnPedData> pedsData= new ArrayList<>();

		final ArrayList<NomadAgent> neighs = new ArrayList<NomadAgent>();
		final GridPositionCell curCell = getCell(calculateCellIndex(ped.getPosition()));
		// A position with no cell in the structure yields an empty list.
		if(curCell!=null){//so can be called whithout catch
			for(GridPositionCell c : curCell.getPedVicinityLevelCellsList())
				neighs.addAll(c.getPedestrians());		
		
			pedsData = influenceArea.getPedInLevelVicinity_3D(
					ped,neighs,curCell.getObstaclesInVicinity());
			
			//TODO add the connectorWalkables (-> the other level)
			for(GridPositionCell c : curCell.getPedVicinityConnectorsCellsList()){
				// Pedestrians near connector cells are appended after the same-level results, each
				// measured against that connector cell's obstacles.
				pedsData.addAll(influenceArea.getPedInLevelVicinity_3D(ped, c.getPedestrians(),c.getObstaclesInVicinity()));
			}
		}
		return pedsData;
	}
	/**
	 * Returns the influence data of the given neighbours on the pedestrian.
	 * @param from
	 * @param neighours
	 * @return
	 */
	@Override
	public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(final Pedestrian from, ArrayList<NomadAgent> neighours) {	
		// TODO we can check if the infos are already computed at the begining of the step
		
		int indexCell = calculateCellIndex(from.getPosition());
		// A negative index returns an empty list without a cell lookup.
		if(indexCell>=0){
			return influenceArea.getPedInLevelVicinity_3D(from, neighours,getCell(indexCell).getObstaclesInVicinity());		
		}
		else return new ArrayList<InfluenceAreaReturnPedData>();
	}
	
	@Override
	public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(final double posX, final double posY, final double pedi_spdx, final double pedi_spdy, final double pedi_radius, final double pedi_ieb, final double pedi_ief,final double pedi_at, final double pedi_c0min, final double pedi_c0plus, final double[]  pedsX, final double[]  pedsY, final double[]  pedsSpeedX, final double[]  pedsSpeedY, final double[]  pedsRadius) {	
		// TODO we can check if the infos are already computed at the begining of the step
		
		int indexCell = calculateCellIndex(new Coordinate(posX,posY,0));
		if(indexCell>=0){
			return influenceArea.getPedestriansDataInVicinity(posX, posY, pedi_spdx, pedi_spdy, pedi_radius, pedi_ieb, pedi_ief, pedi_at,pedi_c0min,pedi_c0plus, pedsX, pedsY, pedsSpeedX, pedsSpeedY, pedsRadius,getCell(indexCell).getObstaclesInVicinity());		
		}
		else return new ArrayList<InfluenceAreaReturnPedData>();
	}
/**
 * 
 * @param ped
 * @param pedsX
 * @param pedsY
 * @param pedsSpeedX
 * @param pedsSpeedY
 * @param pedsRadius
 * @return
 */
	@Override
	public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(Pedestrian ped,double[] pedsX,double[] pedsY,double[] pedsSpeedX,double[] pedsSpeedY,double[] pedsRadius) {	
		// TODO we can check if the infos are already computed at the begining of the step
		
		int indexCell = calculateCellIndex(ped.getPosition());
		if(indexCell>=0){
			return influenceArea.getPedInLevelVicinity_2D(ped,pedsX,pedsY,pedsSpeedX,pedsSpeedY,pedsRadius,getCell(indexCell).getObstaclesInVicinity());
		}
		else return new ArrayList<InfluenceAreaReturnPedData>();
	}
	/**
	 * @param ped
	 * @return
	 */
	@Override
	public ArrayList<InfluenceAreaReturnObsData> getObstaclesDataInVicinity3D(Pedestrian ped) {	
		// TODO we can check if the infos are already computed at the begining of the step
		
		int indexCell = calculateCellIndex(ped.getPosition());
		if(indexCell>=0){
			return ObstacleInfluence.getClosestCoordinates3D(ped,getCell(indexCell).getObstaclesInVicinity());	
		}
		else return new ArrayList<InfluenceAreaReturnObsData>();
	}
	/**
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	@Override
	public ArrayList<InfluenceAreaReturnObsData> getObstaclesDataInVicinity3D(double x,double y,double z) {	
		// TODO we can check if the infos are already computed at the begining of the step
		Coordinate pos = new Coordinate(x,y,z);
		// The cell is chosen from x and y only; pos goes through level.makeCoordinate3D before
		// distances are measured.
		int indexCell = calculateCellIndex(x,y);
		if(indexCell>=0){
			// TODO use level.getHeight()
			//to make it 3D
			level.makeCoordinate3D(pos);

			return ObstacleInfluence.getClosestCoordinates3D(pos,getCell(indexCell).getObstaclesInVicinity());	
		}
		else return new ArrayList<InfluenceAreaReturnObsData>();
	}
	/**
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
	public ArrayList<InfluenceAreaReturnObsData> getObstaclesDataInVicinity2D(double x,double y,double z) {	
		// TODO we can check if the infos are already computed at the begining of the step
		Coordinate pos = new Coordinate(x,y,z);
		int indexCell = calculateCellIndex(x,y);
		if(indexCell>=0){
			// TODO use level.getHeight()
			//to make it 3D
			level.makeCoordinate3D(pos);

			return ObstacleInfluence.getClosestCoordinates3D(pos,getCell(indexCell).getObstaclesInVicinity());	
		}
		else return new ArrayList<InfluenceAreaReturnObsData>();
	}
	
	
	@Override
	public ArrayList<NomadAgent> getPedestrians(final int index) {
		return ((GridPositionCell)cellsStructure.get(index)).getPedestrians();
	}

	@Override
	public double getClosestObsDistance(final Pedestrian p) {

		// TODO check the DISTANCE for any obstacle
		double MAX_DIST = 10*NomadModel.model.infrastructureXML.getMaxExtension();
		
		double dist2 = 0;
		boolean b = true;
		int d = 1;
		
		ArrayList<GridCell> ringCells = new ArrayList<GridCell>();
		ArrayList<InfrastructureObject> mergedObs = new ArrayList<InfrastructureObject>();
		
		final ArrayList<Integer> objIdsInCells = new ArrayList<Integer>();

		final int cellIndex = calculateCellIndex(p.getPosition());
		if(cellIndex>=0){
		
			// Rings are searched outward from d = 1. The loop stops after the first ring with any
			// obstacle, having measured all of that ring's obstacles, or at the first empty ring.
			while(b){
				//Store the current ring of cells in ringCells
				ringCells =  getNextRingNeighbourhood(getCell(cellIndex), d);
				if(!ringCells.isEmpty()){
					mergedObs.clear();
					objIdsInCells.clear();
					for(final GridCell cell : ringCells){	
						for(final InfrastructureObject obs : ((GridPositionCell)cell).getObstacles()){
							
							// Skip obstacles already collected from another cell of the ring
							int i = Collections.binarySearch(objIdsInCells, obs.getUniqueId());
							if(i<0){
								// Inserting at -i-1 keeps objIdsInCells sorted, which binarySearch
								// needs. Example: ids [3, 7] and id 5 give i = -2, so 5 goes in at
								// 1, giving [3, 5, 7]. An obstacle seen in several ring cells is
								// measured once.
								objIdsInCells.add(-i-1, obs.getUniqueId());
								mergedObs.add(obs);
							}
						}
					}
					
					// Calculate the distance among the position and the surfaces
					// only if the mergedObs is not empty
					if(!mergedObs.isEmpty()){
						final Coordinate p3d = p.get3DPosition();
						
	 					for(final InfrastructureObject obs : mergedObs){
		 					dist2 = JTSUtils.getClosestDistance(obs.getCoordinates3D(), p3d);
		 					
		 					// Check if we need to update/reduce the minimal distance
		 					if(dist2 < MAX_DIST)
		 						MAX_DIST = dist2;
		 					
		 					// TODO check if the method is correct and break if <=0
		 					//------------------------
		 					b = false;
		 					//------------------------
	 					}
					
					}
				}else
					b = false;
				d++;
			}
		}
		
		return MAX_DIST;
	}
	
	@Override
	public double getClosestPedDistance(final NomadAgent p) {
		
		// TODO check the DISTANCE for any obstacle
		double MAX_DIST = 10*NomadModel.model.infrastructureXML.getMaxWalkingExtension();
		
		double dist2 = 0;
		boolean b = true;
		int d = 1;
		
		ArrayList<GridCell> ringCells = new ArrayList<GridCell>();
		ArrayList<NomadAgent> mergedPeds = new ArrayList<NomadAgent>();

		final int cellIndex = calculateCellIndex(p.getPosition());
		if(cellIndex>=0){
			final Coordinate p3d = p.get3DPosition();

			// At most rings 1 to 3 are searched. Rings around connector cells on other levels are
			// added, and the search ends after the first ring that holds any other pedestrian.
			while(b && d<4){ //TODO dynamic radius and zero-speed case
				//Store the current ring of cells in ringCells
				GridCell curCell = getCell(cellIndex);
				ringCells =  getNextRingNeighbourhood(curCell, d);
				
				for(final GridPositionCell connector : ((GridPositionCell)curCell).getConnectorsCellsList()){
					// Ring around the connector
					ringCells.addAll(((GridStructureObject)connector.getLevel().getPositionManager()).getNextRingNeighbourhood(connector, d));
				}
				
				// TODO check this
				if(!ringCells.isEmpty()){
					for(final GridCell cell : ringCells){	
						mergedPeds = ((GridPositionCell)cell).getPedestrians();
						if(!mergedPeds.isEmpty()){
							//TODO to optimise it may be computed all the distances at the beginning of the step
							// or this method may remove the distance when updating self pedestrians when step finished
							
		 					for(final NomadAgent pip : mergedPeds){
		 						// The agent itself is skipped by id, so a lone agent gets the cap.
		 						if(pip.getPedId()!=p.getPedId()){
		 							// TODO use 2d or 3d distance?
		 							dist2 = pip.get3DPosition().distance(p3d);
			 						
			 						// Check if we need to update/reduce the minimal distance
			 						if(dist2 < MAX_DIST)
			 							MAX_DIST = dist2;
			 					
			 						// TODO check if the method is correct and break if <=0
			 						//------------------------
			 						b = false;
			 					}
		 						//------------------------
		 					}
						}
					}
				}else
					b = false;
				d++;
			}
		}
		
		return MAX_DIST;
	}
	@Override
	public GridPositionCell getCell(final Coordinate c) {
		return (GridPositionCell)super.getCell(calculateCellIndex(c));
	}
	@Override
	public GridPositionCell getCell(final double x, final double y) {
		return (GridPositionCell)super.getCell(calculateCellIndex(x,y));
	}
	
	@Override
	public GridPositionCell getCell(final int x, final int y) {
		return (GridPositionCell)super.getCell(calculateCellIndexN(x,y));
	}
	@Override
	public GridPositionCell getCell(final int cellIndex) {
		return (GridPositionCell)super.getCell(cellIndex);
	}
	@Override
	public GridPositionCell[] getCells() {
		// The cast succeeds only if getAllCells returns an array whose runtime type is
		// GridPositionCell[].
		return (GridPositionCell[])getAllCells();
	}
	@Override
	public ArrayList<Integer> getKeysOnGeometry(final Geometry geom) {
		return super.getKeysOnGeometry(geom);
	}
	
	@Override
	public NomadInfluenceArea getInfluenceArea() {
		return influenceArea;
	}
	public void setInfluenceArea(final NomadInfluenceArea influenceArea) {
		this.influenceArea = influenceArea;
	}

}
