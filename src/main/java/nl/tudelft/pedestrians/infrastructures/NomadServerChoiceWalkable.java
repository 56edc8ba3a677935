package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;

/**
 * A class that extend NomadWalkable and uses the strategy pattern for serverChoice behaviours
 *
 * A Server choice walkable can change the level of walking depending on the available servers in its list
 * and a chosen pedestrian behaviour.
 *
 */
public abstract class NomadServerChoiceWalkable extends NomadWalkable {

	private static final long serialVersionUID = 5911885571566067186L;

	/**
	 * Status variables
	 */
	protected ArrayList<String> serversNames;
	protected Server[] servers;
	protected int[] serversIndexes;
	int amountOfServers;

	/**
	 * ---------Constructor ---------
	 */
	public NomadServerChoiceWalkable(String parentName, ArrayList<String> parentValue, String childName,
			ArrayList<String> childValue, int id) {

		super(parentName, parentValue, childName, childValue, id);
	}

	@Override
	public void initialise(int level) {
		int counter = 0;
		super.initialise(level);
		// serversNames must be filled before initialise.
		amountOfServers = serversNames.size();

		serversIndexes = new int[amountOfServers];
		servers = new Server[amountOfServers];

		for (String str : serversNames) {

			// The result is used without a null check, so every name has to resolve to a server.
			// Each one found is flagged as in use.
			Server s = NomadModel.model.infrastructureXML.getServerWithWarning(str);

			servers[counter] = s;
			s.setInUse(true);
			// Indexes are the identity mapping 0..n-1.
			serversIndexes[counter] = counter;
			counter++;
		}

		compactLists();
	}

	/**
	 * --------- Methods ---------
	 */

	public int getChoiceIndex(Pedestrian pede) {
		return 0;
	}

	public void movePedestrian(Pedestrian agent, int timeCount, int nextNodeID) {
		// Uses the behaviour of the pedestrian's current walkable, which need not be this one.
		agent.getCurrentWalkable().getWalkingBehaviour().movePedestrian(agent, timeCount);


	}
	
	@Override
	public void initialiseGeometry(){
		// initialise must run first, or servers is null. This walkable builds no geometry of its
		// own.
		for (Server s : servers)
			s.initialiseGeometry();
	}

	@Override
	public void setupNewSimulation() {

	}

	@Override
	protected void compactLists() {
		serversNames.trimToSize();
	}

	// GETTERS

	public ArrayList<String> getServersNames() {
		return serversNames;
	}

	public Server[] getServers() {
		return servers;
	}

	public int getAmountOfServers() {
		return amountOfServers;
	}
}
