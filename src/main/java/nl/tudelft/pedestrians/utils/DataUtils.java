/*
 * Fits a least-squares line to a flat list of alternating y and x values using SimpleRegression
 * and prints the label and equation.
 */
package nl.tudelft.pedestrians.utils;

import java.util.ArrayList;

import org.apache.commons.math.stat.regression.SimpleRegression;

public class DataUtils {
    public static void main(String[] args) {

    }

    public static void printRegressionFromPairList(ArrayList<Double> pairList, String name){

        SimpleRegression sr = new SimpleRegression();

        // entries come as (y, x) pairs
        for(int i = 0; i < pairList.size(); i+=2){
            // Even index is y and odd index is x; an odd-length list throws at its last pair.
            sr.addData(pairList.get(i+1), pairList.get(i));
        }

        System.out.println(name);
        System.out.println("y= " + sr.getSlope() + " *x + " + sr.getIntercept());
        System.out.println("");

    }
}
