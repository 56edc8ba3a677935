/*
 * Turns one semicolon-separated OD row into the attributes of a pedestrian flow: times, flows, a
 * group composition and a pattern name of the form origin_destination_acronym. The main
 * constructor sets fields in a fixed order, because the purpose index selects the total time and
 * the activity time is derived from the total and travel times. For the purpose werknemers,
 * combined gate labels are replaced by a random single gate before the pattern name is built. A
 * second constructor copies a line as a cart variant with its own composition.
 */
package nl.tudelft.pedestrians.io.nm6.schiphol;

import java.util.ArrayList;
import java.util.List;

import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/*
 * This class is used to parse a single line of an OD file
 * 
 */
public class SchipholODLine {
	
	// ***Class fields
	// ---Protected
	protected int globalIndex;

	protected String flowType;
	protected String purpose;
	/**
	 * tTot, tTravel and tAct pass through MathUtils.makePrecise with precision 1, and tAct is tTot
	 * minus tTravel.
	 */
	protected double tTot;
	protected double tTravel;
	protected double tAct;
	/**
	 * One value per flow column of the OD row, in column order.
	 */
	protected ArrayList<Double> flows = new ArrayList<Double>();
	protected String composition;
	protected ArrayList<String> activities = new ArrayList<String>();
	protected int insertionIndex;
	protected String patternName;
	protected String origin;
	protected String destination;
	/**
	 * Set to true only by the cart copy constructor.
	 */
	protected boolean isCart = false;
	
	
	
	/* ***CONSTRUCTORS***
	 * 
	 */
	// ---Public
	public SchipholODLine(String line, String schipholTravelTime, int nColumns){
		
		// Parse line
		ArrayList<String> elements = ParsingUtils.eliminateOnlyOneSeparator(line,";");
		
		// ---Set fields
		// Parse and store data
		flowType = elements.get(0);
		
		origin = elements.get(1);
		destination = elements.get(2);
		purpose = elements.get(3);
		// globalIndex must be set before initTot and the pattern name, because both index
		// SchipholParameters arrays with it.
		globalIndex = SchipholParameters.getIndex(purpose);
		
		// Correct for model precision
		tTravel = new Double(schipholTravelTime).doubleValue();
		tTravel = MathUtils.makePrecise(tTravel, 1);
		
		// Init other parameters	
		initTot();
		// iniTAct reads tTot and tTravel, so it has to follow both of them.
		iniTAct();
		
		
		// A row with exactly nColumns + 4 fields has its flows right after the purpose. Otherwise
		// one extra field is skipped and the flows start at index 5. For nColumns = 3, a 7-field
		// row uses indices 4 to 6.
		if (elements.size() == nColumns + 4) initFlows(elements.subList(4, elements.size()));
		else initFlows(elements.subList(5, elements.size()));
		
		initComposition();
		
		// compareToIgnoreCase returning 0 is a case-insensitive equality test, the form used for
		// every label check in this class.
		if (purpose.compareToIgnoreCase("werknemers") == 0){
			initWerknemers();
		}		

		// Built after initWerknemers, so the drawn gate rather than the combined label goes into
		// the name. For example, origin X1, destination D and acronym A give X1_D_A.
		patternName = origin + "_" + destination + "_" + SchipholParameters.purposesAcronym[globalIndex];
	}
	
	
	/**
	 * The flow and activity lists are cloned, so adding to either copy leaves the other unchanged,
	 * while their elements are shared. Because of the _Cart suffix, the substring matching in
	 * CalculateTravelDistances also matches cart lines to their base pattern.
	 */
	public SchipholODLine(SchipholODLine schipholODLine, String carComposition){
		// Set fields
		globalIndex = schipholODLine.globalIndex;
		flowType = schipholODLine.flowType;
		purpose = schipholODLine.purpose;
		tTot = schipholODLine.tTot;
		tTravel = schipholODLine.tTravel;
		tAct = schipholODLine.tAct;
		flows = (ArrayList<Double>) schipholODLine.flows.clone();
		composition = carComposition;		
		activities = (ArrayList<String>) schipholODLine.activities.clone();
		insertionIndex = schipholODLine.insertionIndex;	
		patternName = schipholODLine.patternName + "_Cart";
		origin = schipholODLine.origin;
		destination = schipholODLine.destination;
		
		isCart = true;
	}
	
	
	
	

	
	/* ***METHODS
	 * 
	 */
	
	// ---Private
	private void initTot() {
		// tTotMedian holds one entry per purpose, indexed by globalIndex.
		tTot = SchipholParameters.tTotMedian[globalIndex];
		
		// Correct for model precision
		tTot = MathUtils.makePrecise(tTot, 1);
	}
	
	
	// Sets the group composition according to the purpose
	private void initComposition(){
		// The checks are independent, and a purpose that matches none of them leaves composition
		// null.
		if (purpose.compareToIgnoreCase("OV reizigers") == 0) composition = "(1,0.0,0.0)";
		if (purpose.compareToIgnoreCase("werknemers") == 0) composition = "(1,0.0,0.0)";
		if (purpose.compareToIgnoreCase("afhalers") == 0) composition = "(0.3,0.7,0.0)";
		if (purpose.compareToIgnoreCase("wegbrengers") == 0) composition = "(0.3,0.7,0.0)";
		if (purpose.compareToIgnoreCase("recreanten") == 0) composition = "(0.5,0.5,0.0)";
		if (purpose.compareToIgnoreCase("aankomende pax") == 0) composition = "(0.8162,0.1838,0.0)"; 
		if (purpose.compareToIgnoreCase("vertrekkende pax") == 0) composition = "(0.6631,0.3369,0.0)"; 
	}
	
	
	private void iniTAct() {
		// For tTot 600 and tTravel 120, this gives 480.
		tAct = tTot - tTravel;		
		
		// Correct for model precision
		tAct = MathUtils.makePrecise(tAct, 1);
	}
	
	private double initRecreanten(){
		double tAct = 0.0;
		if (tTot > 20.0*60){
			// A tTot of 1800 gives 1440. A tTot of exactly 1200 fails the strict test and gives
			// 840.
			tAct = tTot * 0.8;
		}else{
			tAct = tTot * 0.7;
		}
		return tAct;
	}
	
	private void initWerknemers(){
		// Origin and destination are checked separately, so each end gets its own draw.
		if (origin.compareToIgnoreCase("DG1/2") == 0) origin = getDG12();
		if (destination.compareToIgnoreCase("DG1/2") == 0) destination = getDG12();
		if (origin.compareToIgnoreCase("DG2/3") == 0) origin = getDG23();
		if (destination.compareToIgnoreCase("DG2/3") == 0) destination = getDG23();
		if (origin.compareToIgnoreCase("DG3/4") == 0) origin = getDG34();
		if (destination.compareToIgnoreCase("DG3/4") == 0) destination = getDG34();
		
	}
	
	private String getDG34(){
		// Three gates with equal weight. The roulette is asked for one draw, and its first element
		// is used.
		double[] probabilities = new double[]{1.0/3.0, 1.0/3.0, 1.0/3.0};
		String[] possibleChoices = new String[]{"X3","X34","X4"};
		String choice = NomadRandom.nDoubleStringRoulette(1, probabilities, possibleChoices)[0];
		return choice;
	}
	
	private String getDG23(){
		double[] probabilities = new double[]{0.5, 0.5};
		String[] possibleChoices = new String[]{"X2","X23"};
		String choice = NomadRandom.nDoubleStringRoulette(1, probabilities, possibleChoices)[0];
		return choice;
	}
	
	private String getDG12(){
		double[] probabilities = new double[]{0.5, 0.5};
		String[] possibleChoices = new String[]{"X1","X12"};
		String choice = NomadRandom.nDoubleStringRoulette(1, probabilities, possibleChoices)[0];
		return choice;
	}
	
	
	
	private void initFlows(List<String> schipholFlows) {

		// Set flows
		for (int i=0; i<schipholFlows.size(); i++){
			// Flows use SchipholParameters.precision rather than the fixed 1 used for the times.
			double currentFlow = new Double(schipholFlows.get(i)).doubleValue();
			// Correct for model precision
			currentFlow = MathUtils.makePrecise(currentFlow, SchipholParameters.precision);
			flows.add(i, currentFlow);
		}	
	}
	
	
	/** Returns whether the pedestrian is an afhaler with origin AH1, AH2, AH3 or AH4 */
	public boolean isAfhalerAHAOrigin() {
		// TODO all the cases with origin=AH
		if (purpose.compareToIgnoreCase("afhalers") == 0){
				// True only for the purpose afhalers with origin AH1, AH2, AH3 or AH4, all
				// compared without regard to case.
				if (origin.compareToIgnoreCase("AH1") == 0 || origin.compareToIgnoreCase("AH2") == 0 || 
						origin.compareToIgnoreCase("AH3") == 0 || origin.compareToIgnoreCase("AH4") == 0) return true;
		}
		return false;
	}
	
	/** Returns the patternName field */
	public String getPatternName() {
		return patternName;
	}

	
	
}
