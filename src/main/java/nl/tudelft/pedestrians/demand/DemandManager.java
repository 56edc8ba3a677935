package nl.tudelft.pedestrians.demand;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.PairIntPedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.input.DemandXML;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.NomadRandom;
import nl.tudelft.pedestrians.utils.SerializationUtils;

import org.apache.commons.collections.map.MultiValueMap;
import org.apache.commons.io.FileUtils;

/**
 * The entry list is kept in entry-time order. When the demand exceeds DEMAND_MAX_PEDESTRIANS, only
 * the first chunk stays in memory and the rest is written to numbered files.
 */
public class DemandManager implements Serializable {

	/**
	 * Demand manager: the class that creates the pedestrians according to
	 * the demand patterns. Every demand pattern combines the origin demand,
	 * the demand over time, the activity pattern and the composition per
	 * pedestrian type.
	 */
	private static final long serialVersionUID = 7273876244320392131L;
	

	//Link to where to place the pedestrians
	private transient ArrayList<NomadOrigin> origins;
	// LinkedList: used like a queue, sorted by entering time
	private LinkedList<PairIntPedestrian> pedestriansDemand; 
	
	// Local variables
	private boolean syncronised;
	// MultiValueMap: a map whose values are grouped in collections per key,
	// here the name of the origin the pedestrians are waiting at.
	private transient MultiValueMap pedestriansWaiting;
	// Total number of pedestrians that will be simulated per simulation
	private int totalAmountPed;
	// To keep track of the starting time of the simulation
	private Double startTime;
	// Local variables to regulate the serialised chunks of the demand
	private int demandCounter; // keeping track of which demand is being simulated
	/**
	 * This counts the chunk files on disk; the in-memory first chunk is not included.
	 */
	private int demandsAmount; // amount of total demands that need to be simulated
    private boolean computedDemand; // check if the demand has been computed already
    private int demandStep;
    private int nextDemandTime;
	
    // This is only for identifying the pedestrian
	private int pedestrianCounter = 0; 
	
	/**
	 * The waiting map and the origins stay null until setupNewSimulation or initialise runs, and
	 * step dereferences both.
	 */
	public DemandManager(NomadModel model){
		this.pedestriansWaiting = null;
		this.origins = null;
		this.pedestrianCounter = 0;
	}
	
	public int step(int simTime) {
		/**
		 * At the beginning of each simulation step we check if there are
		 * any pedestrians that need to be generated, and place them within
		 * the simulation if possible.
		 * 
		 * Serialize/deserialise pedestrians: the demand that is not needed
		 * yet is saved on the hard drive and only deserialised when needed.
		 */
		// when not synchronised and nobody is in the simulation or waiting,
		// jump directly to the time of the next pedestrian of the demand
		if(!syncronised){
			// Unsynchronised runs skip idle time. With the clock at 100, the first entry at 450,
			// and nobody walking or queued, the clock jumps to 450.
			if(!pedestriansDemand.isEmpty()){
				if( pedestriansDemand.getFirst().getInteger() > simTime){
					if(pedestriansWaiting.isEmpty() && NomadModel.model.getPedestrianManager().getPedestriansInSimulation().isEmpty()){
						NomadModel.model.simTime.setCurrent(pedestriansDemand.getFirst().getInteger());
						simTime= pedestriansDemand.getFirst().getInteger();
						
					}									
				}
			}
			
		}
		
		// We need then to check if any of the origins has any space
		
		this.stepIsNotFull();
		
		// Here is where the flag 'isNotFull' come into play
		if(!pedestriansWaiting.isEmpty()){
			// Queued pedestrians are placed before new demand, so those who waited longest get
			// free space first.
			this.stepWaiting(simTime);
		}
		
		// check also if there are any pedestrian that need to be added to the simulation at this simTime
		if(pedestriansDemand.isEmpty()){
			
			// If the demand is not completely empty, then we deserialise the demand according
			// to the demand iterator
			if(this.getNextDemand()){
				// A new chunk is loaded only once the current one is used up, and it is released
				// in the same step, so a chunk boundary adds no delay.
				this.stepDemand(simTime);
			}
		} else {
			this.stepDemand(simTime);
		}
		
		// The caller must adopt this value, because the clock may have been moved forward above.
		return simTime;
		
	}
	
	/**
	 * If the serialization/deserialization feature has been deployed for this
	 * simulation, then it loads the next pedestrian chunk.
	 * 
	 * @return true if a chunk was loaded
	 */
	private boolean getNextDemand(){
		if(this.isDeserialize()){
				// Chunk file names are the prefix plus the counter, starting at 0. They match the
				// files written by setupNextDemand.
				this.pedestriansDemand = (LinkedList<PairIntPedestrian>)
						SerializationUtils.deserializeSilentlyObjectJava(NOMAD.PEDESTRIAN_LISTS_PREFIX + this.demandCounter + ".dat");
				this.demandCounter++;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns true if the next avaliable demand is required
	 * to be deserialised.
	 *
	 */
	private boolean isDeserialize(){
		// This turns false once every chunk file has been read.
		return demandsAmount > demandCounter;
	}
	
	/**
	 * Resets the 'isNotFull' flag of every origin.
	 */
	public void stepIsNotFull(){
		for(NomadOrigin origin : origins){
			origin.setUpIsNotFull();
		}
	}
	
	/**
	 * It is ran only if there are pedestrians waiting in queue to enter,
	 * which is something that happens only under congestion at the origins.
	 * If possible, it generates a free position within the origin
	 * and places the pedestrian within the same origin, but only if there
	 * is actually space for the pedestrian within the origin. 
	 * 
	 * @param time
	 */
	private boolean stepWaiting(int time){
		for(NomadOrigin origin : origins){
			String originName = origin.getName();
			
			if(pedestriansWaiting.containsKey(originName)){
				if(origin.isNotFull()){
					// The cast relies on MultiValueMap storing each key's values in an ArrayList
					// by default.
					ArrayList<Pedestrian> waitingAtOrigin= (ArrayList<Pedestrian>) pedestriansWaiting.getCollection(originName);
					int size= waitingAtOrigin.size();
					for(int i=0; origin.isNotFull() && i<size; i++){
						// The head of the queue is always taken, so nobody behind an unplaced
						// pedestrian enters before it.
						Pedestrian p= waitingAtOrigin.get(0);
						if(placePedestrianInOrigin(origin,p,time,"waiting")){
							pedestriansWaiting.remove(originName,p);
						}
					}
				}
			}
			
		}
		// True when every origin queue has been emptied.
		return pedestriansWaiting.isEmpty();
	}
	
	/**
	 * Run the simulation of the demands, according to the pre-computed
	 * demand. It is assumed that the pedestriansDemand list is sorted according
	 * to the time at which the pedestrian enters. This allows to only check
	 * the first element of the list. 
	 * 
	 * We first get the pedestrian, then check the origin of the pedestrian
	 * and if there is any space for it. If there is, we then place the pedestrian
	 * within the simulation, otherwise it is added to the waiting list.
	 * 
	 * @param simTime
	 */
	private void stepDemand(int simTime){
		// The size is captured up front because removeFirst shrinks the list during the loop.
		int size= pedestriansDemand.size();
		for(int i=0; i<size; i++){
			// Sorted order means only the head needs checking; the first future entry ends the
			// loop.
			if(pedestriansDemand.getFirst().getInteger()<=simTime){
				Pedestrian pedestrian= pedestriansDemand.getFirst().getPedestrian();
				NomadOrigin pOrigin= pedestrian.getOrigin();
				
				// Either way the entry leaves the demand list: it is placed now or queued at its
				// origin.
				if(pOrigin.isNotFull()){
					if(!this.placePedestrianInOrigin(pOrigin,pedestrian,simTime,"demand")){
						this.updateWaitingList(pOrigin,pedestrian);
					}
				}else{
					this.updateWaitingList(pOrigin,pedestrian);
				}
				
				pedestriansDemand.removeFirst();
				
			}else{
				break;
			}
		}
	}
	/**
	 * Code fragment to get the free initial position, add it to the pedestrian
	 * and add it to the simulation.
	 * 
	 * @param pOrigin
	 * @param pedestrian
	 * @param simTime
	 * @param typeP
	 * @return true if the pedestrian was placed
	 */
	private boolean placePedestrianInOrigin(NomadOrigin pOrigin,  Pedestrian pedestrian, int simTime,String typeP){
		Coordinate pedFreeInitialPosition=null;
		
		// With fixed positions only the pedestrian's own start point is tested; otherwise a free
		// spot is searched. A null result means no room.
		if(Pedestrian.isFixedInitialPosition)
			pedFreeInitialPosition = pOrigin.isPositionFreeInOrigin(pedestrian.getRadius(), pedestrian.getInitialPosition(), true);
		else
			pedFreeInitialPosition= pOrigin.findPositionInOrigin(pedestrian.getRadius(), true);
		
		if(pedFreeInitialPosition!=null){ 
			pedestrian.initialise(pedFreeInitialPosition, simTime);
			NomadModel.model.getPedestrianManager().addPedestrianToSimulation(pedestrian);
			return true;
		}else{
			return false;
		}
	}
	/**
	 * When the origin is full add the pedestrian the the waiting list of the origin.
	 * 
	 * @param pOrigin
	 * @param pedestrian
	 */
	private void updateWaitingList(NomadOrigin pOrigin,  Pedestrian pedestrian){
		// put appends to the origin's collection, keeping arrival order for stepWaiting.
		pedestriansWaiting.put(pOrigin.getName(),pedestrian);
	}

	public void setupNewSimulation(){
		this.setupReferences();
		this.demandCounter = 0; //In every simulation we start for the beginning to read the demand files
		//Compute demand	
		this.computeDemand();
		// This holds only the in-memory chunk size. For example, with 12000 generated and a limit
		// of 5000 it is 5000.
		totalAmountPed= this.pedestriansDemand.size();
		
		this.setNextDemandTime(0);
		this.setDemandStep(NomadModel.model.simTime.getTimeStep());
	}
	
	private boolean setupNextDemand(){
		DemandXML demandXML= NomadModel.model.demandXML;
		totalAmountPed=0;

		ArrayList<Pedestrian> mergedPedestrian;
		ArrayList<Integer> mergedTimes;
		ArrayList<Pedestrian> newPedestrian;
		ArrayList<Integer> newTimes;

		ArrayList<Pedestrian> pedestrian= new ArrayList<>(); //pedestrians over the whole demand
		ArrayList<Integer> times= new ArrayList<>(); // time at which pedestrian are generated
		
		mergedPedestrian= new ArrayList<>();
		mergedTimes= new ArrayList<>();
		newPedestrian= new ArrayList<>();
		newTimes= new ArrayList<>();
		startTime = Double.MAX_VALUE;
		
		String[] pedTypesNames= demandXML.getPedTypesNames();
		if(NomadModel.isMessage){
			System.out.println("");
			System.out.println("Calculating the Demands (The pedestrians that will enter the simulation)");
			System.out.println("");
		}

		int patternCounter=-1;
		for (DemandPattern demandPattern:demandXML.getDemandPatterns() ) {
			patternCounter++;

			//getting the demand and origin per demand pattern
			ArrayList<OriginPattern> originPatterns= demandPattern.getOriginPatterns();
			// Origin demands are summed for the pedestrian count and passed unnormalised as
			// roulette weights.
			double originsDemandTot= 0;
			double[] originsDemandFraction= new double[originPatterns.size()];
			String[] originsSelected=  new String[originPatterns.size()];

			int count=0;
			for (OriginPattern originPattern: originPatterns) {
				originsDemandTot+=originPattern.getDemandTot();
				originsDemandFraction[count]=originPattern.getDemandTot();
				originsSelected[count]= originPattern.getName();
				count++;
			}

			//getting the activities and the corresponding fractions
			ArrayList<ActivityDemand> activitiesList= demandXML.getActivityPatterns().get(demandPattern.getActivityPattern()).getActivitiesList();
			double[] activityPercentages= new double[activitiesList.size()];
			String[] activityNames= new String[activitiesList.size()];
			count=0;
			for(ActivityDemand activity:activitiesList){
				activityPercentages[count]= activity.getPercentage();
				activityNames[count]=activity.getName();
				count++;
			}
			//getting the demand over time
			DemandOverTime demandOverTime= demandXML.getDemandsOverTime().get(demandPattern.getDemandOverTime());
			ArrayList<Double> demandOverTimeFractions= demandOverTime.getDemandFractions();
			ArrayList<Double> demandOverTimeTimes= demandOverTime.getDemandTimes();
			
			//getting composition per ped types
			double[] pedTypesFractions = demandXML.getCompositionsMap().get(demandPattern.getCompositionName()).getPedTypesFractions();

			int pedCounter= 0; // Number of generated pedestrians for this demand pattern
			/**
			 * The demandOverTime.size()-1 is there because there is always an extra Row
			 *  with the last stop of the demand and then is not used but for the scenario
			 */
			
			for(int h=0; h<demandOverTime.getDemandFractions().size()-1; h++){

				Double startTime= demandOverTimeTimes.get(h);
				//Number of pedestrians to generate in this time window
				int numPeds= (int) Math.round((demandOverTimeFractions.get(h))* originsDemandTot * (demandOverTimeTimes.get(h+1)-demandOverTimeTimes.get(h)));
				if(numPeds>0){
					// The local startTime shadows the field; the field is only ever lowered here.
					if (startTime < this.startTime) {
						this.startTime = startTime;
					}
					ArrayList<Integer> windowTimes= NomadRandom.nArrayListIntFromTo(numPeds, SimulationTime.convertSeconds(demandOverTimeTimes.get(h)),SimulationTime.convertSeconds(demandOverTimeTimes.get(h+1)));
					// Sorting each window keeps newTimes ascending, as long as the demand rows are
					// in time order.
					Collections.sort(windowTimes);
					
					String[] originsDemand=NomadRandom.nDoubleStringRoulette(numPeds,originsDemandFraction,originsSelected);
					String[] pedTypes= NomadRandom.nDoubleStringRoulette(numPeds, pedTypesFractions, pedTypesNames);
					Object[] activity= new Object[numPeds];
					// Every slot holds the same list instance.
					Arrays.fill(activity, new ArrayList<String>(Arrays.asList(activityNames)));

					newTimes.addAll(windowTimes);
					int size= windowTimes.size();
					for(int i=0; i<size;i++){
						newPedestrian.add(new Pedestrian(NomadModel.model.demandXML.getPedestrianType(pedTypes[i]),
								NomadModel.model.infrastructureXML.getOrigin(originsDemand[i]),
								NomadModel.model.demandXML.getActivityList(activity[i]),
								demandPattern,
									pedestrianCounter));
						pedestrianCounter++;
					}
					
					pedCounter= pedCounter + numPeds;
					windowTimes.clear();
				}
				
				
			}
			// merge the pedestrians of this pattern with the ones already sorted by time
			mergedTimes.ensureCapacity(times.size()+newTimes.size());
			mergedPedestrian.ensureCapacity(times.size()+newTimes.size());
			int i=0;
			int j=0;
			while(i<times.size() && j<newTimes.size()){
					if(times.get(i)< newTimes.get(j)){
						mergedTimes.add(times.get(i));
						mergedPedestrian.add(pedestrian.get(i));
						i++;
					}else{
						mergedTimes.add(newTimes.get(j));
						mergedPedestrian.add(newPedestrian.get(j));
						j++;
					}
			}
			// One side is exhausted; the rest of the other is already sorted and is appended.
			if(i>=times.size()){
				mergedTimes.addAll(newTimes.subList(j, newTimes.size()));
				mergedPedestrian.addAll(newPedestrian.subList(j, newPedestrian.size()));
			}else{
				mergedTimes.addAll(times.subList(i, times.size()));
				mergedPedestrian.addAll(pedestrian.subList(i, times.size()));
			}
			
			times.clear();
			times.addAll(mergedTimes);
			pedestrian.clear();
			pedestrian.addAll(mergedPedestrian);
			mergedTimes.clear();
			mergedPedestrian.clear();
			newTimes.clear();
			newPedestrian.clear();
			totalAmountPed= totalAmountPed + pedCounter;
		}
		
		/**
		 * Serialization. If the number of pedestrians simulated is bigger than a threshold,
		 * we save the rest of the not immediate necessary demand in the hard drive. 
		 */

		int maxDemandPerms= NOMAD.defaults.DEMAND_MAX_PEDESTRIANS;
		
		pedestriansDemand = new LinkedList<PairIntPedestrian>();
		
		//Clean the folder for serializing the list of demand
		try {
			// Chunk files from a previous computation are removed before new ones are written.
			if(NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS.exists()){
				FileUtils.cleanDirectory(NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS); 
			}else{
				NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS.mkdir();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Everything fits in memory, so demandsAmount stays 0 and nothing is read back from disk.
		if(totalAmountPed<=maxDemandPerms){
			int size= pedestrian.size();
			for(int i=0; i<size;i++){
				pedestriansDemand.add(new PairIntPedestrian(times.get(i),pedestrian.get(i)));
				demandsAmount = 0;
			}
		} else {
			// IEEEremainder rounds the quotient to the nearest integer, so the result can be
			// negative. With a limit of 5000: 12000 gives 2000 with 2 files, 14000 gives -1000,
			// corrected to 4000 with 2 files, and 15000 gives 0, so 2 files of 5000 each.
			int lastBatch= (int)Math.IEEEremainder(totalAmountPed, maxDemandPerms);
			if(lastBatch==0){
				demandsAmount= (int) Math.floor(totalAmountPed/maxDemandPerms)-1;	
				lastBatch= maxDemandPerms;
			}else{
				demandsAmount= (int)Math.floor(totalAmountPed/maxDemandPerms);
				if(lastBatch<0){
					lastBatch= maxDemandPerms+lastBatch;
				}
			}

			LinkedList<PairIntPedestrian> pedestriansList= new LinkedList<PairIntPedestrian>();
			
			
			// The first full chunk stays in memory; the files hold the entries after it.
			for (int i=0; i<maxDemandPerms; i++){
				pedestriansDemand.add(new PairIntPedestrian(times.get(i),pedestrian.get(i)));
			}

			// File i-1 starts at entry i*maxDemandPerms. With 12000 and 5000, file 0 holds
			// 5000-9999 and file 1 holds 10000-11999.
			for(int i=1;i<=demandsAmount;i++){
				String name = NOMAD.PEDESTRIAN_LISTS_PREFIX + (i-1) + ".dat";
				pedestriansList.clear();
				if(i==demandsAmount){
					for(int j=i*maxDemandPerms; j<i*maxDemandPerms + lastBatch; j++){
						pedestriansList.add(new PairIntPedestrian(times.get(j),pedestrian.get(j)));
					}
					SerializationUtils.serializeSilentlyObjectJava(pedestriansList, name);
				}else{
					for(int j=i*maxDemandPerms; j<i*maxDemandPerms+maxDemandPerms; j++){
						pedestriansList.add(new PairIntPedestrian(times.get(j),pedestrian.get(j)));
					}
					SerializationUtils.serializeSilentlyObjectJava(pedestriansList, name);
				}
			}
			
		}
		// True when there is nothing to simulate.
		return pedestriansDemand.isEmpty();
	}
	
	public boolean computeDemand(){
		
		computedDemand= false;
		this.startTime = Double.MAX_VALUE;
		this.demandCounter = 0;
		
		try {
			origins = NomadModel.model.infrastructureXML.getOrigins();
			// Pedestrian ids restart at 0 for every computation.
			pedestrianCounter= 0;
			
			this.setupNextDemand();
			// A fresh waiting map drops any queues left over from an earlier run.
			pedestriansWaiting= new MultiValueMap();

			if(NomadModel.isMessage){
				System.out.println("\nTotal amount of pedestrians: "+ totalAmountPed);
			}

			computedDemand=true;
			
		} catch (Exception e) {
			// Any failure is only printed, and the method then returns false.
			e.printStackTrace();
		}
		
		return computedDemand;
	}
	
	/**
	 * The demand is finished when:
	 * 1. There are no pedestrians to be released in the simulation
	 * 2. There are no pedestrian waiting to get in (e.g. a queue at the gates)
	 * 3. There are no more serialised demand to deserialise.
	 * 
	 * @return true if the demand is finished
	 */
	public boolean finished(){
		return pedestriansDemand.isEmpty()&&pedestriansWaiting.isEmpty() && !this.isDeserialize();
	}

	public double getStartTime() {
		// without any demand the run starts at 0
		return startTime == Double.MAX_VALUE ? 0.0 : startTime;
	}

	/**
	 * Rebuilds the transient fields, which are null after Java deserialisation.
	 */
	public void initialise(){
		origins = NomadModel.model.infrastructureXML.getOrigins();
		pedestriansWaiting = new MultiValueMap();
		
	}
	public void serializeThis(){
		
	}
	
	private void setupReferences() {
		origins = NomadModel.model.infrastructureXML.getOrigins();
		syncronised = NomadModel.model.simParametersXML.getRunTimePars().isSyncronized();
	}
	public LinkedList<PairIntPedestrian> getPedestriansDemand() {
		return pedestriansDemand;
	}
	public void setPedestriansDemand(LinkedList<PairIntPedestrian> pedestriansDemand) {
		this.pedestriansDemand = pedestriansDemand;
	}
	public boolean isComputedDemand() {
		return computedDemand;
	}
	
	public void setSyncronised(boolean syncronised) {
		this.syncronised = syncronised;
	}
	public void setDemandStep(int demandStep) {
		this.demandStep = demandStep;
	}
	public int getDemandStep() {
		return demandStep;
	}
	public void setNextDemandTime(int nextDemandTime) {
		this.nextDemandTime = nextDemandTime;
	}
	public int getNextDemandTime() {
		return nextDemandTime;
	}
}
