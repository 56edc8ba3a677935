package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.CongestionManager;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Sim;
import nl.tudelft.pedestrians.pedTrajectories.ReadPedTrajectoriesManager;
import nl.tudelft.pedestrians.pedTrajectories.TrajectoryUtils;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Standalone analysis of the congestions in simulated pedestrian trajectories.
 * The code can be used as basis to do whatever you want in
 * similar configurations.
 *
 */
public class TRB2009 {

    //experiment name
    String experimentName;
    //export name
    String exportDataName;
    //results name
    String resultsName;
    //geometry of the possible congestion
    Coordinate[] geometry;
    //if names should be changed
    boolean isChangeNames;
    //if demands should be read
    boolean isReadDemands;
    private ReadDemandManager readDemandManager;
    //if trajectories should be read
    boolean isReadTrajectories;
    private ReadPedTrajectoriesManager trajectoriesManager;
    //if congestions should be analysed
    boolean isCongestion;
    private CongestionManager congestionManager;
    //if speed-density should be calculated
    boolean isSpeedDensity;
    private TrajectoryUtils trajectoryUtils;

    /**
     * Only sets up JTS for running without the full model. The managers are created later by
     * initialise, so their getters return null until then.
     */
    public TRB2009() {
        //automatic initialisations
        NOMAD.initJTS_StandingAlone();
    }

    /**
     * Creates only the managers whose flags are set, so set the flags before calling. A field
     * whose flag is off is not cleared, so a manager from an earlier call stays in place. The
     * congestion and speed-density helpers are created only when trajectories are read as well.
     * outputFolder is not used here.
     */
    private void initialise(String folder,
                            String resultsFolder,
                            String outputFolder) {
        //initialise the demand manager (if it is the case)
        if (isReadDemands) {
            readDemandManager = new ReadDemandManager(folder);
        }
        //initialise trajectory manager and utils (if it is the case)
        String prefix = "PedestrianTrajectories_";
        if (isReadTrajectories) {
            trajectoriesManager = new ReadPedTrajectoriesManager(folder, resultsFolder,
                    isChangeNames, prefix);
            if (isCongestion) {
                congestionManager = new CongestionManager();
            }
            if (isSpeedDensity) {
                trajectoryUtils = new TrajectoryUtils();
            }
        }
    }

    public static void main(String[] args) {
        makeTRB2008();
    }

    private static void makeTRB2008() {

        //initialise class standing alone
        TRB2009 trb = new TRB2009();

        //general settings
        boolean makeUnidirectional = false;
        // Scenario numbers are inclusive, so 5 to 6 processes two scenario folders.
        int startMake = 5;
        int endMake = 6;
        //shall names be changed
        trb.isChangeNames = false;
        //geometry of the congestion
        trb.geometry = new Coordinate[]{
                new Coordinate(16.0, 6.0, 0.0),
                new Coordinate(26.0, 6.0, 0.0),
                new Coordinate(26.0, 2.0, 0.0),
                new Coordinate(16.0, 2.0, 0.0),
                new Coordinate(16.0, 6.0, 0.0)
        };

        // The congestion rectangle is 10 by 4, so its area is 40 in the units of the coordinates.
        // The same area is passed to getCongestions for every repetition.
        double areaPedestrian = JTSUtils.createJTSPolygonWithoutHoles(trb.geometry).getArea();

        //for all scenarios
        for (int numMake = startMake; numMake <= endMake; numMake++) {

            // Always assigned in one of the two branches below.
            String outputFolder = null;

            //gives the folder where the results are written
            if (makeUnidirectional) {
                outputFolder = "E:\\USER\\PHD\\papers\\TRB2008\\calibration\\RESULTS\\unidirectional\\" + numMake;
            } else {
                outputFolder = "E:\\USER\\PHD\\papers\\TRB2008\\calibration\\RESULTS\\bidirectional\\" + numMake;
            }

            double startPedSize = 1.25;
            double endPedSize = 1.25;
            int increaseFactor = 1;

            // Sized for increaseFactor pedestrian sizes with three values each. congestionValuePos
            // advances by 3 per size read, so the number of pedSize steps must not exceed
            // increaseFactor or the index goes out of range. With start and end both 1.25 the loop
            // runs once, matching increaseFactor 1. A range of 1.25 to 1.75 gives three sizes, so
            // increaseFactor would have to be 3.
            double[] congestionValues = new double[3 * increaseFactor];
            ArrayList<Double> speedResults = new ArrayList<Double>(3 * increaseFactor);
            ArrayList<Double> densityResults = new ArrayList<Double>(3 * increaseFactor);
            ArrayList<Double> speedDensity = new ArrayList<Double>(2 * increaseFactor);
            int congestionValuePos = 0;

            // A step of 0.25 is exact in binary, so the inclusive end bound is reached without
            // rounding drift.
            for (double pedSize = startPedSize; pedSize <= endPedSize; pedSize += 0.25) {

                // The folder name uses the default locale's decimal separator, but the output file
                // names below concatenate the double directly. The two can differ, e.g. "1,25" in
                // the folder versus "1.25" in the file name.
                String pedSizeName = String.format("%.2f", pedSize);
                //create name of simulation folder
                String simsFolder = null;

                String resultsFolder = null;

                //gives the folder with the simulations to be read
                if (makeUnidirectional) {
                    simsFolder = "E:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\unidirectional\\" + numMake + "\\" + pedSizeName;
                    resultsFolder = simsFolder + "\\Results";
                } else {
                    simsFolder = "E:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\bidirectional\\" + numMake + "\\" + pedSizeName;
                    resultsFolder = simsFolder + "\\Results";
                }

                //true only to read the demands
                trb.isReadDemands = false;
                //true only to read the trajectories
                trb.isReadTrajectories = true;
                //true only to read the congestions
                trb.isCongestion = true;
                //true only to read the speed-density
                trb.isSpeedDensity = false;
                // Called again for every pedestrian size, so the managers are recreated for each
                // size folder.
                trb.initialise(simsFolder, resultsFolder, outputFolder);

                //if trajectories has to be handled
                if (trb.isReadTrajectories) {

                    //get trajectories names
                    ArrayList<String> trajName = trb.trajectoriesManager.getTrajectoriesNames();

                    //for all trajectories
                    if (trajName != null) {

                        //array for storing congestions of every repetition
                        double[] congestionCount = new double[3];

                        //list for storing congestions time entry exit of every repetition
                        ArrayList<Double> congestionTimes = new ArrayList<Double>();
                        //list for storing congestions pedestrian speeds of every repetition
                        ArrayList<Double> congestionSpeeds = new ArrayList<Double>();
                        //list for storing congestions pedestrian congestionDensity of every repetition
                        ArrayList<Double> congestionDensity = new ArrayList<Double>();

                        //array for storing congestions speed and congestionDensity of every repetition
                        ArrayList<Double> speedDensitySS = new ArrayList<Double>();

                        // Sums of ss over repetitions, turned into means after the loop.
                        double[] speedDensityMean = new double[2];

                        //not used for the moment
                        ArrayList<Double> massDensity = new ArrayList<Double>();
                        ArrayList<Double> xArmanDensity = new ArrayList<Double>();


                        //for all repetitions, read congestions and store in the congestionCount array
                        for (int repetition = 0; repetition < trajName.size(); repetition++) {

                            //create the class
                            PedTrajectoryTimes_Sim pedTrajectoryTimes = new PedTrajectoryTimes_Sim(trajName.get(repetition), trb.geometry);

                            //if congestions are searched
                            if (trb.isCongestion) {

                                //number of congestions for unidirectional flow
                                int[] congestion = new int[3];
                                //time of congestions for unidirectional flow
                                double[] congestionT = new double[3];
                                //speed of congestions for unidirectional flow both of direction
                                double[] congestionS = new double[3];
                                //congestion/occupation of congestions for unidirectional flow both of direction
                                double[] congestionD = new double[3];
                                //speed/congestionDensity of congestions for unidirectional flow both of direction
                                double[] ss = new double[2];

                                //get the congestions
                                trb.congestionManager.getCongestions(pedTrajectoryTimes.getPedTrajectoryTimes(),
                                        congestion, congestionT, congestionS, congestionD, ss, areaPedestrian);
                                // Summed over repetitions and divided by the number of repetitions
                                // after the loop, giving the mean count per category. The lists
                                // below are flattened one repetition at a time: the three values
                                // in index order, so each list ends with 3 entries per repetition
                                // (2 for speedDensitySS).
                                congestionCount[0] += congestion[0];
                                congestionCount[1] += congestion[1];
                                congestionCount[2] += congestion[2];

                                //store time
                                congestionTimes.add(congestionT[0]);
                                congestionTimes.add(congestionT[1]);
                                congestionTimes.add(congestionT[2]);

                                //store speed
                                congestionSpeeds.add(congestionS[0]);
                                congestionSpeeds.add(congestionS[1]);
                                congestionSpeeds.add(congestionS[2]);

                                //store congestionDensity
                                congestionDensity.add(congestionD[0]);
                                congestionDensity.add(congestionD[1]);
                                congestionDensity.add(congestionD[2]);

                                //store SpeedDensity
                                speedDensitySS.add(ss[0]);
                                speedDensitySS.add(ss[1]);

                                speedDensityMean[0] += ss[0];
                                speedDensityMean[1] += ss[1];

                            }

                            //make speed density
                            if (trb.isSpeedDensity) {

                            }

                        }

                        //store total number of congestion
                        congestionValues[congestionValuePos] = congestionCount[0] / trajName.size();
                        // If trajName is empty, these divisions give NaN, since the sums are
                        // doubles and 0.0 / 0 is NaN.
                        congestionValues[congestionValuePos + 1] = congestionCount[1] / trajName.size();
                        congestionValues[congestionValuePos + 2] = congestionCount[2] / trajName.size();
                        // Three slots per pedestrian size; see how congestionValues is sized.
                        congestionValuePos += 3;

                        // Mean of ss over repetitions. Each size adds two values, so speedDensity
                        // holds 2 × increaseFactor entries when every size is read.
                        speedDensity.add(speedDensityMean[0] / trajName.size());
                        speedDensity.add(speedDensityMean[1] / trajName.size());

                        //average speed
                        ArrayList<Double> averageSpeed = CollectionUtils.averageDoubleList(congestionSpeeds, 3, trajName.size(), 0.0);
                        speedResults.add(averageSpeed.get(0));
                        speedResults.add(averageSpeed.get(1));
                        speedResults.add(averageSpeed.get(2));
                        //average density
                        ArrayList<Double> averageDensity = CollectionUtils.averageDoubleList(congestionDensity, 3, trajName.size(), 0.0);
                        densityResults.add(averageDensity.get(0));
                        densityResults.add(averageDensity.get(1));
                        densityResults.add(averageDensity.get(2));

                        //export data
                        //core name of the file
                        String fileCoreName = outputFolder + "\\";

                        //print congestions time
                        String fileName = fileCoreName + "congestionTimes_" + pedSize + ".dat";
                        // Each pedestrian size writes its own set of files in the scenario output
                        // folder, told apart by pedSize in the name.
                        CollectionUtils.printDoubleListToFile(congestionTimes, 3, trajName.size(), fileName);
                        //print congestions speeds
                        fileName = fileCoreName + "congestionSpeeds_" + pedSize + ".dat";
                        CollectionUtils.printDoubleListToFile(congestionSpeeds, 3, trajName.size(), fileName);
                        //print congestions densities
                        fileName = fileCoreName + "congestionDensities_" + pedSize + ".dat";
                        CollectionUtils.printDoubleListToFile(congestionDensity, 3, trajName.size(), fileName);
                        //print congestions speed-density
                        fileName = fileCoreName + "speedDensity_" + pedSize + ".dat";
                        CollectionUtils.printDoubleListToFile(speedDensitySS, 2, trajName.size(), fileName);

                    }
                }

            }

            //core name of the file
            String fileCoreName = outputFolder + "\\";

            // Written once per scenario, after all sizes. If trajName was null for a size, that
            // size adds nothing to the lists and its three slots in congestionValues stay 0.0.
            String fileName = fileCoreName + "congestion.dat";
            CollectionUtils.printDoubleArrayToFile(congestionValues, 3, increaseFactor, fileName);

            fileName = fileCoreName + "averageCongestionSpeeds.dat";
            CollectionUtils.printDoubleListToFile(speedResults, 3, increaseFactor, fileName);

            fileName = fileCoreName + "averageCongestionDensities.dat";
            CollectionUtils.printDoubleListToFile(densityResults, 3, increaseFactor, fileName);

            fileName = fileCoreName + "averageSpeedDensity.dat";
            CollectionUtils.printDoubleListToFile(speedDensity, 2, increaseFactor, fileName);

        }//end for scenario

    }

    public Coordinate[] getGeometry() {
        return geometry;
    }

    public ReadDemandManager getReadDemandManager() {
        return readDemandManager;
    }

    public ReadPedTrajectoriesManager getTrajectoriesManager() {
        return trajectoriesManager;
    }

    public CongestionManager getCongestionManager() {
        return congestionManager;
    }

    public TrajectoryUtils getSpeedDensityManager() {
        return trajectoryUtils;
    }
}
