package nl.tudelft.pedestrians.calibration;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;

import org.apache.commons.io.FileUtils;

/**
 * This is the class that handles the calibration at the aggregate (macro) level.
 *
 */
public class CalibrateMacroManager extends MovePedTrajectoriesManager {

    //time at which pedestrians are created (keys of pedTrajectories)
    private ArrayList<Double> entryTimes;
    //trajectories sorted for time of creation
    private ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesPerTime;

    //used to decide which indicator to use
    public static int MACRO_INDICATOR = NOMAD.ERROR_MACRO_ALL;
    
    /**
     * Constructor
     */
    public CalibrateMacroManager(String section, ArrayList<String> values, String rawLine,
                                 ArrayList<String> keys, int counter) {
        //constructor of super class
        super(section, values, rawLine, keys, counter);
        //delete output folder if something was saved there
        if (NOMAD.PROJECT_OUTPUT_FOLDER.exists()) {
            try {
                // cleanDirectory empties the folder but keeps it. An IO failure is printed and
                // construction carries on with whatever is left.
                FileUtils.cleanDirectory(NOMAD.PROJECT_OUTPUT_FOLDER);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void step(double dt) {
        // All actions run only when the manager is in use; otherwise step, setup and initRun do
        // nothing.
        if (inUse) {
            calibrationActions(dt);
            // in calibration mode the model leaves its pedestrians to this manager: they walk and
            // leave as in a normal run
            int time = NomadModel.model.simTime.getCurrentTime();
            NomadModel.model.pedestriansManager.step(time);
            NomadModel.model.getActivityManager().step(time);
            NomadModel.model.infrastructureManager.step(time);
        }
    }

    @Override
    public void setupNewSimulation() {
        if (inUse) {
            super.setupNewSimulation();

            //very important to make sure that simulations are synchronised
            //in random engine as in trajectory reading
            NomadModel.model.simParametersXML.getRunTimePars().setSyncronized(true);
            NomadModel.model.demandManager.setSyncronised(true);

            //make sure that the random repetition number does not change
            Interface.getInterfaceGui().getRandomSeed().setText("1");
            // Keep the seed field set before this call so the engine is initialised while it holds
            // 1.
            NomadModel.model.simParametersXML.initRandomEngine();
        }
    }

    @Override
    public void initRun() {
        if (inUse) {

            //initialise parameters
            initialiseParameters();
            //initialise indicators to compare with observations
            initialiseIndicators();

            //do the main
            super.initRun();

            //create array list of entry times
            entryTimes = new ArrayList<Double>();
            // These are copies: createPedestrians removes entries from them, leaving the lists
            // held by pedTrajectories unchanged. The two lists are parallel, so index i of
            // entryTimes is the creation time of group i in trajectoriesPerTime, and entries must
            // always be removed from both together.
            entryTimes.addAll(pedTrajectories.getEntryTimes());
            //create array list of trajectories per time
            trajectoriesPerTime = new ArrayList<ArrayList<PedTrajectoryPoint>>();
            trajectoriesPerTime.addAll(pedTrajectories.getEntryTrajectoriesPerTime());

        }
    }

    @Override
    protected void initialiseParameters() {
        super.initialiseParameters();
    }


    /**
     * Each step: 1) check if the simulation should be stopped because
     * of congestion 2) check if the simulation should be stopped
     * because all pedestrians exited 3) run simulation
     */
    private void calibrationActions(double time) {

        //define var for checking if simulation is finished
        isFinished = false;

        //if congestion, stop simulation
        if (NomadModel.model.pedestriansManager.getPedestriansInSimulation().size() >= maxPedestrians
                || time > maxTime) {
            // The run ends at the current time; isFinished stays false in this branch.
            System.out.println("calibrationActions: congestion occurred");
            NomadModel.model.simTime.setEndTime(NomadModel.model.simTime.getCurrentTime());
        } else {
            //check if simulations must be stopped because all pedestrians exited
            if (entryTimes.isEmpty()) {
                //if empty, done with the creation of pedestrians
                if (NomadModel.model.pedestriansManager.getPedestriansInSimulation().isEmpty()) {
                    // Set only once all entry groups are consumed and no pedestrian is left. No
                    // export step is made in that case.
                    isFinished = true;
                } else {
                    exportManager.step(time, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
                }
            } else {
                //export data
                exportManager.step(time, NomadModel.model.pedestriansManager.getPedestriansInSimulation());

                //create the pedestrians whose entry time has been reached
                createPedestrians(time);
            }
        }
    }

    /**
     * Compute error according to chosen indicator
     */
    private void calculateError() {

        // With only a default branch, every MACRO_INDICATOR value ends up here. The field is
        // static, so one value is shared by all instances.
        switch (MACRO_INDICATOR) {
            default:
                //nothing
        }
    }

    /**
     * Create pedestrian trajectory.
     */
    private void createPedestrians(double time) {

        //set counter equal to 0
        int count = 0;
        //temporary array to store entry time to be removed
        ArrayList<Double> toBeRemoved = new ArrayList<Double>(2);

        //inform demandManager that is not full
        NomadModel.model.demandManager.stepIsNotFull();

        //iterate to all time
        while (count < entryTimes.size() && entryTimes.get(count) <= time) {

            //entry time of the current group of trajectories
            double numTime = (entryTimes.get(count));
            //temporary array to store pedestrians to be removed
            ArrayList<PedTrajectoryPoint> traj = new ArrayList<PedTrajectoryPoint>(trajectoriesPerTime.get(count).size());
            // Working copy. Placed pedestrians are removed from traj only, so
            // trajectoriesPerTime.get(count) is not changed inside this loop.
            traj.addAll(trajectoriesPerTime.get(count));
            //create pedestrians if room at the origin
            for (PedTrajectoryPoint pedTrajectoryPoint : trajectoriesPerTime.get(count)) {

                //check if there is room at the origin
                NomadOrigin origin = getOrigin(pedTrajectoryPoint);
                if (origin.isNotFull()) {

                    //get pedestrian type
                    PedestrianType pType = getPedType(pedTrajectoryPoint);
                    double pedRadius = pType.calculateRadius();
                    double vRadius = pType.calculateVRadius(pedRadius);

                    //get free position
                    Coordinate point = origin.getFreePosition(new Coordinate(pedTrajectoryPoint.getX(),
                            pedTrajectoryPoint.getY(),
                            pedTrajectoryPoint.getZ()), pedRadius);
                    // Null means no free position was found, so the pedestrian stays pending in
                    // traj.
                    if (point != null) {
                        //create pedestrian
                        Pedestrian pedestrian = makePedestrian(pedTrajectoryPoint, point, pedRadius, vRadius);
                        //add to simulation
                        NomadModel.model.getPedestrianManager().addPedestrianToSimulation(pedestrian);
                        //export
                        if (isExport) {
                            exportManager.writePedestrian(pedestrian, time);
                        }
                        //remove created pedestrian from the pending ones
                        traj.remove(pedTrajectoryPoint);
                    }//end if free position
                }//end if room at the origin
            }//end for pedestrians for a given time

            //remove trajectories for a given time that were correctly created
            if (traj.isEmpty()) {
                // A group is dropped only when every one of its pedestrians was placed in this
                // call.
                toBeRemoved.add(numTime);
            }

            //increment count
            count++;

        }//end for to all departure times

        //clean the arrays trajectoriesPerTime and entryTimes
        try {
            // Removal happens after the scan, so the indices used in the while loop are not
            // shifted. binarySearch and the while condition both need entryTimes sorted ascending.
            // An exception here is printed and the remaining removals are skipped.
            for (double rem : toBeRemoved) {
                int numTime = Collections.binarySearch(entryTimes, rem);
                entryTimes.remove(numTime);
                trajectoriesPerTime.remove(numTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compute the error and release the entry data.
     */
    @Override
    public void stopSimulation(double time) {
        calculateError();
        // Both lists are now null, so initRun must run again before the next step.
        entryTimes = null;
        trajectoriesPerTime = null;
    }

    /**
     * Initialise indicators.
     */
    private void initialiseIndicators() {

        //dummy init the error
        NomadMain.nomadMain.setReturnList(new ArrayList<ArrayList<Double>>());

        //do some cases
        switch (MACRO_INDICATOR) {

            // Every indicator value takes this branch: trajectories are exported and the return
            // list starts empty.
            default:
                //export trajectories
                isExport = true;
                NomadModel.model.getOutputManager().setPedTrajectories(true);
        }

    }

}
