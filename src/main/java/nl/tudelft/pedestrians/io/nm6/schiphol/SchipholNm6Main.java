/*
 * Builds one nm6 simulation input file from an origin–destination matrix of hourly flows, plus a
 * walk-time line, origin rows, zone lists and infrastructure lines. main seeds NomadRandom and
 * calls start, which loads the inputs, lets makePattern turn each OD row into pattern, demand,
 * composition and activity text, and then writes those sections in a fixed order. The instance
 * lists and the per-row car/taxi fields are shared state that every helper appends to or reads.
 * Several choices are random draws, so two runs over the same inputs can give different files.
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
import java.util.Arrays;
import java.util.Date;

import nl.tudelft.pedestrians.utils.NomadRandom;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * Builds the nm6 input file of the Schiphol Plaza scenario from the OD matrix.
 * Arriving passengers not going to a train get an extra car/taxi pattern,
 * and the remaining activity time is spent in shops, horeca and seats.
 */
public class SchipholNm6Main
{
	/**
	 * OD rows from the matrix, each followed by any cart copy that makeCartLine adds; makePattern
	 * processes them in this order.
	 */
	private ArrayList<SchipholODLine> odLines = new ArrayList<SchipholODLine>();

	/**
	 * Filled in parallel with originCoordinates, so index i of both lists describes the same data
	 * row of the origins file.
	 */
	private ArrayList<String> originNames = new ArrayList<String>();
	private ArrayList<String> originCoordinates = new ArrayList<String>();

	/**
	 * Activity names for zones 1 to 4, one list per line of the zones file. getCurrentZone
	 * searches them in that order, so a name listed in two zones resolves to the lower zone.
	 */
	protected final ArrayList<String> zone1 = new ArrayList<String>();
	protected final ArrayList<String> zone2 = new ArrayList<String>();
	protected final ArrayList<String> zone3 = new ArrayList<String>();
	protected final ArrayList<String> zone4 = new ArrayList<String>();

	/**
	 * Output sections. initNm6Headers fills their header lines first, and later rows are appended
	 * after them.
	 */
	protected ArrayList<String> parameters = new ArrayList<String>();
	protected ArrayList<String> patterns = new ArrayList<String>();
	protected ArrayList<String> demands = new ArrayList<String>();
	protected ArrayList<String> composition = new ArrayList<String>();
	protected ArrayList<String> desttimes  = new ArrayList<String>();
	protected ArrayList<String> activities = new ArrayList<String>();
	protected ArrayList<String> act2dest = new ArrayList<String>();
    /**
     * Interval labels from the matrix header once its five leading columns are removed. Position k
     * names the flow column k of every OD row, and calculateDemands finds a column by looking up a
     * label such as "7:00-8:00".
     */
    protected ArrayList<String> intervals = new ArrayList<String>();
	private ArrayList<String> infrastructureLines = new ArrayList<String>();

	/**
	 * Per-row car/taxi state. makePattern resets it for each row, assignCarRTaxi may set it, and
	 * calculateDemands, makeDemands, makePatterns, makeComposition and makeActivity read it for
	 * that same row.
	 */
	protected boolean carRTaxi=false;
	protected int carRCounter=0;
	protected int taxiCounter=0;
	protected String carRTaxiName="";


	/**
	 * Counts of chosen horeca, shop and seat visits. makePattern resets them, getNextActivityName
	 * increments them and makePattern prints them at the end.
	 */
	private int counterH;
	private int counterW;
	private int counterZ;

    /**
     * Remaining activity time divided by the average visit time, so 1.0 means time for exactly one
     * more visit; set to -1 when a row gets no optional activities.
     */
    private double activityTimeFraction;


	protected static SchipholNm6Main schipholNm6;

	/**
	 * Each run builds a fresh instance, so the output lists start empty and the run number only
	 * changes the output file name.
	 */
	public static void main(String[] args)
	{
		int nTimes=1;
		for(int i=1;i<=nTimes;i++)
		{
			// The millisecond clock is cast to int, which keeps its low 32 bits, so each run gets
			// a clock-dependent seed.
			int seed = (int)(new Date()).getTime();
			NomadRandom.start(seed);
			schipholNm6 = new SchipholNm6Main();
			schipholNm6.start(i);
		}
	}

	private void start(int nSim)
	{
		// Headers must go in before any rows, because every later step only appends to these
		// lists.
		SchipholParameters.initNm6Headers(parameters, patterns, demands, composition, activities, act2dest);
		// The flag is set right before it is tested, so the 2007 folder and matrix file are the
		// ones used.
		SchipholParameters.is2007=true;
		String folderName = null;
		String filename1 = null;

		if(SchipholParameters.is2007)
		{
			folderName = "D:\\MARIO\\PHD\\projects\\SchipholPlaza\\scenario_2007\\";
			filename1 = folderName + "Matlab\\herkomst-bestemmingsmatrix (21-07).csv";
		}
		else
		{
			folderName = "D:\\MARIO\\PHD\\projects\\SchipholPlaza\\scenario_2017\\";
			filename1 = folderName + "Matlab\\herkomst-bestemmingsmatrix2017 (21-07).csv";
		}

		String nm6Name = folderName + "nm6\\simulation_"+ nSim + ".nm6";
		String walkTimeMatrix = folderName + "Matlab\\output\\walkTimeOD.dat";
		String originMatrix = folderName +"Matlab\\origins.dat";
		String zonesMatrix = folderName +"Matlab\\zones.dat";
		String infrastructureLines = folderName +"nm6\\infrastructures.dat";


		// The OD rows must be loaded first, and zones must be loaded before makePattern, because
		// zone lookups steer flight-info and optional-activity choices. Infrastructure lines are
		// only needed by the export.
		readOdLines(filename1,walkTimeMatrix);

		readOriginsData(originMatrix);
		readZonesData(zonesMatrix);

		makePattern();
		readInfrastructureLines(infrastructureLines);
		exportNm6(nm6Name,filename1);
	}

	/*
	 * For each line in the od-matrix a pattern is created, plus a car/taxi
	 * pattern for arriving pax that do not go to a train.
	 * The car/taxi pattern name gets the suffix _CarR3 or _Taxi3.
	 */
	private void makePattern()
	{
		// The per-row steps below must keep their order. Obligatory activities subtract their
		// waiting time from tAct and move insertionIndex. The car/taxi decision then shapes the
		// demand strings. The demand totals weigh the optional-activity time estimate. Only after
		// all name suffixes are added can the pattern, demand and activity rows use the final
		// patternName.
		carRCounter = 0;
		taxiCounter = 0;
		double totalDemand=0;

		// Per-purpose totals indexed by SchipholParameters.getIndex. The summary print reads
		// indices 0 to 6.
		double[] nPax=new double[SchipholParameters.purposeNames.length];
		double[] nCarTaxi=new double[SchipholParameters.purposeNames.length];

		// These two accumulators persist across rows, so the remaining time that
		// assignNonObligatoryActivities estimates for a purpose depends on every earlier row with
		// that purpose.
		double[] totalNShoppers = new double[SchipholParameters.purposeNames.length];
		double[] totalNShoppersTime = new double[SchipholParameters.purposeNames.length];
		double totalCarTaxiDemand=0;

		counterH=0;
		counterW=0;
		counterZ=0;
		for(int i=0;i<odLines.size();i++)
		{
			// Reset so one row's car/taxi choice does not carry over to the next row.
			carRTaxi = false;
			carRTaxiName="";

            /*  lines of afhalers with an AHA origin are skipped  */
			if(!odLines.get(i).isAfhalerAHAOrigin())
			{
                assignObligatoryActivities(odLines.get(i));

				assignCarRTaxi(odLines.get(i));

				double[] demands = calculateDemands(
						odLines.get(i),carRTaxi,carRTaxiName

						);
                /*
                 * demands[0]: pax demand from origin to destination
                 * demands[1]: car/taxi demand
                 */
				totalDemand+=demands[0];
				totalCarTaxiDemand+=demands[1];
				// demands[0] already includes the car/taxi share, so the difference is the
				// pax-only count.
				nPax[SchipholParameters.getIndex(odLines.get(i).purpose)] += demands[0]-demands[1];
				nCarTaxi[SchipholParameters.getIndex(odLines.get(i).purpose)] += demands[1];
				assignNonObligatoryActivities(odLines.get(i),demands[0]-demands[1],demands[1],totalNShoppersTime,totalNShoppers);

				makePatterns(odLines.get(i));
				// makeDemands rewrites the raw strings that calculateDemands appended. It runs
				// after assignNonObligatoryActivities so that the prefix holds the full pattern
				// name.
				makeDemands(odLines.get(i));
				makeComposition(odLines.get(i),carRTaxi,carRTaxiName);
				makeActivity(odLines.get(i),carRTaxi,carRTaxiName);
				makeAct2dest(odLines.get(i),carRTaxi,carRTaxiName);
			}
		}

		System.out.println("totalAmount: "+totalDemand+"   carTaxi amount: "+totalCarTaxiDemand);
		System.out.println("counterW: "+counterW+"   counterH: "+counterH+"   counterZ: "+counterZ);
		System.out.println("Pa: "+(nPax[0]+nCarTaxi[0])+"   Pv: "+(nPax[1]+nCarTaxi[1]));
		System.out.println("   A: "+(nPax[2]+nCarTaxi[2])+"   Wb: "+(nPax[3]+nCarTaxi[3]));
		System.out.println("   OV: "+(nPax[4]+nCarTaxi[4])+"   Wk: "+(nPax[5]+nCarTaxi[5]));
		System.out.println("   R: "+(nPax[6]+nCarTaxi[6]));
	}

	/**
	 * Prefixes the newest demand strings with their pattern names. A car/taxi row appended two
	 * strings, so the last two are rewritten. substring(4) drops "naar", so for pattern P and
	 * "naarTaxi3" the second string becomes "P_Taxi3 (...)".
	 */
	private void makeDemands(SchipholODLine odLine)
	{
		if(carRTaxi)
		{
			demands.set(demands.size()-2,odLine.patternName+" ("+demands.get(demands.size()-2)+")");
			demands.set(demands.size()-1,odLine.patternName+"_"+carRTaxiName.substring(4)+" ("+demands.get(demands.size()-1)+")");
		}
		else
		{
			demands.set(demands.size()-1,odLine.patternName+" ("+demands.get(demands.size()-1)+")");
		}
	}


	/**
	 * Only arriving pax whose destination is not a train arrival get a car/taxi variant. A single
	 * uniform draw picks CarR3 or Taxi3 with equal odds. Any other row keeps the values that
	 * makePattern reset.
	 */
	private void assignCarRTaxi(SchipholODLine odLine)
	{
		if(odLine.purpose.compareToIgnoreCase("aankomende pax")==0 )
		{
			if(!SchipholParameters.isTrainArrival(odLine.destination))
			{
				carRTaxi=true;

				if(0.5 >= NomadRandom.nextDoubleFromTo(0.,1.))
				{
					carRTaxiName="naarCarR3";
				}
				else
				{
					carRTaxiName="naarTaxi3";
				}
			}
		}
	}

	/**
	 * Writes one pattern row: name, origin in brackets, "(1)", the name three times and the
	 * purpose colour. A car/taxi row adds a second row for the suffixed variant with the same
	 * origin and colour.
	 */
	private void makePatterns(SchipholODLine odLine)
	{
		patterns.add(odLine.patternName+" ("+odLine.origin+") (1) "+  odLine.patternName +" "+odLine.patternName+" "+ odLine.patternName +" "+ SchipholParameters.getPurposeColour(odLine.purpose));
		if(carRTaxi)
		{
			String str_pattern = odLine.patternName+"_"+carRTaxiName.substring(4);
			patterns.add(str_pattern+" ("+odLine.origin+") (1) "+  str_pattern +" "+str_pattern+" "+ str_pattern +" "+ SchipholParameters.getPurposeColour(odLine.purpose));
		}
	}

	/**
	 * Builds a time–flow point list for the row and appends it to demands, plus a second list for
	 * the car/taxi share when carRTaxi is set. The window is the first demand interval widened by
	 * one hour on each side. Rows from non-train origins give a stepwise flow in pax per second.
	 * Train origins give short pulses per train. Returns {all pax including car/taxi, car/taxi
	 * pax}.
	 */
	private double[] calculateDemands(SchipholODLine odLine,boolean carRTaxi,String carTaxiStr)
	{
		String strDemandes="";
		String carTaxiDemands = "";
		double demandFlow1 = 0;
		double nCarRefused = 0;

		double total=0;

		double carTaxiTotal=0;
		/* reads the starting and finishing hour of the first demand interval */
		int indexInit = SchipholParameters.demandIntervals[0].indexOf(":00-");
	 	int startingTime =new Integer(SchipholParameters.demandIntervals[0].substring(0,indexInit));
        int indexFinish = SchipholParameters.demandIntervals[0].lastIndexOf(":00");

        double tTot=0;
        // For "7:00-9:00": indexInit is 1, startingTime 7, indexFinish 6, and this substring is
        // "9". That gives start 25200 s, startShifted 21600 s and finishShifted 10.
        int finishingTime =new Integer(SchipholParameters.demandIntervals[0].substring(indexInit+4,indexFinish));
        /* start: starting time converted to seconds */
        double start = startingTime*3600;
        int deltaStart=1;
        int deltaFinish=1;
        double startShifted=start-deltaStart*3600;
        int finishShifted=finishingTime+deltaFinish;
        tTot = odLine.tTot;

        ArrayList<Integer> times_h = new ArrayList<Integer>(); // contains the hours bounding the intervals
        ArrayList<Double> times_s = new ArrayList<Double>(); // contains the starting times of intervals in seconds

		// The widened window must stay within hour 0 to 24. Otherwise the program prints a message
		// and exits.
		if(startShifted < 0 || finishShifted >= 25)
        {
        	System.err.println("The start of the shifted interval of the pattern "+odLine.patternName+" is negative");
        	System.exit(0);
        }
        else
        {
        	// Moves the start hour back by one, so times_h[0] matches startShifted.
        	startingTime = startingTime-deltaStart;
        }
        int i = 1;



        // Rows other than "ingaande flow" use whole clock hours. For the example window, times_h
        // is 6..10 and times_s is 21600, 25200, ..., 36000, which gives four one-hour steps.
        if(odLine.flowType.compareToIgnoreCase("ingaande flow") != 0)
        {
        times_h.add(startingTime);
        times_s.add(startShifted);
        while(startingTime+i<=finishShifted)
        {
        	 times_h.add(startingTime+i);
        	 times_s.add(3600.0*(startingTime+i));
        	 i++;
        }
        for(i=0;i<times_h.size()-1;i++)
        {
        	// The header must hold a label for every hour of the widened window, because the found
        	// position picks the flow column.
        	int nInterval=intervals.indexOf(times_h.get(i)+":00-"+times_h.get(i+1)+":00");
           	double nPerHour = odLine.flows.get(nInterval);
           	if(carRTaxi)
           	{
        		// Car/taxi lines keep 99% of the hourly flow as pax and send 1% to the car/taxi
        		// pattern, so 100 pax/h gives 99 and 1.
        		nCarRefused = nPerHour*SchipholParameters.carTaxiFlowFraction;
        		nPerHour *= 0.99;
           	}

        	// Each hour adds one point (time, pax per second). With isNomad, times count from the
        	// window start, so hour 7 maps to 3600 s. For example, 360 pax/h gives a flow of 0.1.
        	if(SchipholParameters.isTrainArrival(odLine.origin) == false ){
        		total+=nPerHour;
        		demandFlow1 = nPerHour/3600;
				double time                          = SchipholParameters.isNomad ? times_s.get(i)-startShifted : times_s.get(i);
				strDemandes+="("+time+","+demandFlow1+")";
				if(carRTaxi)
				{
                    // The car/taxi list uses the same time points as the pax list, so both
                    // patterns step together.
                    carTaxiDemands			+= "("+time+","+nCarRefused/3600 +")";
					total+=nCarRefused;
					carTaxiTotal+=nCarRefused;
				}
			}
            else{
            		/* the pax of the hour are spread over the trains arriving in that hour */
            		 double[] nTrains = SchipholParameters.getTrainSupply(odLine.origin);
            		 int nLength = nTrains.length;
            		 double[] generated = new double[nLength];
            		 int demand = (int) Math.round(nPerHour);
            		if (demand >1){
            		double[] weight = new double[nLength];
            		Arrays.fill(weight,1);
            		/* assign pax to trains */
            		generated= NomadRandom.nDoubleRouletteCounter(demand, weight);

            		for ( int p=0; p<nLength; p++){
            			strDemandes+="("+(times_s.get(i)+(nTrains[p]*60))+","+generated[p]/SchipholParameters.aligtingInterval+")";
            			strDemandes+="("+((times_s.get(i)+(nTrains[p]*60))+SchipholParameters.aligtingInterval)+",0)";
            		}
            		}
            		else{
            			strDemandes+="("+(times_s.get(i))+",0)";
            			strDemandes+="("+((times_s.get(i))+SchipholParameters.aligtingInterval)+",0)";
            		}
            		total+=demand;

            	}


			}
        // A closing zero point at the last time ends the stepwise flow at the window's end.
        if(SchipholParameters.isTrainArrival(odLine.origin) == false ){
			 if(SchipholParameters.isNomad) {
				strDemandes+="("+(times_s.get(times_s.size()-1)-startShifted)+",0)";
			}
			else
			{
				strDemandes+="("+times_s.get(times_s.size()-1)+",0)";
			}
		}

        }
       else{
            // "ingaande flow" rows shift the whole window earlier by the row's tTot. With tTot 600
            // and startShifted 21600, points fall at 21000, 24600 and so on, or at 0, 3600 and so
            // on with isNomad. No car/taxi share is split off in this branch.
            double startShiftedTot = startShifted-tTot;
            times_h.add(startingTime);
            times_s.add(startShiftedTot);
   	        while(startingTime+i<=finishShifted)
   	        {
   	        	 times_h.add(startingTime+i);
   	        	 times_s.add(startShiftedTot+(3600.0*i));
   	        	 i++;
   	        }


           for(i=0;i<times_h.size()-1;i++)
    		{
        	   int nInterval = intervals.indexOf(times_h.get(i)+":00-"+times_h.get(i+1)+":00");
            	double nPerHour = odLine.flows.get(nInterval);

        	 if(SchipholParameters.isTrainArrival(odLine.origin) == false ){
               	   total+=nPerHour;
               	 if(SchipholParameters.isNomad)
               	 {
               		 demandFlow1=nPerHour/3600;
						strDemandes+="("+(times_s.get(i)-startShiftedTot)+","+demandFlow1+")";
					}
					else
					{
						demandFlow1=nPerHour/3600;
						strDemandes+="("+times_s.get(i)+","+demandFlow1+")";
					}
				}
            else{
           		 double[] nTrains = SchipholParameters.getTrainSupply(odLine.origin);
           		 int nLength = nTrains.length;
           		 double[] generated = new double[nLength];
           		 int demand = (int) Math.round(nPerHour);
           		if (demand >1){
           		double[] weight = new double[nLength];
           		Arrays.fill(weight,1);
           		/* assign pax to trains */
           		generated= NomadRandom.nDoubleRouletteCounter(demand, weight);
           		for ( int p=0; p<nLength; p++){
           			strDemandes+="("+(times_s.get(i)+nTrains[p]*60)+","+generated[p]/SchipholParameters.aligtingInterval+")";
           			strDemandes+="("+((times_s.get(i)+nTrains[p]*60)+SchipholParameters.aligtingInterval)+",0)";
           		}

           		}
           		else{
           			strDemandes+="("+(times_s.get(i))+",0)";
       				strDemandes+="("+((times_s.get(i))+SchipholParameters.aligtingInterval)+",0)";
           		}
           		total+=demand;

           	}

	    }
        if(SchipholParameters.isTrainArrival(odLine.origin) == false ){
       if(SchipholParameters.isNomad)
       {
    	   strDemandes	+=	"("+(times_s.get(times_s.size()-1)-startShiftedTot)+",0)";
        }
       else
       {
    	   strDemandes	+=	"("+times_s.get(times_s.size()-1)+",0)";
       }
        }
	        }

	        // Raw strings are appended here, and makeDemands later puts the pattern name in front
	        // of them.
	        demands.add(strDemandes);
			if(carRTaxi)
			{
				demands.add(carTaxiDemands);
				
			}
	        return new double[]{total,carTaxiTotal};
	    }

    /**
     * The car/taxi variant reuses the row's composition under its suffixed name.
     */
    private void makeComposition(SchipholODLine odLine,boolean carRTaxi,String carTaxiStr)
    {
    	composition.add(odLine.patternName+" "+odLine.composition);
    	if(carRTaxi)
    	{
    		composition.add(odLine.patternName+"_"+carTaxiStr.substring(4)+" "+odLine.composition);
    	}

    }

    /**
     * Formats the activity list as "(a,b,...)" after the name and colour. The car/taxi variant
     * puts the car/taxi activity just before the last activity, so [naarFInfo1, naarX] becomes
     * "(naarFInfo1,naarTaxi3,naarX)". assignObligatoryActivities always adds at least one activity
     * before this runs.
     */
    private void makeActivity(SchipholODLine odLine,boolean carTaxi,String carTaxiStr)
    {
    	String str="(";
    	for(int i=0;i<odLine.activities.size()-1;i++)
    	{
    		str+=odLine.activities.get(i)+",";
    	}
    	str+=odLine.activities.get(odLine.activities.size()-1)+")";
    	activities.add(odLine.patternName+SchipholParameters.getPurposeColour(odLine.purpose)+str);

    	if(carTaxi)
    	{
        	str="(";
        	for(int i=0;i<odLine.activities.size()-1;i++)
        	{
        		str+=odLine.activities.get(i)+",";
        	}
        	str+=carTaxiStr+",";
        	str+=odLine.activities.get(odLine.activities.size()-1)+")";
    		activities.add(odLine.patternName+"_"+carTaxiStr.substring(4)+SchipholParameters.getPurposeColour(odLine.purpose)+str);
    	}

    }

    /**
     * Appends the destination activity at the end of the list, then inserts the flight-info and NS
     * activities at insertionIndex, before it. Each added activity subtracts its average waiting
     * time from tAct and appends its name without "naar" to patternName.
     */
    private void assignObligatoryActivities(SchipholODLine odLine)
    {
    	String activity="";

        /* cart users heading to a train get the cart variant of the destination activity */
		if(SchipholParameters.is2007==false && odLine.isCart && SchipholParameters.isTrainArrival(odLine.destination))
		{
			// Destinations AH1 to AH4 are replaced by the origin, and origin TA maps to "naarTO".
			// The "_Cart" variants apply only outside the 2007 scenario, to cart rows heading to a
			// train.
			if(odLine.destination.compareToIgnoreCase("AH1") != 0 && odLine.destination.compareToIgnoreCase("AH2") != 0 && odLine.destination.compareToIgnoreCase("AH3") != 0 && odLine.destination.compareToIgnoreCase("AH4") != 0)
				odLine.activities.add("naar"+odLine.destination+"_Cart");
			else{
				if(odLine.origin.compareToIgnoreCase("TA") == 0)
					odLine.activities.add("naarTO");
				else
					odLine.activities.add("naar"+odLine.origin+"_Cart");
			}
		}
		else
		{
			if(odLine.destination.compareToIgnoreCase("AH1") != 0 && odLine.destination.compareToIgnoreCase("AH2") != 0 && odLine.destination.compareToIgnoreCase("AH3") != 0 && odLine.destination.compareToIgnoreCase("AH4") != 0)
				odLine.activities.add("naar"+odLine.destination);
			else {
				if(odLine.origin.compareToIgnoreCase("TA") == 0)
					odLine.activities.add("naarTO");
				else
					odLine.activities.add("naar"+odLine.origin);
			}
        }


        // This activity is inserted at insertionIndex without moving the index, so later
        // insertions land before it and it stays just ahead of the destination activity.
        if(odLine.flowType.compareToIgnoreCase("ingaande flow")==0 && odLine.purpose.compareToIgnoreCase("afhalers")==0)
        {
            activity="naar"+odLine.destination;
            odLine.tAct -= SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[4];
            odLine.activities.add(odLine.insertionIndex,activity);
        }

        boolean flightAgent=false;
        if(odLine.purpose.compareToIgnoreCase("vertrekkende pax")==0)
        {
    		flightAgent=true;
    	}
        // Departing pax, and inbound wegbrengers or afhalers, visit flight info in the zone of
        // their previous activity, origin or destination.
        if(odLine.flowType.compareToIgnoreCase("ingaande flow")==0
        		&&(odLine.purpose.compareToIgnoreCase("wegbrengers")==0 || odLine.purpose.compareToIgnoreCase("afhalers")==0))
        {
    		flightAgent=true;
    	}


        if(flightAgent)
    	{
			int iZone=getInitialZone(odLine);
    		// When no zone is found, a random zone from 1 to 4 is drawn. getInitialZone can also
    		// return 4, so all four flight-info points are reachable.
    		while(iZone<0)
    		{
    			iZone=NomadRandom.nextIntFromTo(1,4);
    		}
            switch(iZone)
            {
                case 1:
                {
                    activity="naarFInfo1";
					break;
				}
				case 2:
				{
                    activity="naarFInfo2";
					break;
				}
				case 3:
				{
                    activity="naarFInfo3";
					break;
				}
				case 4:
				{
                    activity="naarFInfo4";
					break;
				}

			}
			//subtract the average waiting time at the flight info
			odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[0];
			odLine.patternName+="_"+activity.substring(4);
			odLine.activities.add(odLine.insertionIndex,activity);
			odLine.insertionIndex++;
	    }



        /* This is the activity for buying tickets */
        boolean nsInfo=false;
        boolean nsKoop=false;

        // Destinations starting with "SP" get two independent uniform draws, compared against the
        // purpose's nsInfo and nsKoop probabilities. The destination must have at least two
        // characters.
        if(odLine.destination.substring(0,2).compareToIgnoreCase("SP")==0)
        {
        	// Gets two numbers between 0 and 1
        	double[] nsR=NomadRandom.ndoubleFromTo(2, 0, 1);
        	int iNs=SchipholParameters.getIndex(odLine.purpose);
        	if(SchipholParameters.nsInfo[iNs]>nsR[0])
        	{
        		nsInfo=true;
        	}
        	if(SchipholParameters.nsKoop[iNs]>nsR[1])
        	{
        		nsKoop=true;
        	}

        }
        // The time left is checked before the subtraction, so tAct may end below zero after this
        // step.
        if(nsInfo && odLine.tAct>0)
        {
            activity="naarNSInfo4";

            odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[1];
            odLine.patternName+="_"+activity.substring(4);
			odLine.activities.add(odLine.insertionIndex,activity);
			odLine.insertionIndex++;
		}

        if(nsKoop && odLine.tAct>0)
		{
			boolean nsKoopMachine=false;
			
			// The nsKoopM probability picks the machine path or the other path. On the machine
			// path only arriving pax get naarNSKoopM4. On the other path arriving pax get
			// naarNSKoopO4 only with probability nskoopGroupAankomende, and every other purpose
			// always gets it.
			if(SchipholParameters.nsKoopM[SchipholParameters.getIndex(odLine.purpose)] >= NomadRandom.nextDoubleFromTo(0, 1))
			{
				nsKoopMachine=true;
			}

			if(nsKoopMachine)
			{
				if(odLine.purpose.compareToIgnoreCase("aankomende pax")==0)
				{
					if(SchipholParameters.nskoopGroupAankomende > NomadRandom.nextDoubleFromTo(0, 1))
					{
						activity="naarNSKoopM4";
						odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[2];
						odLine.patternName+="_"+activity.substring(4);
						odLine.activities.add(odLine.insertionIndex,activity);
						odLine.insertionIndex++;
					}
					else
					{
						activity="naarNSKoopM4";
						odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[2];
						odLine.patternName+="_"+activity.substring(4);
						odLine.activities.add(odLine.insertionIndex,activity);
						odLine.insertionIndex++;
					}
				}
			}
			else
			{
				if(odLine.purpose.compareToIgnoreCase("aankomende pax")==0)
				{
					if(SchipholParameters.nskoopGroupAankomende > NomadRandom.nextDoubleFromTo(0, 1))
					{
						activity="naarNSKoopO4";
						odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
						odLine.patternName+="_"+activity.substring(4);
						odLine.activities.add(odLine.insertionIndex,activity);
						odLine.insertionIndex++;
					}
				}
				else
				{
					activity="naarNSKoopO4";
					odLine.tAct-=SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[3];
					odLine.patternName+="_"+activity.substring(4);
					odLine.activities.add(odLine.insertionIndex,activity);
					odLine.insertionIndex++;
				}

			}
		}

    }

    /**
     * Spends a row's remaining activity time on shops, horeca and seats, skipped for werknemers
     * and when tAct is not positive. nNoSpent and totalNShoppers are makePattern's per-purpose
     * accumulators, updated in place.
     */
    private void assignNonObligatoryActivities(SchipholODLine odLine,double total,double carTaxiTotal,double[] nNoSpent,double[] totalNShoppers)
    {
    	double tZone = SchipholParameters.horecaWinkelZittenAverage;
    	boolean loop=true; // a flag to end this loop
        /* if the remaining activity time is greater than 0, then
         * shops, horeca and seats are added to the pattern to use up that time
         */
    	 int neighborZone = 0; // zone of last activity of a ped
    	if(odLine.tAct>0 && odLine.purpose.compareToIgnoreCase("werknemers")!=0)
    	{
    		int iOd=SchipholParameters.getIndex(odLine.purpose);

    		// Time already used is pax × (tTot − tAct). Car/taxi pax also use the car/taxi waiting
    		// average.
    		nNoSpent[iOd]+=(total)*(odLine.tTot-odLine.tAct);
    		nNoSpent[iOd]+=(carTaxiTotal)*(odLine.tTot-odLine.tAct+SchipholParameters.flightNsiNsmNsoWaitingCarTaxiAverages[5]);


    		totalNShoppers[iOd]+=(total+carTaxiTotal)*odLine.tTot;

    		/* average remaining activity time per pax */
    		double tNo=(totalNShoppers[iOd]-nNoSpent[iOd])/((total)+(carTaxiTotal));

    		if(tNo>3600)tNo=3600;

    		neighborZone=getInitialZone(odLine); // find the zone of the last activity
    		while(loop)
    		{
    			// The chance of one more visit is the remaining time divided by the average visit
    			// time. With tNo 600 and an average of 300, the first visit is certain (fraction
    			// 2). After it tNo is 300 (fraction 1), and the loop stops at the first draw that
    			// fails.
    			activityTimeFraction=tNo/SchipholParameters.horecaWinkelZittenAverage;
    			double randomValue = NomadRandom.nextDoubleFromTo(0, 1);
    			if(activityTimeFraction>randomValue )
    			{// another activity is visited with a probability given by the remaining time

    				String name_wi_ho=getNextActivityName(odLine,neighborZone);

    				/*visiting one activity takes tZone*/
    				tNo-=tZone;
                    // Each visit is charged to the shared spent-time sum, which lowers the
                    // estimate for later rows of the same purpose.
                    nNoSpent[iOd]+=(carTaxiTotal+total)*tZone;
    				odLine.patternName+="_"+name_wi_ho;
					odLine.activities.add(odLine.insertionIndex,"naar"+name_wi_ho);
					odLine.insertionIndex++;
					activityTimeFraction=tNo/SchipholParameters.horecaWinkelZittenAverage;
					double nRandomDouble=NomadRandom.nextDoubleFromTo(0, 1);

                    // With probability 0.9 the next visit stays in the zone of the activity just
                    // inserted. Otherwise it jumps to a random zone from 1 to 4.
                    if(nRandomDouble<0.9 && odLine.insertionIndex-1>=0)
                    {
                    	String activityName=odLine.activities.get(odLine.insertionIndex-1);
                    	neighborZone=getCurrentZone(activityName);
                    }
                    else
                    {
                    	neighborZone=(NomadRandom.nextIntFromTo(1,4));
                    }
                }
                else
                {
                    loop=false;
                    if(activityTimeFraction>0)
                    {
					}
				}
    		}


    	}
    	else
    	{
    		activityTimeFraction=-1;
    	}

    }

    /**
     * Draws a visit type, then maps the zone to a name without "naar". Shops and horeca use zones
     * 1 to 3, so zone 4 or an unknown zone is redrawn from 1 to 3. Seats exist in zones 1 to 4.
     */
    private String getNextActivityName(SchipholODLine odLine,int neighborZone)
    {
    	String activityNextName=getNextActivityType(odLine.purpose);
		String activityNextType=null;
		if(activityNextName.compareToIgnoreCase("winkel")==0)
		{

			// Non-cart rows get a shop. Cart rows that draw "winkel" get a horeca name instead,
			// counted in counterH.
			if(!odLine.isCart)
			{			// zone 4 or an unknown zone: pick a random zone
				if(neighborZone == 4 || neighborZone < 0)
				{
					neighborZone = NomadRandom.nextIntFromTo(1,3);
				}
				switch(neighborZone)
				{
					case 1:
                    {
                        activityNextType="WI1";
                        break;
                    }
                    case 2:
                    {
                        activityNextType="WI2";
                        break;
                    }
                    case 3:
                    {
                        activityNextType="WI3";
                        break;
				}    }
				counterW++;
			}
			else
			{
				if(neighborZone == 4 || neighborZone < 0)
				{
					neighborZone = NomadRandom.nextIntFromTo(1,3);
				}
				switch(neighborZone)
				{
					case 1:
                    {
                        activityNextType="HO1";
                        break;
                    }
                    case 2:
                    {
                        activityNextType="HO2";
                        break;
                    }
                    case 3:
                    {
                        activityNextType="HO3";
                        break;
				}    }
				counterH++;
			}
		}
		else if(activityNextName.compareToIgnoreCase("horeca")==0)
		{
			// zone 4 or an unknown zone: pick a random zone
			if(neighborZone == 4 || neighborZone < 0)
			{
				neighborZone = NomadRandom.nextIntFromTo(1,3);
			}
			switch(neighborZone)
			{
				case 1:
                {
                    activityNextType="HO1";
                    break;
                }
                case 2:
                {
                    activityNextType="HO2";
                    break;
                }
                case 3:
                {
                    activityNextType="HO3";
                    break;
            }    }
			counterH++;
		}
		else
		{
			// unknown zone: pick a random zone
			if(neighborZone < 0)
			{
				neighborZone = NomadRandom.nextIntFromTo(1,4);
			}
			switch(neighborZone)
			{
				case 1:
                {
                    activityNextType="SI1";
                    break;
                }
                case 2:
                {
                    activityNextType="SI2";
                    break;
                }
                case 3:
                {
                    activityNextType="SI3";
                    break;
                }
                case 4:
                {
                	activityNextType="SI4";
                	break;
                }
            }
			counterZ++;
		}
    return activityNextType;
    }
    /**
     * A single roulette draw over the purpose's horeca, shop and seat weights returns "horeca",
     * "winkel" or "zitten".
     */
    private String getNextActivityType(String purpose)
	{
		int iOd=SchipholParameters.getIndex(purpose);
		String activity1="horeca";
		String activity2="winkel";
		String activity3="zitten";

		double p1=SchipholParameters.horecabezoek[iOd];
		double p2=SchipholParameters.winkelbezoek[iOd];
		double p3=SchipholParameters.zitten[iOd];
		double[] window=new double[]{p1,p2,p3};
		String[] name=new String[]{activity1,activity2,activity3};

		String[] alpha=NomadRandom.nDoubleStringRoulette(1, window, name);
		return alpha[0];
	}

	/**
	 * Uses the zone of the activity just before the insertion point. If there is none, or it is
	 * unknown or zone 4, it tries the origin and then the destination. It can still return -1 or
	 * 4.
	 */
	private int getInitialZone(SchipholODLine odLine)   /*function will provide the current zone for the pax*/
	{
		int zone=-1;
		if(odLine.insertionIndex-1>=0)
		{
			String lastActivity=odLine.activities.get(odLine.insertionIndex-1);
			zone=getCurrentZone(lastActivity);
		}
		if(zone<0 || zone==4){
			zone=getCurrentZone("naar"+odLine.origin);
			if(zone<0 || zone==4)
			{
				zone=getCurrentZone("naar"+odLine.destination);
			}
		}

		return zone;
	}

	/**
	 * Case-insensitive linear search. The first match in zone order 1 to 4 wins, and -1 means the
	 * name is in no list.
	 */
	private int getCurrentZone(String name)
	{
		int max=zone1.size();
		for(int i=0;i<max;i++)
		{
			if(zone1.get(i).compareToIgnoreCase(name)==0)
			{
				return 1;
			}
		}
		max=zone2.size();
		for(int i=0;i<max;i++)
		{
			if(zone2.get(i).compareToIgnoreCase(name)==0)
			{
				return 2;
			}
		}
		max=zone3.size();
		for(int i=0;i<max;i++)
		{
			if(zone3.get(i).compareToIgnoreCase(name)==0)
			{
				return 3;
			}
		}
		max=zone4.size();
		for(int i=0;i<max;i++)
		{
			if(zone4.get(i).compareToIgnoreCase(name)==0)
			{
				return 4;
			}
		}
		return -1;
	}

	private void makeAct2dest(SchipholODLine odLine,boolean carTaxi,String carTaxiStr)
	{
		// The destination of an activity is the activity name without "naar",
		// each activity is added only once.
		int index=0;
		// Each entry maps an activity to its name without "naar", for example "naarWI1 WI1". An
		// entry is matched on the text before its first space, so entries without a space never
		// block a new row.
		for(String str:odLine.activities)
		{
			boolean loop = true;

			for (int i = 0; loop && i < act2dest.size(); i++)
			{
				String str2 = act2dest.get(i);

				index = str2.indexOf(" ");
				if (index > 0)
				{
					String name = str2.substring(0, index);
					if (name.compareToIgnoreCase(str) == 0)
					{
						loop = false;
					}
				}
			}

			if (loop)
			{
				act2dest.add(str + " " + str.substring(4));
			}
		}
	}

	/**
	 * Reads exactly the first four lines, one per zone, each split on ";". A read error is printed
	 * and the run goes on with whatever lists were filled.
	 */
	private void readZonesData(String filename)
	{
		try
		{
			BufferedReader bf;
			bf=new BufferedReader(new FileReader(new File(filename)));
			String line=null;

			line=bf.readLine();
			line=line.trim();
			ArrayList<String> data=ParsingUtils.eliminateOnlyOneSeparator(line,";");
			zone1.addAll(data);

			line=bf.readLine();
			line=line.trim();
			data=ParsingUtils.eliminateOnlyOneSeparator(line,";");
			zone2.addAll(data);

			line=bf.readLine();
			line=line.trim();
			data=ParsingUtils.eliminateOnlyOneSeparator(line,";");
			zone3.addAll(data);

			line=bf.readLine();
			line=line.trim();
			data=ParsingUtils.eliminateOnlyOneSeparator(line,";");
			zone4.addAll(data);
			
			bf.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The first line is a header and is skipped. Each data row needs at least six ";" fields:
	 * field 1 is the name and fields 2 to 5 form the coordinate tuple.
	 */
	private void readOriginsData(String filename)
	{
		try
		{
			BufferedReader bf;
			bf=new BufferedReader(new FileReader(new File(filename)));
			String line=null;

			line=bf.readLine();

			line=bf.readLine();
			while(line!=null)
			{
				line=line.trim();
				ArrayList<String> data=ParsingUtils.eliminateOnlyOneSeparator(line,";");
				originNames.add(data.get(1));
				originCoordinates.add("("+data.get(2)+","+data.get(3)+","+data.get(4)+","+data.get(5)+")");
				line=bf.readLine();
			}
			bf.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Writes ";" comment lines naming the source CSV and the time of generation, then the sections
	 * in order, separated by blank lines. A write error is printed and the run goes on.
	 */
	private void exportNm6(String filename, String baseOnFilename)
	{
		try
		{
			File fi = new File(filename);

			BufferedWriter bf = null;
			bf = new BufferedWriter(new FileWriter(fi));

			bf.newLine();
			bf.write("; Automatic nm6 generation via the csv file:");
			bf.newLine();
			bf.write("; " + baseOnFilename);
			bf.newLine();
			bf.newLine();
			bf.write("; (c)" + (new Date()).toString());
			bf.newLine();
			bf.newLine();


			writeLines(parameters, bf);
			bf.newLine();
			writeLines(patterns, bf);
			bf.newLine();
			writeLines(demands, bf);
			bf.newLine();
			writeLines(composition, bf);
			bf.newLine();
			writeLines(activities, bf);
			bf.newLine();
			writeLines(infrastructureLines, bf);
			bf.newLine();
			bf.close();

		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes each string on its own line with the platform line separator.
	 */
	private void writeLines(ArrayList<String> array,BufferedWriter bw) throws IOException
	{
		for(String str:array)
		{
			bw.write(str);
			bw.newLine();
		}
	}

	private void readOdLines(String filename1,String filename2)
	{
		BufferedReader bf1=null;
		BufferedReader bf2=null;
		FileReader fr1=null;
		FileReader fr2=null;

		String line2=null;
		String line1=null;
		try
		{
			fr2=new FileReader(filename2);
			bf2=new BufferedReader(fr2);
			line2=null;
			// Only the first line of the walk time file is used. Its walk times are matched to OD rows
			// by position, so it needs at least one walk time per row.
			line2=bf2.readLine();
			bf2.close();
			ArrayList<String> walkTimes=ParsingUtils.eliminateOnlyOneSeparator(line2,";");

			fr1=new FileReader(filename1);
			bf1=new BufferedReader(fr1);
            line1=bf1.readLine();
            // Replaces the intervals list with the parsed header row. The first five columns are
            // row fields, not hourly flows.
            intervals=ParsingUtils.eliminateOnlyOneSeparator(line1,";");

            // drop the five leading header columns
            intervals.remove(0);
            intervals.remove(0);
            intervals.remove(0);
            intervals.remove(0);
            intervals.remove(0);
            int nInterval=intervals.size();
            line1=bf1.readLine();
            // c counts CSV data rows only, so cart copies added by makeCartLine do not use up walk
            // times.
            int c=0;
			while(line1!=null)
			{

    			line1=line1.trim();
    			SchipholODLine odLine=new SchipholODLine(line1,walkTimes.get(c),nInterval);
                odLines.add(odLine);
                makeCartLine(odLine);
                line1=bf1.readLine();
                c++;
			}
			bf1.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// A missing or unreadable matrix or walk-time file ends the program with status 1.
			System.exit(1);
		} catch (IOException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
    private void makeCartLine(SchipholODLine odLine)
    {
    	// is arrival
        if(odLine.purpose.compareToIgnoreCase("aankomende pax")==0)
        {
        	// An arriving-pax row is split in two. The original keeps 65% of its flow, and a copy
        	// with composition "(0.0,0.0,1.0)" gets cartPercentagePa of the pre-split flow. For
        	// example, 100 pax/h leaves 65 on the original. The copy sits right after the original
        	// in odLines.
        	SchipholODLine odLine2=new SchipholODLine(odLine,"(0.0,0.0,1.0)");
        	adjustFlow(odLine,0.65);
        	adjustFlow(odLine2,SchipholParameters.cartPercentagePa);
        	odLines.add(odLine2);
        }
        // departure
        if(odLine.purpose.compareToIgnoreCase("vertrekkende pax")==0)
        {
        	// Departing pax are split the same way: 80% stays on the original and cartPercentagePv
        	// goes to the copy.
        	SchipholODLine odLine2=new SchipholODLine(odLine,"(0.0,0.0,1.0)");
        	adjustFlow(odLine,0.8);
        	adjustFlow(odLine2,SchipholParameters.cartPercentagePv);
        	odLines.add(odLine2);
        }
    }

    /**
     * Scales every hourly flow of the row in place by the ratio.
     */
    private void adjustFlow(SchipholODLine odLine,double ratio)
    {
    	for(int i=0;i<odLine.flows.size();i++)
    	{
    		odLine.flows.set(i, odLine.flows.get(i)*ratio);
    	}

    }

    /**
     * Copies each trimmed line unchanged, and exportNm6 writes them as the last section.
     */
    private void readInfrastructureLines(String filename)
	{
        BufferedReader bf=null;
		FileReader fr=null;

		try
		{
			fr=new FileReader(filename);
			bf=new BufferedReader(fr);

			String line=bf.readLine();

			while(line!=null)
			{
				line=line.trim();
				this.infrastructureLines.add(line);
				line=bf.readLine();
			}
			bf.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
