/*
 * Reads the pattern names from an OD file and groups the travel distances of one pedestrian
 * statistics file by those patterns. It then writes the mean distance of each group to a text
 * file. start must call readOdLines first, because calculateTravelDistances walks the patterns
 * list that readOdLines fills. calculateTravelDistances adds one distance list per pattern to
 * travelDistances, and exportTravelDistances summarises those lists. Entry i of both lists refers
 * to the same pattern for a single run.
 */
package nl.tudelft.pedestrians.io.nm6.schiphol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nl.tudelft.pedestrians.pedStatistics.PedStatisticsLine;
import nl.tudelft.pedestrians.pedStatistics.ReadPedStatisticsManager;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;
import nl.tudelft.pedestrians.utils.ParsingUtils;

import org.apache.commons.math.stat.StatUtils;

/**
 * CalculateTravelDistances is used to 
 * produce results from simulation runs.
 * 
 */
public class CalculateTravelDistances {

	// ***Class fields	
	// ---Private
	private static CalculateTravelDistances calculateTravelDistances;
	/**
	 * Filled by readOdLines in file order, one name per OD line, with duplicates kept.
	 */
	private ArrayList<String> patterns = new ArrayList<String>();
	/**
	 * Entry i holds the travel distances of the statistics lines matched to patterns.get(i).
	 */
	private ArrayList<ArrayList<Double>> travelDistances = new ArrayList<ArrayList<Double>>();
	
	
	
	
	// ***Main***
	public static void main(String[] args){
		// Begin by generate new seed for the random generator
		NomadRandom.start((int)new Date().getTime());
		
		// Start the calculation
		calculateTravelDistances = new CalculateTravelDistances();
		calculateTravelDistances.start();
	}
	
	
	
	
	
	/* ***METHODS
	 * 
	 */
	
	// ---Private
	private void start(){
		
		// ---Init
		// Get file names
		String iter = "";
		String pathOD = "D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Matlab\\20071015_M4.csv";
		// iter is appended to the input and output names, so the empty value reads and writes the
		// unnumbered files.
		String pathIn = "C:\\Documents and Settings\\J. Doe\\Desktop\\Schiphol_6\\Output\\3\\PedestrianStatistics" + iter + ".dat";
		String pathOut = "D:\\JDOE\\PHD\\projects\\SchipholPlaza\\results\\PedStatistics\\travelTimesResults" + iter + ".dat";
		
		// Read input
		readOdLines(pathOD);

		
		// ---Find travel distances
		int nRuns = 1;
		// With nRuns set to 1 the loop body runs once, and currentRun is 0.
		for (int i=0; i<nRuns; i++){
			
			// Read Pedstat
			ArrayList<PedStatisticsLine> pedStatisticsLines = ReadPedStatisticsManager.getPedStatsAll(pathIn);

			calculateTravelDistances(pedStatisticsLines, i);
		}
		
		
		// ---Write outputs
		exportTravelDistances(pathOut);
		
		
		
		System.out.println("finished");	
	}
	
	
	/**
	 * Assigns each statistics line to the first pattern, in patterns order, whose name it
	 * contains, and removes that line from the list. Each line is therefore counted once, and the
	 * caller's list keeps only unmatched lines. Example: with patterns [A_B_P] and lines A_B_P,
	 * C_D_Q, A_B_P_Cart, j=0 matches and is removed. j=1 skips C_D_Q, so counter becomes 1. j=2
	 * reads index 1 and matches A_B_P_Cart, leaving two distances in the group and C_D_Q in the
	 * list.
	 */
	private void calculateTravelDistances(ArrayList<PedStatisticsLine> pedStatisticsLines, int currentRun){

		// Cycle patterns
		for (int i=0; i<patterns.size(); i++){
			
			// ---Get current pattern
			String currentPattern = patterns.get(i);
		
			// Initialize
			ArrayList<Double> currentDistances = new ArrayList<Double>();
			
			// Cycle; matching lines are moved out of the list, the others are skipped
			int counter = 0;
			int n = pedStatisticsLines.size();
			// Each pass either removes the line at counter or steps past it, so n passes visit
			// every line once and counter never goes past the end.
			for (int j=0; j<n; j++){
				if (pedStatisticsLines.isEmpty() == true) break;
				
				String currentPatternName = pedStatisticsLines.get(counter).getPattern();
				int index = currentPatternName.indexOf(currentPattern);
				
				// Check wheater the current line in the list belongs to the current pattern
				if (index >= 0){
					currentDistances.add(pedStatisticsLines.get(counter).getTravelDistance());
					pedStatisticsLines.remove(counter);
				}
				else{
					// Update counter
					++counter;
				}
			}
			
			// Inserting at i keeps group i aligned with pattern i, and a pattern that matched
			// nothing still gets an empty list.
			travelDistances.add(i, currentDistances);
		}
		
		if (pedStatisticsLines.isEmpty() == false) System.out.print("");
		
	}
	
	
	
	
	
	/**
	 * Computes a mean, a variance and a sample count per group, but only the means are written:
	 * one per line, followed by one empty line.
	 */
	private void exportTravelDistances(String filePath){
		
		// ---Calculate ststistics
		ArrayList<Double> means = new ArrayList<Double>(travelDistances.size());
		ArrayList<Double> sds = new ArrayList<Double>(travelDistances.size());
		ArrayList<Double> nSamples = new ArrayList<Double>(travelDistances.size());

		for (int i=0; i<travelDistances.size(); i++){
			double[] d = CollectionUtils.makeDoubleArray(travelDistances.get(i));
			double mean = StatUtils.mean(d);
			means.add(mean);
			double var = StatUtils.variance(d,mean);
			sds.add(var);
			nSamples.add((double)d.length);
		}
		
		// tot is the number of matched statistics lines over all groups.
		double tot = StatUtils.sum(CollectionUtils.makeDoubleArray(nSamples));
		System.out.println(tot);
		System.out.print("");
		
		
		
		// ---Write outputs
		// Open file by input the complete file-path
		try{
			File outputFile = new File(filePath);
			// FileWriter replaces any existing file. The inner finally closes the writer even if
			// writing throws, and the outer catch only prints the error.
			BufferedWriter output = new BufferedWriter(new FileWriter(outputFile));
			try {
				writeLines(means, output);

				output.newLine();
			} finally {
				output.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	
	/**
	 * Writes each value with one decimal and a trailing space, one value per line.
	 */
	private void writeLines(ArrayList<Double> x, BufferedWriter output) throws IOException{
		
		for (int i=0; i<x.size(); i++){
			output.write(String.format("%.1f",x.get(i)) + " ");
			output.newLine();
		}
	}
	
	private void writeLines(ArrayList<Double> x, ArrayList<Double> y, BufferedWriter output) throws IOException{
		
		for (int i=0; i<x.size(); i++){
			output.write(String.format("%.1f",x.get(i)) + " " + String.format("%.0f",y.get(i)));
			output.newLine();
		}
	}
	
	
	
	
	
	
	/**
	 * The header's column names are split on semicolons, and the first five are dropped. The
	 * remaining count is passed to every SchipholODLine so it can tell where the flow values
	 * start. Each later line, up to end of file, has its decimal commas turned into points and
	 * becomes one OD line, of which only the pattern name is kept. Read errors are rethrown as
	 * RuntimeException.
	 */
	private void readOdLines(String filePath) {
		// Inits
		BufferedReader input = null;
		FileReader fReader = null;
		
		try {
			// Open file
			fReader = new FileReader(filePath);
			input = new BufferedReader(fReader);
			
			// Read 1st line
			ArrayList<String> columnNames = ParsingUtils.eliminateOnlyOneSeparator(input.readLine(), ";");
			columnNames.remove(0);
			columnNames.remove(0);
			columnNames.remove(0);
			columnNames.remove(0);
			columnNames.remove(0);
			
			int nColumns = columnNames.size();
		
			
			// Read lines
			String line = input.readLine();	
			
			while(line != null) {
				String lineTrimmed = line.trim();
				String lineParsed = lineTrimmed.replace(",", ".");
				// The travel time is fixed at 0.0 because only the pattern name of each OD line is
				// used here.
				String travelTime = "0.0";
					
				SchipholODLine odLine = new SchipholODLine(lineParsed, travelTime, nColumns);
	            
				patterns.add(odLine.getPatternName());
	
				// Read next line
	            line = input.readLine();
			}

			
			// Close file
			input.close();
			
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Closing the BufferedReader also closes the FileReader it wraps, so the
				// FileReader is closed directly only if wrapping never happened.
				if (input != null) input.close();
				else if (fReader != null) fReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		

	}

	
	
	
	
}
