/*
 * Computes statistics of pedestrian motion from trajectory data and condenses them over time
 * windows. The input is a list indexed by time step, and each entry holds the points of the
 * pedestrians present at that step. The _Time methods turn the steps into flat lists of [speed,
 * density] pairs, one pair per step. getGeneralisedProduction links each pedestrian's point to its
 * point at the previous step, and getGeneralisedMFD reduces those links to one triple per window.
 * The window methods share one scheme: a window starts at a stamp, ends movingAverage later and
 * takes every stamp up to the first one at or past its end; a window that would run past the last
 * stamp is dropped. Value lists must stay index-aligned with the timestamp list, and
 * getAggregatedTimes returns the start times that match the outputs of the stepping aggregators.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.utils.GeometryUtils;

/**
 * Stateless static helpers. Results are returned or appended to caller-supplied lists; only the
 * smoothing path of the first getAverageSpeedDensity_Time overload clears its output first.
 */
public class TrajectoryUtils {
    /**
     * Fills averages with a [mean speed, density] pair for each step whose first point is at or
     * after init_time. When movingAverage is non-zero, it then replaces that content with
     * sliding-window averages. averages should be empty on entry, because the smoothing reads it
     * by stamp index starting from position zero.
     */
    public static void getAverageSpeedDensity_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, ArrayList<Double> timesStamps, double timeStep,  ArrayList<Double> averages, double init_time, double movingAverage) {

        if (movingAverage != 0) {
            getAverageSpeedDensity_Time(trajectories, timeStep, averages, init_time);
            ArrayList<Double> averaged = movingAverageSpeedDensity(averages, timesStamps, movingAverage);
            // Clearing before addAll leaves only the smoothed pairs, rather than the raw pairs
            // followed by them; the smoothed list is shorter than the stamp list because windows
            // that overrun the end are dropped.
            averages.clear();
            averages.addAll(averaged);
        }
        else {
            getAverageSpeedDensity_Time(trajectories, timeStep, averages, init_time);
        }

    }

    /**
     * Slides a window that starts at every stamp (step 1, unlike the aggregate methods) and
     * reduces the pairs inside it to one pair: the mean speed weighted by density, and the mean
     * density over stamps whose density is positive. vals needs two entries per stamp, and the
     * stamps must ascend. Example: pairs (1.0, 2), (0, 0) and (1.5, 4) give sum 8, pedTimes 6 and
     * count 2, so the result is (1.33, 3.0). A zero movingAverage returns the same list object.
     */
    public static ArrayList<Double> movingAverageSpeedDensity(ArrayList<Double> vals, ArrayList<Double> timesStamps, double movingAverage) {
        if (movingAverage != 0) {
            double t = 0;
            int count = 0;
            double sum = 0;
            double pedTimes = 0;
            double end = 0;
            ArrayList<Double> newVals = new ArrayList<Double>();

            for (int i = 0; i < timesStamps.size(); i++) {

                end = timesStamps.get(i) + movingAverage;

                // Besides dropping windows that overrun, this guard keeps j inside the list in the
                // loop below, because the last stamp is at least end.
                if (end <= timesStamps.get(timesStamps.size() - 1)) {

                    sum = 0;
                    pedTimes = 0;
                    count = 0;
                    // t restarts at 0, so the loop only runs while end is positive; if end is zero
                    // or below, no stamp is read and the pair becomes zeros.
                    t = 0;


                    int j = i;
                    // The stamp that first reaches end is still included. With stamps 0,1,2,3,4
                    // and a window of 2, the window at 0 takes stamps 0, 1 and 2, and the windows
                    // at 3 and 4 are dropped.
                    while (t < end) {
                        t = timesStamps.get(j);
                        // if there have been pedestrians aka the avSpeed is larger than zero
                        if (vals.get(j * 2 + 1) > 0) {
                            // Weighting by density makes crowded steps count more; for example,
                            // speed 1.5 at density 4 adds 6 to sum.
                            sum += vals.get(j * 2) * vals.get(j * 2 + 1);
                            pedTimes += vals.get(j * 2 + 1);
                            count++;
                        }
                        j++;
                    }
                    // count is zero exactly when pedTimes is zero, because only positive densities
                    // are added; the test protects both divisions.
                    if (pedTimes != 0 && count != 0) {
                        final double avSpeed = sum / pedTimes;
                        final double density = pedTimes / count;
                        newVals.add(avSpeed);
                        newVals.add(density);
                    }
                    else {
                        newVals.add(0.0);
                        newVals.add(0.0);
                    }
                }
            }
            return newVals;
        }
        else {
            return vals;
        }
    }

    // count how many timesteps needed to aggregate based on comparing the window with t[1] - t[0]
    // going to define this for each timestamp t as window[t, t+aggre]
    // won't aggregate until end if the rest remaining time doesn't have window duration
    public static ArrayList<Double> aggregateAverageSpeedDensity(ArrayList<Double> vals, ArrayList<Double> timesStamps, double movingAverage) {
        // Does the same reduction as movingAverageSpeedDensity, but the windows jump by i_inc
        // stamps, so they tile the timeline. With evenly spaced stamps, the stamp at a window's
        // end is also the first stamp of the next window, so it counts in both. At least two
        // stamps are needed, because i_inc is read from the first interval.
        if (movingAverage != 0) {
            double t = 0;
            int count = 0;
            double val = 0;
            double pedTimes = 0;
            double end = 0;
            ArrayList<Double> newVals = new ArrayList<Double>();
            // i_inc is the window length measured in stamp intervals; for example, a 2 s window
            // over 0.5 s stamps gives round(4.0) = 4. The spacing comes from the first two stamps
            // only.
            int i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));

            for (int i = 0; i < timesStamps.size(); i+=i_inc) {

                end = timesStamps.get(i)+movingAverage;

                if (end<=timesStamps.get(timesStamps.size()-1)) {

                    val = 0;
                    pedTimes = 0;
                    count = 0;
                    t = 0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        // if there have been pedestrians aka the avSpeed is larger than zero
                        if (vals.get(j*2+1) > 0) {
                            val += vals.get(j*2) * vals.get(j*2+1);
                            pedTimes += vals.get(j*2+1);
                            count++;
                        }
                        j++;
                    }
                    if (pedTimes!=0 && count!=0) {
                        final double avSpeed = val / pedTimes;
                        final double density = pedTimes / count;
                        newVals.add(avSpeed);
                        newVals.add(density);
                    }
                    else {
                        newVals.add(0.0);
                        newVals.add(0.0);
                    }
                }
            }
            return newVals;
        }
        else {
            return vals;
        }
    }

    // count how many timesteps needed to aggregate based on comparing the window with t[1] - t[0]
    // going to define this for each timestamp t as window[t, t+aggre]
    // won't aggregate until end if the rest remaining time doesn't have window duration
    public static void aggregateAverageSpeedDensity(ArrayList<Double> vals, ArrayList<Double> timesStamps, double movingAverage, ArrayList<Double> aggreVals, ArrayList<Double> aggreTimeStamps) {
        // Appends to aggreVals and aggreTimeStamps instead of returning a list, recording each
        // kept window's start beside its pair so the two outputs stay aligned. With a zero window,
        // or fewer than two stamps, the inputs are copied through unchanged.
        if (movingAverage != 0 && timesStamps.size()>1) {
            double t = 0;
            int count = 0;
            double val = 0;
            double pedTimes = 0;
            double end = 0;
            int i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));

            for (int i = 0; i < timesStamps.size(); i+=i_inc) {

                double begin = timesStamps.get(i);
                end = begin +movingAverage;

                if (end<=timesStamps.get(timesStamps.size()-1)) {

                    val = 0;
                    pedTimes = 0;
                    count = 0;
                    t = 0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        // if there have been pedestrians aka the avSpeed is larger than zero
                        if (vals.get(j*2+1) > 0) {
                            val += vals.get(j*2) * vals.get(j*2+1);
                            pedTimes += vals.get(j*2+1);
                            count++;
                        }
                        j++;
                    }
                    if (pedTimes!=0 && count!=0) {
                        final double avSpeed = val / pedTimes;
                        final double density = pedTimes / count;
                        aggreVals.add(avSpeed);
                        aggreVals.add(density);
                    }
                    else {
                        aggreVals.add(0.0);
                        aggreVals.add(0.0);
                    }
                    // Only kept windows are recorded, so for a non-zero window and two or more
                    // stamps this list matches getAggregatedTimes.
                    aggreTimeStamps.add(begin);
                }
            }
        }
        else {
            aggreVals.addAll(vals);
            aggreTimeStamps.addAll(timesStamps);
            return;
        }
    }

    /**
     * Averages one value per stamp over each tiled window. Unlike the speed-density methods, every
     * stamp counts here, zeros included; for example, values 2, 4 and 6 give 4.0.
     */
    public static ArrayList<Double> aggregateAverageValue(ArrayList<Double> vals, ArrayList<Double> timesStamps, double movingAverage) {
        if (movingAverage != 0) {
            double t = 0;
            double val = 0;
            double end = 0;
            ArrayList<Double> newVals = new ArrayList<Double>();
            int i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));

            for (int i = 0; i < timesStamps.size(); i+=i_inc) {

                end = timesStamps.get(i)+movingAverage;

                if (end<=timesStamps.get(timesStamps.size()-1)) {

                    val = 0;
                    t = 0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        val += vals.get(j);
                        j++;
                    }
                    // j - i is the number of stamps read; it is zero only when end is at or below
                    // zero, so the loop never ran.
                    if (j - i != 0) {
                        final double avVal = val / (j - i);
                        newVals.add(avVal);
                    }
                    else {
                        newVals.add(0.0);
                    }
                }
            }
            return newVals;
        }
        else {
            return vals;
        }
    }

    /**
     * Sums one value per stamp over each tiled window, choosing windows the same way as
     * aggregateAverageValue. A zero window returns the input list object itself.
     */
    public static ArrayList<Double> aggregateValueDouble(ArrayList<Double> vals, ArrayList<Double> timesStamps, double movingAverage) {
        if (movingAverage != 0) {
            double t = 0;
            double sum = 0;
            double end = 0;
            ArrayList<Double> newVals = new ArrayList<Double>();
            int i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));

            for (int i = 0; i < timesStamps.size(); i+=i_inc) {

                end = timesStamps.get(i)+movingAverage;

                if (end<=timesStamps.get(timesStamps.size()-1)) {

                    sum = 0;
                    t = 0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        sum += vals.get(j);
                        j++;
                    }
                    newVals.add(sum);
                }
            }
            return newVals;
        }
        else {
            return vals;
        }
    }

    /**
     * Sums the per-stamp counts between consecutive entries of assTimeStamps.
     * Collections.binarySearch needs timesStamps in ascending order. The test below compares list
     * objects, not their contents, so passing the same list copies vals unchanged.
     */
    public static void aggregateValueInteger(ArrayList<Integer> vals, ArrayList<Double> timesStamps, ArrayList<Double> assTimeStamps, ArrayList<Integer> assVals) {
        if (timesStamps!=assTimeStamps) {
            // the first associated time stamp has no preceding interval, so it gets zero
            assVals.add(0);
            for (int i=0; i<assTimeStamps.size()-1; i++) {
                // binarySearch returns the index of a stamp that is present; otherwise it returns
                // -(insertion point) - 1, whose absolute value is insertion point + 1. Example:
                // stamps 0,1,2,3,4 and associated stamps 0,2,4 give index pairs (0,2) and (2,4),
                // so the output is 0, vals[0]+vals[1], vals[2]+vals[3].
                int index1 = Math.abs(Collections.binarySearch(timesStamps, assTimeStamps.get(i)));
                int index2 = Math.abs(Collections.binarySearch(timesStamps, assTimeStamps.get(i+1)));
                // An interval whose end index reaches past the stamps is dropped, so the output
                // can have fewer entries than assTimeStamps.
                if (index2<timesStamps.size()) {
                    int val = 0;
                    for (Integer ind=index1; ind<index2; ind++) {
                        val += vals.get(ind);
                    }
                    assVals.add(val);
                }
            }
        }
        else {
            assVals.addAll(vals);
        }
    }

    /**
     * Integer version of aggregateValueDouble that appends each tiled window's sum to assVals; a
     * zero window appends vals unchanged.
     */
    public static void aggregateValueInteger(ArrayList<Integer> vals, ArrayList<Double> timesStamps, double movingAverage, ArrayList<Integer> assVals) {
        if (movingAverage != 0) {

            double t = 0;
            int sum = 0;
            double end = 0.0;
            // Uses the same stamp step as getAggregatedTimes, so each sum lines up with one
            // returned start time.
            int i_per_window = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));

            for (int i = 0; i < timesStamps.size(); i+=i_per_window) {

                end = timesStamps.get(i)+movingAverage;

                if (end<=timesStamps.get(timesStamps.size()-1)) {

                    sum = 0;
                    t = 0.0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        sum += vals.get(j);
                        j++;
                    }
                    assVals.add(sum);
                }
            }
        }
        else {
            assVals.addAll(vals);
        }
    }

    public static void getAverageSpeedDensity_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double timeStep,  ArrayList<Double> averages) {
        getAverageSpeedDensity_Time(trajectories, timeStep, averages, Double.MIN_NORMAL, Double.MAX_VALUE);
    }
    /**
     * Passing MAX_VALUE as final_time leaves the time range open at the top.
     */
    public static void getAverageSpeedDensity_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double timeStep,  ArrayList<Double> averages, double init_time) {
        getAverageSpeedDensity_Time(trajectories, timeStep, averages, init_time, Double.MAX_VALUE);
    }
    /**
     * Writes two entries per step, in step order: the mean speed of the step's points, and the
     * point count divided by timeStep. A step that is empty, or whose first point lies outside
     * [init_time, final_time], gets 0, 0 instead. This keeps index 2k tied to step k, which the
     * window methods rely on. Example: speeds 1.0 and 1.4 with timeStep 0.5 give 1.2 and 4.0.
     */
    public static void getAverageSpeedDensity_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double timeStep,  ArrayList<Double> averages, double init_time, double final_time) {

        double sum;
        double avSpeed;

        for ( int i =0; i< trajectories.size(); i++){
            // Only the first point's time decides whether the whole step is included.
            if  (!trajectories.get(i).isEmpty() && trajectories.get(i).get(0).time >= init_time && trajectories.get(i).get(0).time <= final_time)  {

                sum = 0;
                for (int j = 0;j<trajectories.get(i).size();j++) {
                    sum += GeometryUtils.lengthxy(new Vector3d(trajectories.get(i).get(j).getVx(), trajectories.get(i).get(j).getVy(), trajectories.get(i).get(j).getVz()));
                }

                avSpeed = sum/trajectories.get(i).size();
                averages.add(avSpeed);
                averages.add(trajectories.get(i).size() / timeStep);
            }
            else {
                averages.add(0.0);
                averages.add(0.0);
            }
        }
    }

    // averages the xy dot product of the velocity with the desired velocity v0
    public static void getAverageSpeedDensityAlongV0_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double timeStep,  ArrayList<Double> averages, double init_time, double final_time) {

        // Uses the same layout and time filter as getAverageSpeedDensity_Time. v0 is used as read,
        // not normalised, so the first entry scales with v0's length and turns negative for motion
        // against v0.
        double sum;
        double avSpeed;

        for ( int i =0; i< trajectories.size(); i++){
            if  (!trajectories.get(i).isEmpty() && trajectories.get(i).get(0).time >= init_time && trajectories.get(i).get(0).time <= final_time)  {

                sum = 0;
                for (int j = 0;j<trajectories.get(i).size();j++) {
                    Vector3d velo = new Vector3d(trajectories.get(i).get(j).getVx(), trajectories.get(i).get(j).getVy(), trajectories.get(i).get(j).getVz());
                    Vector3d v0 = new Vector3d(trajectories.get(i).get(j).getV0x(), trajectories.get(i).get(j).getV0y(), trajectories.get(i).get(j).getV0z());
                    sum += GeometryUtils.dotxy(velo,v0);
                }

                avSpeed = sum/trajectories.get(i).size();
                averages.add(avSpeed);
                averages.add(trajectories.get(i).size() / timeStep);
            }
            else {
                averages.add(0.0);
                averages.add(0.0);
            }
        }
    }

    /**
     * Unlike the other _Time methods, points with zero speed are left out of both the mean and the
     * count. A step with no moving points, or one before init_time, adds nothing, so pair k no
     * longer matches step k. The averages and timeStep parameters come in the opposite order to
     * the sibling methods, and there is no upper time bound.
     */
    public static void getAverageSpeedDensityWithoutZeroSpeed_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, ArrayList<Double> averages,  double timeStep, double init_time) {
        double sum;
        double avSpeed;
        double speed;
        double nZeros;

        for ( int i =0; i< trajectories.size(); i++){
            if (!trajectories.get(i).isEmpty() && trajectories.get(i).get(0).time >= init_time) {
                nZeros = 0;
                sum = 0;
                for (int j = 0; j < trajectories.get(i).size(); j++) {
                    speed = GeometryUtils.lengthxy(new Vector3d(trajectories.get(i).get(j).getVx(), trajectories.get(i).get(j).getVy(), trajectories.get(i).get(j).getVz()));
                    if (speed>0) {
                        sum += speed;
                    }
                    else {
                        nZeros++;
                    }
                }
                if (trajectories.get(i).size() - nZeros != 0) {
                    avSpeed = sum / (trajectories.get(i).size() - nZeros);
                    averages.add(avSpeed);
                    averages.add((trajectories.get(i).size() - nZeros) / timeStep);
                }
            }
        }
    }


    /**
     * Keeps the steps whose first point's time lies in [initTime, finalTime] and returns the same
     * inner lists, not copies. Every step must be non-empty, because get(0) on an empty step
     * throws IndexOutOfBoundsException. The result no longer lines up with the original stamp
     * indices.
     */
    public static ArrayList<ArrayList<PedTrajectoryPoint>> excludeBeginAndEndTrajectories(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double initTime, double finalTime) {
        ArrayList<ArrayList<PedTrajectoryPoint>> filteredTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();

        for (int i =0; i< trajectories.size(); i++){
            if  (trajectories.get(i).get(0).time >= initTime && trajectories.get(i).get(0).time <= finalTime)  {
                filteredTrajectories.add(trajectories.get(i));
            }

        }
        return filteredTrajectories;
    }

    /**
     * Keeps one list per step, possibly empty, so step indices still line up. Drops the points
     * whose three velocity components are all exactly zero.
     */
    public static ArrayList<ArrayList<PedTrajectoryPoint>> excludeZeroSpeedsTrajectories(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories){
        ArrayList<ArrayList<PedTrajectoryPoint>> filteredTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();

        for (int i =0; i< trajectories.size(); i++){
            ArrayList<PedTrajectoryPoint> filteredTrajectory = new ArrayList<PedTrajectoryPoint>();
            for (int j= 0; j <trajectories.get(i).size(); j++) {
               if (!isZeroSpeed(trajectories.get(i).get(j))) {
                   filteredTrajectory.add(trajectories.get(i).get(j));
               }
            }
            filteredTrajectories.add(filteredTrajectory);
        }
        return filteredTrajectories;
    }

    /**
     * Uses exact equality, so a tiny non-zero component counts as moving.
     */
    private static boolean isZeroSpeed(PedTrajectoryPoint point) {
        return point.getVx() == 0 && point.getVy() == 0 && point.getVz() == 0  ;
    }

    /**
     * Keeps only the points whose state equals "A" in either letter case and drops the others. One
     * list is kept per step, so indices line up.
     */
    public static ArrayList<ArrayList<PedTrajectoryPoint>> excludeActivityTrajectories(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories){
        ArrayList<ArrayList<PedTrajectoryPoint>> filteredTrajectories = new ArrayList<ArrayList<PedTrajectoryPoint>>();

        for (int i =0; i< trajectories.size(); i++){
            ArrayList<PedTrajectoryPoint> filteredTrajectory = new ArrayList<PedTrajectoryPoint>();
            for (int j= 0; j <trajectories.get(i).size(); j++) {
                if (trajectories.get(i).get(j).state.compareToIgnoreCase("A") == 0) {
                    filteredTrajectory.add(trajectories.get(i).get(j));
                }
            }
            filteredTrajectories.add(filteredTrajectory);
        }
        return filteredTrajectories;
    }

    /**
     * Appends one count per step: 0 for the first step, then for each later step k the number of
     * points at step k-1 whose pedId is missing at step k. Example: ids {1,2,3} followed by
     * {2,3,4} give 1. With no steps at all, the list still gets the single 0. Each lookup scans
     * the next step linearly.
     */
    public static void getQOut_Time(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories,   ArrayList<Integer> qout_times){
        int qOut_n;

        qout_times.add(0);
        for ( int i =0; i< trajectories.size()-1; i++){
            qOut_n = 0;
            for (int j = 0;j<trajectories.get(i).size();j++) {
                if (!isPedestrianPresent(trajectories.get(i).get(j).pedId, trajectories.get(i+1))){
                  qOut_n++;
                }
            }
            qout_times.add(qOut_n);
        }
    }

    private static boolean isPedestrianPresent(int pedId, ArrayList<PedTrajectoryPoint> ped_i_plus) {
        for (PedTrajectoryPoint point: ped_i_plus) {
            if (pedId == point.pedId) {
                return true;
            }
        }
        return false;
    }


    /**
     * Pairs each pedestrian at step k with its point at step k-1, giving one list per step. Index
     * 0 is always empty because step 0 has no predecessor, which keeps the result aligned with the
     * stamps for getGeneralisedMFD. Pedestrians with no point at the previous step are left out,
     * and an empty input still yields one empty list.
     */
    public static ArrayList<ArrayList<GeneralisedTrajectoryPoint>> getGeneralisedProduction(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories) {
        ArrayList<ArrayList<GeneralisedTrajectoryPoint>> genPeds = new ArrayList<ArrayList<GeneralisedTrajectoryPoint>>();
        ArrayList<GeneralisedTrajectoryPoint> genPed = new ArrayList<GeneralisedTrajectoryPoint>(0);
        genPeds.add(genPed);
        PedTrajectoryPoint t1;

        for (int i =0; i< trajectories.size()-1; i++){
            // The capacity is only a size hint; the list starts empty and can end up shorter when
            // pedestrians are skipped.
            genPed = new ArrayList<GeneralisedTrajectoryPoint>(trajectories.get(i+1).size());
            for (int j = 0;j<trajectories.get(i+1).size();j++) {
                t1 = getPreviousTrajectoryPoint(trajectories.get(i+1).get(j).pedId, trajectories.get(i));
                if (t1!=null) {
                    genPed.add(new GeneralisedTrajectoryPoint(t1, trajectories.get(i + 1).get(j)));
                }
            }
            genPeds.add(genPed);
        }
        return genPeds;
    }

    /**
     * Scans linearly and returns the first point with the id, or null if the pedestrian was
     * absent.
     */
    private static PedTrajectoryPoint getPreviousTrajectoryPoint(int pedId, ArrayList<PedTrajectoryPoint> previousStepPoints) {
        for (int j=0; j<previousStepPoints.size(); j++) {
            if (previousStepPoints.get(j).pedId == pedId) {
                return previousStepPoints.get(j);
            }
        }
        return null;
    }

    /**
     * Appends one triple per kept window to vals, and the window start to assTimeStamps. The
     * triple is: total distance over total dt, total dt over timeStep times window, and total
     * distance over timeStep times window. genTrajectories needs one list per stamp. Example:
     * window 2, timeStep 1, dt summing to 4 and distance summing to 5 give 1.25, 2.0 and 2.5.
     */
    public static void getGeneralisedMFD(ArrayList<ArrayList<GeneralisedTrajectoryPoint>> genTrajectories, ArrayList<Double> timesStamps, double timeStep, double movingAverage, boolean alongV0, ArrayList<Double> vals, ArrayList<Double> assTimeStamps) {
            double t = 0;
            double distSum = 0;
            double end = 0;
            double pedTimeSum = 0;
        int i_inc = 0;
            // the length that flow and density are taken over
            double window = movingAverage;

            if (movingAverage != 0 && timesStamps.size()>1) {
                // Uses the same stamp step as the aggregate methods; for example, 2 s over 0.5 s
                // stamps gives 4.
                i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));
            }
            // if no movingAverage specified, interpret as default value 0 and increment by 1 instead
            else {
                 i_inc = 1;
                 // a zero window aggregates one stamp, which spans one stamp interval
                 if (timesStamps.size()>1) window = timesStamps.get(1) - timesStamps.get(0);
            }

            for (int i = 0; i < timesStamps.size(); i+=i_inc) {

                double begin = timesStamps.get(i);
                // With a zero window, end equals begin. Because t starts at 0, the loop reads
                // nothing when begin is zero or below, and that window yields zeros.
                end = begin + movingAverage;
                // only aggregate if there's a full window available, aka if end is not out of bounds
                if (end <= timesStamps.get(timesStamps.size() - 1)) {

                    distSum = 0;
                    pedTimeSum = 0;
                    t = 0;

                    int j = i;
                    while (t < end) {
                        t = timesStamps.get(j);
                        // The flag only chooses which distance accessor is summed; dt is summed
                        // the same way in both branches.
                        if (alongV0) {
                            for (int l = 0; l < genTrajectories.get(j).size(); l++) {
                                pedTimeSum += genTrajectories.get(j).get(l).dt;
                                distSum += genTrajectories.get(j).get(l).getDistanceAlongV0();
                            }
                        }
                        else {
                            for (int l = 0; l < genTrajectories.get(j).size(); l++) {
                                pedTimeSum += genTrajectories.get(j).get(l).dt;
                                distSum += genTrajectories.get(j).get(l).getDistance();
                            }
                        }

                        j++;
                    }
                    // pedTimeSum is zero when no linked points fall in the window, for example at
                    // stamp 0, whose list from getGeneralisedProduction is empty.
                    if (pedTimeSum != 0) {
                        final double dist = distSum / pedTimeSum;
                        // window keeps the value set above even when movingAverage is zero, so the
                        // divisor is non-zero when the first two stamps differ and timeStep is
                        // non-zero.
                        final double flow = pedTimeSum / (timeStep * window);
                        final double density = distSum / (timeStep * window);
                        vals.add(dist);
                        vals.add(flow);
                        vals.add(density);
                    } else {
                        vals.add(0.0);
                        vals.add(0.0);
                        vals.add(0.0);
                    }
                    assTimeStamps.add(begin);
                }
            }
    }

    public static void getGeneralisedMFD(ArrayList<ArrayList<PedTrajectoryPoint>> trajectories, double timeStep, ArrayList<Double> timesStamps, boolean alongV0, ArrayList<Double> vals, ArrayList<Double> assTimeStamps) {

    }

    /**
     * Returns the start stamps of the windows that the stepping aggregators keep, using the same
     * step and the same fit test, so entry k is the time of their k-th pair, triple or sum. With a
     * zero window every stamp is returned, matching the pass-through of those methods.
     */
    public static ArrayList<Double> getAggregatedTimes(ArrayList<Double> timesStamps, double movingAverage) {
        int i_inc=0;
        ArrayList<Double> assTimeStamps = new ArrayList<Double>();

        if (movingAverage != 0 && timesStamps.size()>1) {
            i_inc = (int) Math.round((movingAverage / (timesStamps.get(1) - timesStamps.get(0))));
        }
        // if no movingAverage specified, interpret as default value 0 and increment by 1 instead
        else {
            i_inc = 1;
        }

        for (int i = 0; i < timesStamps.size(); i+=i_inc) {
            double begin = timesStamps.get(i);
            // only aggregate if there's a full window available, aka if end is not out of bounds
            if (begin + movingAverage <= timesStamps.get(timesStamps.size() - 1)) {
                assTimeStamps.add(begin);
            }
        }
        return assTimeStamps;
    }
}
