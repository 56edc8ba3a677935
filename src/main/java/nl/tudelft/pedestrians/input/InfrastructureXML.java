/*
 * Holds the pedestrian infrastructure read from an .nm6 input and links its parts together for the
 * simulation. addNm6Input appends the typed lists parsed from input. initFields then merges them
 * into the combined infrastructureObjects, infrastructureCollections, allLevels and
 * connectorLevels lists. initLoaded places each object and revolving door on a level, initialises
 * the levels and their connectors, numbers destinations and obstacles, and computes the bounding
 * extents, so the three calls are needed in that order. Lookup methods find destinations, servers,
 * attractors, obstacles, levels and infrastructure by name or by index, and some of them open an
 * SWT dialog when nothing matches.
 */
package nl.tudelft.pedestrians.input;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.Attractor;
import nl.tudelft.pedestrians.infrastructures.DestinationTimes;
import nl.tudelft.pedestrians.infrastructures.InfrastructureCollection;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.LevelEscalator;
import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;
import nl.tudelft.pedestrians.infrastructures.LevelInclined;
import nl.tudelft.pedestrians.infrastructures.LevelStair;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadDetector;
import nl.tudelft.pedestrians.infrastructures.NomadGridInfrastructure;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.infrastructures.NomadWalkable;
import nl.tudelft.pedestrians.infrastructures.ObstacleWall;
import nl.tudelft.pedestrians.infrastructures.RevolvingDoor;
import nl.tudelft.pedestrians.infrastructures.Server;
import nl.tudelft.pedestrians.infrastructures.Transform;
import nl.tudelft.pedestrians.infrastructures.Turnstile;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.JTSUtils;

import org.eclipse.swt.SWT;

/**
 * Keeps both the typed lists and the combined lists built from them; addAll copies references, so
 * an object reached through one list is the same object in the other.
 */
public class InfrastructureXML implements Serializable
{
	private static final long serialVersionUID = 3875969497866571525L;

	// infrastructure data for Nomad
    private String version;
	
    /**
     * Obstacles from input, stored as general obstacles, plus any added by addObstacle; their list
     * position becomes their index in initObstaclesIndexes.
     */
    private ArrayList<NomadObstacle>            obstacles = new ArrayList<NomadObstacle>();
    /**
     * Filled only through addObstacleRepel; neither initFields nor initLoaded reads it.
     */
    private ArrayList<InfrastructureObject>     obstaclesRepel = new ArrayList<InfrastructureObject>(1);
    /**
     * Walkable areas from input; initFields appends the turnstiles and servers here before copying
     * the whole list into infrastructureObjects.
     */
    private ArrayList<NomadWalkable>            walkables = new ArrayList<NomadWalkable>();
    private ArrayList<LevelStair>               levelStairs = new ArrayList<LevelStair>(1);
    private ArrayList<LevelEscalator>           levelEscalators = new ArrayList<LevelEscalator>(1);
    private ArrayList<NomadDestination>         destinations = new ArrayList<NomadDestination>();
    private ArrayList<Server>                   servers = new ArrayList<Server>(1);

	/**
	 * Holds ids 0..n-1 that match list positions, so the array is sorted and
	 * getDestination(Integer) can binary-search it; built by initDestinationsIndexes.
	 */
	private int[]         destinationsIndexes;
    private int[]         obstaclesIndexes;

    /**
     * Rebuilt from scratch by initFields; level placement and the name lookups in
     * getInfrastructure walk this list.
     */
    private ArrayList<InfrastructureObject>     infrastructureObjects = new ArrayList<InfrastructureObject>();
    /**
     * Receives the revolving doors in initFields.
     */
    private ArrayList<InfrastructureCollection> infrastructureCollections = new ArrayList<InfrastructureCollection>(1);

    // levels
    private ArrayList<LevelHorizontal>          levelHorizontals = new ArrayList<LevelHorizontal>(1);
    /**
     * Holds horizontal levels first, then stairs, then escalators; this order sets the index each
     * level gets in initLevels.
     */
    private ArrayList<NomadLevel>               allLevels = new ArrayList<NomadLevel>(1);
    /**
     * Holds only stairs and escalators, and initConnectors casts each entry to LevelInclined.
     */
    private ArrayList<NomadLevel>               connectorLevels = new ArrayList<NomadLevel>(1);
	
	// nomad destinations and origins
	private ArrayList<NomadOrigin> origins = new ArrayList<NomadOrigin>();
	private ArrayList<Attractor> attractors = new ArrayList<Attractor>(1);
	private ArrayList<Turnstile> turnstiles = new ArrayList<Turnstile>(1);
	private ArrayList<Transform> transforms = new ArrayList<Transform>(1);
	private ArrayList<RevolvingDoor> revolvingDoors = new ArrayList<RevolvingDoor>(1);
	private ArrayList<NomadDetector> detectors = new ArrayList<NomadDetector>(1);
	
	// information
    private double            maxX;
    private double            maxY;
    private double            minX;
    private double            minY;
    private double            maxLength;
    private double            maxWidth;
    /**
     * Number of horizontal levels, not a distance.
     */
    private int               maxHeight;
    private double            maxExtension;
    /**
     * sumLength and sumWidth add each calculateMaxExtensions call's box length and width to what
     * they already held.
     */
    private double            sumLength;
    private double            sumWidth;
    /**
     * Diagonal built from the summed width and length; sums of 30 and 40 give 50.
     */
    private double            maxWalkingExtension;
	
    /**
     * Appends each non-null list to its field, so repeated calls accumulate rather than replace;
     * null lists are skipped.
     */
    @SuppressWarnings("unchecked")
	public void addNm6Input(ArrayList<ObstacleWall> obstacleWallList,
                            ArrayList<LevelStair> levelStairList,
                            ArrayList<LevelEscalator> levelEscalatorList,
                            ArrayList<LevelHorizontal> levelHorizontalList,
                            ArrayList<NomadOrigin> originList,
                            ArrayList<NomadDestination> destinationList,
                            ArrayList<Server> serverList,
                            ArrayList<DestinationTimes> destinationTimesList,
                            ArrayList<NomadWalkable> walkableList,
                            ArrayList<Turnstile> turnstileList,
                            ArrayList<Attractor> attractorList,
                            ArrayList<NomadDetector> detectorList,
                            ArrayList<Transform> transformList,
                            ArrayList<RevolvingDoor> revolvingDoorList)
    {
        if (levelStairList != null)
        {
            this.levelStairs.addAll(levelStairList);
        }
        if (levelEscalatorList != null)
        {
            this.levelEscalators.addAll(levelEscalatorList);
        }
        if( levelHorizontalList != null)
        {
        	this.levelHorizontals.addAll(levelHorizontalList);
        }
        if( walkableList != null)
        {
            this.walkables.addAll(walkableList);
        }
        if( originList != null)
        {
        	this.origins.addAll(originList);
        }
        if( obstacleWallList != null)
        {
        	this.obstacles.addAll(obstacleWallList);
        }
        if( destinationList != null)
        {
        	this.destinations.addAll(destinationList);
        }
        if( serverList != null)
        {
        	this.servers.addAll(serverList);
        }
        if( turnstileList != null)
        {
        	this.turnstiles.addAll(turnstileList);
        }
        // Runs after destinations and servers are appended, so the name lookups in
        // insertDestinationsTimes can already find them; an empty list is skipped.
        if( destinationTimesList !=null && !destinationTimesList.isEmpty())
        {
        	insertDestinationsTimes(destinationTimesList);
        }
        if( attractorList != null )
        {
        	this.attractors.addAll(attractorList);
        }
        if( detectorList != null )
        {
        	this.detectors.addAll(detectorList);
        }
        if( transformList != null )
        {
        	this.transforms.addAll(transformList);
        }
        if( revolvingDoorList != null )
        {
        	this.revolvingDoors.addAll(revolvingDoorList);
        }
        // Stamps the current program version on every call.
        version = NomadVersion.getVERSION();
    }

	/**
     * Assigns the exit times to the destination or server with the same name.
     */
    private void insertDestinationsTimes(ArrayList<DestinationTimes> destinationTimesList)
    {
    	int    i;
    	NomadDestination destination = null;
    	Server server = null;
    	
    	// A destination is tried before a server, so a name used by both sets only the
    	// destination's exit times.
    	for (i=0; i< destinationTimesList.size(); i++)
    	{
    		destination = getDestination(destinationTimesList.get(i).getName());
    		if( destination != null)
    		{
    			destination.setOriginalExitTimes(destinationTimesList.get(i) .getTimePairs());
    		}
    		else
    		{
    			server = getServer(destinationTimesList.get(i).getName());
    			if( server != null)
    			{
    				server.setOriginalExitTimes(destinationTimesList.get(i) .getTimePairs());
    			}
    			else
    			{
    				String message = "The destination time: "+destinationTimesList.get(i).getName() +
                            " does not exist in the destination or servers list's" + 
                            "\n\nCheck your input or .nm6 file";
    		        // An unmatched name is only printed to standard output and the loop moves on
    		        // to the next entry.
    		        System.out.println(message);
    			}
    		}
    	}
    }
    /**
     * Builds the combined infrastructure and level lists from the typed lists.
     */
    public void initFields()
    {
    	// Only this list is replaced; walkables, allLevels, connectorLevels and
    	// infrastructureCollections keep their contents and are appended to.
    	this.infrastructureObjects = new ArrayList<InfrastructureObject>(); //the new InfraObjects array;
    	// Each block follows the same pattern: a null list is replaced by an empty one, and a
    	// present list is merged into the combined lists.
    	if( this.destinations == null)
    	{
    		this.destinations = new ArrayList<NomadDestination>(1);
    	}
    	else
    	{
    		this.infrastructureObjects.addAll(this.destinations);
        
    	}
    	if( this.obstacles == null)
    	{
    		this.obstacles = new ArrayList<NomadObstacle>(1);
    	}
    	else
    	{
    		this.infrastructureObjects.addAll(this.obstacles);
    	}
    	if( this.origins == null)
    	{
    		this.origins = new ArrayList<NomadOrigin>(1);
    	}
    	else
    	{
    		this.infrastructureObjects.addAll(this.origins);
    	}
    	if( this.turnstiles == null)
    	{
    		this.turnstiles = new ArrayList<Turnstile>(1);
    	}
    	else
    	{
    		// Turnstiles and servers go into walkables, not straight into infrastructureObjects;
    		// they reach the combined list through the walkables step at the end.
    		this.walkables.addAll(this.turnstiles);
    	}
    	if( this.servers == null)
    	{
    		this.servers = new ArrayList<Server>(1);
    	}
    	else
    	{
    		this.walkables.addAll(this.servers);
    	}
    	if( this.attractors == null)
    	{
    		this.attractors = new ArrayList<Attractor>(1);
    	}
    	else
    	{
    		this.infrastructureObjects.addAll(this.attractors);
    	}
    	if( this.detectors == null)
    	{
    		this.detectors = new ArrayList<NomadDetector>(1);
    	}
    	else
    	{
    		this.infrastructureObjects.addAll(this.detectors);
    	}
    	if( this.revolvingDoors == null)
    	{
    		this.revolvingDoors = new ArrayList<RevolvingDoor>(1);
    	}
    	else
    	{
    		// Revolving doors are kept apart as collections and are placed in levels by
    		// putCollectionsInlevels.
    		this.infrastructureCollections.addAll(this.revolvingDoors);		
    	}
    	if( this.transforms == null)
    	{
    		this.transforms = new ArrayList<Transform>(1);
    	}
    	else
    	{
        	this.infrastructureObjects.addAll(this.transforms);
    	}
    	if( this.levelHorizontals == null)
    	{
    		this.levelHorizontals = new ArrayList<LevelHorizontal>(1);
    	}
    	else
    	{
    		// Horizontal levels are added before stairs and escalators, which gives them the
    		// lowest indexes in initLevels.
    		this.allLevels.addAll(this.levelHorizontals);
    	}
    	if( this.levelStairs == null)
    	{
    		this.levelStairs = new ArrayList<LevelStair>(1);
    	}
    	else
    	{
    		this.allLevels.addAll(this.levelStairs);
    		// Stairs and escalators go into both allLevels and connectorLevels.
    		this.connectorLevels.addAll(this.levelStairs);
    	}
    	if( this.levelEscalators == null)
    	{
    		this.levelEscalators = new ArrayList<LevelEscalator>(1);
    	}
    	else
    	{
    		this.allLevels.addAll(this.levelEscalators);
    		this.connectorLevels.addAll(this.levelEscalators);
    	}
    	// Must stay last so the turnstiles and servers merged into walkables above reach
    	// infrastructureObjects.
    	if( this.walkables == null)
    	{
    		this.walkables = new ArrayList<NomadWalkable>(1);
    	}
    	else
    	{
        	this.infrastructureObjects.addAll(this.walkables);
    	}


    }
    /**
     * extract lists of elements and connect them in indexes
     */
    public void initLoaded()
    {
        // infrastructure determination of pointers (addresses)
    	if( this.infrastructureObjects != null)
    	{
    		// Needs initFields first, since it walks the combined lists. Objects are placed before
    		// initLevels runs, and levels are initialised before their connectors link position
    		// cells.
    		putObjectsInlevels();
    		putCollectionsInlevels();
    		initLevels();
    		initConnectors();
        
    		// Indexes follow list position, so they match only while the destination and obstacle
    		// lists keep their order.
    		initDestinationsIndexes();
    		initObstaclesIndexes();
    		calculateMaxExtensions();

    		// Origin cell lists are built per horizontal level once objects are placed and levels
    		// are initialised.
    		for (int i = 0; i < this.levelHorizontals.size(); i++)
    		{
    			this.levelHorizontals.get(i).getPositionManager().initialiseOriginsCellLists();
    		}

    		// Trims the lists to size once loading is done.
    		compactLists();
    	}
    }

    /**
     * Put objects in levels
     */
    private void putObjectsInlevels()
    {
    	// Objects for which JTSUtils.isLevel holds are placed by the elevation of their first
    	// coordinate. Other objects are placed by level name, and only when that name differs from
    	// the default, ignoring case. An unknown name gets an error dialog from getLevel, and the
    	// object is left without a level.
    	for( InfrastructureObject ii: this.infrastructureObjects)
    	{
    		if( JTSUtils.isLevel(ii))
    		{
    			putInfraObjInLevel(ii);
    		}
    		else if (ii.getLevelName().compareToIgnoreCase(NOMAD.LEVEL_NAME_DEFAULT) != 0)
    		{
    			NomadLevel level = getLevel(ii.getLevelName());
    			if( level != null)
    			{
    				putInfraObjInLevel(level, ii);
    			}
    		}
    	}
    }
	/**
     * Put the revolving doors in levels
     */
    private void putCollectionsInlevels()
	{
    	// Each revolving door is placed by putCollectionObjInLevel.
    	for( InfrastructureCollection ii: this.revolvingDoors)
    	{
    		putCollectionObjInLevel(ii);
    	}
    }

	/**
     * Initializes levels
     */
    private void initLevels()
	{
        int index;
		index = 0;
    	// Each level gets its position in allLevels as its index; with two horizontal levels and
    	// one stair, the stair gets 2.
    	for (NomadLevel nomadLevel: this.allLevels)
		{
    		nomadLevel.initialise(index);
    		index++;
		}
	}
    /**
     * Initializes all connectors from cells data
     */
    private void initConnectors()
	{
    	// The cast relies on connectorLevels holding only the stairs and escalators added in
    	// initFields.
    	for (NomadLevel level: this.connectorLevels)
		{
    		((LevelInclined) level).connectPositionCells();
		}
	}

	/**
     * Initializes the position grid of every infrastructure that is a NomadGridInfrastructure.
     */
    private void initGridPositionInfrastructures()
    {
    	if(this.infrastructureObjects != null)
    	{
    		for (InfrastructureObject ii: this.infrastructureObjects)
    		{
    			// Walks each object's class chain upward until InfrastructureObject, and
    			// initialises the position grid of any object whose class is or extends
    			// NomadGridInfrastructure; the search stops at the first match.
    			Class<?> classii = ii.getClass();
    			boolean initial = false;
    			while( initial == false && !classii.equals(InfrastructureObject.class))
    			{
    				if( classii.equals(NomadGridInfrastructure.class))
    				{
    					initial = true;
    					NomadGridInfrastructure inf = (NomadGridInfrastructure)ii;
    					inf.initialisePositionGrid();
    				}
    				else
    				{
    					classii = classii.getSuperclass();
    				}
    			}
    		}
    	}
    }
    /**
     * Computes the bounding box and extensions of the horizontal levels.
     */
    private void calculateMaxExtensions()
    {
        // Starts at the opposite extremes so the first level's walkable bounds replace them.
        // Walkables spanning x 0..10 and 5..20 give minX 0, maxX 20 and a length of 20.
        this.maxX = -Double.MAX_VALUE;
        this.maxY = -Double.MAX_VALUE;
        this.minX = Double.MAX_VALUE;
        this.minY = Double.MAX_VALUE;
        double length;
        double width;
    	if(this.levelHorizontals != null)
    	{
    		for (NomadLevel level: this.levelHorizontals)
    		{
    			double xmaxx = level.getWalkable().getMaxX();
    			double xmaxy = level.getWalkable().getMaxY();
    			double xminx = level.getWalkable().getMinX();
    			double xminy = level.getWalkable().getMinY();

    			if( xmaxx > this.maxX) this.maxX = xmaxx;
    			if( xmaxy > this.maxY) this.maxY = xmaxy;
    			if( xminx < this.minX) this.minX = xminx;
    			if( xminy < this.minY) this.minY = xminy;
    		}
    		// Length and width come from the combined box once, after the loop, not per level;
    		// maxLength only grows, and sumLength adds to any earlier total.
    		length = this.maxX - this.minX;
    		if(length > this.maxLength ) this.maxLength = length;
    		this.sumLength = this.sumLength + length;
    		width = this.maxY - this.minY;
    		if(width > this.maxWidth ) this.maxWidth = width;
    		this.sumWidth = this.sumWidth + width;
    	}

    	// Counts horizontal levels only; stairs and escalators are not included.
    	this.maxHeight = this.levelHorizontals.size();
    	// The larger of maxLength and maxWidth, so 20 and 12 give 20. The walking extension that
    	// follows reads its sums through the model's current NomadModel.model.infrastructureXML.
    	this.maxExtension = Math.max(this.maxLength, this.maxWidth);
    	// move to the model class ???
    	this.setMaxWalkingExtension(Math.sqrt( Math.pow(NomadModel.model.infrastructureXML.getSumWidth(),2) +
                               Math.pow(NomadModel.model.infrastructureXML.getSumLength(),2)) );
    }

    /**
     * add an obstacle to the list of all infrastructures
     * @param o , the obstacle to be added.
     */
    public void addObstacle(NomadObstacle o)
    {
        // Adds to both the typed and the combined list; the obstacle's index is set only when
        // initObstaclesIndexes runs.
        obstacles.add(o);
        infrastructureObjects.add(o);
    }
    
    /**
     * initialize destination's indexes
     */
    private void initDestinationsIndexes()
    {
        // Numbers destinations by list position, so the id array is exactly 0..n-1 and stays
        // sorted for binary search.
        destinationsIndexes = new int[destinations.size()];
        for (int i = 0; i < destinations.size(); i++)
        {
        	destinations.get(i).setIndex(i);
            destinationsIndexes[i] = i;
        }
    }

    /**
     * initialize Obstacles indexes
     */
    private void initObstaclesIndexes()
    {
        // Same numbering for obstacles: position i gets id i.
        obstaclesIndexes = new int[obstacles.size()];
        for (int i = 0; i < obstacles.size(); i++)
        {
            obstacles.get(i).setIndex(i);
            obstaclesIndexes[i] = i;
        }
    }
    
    /**
     * compacts arrays to size
     */
    private void compactLists()
    {
    	this.destinations.trimToSize();
    	this.servers.trimToSize();
    	this.infrastructureObjects.trimToSize();
    	this.levelHorizontals.trimToSize();
    	this.obstacles.trimToSize();
    	this.origins.trimToSize();
    	this.walkables.trimToSize();
    	this.levelHorizontals.trimToSize();
    	this.attractors.trimToSize();
    	this.turnstiles.trimToSize();
    	this.transforms.trimToSize();
    	this.revolvingDoors.trimToSize();
    }

    /**
     * put the infraObj in the respective level
     * @param infraobj
     */
    public void putInfraObjInLevel( InfrastructureObject infraobj)
    {
    	NomadLevel level = null;
    	// Only the elevation of the first coordinate decides the level.
    	double z = infraobj.getCoordinates().get(0).z;
    	
    	// Needs an exact elevation match with a horizontal level.
    	level = getLevelFromElevation(z);
    	if( level == null)
    	{
            // With no matching level, a warning dialog opens and the object stays unplaced.
            new NomadMessage(SWT.ICON_WARNING).open("The infrastructure = "+infraobj.getName()+
                                                              " has the z value "+z+"\nfrom this coordinate"+
                                                              (infraobj.getCoordinates().get(0))+
                                                              "not compatible with any level and" +
                                                              "\nthis may cause errors.");
    	}
    	else
    	{
    		putInfraObjInLevel(level, infraobj);
    	}
    }
    
    public void putInfraObjInLevel(NomadLevel level, InfrastructureObject infraobj)
    {
    	// Sets the name, the reference and the level's own list together, so object and level
    	// point to each other.
    	infraobj.setLevelName(level.getName());
    	infraobj.setLevel(level);
    	level.addInfrastructure(infraobj);
    }
	private void putCollectionObjInLevel(InfrastructureCollection collection)
    {
		// A revolving door has no coordinates of its own: it goes to the level at the elevation of
		// its first obstacle, as putInfraObjInLevel places an object.
		NomadLevel level = getLevelFromElevation(getInfrastructure(((RevolvingDoor) collection).getObstacleNames().get(0)).getCoordinates().get(0).z);
    	// When no level matches, an error dialog opens and the door is left without a level.
    	if( level != null)
    	{
            collection.setLevelName(level.getName());
            collection.setLevel(level);
            level.addCollection(collection);
    	}
    	else
    	{
            new NomadMessage(SWT.ICON_ERROR).open("The infrastructure = "+collection.getName()+
                    " is not compatible with any level and" +
                    "\nthis may cause errors.");
    	}
    }    

    public void serializeAll()
    {
    }

    public ArrayList<InfrastructureObject> getInfrastructureObjects()
    {
        return infrastructureObjects;
    }
    
    public InfrastructureObject getInfrastructure( String infrastructureName)
    {
    	// Case-sensitive linear search. With no match, the index runs past the end, the resulting
    	// exception is printed and null is returned.
    	int i = 0;
    	try
    	{
    		while( (this.infrastructureObjects.get(i).getName()).compareTo(infrastructureName)!=0)i++;
    		return this.infrastructureObjects.get(i);
    	}
    	catch (RuntimeException e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    }
    /**
     * get the Nomad logical level with the respective name
     * @param levelName
     * @return the NomadLevel
     */
    public NomadLevel getLevel(String levelName)
    {
    	// Case-insensitive search over all levels. A missing name runs past the end, shows an
    	// error dialog and returns null.
    	int i = 0;
    	try
    	{
    		while( (this.allLevels.get(i).getName()).compareToIgnoreCase(levelName)!=0)
    		{
    			i++;
    		}
    		return allLevels.get(i);
    	}
    	catch (RuntimeException e)
    	{
    		 new NomadMessage(SWT.ICON_ERROR).open("The level "+levelName+" does not exist.");
    		return null;
    	}
    }
    /**
     * Returns the last horizontal level with the given elevation, or null.
     */
    private NomadLevel getLevelFromElevation(double z)
    {
    	// The loop does not stop at a match, so with two horizontal levels at the same elevation
    	// the later one wins; with no match, null is returned.
    	NomadLevel     levelnew = null;
    	for( LevelHorizontal level: this.levelHorizontals)
    	{
    		if( level.getElevation() == z)
    		{
    			levelnew = level;
    		}
    	}
    	return levelnew;
    }

    /**
     * get the Nomad horizontal level with the respective name
     * @param levelName
     * @return the NomadLevel
     */
    public LevelHorizontal getHorizontalLevel(String levelName)
    {
    	// Same search and dialog as getLevel, limited to horizontal levels.
    	int i = 0;
    	try
    	{
    		while( (this.levelHorizontals.get(i).getName()).compareToIgnoreCase(levelName)!=0)
    		{
    			i++;
    		}
    		return this.levelHorizontals.get(i);
    	}
    	catch (RuntimeException e)
    	{
    		 new NomadMessage(SWT.ICON_ERROR).open("The level "+levelName+" does not exist.");
    		return null;
    	}
    }
    public InfrastructureObject getInfrastructure( String infrastructureName,ArrayList<InfrastructureObject>  infrastructures)
    {
    	
    	// Same as getInfrastructure(String), but searches the given list instead of
    	// infrastructureObjects.
    	int i = 0;
    	try
    	{
    		while( (infrastructures.get(i).getName()).compareTo(infrastructureName)!=0)i++;
    		return infrastructures.get(i);
    	}
    	catch (RuntimeException e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	
    } 
    public void setInfrastructureObjects(ArrayList<InfrastructureObject> infrastructureObjects)
    {
        this.infrastructureObjects = infrastructureObjects;
    }

    public ArrayList<NomadOrigin> getOrigins()
    {
        return origins;
    }    
    
    public NomadOrigin getOrigin( String originName)
    {
    	// Case-sensitive search that expects the name to be present: nothing here returns null or
    	// catches an out-of-range index.
    	int i = 0;
    	while( (this.origins.get(i).getName()).compareTo(originName)!=0)i++;
    	return this.origins.get(i);
    }
    
    public void setOrigins(ArrayList<NomadOrigin> origins)
    {
        this.origins = origins;
    }

    public NomadDestination getDestinationWithWarning( String destinationName)
    {
        // Case-sensitive search. On reaching the end, a warning dialog opens; choosing OK returns
        // null, and any other choice lets the loop read past the end, where the caught exception
        // also yields null. An empty list throws at once and returns null with no dialog.
        int i = 0;
       try
       {
           while( destinations.get(i).getName().compareTo(destinationName) != 0)
           {
        	   i++;
        	   if( i == destinations.size())
        	   {
        		   int selection;
                   String message = "The destination: "+ destinationName +
                           " does not exist in the destination's list" + 
                           "\n\nCheck your input or .nm6 file";
        		   selection = (new NomadMessage(SWT.ICON_WARNING)).open(message);
        		   if( selection == SWT.OK) return null;
            	}
           }
           return destinations.get(i);
       }
       catch (RuntimeException e)
       {
           e.printStackTrace();
           return null;
       }
    }
    public Server getServerWithWarning( String serverName)
    {
       // Same search and warning flow as getDestinationWithWarning, over servers.
       int i = 0;
       try
       {
           while( servers.get(i).getName().compareTo(serverName) != 0)
           {
        	   i++;
        	   if( i == servers.size())
        	   {
        		   int selection;
                   String message = "The server: "+ serverName +
                           " does not exist in the servers's list" +
                           "\n\nCheck your input or .nm6 file";
        		   selection = (new NomadMessage(SWT.ICON_WARNING)).open(message);
        		   if( selection == SWT.OK) return null;
            	}
           }
           return servers.get(i);
       }
       catch (RuntimeException e)
       {
           e.printStackTrace();
           return null;
       }
    }
    public Attractor getAttractorWithWarning( String attractorName)
    {
       // Same search and warning flow as getDestinationWithWarning, over attractors.
       int i = 0;
       try
       {
           while( attractors.get(i).getName().compareTo(attractorName) != 0)
           {
        	   i++;
        	   if( i == attractors.size())
        	   {
        		   int selection;
                   String message = "The attractor: "+ attractorName +
                           " does not exist in the attractors's list" +
                           "\n\nCheck your input or .nm6 file";
        		   selection = (new NomadMessage(SWT.ICON_WARNING)).open(message);
        		   if( selection == SWT.OK) return null;
            	}
           }
           return attractors.get(i);
       }
       catch (RuntimeException e)
       {
           e.printStackTrace();
           return null;
       }
    }
    public NomadDestination getDestination( String destinationName)
    {
    	// Returns null on no match without a dialog; insertDestinationsTimes relies on this to
    	// fall through to servers.
    	int i = 0;
    	while( i < this.destinations.size() && (this.destinations.get(i).getName()).compareTo(destinationName)!=0) i++;
    	if( i < this.destinations.size() )
    	{
    		return this.destinations.get(i);
    	}
    	else
    	{
    		return null;
    	}
    }
    public Server getServer( String serverName)
    {
    	// Case-sensitive; returns null without a dialog when no server matches.
    	int i = 0;
    	while( i < this.servers.size() && (this.servers.get(i).getName()).compareTo(serverName)!=0) i++;
    	if( i < this.servers.size() )
    	{
    		return this.servers.get(i);
    	}
    	else
    	{
    		return null;
    	}
    }
    public Attractor getAttractor( String attractorName)
    {
    	// Case-sensitive; returns null without a dialog when no attractor matches.
    	int i = 0;
    	while( i < this.attractors.size() && (this.attractors.get(i).getName()).compareTo(attractorName)!=0) i++;
    	if( i < this.attractors.size() )
    	{
    		return this.attractors.get(i);
    	}
    	else
    	{
    		return null;
    	}
    }
    /**
     * Returns the turnstiles that lead to the given destination.
     */
    public ArrayList<Turnstile> getTurnstiles( NomadDestination destination)
    {
    	// Collects every turnstile whose destination names contain the given destination's name,
    	// ignoring case; when none match, the result is an empty list.
    	ArrayList<Turnstile>  turnstilesAuxiliar = new ArrayList<Turnstile>(1);
    	int i =0;
    	while( i<this.turnstiles.size())
    	{
    		int j =0;
    		ArrayList<String> destinationsNames = this.turnstiles.get(i).getDestinationsNames();
			while( j<destinationsNames.size() && (destinationsNames.get(j)).compareToIgnoreCase(destination.getName())!=0) j++;
			if( j < destinationsNames.size() )
			{
				turnstilesAuxiliar.add(this.turnstiles.get(i));
			}
			i++;
    	}
		return turnstilesAuxiliar;
    }
    /** 
     * search for destination with specific id
     */
    public NomadDestination getDestination(Integer _id)
    {
        // Ids are 0..n-1, so id 3 is found at position 3; initDestinationsIndexes must have run
        // first.
        int i = Arrays.binarySearch(destinationsIndexes, _id);
        return destinations.get(i);
    }

    /**
     * search for  obstacle  with specific id
     */
    public NomadObstacle getObstacle(Integer _id)
    {
        // Same binary search as for destinations; initObstaclesIndexes must have run first.
        int i = Arrays.binarySearch(obstaclesIndexes, _id);
        return obstacles.get(i);
    }
    /**
     * get the Nomad obstacle with the respective name
     * @param xname
     * @return the NomadObstacle
     */
    public NomadObstacle getObstacle(String xname)
    {
    	int i = 0;
    	try
    	{
    		// Case-insensitive; a missing name shows an error dialog and returns null.
    		while( (this.obstacles.get(i).getName()).compareToIgnoreCase(xname)!=0)
    		{
    			i++;
    		}
    		return obstacles.get(i);
    	}
    	catch (RuntimeException e)
    	{
    		 new NomadMessage(SWT.ICON_ERROR).open("The obstacle "+xname+" does not exist.");
    		return null;
    	}
    }
    public ArrayList<NomadDestination> getDestinations()
    {
        return destinations;
    }
    
    public ArrayList<NomadObstacle> getObstacles()
    {
        return obstacles;
    }

    public ArrayList<NomadWalkable> getWalkables()
    {
        return walkables;
    }

    /**
     * @return the levelHorizontals
     */
    public ArrayList<LevelHorizontal> getHorizontalLevels()
    {
        return levelHorizontals;
    }

	public double getMaxExtension()
	{
		return maxExtension;
	}

	public double getMaxLength()
	{
		return maxLength;
	}

	public double getMaxWidth()
	{
		return maxWidth;
	}

	public double getMaxX()
	{
		return maxX;
	}

	public double getMaxY()
	{
		return maxY;
	}

	public double getMinX()
	{
		return minX;
	}

	public double getMinY()
	{
		return minY;
	}

    /**
     * @return the destinationsIndexes
     */
    public int[] getDestinationsIndexes()
    {
        return destinationsIndexes;
    }

    /**
     * @param destinationsIndexes
     *            the destinationsIndexes to set
     */
    public void setDestinationsIndexes(int[] destinationsIndexes)
    {
        this.destinationsIndexes = destinationsIndexes;
    }
    /**
     * get the union of obstacle geometries
     */
    
    public Geometry  getUnionedObstacleGeometry()
    {
    	// Starts at 1 because the first obstacle's geometry seeds the union.
    	int i =1;
    	Geometry obstaclesGeometry = null;
    	if( this.obstacles != null && !this.obstacles.isEmpty() )
    	{
    		// Cloned so the returned geometry is a separate object from the first obstacle's own
    		// geometry; with no obstacles, the method returns null.
    		obstaclesGeometry = (Geometry) this.obstacles.get(0).getGeometry().clone();
    		while( i<this.obstacles.size())
        	{
        		obstaclesGeometry = obstaclesGeometry.union(this.obstacles.get(i).getGeometry());
        		i++;        		
        	}
    	}
    	return obstaclesGeometry;
    }

	public int getMaxLevels()
	{
		return maxHeight;
	}
	
    /**
     * @return the obstaclesIndexes
     */
    public int[] getObstaclesIndexes()
    {
        return obstaclesIndexes;
    }

    /**
     * @param obstaclesIndexes
     *            the obstaclesIndexes to set
     */
    public void setObstaclesIndexes(int[] obstaclesIndexes)
    {
        this.obstaclesIndexes = obstaclesIndexes;
    }

	public ArrayList<Server>getServers()
	{
		return servers;
	}

	public ArrayList<Attractor> getAttractors()
	{
		return attractors;
	}

	public String getVersion()
	{
		return this.version;
	}

	public ArrayList<Transform> getTransforms()
	{
		return transforms;
	}

	/**
	 * @param transforms the transforms to set
	 */
	public void setTransforms(ArrayList<Transform> transforms)
	{
		this.transforms = transforms;
	}

	/**
	 * @param transform
	 */
	public void addDependentTransform(Transform transform)
	{
       // Added to both lists so the transform can also be found through getInfrastructure.
       this.transforms.add(transform);
       this.infrastructureObjects.add(transform);
	}

	public ArrayList<NomadDetector> getDetectors()
	{
		return detectors;
	}

	/**
	 * @return the turnstiles
	 */
	public ArrayList<Turnstile> getTurnstiles()
	{
		return turnstiles;
	}

    public ArrayList<InfrastructureObject> getObstaclesRepel()
    {
        return obstaclesRepel;
    }

	/**
	 * @param inf
	 */
	public void addObstacleRepel(InfrastructureObject inf)
	{
		obstaclesRepel.add(inf);
	}

	/**
	 * @return the infrastructureCollections
	 */
	public ArrayList<InfrastructureCollection> getInfrastructureCollections()
	{
		return infrastructureCollections;
	}
	/**
	 * @return the sumLength
	 */
	public double getSumLength()
	{
		return sumLength;
	}
	/**
	 * @return the sumWidth
	 */
	public double getSumWidth()
	{
		return sumWidth;
	}
	/**
	 * @return the allLevels
	 */
	public ArrayList<NomadLevel> getAllLevels()
	{
		return allLevels;
	}
	/**
	 * @param allLevels the allLevels to set
	 */
	public void setAllLevels(ArrayList<NomadLevel> allLevels)
	{
		this.allLevels = allLevels;
	}
	/**
	 * @return the connectorLevels
	 */
	public ArrayList<NomadLevel> getConnectorLevels()
	{
		return connectorLevels;
	}
	/**
	 * @param connectorLevels the connectorLevels to set
	 */
	public void setConnectorLevels(ArrayList<NomadLevel> connectorLevels)
	{
		this.connectorLevels = connectorLevels;
	}
	/**
	 * @return the levelStairs
	 */
	public ArrayList<LevelStair> getLevelStairs()
	{
		return levelStairs;
	}
	/**
	 * @return the levelEscalators
	 */
	public ArrayList<LevelEscalator> getLevelEscalators()
	{
		return levelEscalators;
	}
	/**
	 * @param maxWalkingExtension the maxWalkingExtension to set
	 */
	public void setMaxWalkingExtension(double maxWalkingExtension)
	{
		this.maxWalkingExtension = maxWalkingExtension;
	}
	/**
	 * @return the maxWalkingExtension
	 */
	public double getMaxWalkingExtension()
	{
		return maxWalkingExtension;
	}
}
