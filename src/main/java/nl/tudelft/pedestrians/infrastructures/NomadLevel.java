/*
 * Represents one floor of the simulated infrastructure. It sorts the infrastructure objects handed
 * to it into typed lists, converts their coordinates from the global frame into a level frame, and
 * owns the grid position manager that tracks which cell and walkable each pedestrian is on.
 * setWalkable must be called before initialise, and initWalkable fills the extents that
 * makePositionManager uses to size the grid. During a run, updateCurrentCellAndWalkable either
 * moves an agent between grid cells or hands it to another level through a switch walkable, with
 * isFree, removePedestrian and acceptPedestrian as hooks that subclasses can override. The make*2D
 * and make*3D methods translate by origin and rotate by rotationAngle in mirrored order.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.position.GridPositionCell;
import nl.tudelft.pedestrians.position.GridPositionManager;
import nl.tudelft.pedestrians.position.NomadPositionManager;
import nl.tudelft.pedestrians.routes.NomadRouteChoice;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;

public class NomadLevel extends InfrastructureObject {
	private static final long serialVersionUID = 1553388397570331840L;
	
	//origin of the global coordinate system
	public static final Coordinate GLOBAL_ORIGIN = new Coordinate(0.0,0.0,0.0);
	
	/**
	 * Both lists are handed to the walkable in initWalkable: the 2D list becomes its outline and
	 * the 3D list its 3D geometry.
	 */
	protected ArrayList<Coordinate> coordinates3D = new ArrayList<Coordinate>(4); //final geometry in 3D - everything must be based on this - 3D bounding box
	protected ArrayList<Coordinate> coordinates2D = new ArrayList<Coordinate>(4); //final geometry in 2D - everything must be based on this - 2D bounding box
	/**
	 * origin and rotationAngle define the level frame used by every make*2D and make*3D method.
	 * Both must be set before any transform, because -rotationAngle unboxes the Double and a null
	 * throws NullPointerException.
	 */
	protected Coordinate origin;
	protected Double rotationAngle; //rotation in Z axis
	
	protected WalkableLevel walkable;
	/**
	 * Created by initialise through makePositionManager, and left null when the type is not
	 * LargeGridManager. setupNewSimulation and the agent update methods call it without a null
	 * check.
	 */
	protected NomadPositionManager positionManager;
	protected NomadRouteChoice routeChoice;
	
	/**
	 * positionManagerType and influenceAreaType fall back to the NOMAD defaults in makeManagerType
	 * when they are not set.
	 */
	protected String positionManagerType;
	protected String influenceAreaType; 
	protected String backgroundImage;
	
	/**
	 * Receives every object passed to addInfrastructure, while the typed lists below receive only
	 * the matching classes.
	 */
	protected ArrayList<InfrastructureObject> infrastructures = new ArrayList<InfrastructureObject>(); //final collection of all infrastructures
	protected ArrayList<InfrastructureCollection> collections = new ArrayList<InfrastructureCollection>(1);
	protected ArrayList<NomadObstacle> obstacles = new ArrayList<NomadObstacle>(); //all level obstacles
	/**
	 * Holds every Transform added through addInfrastructure plus anything passed to
	 * addObstacleRepel. initialise skips entries that are also in transforms so their coordinates
	 * are not converted twice.
	 */
	protected ArrayList<InfrastructureObject> obstaclesRepel = new ArrayList<InfrastructureObject>(1); //all level obstacles that trigger an agent avoidance behaviour
	protected ArrayList<NomadWalkable> walkables = new ArrayList<NomadWalkable>();  //all level walkables, i.e., platforms and stairs
	protected ArrayList<NomadDestination> destinations = new ArrayList<NomadDestination>();
	protected ArrayList<Server> servers = new ArrayList<Server>(1);
	protected ArrayList<NomadOrigin> origins = new ArrayList<NomadOrigin>();
	protected ArrayList<Attractor> attractors = new ArrayList<Attractor>(1);
	protected ArrayList<Turnstile> turnstiles = new ArrayList<Turnstile>(1);
	protected ArrayList<Transform> transforms = new ArrayList<Transform>(1);
	protected ArrayList<RevolvingDoor> revolvingDoors = new ArrayList<RevolvingDoor>(1);
	protected ArrayList<NomadDetector> detectors = new ArrayList<NomadDetector>(1);
	protected ArrayList<NomadConnector> connectors = new ArrayList<NomadConnector>(1);
	protected ArrayList<LevelStair> levelStairs = new ArrayList<LevelStair>(1);

	protected ArrayList<String> connectorsNames = new ArrayList<String>();
	/**
	 * maxLength and maxWidth are the x and y spans of the walkable's envelope, and maxExtension is
	 * the larger of the two. All three stay 0 until calculateMaxExtensions or a setter runs.
	 */
	private double maxLength, maxWidth, maxExtension;
	/**
	 * Defaults to 1 and is overwritten by the walkingCost parameter when the nm6 constructor finds
	 * one.
	 */
	protected float walkingCost = 1f; 

	
	
	
	/**
	 * Builds a level from nm6 parameter lines. The superclass reads its common fields first, then
	 * setValues reads the name and walking cost.
	 */
	public NomadLevel(String nm6File, ArrayList<String> fileParameterLines, String group, ArrayList<String> groupLines, int level){
		super(nm6File, fileParameterLines, group, groupLines, level);
		setValues(nm6File, fileParameterLines, group, groupLines, level);
	}
	
	private void setValues(String nm6File, ArrayList<String> fileParameterLines, String group, ArrayList<String> groupLines, int level) throws RuntimeException {		
		// The name falls back to "level_" plus the level index, e.g. level_2 for index 2, when no
		// name entry is found.
		setName(ReadNm6Parameters.readString("name", "level_"+level, groupLines, fileParameterLines, nm6File, group));
		walkingCost = ReadNm6Parameters.readFloatSilently("walkingCost", 1f, groupLines, fileParameterLines, nm6File, group);
		makeManagerType();
	}

	
	/**
	 * Programmatic constructor: it stores the name and connector names and applies the default
	 * manager types. The geometry and walkable have to be supplied through the setters.
	 */
	public NomadLevel(String name, ArrayList<Coordinate> coordinates, ArrayList<String> connectorsNames, int[] color,  int levelIndex) {
		setName(name);
		setConnectorsNames(connectorsNames);
		makeManagerType();
	}

	
	/**
	 * Fills in the position manager and influence area types from NOMAD.defaults when they were
	 * not set, so makePositionManager has a type to compare.
	 */
	private void makeManagerType() {
		if(positionManagerType==null || positionManagerType=="")
			positionManagerType = NOMAD.defaults.POSITION_MANAGER_TYPE;
		if(influenceAreaType==null || influenceAreaType=="")
			influenceAreaType = NOMAD.defaults.INFLUENCE_AREA_TYPE;		
	}
	
	
	/**
	 * Links the walkable to this level and hands it the level's 2D outline and 3D geometry before
	 * initialising it. The extents are computed last because they read the walkable's finished
	 * geometry.
	 */
	public void initWalkable(int level) {
		walkable.setLevel(this);
		walkable.setLevelName(getName());
		walkable.setCoordinates(coordinates2D);
		walkable.initialiseGeometry3D(coordinates3D);
		walkable.initialise(level);
		calculateMaxExtensions();	
		
		
	}

	// TODO make more clear distinction between level objects that are created from nm6 input file and those that are constructed programmattically. 
	@Override
	public void initialise(int level) {
		// The superclass initialisation runs first, then the level index is stored and the
		// walkable is linked. setWalkable must have been called, or walkable.setLevel throws
		// NullPointerException.
		super.initialiseInfrastructure(level);		
		this.levelId = level;
				
		walkable.setLevel(this);
		walkable.setLevelName(getName());
				
		// convert all coors to 2D and positive
		for (int i = 0; i < origins.size(); i++) {
			// For each object, the 3D geometry is initialised while its list still holds the
			// global coordinates. convertCoordinates2D then replaces each entry with a level-frame
			// copy, and the object initialises with its index in this list. The same four steps
			// repeat for every typed list below.
			origins.get(i).initialiseGeometry3D(origins.get(i).getCoordinates());
			convertCoordinates2D(origins.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(origins.get(i).getCoordinates());
			origins.get(i).initialise(i);
		}
		for (int i = 0; i < destinations.size(); i++) {
			destinations.get(i).initialiseGeometry3D(destinations.get(i).getCoordinates());
			convertCoordinates2D(destinations.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(destinations.get(i).getCoordinates());
			destinations.get(i).initialise(i);
		}	
		for (int i = 0; i < obstacles.size(); i++) {
			obstacles.get(i).initialiseGeometry3D(obstacles.get(i).getCoordinates());
			convertCoordinates2D(obstacles.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(obstacles.get(i).getCoordinates());
			obstacles.get(i).initialise(i);
		}
		for (int i = 0; i < attractors.size(); i++) {
			attractors.get(i).initialiseGeometry3D(attractors.get(i).getCoordinates());
			convertCoordinates2D(attractors.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(attractors.get(i).getCoordinates());
			attractors.get(i).initialise(i);
		}
		for (int i = 0; i < servers.size(); i++) {
			servers.get(i).initialiseGeometry3D(servers.get(i).getCoordinates());
			convertCoordinates2D(servers.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(servers.get(i).getCoordinates());
			servers.get(i).initialise(i);
		}
		for (int i = 0; i < turnstiles.size(); i++) {
			turnstiles.get(i).initialiseGeometry3D(turnstiles.get(i).getCoordinates());
			convertCoordinates2D(turnstiles.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(turnstiles.get(i).getCoordinates());
			turnstiles.get(i).initialise(i);
		}
		for (int i = 0; i < detectors.size(); i++) {
			detectors.get(i).initialiseGeometry3D(detectors.get(i).getCoordinates());
			convertCoordinates2D(detectors.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(detectors.get(i).getCoordinates());
			detectors.get(i).initialise(i);
		}
		for (int i = 0; i < transforms.size(); i++) {
			transforms.get(i).initialiseGeometry3D(transforms.get(i).getCoordinates());
			convertCoordinates2D(transforms.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(transforms.get(i).getCoordinates());			
			transforms.get(i).initialise(i);
		}
		
		for (int i = 0; i < obstaclesRepel.size(); i++) {
			// Transforms sit in both transforms and obstaclesRepel, so without this skip their
			// coordinates would be shifted and rotated a second time. The index passed to
			// initialise below is the position in obstaclesRepel.
			if (transforms.contains(obstaclesRepel.get(i)))
				continue; // already converted and initialised with the transforms
			obstaclesRepel.get(i).initialiseGeometry3D(obstaclesRepel.get(i).getCoordinates());
			convertCoordinates2D(obstaclesRepel.get(i).getCoordinates());
			NOMAD.PRECISION_MODEL.makePrecisePositive(obstaclesRepel.get(i).getCoordinates());
			obstaclesRepel.get(i).initialise(i);
		}
		
		// Created only after all coordinates are in the level frame. It is sized from maxLength
		// and maxWidth, so initWalkable should have run first.
		positionManager = makePositionManager();
		
		// Destination position grids are set up after the position manager has been created.
		for(int i=0;i<destinations.size();i++) {
			destinations.get(i).initialisePositionGrid();
		}
	}
	
	/**
	 * Returns a GridPositionManager only when the type equals "LargeGridManager" ignoring case, so
	 * "largegridmanager" also matches. Any other type yields null.
	 */
	protected NomadPositionManager makePositionManager() {
		GridPositionManager gridPositionManager = null;
		if (positionManagerType.equalsIgnoreCase("LargeGridManager"))
			gridPositionManager = new GridPositionManager(maxLength, maxWidth,  this);
		
		return gridPositionManager;
	}
	
	/**
	 * Example: an envelope spanning x 2 to 12 and y 1 to 5 gives maxLength 10, maxWidth 4 and
	 * maxExtension 10.
	 */
	protected void calculateMaxExtensions() {
		Envelope envelope = walkable.getGeometry().getEnvelopeInternal();
		double maxX = envelope.getMaxX();
		double maxY = envelope.getMaxY();
		double minX = envelope.getMinX();
		double minY = envelope.getMinY();
		this.maxLength = (maxX-minX);
		this.maxWidth = (maxY-minY);
		this.maxExtension = Math.max(this.maxLength, this.maxWidth);
	}
	
	public ArrayList<NomadConnector> getConnectors(){
		return connectors;
	}

	public ArrayList<InfrastructureObject> getInfrastructures() {
		return infrastructures;
	}

	/**
	 * Each object goes into every typed list whose test it passes, and always into
	 * infrastructures. Most tests compare the exact runtime class, so subclasses of Attractor,
	 * NomadOrigin, Server, Turnstile or NomadDetector are not listed. Destinations and obstacles
	 * are matched on their direct superclass instead, and Transform uses instanceof, so any
	 * subclass counts.
	 */
	public void addInfrastructure(InfrastructureObject infrastructure) {
		// must be manually sorted here because infrastructures arrive indiscriminately 		
		if(infrastructure.getClass() == Attractor.class)			
			attractors.add((Attractor)infrastructure);
		
		// getGenericSuperclass is the direct superclass here. A class two levels below
		// NomadDestination, or NomadDestination itself, is therefore not listed.
		if(infrastructure.getClass().getGenericSuperclass() == NomadDestination.class) 					
			destinations.add((NomadDestination)infrastructure);
		
		if(infrastructure.getClass() == NomadOrigin.class)  
			origins.add((NomadOrigin)infrastructure);
				
		if(infrastructure.getClass().getGenericSuperclass() == NomadObstacle.class)
			obstacles.add((NomadObstacle) infrastructure);
		
		// A walkable is listed only if its class is exactly NomadWalkable and
		// CollectionUtils.containClass finds NomadWalkable among that class's public member
		// classes.
		if (CollectionUtils.containClass(infrastructure.getClass().getClasses(), NomadWalkable.class)){
			if(infrastructure.getClass() == NomadWalkable.class)
				walkables.add((NomadWalkable) infrastructure);
		}
		
		if(infrastructure.getClass() == Server.class) 
			servers.add((Server) infrastructure);
		
		if(infrastructure.getClass() == Turnstile.class) 
			turnstiles.add((Turnstile) infrastructure);
		
		if(infrastructure.getClass() == NomadDetector.class)
			detectors.add((NomadDetector) infrastructure);
		
		// Transforms are also registered as repelling obstacles, which is why initialise skips
		// them in the obstaclesRepel loop.
		if(infrastructure instanceof Transform) {
			transforms.add((Transform) infrastructure);
			obstaclesRepel.add(infrastructure);
		}
		
		this.infrastructures.add(infrastructure);
	}
	
	/**
	 * All connectors are kept, and those whose class is exactly LevelStair are also listed in
	 * levelStairs.
	 */
	public void addConnector(NomadConnector connector) {
		if(connector.getClass().equals(LevelStair.class))
			levelStairs.add((LevelStair) connector);
		
		this.connectors.add(connector);
	}
	
	/**
	 * Only collections whose class is exactly RevolvingDoor are recorded. The collections list
	 * itself is not changed here.
	 */
	public void addCollection(InfrastructureCollection collection) {
		if(collection.getClass().equals(RevolvingDoor.class))
			revolvingDoors.add((RevolvingDoor) collection);	
	}
	
	/**
	 * Removes the object from infrastructures only. Typed lists such as obstacles or destinations
	 * still hold it.
	 */
	public void removeInfrastructure(InfrastructureObject infrastructure) {
		this.infrastructures.remove(infrastructure);
	}

	@Override
	public String getName() {
		return name;
	}

	public WalkableLevel getWalkable() {
		return walkable;
	}

	public void setWalkable(WalkableLevel walkable) {
		this.walkable = walkable;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	@Override
	public void setupNewSimulation() {
		// Throws NullPointerException if initialise left positionManager null, which happens when
		// the type was not LargeGridManager.
		positionManager.setupNewSimulation();		
	} 
	
	@Override
	public void initialiseGeometry() {
		//not used		
	}
	
	@Override
	public void step(int step) {
		//not used at the moment
	}

	public void setConnectorsNames(ArrayList<String> connectorsNames) {
		this.connectorsNames = connectorsNames;
	}

	public ArrayList<String> getConnectorsNames() {
		return connectorsNames;
	}

	public NomadPositionManager getPositionManager() {
		return positionManager;
	}

	public void setPositionManager(NomadPositionManager positionManager) {
		this.positionManager = positionManager;
	}

	public double getMaxExtension() {
		return maxExtension;
	}

	public void setMaxExtension(double maxExtension) {
		this.maxExtension = maxExtension;
	}

	public ArrayList<InfrastructureCollection> getCollections() {
		return collections;
	}

	public void setCollections(ArrayList<InfrastructureCollection> collections) {
		this.collections = collections;
	}

	public String getPositionManagerType() {
		return positionManagerType;
	}

	public String getInfluenceAreaType() {
		return influenceAreaType;
	}

	public ArrayList<NomadObstacle> getObstacles() {
		return obstacles;
	}

	public void setObstacles(ArrayList<NomadObstacle> obstacles) {
		this.obstacles = obstacles;
	}

	public ArrayList<NomadWalkable> getWalkables() {
		return walkables;
	}

	public void setWalkables(ArrayList<NomadWalkable> walkables) {
		this.walkables = walkables;
	}

	public ArrayList<NomadDestination> getDestinations() {
		return destinations;
	}

	public void setDestinations(ArrayList<NomadDestination> destinations) {
		this.destinations = destinations;
	}

	public ArrayList<Server> getServers() {
		return servers;
	}

	public void setServers(ArrayList<Server> servers) {
		this.servers = servers;
	}

	public ArrayList<NomadOrigin> getOrigins() {
		return origins;
	}

	public void setOrigins(ArrayList<NomadOrigin> origins) {
		this.origins = origins;
	}

	public ArrayList<Attractor> getAttractors() {
		return attractors;
	}

	public void setAttractors(ArrayList<Attractor> attractors) {
		this.attractors = attractors;
	}

	public ArrayList<Turnstile> getTurnstiles() {
		return turnstiles;
	}

	public void setTurnstiles(ArrayList<Turnstile> turnstiles) {
		this.turnstiles = turnstiles;
	}

	public ArrayList<Transform> getTransforms() {
		return transforms;
	}

	public void setTransforms(ArrayList<Transform> transforms) {
		this.transforms = transforms;
	}

	public ArrayList<RevolvingDoor> getRevolvingDoors() {
		return revolvingDoors;
	}

	public void setRevolvingDoors(ArrayList<RevolvingDoor> revolvingDoors) {
		this.revolvingDoors = revolvingDoors;
	}

	public ArrayList<NomadDetector> getDetectors() {
		return detectors;
	}

	public void setDetectors(ArrayList<NomadDetector> detectors) {
		this.detectors = detectors;
	}

	public double getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(double maxLength) {
		this.maxLength = maxLength;
	}

	public double getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(double maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setPositionManagerType(String positionManagerType) {
		this.positionManagerType = positionManagerType;
	}

	public void setInfluenceAreaType(String influenceAreaType) {
		this.influenceAreaType = influenceAreaType;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setInfrastructures(ArrayList<InfrastructureObject> infrastructures) {
		this.infrastructures = infrastructures;
	}

	public void setConnectors(ArrayList<NomadConnector> connectors) {
		this.connectors = connectors;
	}


	public ArrayList<InfrastructureObject> getObstaclesRepel() {
		return obstaclesRepel;
	}


	public void setObstaclesRepel(ArrayList<InfrastructureObject> obstaclesRepel) {
		this.obstaclesRepel = obstaclesRepel;
	}
	
	public void addObstacleRepel(InfrastructureObject obstacle) {
		this.obstaclesRepel.add(obstacle);
	}
	
	public void setRouteChoice(NomadRouteChoice routeChoice) {
		this.routeChoice = routeChoice;
	}
	
	public NomadRouteChoice getRouteChoice() {
		return this.routeChoice;
	}
	
	//methods for coordinate transforms

	
	
	public Coordinate makeCoordinate3D(Coordinate coordinate) {
		// Converts a level-frame point back to the global frame: it shifts the point by +origin,
		// then rotates it about origin by -rotationAngle, which reverses the steps of
		// makeCoordinate2D. With origin (10,0) and angle 0, level point (2,3) becomes (12,3). The
		// input is copied, not modified.
		Coordinate coor3D = new Coordinate(coordinate);
		GeometryUtils.translate2D(coor3D, origin.x, origin.y);
		GeometryUtils.rotate2D(coor3D, origin, -rotationAngle);
		NOMAD.PRECISION_MODEL.makePositive(coor3D); // todo put this somewhere else maybe?
		return coor3D;
	}
	
	public double[] makeCoordinate3D(double[] coordinate) {
		// Applies the same steps as the Coordinate version to an array of x, y, z. The input needs
		// at least three entries.
		double[] coor3D= new double[] {coordinate[0],coordinate[1],coordinate[2]}; 
		GeometryUtils.translate2D(coor3D, origin.x, origin.y);
		GeometryUtils.rotate2D(coor3D, origin, -rotationAngle);
		NOMAD.PRECISION_MODEL.makePositive(coor3D);
		return coor3D;
	}
	
	
	public Vector3d makeVector3D(Vector3d vector) {
		// Vectors are directions, so they are only rotated about GLOBAL_ORIGIN and never
		// translated by origin.
		Vector3d vector3D = new Vector3d(vector);
		GeometryUtils.rotate2D(vector3D, GLOBAL_ORIGIN, -rotationAngle);
		return vector3D;
	}
	
	
	
	public Vector3d makeVector3D(double x, double y, int type) {
		// The int type value is placed in the z component of the vector before rotation.
		Vector3d vector = new Vector3d(x,y,type);
		GeometryUtils.rotate2D(vector, GLOBAL_ORIGIN, -rotationAngle);
		return vector;
	}
	
	public Vector3d makeVector3D(Vector3f vector) {
		Vector3d vectorf = new Vector3d(vector);
		GeometryUtils.rotate2D(vectorf,GLOBAL_ORIGIN, -rotationAngle);
		return vectorf;
	}
	
	public Vector3f makeVector3F(Vector3f vector) { //theta=-rotationAngle and phi=0 on every direction
		// The rotation is done in double precision and the result is narrowed back to float.
		Vector3d vectorf = new Vector3d(vector);
		GeometryUtils.rotate2D(vectorf,GLOBAL_ORIGIN, -rotationAngle);
		
		return new Vector3f(vectorf);
	}
	
	public Coordinate makeCoordinate2D(Coordinate coordinate) {
		// Global to level frame: z is dropped, the point is shifted by -origin and then rotated
		// about GLOBAL_ORIGIN by +rotationAngle. With origin (10,0) and angle 0, (12,3,5) becomes
		// (2,3,0). The input is not modified.
		Coordinate coor2D = new Coordinate(coordinate);
		coor2D.z = 0;
		GeometryUtils.translate2D(coor2D, -origin.x, -origin.y);
		GeometryUtils.rotate2D(coor2D, GLOBAL_ORIGIN, rotationAngle);
		NOMAD.PRECISION_MODEL.makePositive(coor2D);
		return coor2D;
	}
	
	public Vector3d makeVector2D(Vector3d vector) { //todo make sure this works. uses rotation matrix for third angle = 0
		// The vector is only rotated, with z set to 0 first, so the result lies in the level
		// plane.
		Vector3d vector2D = new Vector3d(vector);
		vector2D.z = 0;
		GeometryUtils.rotate2D(vector2D, GLOBAL_ORIGIN, rotationAngle);
		return vector2D;
	}
	
	public Vector3f makeVector2D(Vector3f vector) { //todo make sure this works thetha=rotationAngle and phi=0
		Vector3d vectorf = new Vector3d(vector);
		vectorf.z=0;
		Vector3d vector2D = makeVector2D(vectorf);
		// Each component is narrowed to float, and z is 0.
		return  new Vector3f((float)vector2D.x,(float)vector2D.y,(float)0.0);
	}
	
	public void convertCoordinates2D(ArrayList<Coordinate> coordinates3D) { 
		// Replaces each list entry with a new level-frame Coordinate. The caller's list changes in
		// place, but the old Coordinate objects are not altered.
		for (int i = 0; i < coordinates3D.size(); i++) 
			coordinates3D.set(i, makeCoordinate2D(coordinates3D.get(i)));	
	}
	
	public ArrayList<Coordinate> makeCoordinates2D(ArrayList<Coordinate> coordinates3D) {
		// The copy leaves the caller's list holding its global coordinates. Because
		// convertCoordinates2D swaps in new objects, the original Coordinates are untouched too.
		ArrayList<Coordinate> coordinates2D = new ArrayList<Coordinate>(coordinates3D); // must take a copy 
		convertCoordinates2D(coordinates2D);
		return coordinates2D;
	}


	
	//TODO refactor to a LevelAgentCircuitBreaker 
		
	public void updateCurrentCellAndWalkable(Pedestrian agent){
		
		// The agent's stored cell index picks the cell it was in at the last update. That cell
		// decides whether a switch walkable covers the agent's current position.
		GridPositionCell currentPositionCell = positionManager.getCell(agent.getPosCellIndex());		
		SwitchWalkable switchWalkableToNextLevel = currentPositionCell.getSwitchWalkableAtPosition(agent);

		if(switchWalkableToNextLevel != null){ //null if current walkable is not a switch, or if it is a switch, but not at agents position.
		
			// Indexed by the agent's current destination index, so the array must have an entry
			// for every destination index the agent can hold.
			boolean[] isSwitchDestination = switchWalkableToNextLevel.getIsSwitchDestination();
			
			if(isSwitchDestination[agent.getCurrentDestinationIndex()]){ //Switch -> Level: is next destination is on other level?				
				// A refused switch falls back to normalUpdate, so the agent is still moved between
				// cells on this level.
				if(!switchLevels(agent,currentPositionCell,switchWalkableToNextLevel))				
					normalUpdate(agent,currentPositionCell);	//if switching levels fails the agent keeps walking on the current level
			}
			else normalUpdate(agent,currentPositionCell); //Switch -> Level: is next destination next walkable on same level?
		}
		else normalUpdate(agent,currentPositionCell); //Walkable -> Level: if not Switch...		
	}
	
	private boolean switchLevels(Pedestrian agent, GridPositionCell currentPositionCell, SwitchWalkable switchWalkableToNextLevel) {
		// The agent leaves its cell and this level before GridPositionManager.switchLevels sets
		// its level fields and the next level accepts it. isFree returns true in this class, so a
		// switch can only be refused by a subclass that overrides it.
		NomadLevel nextLevel = switchWalkableToNextLevel.getNextLevel(); //Switch -> Level: get next Level from isSwitchDestination flag.
		
		//Level -> Level: try to switch levels
		if (nextLevel.isFree()){ 
			
			//switch levels actions
			currentPositionCell.removePedestrian(agent);	
			removePedestrian(agent);
			GridPositionManager.switchLevels(agent,nextLevel); //set the levels and last level of the agent
			nextLevel.acceptPedestrian(agent);

			return true;
		}
		
		//Level -> Walkable:Cannot switch, then just keep walking
		return false;
	}
	


	private void normalUpdate(Pedestrian agent, GridPositionCell currentPositionCell) {
		// A negative index means the position maps to no cell, and the agent then stays registered
		// in its old cell. Example: from cell 5, index 6 moves the agent to cell 6, while -1 or 5
		// keeps it in cell 5 and only refreshes its walkable.
		int newCellIndex = positionManager.calculateCellIndex(agent.getPosition());		
				
		if(newCellIndex!= agent.getPosCellIndex() && newCellIndex >=0){ //new position AND index exists			
			GridPositionCell newPositionCell  = positionManager.getCell(newCellIndex); // get new cell
			
			// relate the agent to the new cell
			currentPositionCell.removePedestrian(agent);
			// The agent is removed from the old cell before the index changes and it is added to
			// the new one, so one cell holds it at a time.
			agent.setPosCellIndex(newCellIndex); 
			newPositionCell.addPedestrian(agent);
			
			// update walkable
			agent.setCurrentWalkable(newPositionCell.getWalkableAtPosition(agent));
		}				
		else  // check walkable normally
			agent.setCurrentWalkable(currentPositionCell.getWalkableAtPosition(agent));
	}
	
	/**
	 * Hook for subclasses: the base level never refuses an incoming agent.
	 */
	protected boolean isFree(){
		return true;
	}
	
	/**
	 * Hook called on the level being left. It does nothing here.
	 */
	protected void removePedestrian(Pedestrian agent){
		
	}
	
	/**
	 * Called on the receiving level after the switch. It resets the agent's walking behaviour and
	 * isolation fields before the agent walks here.
	 */
	protected void acceptPedestrian(Pedestrian agent){
		agent.resetWalkingBehaviour();
		agent.initialiseIsolationFields();
	}
	
	

	

	/**
	 * Delegates to the position manager, which must have been created by initialise.
	 */
	public void initCurrentCellAndWalkable(Pedestrian agent) {
		positionManager.initCurrentCellAndWalkable(agent);
	}

	

	public GridPositionCell initCurrentCell(NomadAgent agent) {
		return positionManager.initCurrentCell(agent);
	}

	public Double getRotationAngle() {
		return rotationAngle;
	}
	
	

	public float getWalkingCost() {
		return walkingCost;
	}

	public void setWalkingCost(float walkingCost) {
		this.walkingCost = walkingCost;
	}

	@Override
	public int[] getDefaultColor() {
		return NOMAD.defaults.COLOURS.BLACK;
	}

}
