package nl.tudelft.pedestrians.pedTrajectories;

/**
 * One step between two consecutive trajectory points. Time, position, desired velocity and tags
 * come from the current point, while displacement, distances, dt and velocity come from the pair.
 */
public class GeneralisedTrajectoryPoint {

  protected double time;
  /** The pedestrians Id */
  protected int pedId;
  
  protected double x;
  protected double y;
  protected double z;
  

  protected double v0x; // the current desired velocity of the pedestrian
  protected double v0y;
  protected double v0z;
  
  protected double vx; // velocity of the pedestrian
  protected double vy;
  protected double vz;
  

  protected boolean inSimulation;
  
  /** The pedestrian state. e.g. walking, pushing, reading etc
   *  as explained in PedestrianState
   */
  protected String state;
  protected String pedType; 
  protected int isolPed;
  protected int isolObs;
  
  
  /* Generalized distances */
  protected double dx;
  protected double dy;
  protected double dz;
  
  /* The distance along direction v0 */
  protected double distanceAlongV0;
  
  /* Eucledian distance (always positive) */
  protected double distance;
  
  /* The change in time between two positions*/
  protected double dt;


  
  /**
   * Constructor, from two consecutive trajectory points.
   */
  public GeneralisedTrajectoryPoint(PedTrajectoryPoint previousTrajPoint, PedTrajectoryPoint currentTrajPoint) {
    initialise(previousTrajPoint, currentTrajPoint);
  }
  
  private void initialise(PedTrajectoryPoint previousTrajPoint, PedTrajectoryPoint currentTrajPoint) {
    // same as currentTrajPoint
    time =   currentTrajPoint.time;
    pedId =  currentTrajPoint.pedId;
    v0x =  currentTrajPoint.v0x;
    v0y =  currentTrajPoint.v0y;
    v0z =  currentTrajPoint.v0z;
    x =  currentTrajPoint.x;
    y =  currentTrajPoint.y;
    z =  currentTrajPoint.z;
    
    /* Generalized distances */
    dx =  currentTrajPoint.x - previousTrajPoint.x;
    dy =  currentTrajPoint.y - previousTrajPoint.y;
    dz =  currentTrajPoint.z - previousTrajPoint.z;
    
     /* The distance along direction v0 */
    distanceAlongV0 =  dx*v0x + dy*v0y + dz*v0z;
    
    /* Euclidean distance (always positive) */
    distance =  Math.sqrt(dx*dx + dy*dy + dz*dz);
    
    /* The change in time between two positions*/
    dt =  currentTrajPoint.time - previousTrajPoint.time;
    
    //velocities from the displacement
    vx =  dx / dt;
    vy =  dy / dt;
    vz =  dz / dt;
    
    
    state =  currentTrajPoint.state; // new state of the ped e.g. walking, pushing, reading etc as explained in PedestrianState
    pedType =  currentTrajPoint.pedType; // new pedType
    isolPed =  currentTrajPoint.isolPed; // the id of the closest ped when the new position was inserted in the list
    isolObs =  currentTrajPoint.isolObs; // the id of the closest obstacle when the new position was inserted in the list.
  }


  /**
   * @return Returns the pedId.
   */
  public int getPedId() {
    return pedId;
  }


  /**
   * @return Returns the distanceAlongV0.
   */
  public double getDistanceAlongV0() {
    return distanceAlongV0;
  }


  /**
   * @return Returns the distance.
   */
  public double getDistance() {
    return distance;
  }


  /**
   * @return Returns the dt.
   */
  public double getDt() {
    return dt;
  }
}
