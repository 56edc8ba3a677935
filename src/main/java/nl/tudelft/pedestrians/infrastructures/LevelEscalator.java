package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehaviourEscalators;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Escalator modelled as a list of treads. Index 0 is the entry tread, and a new empty one is
 * inserted there every treadTime seconds. Each tread holds a right place (standers) and, with
 * occupancy 2, a left place (walkers). Pedestrians who find no place wait in a short per-direction
 * list.
 */
public class LevelEscalator extends LevelInclined {
	
	public final static int ESCALATOR_UP = 1;
	public final static int ESCALATOR_DOWN = -1;
	public final static int ESCALATOR_BIDI = 0;

	protected double capacity;
	protected double speed;
	protected double speedProjected;
	protected double treadDepth;
	protected double treadWidth;
	protected int treadOccupancy;
	protected final int direction;		/* the code for the direction (up or down or bidirectional) */
	protected int currentDirection;		/* the code for the current direction (up or down or bidirectional) */;
	protected double length; 			/* length in the travel direction */

		
	/** number of treads */
	protected int treadAmount;
	protected ArrayList<Tread> treads;
	protected double treadTime; 		/* time to pass the tread depth */
	protected double treadTimer;

	private double timeToPassMinTread; 	/* time to pass the minimum tread depth */
	private final static double MINIMUM_TREAD_DEPTH = 0.3; /* meters */
	protected double dt;
	protected Coordinate rightCoordinate;
	protected Coordinate leftCoordinate;
	
	protected ArrayList<Pedestrian> pedWaitingListUp;
	private final static int pedWaitingList_SIZE = 10;
	protected ArrayList<Pedestrian> pedWaitingListDown;
	protected final double RIGHT_BIAS;
	
	protected Vector3f walkingDirection;
	
	/** probability that a pedestrian is a walker in case of second occupancy of the escalator */
	protected double walkerProbability;
	
	private static final long serialVersionUID = -2440022292049431776L;
	
	public LevelEscalator(String newName,
			ArrayList<String> systemParametersNames, String newParentName,
			ArrayList<String> systemAlternativesNames, int currentAlternative) {
		super(newName, systemParametersNames, newParentName, systemAlternativesNames,
				currentAlternative);
		// Length is the longer of the first two footprint sides and tread width the shorter; sides
		// of 12 m and 1 m give length 12 and width 1.
		double sideA =  NOMAD.PRECISION_MODEL.makePrecise(this.coordinates3D.get(0).distance(this.coordinates3D.get(1)));
		double sideB = NOMAD.PRECISION_MODEL.makePrecise(this.coordinates3D.get(2).distance(this.coordinates3D.get(1)));
		if(sideA > sideB){
			this.length = sideA;
			this.treadWidth = sideB;
		}else{
			this.length = sideB;
			this.treadWidth = sideA;
		}
		
		// -1 means the parameter was not given: widths of 0.9 m or more get two places per tread,
		// narrower ones one.
		this.treadOccupancy = ReadNm6Parameters.readIntegerSilently("occupancy", -1, systemAlternativesNames, systemParametersNames, newName, newParentName);
		if(this.treadOccupancy == -1){
			if(this.treadWidth >= 0.9){
				this.treadOccupancy = 2;
			} else{
				this.treadOccupancy = 1;
			}
		}
		
		this.treadDepth = ReadNm6Parameters.readDoubleSilently("treadDepth", NOMAD.defaults.ESCALATOR_THREAD_DEPTH, systemAlternativesNames, systemParametersNames, newName, newParentName);
		this.speed = ReadNm6Parameters.readDoubleSilently("speed", -1.0, systemAlternativesNames, systemParametersNames, newName, newParentName);
		
		
		// -1.0 means no speed was given, so capacity is tried next.
		if(this.speed == -1.0){
			/* if the speed is not available, need to use the capacity */
			this.capacity = ReadNm6Parameters.readDoubleSilently("capacity", -1.0, systemAlternativesNames, systemParametersNames, newName, newParentName);
			if(this.capacity == -1.0){
				/* user did not set capacity or the speed, set the speed to default value */
				this.speed = NOMAD.defaults.ESCALATOR_SPEED;
			}else{
				/* user set the capacity compute the speed */
				/* speed = capacity (per second) * treadDepth / occupancy */
				this.speed = (this.capacity /3600) * this.treadDepth / this.treadOccupancy;
			}

		}
		// moveStander advances x by this value per second; 0.5 m/s at 30 degrees gives about
		// 0.577.
		this.speedProjected = this.speed / Math.cos(this.inclinationAngle);
		String directionName = ReadNm6Parameters.readStringSilently("direction",
				NOMAD.defaults.ESCALATOR_DIRECTION,
				systemAlternativesNames, systemParametersNames, newName,
				newParentName);
		// Matching ignores case; any value other than UP or DOWN gives direction BIDI while
		// currentDirection runs up.
		if(directionName.compareToIgnoreCase("UP") == 0){
			this.direction = ESCALATOR_UP;
			this.currentDirection = ESCALATOR_UP;
		}else if(directionName.compareToIgnoreCase("DOWN") == 0){
			this.direction = ESCALATOR_DOWN;
			this.currentDirection = ESCALATOR_DOWN;
		}else{
			this.direction = ESCALATOR_BIDI;
			this.currentDirection = ESCALATOR_UP;
			NomadMessage.alertSilentlyRun("Check the direction parameter of the escalator: " + this.name + "\n" +
					"Bidirectional escalators are implemented yet.\n" + 
					"The default direction UP was set.");
		}

		// Kept at 0.0001 or more because it multiplies the right distance in a divisor of the side
		// choice in putPedestrianinTread.
		this.RIGHT_BIAS = Math.max(0.0001, ReadNm6Parameters.readDoubleSilently("righBias", Double.valueOf(0.5), systemAlternativesNames, systemParametersNames, newName, newParentName).doubleValue());
		this.walkerProbability = ReadNm6Parameters.readDoubleSilently("walkerProbability", 0.3, systemAlternativesNames, systemParametersNames, newName, newParentName);
		
		// The walkable must exist before initWalkable is called.
		this.walkable = new WalkableLevelEscalator(newName, systemParametersNames, newParentName, systemAlternativesNames, currentAlternative);
		super.initWalkable(currentAlternative);
		this.walkingCost = ReadNm6Parameters.readFloatSilently("walkingCost", 1f, systemAlternativesNames, systemParametersNames, newName, newParentName);


	}

	@Override
	public void initialise(int currentAlternative) {
		super.initialise(currentAlternative);
	}
	
	@Override
	protected void acceptPedestrian(Pedestrian pedestrian) {
		// try to put pedestrian in treads
		if(putPedestrianInTreads(pedestrian) < 0){
			/* free tread was not found, need to wait*/
			if(this.currentDirection == ESCALATOR_UP){
				// The limit is 10 / 3 = 3 by integer division; a fourth pedestrian is neither
				// queued nor passed to initPed here.
				if(this.pedWaitingListUp.size() < pedWaitingList_SIZE / 3){
					/* wait in pedestrian list */
					putPedestrianInWaiting(this.pedWaitingListUp, pedestrian);
					initPed(pedestrian);

				}
			}else{
				/* number of pedestrians waiting are small enough ... let pedestrian wait */
				if(this.pedWaitingListDown.size() < pedWaitingList_SIZE / 3){
					/* wait in pedestrian list */
					putPedestrianInWaiting(this.pedWaitingListDown, pedestrian);
					initPed(pedestrian);
				}
			}
		}else{
			/* free tread was found,accepted pedestrian */
			initPed(pedestrian);
		}
		
	}

	@Override
	protected boolean isFree() {
		// Must agree with acceptPedestrian: a pedestrian reported free here gets either a tread
		// place or one of the 3 waiting slots.
		if(!isPlaceFreeInTreads()){
			/* no place in treads */
			if(this.currentDirection == ESCALATOR_UP){
				if(this.pedWaitingListUp.size() < pedWaitingList_SIZE / 3){
					return true;
				}
			}else{
				if(this.pedWaitingListDown.size() < pedWaitingList_SIZE / 3){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	private boolean isPlaceFreeInTreads() {
		// The entry tread only counts once it has travelled MINIMUM_TREAD_DEPTH; before that the
		// second tread is checked instead.
		Tread firstTread = treads.get(0);
		if(isFirstTreadSize(firstTread)){
			/* the first tread is full in length, use it */
			if(isPlaceFreeinTread(firstTread)){
				/* desired tread has a place */
				return true;
			}
			return false;
		} else{
			/* the first tread is not full, try the next one */
			if(isPlaceFreeinTread(treads.get(1))){
				/* the second tread has a place */
				return true;
			}
			return false;
		}
	}
	private boolean isPlaceFreeinTread(Tread firstTread) {
		boolean rightFree = (firstTread.rightPedestrian == null);
		boolean leftFree = (firstTread.leftPedestrian == null);
		// With occupancy 1 only the right place is ever used.
		if(this.treadOccupancy > 1){
			// place at either side
			return rightFree || leftFree;
		}else{
			return rightFree;
		}
		
	}
	
	/**
	 * Accept pedestrian when there is an empty place in treads.
	 * Doing things that are not done in the accept pedestrian function
	 * @param pedestrian
	 */
	private void initPed(Pedestrian pedestrian) {
		// Done both for placed and for queued pedestrians.
		super.acceptPedestrian(pedestrian);
		pedestrian.setIsolated();
	}
	
	/**
	 * put pedestrian to the first free tread in the escalator
	 * @param pedestrian
	 * @return occupied tread index (-1 if no place was found)
	 */
	private int putPedestrianInTreads(Pedestrian pedestrian) {
		// place the pedestrian in the first pedestrian place in the treads list
		
		Tread firstTread = treads.get(0);
		
		// Same tread choice as isPlaceFreeInTreads, so both give the same answer for the same
		// state.
		if(isFirstTreadSize(firstTread)){
			/* the first tread has been full, put pedestrian in the first tread */
			if(putPedestrianinTread(firstTread, pedestrian)){
				/* tread was empty, pedestrian was placed to tread */
				return 0;
			}else {
				/* first tread was occupied */
				return -1;
			}
		}else{
			if(putPedestrianinTread(treads.get(1), pedestrian)){
				/* pedestrian was accepted by the second tread */
				return 1;
			}
		}
		return -1;
	}

	private boolean putPedestrianinTread(Tread tread, Pedestrian pedestrian) {
		/* check if the tread can be used */
		int right = (tread.rightPedestrian == null)?0:1;
		int left = (tread.leftPedestrian == null)?0:1;
		
		// With two free places, P(right) = (1/(b*dR)) / (1/(b*dR) + 1/dL) going up and its
		// complement going down. Example: b 0.5, dR 0.25 and dL 0.25 give 8 / (8 + 4), about 0.67.
		if(right == 0 && left == 0 && this.treadOccupancy > 1){
			/* the tread is free and two occupancy, then choose the side randomly */
			/* right is compared to the left lane in the probabilistic way */
			double distanceRight = Math.abs(this.rightCoordinate.y - pedestrian.getPosition().y);
			double distanceLeft = Math.abs(this.leftCoordinate.y - pedestrian.getPosition().y);

			double x = 0;
			double y = 0;
			boolean chooseRight;
			if(this.currentDirection == ESCALATOR_UP){
				chooseRight = NomadRandom.isEvent((1 / (this.RIGHT_BIAS * distanceRight) ) / ((1 /(this.RIGHT_BIAS * distanceRight)) + (1 / distanceLeft)));
			}else{
				chooseRight = NomadRandom.isEvent(1 - ((1 / (this.RIGHT_BIAS * distanceRight) ) / ((1 /(this.RIGHT_BIAS * distanceRight)) + (1 / distanceLeft))));
			}
			if(chooseRight){
				/* place is on the right */
				tread.rightPedestrian = pedestrian;
				x = this.rightCoordinate.x;
				y = this.rightCoordinate.y;
				
			}else{
				/* place is on the left */
				tread.leftPedestrian = pedestrian;
				x = this.leftCoordinate.x;
				y = this.leftCoordinate.y;
			}
			pedestrian.setDesiredSpeed(this.walkingDirection);
			// Speed and acceleration come from the jump to the tread place over one step, so the
			// state matches the new position; moving 0.2 m with dt 0.1 s gives 2 m/s.
			double speedX = (x - pedestrian.getPreviousPosition().x) / this.dt;
			double speedY = (y - pedestrian.getPreviousPosition().y) / this.dt;

			double accelX = (speedX - pedestrian.getPreviousSpeed().x) / this.dt;
			double accelY = (speedY - pedestrian.getPreviousSpeed().y) / this.dt;
			pedestrian.setPositionSpeedAccel(x, y, speedX, speedY, accelX, accelY);
			
			/* assign the escalator speed to the agent */
			WalkingBehaviourEscalators.getEscalatorSpeed(pedestrian, 
					this.currentDirection == ESCALATOR_UP, this.inclinationAngle);
			return true;
		}else{
			if(right == 0){
				/* place is on the right */
				tread.rightPedestrian = pedestrian;
				double x = this.rightCoordinate.x;
				double y = this.rightCoordinate.y;
				pedestrian.setDesiredSpeed(this.walkingDirection);
				double speedX = (x - pedestrian.getPreviousPosition().x) / this.dt;
				double speedY = (y - pedestrian.getPreviousPosition().y) / this.dt;
				double accelX = (speedX - pedestrian.getPreviousSpeed().x) / this.dt;
				double accelY = (speedY - pedestrian.getPreviousSpeed().y) / this.dt;
				pedestrian.setPositionSpeedAccel(x, y, speedX, speedY, accelX, accelY);
				/* assign the escalator speed to the agent */
				WalkingBehaviourEscalators.getEscalatorSpeed(pedestrian, 
						this.currentDirection == ESCALATOR_UP, this.inclinationAngle);
				return true;
			}else{
				if(left == 0 && this.treadOccupancy > 1){
					/* place is on the left */
					tread.leftPedestrian = pedestrian;
					double x = this.leftCoordinate.x;
					double y = this.leftCoordinate.y;
					pedestrian.setDesiredSpeed(this.walkingDirection);
					double speedX = (x - pedestrian.getPreviousPosition().x) / this.dt;
					double speedY = (y - pedestrian.getPreviousPosition().y) / this.dt;
					double accelX = (speedX - pedestrian.getPreviousSpeed().x) / this.dt;
					double accelY = (speedY - pedestrian.getPreviousSpeed().y) / this.dt;
					pedestrian.setPositionSpeedAccel(x, y, speedX, speedY, accelX, accelY);
					/* assign the escalator speed to the agent */
					WalkingBehaviourEscalators.getEscalatorSpeed(pedestrian, 
							this.currentDirection == ESCALATOR_UP, this.inclinationAngle);
					return true;
				}else{
					/* no free place on the tread */
					return false;
				}
				
			}
		}
	}


	/**
	 * The argument is not used; only the tread timer decides.
	 */
	private boolean isFirstTreadSize(Tread firstTread) {
		return this.treadTimer >= this.timeToPassMinTread;
	}

	private void putPedestrianInWaiting(ArrayList<Pedestrian> pedWaitingList,
			Pedestrian pedestrian) {
		pedWaitingList.add(pedestrian);
		/* move the pedestrian to the entrance and stop him */
		pedestrian.setPosition(this.rightCoordinate.x, pedestrian.getPosition().y, pedestrian.getPosition().z);
		pedestrian.setSpeed(0.0, 0.0);
		pedestrian.setDesiredSpeed(this.walkingDirection);
	}


	@Override
	protected void removePedestrian(Pedestrian pedestrian) {
		super.removePedestrian(pedestrian);	
		// Searches from the last tread down and clears only the first place whose pedId matches;
		// the waiting lists are not touched.
		int treadIndex = this.treadAmount - 1;
		boolean notFound = true;
		while(treadIndex > -1  && notFound){
			/* check the right pedestrian */
			if(this.treads.get(treadIndex).rightPedestrian != null 
					&& this.treads.get(treadIndex).rightPedestrian.getPedId() == pedestrian.getPedId()){
				/* remove pedestrian */
				this.treads.get(treadIndex).rightPedestrian = null;
				notFound = false;
			}else{
				/* check the left pedestrian */
				if(this.treads.get(treadIndex).leftPedestrian != null 
						&& this.treads.get(treadIndex).leftPedestrian.getPedId() == pedestrian.getPedId()){
					/* remove pedestrian */
					this.treads.get(treadIndex).leftPedestrian = null;
					notFound = false;
				}else{
					/* nothing was found at this level try another level */
					treadIndex--;
				}
			}
		}
	}
	
	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();
		/* create treads */
		setupTreads(this.currentDirection);

	}

	/**
	 * Set the structure of the treads and the positions of the pedestrians
	 * in treads.
	 */
	private void setupTreads(int direction) {
		this.dt = NomadModel.model.simTime.getTimeStepSeconds();
		/* create a number of treads for a maximum occupancy */
		this.treadAmount = (int) Math.ceil(this.length / this.treadDepth) + 1;
		this.treads = new ArrayList<Tread>(this.treadAmount); 
		for(int i = 0; i < this.treadAmount; i++){
			this.treads.add(new Tread());
		}

		// Rounded by makePreciseForDt to the time step, since the timer only grows in steps of dt.
		this.treadTime = MathUtils.makePreciseForDt((this.treadDepth / this.speed), this.dt);

		// Example: 0.3 m at 0.5 m/s gives 0.6 s before a new entry tread accepts pedestrians.
		this.timeToPassMinTread = MINIMUM_TREAD_DEPTH / this.speed;
		this.treadTimer = 0;
		// Inclined depth and length, used only to place the entry coordinates.
		double treadDepth = this.treadDepth / Math.cos(this.inclinationAngle);
		double length = this.length / Math.cos(this.inclinationAngle);
		/* the coordinates of the middle of the entry tread for the right and left places */
		if(direction == ESCALATOR_UP){
			/* up direction */
			if(this.treadOccupancy == 2){
				// With two places the width is split in quarters: on a 1 m width, right is at 0.25
				// and left at 0.75. A single place sits at the centre.
				this.rightCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth / 4.0), 0);
				this.leftCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth * 3 / 4.0), 0);
			}else{
				this.rightCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth / 2.0), 0);
			}
			// Recreated on every new simulation, so earlier waiters are dropped.
			this.pedWaitingListUp = new ArrayList<Pedestrian>(pedWaitingList_SIZE);
			this.walkingDirection = VECTOR_UP;
		}else{
			/* down direction */
			if(this.treadOccupancy == 2){
				// Going down, the entry places sit half a tread from the far end of the inclined
				// length.
				this.rightCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(length - treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth / 4.0), 0);
				this.leftCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(length - treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth * 3 / 4.0), 0);
			}else{
				this.rightCoordinate = new Coordinate(NOMAD.PRECISION_MODEL.makePrecise(length - treadDepth / 2.0), 
						NOMAD.PRECISION_MODEL.makePrecise(this.treadWidth / 2.0), 0);
			}	
			this.pedWaitingListDown = new ArrayList<Pedestrian>(pedWaitingList_SIZE);
			this.walkingDirection = VECTOR_DOWN;
		}


	}

	/** class for treads of the escalator, storing the pedestrians at the right and left places */
	protected class Tread{
		protected Pedestrian rightPedestrian;
		protected Pedestrian leftPedestrian;
	}
	
	@Override
	public void step(int currentStep) {
		super.step(currentStep);
		
		/* check if the first tread has passed its full length, so add a new tread */
		if(this.treadTimer >= this.treadTime){
			// The last tread is dropped only when empty, so the list grows by one each treadTime
			// while that tread is occupied.
			Tread lastTread = this.treads.get(this.treadAmount - 1);
			if(lastTread.rightPedestrian == null 
					&& lastTread.leftPedestrian == null){
				/* if the last tread is free the delete this tread */
				this.treads.remove(this.treadAmount - 1);
				this.treadAmount--;
			}
			/* add tread to the first place */
			this.treads.add(0, new Tread());
			this.treadAmount++;
			/* reset the timer */
			this.treadTimer = 0;
		}
		
		// Walkers in the left places move before standers; both loops run from the last tread back
		// to the entry.
		if(this.treadOccupancy == 2){
			/* 2p occupancy: move walkers in the left lane */
			for(int treadIndex = this.treadAmount - 1; treadIndex > -1; treadIndex--){
				/* move left pedestrian */
				if(this.treads.get(treadIndex).leftPedestrian != null){
					/* there is a pedestrian at left lane, move him */
					moveWalker(treadIndex, this.treads.get(treadIndex).leftPedestrian);
				}
			}			
		}
		
		/* move stander */
		for(int treadIndex = this.treadAmount - 1; treadIndex > -1; treadIndex--){
			/* move right pedestrian */
			if(this.treads.get(treadIndex).rightPedestrian != null){
				/* there is a pedestrian at right lane, move him */
				moveStander(treadIndex, this.treads.get(treadIndex).rightPedestrian);
			}
		}
		
		/* check if waiting list is not empty and can place a pedestrian in the treads */
		if(this.currentDirection == ESCALATOR_UP){
			// Waiters are placed first come, first served and placement stops at the first
			// failure, so their order is kept; the k placed are then removed from the front.
			if(!this.pedWaitingListUp.isEmpty()){
				/* there are some pedestrians waiting for the escalator */
				int k = 0;
				while(k < this.pedWaitingListUp.size() 
						&& putPedestrianInTreads(this.pedWaitingListUp.get(k)) >= 0){
					/* go to the next pedestrian in line */
					k++;
				}
				/* clean the list */
				for(int i = 0; i < k; i++){
					this.pedWaitingListUp.remove(0);
				}
			}
		}else{
			if(!this.pedWaitingListDown.isEmpty()){
				/* there are some pedestrians waiting for the escalator */
				int k = 0;
				while(k < this.pedWaitingListDown.size() && putPedestrianInTreads(this.pedWaitingListDown.get(k)) >= 0){
					/* go to the next pedestrian in line */
					k++;
				}
				/* clean the list */
				for(int i = 0; i < k; i++){
					this.pedWaitingListDown.remove(0);
				}
			}
		}
	
		// Advanced last, so a tread inserted this step waits a full treadTime before the next
		// insertion.
		this.treadTimer += this.dt;
	}
	
	private void moveStander(int treadIndex, Pedestrian pedestrian) {
		/* update position of standing (not walking) pedestrian */
		double x;
		if(this.currentDirection == ESCALATOR_UP){
			// Going down decreases x, but the speed passed on is the positive speedProjected in
			// both directions.
			x = pedestrian.getPosition().x + this.speedProjected * this.dt;
		}else{
			x = pedestrian.getPosition().x - this.speedProjected * this.dt;
		}
		pedestrian.setPositionSpeedAccel(x, pedestrian.getPosition().y, this.speedProjected, 0, 0, 0);
	}
	
	private void moveWalker(int treadIndex, Pedestrian pedestrian) {
		/* update position of walking, not standing, pedestrian */
		/* walkers currently move the same way as standers */
		moveStander(treadIndex, pedestrian);

	}
	
	public int getCurrentDirection() {
		return currentDirection;
	}
	
	/**
	 * Does not rebuild treads, entry places or waiting lists; setupTreads sets those from the
	 * direction at setup.
	 */
	public void setCurrentDirection(int currentDirection) {
		this.currentDirection = currentDirection;
	}
	
	public Vector3f getCurrentVectorDirection(){
		if(this.currentDirection == ESCALATOR_UP){
			return VECTOR_UP;
		}else{
			return VECTOR_DOWN;
		}
	}

	public static int getESCALATOR_UP() {
		return ESCALATOR_UP;
	}

	public static int getESCALATOR_DOWN() {
		return ESCALATOR_DOWN;
	}

	public static int getESCALATOR_BIDI() {
		return ESCALATOR_BIDI;
	}

	public double getSpeed() {
		return speed;
	}

	public double getTreadDepth() {
		return treadDepth;
	}

	public int getTreadOccupancy() {
		return treadOccupancy;
	}

	/**
	 * Returns the int count widened to double.
	 */
	public double getTreadAmount() {
		return treadAmount;
	}

	/**
	 * Returns the live list; changes affect the escalator state.
	 */
	public ArrayList<Tread> getTreads() {
		return treads;
	}

	public double getTreadTime() {
		return treadTime;
	}


}
