/*
 * Generates a pedestrian-simulation scenario file in the nm6 section layout for a train stop at
 * one station. The output holds parameter, area, graphics, runtime, origin, demand, time-window,
 * composition, activity and destination sections, followed by lines copied from an infrastructure
 * file. start() fixes the scenario settings. initArrays builds the door list, the per-door demand
 * splits and the absolute event times, and initStations adds the exits, TBT targets and origin
 * lines for the chosen station. initNm6Headers puts a header at the head of each section list, and
 * makePattern appends the passenger rows. All steps share the instance's lists and time arrays, so
 * they depend on the call order in start(); exportNm6 finally writes every list to disk.
 */
package nl.tudelft.pedestrians.io.nm6.hiSpeed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nl.tudelft.pedestrians.utils.NomadRandom;

public class HiSpeedMain {
	
	
	/**
	 * Static, so it is shared by every instance; initArrays replaces it with an empty list, and
	 * readInfrastructureLines appends the lines that exportNm6 writes last.
	 */
	private static ArrayList<String> infrastructureLines;
	
	/** interval lengths in seconds, accumulated into times_S_F1_F2_TA_F3_TD **/
	double start = 0;  		// t=0 seconds
	double firstFlow_S = 0; // first flow starts at t=0
	double secondFlow_S = 300; // second flow starts at t=5min
	double trainArrives = 180; // train arrives at t=8min
	double thirdFlow_S = 60;   // third flow starts 1 min after trainArrives
	double trainDeparts = 60;  // Train departs at t = 2 min after trainArrives
	
	/**
	 * Each entry is a gap after the previous event, so the values 0, 0, 300, 180, 60 and 60 become
	 * the absolute times 0, 0, 300, 480, 540 and 600 seconds.
	 */
	protected double[] intervals_S_F1_F2_TA_F3_TD = {start, 
										    		firstFlow_S,
										    		secondFlow_S,
										    		trainArrives,
										    		thirdFlow_S,
										    		trainDeparts}; //begin FLOW1 FLOW2 TRAIN_ARRIVAL_STOP BOARDING TRAIN_DEPARTURE
	
	/**
	 * Absolute seconds indexed in the order of the name: index 1 opens every flow window, index 3
	 * starts alighting, and index 5 is the simulation end and the close of each waiting window.
	 */
	protected int[] times_S_F1_F2_TA_F3_TD;
	
	/**
	 * Each section list holds its header from initNm6Headers followed by the rows added by the
	 * make methods; initArrays replaces all of these lists, which drops any header or row already
	 * added.
	 */
	protected ArrayList<String> parameters = new ArrayList<String>();
	protected ArrayList<String> area = new ArrayList<String>();
	protected ArrayList<String> init = new ArrayList<String>();
	protected ArrayList<String> graphics = new ArrayList<String>();
	protected ArrayList<String> runtime = new ArrayList<String>();
	
	protected ArrayList<String> origins = new ArrayList<String>();
	protected ArrayList<String> demands = new ArrayList<String>();
	protected ArrayList<String> composition = new ArrayList<String>();
	protected ArrayList<String> desttimes = new ArrayList<String>();
	
	protected ArrayList<String> activities = new ArrayList<String>();
	protected ArrayList<String> act2dest = new ArrayList<String>();
	
	/**
	 * Exit names, indexed like originsCoordinatesBoarding and originsPercentagesAlighting; every
	 * exit gets its own NS and boarding patterns and is a destination of to_O.
	 */
	protected ArrayList<String> exits = new ArrayList<String>();
	/**
	 * Targets listed under to_TBT; tbtsSamen fills to_TBT_SAMEN.
	 */
	protected ArrayList<String> tbts = new ArrayList<String>();
	protected ArrayList<String> tbtsSamen = new ArrayList<String>();
	
	/** train doors and their demands **/
	protected ArrayList<String> doors = new ArrayList<String>();
	/**
	 * Total passengers per door in doors order; initArrays splits them by boarding and alighting,
	 * e.g. 48 at M1 gives 24 boarding and 9.6 alighting.
	 */
	protected ArrayList<Double> doorsDemands = new ArrayList<Double>();
	protected ArrayList<Double> doorsDemandsAlighting = new ArrayList<Double>();
	protected ArrayList<Double> doorsDemandsBoarding = new ArrayList<Double>();
	
	/**
	 * Filled by makeDemands in door order and read by makeDestTimes as the opening of each door's
	 * waiting window.
	 */
	protected ArrayList<Integer> doorsEndOfAlightingTimes = new ArrayList<Integer>();
	
	/**
	 * Boarding lines, one per exit and already in parentheses; originsCoordinatesAlighting needs
	 * one line per door, indexed like doors.
	 */
	protected ArrayList<String> originsCoordinatesBoarding = new ArrayList<String>();
	protected  ArrayList<Double> originsPercentagesAlighting = new ArrayList<Double>();
	protected ArrayList<String> originsCoordinatesAlighting = new ArrayList<String>();
	
	/**
	 * Window boundaries, [0, 300, 540, 600] with the current intervals, and the share of each
	 * door's boarding demand in the three windows between them.
	 */
	protected int[] flowIntervalTimes;
	protected double[] flowIntervalsPercentages;

	/**
	 * Fractions of each door's demand that board or alight; a value of 0 drops that pattern type
	 * from every section.
	 */
	double boarding;
	double alighting;

	String station;
	String simType;
	/**
	 * Persons per second through one door; a door's alighting time is its alighting demand divided
	 * by this.
	 */
	private double doorsCapacity;
	
	/**
	 * Share of boarding demand that goes via to_TBT; the rest walks straight to the door's waiting
	 * area.
	 */
	private double tbtUse;

	/**
	 * Share of TBT users sent to the SAMEN targets instead; any value above 0 adds SAMEN patterns
	 * and a to_TBT_SAMEN route.
	 */
	private double samenreis;

	
	/**
	 * Passengers spread over the whole flow period for the NS patterns; 0 omits every NS row, and
	 * only the SHL branch sets it higher.
	 */
	private int nsPax;
	
	public static void main(String[] args) {
		new HiSpeedMain().start();
	}
	
	/**
	 * Boarding and alighting are set before initArrays runs, because initArrays splits the door
	 * demands with them.
	 */
	private void start(){
		// Receives the current time in milliseconds narrowed to int, so the value differs between
		// runs.
		NomadRandom.start((int) new Date().getTime());
		
		doorsCapacity = 1; /** [persons/second] **/
		
		station = "SHL";
		simType = "0";
		
		tbtUse = 0.7;
		boarding = 0.5;
		alighting = 0.2;
		samenreis = 0.2;
		
		String resultsPathNm6 = "F:\\D\\USER\\PHD\\projects\\HiSpeed\\secondScenarios\\nm6\\"+station+"\\";
		// Output name joins station and simType with an underscore, e.g. SHL_0.nm6 in the station
		// folder.
		String nm6 = resultsPathNm6+station+"_"+simType+".nm6";
		
		String fileSourceInfrastructure = null;
		// simType 2a or 2b, in any case, selects its own infrastructure variant; every other
		// value, including 0 and 4a, uses the default file.
		if (simType.compareToIgnoreCase("2a") == 0){
			fileSourceInfrastructure = "F:\\D\\USER\\PHD\\projects\\HiSpeed\\secondScenarios\\nm6\\"+station+"\\infrastructures2a.dat";
		} else if(simType.compareToIgnoreCase("2b") == 0){
			fileSourceInfrastructure = "F:\\D\\USER\\PHD\\projects\\HiSpeed\\secondScenarios\\nm6\\"+station+"\\infrastructures2b.dat";
		} else {
			fileSourceInfrastructure = "F:\\D\\USER\\PHD\\projects\\HiSpeed\\secondScenarios\\nm6\\"+station+"\\infrastructures.dat";
		}
		
		initArrays();
		initStations();
		initNm6Headers();
		makePattern();
		readInfrastructureLines(fileSourceInfrastructure);
		
		exportNm6(nm6);
	}
	
	/**
	 * Each branch compares station by reference with a literal, so station must hold that same
	 * interned literal. An unmatched name leaves exits, tbts and originsCoordinatesAlighting
	 * empty, and makeOrigins then throws on the first door when alighting is not 0.
	 */
	private void initStations(){
		originsCoordinatesBoarding = new ArrayList<String>();
		originsPercentagesAlighting = new ArrayList<Double>();
		originsCoordinatesAlighting = new ArrayList<String>();
		nsPax = 0;
		
		if (station == "ASD"){
			// The capacities passed here only presize the lists, which grow as needed, so this
			// branch ends with three exits and six TBT names.
			exits = new ArrayList<String>(4);
			exits.add("O1");
			exits.add("O2");
			exits.add("O3");
			
			tbts = new ArrayList<String>(3);
			tbts.add("TBT_1");
			tbts.add("TBT_2");
			tbts.add("TBT_3");
			tbts.add("TBT_4");
			tbts.add("TBT_5");
			tbts.add("TBT_6");
			tbtsSamen = new ArrayList<String>(1);
			tbtsSamen.add("TBT_2_SAMEN");
			
			originsCoordinatesBoarding.add("(116.94,24.74,116.99,20.56)");
			originsCoordinatesBoarding.add("(141.94,24.99,141.96,22.3)");
			originsCoordinatesBoarding.add("(202.46,25.04,202.48,23.01)");
		
			
			originsPercentagesAlighting.add(0.8);
			originsPercentagesAlighting.add(0.1);
			originsPercentagesAlighting.add(0.1);
			// Twelve lines, one per door in doors order.
			originsCoordinatesAlighting.add("20.23,15.15,19.03,15.07");
			originsCoordinatesAlighting.add("39.69,15.53,38.49,15.53");
			originsCoordinatesAlighting.add("62.21,15.74,61.01,15.74");
			originsCoordinatesAlighting.add("64.61,15.76,63.41,15.76");
			originsCoordinatesAlighting.add("86.98,15.97,85.78,15.97");
			originsCoordinatesAlighting.add("112.54,16.42,110.94,16.39");
			originsCoordinatesAlighting.add("114.94,16.43,113.35,16.41");
			originsCoordinatesAlighting.add("139.63,16.67,138.43,16.66");
			originsCoordinatesAlighting.add("162.38,16.68,161.19,16.67");
			originsCoordinatesAlighting.add("164.79,16.71,163.59,16.69");
			originsCoordinatesAlighting.add("187.53,16.92,186.33,16.91");
			originsCoordinatesAlighting.add("207.14,17.31,205.54,17.3");
		}
		if (station == "SHL"){
			// SHL is the only station with NS passengers; its four exit shares 0.35, 0.35, 0.20
			// and 0.10 sum to 1.
			nsPax = 350;
			
			exits = new ArrayList<String>(4);
			exits.add("O1");
			exits.add("O2");
			exits.add("O3");
			exits.add("O4");
			
			tbts = new ArrayList<String>(6);
			tbts.add("TBT_2");
			tbts.add("TBT_4");
			tbts.add("TBT_1");
			tbts.add("TBT_3");
			tbts.add("TBT_5");
			tbts.add("TBT_6");
					
			tbtsSamen = new ArrayList<String>(1);
			tbtsSamen.add("TBT_3_SAMEN");
			
			originsCoordinatesBoarding.add("(23.08,14.69,23.15,13.18)");
			originsCoordinatesBoarding.add("(59.34,13.74,59.39,12.28)");
			originsCoordinatesBoarding.add("(150.31,16.05,150.4,14.57)");
			originsCoordinatesBoarding.add("(114.39,17.09,114.49,15.61)");
			originsPercentagesAlighting.add(0.35);
			originsPercentagesAlighting.add(0.35);
			originsPercentagesAlighting.add(0.20);
			originsPercentagesAlighting.add(0.10);
			
			originsCoordinatesAlighting.add("40.3,6.36,41.5,6.4");
			originsCoordinatesAlighting.add("59.81,6.88,61.01,6.91");
			originsCoordinatesAlighting.add("82.59,7.52,83.79,7.56");
			originsCoordinatesAlighting.add("84.99,7.59,86.19,7.62");
			originsCoordinatesAlighting.add("107.41,8.22,108.61,8.27");
			originsCoordinatesAlighting.add("132.67,8.94,134.47,8.99");
			originsCoordinatesAlighting.add("135.07,9.01,136.87,9.06");
			originsCoordinatesAlighting.add("160.15,9.71,161.35,9.75");
			originsCoordinatesAlighting.add("182.98,10.36,184.17,10.39");
			originsCoordinatesAlighting.add("185.37,10.42,186.57,10.46");
			originsCoordinatesAlighting.add("208.09,11.06,209.29,11.09");
			originsCoordinatesAlighting.add("227.34,11.6,228.54,11.63");
		}
		// RTD has three exits with shares 0.425, 0.425 and 0.15, four TBT targets and no NS
		// passengers.
		if (station == "RTD"){
			
			exits = new ArrayList<String>(3);
			exits.add("O1");
			exits.add("O2");
			exits.add("O3");
			
			tbts = new ArrayList<String>(5);
			tbts.add("TBT_2");
			tbts.add("TBT_1");
			tbts.add("TBT_3");
			tbts.add("TBT_5");
			
			tbtsSamen = new ArrayList<String>(1);
			tbtsSamen.add("TBT_3_SAMEN");
			
			originsCoordinatesBoarding.add("(155.05,14.64,155.01,9.57)");
			originsCoordinatesBoarding.add("(184.72,13.36,184.7,10.36)");
			originsCoordinatesBoarding.add("(86.57,14.2,86.67,11.29)");
					
			originsPercentagesAlighting.add(0.425);
			originsPercentagesAlighting.add(0.425);
			originsPercentagesAlighting.add(0.15);

			originsCoordinatesAlighting.add("39.57,18.63,40.77,18.62");
			originsCoordinatesAlighting.add("59.02,18.52,60.22,18.51");
			originsCoordinatesAlighting.add("81.54,18.31,82.74,18.31");
			originsCoordinatesAlighting.add("83.94,18.32,85.14,18.31");
			originsCoordinatesAlighting.add("106.84,18.14,108.04,18.13");
			originsCoordinatesAlighting.add("131.72,18.02,133.22,18.02");
			originsCoordinatesAlighting.add("134.12,18.0,135.62,18.0");
			originsCoordinatesAlighting.add("159.37,17.78,160.57,17.77");
			originsCoordinatesAlighting.add("182.17,17.62,183.37,17.61");
			originsCoordinatesAlighting.add("184.57,17.6,185.77,17.6");
			originsCoordinatesAlighting.add("207.06,17.45,208.26,17.45");
			
			originsCoordinatesAlighting.add("227.59,17.3,228.79,17.3");
		}
	}
	
	/**
	 * makeDemands must come before makeDestTimes because it fills doorsEndOfAlightingTimes;
	 * totalAmount is the rounded passenger count that makeDemands returns.
	 */
	private void makePattern(){
		double totalAmount = 0.0;
		
		makeOrigins();
		totalAmount += makeDemands();
		makeDestTimes();
		makeComposition();
		makeActivity();
		
		makeAct2dest();
		
		System.out.println("totalAmount: "+totalAmount);
	}
	
	/**
	 * With NS passengers, NS opens 10 s after the end time (610) and stays open until 999999999.
	 * Each W_ window runs from that door's end of alighting to the end time, e.g. W_M1 (490,600)
	 * at SHL.
	 */
	private void makeDestTimes(){
		String temp = "";
		
		if (nsPax > 0){
			desttimes.add(temp);
			temp = "NS     (";
			temp += (times_S_F1_F2_TA_F3_TD[5] +10); 
			temp += ",";
					
			temp += 999999999;
			temp += ")";
			desttimes.add(temp);
		}

		desttimes.add("");
		
		if (simType.compareToIgnoreCase("4a")!=0){
			for (int i = 0; i< doors.size(); i++){
				temp = "W_";
				temp += doors.get(i);
				temp += "     (";
				temp += doorsEndOfAlightingTimes.get(i);
				temp += "," ;			
				temp += times_S_F1_F2_TA_F3_TD[5];
				temp += ")" ;
			
				desttimes.add(temp);
			}
		} else {
			/** In scenario 4a the waiting windows are shifted by the end of alighting **/
			for (int i = 0; i< doors.size(); i++){
				temp = "W_";
				temp += doors.get(i);
				temp += "     (";
				// Doubling the start and adding the end of alighting to the end time turns 490
				// into (980,1090).
				temp += (2*doorsEndOfAlightingTimes.get(i));
				temp += "," ;			
				temp += (doorsEndOfAlightingTimes.get(i) + times_S_F1_F2_TA_F3_TD[5]);
				temp += ")" ;

				desttimes.add(temp);
			}
		}
	}

	/**
	 * Each row names its routes in visiting order (to_TBT or to_TBT_SAMEN, then to_W_door, then
	 * to_door), so these names must match makeAct2dest. The pattern names and their order are the
	 * same as in makeOrigins, makeDemands and makeComposition.
	 */
	private void makeActivity(){	
		String temp = "";
		activities.add(temp);
		if (nsPax > 0){
			for (int i = 0; i<exits.size(); i++){
				temp = "NSPAX_";
				temp += exits.get(i);
				temp += "_NS (0,255,0) ";
				
				temp +=" to_NS";
				activities.add(temp); 
			}
			activities.add("");
		}
		
		for (int i = 0; i<doors.size(); i++){
			activities.add("");
			if (alighting != 0){
				temp = "ALIGHT_";
				temp += doors.get(i);			
				temp += " (255,0,0) to_O";
				
				activities.add(temp);
			}
			if (boarding != 0){
				for (int e = 0; e<exits.size(); e++){
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_";
					temp += doors.get(i);
					temp += " (0,255,0) to_W_";
					temp += doors.get(i);
					temp += " to_";
					temp += doors.get(i);
					
					activities.add(temp);	
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_TBT_";
					temp += doors.get(i);
					temp += " (0,255,0) to_TBT  to_W_";
					temp += doors.get(i);
					temp += " to_";
					temp += doors.get(i);
					
					activities.add(temp);
					
					if (samenreis > 0){
						temp = "BOARD_";
						temp += exits.get(e);
						temp += "_TBT_SAMEN_";
						temp += doors.get(i);
						temp += " (0,255,0) to_TBT_SAMEN  to_W_";
						temp += doors.get(i);
						temp += " to_";
						temp += doors.get(i);
						
						activities.add(temp);
					}
								
				}	
			}
		}
	}
	
	/**
	 * Every pattern gets the split (0.5,0.5), one share for each of the two groups in
	 * [parameters], under the same conditions as makeActivity.
	 */
	private void makeComposition(){
		String temp = "";
		
		composition.add(temp);
		if (nsPax > 0){
			for (int i = 0; i<exits.size(); i++){
				temp = "NSPAX_";
				temp += exits.get(i);
				temp += "_NS";
				temp += "  (0.5,0.5)";
				
				composition.add(temp);
			}
			composition.add("");
		}
		
		for (int i = 0; i<doors.size(); i++){
			composition.add("");
			if (alighting != 0){
				temp = "ALIGHT_";
				temp += doors.get(i);			
				temp += "         (0.5,0.5)";
				
				composition.add(temp);
			}
			if (boarding != 0){
				for (int e = 0; e<exits.size(); e++){
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_";
					temp += doors.get(i);
					
					temp += "          (0.5,0.5)";
	
					composition.add(temp);
					
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_TBT_";
					temp += doors.get(i);
					
					temp += "      (0.5,0.5)";
					
					composition.add(temp);
					
					if (samenreis > 0){
						temp = "BOARD_";
						temp += exits.get(e);
						temp += "_TBT_SAMEN_";
						temp += doors.get(i);
						
						temp += "(0.5,0.5)";
	
						composition.add(temp);
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns a rounded count of the passengers the rows generate, which makePattern prints. It
	 * also appends one end-of-alighting time per door, so it should run only once per fresh list.
	 */
	private double makeDemands(){
		double counterDemands = 0.0; //used to count the total demand generated...
		
		System.out.println("nsPax: "+nsPax);
		
		String temp = "";

		demands.add(temp);
		if (nsPax > 0){
			// For SHL the rate is 350/(600 - 0) ≈ 0.583 per second. Every exit's row gets this
			// same rate, while the counter credits each row with an exits-th share:
			// round(0.583*600/4) = 88, so four exits add 352.
			double rateNSPax = (double)nsPax/(times_S_F1_F2_TA_F3_TD[5] - times_S_F1_F2_TA_F3_TD[1]);
			for (int i = 0; i<exits.size(); i++){
				temp = "NSPAX_";
				temp += exits.get(i);
				temp += "_NS";
								
				temp += "(";
				temp += times_S_F1_F2_TA_F3_TD[1]; 
				temp += ",";				
				temp += rateNSPax;
				temp += ") (";
				
				temp += times_S_F1_F2_TA_F3_TD[5];
				temp += ",0)" ;
				
				demands.add(temp);
				counterDemands += (double) (Math.round(rateNSPax*(times_S_F1_F2_TA_F3_TD[5] - times_S_F1_F2_TA_F3_TD[1])/(exits.size()))); 
			}
			demands.add("");
		}
		System.out.println("NSPAX: "+counterDemands);
		
		for (int i = 0; i<doors.size(); i++){
			demands.add("");
			
			if (alighting != 0){
				// The door's alighting demand leaves at doorsCapacity, rounded to whole seconds:
				// for M1, 480 + 9.6/1 = 489.6 rounds to 490.
				doorsEndOfAlightingTimes.add(i,(int) Math.round(times_S_F1_F2_TA_F3_TD[3] +
														doorsDemandsAlighting.get(i)/doorsCapacity));
				
				temp = "ALIGHT_";
				temp += doors.get(i);
				
				temp += "(";
				temp += times_S_F1_F2_TA_F3_TD[3]; 
				temp += ",1)" ;
				
				temp += " (";
				temp += doorsEndOfAlightingTimes.get(i);
				temp += ",0)" ;				
				
				demands.add(temp);
				// The row runs at rate 1 from arrival until that end, so the counter adds the
				// duration, 10 for M1.
				counterDemands += (double) (doorsEndOfAlightingTimes.get(i) - times_S_F1_F2_TA_F3_TD[3]);
			} else {
				// Without alighting the time is the arrival time, so makeDestTimes still finds one
				// entry per door.
				doorsEndOfAlightingTimes.add(i,times_S_F1_F2_TA_F3_TD[3]);
			}
	
			
			if (boarding != 0){
				// Each window's rate is its share of the door's boarding demand divided by its
				// length; for M1 (24 boarding) this gives 24*0.25/300 = 0.02, 24*0.70/240 = 0.07
				// and 24*0.05/60 = 0.02. Boundaries must be strictly increasing, or the division
				// gives an infinite or NaN rate.
				double[] flowIntervalDemands = new double[flowIntervalTimes.length]; 
				for (int k = 0; k < flowIntervalTimes.length-1; k++){
					flowIntervalDemands[k] = (doorsDemandsBoarding.get(i) * flowIntervalsPercentages[k])/
							(flowIntervalTimes[k+1] - flowIntervalTimes[k]);
				}
				// The last boundary gets rate 0, so demand stops at the end time.
				flowIntervalDemands[flowIntervalTimes.length-1] = 0.0;
				
				// The door's rate is split over up to three rows by 1 - tbtUse, tbtUse*(1 -
				// samenreis) and tbtUse*samenreis, which sum to 1 (0.3, 0.56 and 0.14 here); every
				// exit repeats these rates.
				for (int e = 0; e<exits.size(); e++){
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_";
					temp += doors.get(i);
					
					for (int t = 0; t<flowIntervalTimes.length; t++){
						temp += " (";
						
						temp += flowIntervalTimes[t];
						temp += ",";
						temp += flowIntervalDemands[t]*(1 - tbtUse);
						temp += ")";
						
						// Only points with a window after them count, each adding its rounded row
						// share divided by the number of exits.
						if (t+1 < flowIntervalTimes.length){
							counterDemands += (Math.round(flowIntervalDemands[t]*(1 - tbtUse)*
									(flowIntervalTimes[t+1] - flowIntervalTimes[t])/exits.size())); 
						}
					}
					
					demands.add(temp);
					
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_TBT_";
					temp += doors.get(i);
					
					for (int t = 0; t<flowIntervalTimes.length; t++){
						temp += " (";
						
						temp += flowIntervalTimes[t];
						temp += ",";
						temp += flowIntervalDemands[t]*tbtUse*(1 - samenreis);
						temp += ")";
						
						if (t+1 < flowIntervalTimes.length){
							counterDemands += (Math.round(flowIntervalDemands[t]*(tbtUse*(1 - samenreis)) *
									(flowIntervalTimes[t+1] - flowIntervalTimes[t])/exits.size())); 
						}
					}
					
					demands.add(temp);
					
					if (samenreis > 0){
						temp = "BOARD_";
						temp += exits.get(e);
						temp += "_TBT_SAMEN_";
						temp += doors.get(i);
						
						for (int t = 0; t<flowIntervalTimes.length; t++){
							temp += " (";
							
							temp += flowIntervalTimes[t];
							temp += ",";
							temp += flowIntervalDemands[t]*tbtUse*samenreis;
							temp += ")";
							
							if (t+1 < flowIntervalTimes.length){
								counterDemands += (Math.round(flowIntervalDemands[t]*(tbtUse*samenreis) * 
										(flowIntervalTimes[t+1] - flowIntervalTimes[t])/exits.size())); 
							}
						}
						
						demands.add(temp);
					}
				}
			}
			
		}
		
		return counterDemands;
	}
	
	/**
	 * NS and boarding rows take the exit's share and its boarding line, and alighting rows take
	 * share 1 and the door's line. A list indexed by exit that is shorter than exits, or fewer
	 * alighting lines than doors, makes get throw IndexOutOfBoundsException.
	 */
	private void makeOrigins(){
		String temp = "";
		
		origins.add(temp);
		if (nsPax > 0){
			for (int i = 0; i<exits.size(); i++){
				temp = "NSPAX_";
				temp += exits.get(i);
				temp += "_NS";
				temp += " (";
				temp += originsPercentagesAlighting.get(i);
				// Colour (214,214,214) and group flag 0 fill the color and grp columns of the
				// [origins] header.
				temp += ")(214,214,214) 0 (";
				temp += originsCoordinatesBoarding.get(i);
				temp += ")";
				
				origins.add(temp);
			}
			origins.add("");
		}
		
		for (int i = 0; i<doors.size(); i++){
			origins.add("");
			if (alighting != 0){
				temp = "ALIGHT_";
				temp += doors.get(i);
				temp += " (1)(214,214,214) 0 (";
				temp += originsCoordinatesAlighting.get(i);
				temp += ")";
				
				origins.add(temp);		
				origins.add("");
			}
			if (boarding != 0){
				for (int e = 0; e<exits.size(); e++){
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_";
					temp += doors.get(i);
					temp += " (";
					temp += originsPercentagesAlighting.get(e);
					temp += ")(214,214,214) 0 (";
					temp += originsCoordinatesBoarding.get(e);
					temp += ")";
					
					origins.add(temp);	
					
					temp = "BOARD_";
					temp += exits.get(e);
					temp += "_TBT_";
					temp += doors.get(i);
					temp += " (";
					temp += originsPercentagesAlighting.get(e);
					temp += ")(214,214,214) 0 (";
					temp += originsCoordinatesBoarding.get(e);
					temp += ")";
					
					origins.add(temp);
					
					if (samenreis > 0){
						temp = "BOARD_";
						temp += exits.get(e);
						temp += "_TBT_SAMEN_";
						temp += doors.get(i);
						temp += " (";
						temp += originsPercentagesAlighting.get(e);
						temp += ")(214,214,214) 0 (";
						temp += originsCoordinatesBoarding.get(e);
						temp += ")";
				
						origins.add(temp);
					}
					
				}
				origins.add("");
			}
		}
	}
	
	/**
	 * Defines every route the activity rows name: to_NS, to_TBT over all tbts, to_TBT_SAMEN over
	 * tbtsSamen, to_O over all exits, and for each door a route to the door and one to its W_
	 * area, whose time windows come from makeDestTimes.
	 */
	private void makeAct2dest(){
		
		String temp = "";
		
		if (nsPax > 0){
			act2dest.add(temp);
			temp = "to_NS";
			temp += " randomwaiting";
			temp += " global";
			temp += " (0,255,0) NS \tM1";
			
			act2dest.add(temp);
		}
		
		
		act2dest.add("");
		temp = "to_TBT";
		temp += " simplestatic";
		temp += " local";
		temp += " (128,128,0) ";
		
		for (int i = 0; i<tbts.size(); i++){	
			temp +=" ";
			temp += tbts.get(i);
		}	
			
		act2dest.add(temp);
		
		act2dest.add("");
		if (samenreis > 0){
			temp = "to_TBT_SAMEN";
			temp += " simplestatic";
			temp += " local";
			temp += " (128,128,0) ";
			
			for (int i = 0; i<tbtsSamen.size(); i++){	
				temp +=" ";
				temp += tbtsSamen.get(i);
			}	
				
			act2dest.add(temp);
			
			act2dest.add("");
		}
		
		if (alighting != 0){
			temp = "to_O";
			temp += " simplestatic";
			temp += " local";
			temp += " (128,0,128) ";
			
			for (int i = 0; i<exits.size(); i++){
				temp += " ";
				temp += exits.get(i);			
			}	
			
			act2dest.add(temp);
			
			act2dest.add("");
		}
		
		if (boarding != 0){
			for (int i = 0; i<doors.size(); i++){
				temp = "to_";
				temp += doors.get(i);
				temp += " simplestatic";
				temp += " global";
				temp += " (0,0,255) ";
			
				temp += doors.get(i);
				
				act2dest.add(temp);	
			
				temp = "to_W_";
				temp += doors.get(i);
				temp += " randomwaiting";
				temp += " global";
				temp += " (0,0,255) W_";
				
				temp += doors.get(i);
			
				act2dest.add(temp);
				
				act2dest.add("");
			}
		}
	}
	
	
	/**
	 * Reads the end time for t_end, so initArrays must run first, and it must run before
	 * makePattern so that each header comes before its rows.
	 */
	public void initNm6Headers(){
		
		//[parameters]          
		parameters.add("[parameters]");
		parameters.add("; Parameters describing pedestrian behaviour per type of pedestrian");
		parameters.add(";groupname age gender purpose rmin rmax  v0   s0   tau   A0  R0   AW  RW   k0  kap  w1 w2 noise dA0  R1  gamma P0  c0min c0plus");
		// Two groups; every composition row gives one share for each, in this order.
		parameters.add("women\t  0   m      c      0.20 0.25 1.34 0.26  0.25  20 0.16  20 0.16 15000 300 1  1  0.001 12.5 1.6 1000  0.04 0.95  0.9  (0,0,255) ");			
		parameters.add("men  \t  0   m      c      0.22 0.29 1.34 0.26  0.25  20 0.16  20 0.16 15000 300 1  1  0.001 12.5 1.6 1000  0.04 0.95  0.9 (255,0,255) ");			
			
		
		//[area]
		area.add("[area]");
		area.add("; Name area discretisation (routechoice)");
		area.add("; string (L1,L2) (N1,N2)");
		area.add(" dummy (1, 1)  (4, 4) ");
			
		// [graphics]
		graphics.add("[graphics]");
		graphics.add(";screensize zoom anim_name Tshow background showfield arrows");
		graphics.add(";(xsize,ysize) (x1,y1) (x2,y2) string float string byte byte");
		graphics.add("(750,250)      (0,0)   (15,5)  0 0.2 0 0 0 0 0 0 0 0 1");
			
		// [runtime]
		runtime.add("[runtime]");
		runtime.add(";t_end \t   dt \t tupdate fresp  errmin recomp equi  derrmin\t iter0 \tmeandensfile");
		// t_end is the end time, 600 s with the current intervals, followed by a 0.1 time step.
		runtime.add(times_S_F1_F2_TA_F3_TD[5] + " \t0.1 \t 9999 \t 0.5   1e-6 \t 0 \t    0 \t 2e-10  \t2 \t     0");
		
		//[init]
		init.add("[init]");
		init.add(";nstart creation area");
		init.add(";n mintime maxtime (x1,y1)   (x2,y2)");
			
			
		// [origins]
		origins.add("[origins]");
		origins.add(";pattern_Name demands color grp orig_line1 orig_line2 ... orig_linen");
		origins.add(";string           (d1,...,dn)           (r,g,b)   bool (x1,y1,x2,y2) ... (x1,y1,x2,y2)");
			
		//[demands]
		demands.add("[demands]  ");
		demands.add(";name_pattern demands (time, percent of origin demands)");
		demands.add(";string (t1,p1) (t2,p2) ... (tn,pn)");
		
		//[composition]
		composition.add("[composition]            ");
		composition.add(";pattern composition");
		composition.add(";string (pgroup1, pgroup2, ..., pgroupn)");
		
		//[desttimes]
		desttimes.add("[desttimes]");
		desttimes.add(";name_dest (start and end times)");
		desttimes.add(";string   (sTime1,eTime1)(sTime2,eTime2)...(sTimeN,eTimeN)");
			
		//[activities]
		activities.add("[activities]");
		activities.add(";activity pattern");
		activities.add(";name_pattern act1 act2 ... actn");
		activities.add(";string string ... string");	
			
		//[act2dest]
		act2dest.add("[act2dest]");
		act2dest.add(";activity type dest1 dest2 ... destn");
		
	}
	
	/**
	 * Builds the fixed door list and per-door demands, then the absolute times and flow windows;
	 * boarding and alighting must already hold their final values.
	 */
	private void initArrays(){
		infrastructureLines = new ArrayList<String>();
		
		doorsEndOfAlightingTimes = new ArrayList<Integer>();
		
		//[parameters]          
		parameters = new ArrayList<String>();
		area = new ArrayList<String>();
			
		//[init]
		init = new ArrayList<String>();
			
		// Graphics Runtime
		graphics = new ArrayList<String>();
		runtime = new ArrayList<String>();
		
		// [origins]
		origins = new ArrayList<String>();
		
		//[demands]
		demands = new ArrayList<String>();
			
		//Others class
		composition = new ArrayList<String>();
		desttimes = new ArrayList<String>();
			
		//[activities]
		activities = new ArrayList<String>();
		
		//act2dest
		act2dest = new ArrayList<String>();
		
		exits = new ArrayList<String>();
		
		tbts = new ArrayList<String>();
		
		doors = new ArrayList<String>();
		doors.add("M1");
		doors.add("T2_1");
		doors.add("T2_2");
		doors.add("M3_1");
		doors.add("M3_2");
		doors.add("T4");
		doors.add("T5");
		doors.add("M6_1");
		doors.add("M6_2");
		doors.add("T7_1");
		doors.add("T7_2");
		doors.add("M8");
		
		doorsDemands = new ArrayList<Double>();
		// Twelve values in the same order as doors; every per-door list is indexed the same way.
		doorsDemands.add(48.0);
		doorsDemands.add(24.0);
		doorsDemands.add(25.0);
		doorsDemands.add(33.0);
		doorsDemands.add(32.0);
		doorsDemands.add(79.0);
		doorsDemands.add(79.0);
		doorsDemands.add(39.0);
		doorsDemands.add(40.0);
		doorsDemands.add(39.0);
		doorsDemands.add(40.0);
		doorsDemands.add(68.0);
		
		doorsDemandsBoarding = new ArrayList<Double>();
		doorsDemandsAlighting = new ArrayList<Double>();
		
		int toBeGeneratedBoarding = 0;
		int toBeGeneratedAlighting = 0;
		for (int k = 0; k < doorsDemands.size(); k++){
			doorsDemandsBoarding.add(doorsDemands.get(k)*boarding);
			// Compound assignment narrows the running sum to int at each step: adding 12.5 to 36
			// gives 48, so the printed totals can fall below the exact sums.
			toBeGeneratedBoarding += doorsDemands.get(k)*boarding;
			doorsDemandsAlighting.add(doorsDemands.get(k)*alighting); 
			toBeGeneratedAlighting += doorsDemands.get(k)*alighting;
		}
		System.out.println("toBeGeneratedBoarding: " + toBeGeneratedBoarding);
		System.out.println("toBeGeneratedAlighting: " + toBeGeneratedAlighting);
		
		times_S_F1_F2_TA_F3_TD = new int[6];
		int tempTime = 0;
		for (int k = 0; k < 6; k++){
			// tempTime is an int, so each step truncates to whole seconds.
			tempTime += intervals_S_F1_F2_TA_F3_TD[k];
			times_S_F1_F2_TA_F3_TD[k] = tempTime;
		}
		
		
		// Uses indices 1, 2, 4 and 5; index 3, the arrival at 480, is not a boundary.
		flowIntervalTimes = new int[4];
		flowIntervalTimes[0] = times_S_F1_F2_TA_F3_TD[1];
		flowIntervalTimes[1] = times_S_F1_F2_TA_F3_TD[2];
		flowIntervalTimes[2] = times_S_F1_F2_TA_F3_TD[4];
		flowIntervalTimes[3] = times_S_F1_F2_TA_F3_TD[5];
		
		// The shares sum to 1, so each door's whole boarding demand is spread between the first
		// and last boundary.
		flowIntervalsPercentages = new double[3];
		flowIntervalsPercentages[0] = 0.25;
		flowIntervalsPercentages[1] = 0.70;
		flowIntervalsPercentages[2] = 0.05;	
	}
	
	
	/**
	 * Writes a comment banner with the current date, then each section list followed by a blank
	 * line, with desttimes before composition, and the infrastructure lines last. FileWriter
	 * replaces any existing file; an IOException is printed and not rethrown.
	 */
	private void exportNm6(String fileExport) {
		try {
			File file = new File(fileExport);
			
			
			// if file doesnt exists, then create it
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			
			bw.newLine();
			bw.write("; Automatic nm6 generation:");
			bw.newLine();
			bw.newLine();
			bw.newLine();
			
			bw.write("; (c)" + new Date().toString());
			bw.newLine();
			bw.newLine();
					
			writeLines(parameters, bw);
			bw.newLine();
			
			writeLines(area, bw);
			bw.newLine();
			
			writeLines(graphics, bw);
			bw.newLine();
			
			writeLines(runtime, bw);
			bw.newLine();
			
			writeLines(init, bw);
			bw.newLine();
			
			writeLines(origins, bw);
			bw.newLine();
			
			writeLines(demands, bw);
			bw.newLine();
			
			writeLines(desttimes, bw);
			bw.newLine();
			
			writeLines(composition, bw);
			bw.newLine();
			
			writeLines(activities, bw);
			bw.newLine();
			
			writeLines(act2dest, bw);
			bw.newLine();
			
			writeLines(infrastructureLines, bw);
			
			bw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each entry becomes one line, so an empty string becomes a blank line.
	 */
	private void writeLines(ArrayList<String> lines, BufferedWriter bw) throws IOException {
		for (String line:lines){
			bw.write(line);
			bw.newLine();
		}
	}
	
	
	/**
	 * Appends each line, trimmed of surrounding whitespace, to infrastructureLines. A missing or
	 * unreadable file only prints a stack trace, so the export then has none or only part of the
	 * infrastructure lines.
	 */
	private void readInfrastructureLines(String fileName) {
		BufferedReader br = null;
		FileReader fr = null;
				
		try {
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			String line_reader = br.readLine();

			while (line_reader != null) {
				line_reader = line_reader.trim();
				infrastructureLines.add(line_reader);
				line_reader = br.readLine();
			}
			br.close();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
	}
}
