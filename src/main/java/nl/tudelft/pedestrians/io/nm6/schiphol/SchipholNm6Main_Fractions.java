package nl.tudelft.pedestrians.io.nm6.schiphol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import nl.tudelft.pedestrians.utils.NomadRandom;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Generates an nm6 scenario file for the Schiphol plaza from the OD matrix,
 * the walk time data, the origins, the zones and the infrastructure records.
 * Remaining activity time is spent on shops (winkel), horeca or sitting (zitten);
 * a leftover fraction of a decision interval becomes an extra pattern.
 */
public class SchipholNm6Main_Fractions {
	// OD matrix rows
	private ArrayList<SchipholODLine> odLines = new ArrayList<SchipholODLine>();
	// Origins names
	private ArrayList<String> originNames = new ArrayList<String>();
	// Origin coordinates
	private ArrayList<String> originCoordinates = new ArrayList<String>();
	// Zones
	protected final ArrayList<String> zone1 = new ArrayList<String>();
	protected final ArrayList<String> zone2 = new ArrayList<String>();
	protected final ArrayList<String> zone3 = new ArrayList<String>();
	protected final ArrayList<String> zone4 = new ArrayList<String>();
	// Nm6 lines
	protected ArrayList<String> parameters = new ArrayList<String>();
	protected ArrayList<String> origins = new ArrayList<String>();
	protected ArrayList<String> demands = new ArrayList<String>();
	protected ArrayList<String> composition = new ArrayList<String>();
	protected ArrayList<String> desttimes = new ArrayList<String>();
	protected ArrayList<String> activities = new ArrayList<String>();
	protected ArrayList<String> act2dest = new ArrayList<String>();
	protected ArrayList<String> intervals = new ArrayList<String>();
	private ArrayList<String> infrastructureLines = new ArrayList<String>();
	protected boolean carRTaxi = false;
	protected int carRCounter = 0;
	protected int taxiCounter = 0;

	protected String carRTaxiName = "";

	//counters
	private int counterH;
	private int counterW;
	private int counterZ;
	private double activityTimeFraction;
	private String extraActivityName;
	
	//Static fields
	protected static SchipholNm6Main_Fractions schipholNm6;
	
	public static void main(String[] parameters) {
		// Set random seed
		long seedNM6 = new Date().getTime();
		// The clock seed is cut to an int, so each run draws differently.
		NomadRandom.start((int) seedNM6);
		
		// Create Schiphol Nm6
		schipholNm6 = new SchipholNm6Main_Fractions();
		
		// iterate on files
		for (int i=6; i<=6; i++) {
			// Only scenario 6 is generated; i becomes the number in the output file name.
			schipholNm6.start(i);
		}
	}
	
	/**
	 * Initialize NM6 creation with predefined file names
	 * 
	 */
	private void start(int i) {
		SchipholParameters.initNm6Headers(parameters, new ArrayList<String>(), demands, composition, activities, act2dest);
		
		//////
		// Files
		//////

		String odMatrixPath = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\Matlab\\"+20071015+"_M4.csv"; 
		String nm6Path = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\Nm6\\"+"baseScenario_"+i+".nm6";
		String matrixPathOD = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\Matlab\\output\\walkTimeOD.dat";
		String originsPath = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\Matlab\\"+"origins_Split.dat";
		String zonesPath = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\Matlab\\"+"zones.dat";
		String infrastructurePath = "D:\\ALEX\\PHD\\projects\\SchipholPlaza\\nm6\\"+"infrastructures.dat";

		//////
		// READ INPUT FILES
		//////
		
		// Read OD data
		// read the matlab processed walker_od file
		readOdLines(odMatrixPath,matrixPathOD);
		readOriginsData(originsPath);
		readZonesData(zonesPath);

		//////
		// Calculate contents
		//////
		
		// Assign origins, demand matrices, activities, compositions
		makePattern();

		//////
		// Infrastructure
		//////
		
		// Add infrastructure records
		readInfrastructureLines(infrastructurePath);

		//////
		// Export
		//////
		
		// Generate full nm6 file
		exportNm6(nm6Path,odMatrixPath);
		
	}

	/**
	 * Compute the nm6 strings of every row based on its origin and destination
	 * and print the resulting statistical counters.
	 */
	private void makePattern() {
		// Counters restart on each call, so the printed totals cover one scenario.
		carRCounter=0;
		taxiCounter=0;
		
		// number of counts
		double totalCounter = 0.0;
		double[] totalCounterOD = new double[SchipholParameters.purposeNames.length];
		double[] totalCounterODRemain = new double[SchipholParameters.purposeNames.length];		
		double totalCounterCart = 0.0;
		double[] totalCounterODCart = new double[SchipholParameters.purposeNames.length];

		// for each line of the matrix
		for(int i=0; i < odLines.size();i++){
			// Reset per row so a car rental / taxi choice never carries over to the next row.
			carRTaxi = false;
			carRTaxiName = "";

			// skip pick-up rows starting at an AHA origin
			if (! odLines.get(i).isAfhalerAHAOrigin()) {
				// Order matters: obligatory activities use up tAct first, assignCarRTaxi sets the
				// fields read by the make methods, and the non-obligatory step sets
				// activityTimeFraction for them.
				assignObligatoryActivities(odLines.get(i));
				assignCarRTaxi(odLines.get(i));
				
				assignNonObligatoryActivities(odLines.get(i), totalCounterOD, totalCounterODCart, totalCounterODRemain);

				makeOrigins(odLines.get(i));
	
				// record the total and separated totals
				/////////////////////////////////////////
				double[] amounts = makeDemands(odLines.get(i), carRTaxi, carRTaxiName);
				totalCounter += amounts[0];
				totalCounterCart += amounts[1];
				int specyficPurposeIndex=SchipholParameters.getIndex(odLines.get(i).purpose);
				totalCounterOD[specyficPurposeIndex] += amounts[0] - amounts[1];
				totalCounterODCart[specyficPurposeIndex] += amounts[1];
				/////////////////////////////////////////
				makeComposition(odLines.get(i),carRTaxi, carRTaxiName);
				makeActivity(odLines.get(i),carRTaxi, carRTaxiName);
				makeAct2dest(odLines.get(i), carRTaxi, carRTaxiName);
			}
		}

		// STATISTICAL PRINTS
		System.out.println("totalAmount: " + totalCounter+"   carTaxi amount: " +totalCounterCart);
		System.out.println("counterW: " + counterW + "   counterH: " + counterH + "   counterZ: "+counterZ);
		System.out.println("Pa: " + (totalCounterOD[0] + totalCounterODCart[0]) + "   Pv: " + (totalCounterOD[1] + totalCounterODCart[1]));
		System.out.println("   A: " + (totalCounterOD[2] + totalCounterODCart[2]) + "   Wb: " + (totalCounterOD[3] + totalCounterODCart[3]));
		System.out.println("   OV: " + (totalCounterOD[4] + totalCounterODCart[4]) + "   Wk: " + (totalCounterOD[5] + totalCounterODCart[5]));
		System.out.println("   R: " + (totalCounterOD[6] + totalCounterODCart[6]) );
		
	}

	private void assignCarRTaxi(SchipholODLine inputLine) {
		// Arriving passengers not heading to a train get a car rental or taxi pattern with equal
		// chance.
		if (inputLine.purpose.compareToIgnoreCase("aankomende pax") == 0) {
			if (! SchipholParameters.isTrainArrival(inputLine.destination)) {
				carRTaxi = true;
				if (0.50 >= NomadRandom.nextDoubleFromTo(0, 1.0)) {
					carRTaxiName = "naarCarR3";
				} else {
					carRTaxiName = "naarTaxi1";
				}					
			}
		}
	}

	/**
	 * extract the row's name and add an origin record to the list.
	 * @param inputLine
	 */
	private void makeOrigins(SchipholODLine inputLine) {
		// The origin must be listed in the origins file, otherwise index is -1 and the coordinate
		// lookup throws.
		int index = originNames.indexOf(inputLine.origin);
		
		
		// A fraction of 0 or -1 gives a single origin of weight 1.
		if (activityTimeFraction <= 0.0) {
			origins.add(inputLine.patternName + " (1) (255,255,255) 0 " + originCoordinates.get(index));
		} else {
			// The origin weight is split between the base pattern and the extra pattern, e.g.
			// fraction 0.5 gives 0.5 and 0.5.
			origins.add(inputLine.patternName + " (" + (1.0-activityTimeFraction) + ") (255,255,255) 0 " + originCoordinates.get(index));
			// substring(4) drops the "naar" prefix, so "naarHO2" gives the suffix "_HO2".
			origins.add(inputLine.patternName + "_" + extraActivityName.substring(4) + " (" + activityTimeFraction + ") (255,255,255) 0 " + originCoordinates.get(index));
		}
		if (carRTaxi) {
			origins.add(inputLine.patternName + "_" + carRTaxiName.substring(4) + " (1) (255,255,255) 0 " + originCoordinates.get(index));
		}
	}

	/**
	 * Make the demand matrix of a particular person profile.
	 * @param inputLine line from the od matrix
	 * @param isCartProfile also creates the car rental / taxi demand pattern
	 * @return the total amount and the car rental / taxi amount
	 */
	
	private double[] makeDemands(SchipholODLine inputLine, boolean isCartProfile, String carRTaxiName) {
		// Write values in this string
		String pattern = "";
		String patternCarRTaxi = "";

		double flowPerSecondCarRTaxi = 0.0;

		// counters
		double totalCounter=0.0;
		double totalCounterCarRTaxi = 0.0;

		/////////
		// Intervals
		/////////
		
		int indexOfEndFirstInterval = SchipholParameters.demandIntervals[0].indexOf(":00-");
		// The first entry of demandIntervals is read as "H:00-H:00"; for "7:00-9:00" startingHour
		// becomes 7 and endingHour 9.
		int startingHour = new Integer(SchipholParameters.demandIntervals[0].substring(0, indexOfEndFirstInterval));
		int indexOfStartLastInterval = SchipholParameters.demandIntervals[0].lastIndexOf(":00");
		int endingHour = new Integer(SchipholParameters.demandIntervals[0].substring(indexOfEndFirstInterval+4, indexOfStartLastInterval));
		
		// Demand runs from one hour before the first hour to one hour after the last; for
		// "7:00-9:00" that is from 21600 s (6:00) up to hour 10.
		double firstShiftedHourStart = startingHour*3600 - 1*3600;
		int finalShiftedHourEnd = endingHour + 1;

		/////////
		// one hour before the first hour
		// one hour after the last hour
		/////////

		double originIntersectionTime = inputLine.tTot;
		
		// The widened window must stay within 0..24 hours, otherwise the program stops; only after
		// this check is startingHour moved back one hour.
		if (firstShiftedHourStart < 0.0 || finalShiftedHourEnd > 24) {
			System.err.println("The start of the shifted interval of the pattern " + inputLine.patternName + " is negative");
			System.exit(0);
		} else {
			startingHour = startingHour - 1;
		}

		// Shifted intervals
		int patronInterval = 1;
		// hour markers
		ArrayList<Integer> hourMarker = new ArrayList<Integer>();
		hourMarker.add(startingHour);
		// interval start times in seconds
		ArrayList<Double> time2 = new ArrayList<Double>();

		if (inputLine.flowType.compareToIgnoreCase("ingaande flow") != 0) {
			time2.add(firstShiftedHourStart);
			while (startingHour + patronInterval <= finalShiftedHourEnd) {
				hourMarker.add(startingHour + patronInterval);
				time2.add((double) (3600 * (startingHour + patronInterval)));
				patronInterval++;
			}
			// making the flows with constant amount over each interval
			// the first interval is one hour before
			for (int i = 0; i < hourMarker.size() - 1; i++) {

				// The label must match a column of the OD header, e.g. "6:00-7:00"; a missing
				// label gives index -1 and the flow lookup throws.
				int start_index = intervals.indexOf(hourMarker.get(i) + ":00-" + hourMarker.get(i + 1) + ":00");

				// initial flow
				double intervalCumulativeFlow = inputLine.flows.get(start_index);
				
				if(isCartProfile){
					// For car rental / taxi rows 99% of the hourly count stays in the main pattern
					// and 1% goes to the second pattern, e.g. 100 becomes 99 and 1.
					flowPerSecondCarRTaxi = intervalCumulativeFlow*SchipholParameters.carTaxiFlowFraction;
					intervalCumulativeFlow *= 0.99;
				}
								
				// adjust the flow for dt
				if (!SchipholParameters.isTrainArrival(inputLine.origin)) {					
					// record count
					totalCounter += intervalCumulativeFlow;
					// An hourly count divided by 3600 is a rate per second, e.g. 360 per hour
					// gives 0.1. With isNomad the times are relative to the shifted start.
					double pointTime = SchipholParameters.isNomad ? time2.get(i) - firstShiftedHourStart : time2.get(i);
					pattern += "(" + pointTime + "," + intervalCumulativeFlow / 3600 + ")";
					
					if (isCartProfile) {
						patternCarRTaxi += "(" + pointTime + "," + flowPerSecondCarRTaxi / 3600 + ")";
						totalCounterCarRTaxi += flowPerSecondCarRTaxi;
						totalCounter += flowPerSecondCarRTaxi;
					} 										
				} else {
					double[] nSupply = SchipholParameters.getTrainSupply(inputLine.origin);
					double[] nDemand = new double[nSupply.length];

					int numOfTrainPassengers = (int)Math.round(intervalCumulativeFlow);
					
					// pattern
					if (numOfTrainPassengers > 1) {
						double[] eqRoulette = new double[nDemand.length];
						Arrays.fill(eqRoulette, 1.0);
						// Equal weights spread the rounded passenger count over all trains of the
						// interval.
						nDemand = NomadRandom.nDoubleRouletteCounter(numOfTrainPassengers, eqRoulette);
						
						// positive peak for 90 s per train
						// followed by a 0 peak that ends the flow after 90 s
						for (int j = 0; j < nSupply.length; ++j) {
							// Each train gives a 90 s pulse starting nSupply minutes after the
							// interval start, followed by a zero point; 45 passengers give 0.5 per
							// second.
							pattern += "(" + (time2.get(i)+(nSupply[j]*60.0)) + "," + nDemand[j] / SchipholParameters.aligtingInterval + ")";
							pattern += "(" + (time2.get(i)+(nSupply[j]*60.0)+SchipholParameters.aligtingInterval) + ",0)";
						}
	
					} else {
						// With at most one passenger only a zero pair is written, but the rounded
						// count is still added to the total.
						pattern += "(" + time2.get(i) + ",0)";
						pattern += "(" + (time2.get(i) + SchipholParameters.aligtingInterval) + ",0)";				
					}
					
					totalCounter += numOfTrainPassengers;
				}
			}
			if(!SchipholParameters.isTrainArrival(inputLine.origin)){
				if (SchipholParameters.isNomad)	{
					// A closing zero at the last hour ends the flow; with isNomad the times are
					// relative to the shifted start, e.g. 36000 - 21600 = 14400.
					pattern += "(" + (time2.get(time2.size() - 1)-firstShiftedHourStart) + ",0)";
				} else {
					pattern += "(" + time2.get(time2.size() - 1) + ",0)";
				}
			}
		} else {
			// incoming flows are shifted back by the walking time
			double shiftedHourStart = firstShiftedHourStart - originIntersectionTime;
			time2.add(shiftedHourStart);
			while (startingHour + patronInterval <= finalShiftedHourEnd) {
				hourMarker.add(startingHour + patronInterval);
				time2.add(shiftedHourStart + (double) (3600 * patronInterval));
				patronInterval++;
			}
			// making the flows with constant amount over each interval
			// the first interval is one hour before
			for (int i = 0; i < hourMarker.size() - 1; i++) {
				int start_index = intervals.indexOf(hourMarker.get(i) + ":00-" + hourMarker.get(i + 1) + ":00");

				// initial flow
				double intervalCumulativeFlow = inputLine.flows.get(start_index);

				if (!SchipholParameters.isTrainArrival(inputLine.origin)) {					
					// record count
					totalCounter += intervalCumulativeFlow;
					// adjust the flow for dt
					if (SchipholParameters.isNomad)	{
						pattern += "(" + (time2.get(i) - shiftedHourStart) + "," + intervalCumulativeFlow / 3600 + ")";
					} else {
						pattern += "(" + time2.get(i) + "," + intervalCumulativeFlow / 3600 + ")";
					}
				} else {
					double[] nSupply = SchipholParameters.getTrainSupply(inputLine.origin);
					double[] nDemand = new double[nSupply.length];

					int numOfTrainPassengers = (int)Math.round(intervalCumulativeFlow);
					
					// pattern
					if (numOfTrainPassengers > 1) {
						double[] eqRoulette = new double[nDemand.length];
						Arrays.fill(eqRoulette, 1.0);
						nDemand = NomadRandom.nDoubleRouletteCounter(numOfTrainPassengers, eqRoulette);
						
						// positive peak for 90 s per train
						// followed by a 0 peak that ends the flow after 90 s
						for (int j = 0; j < nSupply.length; ++j) {
							pattern += "(" + (time2.get(i)+(nSupply[j]*60.0)) + "," + nDemand[j] / SchipholParameters.aligtingInterval + ")";
							pattern += "(" + (time2.get(i)+(nSupply[j]*60.0)+SchipholParameters.aligtingInterval) + ",0)";
						}
	
					} else {
						pattern += "(" + time2.get(i) + ",0)";
						pattern += "(" + (time2.get(i) + SchipholParameters.aligtingInterval) + ",0)";				
					}
					
					totalCounter += numOfTrainPassengers;
				}

			}
			if(!SchipholParameters.isTrainArrival(inputLine.origin)){
				// this is 0 of the last interval
				if (SchipholParameters.isNomad) {
					// Relative to the walk-time shifted start, so the last point is 3600 times the
					// number of intervals.
					pattern += "(" + (time2.get(time2.size() - 1) - shiftedHourStart) + ",0)";
				} else {
					pattern += "(" + time2.get(time2.size() - 1) + ",0)";
				}
			}

		}
		demands.add(pattern);
		if (isCartProfile) {
			demands.add(patternCarRTaxi);
		}
		
		return new double[] { totalCounter, totalCounterCarRTaxi};		
	}

	/**
	 * just define the composition of this interval
	 * not attractors, but only type
	 * 
	 * @param line
	 * @param isCartProfile
	 * @param carRTaxiName
	 */
	private void makeComposition(SchipholODLine line, boolean isCartProfile, String carRTaxiName) {
		composition.add(line.patternName + " " + line.composition);
		
		if (activityTimeFraction > 0.0) {
			// The pattern names with suffixes must match the ones written in makeOrigins.
			composition.add(line.patternName + "_" + extraActivityName.substring(4) + " " + line.composition);
		}
	
		if (isCartProfile) {
			composition.add(line.patternName + "_" + carRTaxiName.substring(4) + " " + line.composition);
		} 
	}

	////////////////////////////////////////////////////////////////
	
	private void makeActivity(SchipholODLine inputLine, boolean isCartProfile, String carRTaxiName) {
		String act = "";
		for (String e : inputLine.activities) {
			act += " " + e;
		}
		activities.add(inputLine.patternName + act);

		if (activityTimeFraction > 0.0) {
			act = "";
			// The extra activity goes just before the final activity: [A, B, naarX] becomes [A, B,
			// extra, naarX]; the list always holds the final activity added in
			// assignObligatoryActivities.
			for (int i = 0; i < inputLine.activities.size() - 1; i++) {
				act += " " + inputLine.activities.get(i); 
			}
			
			act += " " + extraActivityName;
			
			act += " " + inputLine.activities.get(inputLine.activities.size()-1);
			
			activities.add(inputLine.patternName + "_" + extraActivityName.substring(4) + act);
		}


		
		if (isCartProfile) {

			act = "";
			for (int i = 0; i < inputLine.activities.size() - 1; i++) {
				act += " " + inputLine.activities.get(i); 
			}
			
			act += " " + carRTaxiName;
			
			act += " " + inputLine.activities.get(inputLine.activities.size()-1);
			
			activities.add(inputLine.patternName + "_" + carRTaxiName.substring(4) + act);
		}
	}

	/**
	 * Assign obligatory activities.
	 * @param inputLine
	 */
	private void assignObligatoryActivities(SchipholODLine inputLine) {
		String zoneActivity = "";
		
		int initialZone = -1;
		
		// final activity: the destination, or the origin for AH destinations (TA maps to TO)
		if (inputLine.destination.compareToIgnoreCase("AH1")==0 || inputLine.destination.compareToIgnoreCase("AH2")==0
				|| inputLine.destination.compareToIgnoreCase("AH3")==0 || inputLine.destination.compareToIgnoreCase("AH4")==0) {
			// For AH destinations the walk ends back at the origin, with TA mapped to TO.
			if (inputLine.origin.compareToIgnoreCase("TA")==0) {
				inputLine.activities.add("naarTO");
			} else {
	 			inputLine.activities.add("naar" + inputLine.origin);
			} 
		} else {
			inputLine.activities.add("naar" + inputLine.destination);
		}
		
		/////////////////
		// Obligatory activities
		/////////////////
		if (inputLine.flowType.compareToIgnoreCase("ingaande flow") == 0 && inputLine.purpose.compareToIgnoreCase("afhalers") == 0) {
			// Inserted at insertionIndex without advancing it, so activities inserted later land
			// before it and it stays just before the final activity.
			zoneActivity = "naar" + inputLine.destination;
			// rescale activity time
			inputLine.tAct -=  SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[4];
			
			// add the activity
			inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
		}

		// boolean for activity @ zones
		// passenger flow and F activity
		boolean isPassengerFlow = false;
		if (inputLine.purpose.compareToIgnoreCase("vertrekkende pax") == 0)
			isPassengerFlow = true;

		
		if (inputLine.flowType.compareToIgnoreCase("ingaande flow") == 0
			&& (inputLine.purpose.compareToIgnoreCase("wegbrengers") == 0
				|| inputLine.purpose.compareToIgnoreCase("afhalers") == 0)) {
			isPassengerFlow = true;
		}
		
		// F activity
		if(isPassengerFlow) {
			// Repeats until a zone of at least 0 is found; when the activity lists give none, a
			// zone from 1 to 4 is drawn.
			while (initialZone < 0) {
				initialZone = getInitialZone(inputLine);
	
				if (initialZone < 0) {
					initialZone=NomadRandom.nextIntFromTo(1, 4);				
				}
			}

			switch (initialZone) {
			case 1:
				zoneActivity = "naarFInfo1"; // naarF
				break;
			case 2:
				zoneActivity = "naarFInfo2";
				break;
			case 3:
				zoneActivity = "naarFInfo3";
				break;
			case 4:
				zoneActivity = "naarFInfo4";
				break;
			}

			// rescale activity time
			
			inputLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[0];
			
			// Each inserted activity appends its name without "naar" to patternName, so the name
			// lists the activity chain, e.g. "_FInfo2".
			inputLine.patternName += "_" + zoneActivity.substring(4);
			inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
			inputLine.insertionIndex++;
			
		}		
		
		// optional activities
		// info and koop
		boolean infoActivity=false;
		boolean buyActivity=false;
		// Only destinations starting with "SP" get info or buy activities; the destination needs
		// at least two characters.
		if(inputLine.destination.substring(0, 2).compareToIgnoreCase("SP")==0){
			double[] treshs=NomadRandom.ndoubleFromTo(2, 0.0, 1.0);
			// Each probability is compared with its own uniform draw, so info and buying are
			// chosen independently.
			infoActivity=SchipholParameters.nsInfo[SchipholParameters.getIndex(inputLine.purpose)]>treshs[0];
			buyActivity=SchipholParameters.nsKoop[SchipholParameters.getIndex(inputLine.purpose)]>treshs[1];
		}

		// Skipped once no activity time is left; earlier subtractions can make tAct negative.
		if (infoActivity && inputLine.tAct > 0.0) {
			zoneActivity = "naarNSInfo4";
			inputLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[1];
			
			inputLine.patternName += "_" + zoneActivity.substring(4);
			inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
			inputLine.insertionIndex++;			
		}
		
		if (buyActivity && inputLine.tAct > 0.0) {
			// if there is something to buy
			if (SchipholParameters.nsKoopM[SchipholParameters.getIndex(inputLine.purpose)] != 0.0) {
				// if the destination passenger wants to buy Magazines  
				if (SchipholParameters.nsKoopM[SchipholParameters.getIndex(inputLine.purpose)] >= NomadRandom.nextDoubleFromTo(0, 1.0)) {
					zoneActivity = "naarNSKoopM4";
					inputLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[2];
					
					inputLine.patternName += "_" + zoneActivity.substring(4);
					inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
					inputLine.insertionIndex++;
				// which is not Magazines
				} else if (inputLine.purpose.compareToIgnoreCase("aankomende pax") == 0) {
					// arriving passengers not buying magazines
					// -> 3/4 of them buy something else
					if (SchipholParameters.nskoopGroupAankomende > NomadRandom.nextDoubleFromTo(0, 1.0)) {
						zoneActivity = "naarNSKoopO4";
						inputLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
						
						inputLine.patternName += "_" + zoneActivity.substring(4);
						inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
						inputLine.insertionIndex++;
					}
				} else {
					zoneActivity = "naarNSKoopO4";
					inputLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
					
					inputLine.patternName += "_" + zoneActivity.substring(4);
					inputLine.activities.add(inputLine.insertionIndex, zoneActivity);
					inputLine.insertionIndex++;					
				}
			}			
		}
		
	}

	/**
	 * Assign non-obligatory activities, one per full decision interval of 600 s
	 * of remaining activity time.
	 * @param totalCounterODRemain 
	 * @param purposeCounterODCart 
	 * @param purposeCounterOD 
	 * @param inputLine
	 */
	private void assignNonObligatoryActivities(SchipholODLine inputLine, double[] purposeCounterOD, double[] purposeCounterODCart, double[] totalCounterODRemain) {

		// activityTimeFraction is a field read later by makeOrigins, makeComposition and
		// makeActivity, so this must run before them for the same row; rows of employees or
		// without time left get -1, meaning no extra pattern.
		double remainder = inputLine.tAct;
		// One decision interval is 600 s; tAct 1500 gives 2.5.
		activityTimeFraction = remainder / SchipholParameters.horecaWinkelZittenAverage;
		// if the time of activity is not null then
		if (inputLine.tAct > 0.0 && inputLine.purpose.compareToIgnoreCase("werknemers")!=0) {
			// not an employee and there is still something to perform

			extraActivityName = "";
			
			int nextActZone = -1;
			int initialZone = -1;
			boolean keepZoning = true;
			String nextAct = null;

		   	// Start from the last activity position as the output zone of the overall insertion
		    if(inputLine.insertionIndex-1 >= 0) {
		        initialZone = getCurrentZone(inputLine.activities.get(inputLine.insertionIndex-1));
		    }
		    // if the last activity is no sampled yet, use the origin zone
		    if(initialZone < 0 || initialZone == 4) {
		        initialZone = getCurrentZone("naar" + inputLine.origin);
		        // if the last activity is no sampled yet, use the destination zone
		        if((initialZone < 0) || initialZone == 4)
		            initialZone = getCurrentZone("naar" + inputLine.destination);
		    }
		    nextActZone = initialZone;
		    while (keepZoning) {
		        // Every full interval adds one activity: 1500 s gives two activities and a
		        // remainder of 300 s, whose fraction 0.5 ends the loop and picks the extra
		        // activity.
		        if (activityTimeFraction >= 1.0) {
		        	keepZoning = true;
		            nextAct = getNextActivityName(inputLine, nextActZone);

		            remainder -= SchipholParameters.horecaWinkelZittenAverage;

					inputLine.patternName += "_" + nextAct;
					inputLine.activities.add(inputLine.insertionIndex, "naar" + nextAct);
					inputLine.insertionIndex++;

		            activityTimeFraction = remainder / SchipholParameters.horecaWinkelZittenAverage;
	
		            // Invent the next act zone
					if (NomadRandom.nextDoubleFromTo(0, 1.0) < 0.9 && (inputLine.insertionIndex-1 >= 0)) {
						nextActZone = getCurrentZone(inputLine.activities.get(inputLine.insertionIndex-1));
		            } else {
		                nextActZone = NomadRandom.nextIntFromTo(1, 4);
		            }
		        } else {
		        	keepZoning = false;
		            // A remainder of exactly 0 s, e.g. tAct 1200, yields no extra activity.
		            if(activityTimeFraction > 0.0) {
		                extraActivityName = "naar" + getNextActivityName(inputLine, nextActZone);
		            }
		        }
		    }
				
		}
		else{activityTimeFraction = -1.0; }
	} 

/**
 * get the next transit activity name.
 * Shops and horeca are placed in zones 1 to 3, sitting in zones 1 to 4.
 * 
 * @param line
 * @param nextActZone
 * @return
 */
	private String getNextActivityName(SchipholODLine line, int nextActZone) {

		String actType = getNextActivityType(line.purpose);

		String nextAct = null;
		
		if (actType.compareToIgnoreCase("winkel") == 0) {
			// Travellers on cart rows who choose a shop are sent to horeca instead.
			if(line.isCart==false){
				// Shops and horeca exist only in zones 1 to 3, so zone 4 or an unknown zone is
				// replaced by a draw from 1 to 3.
				if(nextActZone == 4 || nextActZone < 0)
					nextActZone = NomadRandom.nextIntFromTo(1, 3);

				switch (nextActZone) {
				case 1:
					nextAct = "WI1";
					break;
				case 2:
					nextAct = "WI2";
					break;
				case 3:
					nextAct = "WI3";
					break;
				case 4:
				default:
					// do nothing
				}
				this.counterW++;
			} else
			{	
				if(nextActZone == 4 || nextActZone < 0)
					nextActZone = NomadRandom.nextIntFromTo(1, 3);

				switch (nextActZone) {
				case 1:
					nextAct = "HO1";
					break;
				case 2:
					nextAct = "HO2";
					break;
				case 3:
					nextAct = "HO3";
					break;
				case 4:
				default:
					// do nothing
				}
				this.counterH++;
			}
		} 
		// if is eating
		else
		if (actType.compareToIgnoreCase("horeca") == 0) {
			
			if(nextActZone == 4 || nextActZone < 0)
				nextActZone = NomadRandom.nextIntFromTo(1, 3);

			switch (nextActZone) {
			case 1:
				nextAct = "HO1";
				break;
			case 2:
				nextAct = "HO2";
				break;
			case 3:
				nextAct = "HO3";
				break;
			case 4:
			default:
				// do nothing
			}
			
			counterH++;
			
		} 
		// if is sitting
		else {
			
			// Sitting exists in all four zones, so only an unknown zone is redrawn.
			if(nextActZone < 0)
				nextActZone = NomadRandom.nextIntFromTo(1, 4);

			switch (nextActZone) {
			case 1://SI
				nextAct = "SI1";
				break;
			case 2:
				nextAct = "SI2";
				break;
			case 3:
				nextAct = "SI3";
				break;
			case 4:
				nextAct = "SI4";
				break;
			}
			this.counterZ++;
		}
		return nextAct;
	}

	/**
	 * get the next activity type. the decision is based on the visit
	 * probabilities of the given purpose
	 * 
	 * @param purpose
	 * @return
	 */
	private String getNextActivityType(String purpose) {
		int index = SchipholParameters.getIndex(purpose);
		
		double ph = SchipholParameters.horecabezoek[index];
		double  pw = SchipholParameters.winkelbezoek[index];
		double ps = SchipholParameters.zitten[index];
		double[] pdouble = { ph, pw, ps };
		String[] activityNames = { "horeca", "winkel", "zitten" };
		
		String nextMapNameType = NomadRandom.nDoubleStringRoulette(1, pdouble, activityNames)[0];
		return nextMapNameType;
	}



	/**
	 * Concept: return the same zone if in transit.
	 *  -1 means undefined
	 *  
	 *  If zone4 is entered then go to default 
	 *  
	 * @param inputLine
	 * @return
	 */
	private int getInitialZone(SchipholODLine inputLine) {
		int tempZone = -1;
		String activityName = null;

		// Zone from current activity (same zone preferred)
		if (inputLine.insertionIndex - 1 >= 0) {
			activityName = inputLine.activities.get(inputLine.insertionIndex - 1);
			tempZone = getCurrentZone(activityName);
		}
		
		// Zone from origin (terminal preferred)
		if (tempZone < 0 || tempZone == 4) {
			activityName = "naar" + inputLine.origin;
			tempZone = getCurrentZone(activityName);
		}

		// Zone from destination
		if (tempZone < 0 || tempZone == 4) {
			activityName = "naar" + inputLine.destination;
			tempZone = getCurrentZone(activityName);
		}
		return tempZone;
	}

	/**
	 * - using class variables there is the storage of the lists. - return a
	 * value form 1 to 4 based on the location of the current activity - if
	 * nothing is found then return -1
	 * 
	 * @param previousAct
	 * @return
	 */
	private int getCurrentZone(String previousAct) {
		// Names are compared case-insensitively and zones are searched from 1 to 4, so a name in
		// several lists gets the lowest zone.
		for (int i = 0; i < zone1.size(); i++)
			if (zone1.get(i).compareToIgnoreCase(previousAct) == 0)
				return 1;

		for (int i = 0; i < zone2.size(); i++)
			if (zone2.get(i).compareToIgnoreCase(previousAct) == 0)
				return 2;

		for (int i = 0; i < zone3.size(); i++)
			if (zone3.get(i).compareToIgnoreCase(previousAct) == 0)
				return 3;

		for (int i = 0; i < zone4.size(); i++)
			if (zone4.get(i).compareToIgnoreCase(previousAct) == 0)
				return 4;

		return -1;

	}

	/**
	 * Add an act2dest record for every activity of the row that has none yet.
	 * 
	 * @param inputLine
	 * @param isCartProfile
	 * @param carRTaxiName
	 */
	private void makeAct2dest(SchipholODLine inputLine, boolean isCartProfile, String carRTaxiName) {
		String searchSentence = null;
		int searchSentenceSpaceIndex = 0;
		
		boolean existing = false;

		// we have to identify the activity names which are only set in this current row
		// for the destination patterns
		for (String act : inputLine.activities) {
			// checksum for current activity name
			existing = false;
			
			// Records are keyed by their first word, so each activity name gets one record across
			// all rows.
			for (int j = 0; !existing && j < act2dest.size(); j++) {
			      // search sentence
	             searchSentence = act2dest.get(j);

	             // spot the space
	             searchSentenceSpaceIndex = searchSentence.indexOf(" ");

	             // if there is a space and the left side of the spot is equal to the current
	             // activity
	             if ( searchSentenceSpaceIndex > 0 && searchSentence.substring(0, searchSentenceSpaceIndex).compareToIgnoreCase(act) == 0 ) {
	                existing = true;
	             }
			}
			if (! existing ) {
				// place the nm6 string 
		         act2dest.add(act + " " + act.substring(4));
			}
		}
		
	}


	private void readZonesData(String zonesPath) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(zonesPath)));
			String buffer = null; // A line of input file
			
			// entries of one zone
			ArrayList<String> row = null;
			
			// The file must hold exactly four lines, zones 1 to 4; a missing line makes readLine
			// return null and trim throws.
			buffer = reader.readLine();
			row = ParsingUtils.eliminateOnlyOneSeparator(buffer.trim(), ";");
			SchipholNm6Main_Fractions.this.zone1.addAll(row);
			
			buffer = reader.readLine();
			row = ParsingUtils.eliminateOnlyOneSeparator(buffer.trim(), ";");
			SchipholNm6Main_Fractions.this.zone2.addAll(row);

			buffer = reader.readLine();
			row = ParsingUtils.eliminateOnlyOneSeparator(buffer.trim(), ";");
			SchipholNm6Main_Fractions.this.zone3.addAll(row);

			buffer = reader.readLine();
			row = ParsingUtils.eliminateOnlyOneSeparator(buffer.trim(), ";");
			SchipholNm6Main_Fractions.this.zone4.addAll(row);
			
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void readOriginsData(String originsPath) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(originsPath)));
			String buffer = null; // A line of input file
			
			// fields of one origin
			ArrayList<String> row = null;
			
			// skip the header
			buffer = reader.readLine();
			// read the first line
			buffer = reader.readLine();
			
			// The first line is a header; column 1 is the name and columns 2 to 5 form
			// "(a,b,c,d)", so both lists stay index-aligned.
			while (buffer != null) {
				row = ParsingUtils.eliminateOnlyOneSeparator(buffer.trim(), ";");
				
				// name
				originNames.add(row.get(1));
				// coordinates
				originCoordinates.add("("+row.get(2)+","+row.get(3)+","+row.get(4)+","+row.get(5)+")");
				
				buffer = reader.readLine();					
			}
			
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void exportNm6(String outputPath, String inputFile) {
		try {
			File ofile = new File(outputPath);
			BufferedWriter bw = new BufferedWriter(new FileWriter(ofile));

			bw.newLine();
			bw.write("; Automatic nm6 generation via the csv file:");
			bw.newLine();
			bw.write("; " + inputFile);
			bw.newLine();
			bw.newLine();
			bw.write("; (c)" + new Date().toString());
			bw.newLine();
			bw.newLine();

			// Sections are written in this order: parameters, origins, demands, composition,
			// activities, infrastructure; an existing file is replaced.
			writeLines(parameters, bw);
			bw.newLine();
			writeLines(origins, bw);
			bw.newLine();
			writeLines(demands, bw);
			bw.newLine();
			writeLines(composition, bw);
			bw.newLine();
			writeLines(activities, bw);
			bw.newLine();
			writeLines(infrastructureLines, bw);
			bw.newLine();

			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void writeLines(ArrayList<String> strings, BufferedWriter bw) throws IOException {
		for (String e : strings) {
			bw.write(e);
			bw.newLine();
		}
	}

	/**
	 * Read the matrix and record the correct string
	 * 
	 * @param matrixPathFileName OD matrix csv file
	 * @param matrixPathFileName2 walk time file
	 */
	private void readOdLines(String matrixPathFileName, String matrixPathFileName2) {
		FileReader mFReader = null;
		BufferedReader mReader = null;
		String buffer = null; // A line of input file
		
		// walk time values
		ArrayList<String> odx = null;

		try {

			//////////////////////////
			// Walk time line
			//////////////////////////
			mFReader = new FileReader(matrixPathFileName2);
			mReader = new BufferedReader(mFReader);
			buffer = mReader.readLine();
			mReader.close();
			mFReader = null;
			mReader = null;

			// The first line of the walk time file holds one value per OD row in file order.
			odx = ParsingUtils.eliminateOnlyOneSeparator(buffer, ";");

			//////////////////////////
			// OD matrix
			//////////////////////////
			mFReader = new FileReader(matrixPathFileName);
			mReader = new BufferedReader(mFReader);
			buffer = mReader.readLine();
			
			/// case for interval name buildup
			// drop the five leading header columns
			this.intervals = ParsingUtils.eliminateOnlyOneSeparator(buffer, ";");
			// The five leading header columns are dropped; the rest are interval labels and their
			// count is passed to each row.
			this.intervals.remove(0);
			this.intervals.remove(0);
			this.intervals.remove(0);
			this.intervals.remove(0);
			this.intervals.remove(0);
			
			int nIntervals = intervals.size();

			buffer = mReader.readLine();

			int c = -1;
			while (buffer != null) {
				buffer = buffer.trim();

				SchipholODLine line = new SchipholODLine(buffer, odx.get(c + 1), nIntervals);
				odLines.add(line);
				
				// with carts
				makeCartLine(line);
				buffer = mReader.readLine();
				c++;
			}
			mReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	private void makeCartLine(SchipholODLine line) {
		SchipholODLine carLine = null;

		// Arriving passengers are split 65/35 and departing ones 80/20 between this row and a row
		// with composition (0.0,0.0,1.0); the total flow stays the same.
		if (line.purpose.compareToIgnoreCase("aankomende pax") == 0) {			
			carLine = new SchipholODLine(line, "(0.0,0.0,1.0)");
			// str, composition
			adjustFlow(line, 0.65);
			adjustFlow(carLine, SchipholParameters.cartPercentagePa);
			// The cart row is appended right after its source row, so makePattern processes it as
			// well.
			odLines.add(carLine);
		}

		if (line.purpose.compareToIgnoreCase("vertrekkende pax") == 0) {			
			carLine = new SchipholODLine(line, "(0.0,0.0,1.0)");
			// str, composition
			adjustFlow(line, 0.80);
			adjustFlow(carLine, SchipholParameters.cartPercentagePv);
			odLines.add(carLine);
		}
	}

	private void adjustFlow(SchipholODLine line, double multiplicationFactor) {
		for (int i=0; i <line.flows.size(); i++) {
			line.flows.set(i, line.flows.get(i) * multiplicationFactor); 
		}
	}
	
	private void readInfrastructureLines(String fileName) {
		FileReader lineFReader = null;
		BufferedReader lineReader = null;
		String buffer = null; // A line of input file

		try {

			//////////////////////////
			// Line segment
			//////////////////////////
			lineFReader = new FileReader(fileName);
			lineReader = new BufferedReader(lineFReader);

			buffer = lineReader.readLine();
			
			while (buffer != null) {
				buffer = buffer.trim();
				infrastructureLines.add(buffer);
				
				buffer = lineReader.readLine();
			}
			lineReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
