/*
 * Scans pedestrian trajectories in list order and flags three congestion levels, low, medium and
 * high, in caller-supplied arrays indexed 0, 1 and 2. A level is decided by how many points of a
 * single trajectory have an absolute x velocity below a threshold. Both getCongestions overloads
 * detect congestion the same way: a level fires once consecutive qualifying trajectories span at
 * least the congestion period, measured by their first point times. The first overload also
 * returns mean speed and density, while the second appends a speed/density pair per trajectory to
 * a list. Callers pass status arrays of length three cleared to zero, because medium and low are
 * only tested while their status is still 0.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import java.util.ArrayList;

/**
 * Congestion manager is an object that parses the trajectories, finds and stores congestions
 */
public class CongestionManager {
  
  public CongestionManager() {
  }

  /** Flow data with congested and not congested entries */
  public class CongestionFlowData {
    ArrayList<Double> flow= new ArrayList<Double>();
    ArrayList<Integer> congested= new ArrayList<Integer>();
    ArrayList<Integer> notCongested= new ArrayList<Integer>();
  }
  /**
   * Ignores trajectories that are empty or start at or before 30 s, and writes mean speed and
   * density into meanValues[0] and meanValues[1].
   */
  public void getCongestions(ArrayList<ArrayList<PedTrajectoryPoint>> rawTrajectories, 
                                  int[] congestionStatuses, 
                                  double[] congestionTimes,
                                  double[] congestionSpeeds,
                                  double[] congestionFlows, 
                                  double[] meanValues, 
                                  double  measurementWidth) {
    
    // congestion values
    double thresholdSpeed = 0.1; //[m/s]
    double congestionPeriod = 5; // [s] at least congestionPeriod s this amount of #slowPeople should exist
    
    // These limits are counts of slow points within one trajectory, so a single long, slow
    // trajectory can reach the high level alone.
    int lowNumOfSlowPeople = 10;
    int mediumNumOfSlowPeople = 20;
    int highNumOfSlowPeople = 60;
    
    double minTime = 30;
    int numberOfSlowPeople = 0, numberOfSlowPeopleStored = 0;
    double sumDensity = 0, sumSpeed=0;
    double speed=0;
    double firstCongestedTime; 
    double firstTime = 0.0;
    int l;

    // Each timer holds the first time of the current run of qualifying trajectories, and 0 means
    // no run is active. Using 0 this way works because only trajectories starting after minTime,
    // which is positive here, reach these checks.
    double lowCongTime = firstTime;
    double mediumCongTime = firstTime;
    double highCongTime = firstTime;

    for (int n=0; n<rawTrajectories.size(); n++) {  // for all peds
      if ((rawTrajectories.get(n).isEmpty() )|| (rawTrajectories.get(n).get(0).time<=minTime) )
        continue;
      numberOfSlowPeople=0;
      speed =0;
      // Counts the trajectories that pass the filter and serves as the divisor for both means.
      numberOfSlowPeopleStored++;
      
      firstCongestedTime = rawTrajectories.get(n).get(0).time;
      
      for (l=0; l<rawTrajectories.get(n).size(); l++) {
        // Only the x component is used, so a pedestrian moving purely along y counts as slow.
        double currentSpeed = Math.abs(rawTrajectories.get(n).get(l).getVx());
        speed =speed + currentSpeed;
        if (currentSpeed < thresholdSpeed)
          numberOfSlowPeople++;
      }
      speed = speed / rawTrajectories.get(n).size();
      // Density here is the trajectory's point count per unit of measurement width.
      double density = rawTrajectories.get(n).size() / measurementWidth;
      
      
      if (numberOfSlowPeople >= highNumOfSlowPeople) // HIGH
      {
        if (highCongTime == 0)
          highCongTime = firstCongestedTime;
        // For example, qualifying trajectories starting at 40, 42 and 46 s set the timer to 40,
        // and at 46 the gap of 6 reaches the 5 s period, so the level fires at 46. A
        // non-qualifying trajectory at 42 would reset the timer, and 46 would start a new run.
        if (firstCongestedTime - highCongTime >= congestionPeriod ) {
          congestionStatuses[2]=1;
          congestionTimes[2] = firstCongestedTime;
          congestionSpeeds[2] = speed;
          congestionFlows[2] = density;
          // Scanning stops at the first confirmed high congestion, so neither this trajectory nor
          // later ones add to the sums.
          break;
        }
      }
      else
        highCongTime =0.0;
      
      // Once medium or low is set it is never re-evaluated, which keeps the first time it fired.
      if (congestionStatuses[1]==0) {
        if (numberOfSlowPeople >= mediumNumOfSlowPeople) { // MEDIUM
          if (mediumCongTime == 0)
            mediumCongTime = firstCongestedTime;
          if (firstCongestedTime - mediumCongTime >= congestionPeriod ) {
            congestionStatuses[1] = 1;
            congestionTimes[1]    = firstCongestedTime;
            congestionSpeeds[1]   = speed;
            congestionFlows[1]    = density;
          }
        }
        else
          mediumCongTime = 0.0;
      }
      if (congestionStatuses[0]==0) {    
        if (numberOfSlowPeople >= lowNumOfSlowPeople) { // LOW
          if (lowCongTime == 0)
            lowCongTime = firstCongestedTime;
          if (firstCongestedTime - lowCongTime >= congestionPeriod ) {
            congestionStatuses[0] = 1;
            congestionTimes[0]    = firstCongestedTime;
            congestionSpeeds[0]   = speed;
            congestionFlows[0] =  density;
          }
        }
        else
          lowCongTime = 0.0;
      }
      sumSpeed = sumSpeed + speed;
      sumDensity=sumDensity+density;

    }
    // If no trajectory passes the filter, both divisions are 0.0/0 and yield NaN.
    double meanSpeed = sumSpeed/numberOfSlowPeopleStored;
    double meanDensity = sumDensity/numberOfSlowPeopleStored;
    meanValues[0] = meanSpeed;
    meanValues[1] =  meanDensity;
  }


  /**
   * Same detection, but with minTime 0, and without mean output.
   */
  public void getCongestions(ArrayList<ArrayList<PedTrajectoryPoint>> rawTrajectories, 
      int[] congestionStatuses, 
      double[] congestionTimes,
      double[] congestionSpeeds,
      double[] congestionFlows, 
      ArrayList<Double> flowData,
      double  measurementWidth) {

    // congestion values
    double thresholdSpeed = 0.1; //[m/s]
    double congestionPeriod = 5; // [s] at least congestionPeriod s this amount of #slowPeople should exist

    int lowNumOfSlowPeople = 10;
    int mediumNumOfSlowPeople = 20;
    int highNumOfSlowPeople = 60;

    double minTime = 0;
    int numberOfSlowPeople = 0, numberOfSlowPeopleStored = 0;
    double sumDensity = 0, sumSpeed=0;
    double speed=0;
    double firstCongestedTime; 
    double firstTime = 0.0;
    int l;

    double lowCongTime = firstTime;
    double mediumCongTime = firstTime;
    double highCongTime = firstTime;

    for (int n=0; n<rawTrajectories.size(); n++) {  // for all peds
      if ((rawTrajectories.get(n).isEmpty() )|| (rawTrajectories.get(n).get(0).time<=minTime) )
        continue;
      numberOfSlowPeople=0;
      speed =0;
      numberOfSlowPeopleStored++;

      firstCongestedTime = rawTrajectories.get(n).get(0).time;

      for (l=0; l<rawTrajectories.get(n).size(); l++) {
        double currentSpeed = Math.abs(rawTrajectories.get(n).get(l).getVx());
        speed =speed + currentSpeed;
        if (currentSpeed < thresholdSpeed)
          numberOfSlowPeople++;
      }
      speed = speed / rawTrajectories.get(n).size();
      // Pairs are appended in the order speed, then density. Entry 2k is the speed and 2k+1 the
      // density of the k-th kept trajectory.
      flowData.add(speed);
      double density = rawTrajectories.get(n).size() / measurementWidth;
      flowData.add(density);

      
      if (numberOfSlowPeople >= highNumOfSlowPeople) // HIGH
      {
        if (highCongTime == 0)
          highCongTime = firstCongestedTime;
        if (firstCongestedTime - highCongTime >= congestionPeriod ) {
          congestionStatuses[2]=1;
          congestionTimes[2] = firstCongestedTime;
          congestionSpeeds[2] = speed;
          congestionFlows[2] = density;
          break;
        }
      }
      else
        highCongTime =0.0;

      if (congestionStatuses[1]==0) {
        if (numberOfSlowPeople >= mediumNumOfSlowPeople) { // MEDIUM
          if (mediumCongTime == 0)
            mediumCongTime = firstCongestedTime;
          if (firstCongestedTime - mediumCongTime >= congestionPeriod ) {
            congestionStatuses[1] = 1;
            congestionTimes[1]    = firstCongestedTime;
            congestionSpeeds[1]   = speed;
            congestionFlows[1]    = density;
          }
        }
        else
          mediumCongTime = 0.0;
      }
      if (congestionStatuses[0]==0) {    
        if (numberOfSlowPeople >= lowNumOfSlowPeople) { // LOW
          if (lowCongTime == 0)
            lowCongTime = firstCongestedTime;
          if (firstCongestedTime - lowCongTime >= congestionPeriod ) {
            congestionStatuses[0] = 1;
            congestionTimes[0]    = firstCongestedTime;
            congestionSpeeds[0]   = speed;
            congestionFlows[0] =  density;
          }
        }
        else
          lowCongTime = 0.0;
      }
      sumSpeed = sumSpeed + speed;
      sumDensity=sumDensity+density;

    }
  }

  
}
