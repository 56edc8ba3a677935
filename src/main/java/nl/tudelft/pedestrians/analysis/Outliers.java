package nl.tudelft.pedestrians.analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.IOUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistributionImpl;
import org.apache.commons.math.stat.StatUtils;

/*
 * This class looks for outliers in travel times read from a file
 */
public class Outliers {
	
	/**
	 * Holds the instance only while start runs, and is reset to null at the end.
	 */
	private static Outliers outliers;
	
	/* Travel times read from the input file */
	private ArrayList<Double> travelTimes = new ArrayList<Double>(); 
		
	/**
	* A string to be assigned to the read lines.
	*/
	private String line;
	
	public static void start(String path){
		
		String filePath = path + "\\Copy of Link0004.txt";
		String outlierStatisticsFileName = path + "\\statistics.txt";
		String outlierDisstancesFileName = path + "\\distance.txt";
		
		outliers = new Outliers();
		
		outliers.initialiseFields(filePath);
		
		// Copied to a primitive array because StatUtils works on double[].
		double[] travelTimes = new double[outliers.travelTimes.size()];
		
		for(int i=0;i<travelTimes.length;i++){
			travelTimes[i] = outliers.travelTimes.get(i).doubleValue();
		}
		
		// Both outputs list (index in file, travel time) pairs. If the file is empty or missing,
		// both lists are empty.
		ArrayList<Double> statisticsValues = outliers.statisticsOutliers(travelTimes);
		
		CollectionUtils.printDoubleListToFile(statisticsValues, 2, statisticsValues.size()/2, outlierStatisticsFileName);
		
		ArrayList<Double> distanceValues = outliers.distanceOutliers(travelTimes);
		
		CollectionUtils.printDoubleListToFile(distanceValues, 2, distanceValues.size()/2, outlierDisstancesFileName);
		
		outliers = null;
	}
	
	/*
	 * This method implements the statistics way to find outliers
	 */
	private static ArrayList<Double> statisticsOutliers (double[] data){
		
		// With no data, StatUtils.mean returns NaN, but the loops below then do not run.
		double average = StatUtils.mean(data);
		// This is the bias-corrected (n − 1) variance about the given mean.
		double variance = StatUtils.variance(data, average);
		
		ArrayList<Double> outliers = new ArrayList<Double>();
		
		double confidence = 0.99;
		
		double zCritical;
		try {
			zCritical = new NormalDistributionImpl().inverseCumulativeProbability(1 - (1 - confidence) / 2);
		} catch (MathException e) {
			e.printStackTrace();
			return outliers;
		}
		
		for(int i=0;i<data.length;i++){
			// A point is listed when |x − mean| / standard deviation exceeds the two-sided
			// standard normal quantile for the confidence.
			if((Math.abs(data[i] - average)/Math.sqrt(variance))>zCritical){
				outliers.add(new Double(i));
				outliers.add(data[i]);
			}
		}
		
		return outliers;
	}
	
	/*
	 * This method detects outliers based on the distance between the values
	 */
	private static ArrayList<Double> distanceOutliers(double[] data){
		
		double average = StatUtils.mean(data);
		
		// Example: a mean of 50 gives a neighbourhood radius of 30.
		double maxDistance = 0.6 * average;
		
		double minAmountOfNeighborhood = 20;
		
		ArrayList<Double> outliers = new ArrayList<Double>();
		
		for(int i=0;i<data.length;i++){
			
			int amountOfNeighborhood = 0;
			
			// Each point counts itself, so the count is at least 1. The cost is n² comparisons.
			for(int j=0;j<data.length;j++){
				if(Math.abs(data[i] - data[j])<=maxDistance){
					amountOfNeighborhood = amountOfNeighborhood + 1;
				}
			}
			
			// Points with fewer than 20 neighbours within maxDistance, itself included, are listed.
			if(amountOfNeighborhood<minAmountOfNeighborhood){
				outliers.add(new Double(i));
				outliers.add(data[i]);
			}
		}
		
		return outliers;
	}
	
	/*
	  Properties of the class and the object are initialised
	*/
	private void initialiseFields(String filePath) 
	{
		ArrayList<String> singleValues;
		BufferedReader reader = null;
		
		try {
			line=null;
			FileReader fileReader = new FileReader(filePath);
			reader = new BufferedReader (fileReader); 
			
			//We read a whole line and stop when the line equals a null.
			line = reader.readLine();
			while ( line != null) {
				
				//First we are getting rid of the initial and final "space holders".
				line = line.trim();
				// Each line is trimmed, compacted and split on single spaces. The fourth field
				// (index 3) is the travel time.
				line = ParsingUtils.compactNM6Lists(line);
				singleValues = ParsingUtils.eliminateOneSeparator(line," ");
				
				travelTimes.add(Double.parseDouble(singleValues.get(3)));
				
				//Now with the reader previously constructed, the next line is read.
				line = reader.readLine();
			}
				/*
				 * We close the buffer once all the lines have been read.
				 */
				reader.close();
			}

		catch (FileNotFoundException e) {
			System.out.println("File " + filePath +  " not found.");
		}
		
		catch (IndexOutOfBoundsException e) {
			System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
			}
		}
		
		catch (IOException e) {
			System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
			}
		}
		
		catch (RuntimeException e) {
			System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
			e.printStackTrace();
			try {
				reader.close();
			} catch (IOException e1) {
			}
		}
	}
	
	public static void main(String args[]){
		Outliers.start(IOUtils.getOSPathName("D:\\USER\\PHD\\courses\\data minning\\"));
		System.out.println("");
	}
	
}
