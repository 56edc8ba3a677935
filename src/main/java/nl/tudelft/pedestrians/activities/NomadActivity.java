package nl.tudelft.pedestrians.activities;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.agents.ChangePedestrianColour;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.collection.PairDoubleDouble;
import nl.tudelft.pedestrians.collection.PairInfrastructureGeometry;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * The Class NomadActivity.
 */
public class NomadActivity implements ActivityInterface,
		DestinationChoiceInterface, Serializable, ChangePedestrianColour {
	/**
	 * Auto-generated serial version UID
	 */
	private static final long serialVersionUID = -1749449464855318204L;
	/**
	 * Relative spread of the expected duration: it is drawn within plus or minus 30% of the
	 * destination's service time.
	 */
	protected static final double EXPECTED_DURATION_NOISE = 0.3;
	private String name;
	protected DestinationChoiceInterface choiceType;
	protected ArrayList<String> destinationNames = new ArrayList<String>();
	/**
	 * Destinations of this activity, in the same order as
	 * {@link #destinationsIndexes}.
	 */
	protected NomadDestination[] destinations;
	/**
	 * Sorted destination indexes, searched with binary search.
	 */
	protected int destinationsIndexes[];
	private int[] colour;
	protected boolean isAnyArea;

	ArrayList<PairDoubleDouble> exitTimes;
	ArrayList<PairDoubleDouble> originalExitTimes;
	boolean isOpen;
	private boolean isActTimes;

	/**
	 * This method constructs a NomadActivity from the NM6 file.
	 */
	public static NomadActivity constructActivity(final String section,
			final ArrayList<String> values, final String rawLine,
			final ArrayList<String> keys, final int activityIndex)
					throws RuntimeException {
		// Every key has a default, so a section without "name" for activity 3 gets the name
		// "activity_3".
		String name = ReadNm6Parameters.readString("name", "activity_" + activityIndex,
				keys, values, section, rawLine);
		String type = ReadNm6Parameters.readString("type", "simpleStatic", keys, values,
				section, rawLine);
		DestinationChoiceInterface choice = NomadModel.model.getActivityManager()
				.getChoice(ReadNm6Parameters.readString(
						"choiceType", "local",
						keys, values, section, rawLine));
		int[] colour = ReadNm6Parameters
				.readColour("colour", new int[] { 255, 0, 50 },
						keys, values, section, rawLine);
		ArrayList<String> destinationNames = ReadNm6Parameters.readStringList(
				"destinationNames_List", new ArrayList<String>(),
				keys, values, section, rawLine);
		double radius = ReadNm6Parameters.readDoubleSilently(
				"radius",
				11.0, keys, values,
				section, rawLine);
		double spiral = ReadNm6Parameters.readDoubleSilently(
				"spiral",
				-1.0, keys, values,
				section, rawLine);
		// Clamp spiral into the range -1 to 1. Only the circular activity uses spiral, radius,
		// rounds and centre.
		if (spiral > 1) {
			spiral = 1;
		}
		if (spiral < -1) {
			spiral = -1;
		}
		int rounds = ReadNm6Parameters.readIntegerSilently("rounds",
				7, keys, values,
				section, rawLine);
		Coordinate centre = ReadNm6Parameters.readCoordinateSilently(
				"centre", new Coordinate(), keys, values,
				section, rawLine);
		double speedFraction = ReadNm6Parameters.readPositiveDoubleSilently(
				"speedFraction",
				1.0, keys, values,
				section, rawLine);
		boolean isAnyArea = ReadNm6Parameters.readBooleanSilently(
				"isAnyArea", false, keys, values,
				section, rawLine);

		return makeNewActivity(name, type, choice, destinationNames, colour,
				radius, rounds, centre, spiral, speedFraction, isAnyArea);
	}

	public static NomadActivity makeNewActivity(final String name,
			final String type, final DestinationChoiceInterface choiceType,
			final ArrayList<String> destinationNames, final int[] colour,
			final double radius, final int rounds, final Coordinate centre,
			final double spiral, final double speedFraction,
			final boolean isAnyArea) {
		// The type is matched ignoring case. An unknown or misspelt type silently becomes a
		// SimpleActivity.
		if (type
				.compareToIgnoreCase("simpleStatic") == 0)
			return new SimpleActivity(name, destinationNames, choiceType,
					colour, isAnyArea);
		else if (type.compareToIgnoreCase("randomInternal") == 0)
			return new InternalActivity(name, destinationNames, choiceType,
					colour, isAnyArea);
		else if (type
				.compareToIgnoreCase("centroidWaiting") == 0)
			return new CentroidWaitingActivity(name, destinationNames,
					choiceType, colour, isAnyArea);
		else if (type
				.compareToIgnoreCase("randomWaiting") == 0)
			return new RandomWaitingActivity(name, destinationNames,
					choiceType, colour, isAnyArea);
		else if (type
				.compareToIgnoreCase("inPlaceWaiting") == 0)
			return new InPlaceWaitingActivity(name, destinationNames,
					choiceType, colour, isAnyArea);
		else if (type
				.compareToIgnoreCase("circular") == 0)
			return new CircularWalkingActivity(name, destinationNames,
					choiceType, colour, radius, rounds, centre, spiral,
					isAnyArea);
		else if (type
				.compareToIgnoreCase("changeSpeed") == 0)
			return new ChangeSpeedActivity(name, destinationNames, choiceType,
					colour, speedFraction, isAnyArea);

		// Default is SimpleActivity
		return new SimpleActivity(name, destinationNames, choiceType, colour,
				isAnyArea);
	}

	/**
	 * call everything. use this method to ignore what is not needed.
	 */
	@Override
	public void serve(final Pedestrian pedestrian, final double timeStep,
			final int time) {
	}

	@Override
	public void step(final int time) {
		updateIsOpen();
	}

	@Override
	public int chooseNextDestinationIndex(final Pedestrian pedestrian) {
		// The base class makes no choice. The concrete activities override this to delegate to
		// choiceType.
		return -1;
	}

	@Override
	public void changePedestrianColour(final Pedestrian pedestrian) {
	}

	@Override
	public void finalise(final Pedestrian pedestrian, final int time) {
		// Base behaviour: finalising the activity removes the pedestrian from the simulation.
		pedestrian.exitFromSimulation(time);
	}

	public NomadActivity(final String name,
			final ArrayList<String> destinationNames,
			final DestinationChoiceInterface choiceType, final int[] colour,
			final boolean isAnyArea) {
		this.name = name;
		this.destinationNames = destinationNames;
		this.choiceType = choiceType;
		this.colour = colour;
		this.isAnyArea = isAnyArea;
		// Without exit times, the activity starts open for the whole run.
		setDefaultExitTimes();
	}

	@Override
	public void initialise() {
		// Set the index of the destination using the infrastructureXML loader
		destinationsIndexes = new int[destinationNames.size()];
		destinations = new NomadDestination[destinationNames.size()];
		for (int i = 0; i < destinationNames.size(); i++) {
			final NomadDestination destination = NomadModel.model.infrastructureXML
					.getDestinationWithWarning(destinationNames.get(i));
			destinationsIndexes[i] = destination.getIndex();
			destinations[i] = destination;
		}
		// !!! Do the ordering so that we could use binary search
		CollectionUtils.orderArraysForActivities(destinationsIndexes,
				destinationNames, destinations);
		compactLists();
	}

	public void setupNewSimulation() {
		/*
		 * We create a different instance of originalExitTimes for each
		 * simulation.
		 */
		exitTimes = new ArrayList<PairDoubleDouble>(originalExitTimes.size());
		exitTimes.addAll(originalExitTimes);
	}

	@Override
	public boolean isFinished(final Pedestrian pedestrian, final int time) {
		// With exit times set, every pedestrian finishes at once while a window is open, whatever
		// time it has spent. Outside a window the normal duration rule applies.
		if (isActTimes) {
			if (isOpen()) {
				isFinishedActions(pedestrian);
				return true;
			}
			return isActivityFinished(pedestrian);
		}
		return isActivityFinished(pedestrian);
	}

	protected boolean isActivityFinished(final Pedestrian pedestrian) {
		if (isDestinationOpen(pedestrian)) {
			// The pedestrian finishes only when its destination is open and the expected time has
			// been reached. Until both hold, it stays even past its expected time.
			if (pedestrian.getTimeInActivity() >= pedestrian
					.getExpectedTimeInActivity()) {
				isFinishedActions(pedestrian);
				/*
				 * This pedestrian will be flagged to attempt to choose the next
				 * activity.
				 */
				return true;
			}
		}
		return false;
	}

	/**
	 * Run this on every finish. The timer goes back to 0 and walking data is flagged for
	 * recomputation before the next activity.
	 */
	protected void isFinishedActions(final Pedestrian pedestrian) {
		/**
		 * Pedestrian has to update the walking behaviour and reset the timer
		 */
		pedestrian.setUpdateWalkingData(true);
		pedestrian.setTimer(0);
		pedestrian.resetWalkingBehaviour();
	}

	private boolean isDestinationOpen(final Pedestrian pedestrian) {
		return NomadModel.model.infrastructureXML.getDestination(
				pedestrian.getCurrentDestinationIndex()).isOpen();
	}

	/**
	 * The waiting activities change the colour of pedestrians
	 */
	public void changePedestrianColour(final Pedestrian pedestrian,
			final int[] colour) {
		NomadModel.model.pedestriansManager.overruleColourOfPedestrian(pedestrian,
				colour);
	}

	@Override
	public double calcPedestrianExpectedTimeInActivity(
			final int destinationIndex) {
		// The index must belong to this activity; otherwise binarySearch returns a negative value
		// and the array access throws. Example: a service time of 60 gives an expected time
		// between 42 and 78.
		final double mu = destinations[Arrays.binarySearch(
				destinationsIndexes, destinationIndex)].getServiceTime();
		return mu
				+ mu
				* NomadRandom.nextDoubleFromTo(-EXPECTED_DURATION_NOISE,
						EXPECTED_DURATION_NOISE);
	}

	/**
	 * @see ActivityInterface
	 */
	@Override
	public boolean reachedArea(final Pedestrian pedestrian) {
		// While an exit-time window is open, the area counts as reached without any position
		// check.
		if (isActTimes && isOpen()) {
			return true;
		}
		if (!isAnyArea) {
			return reachedThisArea(pedestrian);
		}
		return reachedAnyArea(pedestrian);
	}

	public boolean reachedThisArea(final Pedestrian pedestrian) {
		// A non-negative free key means the pedestrian already holds a spot, so arriving again is
		// not counted.
		if (pedestrian.getCurrentDestinationFreeKey() >= 0) {
			// it's has already reached some destination
			return false;
		}
		return isInsideThisArea(pedestrian);
	}

	public boolean isInsideThisArea(final Pedestrian pedestrian) {
		// if there is any internal or external resource in the cell?
		final ArrayList<PairInfrastructureGeometry> destinations = pedestrian
				.getLevel().getPositionManager()
				.getCell(pedestrian.getPosCellIndex()).getDestinations();
		int destinationIndex = 0;
		boolean internalDestinationFound = false;
		if (!destinations.isEmpty()) {
			/* There is an internal destination */
			// the Geometry can be either NomadPolygon or LineString.
			// if it's NomadPolygon --> we look for the internal point
			// if it's LineString --> we use isPointInRing.
			for (int i = 0; i < destinations.size()
					&& !internalDestinationFound; i++) {
				// Every entry in a cell's destination list must be a NomadDestination, or this
				// cast throws.
				destinationIndex = ((NomadDestination) destinations.get(i).infrastructure)
						.getIndex();
				// Only the pedestrian's own current destination counts here, unlike
				// isInsideAnyArea, which accepts any destination of this activity.
				if (pedestrian.getCurrentDestinationIndex() == destinationIndex) {
					/**
					 * the geometry could be a MultiPolygon or simple Polygon.
					 * getNumGeometries returns the actual number of polygons.
					 * If it's a simple polygon --> 1
					 */
					final int numDestinationsThisPolygon = destinations.get(i).geometry
							.getNumGeometries();
					for (int j = 0; j < numDestinationsThisPolygon
							&& !internalDestinationFound; j++) {
						final Geometry geometry_i = destinations.get(i).geometry
								.getGeometryN(j);
						if (geometry_i.getDimension() > 1) {
							if (JTSUtils.isCoordinateInternal(geometry_i,
									pedestrian.getPosition()))
								internalDestinationFound = true;
						} else {
							if (CGAlgorithms.isPointInRing(
									pedestrian.getPosition(),
									geometry_i.getCoordinates()))
								internalDestinationFound = true;
						}
					}
				}
			}
		} else {
			return false;
		}
		// Being inside is not enough. The result of increasePedServedCounter decides, so a
		// destination that cannot serve yields false.
		if (internalDestinationFound)
			return NomadModel.model.infrastructureXML.getDestination(
					pedestrian.getCurrentDestinationIndex())
					.increasePedServedCounter();
		return false;
	}

	/**
	 * @see ActivityInterface
	 */
	public boolean reachedAnyArea(final Pedestrian pedestrian) {
		if (pedestrian.getCurrentDestinationFreeKey() >= 0) {
			// it's has already reached some destination
			return false;
		}
		// is Pedestrian inside this destination?
		// if there is any internal or external resource in the cell?
		return isInsideAnyArea(pedestrian);
	}

	private boolean isInsideAnyArea(final Pedestrian pedestrian) {
		final ArrayList<PairInfrastructureGeometry> destinations = pedestrian
				.getLevel().getPositionManager()
				.getCell(pedestrian.getPosCellIndex()).getDestinations();
		int destinationIndex = 0;
		boolean internalDestinationFound = false;
		/*
		 * the loop stops when an internal destination is found or the whole
		 * destinations cell is checked.
		 */

		/*
		 * !!!!! This is (and possibly should be) different from isInsideArea
		 */
		if (!destinations.isEmpty()) {
			/* There is an internal destination */
			// the Geometry can be either NomadPolygon or LineString.
			// if it's NomadPolygon --> we look for the internal point
			// if it's LineString --> we use isPointInRing.
			for (int i = 0; i < destinations.size()
					&& !internalDestinationFound; i++) {
				destinationIndex = ((NomadDestination) destinations
						.get(i).infrastructure).getIndex();
				// binarySearch returns a non-negative value only if this destination belongs to
				// the activity. This needs the sorted destinationsIndexes from initialise.
				if (Arrays.binarySearch(destinationsIndexes, destinationIndex) >= 0) {
					/**
					 * the geometry could be a MultiPolygon or simple Polygon.
					 * getNumGeometries returns the actual number of polygons.
					 * If it's a simple polygon --> 1
					 */
					final int numDestinationsThisPolygon = destinations.get(i).geometry
							.getNumGeometries();
					for (int j = 0; j < numDestinationsThisPolygon
							&& !internalDestinationFound; j++) {
						final Geometry geometry_i = destinations.get(i).geometry
								.getGeometryN(j);
						if (geometry_i.getDimension() > 1) {
							if (JTSUtils.isCoordinateInternal(geometry_i,
									pedestrian.getPosition())) {
								internalDestinationFound = true;
								// Decrease the counter before changing the index, since both
								// lookups go through the current index. This keeps per-destination
								// pedestrian counts balanced when areas overlap.
								if (pedestrian.getCurrentDestinationIndex() != destinationIndex) {
									/*
									 * Pedestrian  reached a different destination area as they may overlap in space.
									 * 
									 * Remove pedestrian from current destination and add him to new one.
									 */
									NomadModel.model.infrastructureXML.getDestination(
											pedestrian.getCurrentDestinationIndex())
											.decreasePedestrianCounter();
									pedestrian.setCurrentDestinationIndex(destinationIndex);
									NomadModel.model.infrastructureXML.getDestination(
											pedestrian.getCurrentDestinationIndex())
											.increasePedestrianCounter();
								}
							}
						} else {
							if (CGAlgorithms.isPointInRing(
									pedestrian.getPosition(),
									geometry_i.getCoordinates())) {
								internalDestinationFound = true;
								if (pedestrian.getCurrentDestinationIndex() != destinationIndex) {
									/*
									 * Pedestrian  reached a different destination area as they may overlap in space.
									 * 
									 * Remove pedestrian from current destination and add him to new one.
									 */
									NomadModel.model.infrastructureXML.getDestination(
											pedestrian.getCurrentDestinationIndex())
											.decreasePedestrianCounter();
									pedestrian.setCurrentDestinationIndex(destinationIndex);
									NomadModel.model.infrastructureXML.getDestination(
											pedestrian.getCurrentDestinationIndex())
											.increasePedestrianCounter();
								}
							}
						}
					}
				}
			}
		} else {
			return false;
		}
		// check whether we can serve the pedestrian
		if (internalDestinationFound) {
			return NomadModel.model.infrastructureXML.getDestination(
					pedestrian.getCurrentDestinationIndex())
					.increasePedServedCounter(); /*
												 * if the destination cannot
												 * serve the pedestrian, the
												 * method returns FALSE!
												 */
		}
		return false;
	}

	/**
	 * Compacts the destinationNames list to trim to size.
	 */
	private void compactLists() {
		destinationNames.trimToSize();
	}

	/*
	 * Getters and setters
	 */

	public String getName() {
		return name;
	}

	public int[] getColour() {
		return colour;
	}

	public void setColour(final int[] colour) {
		this.colour = colour;
	}

	public ArrayList<String> getDestinationNames() {
		return destinationNames;
	}

	public void setDestinationNames(final ArrayList<String> destinationNames) {
		this.destinationNames = destinationNames;
	}

	public NomadDestination[] getDestinations() {
		return destinations;
	}

	public DestinationChoiceInterface getChoiceType() {
		return choiceType;
	}

	/**
	 * Returns a NomadDestination based on the pedestrian's current destination
	 * index.
	 */
	public NomadDestination getDestination(final Pedestrian pedestrian) {
		// The pedestrian's current destination must be one of this activity's destinations.
		return destinations[Arrays.binarySearch(destinationsIndexes,
				pedestrian.getCurrentDestinationIndex())];
	}

	private void setDefaultExitTimes() {
		originalExitTimes = new ArrayList<PairDoubleDouble>(1);
		// A single window from 0 to Double.MAX_VALUE keeps the activity open for any simulation
		// time.
		originalExitTimes.add(new PairDoubleDouble(0d, Double.MAX_VALUE));
		originalExitTimes.trimToSize();
		isOpen = true;
	}

	public ArrayList<PairDoubleDouble> getOriginalExitTimes() {
		return originalExitTimes;
	}

	public void setOriginalExitTimes(
			final ArrayList<PairDoubleDouble> originalExitTimes) {
		this.originalExitTimes = originalExitTimes;
		// Supplying exit times switches on time-driven finishing in isFinished and reachedArea.
		isActTimes = true;
	}

	protected void updateIsOpen() {
		double now = NomadModel.model.simTime.getCurrentTimeSeconds();
		// exitTimes holds (start, end) windows in time order and exists only after
		// setupNewSimulation. An empty list means the activity is closed for the rest of the run.
		if (exitTimes.isEmpty())
			isOpen = false;
		else {
			if (exitTimes.get(0).first > now) {
				isOpen = false;
			} else {
				// The end time is inclusive. Windows that have ended are dropped and the next one
				// is checked, so each window is removed at most once.
				if (exitTimes.get(0).second >= now) {
					isOpen = true;
				} else {
					exitTimes.remove(0);
					updateIsOpen();
				}
			}
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(final boolean isOpen) {
		this.isOpen = isOpen;
	}
}
