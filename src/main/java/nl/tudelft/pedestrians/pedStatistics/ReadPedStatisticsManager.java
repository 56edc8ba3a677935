package nl.tudelft.pedestrians.pedStatistics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Loads a statistics file and looks records up by ped id. It uses a sorted id array that is kept
 * position-aligned with pedStats.
 */
public class ReadPedStatisticsManager {
  
  /**
   * This field is static, so every call to getPedStatsAll overwrites it for all instances.
   */
  private static  ArrayList<String> columnNames; // column names (line2)
  
  /* List with pedestrian statistics */
  private ArrayList<PedStatisticsLine> pedStats;
  
  /* Ped Statistics array with the pedIds. ORDERED but only used for the binary search*/
  private int[] pedIdArray;

  public ReadPedStatisticsManager(String fileName) {
    this.init(fileName);
  }
  
  /**
   * Order matters here. The id array is built from the list in file order, then both are reordered
   * together so that pedIdArray[i] is the id of pedStats.get(i).
   */
  public void init(String fileName) {
    //Give to pedStats the read PedStatisticsLines
    pedStats = getPedStatsAll(fileName);
    //Make the array with the ids
    makeIdArray();
    //order that array
    CollectionUtils.orderArrayAndObjectList(pedIdArray, pedStats);
  }
  
  /** 
   * Makes the array with the pedIds of pedStats
   * O(N)
   *
   */
  private void makeIdArray() {
    pedIdArray = new int[pedStats.size()];
    for (int i=0; i<pedStats.size(); i++)
      pedIdArray[i]=pedStats.get(i).getPedId();
  }

  /**
   * Read the statistics file into two lists.
   * One includes statistics from all the pedestrians which were in the simulation when the statistics were recorded.
   * The other includes statistics from all the pedestrians which exited the simulation before the recording of
   * pedestrian statistics
   * ASCENDING POSITIONS IN THE INPUT FILE ARE PRESERVED
   * O(N)
   * @param fileName
   * @param pedStatsNotInSimulation    an array with the PedStatisticsLine of pedestrians with statistics that were recorded
   *                                            after they exited the simulation. 
   * @param pedStatsInSimulation      An array with the PedStatisticsLine of pedestrians with statistics that were recorded
   *                                            while they were in the simulation.
   */
  public static void getPedStats(String fileName, ArrayList<PedStatisticsLine> pedStatsNotInSimulation, 
                                                                          ArrayList<PedStatisticsLine> pedStatsInSimulation) {
    // Both output lists are appended to, not cleared, so they must be non-null. File order is kept
    // within each list.
    ArrayList<PedStatisticsLine> pedStatsAll = getPedStatsAll(fileName);
    for (int i=0; i<pedStatsAll.size() ;i++) {
      PedStatisticsLine pedStatsLine = pedStatsAll.get(i);
      if (!pedStatsLine.inSimulation )
        pedStatsNotInSimulation.add(pedStatsLine);
      else
        pedStatsInSimulation.add(pedStatsLine);
    }
  }
  /**
   * Read the statistics file into a single list.
   * ASCENDING POSITIONS IN THE INPUT FILE ARE PRESERVED 
   * O(N)
   * @param fileName
   * @return  an array with all the PedStatisticsLine of pedestrians in the file
   */
  public static ArrayList<PedStatisticsLine> getPedStatsAll(String fileName) {
    FileReader fra = null; // file reader
    BufferedReader bra = null;// buffered reader, to read the lines
    
    ArrayList<PedStatisticsLine> pedStatsAllLines = new ArrayList<PedStatisticsLine> ();
    
    try {
      fra = new FileReader(fileName);
      bra = new BufferedReader(fra);
      
      String line; // line being processed
      //1. skip the first line
      bra.readLine();
      //2. read the second line including the columnNames. 
      //Store them to the columnNames object.
      //The next readings will be with columnNames.size() 
      line = bra.readLine();
      columnNames = ParsingUtils.eliminateOnlyOneSeparator(line, ";");
      int numberOfColumns = columnNames.size();
      
      //3. Read all the other lines.
      line = bra.readLine();
      while (line != null) {
        // Each remaining line becomes one record. Only I/O exceptions are caught, so a line that
        // fails to parse throws out of this method.
        line = line.trim();
        
          pedStatsAllLines.add(new PedStatisticsLine(line, numberOfColumns));
        line = bra.readLine();
      }
      bra.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (bra != null) bra.close();
        else if (fra != null) fra.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return pedStatsAllLines;
  }


  /**
   * Returns the pedestrian statistics for a pedestrianId
   * O(logN))
   * @param pedStatsId
   * @return
   */
  public  PedStatisticsLine getPedStatistics(int pedStatsId) {
    // Binary search needs pedIdArray sorted, which init provides. With duplicate ids, which
    // matching record is returned is unspecified.
    int index = Arrays.binarySearch(pedIdArray, pedStatsId);
    if (index < 0)
      return null;
      return pedStats.get(index);
  }
  
  /**
   * @return Returns the pedStats.
   */
  public ArrayList<PedStatisticsLine> getPedStats() {
    return pedStats;
  }
  
 
  public static void main(String[] args) {
   new ReadPedStatisticsManager("D:\\USER\\PHD\\papers\\trail2008\\experiments\\bidirectional\\Output\\1\\PedestrianStatistics.dat");
  
  }
  
  /**
   * @return Returns the pedIdArray.
   */
  public int[] getPedIdArray() {
    return pedIdArray;
  }



}
