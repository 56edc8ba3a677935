package nl.tudelft.pedestrians.pedStatistics;

import java.util.ArrayList;

import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * One record of the pedestrian statistics file, built from a single semicolon-separated line. The
 * four activity lists run in parallel: index i of each list belongs to the same activity.
 */
public class PedStatisticsLine  {
	protected  int pedId; // ped id. 
	protected  String pattern;
	protected String pedType; // pedestrian type
	
	/** The desired free speed */
	protected double freeSpeed;
	
  
  /* The departure time of the ped */
  protected double departure;
	
  /* Total time */
  protected double totalTime;
  
   /** Total travel time calculated without considering the queuing times.
   */
  protected  double travelTime;
  
  /* Total service time*/
  protected  double totalServiceTime;
  
  /** Total queueing time. */
  protected  double queueingTime;
  
  /** Travel distance. */
  protected  double travelDistance;
  
  /* Name of the pedestrians origin */
  protected  String originName;

  
  /**
   * The four activity lists always grow together in the constructor, so they always have the same
   * length.
   */
  protected ArrayList<String> activityAreaNames = new ArrayList<String> (1);
  protected ArrayList<Double> activityQueueingTimes = new ArrayList<Double> (1);
  protected ArrayList<Double> activityStartTimes = new ArrayList<Double> (1);
  protected ArrayList<Double> activityEndTimes = new ArrayList<Double> (1);
  
  
  protected boolean inSimulation; // if the ped was within the simulation when the statistics were recorded.
  
	/**
	 * Constructor, with line parsing.
	 */
	public PedStatisticsLine(String line, int numberOfColumns) {
      
      int columnIndex =0;
      
      // The fields are split on ";" and then read by position, so the column order in the file is
      // fixed.
      ArrayList<String> separatedLine = ParsingUtils.eliminateOnlyOneSeparator(line, ";");
      
      // the id follows a fixed-length prefix, which is longer for peds still in the simulation
      if (separatedLine.get(0).indexOf("SIMUL_")<0) {
        inSimulation = false;
        // Everything after the first 11 characters must parse as an int. Otherwise
        // NumberFormatException leaves the constructor.
        pedId = Integer.parseInt(separatedLine.get(0).substring(11));
      }
      else {
        inSimulation = true;
        // The extra 6 characters are the length of "SIMUL_". The marker is found anywhere in the
        // field, but the id is always cut at character 17.
        pedId = Integer.parseInt(separatedLine.get(0).substring(11+6));
      }
      // Columns 0 to 10 are required. A line with fewer than 11 fields throws
      // IndexOutOfBoundsException.
      pattern = separatedLine.get(1); // pattern
      pedType = separatedLine.get(2);
      
      freeSpeed = Double.parseDouble(separatedLine.get(3));//freeSpeed. 
      
      departure = Double.parseDouble(separatedLine.get(4));//departure time
      totalTime = Double.parseDouble(separatedLine.get(5));//TotalTime
      travelTime = Double.parseDouble(separatedLine.get(6));//TravelTime
      totalServiceTime = Double.parseDouble(separatedLine.get(7));//TotalServiceTime
      queueingTime = Double.parseDouble(separatedLine.get(8));//QueueingTime
      travelDistance = Double.parseDouble(separatedLine.get(9));//TravelDistance
      
      originName = separatedLine.get(10);//originName
      // the remaining columns come in groups of four per activity
      columnIndex=11;
      // A group is read only when all four of its columns exist, and 1 to 3 trailing columns are
      // ignored. With 20 fields, groups start at 11 and 15, and column 19 is dropped.
      while (columnIndex+3<separatedLine.size()) {
        activityAreaNames.add(separatedLine.get(columnIndex)); // area name
        activityQueueingTimes.add(Double.parseDouble(separatedLine.get(columnIndex+1))); // queueing time at this activity
        activityStartTimes.add(Double.parseDouble(separatedLine.get(columnIndex+2)));// start
        activityEndTimes.add(Double.parseDouble(separatedLine.get(columnIndex+3)));// end
        columnIndex+=4;
      }
	}
	
  /**
   * @return Returns the activityAreaNames.
   */
  public  ArrayList<String> getActivityAreaNames() {
    // These getters return the live lists, so a caller's changes alter this record.
    return activityAreaNames;
  }
  /**
   * @return Returns the activityEndTimes.
   */
  public  ArrayList<Double> getActivityEndTimes() {
    return activityEndTimes;
  }
  /**
   * @return Returns the pattern.
   */
  public  String getPattern() {
    return pattern;
  }
  /**
   * @return Returns the activityStartTimes.
   */
  public  ArrayList<Double> getActivityStartTimes() {
    return activityStartTimes;
  }
  /**
   * @return Returns the departure.
   */
  public  double getDeparture() {
    return departure;
  }
  /**
   * @return Returns the totalServiceTime.
   */
  public  double getTotalServiceTime() {
    return totalServiceTime;
  }
  /**
   * @return Returns the totalTime.
   */
  public  double getTotalTime() {
    return totalTime;
  }
  /**
   * @return Returns the travelDistance.
   */
  public  double getTravelDistance() {
    return travelDistance;
  }
  /**
   * @return Returns the travelTime.
   */
  public  double getTravelTime() {
    return travelTime;
  }
  /**
   * @return Returns the pedType.
   */
  public String getPedType() {
    return pedType;
  }
  /**
   * @return Returns the freeSpeed.
   */
  public double getFreeSpeed() {
    return freeSpeed;
  }
  /**
   * @return Returns the queueingTime.
   */
  public  double getQueueingTime() {
    return queueingTime;
  }
  /**
   * @return Returns the originName.
   */
  public  String getOriginName() {
    return originName;
  }
  /**
   * @return Returns the activityQueueingTimes.
   */
  public ArrayList<Double> getActivityQueueingTimes() {
    return activityQueueingTimes;
  }


  /*
   * Returns if the ped was in simulation when the statistics were recorded.
   */
  public boolean isInSimulation() {
    return inSimulation;
  }


  /*
   * Returns the ped statistics id
   */
  public int getPedId() {
    return pedId;
  }


	
}
