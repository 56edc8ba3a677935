/*
 * Reads a revolving door's settings from the parameter input when it is constructed: its name, the
 * names of the obstacles that form it, the names of its moving elements, and pairs linking
 * destination names to attractor names. During initialise, after the base collection's own
 * initialisation, each listed destination is given its paired attractor through the global model's
 * infrastructure. The per-step and new-simulation hooks do no work here.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.PairStringString;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;

public class RevolvingDoor extends InfrastructureCollection 
{
	/*************************************************************************************************
	 * STATIC FIELDS
	 *************************************************************************************************/
	private static final long serialVersionUID = 5132381426698339001L;
	
	/*************************************************************************************************
	 * INSTANCE FIELDS
	 *************************************************************************************************/
	/**
	 * The names of the obstacles that define the gate, including the moving elements.
	 */
	private ArrayList<String> obstacleNames; 
	
	/**
	 * The names of the moving elements in the gate.
	 */
	private ArrayList<String> movingElementNames;
	
	/**
	 * Attractor and destination names. Ensures that the destination uses the correct attractor.
	 */
	private ArrayList<PairStringString> destinationAttractorNamePairs;
	
	/*************************************************************************************************
	 * CONSTRUCTORS
	 *************************************************************************************************/
	public RevolvingDoor(String root, ArrayList<String> readProcesses, String readTag, ArrayList<String> processesXML, int rotatingDoorIndex)
	{
		// Each read is given a fallback as its second argument; for the name this is built from
		// the index, so index 2 yields rotatingDoor_2.
		name = ReadNm6Parameters.readString("name", "rotatingDoor_" + rotatingDoorIndex, processesXML, readProcesses, root, readTag);
		obstacleNames = ReadNm6Parameters.readStringList("obstacles_List", new ArrayList<String>(0), processesXML, readProcesses, root, readTag);
		movingElementNames = ReadNm6Parameters.readStringList("movingElements_List", new ArrayList<String>(0), processesXML, readProcesses, root, readTag);
		// Each pair holds a destination name first and an attractor name second, and it is read in
		// that order in setAttractorsToDestinations.
		destinationAttractorNamePairs = ReadNm6Parameters.readListOfPairStringString("destAttractors_List",
				new ArrayList<PairStringString>(0), processesXML, readProcesses, root, readTag);
	}
	
	/*************************************************************************************************
	 * METHODS
	 *************************************************************************************************/
	@Override
	public void setupNewSimulation()
	{
		
	}
	
	@Override
	public void initialise(int actionId)
	{
		super.initialise(actionId);
		
		// This runs after super.initialise, so the base collection is initialised before any
		// destination is linked to an attractor.
		setAttractorsToDestinations();
	}

	/**
	 * Look through and make sure all the correct destinations are set up with the correct attractor.
	 */
	private void setAttractorsToDestinations()
	{
		// An empty pair list leaves every destination untouched.
		for (PairStringString pair : destinationAttractorNamePairs)
		{
			// The destination is looked up by name, and the attractor is passed by name rather
			// than as an object.
			NomadModel.model.infrastructureXML.getDestination(pair.first).setAttractor(pair.second);
		}
	}
	
	@Override
	public void step(int actionId)
	{
		
	}
	
	/*************************************************************************************************
	 * GETTERS AND SETTERS
	 *************************************************************************************************/
	public ArrayList<String> getObstacleNames()
	{
		// Returns the field itself, so changes made by callers alter this door's lists.
		return obstacleNames;
	}

	public ArrayList<String> getMovingElementNames()
	{
		return movingElementNames;
	}

	public ArrayList<PairStringString> getDestinationAttractorNamePairs()
	{
		return destinationAttractorNamePairs;
	}
}
