/*
 * Models one simulated pedestrian as a state machine that runs once per step. step first refreshes
 * the cell, the isolation and the distance travelled, then stepState moves the pedestrian between
 * walking (1), activity (2) and queueing (4) states and appends names and times to activityData.
 * Movement happens in walk, which hands the pedestrian to its current walkable in state 1 or to
 * the first scheduled activity's serve in state 2. Next-position and next-speed buffers, with the
 * static update helpers, let a whole group commit new values at once. An isolation scheme uses
 * distances to the nearest pedestrian and obstacle to estimate how long interactions can go
 * unchecked, and broadcastIsolation tightens neighbours' estimates. The static flags, colour mode
 * and collision intervals are shared by all pedestrians and are set by setupNewSimulation;
 * per-pedestrian parameter defaults are restored by the reset methods and written by
 * writeExternal.
 */
package nl.tudelft.pedestrians.agents;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.demand.DemandPattern;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.infrastructures.NomadWalkable;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.ColorUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.MathUtils;

public class Pedestrian extends NomadAgent implements Cloneable, Externalizable {
	private static final long serialVersionUID = -6789167834227452529L;

    /**
     * Colour mode shared by all pedestrians; initColour and setDynamicColour both read it, and
     * setupNewSimulation copies it from the GUI.
     */
    private static int pedestrianColourIndex;
    /**
     * Static, so the most recent initColour call decides it for every pedestrian; it is true for
     * modes 5, 6 and 8, whose colour setDynamicColour recomputes from motion.
     */
    private static boolean isDynamicColour;
    public static boolean isVariableStep;
    public static boolean isParallel;
    public static boolean isNextSpeed;
    public static boolean isStochastic;
	public static boolean isLimited;

	/**
	 * Must run before pedestrians are constructed, because the constructor's initColour reads the
	 * colour index and isolation updates read the collision intervals. isStochastic looks only at
	 * the first type among the map's values, so the demand must define at least one pedestrian
	 * type.
	 */
	public static void setupNewSimulation(){
		isVariableStep = Interface.getInterfaceGui().getUseVariableStep().getSelection();
		isParallel = NOMAD.defaults.IS_PARALLEL;
		isNextSpeed = NOMAD.defaults.IS_NEXT_SPEED;
		isStochastic = ((PedestrianType) NomadModel.model.demandXML.getPedestrianMap().values().toArray()[0]).getNoise() != 0;
		isFixedInitialPosition = false;
		isLimited = true;
		pedestrianColourIndex = Interface.getInterfaceGui().getPedestrianColourIndex();
		
		// Each collision interval is the in-range time at the largest extent: the number of time
		// units a pedestrian stays marked as colliding before updateIsolation recomputes its
		// isolation.
		setCollisionIntervalPed(calculateInRangeTimePed(PedestrianType.getMaxExtentPed()));
		setCollisionIntervalObs(calculateInRangeTimeObs(PedestrianType.getMaxExtentObs()));
	}
	
	public static boolean isResetTime = false;
	public static boolean isFixedInitialPosition;
	/********************************/
	/*			FIELDS 				*/
	/********************************/
	
	//generated fields:
	private Coordinate initialPosition;

	//assigned fields:
	private NomadOrigin origin;
    private PedestrianType type;
	
	//profile:
	private ArrayList<NomadActivity> activitySchedule;

	//states:
	private double timeInActivity;
	/**
	 * The activity and queue counters are in seconds, because activityActions and queueingActions
	 * add getTimeStepSeconds on each step.
	 */
	private double totalTimeInActivities;
	private double timeInQueue;
	private double totalTimeInQueues;
	private double expectedTimeInActivity;
	/**
	 * Integer.MIN_VALUE means no destination has been chosen yet; initialiseFields sets it, and
	 * initialiseNextActivity and initColour test for it.
	 */
	private int currentDestinationIndex;
	private int currentDestinationFreeKey;

	//graph:
	private NomadWalkable currentWalkable;

	//time:
	// isolation types: 0 = isolated, 1 = in range, 2 = collision
	protected int isolationTypePed;
	private int isolationTypeObs;
	
	/**
	 * Simulation time at which the pedestrian isolation type expires; updateIsolation recomputes
	 * it once the current time has passed. MIN_VALUE forces a recompute, and MAX_VALUE suppresses
	 * it.
	 */
	private int isolationTimePed;
	private static int collisionIntervalPed;
	private int isolationTimeObs;
	private static int collisionIntervalObs;

	//walking parameters:

	private double v0;
	/**
	 * Each walking parameter has a live value, which the getters return, and a Default copy, set
	 * in the constructor or in readExternal, which the reset methods restore.
	 */
	private double v0Default;

	private double tau;
	private double tauDefault;

	private double a0;
	private double a0Default;

	private double r0;
	private double r0Default;

	private double a1;
	private double a1Default;

	private double r1;
	private double r1Default;

	private double k0;

	private double kappa;

	private double noise;

	private double c0min;
	private double c0minDefault;
	
	private double c0plus;
	private double c0plusDefault;
	
	/**
	 * This 0.65, like ief's 3, is overwritten from the default by resetWalkingBehaviour whenever
	 * the full constructor or readExternal runs.
	 */
	private double ieb = 0.65;
	private double iebDefault;

	private double ief = 3;
	private double iefDefault;

	private double aT;
	private double aTDefault;

	private DemandPattern demandPattern;

	// Data:
	private double distanceTravelled;
	// state codes: see getStateString(int)
	private int state;

	/**
	 * While true, stepWalkingData does nothing for this pedestrian; makeInvisibleForWalking sets
	 * it and makeVisibleForWalking clears it.
	 */
	private boolean isInvisible = false;
	/**
	 * When false, stepWalkingData stops adding to distanceTravelled but still moves the previous
	 * position forward.
	 */
	private boolean isUpdateWalkingData = true;
	/**
	 * Counts in simulation time units through updateTimer, and goes back to 0 whenever a new
	 * activity starts.
	 */
	private double timer = 0;

	/**
	 * Semicolon-separated log that starts with the origin name; destination and queue names and
	 * one-decimal times are appended as states change.
	 */
	private String activityData;
	
	/**
	 * Read and then cleared by initialiseNextActivity, so it moves the pedestrian at most once per
	 * activity change.
	 */
	private boolean isExitPositionFromActivity = false;
	// -1 until a position choice walkable assigns one of its position indexes
	private int choice = -1;
	public boolean isEvacuating = false;

	
	/********************************/
	/*			INITS 				*/
	/********************************/


	public Pedestrian(PedestrianType type, NomadOrigin origin, ArrayList<NomadActivity> activitySchedule, DemandPattern demandPattern, int id) {
		super();

		/** generated:**/
		//name:
		setNameAndID(id);

		/** assigned: **/
		//physical:
		this.type = type;
		shape = type.getShape();
		radius = type.calculateRadius();
		vRadius = type.calculateVRadius(radius);
		height = type.calculateHeight(radius);
		vHeight = height;

		//walkingParameters:
		this.v0Default = type.calculateFreeSpeed();
		// Of the defaults, only the free speed is rounded to four decimals here; setV0Default
		// applies the same rounding.
		v0Default = MathUtils.round4Decimals(v0Default);
		tauDefault = type.calculateTau();
		a0Default = type.calculateA0();
		r0Default = type.calculateR0();
		// The a1 and r1 defaults are derived from a0Default, so a0Default must be computed first.
		a1Default = type.calculateA1(a0Default);
		r1Default = type.calculateR1(a0Default);
		// The c0min and c0plus defaults are stored squared and rounded, so 0.5 becomes 0.25;
		// setCalibrationParameters squares its inputs the same way.
		c0minDefault = MathUtils.round4Decimals( Math.pow(type.calculateC0min(a1Default), 2));
		c0plusDefault =MathUtils.round4Decimals( Math.pow(type.calculateC0plus(), 2));
		iefDefault = type.calculateIef();
		iebDefault = type.calculateIeb();
		aTDefault = type.calculateAT();

		//space:
		this.origin = origin;
		level = origin.getLevel();
		
		initialPosition = new Coordinate();

		//activities:
		this.activitySchedule = activitySchedule;
		// The caller's list is stored, not copied, so this trim and the later remove(0) calls
		// change that same list.
		this.activitySchedule.trimToSize();

		this.demandPattern = demandPattern;

		/** resets: **/
		initColour();
		// Stays 0 until initialise calls initialiseNextActivity, which sets walking state 1;
		// stepState also turns 0 into 1.
		state = 0;
		isUpdateWalkingData = true;
		timer = 0;

		isExitPositionFromActivity = false;
		
		// Copies the defaults into the live parameters; until this runs, v0, tau and the others
		// are 0.
		resetWalkingBehaviour();
	
	}

	/**
	 * Inits the first desired speed of the pedestrian.
	 * First it calls updateDesiredSpeed() and then scales the desired direction by the free speed.
	 *
	 */
	private void initSpeeds(int time) {
		// A new zero vector; if the route choice throws inside updateDesiredSpeed, it stays zero,
		// and so does the initial speed.
		desiredSpeed = new Vector3f();
		updateDesiredSpeed(this, time, currentDestinationIndex);
		speed = new Vector3d(desiredSpeed);
		// The initial speed is the desired direction times v0; for example, a direction (0.6, 0.8)
		// with v0 = 1.3 gives (0.78, 1.04).
		speed.scale(v0);
		MathUtils.round4Decimals(speed);

		// Previous and next speeds start equal to speed, so the first updateAcceleration gives
		// zero.
		initOtherSpeeds(speed);
	}

	/**
	 * Previous and next speeds get their own Vector3d copies, so in-place updates of speed do not
	 * change them; acceleration starts at zero.
	 */
	public void initOtherSpeeds(Vector3d initialSpeed) {
		previousSpeed = new Vector3d(initialSpeed);
		nextSpeed = new Vector3d(initialSpeed);
		acceleration = new Vector3d();
	}

	//for externalization:
	public Pedestrian() {}

	/**
	 * Runs first in initialise: it sets the walkable and the position that initialiseState uses,
	 * and it marks no destination, so initialiseNextActivity releases no earlier counter.
	 */
	private void initialiseFields(Coordinate coordinate, int time) {

		currentDestinationIndex = Integer.MIN_VALUE;
		currentDestinationFreeKey = -1;
		
		setToExit(false);
		isExitPositionFromActivity = false;
		
		timeInQueue = 0;
		totalTimeInActivities = 0;
		totalTimeInQueues = 0;
		isInvisible = false;

		currentWalkable = level.getWalkable();

		initialisePosition(coordinate);
        // Restarts the activity log with the origin name, dropping any earlier entries.
        activityData = origin.getName();
		initColour();
	}

	/**
	 * Previous and next positions become separate coordinates equal to the start position, so the
	 * first distance increment in stepWalkingData is zero.
	 */
	public void initialisePosition(Coordinate initialPosition) {
		MathUtils.round4Decimals(initialPosition);
		this.initialPosition = initialPosition;
		setPosition(initialPosition);
		previousPosition = new Coordinate(initialPosition.x, initialPosition.y, initialPosition.z);
		nextPosition = new Coordinate(initialPosition.x, initialPosition.y, initialPosition.z);

		isRotate = true;
	}
	

	
	
	/**
	 * Converts every kinematic quantity from the old level's 3D form into the new level's 2D frame
	 * before the level reference changes.
	 */
	public void switchLevels(NomadLevel level){
		this.setPosition(level.makeCoordinate2D(this.get3DPosition()));
		this.setNextPosition(level.makeCoordinate2D(this.get3DNextPosition()));
		this.setPreviousPosition(level.makeCoordinate2D(this.get3DPreviousPosition()));
		
		this.setSpeed(level.makeVector2D(this.get3DSpeed()));
		this.setPreviousSpeed(level.makeVector2D(this.get3DPreviousSpeed()));
		this.setNextSpeed(level.makeVector2D(this.get3DNextSpeed()));
		// Acceleration is lifted to 3D while this.level is still the old level; assigning the new
		// level first would convert it through the wrong level.
		this.acceleration = (level.makeVector2D(this.level.makeVector3D(acceleration)));
		
		this.level = level;
		
		// The desired speed comes from the new level's route choice, and resetting isolation
		// forces a recompute against the new level's neighbours.
		updateDesiredSpeed(this, NomadModel.model.simTime.getCurrentTime(), this.currentDestinationIndex);
		
		initialiseIsolationFields();
		
	}

	/**
	 * Closes the current state as a normal transition would, then replaces the schedule with a
	 * one-element list holding the given activity and starts it. State 0 runs walkingActions,
	 * state 2 books the activity time so far and logs the end time, and state 4 closes the queue;
	 * other states go straight on.
	 */
	public void initialiseEvacuation(int time, NomadActivity activity){
		ArrayList<NomadActivity> list = new ArrayList<NomadActivity>();
		list.add(activity);

		switch(state){
		case 0: walkingActions(time); break;
		case 2: totalTimeInActivities += timeInActivity;
		activityData += ";" + String.format("%.1f", SimulationTime.convertSimTime(time));
		break; //TODO put random zone in activityData
		case 4: stopQueueingActions(time); break;
		}

		// A new list is installed, so the old schedule list is left as it was.
		setActivitySchedule(list);
		initialiseNextActivity(time);
	}

	/**
	 * Releases the previous destination's pedestrian counter, picks the next destination from the
	 * first scheduled activity and claims that destination's counter. It then resets the
	 * per-activity state: expected time, colour, walking state 1, timer and time in activity.
	 */
	private void initialiseNextActivity(int time) {
        NomadDestination bufferedDestination = null;
        // MIN_VALUE means there is no previous destination to release, as on the first call after
        // initialiseFields.
        if (currentDestinationIndex != Integer.MIN_VALUE){
            bufferedDestination = NomadModel.model.infrastructureXML.getDestination(currentDestinationIndex);
            bufferedDestination.decreasePedestrianCounter();
        }

        currentDestinationIndex = activitySchedule.get(0).chooseNextDestinationIndex(this);
        NomadModel.model.infrastructureXML.getDestination(currentDestinationIndex).increasePedestrianCounter();

		if (currentDestinationIndex != Integer.MIN_VALUE){
			//TODO if exit destination then get coordinate closest to exit, else, get feasible coordinate
			if (isExitPositionFromActivity){
				// With the exit flag set, the pedestrian is placed at the previous destination's
				// minimum-cost coordinate for the new index and re-registered through
				// makeVisibleForWalking.
				position = bufferedDestination.getCoordinateWithMinimumCost(currentDestinationIndex);
				makeVisibleForWalking(time);
				isExitPositionFromActivity = false;
			}
		}
		expectedTimeInActivity = activitySchedule.get(0).calcPedestrianExpectedTimeInActivity(currentDestinationIndex);
		// Recomputed after the destination changes, because colour modes 3 and 4 depend on
		// currentDestinationIndex.
		resetColour();
		
		state = 1;
		isUpdateWalkingData = true;
		timer = 0;
		
		timeInActivity = 0;
	}

	private void orderActivitySchedule() {
		//TODO
	}

	/**
	 * Walking data comes first, so stepState decides transitions on the cell, walkable and
	 * isolation just refreshed.
	 */
	@Override
	public void step(int time) {
		stepWalkingData(time);
		stepState(time);
	}

	public void stepWalkingData(int time) {
		if (!isInvisible) {
			// The level recomputes which cell and walkable this pedestrian occupies from its
			// current position.
			level.updateCurrentCellAndWalkable(this);
			updateIsolation(time);
			if (isUpdateWalkingData) {
				// Adds the length of the last move; it must run before
				// updatePreviousPositionAndSpeed, which makes the two positions equal.
				distanceTravelled += position.distance(previousPosition);
			}
			updatePreviousPositionAndSpeed();
		}
	}

	/**
	 * Registers the pedestrian in its level's cell and walkable structures and marks it as
	 * colliding, with times that force a recompute. In variable-step mode it also computes its own
	 * isolation at once and pushes it to neighbours.
	 */
	public void initialiseState(int time) {
		level.initCurrentCellAndWalkable(this);
		initialiseIsolationFields();
		if (isVariableStep) {
			broadcastIsolation(time);
		}
	}

	private void stepState(int time) {
		switch (state) {
		case 0:
			state = 1;
			walkingActions(time);
			break;
		case 1:
			// Reaching the area starts the activity and can also finish it in the same step, so no
			// extra step is spent in state 2.
			if (activitySchedule.get(0).reachedArea(this)) {
				initActivityActions(time);
				if (activitySchedule.get(0).isFinished(this, time)) {
					stopActivityActions(time);
				}
			} else {
				walkingActions(time);
			}
			break;
		case 2:
			if (activitySchedule.get(0).isFinished(this, time)) {
				stopActivityActions(time);
			} else {
				activityActions(time);
			}
			break;
		// States 3 and 5 have no case, so stepState leaves them unchanged.
		case 4:
			queueingActions(time);
			break;
		}
	}

	public void walk(double timeStep, int time) {
		switch (state) {
		case 1:
			// Only states 1 and 2 move the pedestrian; the walkable moves it while walking, and
			// the first activity serves it while in an activity.
			currentWalkable.movePedestrian(this, timeStep, time);
			break;
		case 2:
			activitySchedule.get(0).serve(this, timeStep, time);
			break;
		}
	}

	public void initQueueingActions(String queueName, int time) {
		// Queueing resets isolation to colliding with a forced recompute, and the log gets the
		// queue name and the start time.
		state = 4;
		timeInQueue = 0;
		initialiseIsolationFields();
		activityData += ";" + queueName + ";" + String.format("%.1f", SimulationTime.convertSimTime(time));
	}

	private void queueingActions(int time) {
		timeInQueue += NomadModel.model.simTime.getTimeStepSeconds();
	}

	public void stopQueueingActions(int time) {
		state = 1;
		// The last step is taken back out of the queue time, and the logged end time is one step
		// earlier; for example, 5 steps of 0.1 s give 0.5 s and book 0.4 s.
		timeInQueue -= NomadModel.model.simTime.getTimeStepSeconds();
		totalTimeInQueues += timeInQueue;
		timeInQueue = 0;
		activityData += ";" + String.format("%.1f",
				SimulationTime.convertSimTime(time) - NomadModel.model.simTime.getTimeStepSeconds());
	}

	public void initServingActions(int time) {
		// stepState counts no time in state 5; stopServingActions receives the service time from
		// its caller instead.
		state = 5;
	}

	public void stopServingActions(int time, double serviceTime) {
		totalTimeInActivities += serviceTime;
		activityData += ";" + String.format("%.1f", SimulationTime.convertSimTime(time));
		state = 1;
	}

	private void initActivityActions(int time) {
		state = 2;
		timeInActivity = 0;
		// The destination name is followed by the current time twice.
		activityData += ";" + NomadModel.model.infrastructureXML.getDestination(currentDestinationIndex).getName()
				+ ";" + String.format("%.1f", SimulationTime.convertSimTime(time))
				+ ";" + String.format("%.1f", SimulationTime.convertSimTime(time));
	}

	private void activityActions(int time) {
		timeInActivity += NomadModel.model.simTime.getTimeStepSeconds();
	}

	private void stopActivityActions(int time) {
		totalTimeInActivities += timeInActivity;
		activityData += ";" + String.format("%.1f", SimulationTime.convertSimTime(time));
		// With more activities left, the finished one is removed and the next started;
		// initialiseNextActivity has already set state 1.
		if (activitySchedule.size() > 1) {
			activitySchedule.remove(0);
			initialiseNextActivity(time);
			state = 1;
		} else {
			// The last activity is finalised while it is still at index 0, then removed, which
			// leaves the schedule empty.
			activitySchedule.get(0).finalise(this, time);
			activitySchedule.remove(0);
		}
	}

	public void walkingActions(int time) {}

	/**
	 * Static, taking the destination index explicitly; the route choice of the pedestrian's
	 * current level gives the desired speed at its current position.
	 */
	public static void updateDesiredSpeed(Pedestrian pedestrian, int time, int destinationIndex) {
		try {
			pedestrian.setDesiredSpeed(pedestrian.level.getRouteChoice().getDesiredSpeed(pedestrian.getPosition(), destinationIndex));
		} catch (Exception e) {
			// the desired speed is left unchanged when the route choice cannot provide one
		}
	}

	public void initColour() {
		// Cleared first and then set only by modes 5, 6 and 8.
		isDynamicColour = false;
		switch (pedestrianColourIndex) {
		case 0:
			colour = NOMAD.defaults.COLOURS.PEDESTRIAN;
			break;
		case 1:
			// If the type has no colour, the previous colour is kept.
			if (type.colour != null) {
				colour = type.colour;
			}
			break;
		case 2:
			colour = activitySchedule.get(0).getColour();
			break;
		case 3:
			// Without a chosen destination (MIN_VALUE), modes 3 and 4 fall back to the default
			// pedestrian colour.
			if (currentDestinationIndex != Integer.MIN_VALUE) {
				colour = NomadModel.model.infrastructureXML.getDestination(currentDestinationIndex).getColour();
			} else {
				colour = NOMAD.defaults.COLOURS.PEDESTRIAN;
			}
			break;
		case 4:
			if (currentDestinationIndex != Integer.MIN_VALUE) {
				colour = demandPattern.getColour();
			} else {
				colour = NOMAD.defaults.COLOURS.PEDESTRIAN;
			}
			break;
		case 5:
			isDynamicColour = true;
			break;
		case 6:
			isDynamicColour = true;
			break;
		case 7:
			// free speed relative to the type's mean, mapped to [0, 1]
			double mappedValue = ((v0 - type.getV0()) / type.getS0() + 1) / 2;
			if (mappedValue > 1) {
				mappedValue = 1;
			} else if (mappedValue < 0) {
				mappedValue = 0;
			}
			colour = ColorUtils.getRedYellowGreenColour_255(mappedValue);
			break;
		case 8:
			isDynamicColour = true;
			break;
		default:
			colour = NOMAD.defaults.COLOURS.PEDESTRIAN;
			break;
		}
	}

	/**
	 * initColour only changes the field; this also passes the new colour to pedestriansManager.
	 */
	public void resetColour() {
		initColour();
		NomadModel.model.pedestriansManager.changeColourOfPedestrian(this);
	}

	/**
	 * Order matters: fields and position first, then the entry time, cell registration and
	 * isolation. The first destination comes next because the initial speed depends on it, and
	 * stepWalkingData runs last to set the previous position and speed to the start values.
	 */
	@Override
	public void initialise(Coordinate coordinate, int time) {
		initialiseFields(coordinate, time);
		setTimeEnterSimulation(time);
		initialiseState(time);
		orderActivitySchedule();
		initialiseNextActivity(time);
		initSpeeds(time);
		stepWalkingData(time);
		walkingActions(time);
	}

	/**
	 * Reads indexes 0, 2, 4 to 16 and 23, so the array needs at least 24 entries. Indexes 10 and
	 * 11 are squared (0.3 becomes 0.09) to match the squared defaults. Only live values change, so
	 * resetWalkingBehaviour would undo this, and index 23 goes to the infrastructure manager.
	 */
	public void setCalibrationParameters(double[] parameters) {
		radius = parameters[0];

		v0 = parameters[2];

		tau = parameters[4];

		a0 = parameters[5];
		r0 = parameters[6];
		k0 = parameters[7];
		kappa = parameters[8];
		noise = parameters[9];

		c0min = Math.pow(parameters[10], 2);
		c0plus = Math.pow(parameters[11], 2);
		ief = parameters[12];
		ieb = parameters[13];

		a1 = parameters[14];
		r1 = parameters[15];
		aT = parameters[16];

		NomadModel.model.infrastructureManager.setAwInObstacles(parameters[23]);
	}

	/**
	 * Copies values into the existing previous objects, so they stay separate from position and
	 * speed.
	 */
	public void updatePreviousPositionAndSpeed() {
		previousPosition.setCoordinate(position);
		previousSpeed.set(speed);
	}

	/**
	 * Position and speed are new objects, while the schedule, walkable, origin and demand pattern
	 * are shared references. Fields not assigned here, such as level, state and the defaults, keep
	 * the no-argument constructor's values.
	 */
	public Pedestrian makeCopy() {
		Pedestrian copy = new Pedestrian();
		copy.a0 = a0;
		copy.r0 = r0;
		copy.activitySchedule = activitySchedule;
		copy.a1 = a1;
		copy.r1 = r1;
		copy.colour = colour;
		copy.posCellIndex = posCellIndex;
		copy.speed = new Vector3d(speed.x, speed.y, speed.z);
		copy.currentWalkable = currentWalkable;
		copy.k0 = k0;
		copy.kappa = kappa;
		copy.noise = noise;
		copy.origin = origin;
		copy.position = new Coordinate(position.x, position.y, position.z);
		copy.v0 = v0;
		copy.radius = radius;
		copy.tau = tau;
		copy.demandPattern = demandPattern;
		return copy;
	}

	
	/********************************/
	/*			GETTERS 			*/
	/********************************/
	
	public NomadOrigin getOrigin() {
		return origin;
	}

	public void setOrigin(NomadOrigin origin) {
		this.origin = origin;
	}

	public ArrayList<String> dataInformation() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("name: " + name);
		list.add("activityData: " + activityData);
		list.add("demandPattern:" + demandPattern);
		list.add("timeEnterSimulation: " + timeEnterSimulation);
		list.add("currentPosCellIndex: " + posCellIndex);
		list.add("currentDestinationIndex: " + currentDestinationIndex);
		return list;
	}

	public double getDistanceToWalk() {
		// Horizontal distance covered in one step at the current speed; for example, a step of 0.1
		// s at 1.3 in the xy plane gives 0.13.
		return NomadModel.model.simTime.getTimeStepSeconds() * GeometryUtils.lengthxy(speed);
	}


	/********************************/
	/*			ISOLATION 			*/
	/********************************/



	public void updateIsolation(int time) {
		// Runs only in variable-step mode. Each type is recomputed only when its stored time is
		// strictly earlier than now, so a time equal to now still holds for this step.
		if (isVariableStep){
			if(isolationTimePed < time) updatePedIsolation(time);
			if(isolationTimeObs < time) updateObsIsolation(time);
		}
	}

	public void initialiseIsolationFields(){
		// Starts as colliding (2), with MIN_VALUE times, so the next updateIsolation recomputes
		// both types.
		isolationTypePed = 2;
		isolationTypeObs = 2;
		isolationTimePed = Integer.MIN_VALUE;
		isolationTimeObs = Integer.MIN_VALUE;
	}
	
	public void setIsolated(){
		setPedIsolated();
		setObsIsolated();
	}


	public void setObsIsolated() {
		isolationTypeObs = 0;
		// With a MAX_VALUE time, updateIsolation never recomputes the obstacle isolation until the
		// fields are reinitialised or set again.
		isolationTimeObs = Integer.MAX_VALUE;
	}

	public void setPedIsolated() {
		isolationTimePed = Integer.MAX_VALUE;
		isolationTypePed = 0;
	}
	

	protected void updateObsIsolation(int time) {
		double distance = level.getPositionManager().getClosestObsDistance(this) ;
		int isolationInterval = calculateIsolationTimeObs(distance);
	
		// If an obstacle could be reached within one step, the in-range time is checked as well.
		// If that time also fits in one step, the pedestrian is colliding for
		// collisionIntervalObs; otherwise it is in range until then. If the obstacle cannot be
		// reached within a step, the pedestrian is isolated for the whole interval, e.g. until
		// time + 450 with a step of 100.
		if (isolationInterval <= NomadModel.model.simTime.getTimeStep()) {
			int ranged = calculateInRangeTimeObs(distance);
			if (ranged <= NomadModel.model.simTime.getTimeStep()) {
				isolationTimeObs = time + collisionIntervalObs;
				isolationTypeObs = 2;
			} else {
				isolationTimeObs = time + ranged;
				isolationTypeObs = 1;
			}
		} else {
			isolationTimeObs = time + isolationInterval;
			isolationTypeObs = 0;
		}
	
	}
	
	protected void updatePedIsolation(int time) {
		double distance = level.getPositionManager().getClosestPedDistance(this) ;
		int isolationInterval = calculateIsolationIntervalPed(distance);
	
		// Same cascade as for obstacles, with the pedestrian formulas and collisionIntervalPed.
		if (isolationInterval <= NomadModel.model.simTime.getTimeStep()) {
			int ranged = calculateInRangeTimePed(distance);
			if (ranged <= NomadModel.model.simTime.getTimeStep()) {
				isolationTimePed = time + collisionIntervalPed;
				isolationTypePed = 2;
			} else {
				isolationTimePed = time + ranged;
				isolationTypePed = 1;
			}
		} else {
            // one step beyond the computed isolation interval
			isolationTimePed = time + isolationInterval + 1;
			isolationTypePed = 0;
		}

	}


	/**
	 * Updates this pedestrian's own isolation, then tightens the pedestrian isolation of every
	 * other pedestrian whose type is not above this one's, using this type's one-step distance
	 * thresholds. It loops over all pedestrians in the simulation, so its cost grows with their
	 * number.
	 */
	protected void broadcastIsolation(int time) {
		
		updateIsolation(time);
		int neighbourTime;
		for (Pedestrian neighbour : NomadModel.model.pedestriansManager.getPedestriansInSimulation()){
			
			if (neighbour != this && neighbour.isolationTypePed <= this.isolationTypePed) {
				double distance = this.position.distance(neighbour.position);
				if (distance <= type.getIsolatedPedDistOneStep()) {
					// A neighbour within the in-range distance becomes colliding until time +
					// collisionIntervalPed.
					if (distance <= type.getInRangePedDistOneStep()) {
						
						switch (neighbour.getIsolationTypePed()) {
						case 2:
							neighbour.setIsolationTimePed(time + collisionIntervalPed);
							break;
						default:
							neighbour.setIsolationTypePed(2);
							neighbour.setIsolationTimePed(time + collisionIntervalPed);
							break;
						}

					} else {
						// range

						switch (neighbour.getIsolationTypePed()) {

						// An isolated neighbour becomes in range. A neighbour already in range
						// only has its expiry brought forward, e.g. from time + 8 to time + 3. A
						// colliding neighbour is left as is.
						case 0:
							neighbour.setIsolationTypePed(1);
							neighbour
									.setIsolationTimePed(time + calculateInRangeTimePed(distance));
							break;
						case 1:
							neighbourTime = time + calculateInRangeTimePed(distance);
							if (neighbour.getIsolationTimePed() > neighbourTime) {
								neighbour.setIsolationTimePed(neighbourTime);
							}
							break;
						}
					}
				} else {
					// Beyond the isolation distance, only isolated neighbours are affected, and
					// only by bringing their expiry forward.
					switch (neighbour.getIsolationTypePed()) {
					case 0:
						neighbourTime = time + calculateIsolationIntervalPed(distance);
						if (neighbour.getIsolationTimePed() > neighbourTime) {
							neighbour.setIsolationTimePed(neighbourTime);
						}
						break;
					}
				
				}
			}
		}
		
	}

	/********************************/
	/*			MESOSCOPIC 			*/
	/********************************/
	protected static int calculateInRangeTimePed(double distance) {
		// Seconds until two bodies could touch if both close the gap at maximum speed, converted
		// to time units. For example, distance 3, maximum radius 0.25 and maximum speed 1.25 give
		// (3 − 0.5) / 2.5 = 1 s.
		return SimulationTime.convertSeconds((distance - 2 * PedestrianType.getPedsMaxRadius())
				/ (2 * PedestrianType.getPedsMaxSpeed()));
	}

	protected static int calculateIsolationIntervalPed(double distance) {
		// Same closing speed, but the gap subtracts the largest extent plus one radius, so the
		// result is shorter than the in-range time whenever that extent exceeds a radius.
		return SimulationTime.convertSeconds((distance - PedestrianType.getMaxExtentPed()
				- PedestrianType.getPedsMaxRadius())
				/ (2 * PedestrianType.getPedsMaxSpeed()));
	}
	
	protected static int calculateInRangeTimeObs(double distance) {
		// Obstacles are fixed, so only one pedestrian's maximum speed closes the gap; for example,
		// distance 2, radius 0.25 and speed 1.25 give 1.4 s.
		return SimulationTime.convertSeconds( (distance - PedestrianType.getPedsMaxRadius())
				/ (PedestrianType.getPedsMaxSpeed()));
	}

	protected static int calculateIsolationTimeObs(double distance) {
		// The gap beyond the largest obstacle extent, divided by the maximum speed, converted to
		// time units.
		return SimulationTime.convertSeconds((distance - PedestrianType.getMaxExtentObs())
				/ PedestrianType.getPedsMaxSpeed());
	}
	
	
	/********************************/
	/*			DATA 				*/
	/********************************/


	public int getIsolationTypeObs() {
		return isolationTypeObs;
	}


	public void setIsolationTypeObs(int isolationTypeObs) {
		this.isolationTypeObs = isolationTypeObs;
	}


	public int getIsolationTypePed() {
		return isolationTypePed;
	}


	public void setIsolationTypePed(int isolationTypePed) {
		this.isolationTypePed = isolationTypePed;
	}


	/********************************/
	/*			GET & SET			*/
	/********************************/
	
	
	public NomadWalkable getCurrentWalkable() {
		return currentWalkable;
	}



	public double getTau() {
		return tau;
	}
	
	public double getA0() {
		return a0;
	}

	public double getA1() {
		return a1;
	}

	public double getR0() {
		return r0;
	}

	public int getIsolationTimeObs() {
		return isolationTimeObs;
	}


	public void setIsolationTimeObs(int isolationTimeObs) {
		this.isolationTimeObs = isolationTimeObs;
	}


	public int getIsolationTimePed() {
		return isolationTimePed;
	}


	public void setIsolationTimePed(int isolationTimePed) {
		this.isolationTimePed = isolationTimePed;
	}


	public double getK0() {
		return k0;
	}


	public double getKappa() {
		return kappa;
	}


	public double getNoise() {
		return noise;
	}


	public double getC0min() {
		return c0min;
	}


	public double getC0plus() {
		return c0plus;
	}
	

	
	public void setCurrentWalkable(NomadWalkable currentWalkable) {
		// The switch happens only when the walkable differs and the current walkable's exiting
		// accepts this pedestrian; otherwise the call changes nothing. currentWalkable must be
		// non-null.
		if (!this.currentWalkable.equals(currentWalkable)
				&& this.currentWalkable.exiting(this)) {
			this.currentWalkable = currentWalkable;
		}
	}


	public void exitFromSimulation(int time) {
		setTimeLeaveSimulation(time);
		setToExit(true);
	}
	
	public void makeInvisibleForWalking(){
		// Removes the pedestrian from the level's position manager, and the flag stops
		// stepWalkingData for it.
		level.getPositionManager().removePedestrian(this);
		isInvisible = true;
	}
	
	public void makeVisibleForWalking(int time){
		// Re-registers the pedestrian through initialiseState before clearing the flag.
		initialiseState(time);
		isInvisible = false;
	}

	public double getDistanceTravelled() {
		return distanceTravelled;
	}
	
	/**
	 * Calculates the desired speed for the coordinate given
	 * @param target
	 */
	public void calculateSetDesiredSpeed(Coordinate target) {
		// z is 0, so the desired speed lies in the horizontal plane, normalised in x and y by
		// normalizexy.
		Vector3d des = new Vector3d(target.x - this.getPosition().x,
				target.y - this.getPosition().y, 0);
		GeometryUtils.normalizexy(des);
		this.setDesiredSpeed(des);

	}	

	public double getTimeInActivity() {
		return timeInActivity;
	}



	public void setTimeInActivity(double timeInActivity) {
		this.timeInActivity = timeInActivity;
	}



	public double getExpectedTimeInActivity() {
		return expectedTimeInActivity;
	}



	public void setExpectedTimeInActivity(double expectedTimeInActivity) {
		this.expectedTimeInActivity = expectedTimeInActivity;
	}



	public int getCurrentDestinationIndex() {
		return currentDestinationIndex;
	}



	public void setCurrentDestinationIndex(int currentDestinationIndex) {
		this.currentDestinationIndex = currentDestinationIndex;
	}



	public void setTau(double tau) {
		this.tau = tau;
	}


	
	public ArrayList<NomadActivity> getActivitySchedule() {
		return activitySchedule;
	}

	public void setActivitySchedule(ArrayList<NomadActivity> activitySchedule) {
		this.activitySchedule = activitySchedule;
	}

	public double getTotalTimeInActivities() {
		return totalTimeInActivities;
	}


	public double getTimeInQueue() {
		return timeInQueue;
	}


	public boolean isUpdateWalkingData() {
		return isUpdateWalkingData;
	}

	public void setUpdateWalkingData(boolean isUpdateWalkingData) {
		this.isUpdateWalkingData = isUpdateWalkingData;
	}

	public double getTimer() {
		return timer;
	}

	public void setTimer(double timer) {
		this.timer = timer;
	}
	
	public void updateTimer(){
		// Adds getTimeStep, in simulation time units, not seconds.
		timer += NomadModel.model.simTime.getTimeStep();
	}

	public String getActivityData() {
		return activityData;
	}

	/**
	 * Reset all parameters
	*/
	public void resetWalkingBehaviour() {
		resetTau();
		resetA0();
		resetR0();
		resetA1();
		resetR1();
		// Noise, kappa and k0 have no stored defaults; each reset takes them from the type.
		resetK0();
		resetKappa();
		resetNoise();
		resetC0min();
		resetC0plus();
		resetFreeSpeed();
		resetIef();
		resetIeb();
		resetAT();
	}
	
	public void resetFreeSpeed(){
		v0 = v0Default;
	}
	
	public void resetTau(){
		tau = tauDefault;
	}
	
	public void resetA0(){
		a0 = a0Default;
	}
	
	public void resetR0(){
		r0 = r0Default;
	}
	
	public void resetA1(){
		a1 = a1Default;
	}
	
	public void resetR1(){
		r1 = r1Default;
	}

	public void resetAT(){
		aT = aTDefault;
	}

	public void resetC0plus(){
		c0plus = c0plusDefault;
	}
	
	public void resetC0min(){
		c0min = c0minDefault;
	}
	
	public void resetIef(){
		ief = iefDefault;
	}

	public void resetIeb(){
		ieb = iebDefault;
	}
	
	public void resetNoise(){
		noise = type.getNoise();
	}
	
	public void resetKappa(){
		kappa = type.getKappa();
	}
	
	public void resetK0(){
		k0 = type.getK0();
	}
	
	public double getV0Default() {
		// Returns the stored per-pedestrian default, unlike the type-based getters below.
		return v0Default; 
	} // TODO change to map
	
    /**
     * Get the type's values, as opposed to the pedestrian's own values above.
     */
    public double getC0plusDefault(){
		// These return the type's values directly, so they can differ from the stored default
		// fields that the reset methods use.
		return type.getC0plus();
	}

    public double getC0minDefault(){
		return type.getC0min();
	}

    public double getNoiseDefault(){
		return type.getNoise();
	}

    public double getKappaDefault(){
		return type.getKappa();
	}

    public double getK0Default(){
		return type.getK0();
	}

    public double getR0Default(){
		return type.getR0();
	}

    public double getA0Default(){
		return type.getA0();
	}

    public double getTauDefault(){
		return type.getTau();
	}
	
	/********************************/
	/*			SERIALIZATION:		*/
	/********************************/

	/**
	 * @param oos
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
	}

	/**
	 * @param ois
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		ois.defaultReadObject();

		initDynamicFields();
	}
	
	/**
	 * Take the dynamic object created in this simulation and put them in the pedestrian after
	 * de-serialisation.
	 */
	private void initDynamicFields() {
		// Rebinds the origin and each activity by name to the instances of the currently loaded
		// model. It iterates over a copy while replacing the original list's entries at the same
		// index.
		origin = NomadModel.model.infrastructureXML.getOrigin(origin.getName());
	    ArrayList<NomadActivity> dem = (ArrayList<NomadActivity>) activitySchedule.clone();
	    int i = 0;
        for (NomadActivity activity : dem){
        	activitySchedule.set(i,   NomadModel.model.demandXML.getActivity(activity.getName()));
        	i++;
        }
	}

	 public PedestrianType getType() {
			return type;
		}

	public void setType(PedestrianType type) {
		this.type = type;
	}

	




	public void setA0(double a0) {
		this.a0 = a0;
	}



	public void setA1(double a1) {
		this.a1 = a1;
	}


	public void setDistanceTravelled(double distanceTravelled) {
		this.distanceTravelled = distanceTravelled;
	}

	public void setK0(double k0) {
		this.k0 = k0;
	}

	public void setKappa(double kappa) {
		this.kappa = kappa;
	}


	public void setNoise(double noise) {
		this.noise = noise;
	}


	public void setR0(double r0) {
		this.r0 = r0;
	}


	public void setTotalTimeInActivities(double totalTimeInActivities) {
		this.totalTimeInActivities = totalTimeInActivities;
	}

	public int getCurrentDestinationFreeKey() {
		return currentDestinationFreeKey;
	}

	public void setCurrentDestinationFreeKey(int currentDestinationFreeKey) {
		this.currentDestinationFreeKey = currentDestinationFreeKey;
	}
	
	private void setCongestionCost(){
		//TODO
	}

	public double getV0() {
		return v0;
	}

	public void setV0(double v0) {
		this.v0 = v0;
		// The live free speed is rounded to four decimals, like its default.
		this.v0 = MathUtils.round4Decimals(this.v0);
	}




	public void setV0Default(double v0Default) {
		this.v0Default = v0Default;
		this.v0Default = MathUtils.round4Decimals(this.v0Default);
	}
	

	public static int getCollisionIntervalPed() {
		return collisionIntervalPed;
	}

	public static void setCollisionIntervalPed(int collisionIntervalPed) {
		Pedestrian.collisionIntervalPed = collisionIntervalPed;
	}
	
	public static boolean isVariableStep() {
		return isVariableStep;
	}



	public static void setVariableStep(boolean isVariableStep) {
		Pedestrian.isVariableStep = isVariableStep;
	}



	public boolean isExitPositionFromActivity() {
		return isExitPositionFromActivity;
	}



	public void setExitPositionFromActivity(boolean isExitPositionFromActivity) {
		this.isExitPositionFromActivity = isExitPositionFromActivity;
	}

	public double getTotalTimeInQueues() {
		return totalTimeInQueues;
	}

	public static int getPedestrianColourIndex() {
		return pedestrianColourIndex;
	}

	public static void setPedestrianColourIndex(int pedestrianColourIndex) {
		Pedestrian.pedestrianColourIndex = pedestrianColourIndex;
	}

	public static boolean isDynamicColour() {
		return isDynamicColour;
	}

	public DemandPattern getDemandPattern() {
		return demandPattern;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public static String getStateString(int stateCode) {
		String stateString = "ERROR";
		switch(stateCode){
			case 0: stateString = "E"; break;
			case 1: stateString = "W"; break;
			case 2: stateString = "A"; break;
			case 3: stateString = "F"; break;
			case 4: stateString = "Q"; break;
			case 5: stateString = "S"; break;
		}
		// Any code outside 0 to 5 gives "ERROR".
		return stateString;
	}

	public static int getCollisionIntervalObs() {
		return collisionIntervalObs;
	}

	public static void setCollisionIntervalObs(int collisionIntervalObs) {
		Pedestrian.collisionIntervalObs = collisionIntervalObs;
	}
	
	public static void updateParallel(ArrayList<Pedestrian> pedestrians) {
		// Commits the buffered next values for the whole group in one pass, so each next state can
		// be computed while the others' current states are still unchanged.
		for(Pedestrian ped : pedestrians){
			ped.updatePosition();
			ped.updateSpeed();
		}
	}
	

	public void updatePosition(){
		position.x = nextPosition.x;
		position.y = nextPosition.y;
		position.z = nextPosition.z;
		MathUtils.round4Decimals(position);
	}

	public void updateSpeed(){
		speed.x = nextSpeed.x;
		speed.y = nextSpeed.y;
		speed.z = nextSpeed.z;
		MathUtils.round4Decimals(speed);
	}
	
	public static void updateNext(Pedestrian ped) {
		// Resets both buffers to the current values.
		ped.updateNextPosition();
		ped.updateNextSpeed();
	}

	public void updateNextPosition(){
		nextPosition.x = position.x;
		nextPosition.y = position.y;
		nextPosition.z = position.z;
		MathUtils.round4Decimals(nextPosition);
	}

	public void updateNextSpeed(){
		nextSpeed.x = speed.x;
		nextSpeed.y = speed.y;
		nextSpeed.z = speed.z;
		MathUtils.round4Decimals(nextSpeed);
	}




	public static void updateAccelerations(ArrayList<Pedestrian> pedestrians, double timeStep){
		for (Pedestrian ped: pedestrians){
			ped.updateAcceleration(timeStep);
		}
	}
	/**
	 * Calculates the acceleration of the pedestrian
	 * @param timeStep
	 */
	public void updateAcceleration(double timeStep) {
		// Computes (speed − previousSpeed) / timeStep; for example, speeds (1.2, 0) and (1.0, 0)
		// with a step of 0.1 give (2, 0). It must run before previousSpeed is overwritten, or the
		// result is zero.
		acceleration.scaleAdd(-1, previousSpeed, speed);
        acceleration.scale(1.0/timeStep, acceleration);
        MathUtils.round4Decimals(acceleration);
	}




	public Coordinate getNextPosition() {
		return nextPosition;
	}

	public void setNextPosition(Coordinate nextPosition) {
		this.nextPosition = nextPosition;
		MathUtils.round4Decimals(this.nextPosition);
	}


	public Vector3d getNextSpeed() {
		return nextSpeed;
	}

	public void setNextSpeed(Vector3d nextSpeed) {
		this.nextSpeed = nextSpeed;
		MathUtils.round4Decimals(this.nextSpeed);
	}

	public Coordinate getInitialPosition() {
		return initialPosition;
	}

	public void setInitialPosition(Coordinate initialPosition) {
		this.initialPosition = initialPosition;
		MathUtils.round4Decimals(this.initialPosition);
	}

	public double getR1() {
		return r1;
	}

	public void setR1(double r1) {
		this.r1 = r1;
	}


	public double getAT() {
		return aT;
	}

	public double getATDefault(){
		return aTDefault;
	}
	
	public double getIeb() {
		return ieb;
	}

	public void setIeb(double ieb) {
		this.ieb = ieb;
	}

	public double getIef() {
		return ief;
	}

	public void setC0min(double c0min) {
		this.c0min = c0min;
	}

	public void setC0plus(double c0plus) {
		this.c0plus = c0plus;
	}

	public void setIef(double ief) {
		this.ief = ief;
	}

	public void setAT(double at) {
		aT = at;
	}

	@Override
	public NomadLevel getLevel() {
		return level;
	}

	public void setLevel(NomadLevel currentLevel) {
		this.level = currentLevel;
	}

	public void setPositionSpeedAccel(double x, double y, double speedx, double speedy, double accelx, double accely) {
		// The position's z is set to 0.
		this.setPosition(x, y, 0);
		this.setSpeed(speedx, speedy);
		this.setAcceleration(accelx, accely);

	}

	
	public void setChoice(int choice) {
		this.choice = choice;
	}


	public int getChoice() {
		return choice;
	}


	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// Fields are read in exactly the order writeExternal writes them, so any change must be
		// made to both; the id restores the name as well.
		setNameAndID(in.readInt());
		type = (PedestrianType) in.readObject();
		shape = in.readInt();

		radius = in.readDouble();
		vRadius = in.readDouble();
		height = in.readDouble();
		vHeight = in.readDouble();
		
		v0Default = in.readDouble();
		tauDefault = in.readDouble();
		a0Default = in.readDouble();
		r0Default = in.readDouble();
		a1Default = in.readDouble();
		r1Default = in.readDouble();
		c0minDefault = in.readDouble();
		c0plusDefault = in.readDouble();
		iefDefault = in.readDouble();
		iebDefault = in.readDouble();
		aTDefault = in.readDouble();

		// The origin, level, activities and demand pattern are resolved by name against
		// NomadModel.model, which must already be loaded.
		origin  = NomadModel.model.infrastructureXML.getOrigin(in.readUTF());
		level = NomadModel.model.infrastructureXML.getLevel(in.readUTF());
		initialPosition = (Coordinate) in.readObject();
		
		int activitiesSize = in.readInt();
		activitySchedule = new ArrayList<NomadActivity>(activitiesSize);

		for (int i = 0; i < activitiesSize; i++){
			activitySchedule.add(NomadModel.model.demandXML.getActivity(in.readUTF()));
		}
		
		demandPattern = NomadModel.model.demandXML.getDemandPattern(in.readUTF());
		
		colour = (int[]) (in.readObject()); //TODO why <int[] couldn't be casted to int[]?
		
		state = in.readInt();

		isUpdateWalkingData = in.readBoolean();
		timer = in.readDouble();
		isExitPositionFromActivity = in.readBoolean();
		
		// Live walking parameters are not stored, so they are rebuilt from the defaults just read,
		// and from the type for noise, kappa and k0.
		resetWalkingBehaviour();
		
	}


	@Override
	public void writeExternal(ObjectOutput oos) throws IOException {
		
		
        // Writes identity, shape, size, the default parameters, named references, the initial
        // position, colour, state and three flags; current position, speed, destination and
        // counters are not written.
        oos.writeInt(pedId);
        oos.writeObject(type);

        oos.writeInt(shape);

        oos.writeDouble(radius);
        oos.writeDouble(vRadius);
        oos.writeDouble(height);
        oos.writeDouble(vHeight);
        
        oos.writeDouble(v0Default);
        oos.writeDouble(tauDefault);
        oos.writeDouble(a0Default);
        oos.writeDouble(r0Default);
        oos.writeDouble(a1Default);
        oos.writeDouble(r1Default);
        oos.writeDouble(c0minDefault);
        oos.writeDouble(c0plusDefault);
        oos.writeDouble(iefDefault);
        oos.writeDouble(iebDefault);
        oos.writeDouble(aTDefault);
        
        oos.writeUTF(origin.getName());
        
	      
    	oos.writeUTF(level.getName());
     
		oos.writeObject(initialPosition);


        // The count comes first so readExternal knows how many activity names follow.
        oos.writeInt(activitySchedule.size());	
        for (NomadActivity act: activitySchedule){
        	oos.writeUTF(act.getName());
        }
        oos.writeUTF(demandPattern.getName());
        
        oos.writeObject(colour);
        
        oos.writeInt(state);

        oos.writeBoolean(isUpdateWalkingData);
        oos.writeDouble(timer);
        oos.writeBoolean(isExitPositionFromActivity);

	}

	


	/**
	 * Same index layout as setCalibrationParameters, but indexes 10 and 11 are stored as given and
	 * index 23 is not read.
	 */
	public void setParameters(double[] parameters) {
		radius = parameters[0];

		v0 = parameters[2];

		tau = parameters[4];

		a0 = parameters[5];
		r0 = parameters[6];
		k0 = parameters[7];
		kappa = parameters[8];
		noise = parameters[9];
		

		c0min = parameters[10];
		c0plus = parameters[11];
		ief = parameters[12];
		ieb = parameters[13];

		a1 = parameters[14];
		r1 = parameters[15];
		aT = parameters[16];
		
	}

	public static void setDynamicColour(Pedestrian pedestrian, Vector3d splitAcceleration, Vector3d acceleration) {
		// Does nothing unless the shared colour mode is dynamic (5, 6 or 8).
		if (isDynamicColour()) {
			double aMagnitude = 0.0;
			double mappedValue = 0.0;
			switch (getPedestrianColourIndex()) {
				case 5:
					aMagnitude = GeometryUtils.lengthxy(acceleration);
					// Mode 5 uses the full acceleration and mode 8 the split one; the magnitude is
					// divided by the run-time maximum and capped at 1, so 1.5 over a maximum of 3
					// gives 0.5.
					mappedValue = aMagnitude / NomadModel.model.simParametersXML.getRunTimePars().getAccelMax();
					if(mappedValue > 1){
						mappedValue = 1;
					}
					pedestrian.setColour(ColorUtils.getGreenYellowRedColour_255(mappedValue));
					break;
				case 6:
					double vMagnitude = GeometryUtils.lengthxy(pedestrian.getSpeed());
					// Speed is scaled by the largest pedestrian free speed; for example, 0.9 over
					// 1.8 gives 0.5, and anything faster is capped at 1.
					mappedValue = vMagnitude / PedestrianType.getPedsMaxSpeed();
					if(mappedValue > 1){
						mappedValue = 1;
					}
					pedestrian.setColour(ColorUtils.getRedYellowGreenColour_255(mappedValue));
					break;
				case 8:
					aMagnitude = GeometryUtils.lengthxy(splitAcceleration);
					mappedValue = aMagnitude / NomadModel.model.simParametersXML.getRunTimePars().getAccelMax();
					if(mappedValue > 1){
						mappedValue = 1;
					}
					pedestrian.setColour(ColorUtils.getGreenYellowRedColour_255(mappedValue));
					break;
			}
		}
		
	}

	public boolean isEvacuating() {
		return isEvacuating;
	}

	public void setEvacuating(boolean isEvacuating) {
		this.isEvacuating = isEvacuating;
	}
}
