/*
 * Static numeric helpers: a weighted sum, a plain mean, selection of the central share of a list
 * of doubles, and decimal rounding of scalars, vectors, coordinates and arrays. Every rounding
 * overload ends in makePrecise, which scales by a factor, rounds to a long and scales back.
 * Vector, Coordinate and array overloads write the result into the object passed in.
 */
package nl.tudelft.pedestrians.utils;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;

public class MathUtils {

    public MathUtils() {
    }

    /**
     * Returns the sum of list[i]*weights[i] without dividing by the weight total, so it is a mean
     * only when the weights sum to 1; e.g. values [2,4] with weights [0.25,0.75] give 0.5+3=3.5.
     * The loop runs over list's size, so weights must be at least as long, and an empty list gives
     * 0.
     */
    public static double balancedAverageDouble(
            ArrayList<Double> list,
            ArrayList<Double> weights) {

        double average = 0;
        int size = list.size();

        for (int i = 0; i < size; i++) {
            average += list.get(i) * weights.get(i);
        }

        return average;
    }

    public static double averageDouble(ArrayList<Double> list)
            throws RuntimeException {
        double average = 0;
        if (list.size() != 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                average += list.get(i);
            }
            average /= list.size();
        } else {
            // An empty list is rejected with a RuntimeException that has no message, instead of
            // yielding NaN from 0/0.
            throw new RuntimeException();
        }

        return average;
    }

    /**
     * Returns the positions in the unsorted list of the central round(size*percentile) values,
     * dropping the rest from both ends of the sorted copy. Each position comes from indexOf, so
     * equal values all report the index of the first occurrence.
     */
    public static ArrayList<Integer> getIndexOfValuesInPercentile(ArrayList<Double> list,
                                                                  double percentile) {
        int arrayLength = (int) Math.round(list.size() * percentile);

        ArrayList<Integer> returnInts = new ArrayList(arrayLength);
        ArrayList<Double> sortedList = new ArrayList(list.size());

        sortedList.addAll(list);
        Collections.sort(sortedList);

        // number of values left out of the percentile, split over both ends of the sorted list
        double odd = list.size() - arrayLength;
        int lowIndex, highIndex;
        // Both branches keep exactly arrayLength values. Size 10 with percentile 0.8 gives odd=2
        // and sorted indices 1..8; percentile 0.7 gives odd=3, low=2, high=8, dropping two low
        // values and one high. Percentile 0 leaves low above high and an empty result.
        if (Math.IEEEremainder(odd, 2) == 0) {
            lowIndex = (int)odd/2;
            highIndex = list.size() - ((int)odd/2) - 1;
        } else {
            lowIndex = (int)Math.ceil(odd/2);
            highIndex = list.size() - (int)Math.ceil(odd/2);
        }
        for (int i = lowIndex; i <= highIndex; i++) {
            returnInts.add(list.indexOf(sortedList.get(i)));
        }

        return returnInts;
    }

    /**
     * Uses the same central selection as getIndexOfValuesInPercentile but returns the kept values
     * themselves, in ascending order.
     */
    public static ArrayList<Double> getValuesInPercentile(ArrayList<Double> list,
                                                          double percentile) {
        int arrayLength = (int) Math.round(list.size() * percentile);

        ArrayList<Double> returnInts = new ArrayList<>(arrayLength);
        ArrayList<Double> sortedList = new ArrayList<>(list.size());

        sortedList.addAll(list);
        Collections.sort(sortedList);

        double odd = list.size() - arrayLength;

        int lowIndex, highIndex;
        if (Math.IEEEremainder(odd, 2) == 0) {
            lowIndex = (int)odd/2;
            highIndex = list.size() - ((int)odd/2) - 1;
        } else {
            lowIndex = (int)Math.ceil(odd/2);
            highIndex = list.size() - (int)Math.ceil(odd/2);
        }

        for (int i = lowIndex; i <= highIndex; i++) {
            returnInts.add(sortedList.get(i));
        }

        return returnInts;
    }

    public static void main(String[] args) {
    }

    public static void round2Decimals(Vector3d v) {
        double precision = 100.0;
        v.x = makePrecise(v.x, precision);
        v.y = makePrecise(v.y, precision);
        v.z = makePrecise(v.z, precision);
    }

    public static Vector3f round2Decimals(Vector3f v) {
        double precision = 100.0;
        v.x = makePrecise(v.x, precision);
        v.y = makePrecise(v.y, precision);
        v.z = makePrecise(v.z, precision);
        return v;
    }

    public static void round2Decimals(Coordinate c) {
        double precision = 100.0;
        c.x = makePrecise(c.x, precision);
        c.y = makePrecise(c.y, precision);
        c.z = makePrecise(c.z, precision);
    }

    public static double round2Decimals(double x) {
        double precision = 100.0;
        return makePrecise(x, precision);
    }

    public static float round2Decimals(float x) {
        double precision = 100.0;
        return makePrecise(x, precision);
    }

    public static double round3Decimals(double x) {
        double precision = 1000.0;
        return makePrecise(x, precision);
    }

    public static Vector3d round4Decimals(Vector3d v) {
        double precision = 10000.0;
        v.x = makePrecise(v.x, precision);
        v.y = makePrecise(v.y, precision);
        v.z = makePrecise(v.z, precision);
        return v;
    }

    public static Vector3f round4Decimals(Vector3f v) {
        double precision = 10000.0;
        v.x = makePrecise(v.x, precision);
        v.y = makePrecise(v.y, precision);
        v.z = makePrecise(v.z, precision);
        return v;
    }

    public static void round4Decimals(Coordinate c) {
        double precision = 10000.0;
        c.x = makePrecise(c.x, precision);
        c.y = makePrecise(c.y, precision);
        c.z = makePrecise(c.z, precision);
    }

    public static double round4Decimals(double x) {
        double precision = 10000.0;
        return makePrecise(x, precision);
    }

    /**
     * The scale is 10^decimals, so 3.14159 with 3 decimals becomes round(3141.59)=3142, then
     * 3.142. Negative decimals round to tens and beyond, and the result is then only approximately
     * a whole multiple.
     */
    public static double roundNDecimals(double x, int decimals) {
        double precision = Math.pow(10.0, decimals);
        return makePrecise(x, precision);
    }

    public static float round4Decimals(float x) {
        double precision = 10000.0;
        return makePrecise(x, precision);
    }

    public static void round4Decimals(double[] x) {
        for (int i = 0; i < x.length; i++) {
            x[i] = round4Decimals(x[i]);
        }
    }

    public static Vector3f round6Decimals(Vector3f v) {
        double precision = 1000000.0;
        v.x = makePrecise(v.x, precision);
        v.y = makePrecise(v.y, precision);
        v.z = makePrecise(v.z, precision);
        return v;
    }

    public static double round6Decimals(double x) {
        double precision = 1000000.0;
        return makePrecise(x, precision);
    }

    public static float round6Decimals(float x) {
        double precision = 1000000.0;
        return makePrecise(x, precision);
    }

    /**
     * Math.round sends halves toward positive infinity and returns a long. For example, 2.345678
     * with precision 100 gives 234.5678, then 235, then 2.35. The result is the nearest double to
     * that decimal, not an exact decimal.
     */
    public static double makePrecise(double d, double precision) {
        d = Math.round(d * precision);
        return d / precision;
    }

    /**
     * Rounds d to the nearest multiple of the time step by using 1/dt as the scale; e.g. dt 0.05
     * gives scale 20, so 0.137 becomes round(2.74)=3 and then 0.15.
     */
    public static double makePreciseForDt(double d, double dt) {
        double doublePrecision = 1.0 / dt;
        return makePrecise(d, doublePrecision);
    }

    /**
     * The multiplication and division happen in double, and only the final value is narrowed to
     * float.
     */
    public static float makePrecise(float d, double precision) {
        return (float) (Math.round(d * precision) / precision);
    }

    /**
     * Rounding is applied in place to the objects the three getters return, and their declared
     * types pick the overload. It reaches the agent only if the getters return the agent's own
     * instances.
     */
    public static void roundMicroEstimators(Pedestrian pedAgent) {
        round4Decimals(pedAgent.getSpeed());
        round4Decimals(pedAgent.getPosition());
        round4Decimals(pedAgent.getAcceleration());
    }

    /**
     * Each of the nine position, velocity and acceleration components is read, rounded to four
     * decimals and written back through its setter.
     */
    public static void roundTrajectoryPoint(PedTrajectoryPoint point) {
        point.setX(round4Decimals(point.getX()));
        point.setY(round4Decimals(point.getY()));
        point.setZ(round4Decimals(point.getZ()));
        point.setVx(round4Decimals(point.getVx()));
        point.setVy(round4Decimals(point.getVy()));
        point.setVz(round4Decimals(point.getVz()));
        point.setAx(round4Decimals(point.getAx()));
        point.setAy(round4Decimals(point.getAy()));
        point.setAz(round4Decimals(point.getAz()));
    }

}
