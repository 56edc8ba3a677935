/*
 * Holds one global, one local and one evacuation destination choice, all created in the
 * constructor and handed out by constant, by name or by typed getter. setupNewSimulation stores
 * the activity collection and resets each activity, and step then forwards the time to every
 * stored activity. setupNewSimulation must therefore run before step, or activities is still null
 * and step throws a NullPointerException.
 */
package nl.tudelft.pedestrians.activities;

import java.util.Collection;

import nl.tudelft.pedestrians.choices.DestinationChoiceInterface;
import nl.tudelft.pedestrians.choices.EvacuationChoice;
import nl.tudelft.pedestrians.choices.GlobalDestChoice;
import nl.tudelft.pedestrians.choices.LocalDestChoice;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Manager class of Activities. Contains all the accessible destination
 * choices, which can be referenced by index or by name.
 */
public class ActivitiesManager {
	private GlobalDestChoice globalDestChoice;
	private LocalDestChoice localDestChoice;
	/**
	 * Set only by setupNewSimulation and kept by reference, so the caller's later changes to the
	 * collection are seen by step.
	 */
	private Collection<NomadActivity> activities;
	private EvacuationChoice evacuationChoice;

	
	public ActivitiesManager() {
		globalDestChoice = new GlobalDestChoice();
		localDestChoice = new LocalDestChoice();
		evacuationChoice = new EvacuationChoice();
	}

	/**
	 * Update all activities for this time step.
	 */
	public void step(int time) {
		for (NomadActivity activity : activities) {
			activity.step(time);
		}
	}

	public void setupNewSimulation(Collection<NomadActivity> activities) {
		this.activities = activities;
		for (NomadActivity activity : this.activities) {
			activity.setupNewSimulation();
		}
	}

	/**
	 * @param choiceIndex
	 *            index of choice: 0 global, 1 local, 2 evacuation; any other
	 *            value gives the local choice
	 */
	public DestinationChoiceInterface getChoice(int choiceIndex) {
		// Case labels must be compile-time constants, so these NOMAD values are fixed; any
		// unmatched index falls back to the local choice.
		switch (choiceIndex) {
			case NOMAD.GLOBAL_CHOICE:
				return globalDestChoice;
			case NOMAD.LOCAL_CHOICE:
				return localDestChoice;
			case NOMAD.EVACUATION_CHOICE:
				return evacuationChoice;
			default:
				return localDestChoice;
		}
	}

	/**
	 * compareToIgnoreCase returning 0 means equal apart from case, so "Local" and "LOCAL" both
	 * give the local choice. Unknown names fall back to the global choice, unlike the int
	 * overload, which falls back to local; a null name throws at the first comparison.
	 */
	public DestinationChoiceInterface getChoice(String choiceName) {
		if (choiceName.compareToIgnoreCase("global") == 0) {
			return globalDestChoice;
		} else if (choiceName.compareToIgnoreCase("local") == 0) {
			return localDestChoice;
		} else if (choiceName.compareToIgnoreCase("evacuation") == 0) {
			return evacuationChoice;
		} else {
			return globalDestChoice;
		}
	}

	public GlobalDestChoice getGlobalChoice() {
		return globalDestChoice;
	}

	public LocalDestChoice getLocalChoice() {
		return localDestChoice;
	}
	
	public EvacuationChoice getEvacuationChoice() {
		return evacuationChoice;
	}

}
