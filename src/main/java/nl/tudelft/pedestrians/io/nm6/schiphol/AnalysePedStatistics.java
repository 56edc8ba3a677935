/*
 * Reads every pedestrian statistics file whose name starts with PedestrianStatistics in one output
 * directory. For each file, it counts the current lines per purpose and then turns those counts
 * into fractions of that purpose's total. Each file is handled on its own: start creates the six
 * per-purpose arrays once, zeroes them before each file, fills them in calculateActivityCounts,
 * and prints them with printResults. Counting has to come before printing, because the fractions
 * are computed at the end of counting.
 */
package nl.tudelft.pedestrians.io.nm6.schiphol;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nl.tudelft.pedestrians.pedStatistics.PedStatisticsLine;
import nl.tudelft.pedestrians.pedStatistics.ReadPedStatisticsManager;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

import org.apache.commons.io.filefilter.PrefixFileFilter;

/**
 * AnalysePedStatistics is used to 
 * produce results from simulation runs.
 * 
 */
public class AnalysePedStatistics {

	// ***Class fields	
	// ---Private
	private double[] countsPerPurpose_HO;
	/**
	 * Like the HO array, each of these holds one value per entry of
	 * SchipholParameters.purposeNames, indexed by getPurposeIndex. It is a count while a file is
	 * scanned and a fraction of the Total entry after updateFractions.
	 */
	private double[] countsPerPurpose_WI;
	private double[] countsPerPurpose_ZI;
	private double[] countsPerPurpose_Car;
	private double[] countsPerPurpose_Taxi;
	/**
	 * Total is never divided, so it keeps the raw per-purpose line counts and serves as the
	 * denominator for the other five arrays.
	 */
	private double[] countsPerPurpose_Total;	
	
	
	
	
	// ***Main***
	public static void main(String[] args){
		// Begin by generate new seed for the random generator
		NomadRandom.start((int)new Date().getTime());
		
		// Start the analysis
		AnalysePedStatistics man = new AnalysePedStatistics();
		// The arrays are only allocated inside start, so no other instance method can run before
		// it.
		man.start();
	}
	
	
	
	
	
	/* ***METHODS
	 * 
	 */
	
	// ---Private
	private void start(){
		
		// ---Init
		// Init arrays
		countsPerPurpose_HO = new double[SchipholParameters.purposeNames.length];
		countsPerPurpose_WI = new double[SchipholParameters.purposeNames.length];
		countsPerPurpose_ZI = new double[SchipholParameters.purposeNames.length];
		countsPerPurpose_Car = new double[SchipholParameters.purposeNames.length];
		countsPerPurpose_Taxi = new double[SchipholParameters.purposeNames.length];
		countsPerPurpose_Total = new double[SchipholParameters.purposeNames.length];		
		
		// Get file names
		String currentPath = "C:\\Documents and Settings\\J. Doe\\Desktop\\Schiphol_6\\Output\\3\\";
		
		PrefixFileFilter filter = new PrefixFileFilter("PedestrianStatistics");
		File currentDir = new File(currentPath);
		// The file names come back relative to currentPath. File.list returns null when the path
		// is not a readable directory, so the directory has to exist.
		String[] currentFileNames = currentDir.list(filter);

		
		// Cycle statistics files
		for (int i=0; i<currentFileNames.length;i++){
			
			// Initialize a few things
			Arrays.fill(countsPerPurpose_HO, 0.0);
			// Zeroing before each file makes each printed result describe that file alone, not a
			// running sum over files.
			Arrays.fill(countsPerPurpose_WI, 0.0);
			Arrays.fill(countsPerPurpose_ZI, 0.0);
			Arrays.fill(countsPerPurpose_Car, 0.0);
			Arrays.fill(countsPerPurpose_Taxi, 0.0);
			Arrays.fill(countsPerPurpose_Total, 0.0);
			ArrayList<PedStatisticsLine> currentPedStat = new ArrayList<PedStatisticsLine>();
			ArrayList<PedStatisticsLine> futurePedStat = new ArrayList<PedStatisticsLine>();
			
			// Read Pedstat
			String currentFileName = currentPath + currentFileNames[i];
			// The reader fills both lists, but only the current lines are counted below.
			ReadPedStatisticsManager.getPedStats(currentFileName, currentPedStat, futurePedStat);

		
			// ---Analyse results
			// Calculate counts
			calculateActivityCounts(currentPedStat);
			printResults();

		}

	}
	
	
	/**
	 * The marker tests are independent substring checks, so one line can raise several arrays, and
	 * the SI marker feeds the ZI array. For a pattern X_Y_P_HO_Taxi1, getPurposeIndex reads P, and
	 * Total[P], HO[P] and Taxi[P] each go up by one.
	 */
	private void calculateActivityCounts(ArrayList<PedStatisticsLine> currentPedStat){
		// Identify pedestrians purpose by looking at the pattern
		for (int i=0; i<currentPedStat.size(); i++){
			String currentPattern = currentPedStat.get(i).getPattern();
			int purposeIndex = getPurposeIndex(currentPattern);
			countsPerPurpose_Total[purposeIndex]++;
			
			if (currentPattern.contains("HO"))						countsPerPurpose_HO[purposeIndex]++;
			if (currentPattern.contains("WI"))						countsPerPurpose_WI[purposeIndex]++;
			if (currentPattern.contains("SI"))						countsPerPurpose_ZI[purposeIndex]++;
			if (currentPattern.contains("CarR3"))					countsPerPurpose_Car[purposeIndex]++;
			if (currentPattern.contains("Taxi1"))					countsPerPurpose_Taxi[purposeIndex]++;

		}
		
		// Runs once after the whole list is counted; a second call would divide the already
		// divided values again.
		updateFractions();
	}
	
	
	
	/**
	 * With 4 HO lines out of 10 for a purpose, HO becomes 0.4. A purpose with no lines gives
	 * 0.0/0.0, which is NaN in Java double arithmetic.
	 */
	private void updateFractions(){
		for (int i=0; i<SchipholParameters.purposeNames.length; i++){
			countsPerPurpose_HO[i] = countsPerPurpose_HO[i] / countsPerPurpose_Total[i];
			countsPerPurpose_WI[i] = countsPerPurpose_WI[i] / countsPerPurpose_Total[i] ;
			countsPerPurpose_ZI[i] = countsPerPurpose_ZI[i] / countsPerPurpose_Total[i] ;
			countsPerPurpose_Car[i] = countsPerPurpose_Car[i] / countsPerPurpose_Total[i] ;
			countsPerPurpose_Taxi[i] = countsPerPurpose_Taxi[i] / countsPerPurpose_Total[i] ;
		}
	}
	
	
	
	
	/**
	 * Takes the text between the second and third underscore, or everything after the second
	 * underscore when there is no third. For O_D_P_Cart the underscores are at 1, 3 and 5, so the
	 * acronym is P. For O_D_P the third search returns -1 and substring(4) gives P.
	 */
	public static int getPurposeIndex(String patternName){
		String acronym;

		int firstSeparationIndex = patternName.indexOf("_");
		int secondSeparationIndex = patternName.indexOf("_", firstSeparationIndex+1);
		int thirdSeparationIndex = patternName.indexOf("_", secondSeparationIndex+1);
		if (thirdSeparationIndex > 0) acronym = patternName.substring(secondSeparationIndex+1, thirdSeparationIndex);
		else acronym = patternName.substring(secondSeparationIndex + 1);
		int purposeIndex = CollectionUtils.getArrayIndex(SchipholParameters.purposesAcronym, acronym);
		return purposeIndex;
	}

	/**
	 * Uses the same acronym extraction as getPurposeIndex, then maps the index into purposeNames,
	 * so purposesAcronym and purposeNames must be ordered alike.
	 */
	public static String getPurpose(String patternName){
		String acronym;

		int firstSeparationIndex = patternName.indexOf("_");
		int secondSeparationIndex = patternName.indexOf("_", firstSeparationIndex+1);
		int thirdSeparationIndex = patternName.indexOf("_", secondSeparationIndex+1);
		if (thirdSeparationIndex > 0) acronym = patternName.substring(secondSeparationIndex+1, thirdSeparationIndex);
		else acronym = patternName.substring(secondSeparationIndex + 1);
		int purposeIndex = CollectionUtils.getArrayIndex(SchipholParameters.purposesAcronym, acronym);
		String purpose = SchipholParameters.purposeNames[purposeIndex];
		return purpose;
	}
	
	
	
	/**
	 * Only the HO and WI fractions reach the console.
	 */
	private void printResults(){	
		System.out.println("HO: " + Arrays.toString(countsPerPurpose_HO));
		System.out.println("WI: " + Arrays.toString(countsPerPurpose_WI));
		System.out.println("finished");	
	}
	
	
	private void exportResults(String filePath){
	}
	

	private void writeLines(ArrayList<Double> x, BufferedWriter output) throws IOException{
		
		for (int i=0; i<x.size(); i++){
			output.write(String.format("%.1f",x.get(i)) + " ");
			output.newLine();
		}
	}
	
	/**
	 * Pairs x and y by position, writing x with one decimal and y as a whole number; y must be at
	 * least as long as x.
	 */
	private void writeLines(ArrayList<Double> x, ArrayList<Double> y, BufferedWriter output) throws IOException{
		
		for (int i=0; i<x.size(); i++){
			output.write(String.format("%.1f",x.get(i)) + " " + String.format("%.0f",y.get(i)));
			output.newLine();
		}
	}
	
	
}
