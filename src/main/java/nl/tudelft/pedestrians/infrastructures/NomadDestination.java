/*
 * Represents a polygon area that pedestrians are sent to, with its settings read from an nm6 input
 * section: costs, service time, capacity, occupancy and linked attractor names. Each simulation,
 * setupNewSimulation copies the template opening windows into a working list. Each step then calls
 * updateIsOpenCapacity, which drops windows that have expired and sets isOpen from the current
 * window and from how many pedestrians that window has served. Callers move two separate counters:
 * one for pedestrians currently counted at the destination, which feeds getActivityCosts and
 * isFree, and one for admissions in the current window, which is capped by capacity.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.PairDoubleDouble;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.routes.GridRouteCell;
import nl.tudelft.pedestrians.utils.JTSUtils;

public abstract class NomadDestination extends NomadGridInfrastructure {

	private static final long serialVersionUID = 3913084759052915895L;
	double cost;
	double serviceTime;
	double costPerPedestrian;
	double costPerServiceTime;
	/**
	 * Pedestrians currently counted at the destination; only increasePedestrianCounter and
	 * decreasePedestrianCounter change it, and it feeds getActivityCosts and isFree.
	 */
	int amountOfPedestrians;
	/**
	 * Working copy of the opening windows as (start, end) pairs in seconds, consumed from the
	 * front as windows expire; originalExitTimes is left unchanged and is copied again for each
	 * new simulation.
	 */
	ArrayList<PairDoubleDouble> exitTimes;
	ArrayList<PairDoubleDouble> originalExitTimes;
	boolean isOpen;

	ArrayList<Integer> routeChoiceKeys;
	ArrayList<String> attractorsNames;
	/**
	 * Transient, so it is null after deserialisation; initialiseAttractors rebuilds it from
	 * attractorsNames.
	 */
	transient ArrayList<Attractor> attractors;

	/**
	 * Admissions within the current opening window, capped by capacity and reset when a window
	 * expires.
	 */
	private int pedsServedCount;
	private int capacity;

	NomadDestination(String sectionName, ArrayList<String> sectionParameters, String fileName, ArrayList<String> fileLines, int index) {
		super(sectionName, sectionParameters, fileName, fileLines, index);
		this.name = ReadNm6Parameters.readString("name", "destination_" + index, fileLines, sectionParameters, sectionName, fileName);
		this.setServiceTime(ReadNm6Parameters.readDouble("Tservice", 0., fileLines, sectionParameters, sectionName, fileName));
		// Cost for attracting a pedestrian
		this.setCost(ReadNm6Parameters.readDouble("cost", 0., fileLines, sectionParameters, sectionName, fileName));
		// Cost for having a pedestrian of the destination
		this.costPerPedestrian = ReadNm6Parameters.readDouble("costPPed", NOMAD.defaults.COST_PER_PEDESTRIAN, fileLines, sectionParameters, sectionName,
				fileName);
		// Cost per second to locate the destination
		this.costPerServiceTime = ReadNm6Parameters.readDouble("costPTService", NOMAD.defaults.COST_PER_SERVICE_TIME, fileLines, sectionParameters,
				sectionName, fileName);
		this.setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.OBSTACLE_WALL, fileLines, sectionParameters, sectionName, fileName));
		this.setIndex(index);
		this.coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(), fileLines,
				sectionParameters, sectionName, fileName);
		// A missing value or -1 both become Integer.MAX_VALUE, which means no practical admission
		// limit.
		this.capacity = ReadNm6Parameters.readIntegerSilently("capacity", Integer.MAX_VALUE, fileLines, sectionParameters, sectionName, fileName);
		if (capacity == -1) {
			capacity = Integer.MAX_VALUE;
		}

		this.attractorsNames = ReadNm6Parameters.readStringListSilently("attractors_List", new ArrayList<String>(0), fileLines, sectionParameters,
				sectionName, fileName);
		this.attractors = new ArrayList<Attractor>(1);

		// By default there is one window running from 0 to Double.MAX_VALUE; setOriginalExitTimes
		// can replace it before setupNewSimulation copies it.
		this.setDefaultExitTimes();
	}

	/**
	 * Opens the destination for the whole simulation time.
	 */
	private void setDefaultExitTimes() {
		this.originalExitTimes = new ArrayList<PairDoubleDouble>(1);
		this.originalExitTimes.add(new PairDoubleDouble(0., Double.MAX_VALUE));
		this.originalExitTimes.trimToSize();
		this.isOpen = true;
	}

	@Override
	public void initialise(int levelId) {
		super.initialise(levelId);
		initialiseAttractors();
	}

	/**
	 * Initialise the attractors and establish their links to this destination.
	 */
	private void initialiseAttractors() {
		// Check if the attractors structure has been initiated and do it if not.
		if (this.attractors == null) {
			// setAttractor ignores names it cannot resolve and attractors already in the list, so
			// calling initialise again adds no duplicates.
			attractors = new ArrayList<Attractor>(1);
			for (String attractorName: this.attractorsNames) {
				this.setAttractor(attractorName);
			}
		} else {
			for (String attractorName: this.attractorsNames) {
				this.setAttractor(attractorName);
			}
		}
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(double serviceTime) {
		this.serviceTime = serviceTime;
	}

	public double getCostPerPedestrian() {
		return costPerPedestrian;
	}

	public void setCostPerPedestrian(double costPerPedestrian) {
		this.costPerPedestrian = costPerPedestrian;
	}

	public double getCostPerServiceTime() {
		return costPerServiceTime;
	}

	public void setCostPerServiceTime(double costPerServiceTime) {
		this.costPerServiceTime = costPerServiceTime;
	}

	protected void updateIsOpenCapacity() {
		// Only the first window is checked, which assumes the windows are ordered by time. For
		// example, with windows [(10,20),(30,40)] at time 15, the destination is open while
		// pedsServedCount is below capacity.
		double currentTimeSeconds = NomadModel.model.simTime.getCurrentTimeSeconds();
		if (exitTimes.isEmpty()) {
			isOpen = false;
		} else if (exitTimes.get(0).first > (currentTimeSeconds)) {
			isOpen = false;
		} else if (exitTimes.get(0).second >= (currentTimeSeconds)) {
			if (pedsServedCount < capacity) {
				isOpen = true;
			} else {
				isOpen = false;
			}
		} else {
			// The window has expired: it is removed and the next one is evaluated. At time 25,
			// (10,20) is dropped and (30,40) leaves the destination closed. The served count is
			// zeroed after that re-evaluation.
			exitTimes.remove(0);
			this.updateIsOpenCapacity();
			this.pedsServedCount = 0;
		}
	}

	public double getActivityCosts() {
		// Example: cost 2, costPTService 0.5, Tservice 10, three pedestrians and costPPed 1 give 2
		// + 5 + 3 = 10.
		return this.cost + this.costPerServiceTime * this.serviceTime + this.amountOfPedestrians * this.costPerPedestrian;
	}

	public void increasePedestrianCounter() {
		this.amountOfPedestrians++;
	}

	public void decreasePedestrianCounter() {
		this.amountOfPedestrians--;
	}

	public boolean increasePedServedCounter() {
		// Returns false and leaves the count unchanged once capacity is reached, so the caller
		// learns that the admission was refused.
		if (this.pedsServedCount < this.capacity) {
			this.pedsServedCount++;
			return true;
		} else {
			return false;
		}
	}

	public boolean isFree() {
		// An occupancy of -1 (unset) or 0 means unlimited. Otherwise the destination is free only
		// while fewer pedestrians are counted than the occupancy, so an occupancy of 5 with 5
		// pedestrians is not free.
		if (this.occupancy > 0) {
			if (this.occupancy > this.amountOfPedestrians) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	public ArrayList<PairDoubleDouble> getOriginalExitTimes() {
		return originalExitTimes;
	}

	public void setOriginalExitTimes(ArrayList<PairDoubleDouble> originalExitTimes) {
		this.originalExitTimes = originalExitTimes;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public Coordinate getCoordinateWithMinimumCost(int keyStress) {
		return this.getCellWithMinCost(keyStress).getCenterCoordinate(this.level.getRouteChoice());
	}

	public GridRouteCell getCellWithMinCost(int choice) {
		// routeChoiceKeys is never set in this class, so setRouteChoiceKeys must be called before
		// this or getCoordinateWithMinimumCost is used.
		return level.getRouteChoice().getCellWithMinCost(routeChoiceKeys, choice);
	}

	public ArrayList<Integer> getRouteChoiceKeys() {
		return routeChoiceKeys;
	}

	public void setRouteChoiceKeys(ArrayList<Integer> routeChoiceKeys) {
		this.routeChoiceKeys = routeChoiceKeys;
	}

	@Override
	public void initialiseGeometry() {
		this.geometry = JTSUtils.createJTSPolygonWithoutHoles(this.coordinates);
	}

	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();
		this.amountOfPedestrians = 0;
		this.pedsServedCount = 0;
		// The list is copied so that updateIsOpenCapacity can consume it without emptying the
		// template for later runs. isOpen stays false until the first step evaluates it.
		this.exitTimes = new ArrayList<PairDoubleDouble>(this.originalExitTimes.size());
		this.exitTimes.addAll(originalExitTimes);
		this.isOpen = false;
	}

	@Override
	public void step(int stepIndex) {
		this.updateIsOpenCapacity();
	}

	public ArrayList<String> getAttractorsNames() {
		return attractorsNames;
	}

	public void addAttractorName(String attractorName) {
		this.attractorsNames.add(attractorName);
	}

	public void setAttractorsNames(ArrayList<String> attractorsNames) {
		this.attractorsNames = attractorsNames;
	}

	public void setAttractor(String attractorName) {
		Attractor attractor = NomadModel.model.infrastructureXML.getAttractorWithWarning(attractorName);
		if (this.attractors == null) {
			this.attractors = new ArrayList<Attractor>(1);
		}
		// A name that cannot be resolved returns null and is skipped, and an attractor that is
		// already present is not added twice.
		if (attractor != null && !attractors.contains(attractor)) {
			this.attractors.add(attractor);
		}
	}

	public ArrayList<Attractor> getAttractors() {
		return attractors;
	}

	public Coordinate getInternalCoordinate() {
		// FIXME - not sure if centroid works for Polygon with holes.
		return geometry.getCentroid().getCoordinate();
	}
}
