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
 * Class used to implement the main method for the generation of the nm6 files of the Schiphol Study
 *
 */

public class SchipholNm6Main_DesiredTimes {
	
	/**
	 * List of lines of the csv file
	 */
	private ArrayList<SchipholODLine> odLines = new ArrayList<SchipholODLine>();

	/**
	 * List of the names of the origins 
	 */
	private ArrayList<String> originNames=new ArrayList<String>();
	
	/**
	 * List of the coordinates of the origins
	 */
	private ArrayList<String> originCoordinates=new ArrayList<String>();
	
	/**
	 * List of the activities in the zone 1 of the terminal for the creation of the person assistance plans
	 */
	protected final ArrayList<String> zone1=new ArrayList<String>();
	
	/**
	 * List of the activities in the zone 2 of the terminal for the creation of the person assistance plans
	 */
	protected final ArrayList<String> zone2=new ArrayList<String>();
	
	/**
	 * List of the activities in the zone 3 of the terminal for the creation of the person assistance plans
	 */
	protected final ArrayList<String> zone3=new ArrayList<String>();
	
	/**
	 * List of the activities in the zone 4 of the terminal for the creation of the person assistance plans
	 */
	protected final ArrayList<String> zone4=new ArrayList<String>();
	
	/**
	 * list of the lines containing the parameters for the Nm6 file
	 */
	protected ArrayList<String> parameters=new ArrayList<String>();
	
	/**
	 * List of the origins for the nm6 file creation
	 */
	protected ArrayList<String> origins=new ArrayList<String>();
	
	/**
	 * list of the demands for the nm6 file creation
	 */
	protected ArrayList<String> demands=new ArrayList<String>();
	
	/**
	 * List of the pattern compositions for the nm6 file creation
	 */
	protected ArrayList<String> composition=new ArrayList<String>();

	/**
	 * List of the pattern desttimes for the nm6 file creation
	 */
	protected ArrayList<String> desttimes=new ArrayList<String>();
	
	/**
	 * List of the pattern activities for the nm6 file creation
	 */
	protected ArrayList<String> activities=new ArrayList<String>();
	
	/**
	 * List of the activities to destinations mapping for the nm6 file creation
	 */
	protected ArrayList<String> act2dest=new ArrayList<String>();
	
	/**
	 * List of the intervals for the flows (obtained from the header of the csv file)
	 */
	protected ArrayList<String> intervals=new ArrayList<String>();
	
	/**
	 * List of the infrastructure lines for the nm6 file creation
	 */
	private ArrayList<String> infrastructureLines=new ArrayList<String>();
	
	/**
	 * boolean to apply the car-taxi changes
	 */
	protected boolean carRTaxi=false;
	
	/**
	 * counter for the car- R pattern naming in the nm6 file
	 */
	protected int carRCounter=0;
	
	/**
	 * counter for the taxi pattern naming in the nm6 file
	 */
	protected int taxiCounter=0;
	
	/**
	 * String holding the name of the car-Taxi pattern if it is selected
	 */
	protected String carRTaxiName="";
	
	/**
	 * main object for this class
	 */
	protected static SchipholNm6Main_DesiredTimes schipholNm6;
	
	/**
	 * counter for the pattern activity assignment
	 */
	private int counterW,counterH,counterZ;
	
	/**
	 * parameter of the theoretical time spent in activities
	 */
	private double thetaSb;
	
	
	/**
	 * main method for the generation of the Nm6 files of the Schiphol simulation
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		// Seeded from the clock, so every run draws different choices.
		NomadRandom.start((int) (new java.util.Date().getTime()));
		
		SchipholNm6Main_DesiredTimes.schipholNm6=new SchipholNm6Main_DesiredTimes();
		
		// Only combination 6 is built. The lists are never cleared, so calling start for more
		// combinations would append to the earlier output.
		for(int indexOfCombination=6;indexOfCombination<=6;indexOfCombination++){
			SchipholNm6Main_DesiredTimes.schipholNm6.start(indexOfCombination);
		}
		
	}
	
	/**
	 * method that creates the nm6 file
	 * @param indexOfCombination 
	 */
	private void start(int indexOfCombination) {
		
		//set the nm6 file headers
		SchipholParameters.initNm6Headers(parameters, new ArrayList<String>(), demands, composition, activities, act2dest);
		
		//set the path to the csv file
		String pathToCsvFile="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Matlab\\20071015_M4.csv";
		
		//set the path to the nm6 file
		String pathToNm6File="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Nm6\\baseScenario_"+indexOfCombination+".nm6";
		
		
		//set the path to WalkingTimeMatrix
		String pathToWalkingTimeMatrix="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Matlab\\output\\walkTimeOD.dat";
		
		//set the path to the .dat files of the zones and the origin locations
		String pathToOriginsDatFile="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Matlab\\origins_Split.dat";
		String pathToZonesDatFile="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\Matlab\\zones.dat";
		
		//set the path to the infrastructure file
		String infrastructureFile="D:\\JDOE\\PHD\\projects\\SchipholPlaza\\nm6\\infrastructures.dat";
		
		//read the lines of the csvFile
		readOdLines(pathToCsvFile,pathToWalkingTimeMatrix);
		
		//process the origins data and save them to an arrayList
		readOriginsData(pathToOriginsDatFile);
		
		//process the zones data and save them to an array list
		readZonesData(pathToZonesDatFile);
		
		//make the pattern needed data
		makePattern();
		
		//make the infrastructure data
		readInfrastructureLines(infrastructureFile);
		
		//export the nm6 file
		exportNm6(pathToNm6File,pathToCsvFile);
	}

	
	/**
	 * method that makes the pattern specific data
	 */
	private void makePattern() {
		
		//reinitialization of the carR and Taxi counters
		 carRCounter=0;
		 taxiCounter=0;
		 double totalDemand=0.0;
		 // Per-purpose accumulators indexed by SchipholParameters.getIndex and summed over all
		 // lines of this run.
		 double[] demandP=new double[SchipholParameters.purposeNames.length];
		 double[] demandCarRorOver=new double[SchipholParameters.purposeNames.length];
		 double[] tSb=new double[SchipholParameters.purposeNames.length];
		 double totalCarTaxiDemand=0.0;
		 counterH=0;
		 counterW=0;
		 counterZ=0;
		 
		// Per line the order matters. Obligatory activities lower tAct before the optional ones
		// are sized. makeDemands must add this line's demand to demandP and demandCarRorOver
		// before assignNonObligatoryActivities reads them.
		for(int i=0;i<odLines.size();i++){
			//reinitialization of the carRTaxi and taxi identifier
			carRTaxi=false;
			carRTaxiName="";
			// Lines with an afhaler AHA origin produce no pattern at all.
			if(!odLines.get(i).isAfhalerAHAOrigin()){
				//assign the obligatory activities
				this.assignObligatoryActivities(odLines.get(i));
				//assign the car/ taxi
				this.assignCarRTaxi(odLines.get(i));
				//make origins
				this.makeOrigins(odLines.get(i));
				//make the flows
				double[] amounts=this.makeDemands(odLines.get(i),carRTaxi,carRTaxiName);
				totalDemand+=amounts[0];
				totalCarTaxiDemand+=amounts[1];			
				int tag=SchipholParameters.getIndex(odLines.get(i).purpose);
				demandP[tag]=demandP[tag]+(amounts[0]-amounts[1]);
				demandCarRorOver[tag]=demandCarRorOver[tag]+amounts[1];			
				///assign the non obligatory activities
				this.assignNonObligatoryActivities(odLines.get(i),demandP,demandCarRorOver,tSb);
				//make the composition lines
				this.makeComposition(odLines.get(i),carRTaxi,carRTaxiName);
				//make the activities
				this.makeActivity(odLines.get(i),carRTaxi,carRTaxiName);
                //make act2dest
				this.makeAct2dest(odLines.get(i),carRTaxi,carRTaxiName);
			}
			
		}
		System.out.println("totalAmount: "+totalDemand+"   carTaxi amount: "+totalCarTaxiDemand);
		System.out.println("counterW: "+counterW+"   counterH: "+counterH+"   counterZ: "+counterZ);
		System.out.println("Pa: "+(demandP[0]+demandCarRorOver[0])+"   Pv: "+(demandP[1]+demandCarRorOver[1]));
		System.out.println("   A: "+(demandP[2]+demandCarRorOver[2])+"   Wb: "+(demandP[3]+demandCarRorOver[3]));
		System.out.println("   OV: "+(demandP[4]+demandCarRorOver[4])+"   Wk: "+(demandP[5]+demandCarRorOver[5]));
		System.out.println("   R: "+(demandP[6]+demandCarRorOver[6]));
	}


	/**
	 * method that assigns the car-R or taxi to an od line if it needed (based on probability)
	 * @param odLine the line to apply the car-R or taxi change
	 */
	private void assignCarRTaxi(SchipholODLine odLine) {
		// Only arriving passengers not heading to a train get a variant. Half get naarCarR3 and
		// half naarTaxi1, and the part after "naar" becomes the pattern suffix, e.g. "_CarR3".
		if( ((odLine.purpose.compareToIgnoreCase("aankomende pax"))==0) && (!SchipholParameters.isTrainArrival(odLine.destination)) ){
			carRTaxi=true;
			if((0.5d)>=(NomadRandom.nextDoubleFromTo(0.0, 1.0))){
				carRTaxiName="naarCarR3";
			}else{
				carRTaxiName="naarTaxi1";
			}
		}
	}


	/**
	 * method that makes the origin
	 * @param odLine the od line to take data from
	 */
	private void makeOrigins(SchipholODLine odLine) {
		// The origin must be listed in the origins file; otherwise index is -1 and get throws.
		int index=originNames.indexOf(odLine.origin);
		origins.add(odLine.patternName+" (1) (255,255,255) 0 "+originCoordinates.get(index));
		if(carRTaxi==true){
			origins.add(odLine.patternName+"_"+carRTaxiName.substring(4)+" (1) (255,255,255) 0 "+originCoordinates.get(index));
		}
		
	}


	/**
	 * method that makes the demands of the .nm6 file
	 * @param odLine the odline to take the flows from
	 */
	private double[] makeDemands(SchipholODLine odLine,boolean isCarTaxi,String carTaxiName) {
		String myFlows="";
		String myFlowsCarTaxi="";
		double somma=0.0;		
		int lowBoundHour=0;
		int indexOfInterv=0;
		double quant=0.0;
		double somACarTaxi=0.0;
		// demandIntervals[0] is read as "H:00-H:00". For "7:00-10:00", initInt is 7 and fineInt is
		// 10.
		int indSep=SchipholParameters.demandIntervals[0].indexOf(":00-");
		int initInt=(new Integer(SchipholParameters.demandIntervals[0].substring(0,indSep)));
		int indE=SchipholParameters.demandIntervals[0].lastIndexOf(":00");
		int fineInt=(new Integer(SchipholParameters.demandIntervals[0].substring(indSep+4, indE)));
		// Start of the demand period in seconds from midnight, e.g. 7 * 3600 = 25200.
		double timeInt=(double)(initInt*3600);
		int timeInterval=1;
		
		// The period is widened by timeInterval hours on both sides. The shifted start may not
		// fall before midnight and the shifted end may not pass 24; otherwise the program exits
		// with status 0 and writes nothing.
		if(((timeInt-(timeInterval*3600))>=0.0)&&((fineInt+timeInterval)<25)){
			lowBoundHour=initInt-timeInterval;
		}else{
			System.err.println("The start of the shifted interval of the pattern "+odLine.patternName+" is negative");
			System.exit(0);
		}
		int ind=1;
		ArrayList<Integer> startingIntervals=new ArrayList<Integer>();
		ArrayList<Double> startingIntervals2=new ArrayList<Double>();
		if(odLine.flowType.compareToIgnoreCase("ingaande flow")!=0){

			startingIntervals.add(lowBoundHour);
			startingIntervals2.add((timeInt-(timeInterval*3600)));
			// Builds the hour boundaries from lowBoundHour to fineInt+timeInterval. For 7:00-10:00
			// these are 6 to 11, giving five hourly intervals from 6:00-7:00 to 10:00-11:00.
			while((lowBoundHour+ind)<=(fineInt+timeInterval)){
				startingIntervals.add(lowBoundHour+ind);
				startingIntervals2.add((double)((lowBoundHour+ind)*3600));
				ind++;
			}	
			for(int i=0;i<(startingIntervals.size()-1);i++){
				String st;
				st=""+startingIntervals.get(i)+":00-";
				st=st+startingIntervals.get(i+1)+":00";
				// The label must match a csv header column exactly. If it is absent, indexOf gives
				// -1 and the flows lookup throws.
				indexOfInterv=intervals.indexOf(st);
				quant=odLine.flows.get(indexOfInterv);
				//modification if the car-R or taxi give a different pattern name
				double carTaxiQuant=0.0;
				// The car-R or taxi variant gets its own demand line built from carTaxiQuant.
				if(isCarTaxi){
					carTaxiQuant=quant*SchipholParameters.carTaxiFlowFraction;
					quant=quant*0.99d;
				}
				if(!SchipholParameters.isTrainArrival(odLine.origin)){
					somma=somma+quant;
					// Hourly counts become rates per second, so 360 travellers in the first hour
					// are written as (21600.0,0.1).
					double pointTime=SchipholParameters.isNomad ? startingIntervals2.get(i)-(timeInt-(timeInterval*3600)) : startingIntervals2.get(i);
					myFlows=myFlows+"("+pointTime+","+quant/3600d+")";
					if(isCarTaxi){
						myFlowsCarTaxi=myFlowsCarTaxi+"("+pointTime+","+carTaxiQuant/3600d+")";
						somma=somma+carTaxiQuant;
						somACarTaxi+=carTaxiQuant;
					}
				}else{//for train arrivals
					double[] trainInterval=SchipholParameters.getTrainSupply(odLine.origin);
					double[] trueFlow=new double[trainInterval.length];
					// Train arrivals are written as bursts. The rounded hourly count is split over
					// the train minutes from getTrainSupply with equal weights, and each burst
					// lasts 90 s. With trains at minutes 5 and 35 and 20 travellers on one, the
					// rate 20/90 starts at t+300 and drops to 0 at t+390.
					int totFlow=(int)(Math.round(quant));
					if(totFlow>1){
						double[] flows=new double[trainInterval.length];
						Arrays.fill(flows, 1.0);
						trueFlow=NomadRandom.nDoubleRouletteCounter(totFlow, flows);
						for(int j=0;j<trainInterval.length;j++){
							myFlows=myFlows+"("+(startingIntervals2.get(i)+(trainInterval[j]*60d))+","+trueFlow[j]/(SchipholParameters.aligtingInterval) +")";
							myFlows=myFlows+"("+(startingIntervals2.get(i)+(trainInterval[j]*60d)+SchipholParameters.aligtingInterval)+",0)";
						}
					}else{
						// A count of one or less gives only zero-rate points for this hour.
						myFlows=myFlows+"("+startingIntervals2.get(i)+",0)";
						myFlows=myFlows+"("+(startingIntervals2.get(i)+SchipholParameters.aligtingInterval)+",0)";
					}
					somma=somma+totFlow;					
				}
			}
		
			// A closing point with rate 0 ends the demand at the last boundary. Train lines need
			// none because each burst closes itself.
			if(!SchipholParameters.isTrainArrival(odLine.origin)){
				if(SchipholParameters.isNomad){
					myFlows=myFlows+"("+(startingIntervals2.get(startingIntervals2.size()-1)-(timeInt-(timeInterval*3600)))+",0)";
				}else{
					myFlows=myFlows+"("+startingIntervals2.get(startingIntervals2.size()-1)+",0)";
				}
			}
		}else{
			startingIntervals.add(lowBoundHour);
			// Inbound flows start earlier by tTot, so travellers reach their destination within
			// the csv hour. With a shifted start of 21600 and tTot 600, the first boundary is
			// 21000.
			double var=((timeInt-(timeInterval*3600d))-odLine.tTot);
			startingIntervals2.add(var);
			while((lowBoundHour+ind)<=(fineInt+timeInterval)){
				startingIntervals.add(lowBoundHour+ind);
				startingIntervals2.add(var+ind*3600d);
				ind++;
			}	
			for(int i=0;i<(startingIntervals.size()-1);i++){
				String st;
				st=""+startingIntervals.get(i)+":00-";
				st=st+startingIntervals.get(i+1)+":00";
				indexOfInterv=intervals.indexOf(st);
				quant=odLine.flows.get(indexOfInterv);
				
				if(!SchipholParameters.isTrainArrival(odLine.origin)){
					somma=somma+quant;				
					if(SchipholParameters.isNomad){
						// With isNomad, times are written relative to var, so the first point is
						// at 0 and the later ones at multiples of 3600.
						myFlows=myFlows+"("+(startingIntervals2.get(i)-var)+","+quant/3600d+")";
					}else{
						myFlows=myFlows+"("+startingIntervals2.get(i)+","+quant/3600d+")";
					}					
				}else{
					double[] trainInterval=SchipholParameters.getTrainSupply(odLine.origin);
					double[] trueFlow=new double[trainInterval.length];
					int totFlow=(int)(Math.round(quant));
					if(totFlow>1){
						double[] flows=new double[trainInterval.length];
						Arrays.fill(flows, 1.0);
						trueFlow=NomadRandom.nDoubleRouletteCounter(totFlow, flows);
						for(int j=0;j<trainInterval.length;j++){
							myFlows=myFlows+"("+(startingIntervals2.get(i)+(trainInterval[j]*60d))+","+trueFlow[j]/(SchipholParameters.aligtingInterval) +")";
							myFlows=myFlows+"("+(startingIntervals2.get(i)+(trainInterval[j]*60d)+SchipholParameters.aligtingInterval)+",0)";
						}
					}else{
						myFlows=myFlows+"("+startingIntervals2.get(i)+",0)";
						myFlows=myFlows+"("+(startingIntervals2.get(i)+SchipholParameters.aligtingInterval)+",0)";
					}
					somma=somma+totFlow;									
				}
			}
				
			if(!SchipholParameters.isTrainArrival(odLine.origin)){
				if(SchipholParameters.isNomad){
					myFlows=myFlows+"("+(startingIntervals2.get(startingIntervals2.size()-1)-var)+",0)";
				}else{
					myFlows=myFlows+"("+startingIntervals2.get(startingIntervals2.size()-1)+",0)";
				}
			}
		}
		
		//now myFlows for the odLine are completed
		demands.add(myFlows);
		if(isCarTaxi){
			demands.add(myFlowsCarTaxi);
		}
		// somma already includes the car-taxi share. somACarTaxi is that share alone.
		return new double[]{somma,somACarTaxi};
	}


	/**
	 * method that makes the composition from the OD line
	 * @param odLine the line of the ODLine
	 * @param isCarTaxi  true if the travellers choose the carR or Taxi
	 * @param carTaxiName String of the name of the carTaxi chosen
	 */
	private void makeComposition(SchipholODLine odLine,boolean isCarTaxi,String carTaxiName) {
		String composition=odLine.patternName+" "+odLine.composition;
		this.composition.add(composition);
		if(isCarTaxi){
			this.composition.add(odLine.patternName+"_"+carTaxiName.substring(4)+" "+odLine.composition);
		}
	}

	/**
	 * method that adds the activities 
	 * @param odLine
	 * @param isCarTaxi 
	 */
	private void makeActivity(SchipholODLine odLine,boolean isCarTaxi, String carTaxiName) {
		String activString="";
		for(String t:odLine.activities){
			activString=activString+" "+t;
		}
		this.activities.add(odLine.patternName+activString);
		
		if(isCarTaxi){
			String act="";
			// The variant keeps all activities but places carTaxiName just before the last one.
			// The list always holds at least the activity added by assignObligatoryActivities.
			for(int i=0;i<(odLine.activities.size()-1);i++){
				act=act+" "+odLine.activities.get(i);
			}
			act=act+" "+carTaxiName;
			act=act+" "+odLine.activities.get(odLine.activities.size()-1);
			this.activities.add(odLine.patternName+"_"+carTaxiName.substring(4)+act);
		}
	}

	/**
	 * method that adds the obligatory activities to the pattern
	 * @param odLine the line to take data from
	 */
	private void assignObligatoryActivities(SchipholODLine odLine) {
		String zActivity="";
		int res=-1;
		//add the first activity (except if the destination is an ah)
		if( (odLine.destination.compareToIgnoreCase("AH1")!=0) && (odLine.destination.compareToIgnoreCase("AH2")!=0) && (odLine.destination.compareToIgnoreCase("AH3")!=0) && (odLine.destination.compareToIgnoreCase("AH4")!=0)){
			//no ah destinations
			odLine.activities.add("naar"+odLine.destination);
		}else{
			// For AH1 to AH4 destinations, the first activity goes to the origin instead, with TA
			// mapped to naarTO.
			if(odLine.origin.compareToIgnoreCase("TA")==0){
				odLine.activities.add("naarTO");
			}else{
				odLine.activities.add("naar"+odLine.origin);
			}
		}
		//check if it is an afhaler AHA
		if((odLine.flowType.compareToIgnoreCase("ingaande flow")==0) && (odLine.purpose.compareToIgnoreCase("afhalers")==0)){
			// insertionIndex is not advanced here, so later insertions land before this activity.
			zActivity="naar"+odLine.destination;
			odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[4];
			odLine.activities.add(odLine.insertionIndex, zActivity);
		}
		
		//check if there is an activity in the zone
		boolean waitingInZoneNeeded=false;
		if(odLine.purpose.compareToIgnoreCase("vertrekkende pax")==0){
			waitingInZoneNeeded=true;
		}
		if( (odLine.flowType.compareToIgnoreCase("ingaande flow")==0) && ( (odLine.purpose.compareToIgnoreCase("wegbrengers")==0) || (odLine.purpose.compareToIgnoreCase("afhalers")==0) ) ){
			waitingInZoneNeeded=true;
		}
		
		//check the waiting additional activity
		if(waitingInZoneNeeded){
			
			//determine the zone of the fInfo activity
			res=getInitialZone(odLine);
			// When no zone follows from the pattern, a zone from 1 to 4 is drawn.
			while(res<0){
				res=NomadRandom.nextIntFromTo(1,4);
			}
			switch(res){
				case 1:
					zActivity="naarFInfo1";	
					break;
				case 2:
					zActivity="naarFInfo2";	
					break;
				case 3:
					zActivity="naarFInfo3";	
					break;
				case 4:
					zActivity="naarFInfo4";	
					break;
			}		
			// Every inserted activity lowers tAct by its average duration, and later optional ones
			// are added only while tAct stays positive. Each also appends its name without "naar"
			// to patternName, e.g. "_FInfo2".
			odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[0];
			odLine.patternName=odLine.patternName+"_"+zActivity.substring(4);
			// Inserting at insertionIndex and then advancing it keeps the added activities in the
			// order chosen.
			odLine.activities.add(odLine.insertionIndex, zActivity);
			odLine.insertionIndex++;
		}
		
		//check if there is an nsInfo activity
		boolean isInfoInTerminal=false;
		boolean isKoopInTerminal=false;
        // A destination shorter than two characters makes substring throw.
        if(odLine.destination.substring(0,2).compareToIgnoreCase("SP")==0){
        	
        	//if it is an SP activity which takes place in the Schiphol Plaza
			double[] valZ=NomadRandom.ndoubleFromTo(2,0.0,1.0);
			if(SchipholParameters.nsInfo[SchipholParameters.getIndex(odLine.purpose)]>valZ[0]){
				isInfoInTerminal=true;
			}
			if(SchipholParameters.nsKoop[SchipholParameters.getIndex(odLine.purpose)]>valZ[1]){
				isKoopInTerminal=true;
			}
			
        }

		//add the activity to the pattern
		if(isInfoInTerminal){
			if(odLine.tAct>0.0d){
				String act="naarNSInfo4";
				odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[1];
				odLine.patternName=odLine.patternName+"_"+act.substring(4);
				odLine.activities.add(odLine.insertionIndex,act);
				odLine.insertionIndex++;
			}
		}
		//add the koopcentrale activity to the pattern
		if(isKoopInTerminal){
			// The NSKoop step is skipped whenever nsKoopM is 0 for the purpose. Otherwise nsKoopM
			// gives the chance of NSKoopM4, and the remaining case goes to NSKoopO4.
			if((odLine.tAct>0.0d)&&(SchipholParameters.nsKoopM[SchipholParameters.getIndex(odLine.purpose)]!=0.0)){
				boolean action=((SchipholParameters.nsKoopM[SchipholParameters.getIndex(odLine.purpose)])>=(NomadRandom.nextDoubleFromTo(0.0,1.0)));
				if(action){
					String act="naarNSKoopM4";
					odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[2];
					odLine.patternName=odLine.patternName+"_"+act.substring(4);
					odLine.activities.add(odLine.insertionIndex,act);
					odLine.insertionIndex++;	
				}else{
					//check the destination of the arriving passengers
					if(odLine.purpose.compareToIgnoreCase("aankomende pax")==0){
						// Arriving passengers take NSKoopO4 only with probability 0.75. Other
						// purposes always take it.
						boolean action2=(SchipholParameters.nskoopGroupAankomende)>(NomadRandom.nextDoubleFromTo(0.0,1.0));
						if(action2){
							String act="naarNSKoopO4";
							odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
							odLine.patternName=odLine.patternName+"_"+act.substring(4);
							odLine.activities.add(odLine.insertionIndex,act);
							odLine.insertionIndex++;
						}
					}else{
						String act="naarNSKoopO4";
						odLine.tAct=odLine.tAct-SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
						odLine.patternName=odLine.patternName+"_"+act.substring(4);
						odLine.activities.add(odLine.insertionIndex,act);
						odLine.insertionIndex++;
					}
				}
				
			}
		}
				
	}

	/**
	 * method that adds additional non obligatory activities to the pattern
	 * @param odLine the odLine to maniplate
	 * @param originalDemand the original hourly value 
	 * @param carTaxiDemand the timed demand of travellers using a car-R or via taxi to go out of the terminal
	 * @param tSb the accumulated time spent in the activities per purpose
	 */
	private void assignNonObligatoryActivities(SchipholODLine odLine, double[] originalDemand, double[] carTaxiDemand, double[] tSb) {
	
		if( (odLine.tAct>0.0d) && ((odLine.purpose.compareToIgnoreCase("werknemers")!=0) )){
			//put the accumulated activity times in the right purpose and update them
			int tag=SchipholParameters.getIndex(odLine.purpose);
			// tSb collects, per purpose, the demand-weighted time already used by obligatory
			// activities. The car-taxi share also counts averages[5] on top.
			tSb[tag]+=(originalDemand[tag] * (odLine.tTot-odLine.tAct));
			tSb[tag]+=(carTaxiDemand[tag] * ((odLine.tTot-odLine.tAct)+SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[5]));
		
			//compute the new activity time
			thetaSb=(((originalDemand[tag]+carTaxiDemand[tag]) * odLine.tTot)-tSb[tag])/(originalDemand[tag]+carTaxiDemand[tag]);
			// Capped at one hour, which limits a line to six extra activities of 600 s.
			if(thetaSb>(3600.0d)){
				thetaSb=(3600.0d);
			}
			
			double zw=0.0f;
			boolean loop=true;
			int initialZone=getInitialZone(odLine);
			String nextActivityName="";
			while((loop)){
				//determining the next pattern activity
				zw=thetaSb/SchipholParameters.horecaWinkelZittenAverage;
				//determine and insert the next activity
				if(zw>=1.0){
					nextActivityName=getNextActivityName(odLine,initialZone);
					//change the variable values
					thetaSb-=SchipholParameters.horecaWinkelZittenAverage;
					// Booking the block in tSb lowers thetaSb for the next lines of the same
					// purpose.
					tSb[tag]+=(originalDemand[tag]+carTaxiDemand[tag])*SchipholParameters.horecaWinkelZittenAverage;
					//adding the activity to the pattern
					odLine.patternName=odLine.patternName+"_"+nextActivityName;
					odLine.activities.add(odLine.insertionIndex, "naar"+nextActivityName);
					odLine.insertionIndex++;
					zw=thetaSb/SchipholParameters.horecaWinkelZittenAverage;
					//determine the next zone
					if((NomadRandom.nextDoubleFromTo(0.0, 1.0))<0.9d){
						//next activity has 90% of probability to be in the same zone
						if((odLine.insertionIndex-1)>=0){
							initialZone=getCurrentZone(odLine.activities.get(odLine.insertionIndex-1));
						}else{
							initialZone=NomadRandom.nextIntFromTo(1, 4);
						}						
					}else{
						initialZone=NomadRandom.nextIntFromTo(1, 4);
					}
									
				}else{
					loop=false;
				}
			}
		}else{
			// -1 marks a line that gets no optional activities: a werknemers line or one with no
			// time left.
			thetaSb=(-1.0);
		}

	
	}

	/**
	 * method that determines the next activity name
	 * @param odLine driven odLine 
	 * @param localZone zone of the terminal (from 1 to 4)
	 * @return a String with the name of the next activity which takes place in the correct zone
	 */
	private String getNextActivityName(SchipholODLine odLine, int localZone) {
		String nextAct=getNextActivityType(odLine.purpose);
		String nextActName=null;
		
		if(nextAct.compareToIgnoreCase("winkel")==0){
			//it is a shopping activity
			if(!odLine.isCart){
				//not a cart passenger can enter the shops
				if((localZone==4)||(localZone<0)){
					localZone=NomadRandom.nextIntFromTo(1, 3);
				}
				switch(localZone){
					case 1:
						nextActName="WI1";
						break;
					case 2:
						nextActName="WI2";
						break;
					case 3:
						nextActName="WI3";
						break;		
				}	
				// The counters feed only the printout in makePattern.
				counterW++;
				
			}else{
				//a cart user should go rather in the horeca than to the shops
				if((localZone==4)||(localZone<0)){
					localZone=NomadRandom.nextIntFromTo(1, 3);
				}
				switch(localZone){
					case 1:
						nextActName="HO1";
						break;
					case 2:
						nextActName="HO2";
						break;
					case 3:
						nextActName="HO3";
						break;		
				}	
				counterH++;
			}
			
		}else if(nextAct.compareToIgnoreCase("horeca")==0){
			//it is an horeca activity
			//adjust the zone for horeca
			if((localZone==4)||(localZone<0)){
				localZone=NomadRandom.nextIntFromTo(1, 3);
			}
			switch(localZone){
				case 1:
					nextActName="HO1";
					break;
				case 2:
					nextActName="HO2";
					break;
				case 3:
					nextActName="HO3";
					break;		
			}	
			
			counterH++;
		}else{
			//take a seat activity
			if(localZone<0){
				// Seats exist in all four zones.
				localZone=NomadRandom.nextIntFromTo(1, 4);
			}
			switch(localZone){
				case 1:
					nextActName="SI1";
					break;
				case 2:
					nextActName="SI2";
					break;
				case 3:
					nextActName="SI3";
					break;
				case 4:
					nextActName="SI4";
					break;	
			}
			
			
			counterZ++;
		}
		return nextActName;
	}

	
	/**
	 * method that determines the next activity type which the pax goes to
	 * @param purpose String of the passenger purpose
	 * @return a String with the activity type (horeca, winkel or zitten)
	 */
	private String getNextActivityType(String purpose) {
		int index=SchipholParameters.getIndex(purpose);
		double pHoreca=SchipholParameters.horecabezoek[index];
		double win=SchipholParameters.winkelbezoek[index];
		double si=SchipholParameters.zitten[index];
		
		double[]tempo={pHoreca,win,si};
		String[]stringos={"horeca","winkel","zitten"};
		// One draw weighted by horecabezoek, winkelbezoek and zitten for the purpose.
		String[] retr=NomadRandom.nDoubleStringRoulette(1, tempo, stringos);
		return retr[0];
	}

	/**
	 * private method that determines the initial zone of the terminal
	 * @param odLine the odLine to take data from
	 * @return an integer with the zone number which the pax is is
	 * @return -1 if the zone can not be determined by the pattern
	 */
	private int getInitialZone(SchipholODLine odLine) {
		int result=-1;
		if((odLine.insertionIndex-1)>=0){
			result=getCurrentZone(odLine.activities.get(odLine.insertionIndex-1));
		}
		// Zone 4 counts as no information. The lookup falls back to the origin and then the
		// destination, so the result can still be 4 or -1.
		if((result<0)||(result==4)){
			//no activities inserted before
			result=getCurrentZone("naar"+odLine.origin);
			if((result<0)||(result==4)){
				//the origin is not an activity
				result=getCurrentZone("naar"+odLine.destination);
			}
		}		
		return result;
	}

	/**
	 * method that determines the current zone of the terminal based on the activity name
	 * @param zActivity the acivityName which takes place in a certain zone
	 * @return a int with the number of the zone containing the activity specified
	 * @return -1 if the activity can not be associated with a specific activity
	 */
	private int getCurrentZone(String zActivity) {
		int index=-1;
		// The comparison ignores case. If a name appears in more than one list, the lowest zone
		// wins.
		for(int i=0;i<zone1.size();i++){
			if((zone1.get(i).compareToIgnoreCase(zActivity))==0){
				index=1;
				break;
			}
		}
		if(index<0){
			for(int i=0;i<zone2.size();i++){
				if((zone2.get(i).compareToIgnoreCase(zActivity))==0){
					index=2;
					break;
				}
			}
		}
		if(index<0){
			for(int i=0;i<zone3.size();i++){
				if((zone3.get(i).compareToIgnoreCase(zActivity))==0){
					index=3;
					break;
				}
			}
		}
		if(index<0){
			for(int i=0;i<zone4.size();i++){
				if((zone4.get(i).compareToIgnoreCase(zActivity))==0){
					index=4;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * private method that adds the destinations to the activities mapping to the act2dest list
	 * @param odLine the line to take the activities from
	 * @param isCarTaxi boolean that is true if the carRorOver or the taxiOver pattern shall be added
	 * @param carTaxiName String with the name of the carTaxi pattern name
	 */
	private void makeAct2dest(SchipholODLine odLine, boolean isCarTaxi, String carTaxiName) {
		boolean isPresent;
		int indexofSeparator;
		for(String t:odLine.activities){
			isPresent=false;
			indexofSeparator=0;
			for(int i=0;((!isPresent)&&(i<act2dest.size()));i++){
				//check if the correspondency exsists already
				indexofSeparator=act2dest.get(i).indexOf(" ");
				// Entries are keyed by the text before the first space, ignoring case. Each
				// activity therefore maps once, to its own name without "naar".
				if((indexofSeparator>0)&&(act2dest.get(i).substring(0, indexofSeparator).compareToIgnoreCase(t)==0)){
					isPresent=true;
				}
			}
			if(!isPresent){
				act2dest.add(t+" "+t.substring(4));
			}				
		}
	}

	/**
	 * method that reads the zones .dat file and makes the respecting lists
	 * @param pathToZonesDatFile the path to the zones .dat file
	 */
	private void readZonesData(String pathToZonesDatFile) {
		String line=null;
		BufferedReader br;
		try {
			br=new BufferedReader(new FileReader(new File(pathToZonesDatFile)));
			//zone1
			line=br.readLine();
			line=line.trim();
			ArrayList<String> zone1=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			this.zone1.addAll(zone1);			
			//zone2
			line=br.readLine();
			line=line.trim();
			ArrayList<String> zone2=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			this.zone2.addAll(zone2);
			//zone3
			line=br.readLine();
			line=line.trim();
			ArrayList<String> zone3=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			this.zone3.addAll(zone3);
			//zone4
			line=br.readLine();
			line=line.trim();
			ArrayList<String> zone4=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			this.zone4.addAll(zone4);
			
			//close the reader
			br.close();
		} catch (FileNotFoundException e) {
			// A failed read only prints the trace. The lists stay empty and later steps run on
			// them.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * method that reads the origins .dat file and makes the respecting lists
	 * @param pathToOriginsDatFile the path to the origins .dat file
	 */
	private void readOriginsData(String pathToOriginsDatFile) {
		String line=null;
		BufferedReader br;
		try {
			br=new BufferedReader(new FileReader(new File(pathToOriginsDatFile)));
			//first line is the header line
			line=br.readLine();
			//read the other lines
			line=br.readLine();
			while(line!=null){
				ArrayList<String> split=ParsingUtils.eliminateOnlyOneSeparator(line.trim(), ";");
				// Column 1 is the name and columns 2 to 5 the four coordinate values. Names and
				// coordinates stay at the same index.
				originNames.add(split.get(1));
				originCoordinates.add("("+split.get(2)+","+split.get(3)+","+split.get(4)+","+split.get(5)+")");
				line=br.readLine();
			}
			
			
			//close the reader
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * method that writes the collected lines to the nm6 file
	 * @param pathToNm6File path to the NM6 file
	 * @param pathToCsvFile path to the .csv file
	 */
	private void exportNm6(String pathToNm6File, String pathToCsvFile) {
		File file;
		BufferedWriter bw;
		try {
			file=new File(pathToNm6File);
			bw=new BufferedWriter(new FileWriter(file));			
			// Sections are written in a fixed order separated by blank lines. FileWriter replaces
			// an existing file.
			bw.newLine();
			bw.write("; Automatic nm6 generation via the csv file:");
			bw.newLine();
			bw.write("; "+pathToCsvFile);
			bw.newLine();
			bw.newLine();
			bw.write("; (c)"+new java.util.Date().toString());
			bw.newLine();
			bw.newLine();
			this.writeLines(parameters, bw);
			bw.newLine();
			this.writeLines(origins, bw);
			bw.newLine();
			this.writeLines(demands, bw);
			bw.newLine();
			this.writeLines(composition, bw);
			bw.newLine();
			this.writeLines(activities, bw);
			bw.newLine();
			this.writeLines(infrastructureLines, bw);
			bw.newLine();
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * method that writes the lines of the list files to a BufferedWriter
	 * @param lines list to take data from
	 * @param bw BufferedWriter to write line to
	 * @throws IOException if there are any errors writing to the file
	 */
	private void writeLines(ArrayList<String> lines, BufferedWriter bw) throws IOException {
		for(String t:lines){
			bw.write(t);
			bw.newLine();
		}
	}

	/**
	 * private method that reads the lines of the csvFile and puts them into an ArrayList
	 * @param pathToCsvFile
	 */
	private void readOdLines(String pathToCsvFile, String pathToWalkingTimeMatrix) {
		String line=null;
		BufferedReader br=null;
		FileReader fr=null;
		BufferedReader br1=null;
		FileReader fr1=null;
		
		try {
			fr1=new FileReader(pathToWalkingTimeMatrix);
			br1=new BufferedReader(fr1);
			// Only the first line of the walking time file is used. Its ';'-separated entries are
			// taken one per csv data line, so it needs at least as many entries as there are data
			// lines.
			line=br1.readLine();
			br1.close();
			ArrayList<String> walkTimes=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			fr=new FileReader(pathToCsvFile);
			br=new BufferedReader(fr);
			//the header line holds the intervals after the first five columns
			line=br.readLine();
			intervals=ParsingUtils.eliminateOnlyOneSeparator(line, ";");
			// The first five header columns are not intervals.
			intervals.remove(0);
			intervals.remove(0);
			intervals.remove(0);
			intervals.remove(0);
			intervals.remove(0);
			int nIntervals=intervals.size();
			//read the data lines following the header
			line=br.readLine();
			int indexOD=0;
			String line1;
			while(line!=null){
				line1=line.trim();
				SchipholODLine schLine=new SchipholODLine(line1, walkTimes.get(indexOD), nIntervals);
				odLines.add(schLine);
				// The cart copy is appended right after its parent line, so makePattern handles it
				// next.
				makeCartLine(schLine);
				line=br.readLine();
				indexOD++;
			}
			br.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		
	}

	/**
	 * private method that makes the line related to people using the cart
	 * @param schLine the line to take data from
	 */
	private void makeCartLine(SchipholODLine schLine) {
		if(schLine.purpose.compareToIgnoreCase("aankomende pax")==0){
			//primary number of carts (35% arriving)
			SchipholODLine s1=new SchipholODLine(schLine,"(0.0,0.0,1.0)");
			// The splits keep the total: 100 arriving travellers become 65 without a cart and 35
			// with one, while departing ones split 80 and 20.
			adjustFlow(schLine,0.65d);
			adjustFlow(s1,SchipholParameters.cartPercentagePa);
			odLines.add(s1);
			
			
        }
        if(schLine.purpose.compareToIgnoreCase("vertrekkende pax")==0){
        	//primary number of carts (20% departing)
        	SchipholODLine s1=new SchipholODLine(schLine,"(0.0,0.0,1.0)");
			adjustFlow(schLine,0.8d);
			adjustFlow(s1,SchipholParameters.cartPercentagePv);
			odLines.add(s1);
        }		
		
	}

	/**
	 * method that adjusts the flow given a certain factor
	 * @param schLine the line to adjust
	 * @param factor the double giving the factor move in the range between 0 and 1
	 */
	private void adjustFlow(SchipholODLine schLine, double factor) {
		for(int i=0;i<schLine.flows.size();i++){
			schLine.flows.set(i, (schLine.flows.get(i))*factor  );
		}	
	}

	/**
	 * private method that opens a file and copies the lines to the infrastructures specific arraylist
	 * @param pathToInfrastructureFile the String to the infrastructure file
	 */
	private void readInfrastructureLines(String pathToInfrastructureFile) {
		BufferedReader br;
		FileReader fr = null;
		String line=null;
		try {
			fr=new FileReader(pathToInfrastructureFile);
			br=new BufferedReader(fr);
			line=br.readLine();
			
			while(line!=null){
				line=line.trim();
				// Lines are copied as they are, apart from trimming.
				this.infrastructureLines.add(line);
				line=br.readLine();
			}			
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}		
}
