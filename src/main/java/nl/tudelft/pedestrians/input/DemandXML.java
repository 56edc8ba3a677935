/*
 * Demand input for a simulation: activities, activity patterns, demand over time, compositions per
 * pedestrian type, demand patterns and pedestrian types. The full constructor and addNm6Input
 * store the given maps and lists by reference. They also copy the type names into an array, attach
 * exit times to the named activities, record the NomadVersion and fall back to the default
 * pedestrian types when none are given. The class is Serializable and serializeAll writes it to
 * NOMAD.DEFAULT_PRECOMPUTED_PATH. After loading, initLoaded initialises demand patterns, then
 * activities, then pedestrian types; unload initialises the activities again and calls
 * PedestrianType.unload.
 */
package nl.tudelft.pedestrians.input;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.demand.ActivityPattern;
import nl.tudelft.pedestrians.demand.CompositionPerPedType;
import nl.tudelft.pedestrians.demand.DemandOverTime;
import nl.tudelft.pedestrians.demand.DemandPattern;
import nl.tudelft.pedestrians.infrastructures.DestinationTimes;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.SerializationUtils;

public class DemandXML implements Serializable {

	private static final long serialVersionUID = 3450664866724863941L;
	// ----------------- Basics -----------------------------------------------------------------------------------
	private String version;
	// ----------------- Activities -----------------------------------------------------------------------------------
	private HashMap<String, NomadActivity> activitiesMap;
	/**
	 * Only setActivities assigns this list; getActivities and getActivity read activitiesMap
	 * instead.
	 */
	private ArrayList<NomadActivity> activities;
	// ---------------- Demands ------------------------------------------------------------------------------------------
	private HashMap<String, ActivityPattern> activityPatterns;
	private HashMap<String, DemandOverTime> demandsOverTime;
	private HashMap<String, CompositionPerPedType> compositionsMap;
	private ArrayList<DemandPattern> demandPatterns;
	// ---------------- Pedestrian Types -----------------------------------------------------------------------------------------
	private String[] pedTypesNames;
	private HashMap<String, PedestrianType> pedestrianMap;

	public DemandXML(HashMap<String, PedestrianType> pedestrianMap, ArrayList<String> pedTypesNames, ArrayList<DemandPattern> demandPatterns,
			HashMap<String, DemandOverTime> demandsOverTime, HashMap<String, CompositionPerPedType> compositionsMap,
			HashMap<String, ActivityPattern> activityPatterns, HashMap<String, NomadActivity> activitiesMap,
			ArrayList<DestinationTimes> activityTimes) {
		super();
		this.activitiesMap = activitiesMap;
		this.activityPatterns = activityPatterns;
		this.demandsOverTime = demandsOverTime;
		this.compositionsMap = compositionsMap;
		this.demandPatterns = demandPatterns;
		this.pedestrianMap = pedestrianMap;
		// The list is copied element by element into an array of the same length, so later changes
		// to the caller's list do not change the stored names.
		this.pedTypesNames = new String[pedTypesNames.size()];
		for (int i = 0; i < this.pedTypesNames.length; i++) {
			this.pedTypesNames[i] = pedTypesNames.get(i);
		}

		// activitiesMap is assigned above before this call, which matters because
		// insertActivityTimes looks activities up in it. A null or empty list of times is skipped.
		if (activityTimes != null && !activityTimes.isEmpty()) {// If there are activityTimes
			insertActivityTimes(activityTimes);
		}

		this.version = NomadVersion.getVERSION();
		// Runs last so that a null or empty pedestrianMap passed in is replaced with the defaults.
		initFields();
	}

	/**
	 * Repeats the full constructor's assignments on an existing instance, replacing every field it
	 * takes; the activities list is left as it was.
	 */
	public void addNm6Input(HashMap<String, PedestrianType> pedestrianMap, ArrayList<String> pedTypesNames,
			ArrayList<DemandPattern> demandPatterns,
			HashMap<String, DemandOverTime> demandsOverTime, HashMap<String, CompositionPerPedType> compositionsMap,
			HashMap<String, ActivityPattern> activityPatterns, HashMap<String, NomadActivity> activitiesMap,
			ArrayList<DestinationTimes> activityTimes) {

		this.activitiesMap = activitiesMap;
		this.activityPatterns = activityPatterns;
		this.demandsOverTime = demandsOverTime;
		this.compositionsMap = compositionsMap;
		this.demandPatterns = demandPatterns;
		this.pedestrianMap = pedestrianMap;
		this.pedTypesNames = new String[pedTypesNames.size()];
		for (int i = 0; i < this.pedTypesNames.length; i++) {
			this.pedTypesNames[i] = pedTypesNames.get(i);
		}

		if (activityTimes != null && !activityTimes.isEmpty()) {// If there are activityTimes
			insertActivityTimes(activityTimes);
		}

		this.version = NomadVersion.getVERSION();
		initFields();
	}

	/**
	 * The demand maps and lists stay null until set. Only pedestrianMap is filled, taken from the
	 * defaults.
	 */
	public DemandXML() {
		initFields();
	}

	private void insertActivityTimes(ArrayList<DestinationTimes> activityTimes) {
		NomadActivity currentActivity = null;
		for (int i = 0; i < activityTimes.size(); i++) {
			// Looks each name up in activitiesMap. An unknown name prints a message and the loop
			// continues, so the remaining times are still attached.
			currentActivity = getActivity(activityTimes.get(i).getName());
			if (currentActivity != null) {// Activities found
				currentActivity.setOriginalExitTimes(activityTimes.get(i).getTimePairs());
			} else {
				String message = "The destination time: " + activityTimes.get(i).getName()
						+ " does not exist in the destination or servers list's"
						+ "\n\nCheck your input or .nm6 file";

				System.out.println(message);
			}
		}
	}

	// GETTERS/SETTERS /////////////////////////////////////////////////////////////////////////////////////////////////////

	// Activity Patterns//////////////////////////////////////////////////////////////////////////////////////////////////
	public Collection<NomadActivity> getActivities() {
		// Returns the map's values view rather than the separately held activities list.
		return activitiesMap.values();
	}

	public HashMap<String, ActivityPattern> getActivityPatterns() {
		return activityPatterns;
	}

	public ActivityPattern getActivityPattern(String name) {
		return activityPatterns.get(name);
	}

	public void setActivityPatterns(HashMap<String, ActivityPattern> activityPatterns) {
		this.activityPatterns = activityPatterns;
	}

	public HashMap<String, CompositionPerPedType> getCompositionsMap() {
		return compositionsMap;
	}

	public void setCompositionsMap(HashMap<String, CompositionPerPedType> compositionsMap) {
		this.compositionsMap = compositionsMap;
	}

	// DemandsOverTime///////////////////////////////////////////////////////////////////////////////////////////
	public HashMap<String, DemandOverTime> getDemandsOverTime() {
		return demandsOverTime;
	}

	public void setDemandsOverTime(HashMap<String, DemandOverTime> demandsOverTime) {
		this.demandsOverTime = demandsOverTime;
	}

	// DemandPatterns ///////////////////////////////////////////////////////////////////////////////////////////////////
	public ArrayList<DemandPattern> getDemandPatterns() {
		return demandPatterns;
	}

	public void setDemandPatterns(ArrayList<DemandPattern> demandPatterns) {
		this.demandPatterns = demandPatterns;
	}

	// Pedestrian Type ////////////////////////////////////////////////////////////////////////////////////////

	public PedestrianType getPedestrianType(String name) {
		return pedestrianMap.get(name);
	}

	public PedestrianType getPedestrianType(int index) {
		// An index outside pedTypesNames throws ArrayIndexOutOfBoundsException. A name that is
		// missing from pedestrianMap gives null.
		return pedestrianMap.get(getPedTypesNames()[index]);
	}

	// Other methods
	public void initFields() {
		if (pedestrianMap == null || pedestrianMap.isEmpty()) {
			// Shares the defaults' map object, so changes made through this map are also seen
			// through NOMAD.defaults.
			this.pedestrianMap = NOMAD.defaults.PEDESTRIAN_TYPES;
		}
	}

	public void initLoaded() {
		// Only the demand patterns are checked for null or empty; activitiesMap and pedestrianMap
		// must be non-null when this runs.
		if (demandPatterns != null && !demandPatterns.isEmpty()) {
			for (DemandPattern demandPattern : demandPatterns) {
				demandPattern.initialise();
			}
		}

		for (NomadActivity activity : activitiesMap.values()) {
			activity.initialise();
		}

		// The static PedestrianType state is initialised before each type's own initFields is
		// called.
		PedestrianType.initLoaded();

		for (PedestrianType type : pedestrianMap.values()) {
			type.initFields();
		}
	}

	public void unload() {
		for (NomadActivity activity : activitiesMap.values()) {
			// Calls the same initialise as initLoaded, resetting each activity.
			activity.initialise();
		}

		PedestrianType.unload();
	}

	public void serializeAll() {
		SerializationUtils.serializeSilentlyObjectJava(this, new File(NOMAD.DEFAULT_PRECOMPUTED_PATH));
	}

	public NomadActivity getActivity(String name) {
		return activitiesMap.get(name);
	}

	public DemandPattern getDemandPattern(String name) {
		// Linear scan that compares names with compareTo and stops at the first match. For
		// patterns [A, B] and name "B", index 0 does not match, index 1 does, and B is returned.
		// If no pattern matches, or the list is empty, get runs past the end and throws
		// IndexOutOfBoundsException.
		int index = 0;
		do {
			if (!(demandPatterns.get(index).getName().compareTo(name) == 0)) {
				index++;
			} else {
				break;
			}
		} while (true);
		return demandPatterns.get(index);
	}

	public ArrayList<NomadActivity> getActivityList(Object activityNames) {
		// The argument must be an ArrayList of Strings, or the cast or the loop throws
		// ClassCastException. An unknown name adds null, which keeps the result in the same order
		// as the input names.
		ArrayList<String> activityNamesCast = (ArrayList<String>) activityNames;
		ArrayList<NomadActivity> activities = new ArrayList<>();
		for (String name : activityNamesCast) {
			activities.add(getActivity(name));
		}
		return activities;
	}

	public HashMap<String, NomadActivity> getActivitiesMap() {
		return activitiesMap;
	}

	public void setPedestrianMap(HashMap<String, PedestrianType> pedestrianMap) {
		this.pedestrianMap = pedestrianMap;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the pedTypesNames
	 */
	public String[] getPedTypesNames() {
		return this.pedTypesNames;
	}

	public HashMap<String, PedestrianType> getPedestrianMap() {
		return pedestrianMap;
	}

	public void setActivities(ArrayList<NomadActivity> activities) {
		this.activities = activities;
	}

}
