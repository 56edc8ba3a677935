/*
 * Models a turnstile area that sorts pedestrians bound for listed destinations into per-server
 * queues. Parameters are read from nm6 name and type values at construction. initialise then turns
 * destination names into sorted indexes and builds, for each server, a queue set off from the
 * turnstile point nearest that server, plus that queue's formation; these are kept in arrays
 * parallel to servers. Each move looks for the pedestrian first in a server, then in a queue, then
 * in a formation, and a newcomer is placed in a formation picked by LocalServerChoice. exiting
 * removes the pedestrian from whichever formation or queue holds it.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.choices.LocalServerChoice;
import nl.tudelft.pedestrians.collection.PairIntInt;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * <b>Turnstile</b> is a {@link NomadServerChoiceWalkable} whose servers each
 * get a {@link Queue} and a {@link QueueFormation}. Pedestrians heading to one
 * of its {@link #destinations} choose a formation, queue up and are served.
 */
public class Turnstile extends NomadServerChoiceWalkable {

	private static final long serialVersionUID = 5987838437662549878L;

	/**
	 * Those destinations which will affect the way people enter to the
	 * <b>Turnstile</b> queue
	 */
	private NomadDestination[] destinations;

	/** The names of the destinations looked for */
	private ArrayList<String> destinationsNames;

	/** The indexes for the IDs of the {@link #destinations} */
	private int[] destinationsIndexes;

	/** The Queues at the <b>Turnstile</b> */
	private Queue[] queues;

	/** The QueueFormations of the individual {@link #queues} */
	private QueueFormation[] formations;

	public Turnstile(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index) {
		super(name, nameValues, typeName, typeValues, index);
		setValues(name, nameValues, typeName, typeValues, index);
	}

	private void setValues(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index)
			throws RuntimeException {

		// Missing values fall back to the defaults given here: an unnamed turnstile with index 3
		// becomes turnstile_3, and the destination and server lists default to empty.
		this.name = ReadNm6Parameters.readString("name", "turnstile_" + index,
				typeValues, nameValues, name, typeName);

		destinationsNames = ReadNm6Parameters.readStringList(
				"destinations_List", new ArrayList<String>(0), typeValues,
				nameValues, name, typeName);

		serversNames = ReadNm6Parameters.readStringList("servers_List",
				new ArrayList<String>(0), typeValues, nameValues, name,
				typeName);

		setColour(ReadNm6Parameters.readColour("colour",
				NOMAD.defaults.COLOURS.OBSTACLE_WALL, typeValues, nameValues,
				name, typeName));

		coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List",
				new ArrayList<Coordinate>(), typeValues, nameValues, name,
				typeName);

	}

	@Override
	public int[] getDefaultColor() {
		return new int[] { 200, 150, 0 };
	}

	@Override
	public void initialise(int index) {

		// Both arrays get one slot per listed destination and are filled in list order, then
		// reordered below.
		destinations = new NomadDestination[destinationsNames.size()];
		destinationsIndexes = new int[destinationsNames.size()];
		NomadDestination destination = null;

		int i = 0;
		for (String tmpDestinationName : destinationsNames) {

			destination = NomadModel.model.infrastructureXML
					.getDestinationWithWarning(tmpDestinationName);
			destinations[i] = destination;
			destinationsIndexes[i] = destination.getIndex();

			i++;
		}

		// isPedestrianToBeMoved runs a binary search on destinationsIndexes, so this call, which
		// reorders the names and destinations along with it, has to leave that array in ascending
		// order.
		CollectionUtils.orderArraysForActivities(destinationsIndexes,
				destinationsNames, destinations);

		super.initialise(index);

		// Queues are built only after the inherited initialisation, because initQueues sizes and
		// fills its arrays from servers and amountOfServers.
		initQueues();

		compactLists();

	}

	private void initQueues() {

		Vector3d direction;
		Coordinate basePoint, servingPoint, queuePoint;
		int i = 0;

		// queues and formations run parallel to servers: slot i holds the queue used for server i
		// and that queue's formation.
		queues = new Queue[amountOfServers];
		formations = new QueueFormation[amountOfServers];

		if (servers != null && servers.length > 0)
			for (Server server : servers) {

				basePoint = new Coordinate(0, 0, server.getCoordinates().get(0).z);
				direction = new Vector3d();

				// Fills basePoint and direction in place, replacing the placeholder values set
				// just above.
				calculateBasePoint(server, basePoint, direction);

				// The two offsets chain: the serving point is derived from the base point with the
				// service distance, and the queue head from the serving point with the queue
				// distance, both along the same direction.
				servingPoint = JTSUtils.translateCoordinate(basePoint,
						server.getServiceDistance(), direction);
				queuePoint = JTSUtils.translateCoordinate(servingPoint,
						server.getQueueDistance(), direction);

				// A server with no first queue gets one here. A server that already has one gets a
				// second queue only when this side's direction differs from queue 1's in x and y,
				// and it is then marked bidirectional. In every other case an existing queue is
				// reused: queue 1 when the directions match, otherwise queue 2.
				if (server.getQueue1() == null) {

					server.setQueue1(makeQueue(server, queuePoint, basePoint, direction, i, 1));
					server.setServingPoint1(servingPoint);

				} else if (!GeometryUtils.equalsxy(server.getQueue1().getDirection(), direction))
					if (server.getQueue2() == null) {

						server.setQueue2(makeQueue(server, queuePoint, basePoint, direction, i, 2));
						server.setServingPoint2(servingPoint);
						server.setBidirectional(true);

					} else
						associateQueue(server.getQueue2(), i);
				else
					associateQueue(server.getQueue1(), i);

				i++;
			}

	}

	/**
	 * Builds a queue headed at queueHead and stores it, with its formation, in the slot for the
	 * server; queueNumber is 1 or 2, as passed in by initQueues.
	 */
	private Queue makeQueue(Server server, Coordinate queueHead, Coordinate basePoint,
			Vector3d direction, int index, int queueNumber) {

		Queue q = new Queue(
				server,
				queueHead,
				basePoint,
				direction,
				queueNumber
				);

		associateQueue(q, index);

		return q;

	}

	private void associateQueue(Queue q, int index) {

		queues[index] = q;
		formations[index] = q.getQueueFormation();

	}

	/**
	 * Sets basePoint to the point of this turnstile's coordinates that is closest to the server
	 * centroid, and sets direction from the centroid toward that point, then passes it through
	 * normalizexy. For example, centroid (1,1) and closest point (1,3) give (0,2) before that
	 * call.
	 */
	private void calculateBasePoint(Server server,
			Coordinate basePoint, Vector3d direction) {

		Coordinate centroid = server.getCentroidCoordinate();

		basePoint.setCoordinate(JTSUtils.getClosestPoint(coordinates, centroid));
		direction.set(new Vector3d(basePoint.x - centroid.x, basePoint.y
				- centroid.y, centroid.z));

		GeometryUtils.normalizexy(direction);

	}

	@Override
	protected void compactLists() {
		destinationsNames.trimToSize();
	}

	@Override
	public void initialiseGeometry() {
		geometry = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
	}

	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();

		for (int i = 0; i < amountOfServers; i++) {
		}
	}

	@Override
	public void movePedestrian(Pedestrian pedestrian, double theta,
			int simulationTime) {

		// These three pedestrian parameters are set again on every call made while the pedestrian
		// is on the turnstile.
		pedestrian.setTau(0.1);
		pedestrian.setIeb(0.3);
		pedestrian.setIef(1.0);

		// The lookup order is server, then queue, then formation. A pedestrian found in a queue is
		// not moved here, and a pedestrian found in none of them is inserted into a chosen
		// formation and moved at once.
		int serverIndex = getServerIndex(pedestrian.getPedId());

		if (serverIndex < 0) {

			if (getQueueIndex(pedestrian) != null);
			else if (getFormationIndex(pedestrian) == null) {

				int choiceIndex = getChoiceIndex(pedestrian, null, false, false);
				this.formations[choiceIndex].insertPedestrian(pedestrian, this);

				QueueFormation.movePedestrian(pedestrian, theta, simulationTime);

			} else
				QueueFormation.movePedestrian(pedestrian, theta, simulationTime);

		} else
			servers[serverIndex].movePedestrian(pedestrian, theta, simulationTime);

	}

	@Override
	public boolean exiting(Pedestrian pedestrian) {
		// For a pedestrian this turnstile handles, it is removed from the first formation
		// containing it, or else from the first queue, which also receives the current simulation
		// time. true is returned on every path.
		if (this.isPedestrianToBeMoved(pedestrian)) {

			PairIntInt index = getFormationIndex(pedestrian);

			if (index != null) {

				this.formations[index.first].removePedestrian(index.second);

				return true;
			} else {

				index = getQueueIndex(pedestrian);

				if (index != null) {
					this.queues[index.first].removePedestrian(index.second, NomadModel.model.simTime.getCurrentTime());
					return true;
				} else
					return true;
			}


		} else
			return true;

	}

	/**
	 * Runs the choice again as a formation change. If the choice picks a different slot, the
	 * pedestrian is inserted into that formation and true is returned; this method does not remove
	 * it from formationIndex.
	 */
	public boolean isChangeFormation(Pedestrian pedestrian,
			int formationIndex, int pedInd) {

		int choiceIndex = getChoiceIndex(pedestrian, new PairIntInt(
				formationIndex, pedInd), false, true);

		if (choiceIndex != formationIndex) {
			this.formations[choiceIndex].insertPedestrian(pedestrian, this);
			return true;
		} else
			return false;

	}

	/**
	 * Works like isChangeFormation but flags a queue change; the pedestrian is inserted into the
	 * formation of the new slot, not into its queue.
	 */
	public boolean isChangeQueue(Pedestrian pedestrian,
			int queueIndex, int pedInd) {

		int choiceIndex = getChoiceIndex(pedestrian, new PairIntInt(
				queueIndex, pedInd), true, false);

		if (choiceIndex != queueIndex) {
			this.formations[choiceIndex].insertPedestrian(pedestrian, this);
			return true;
		} else
			return false;

	}

	/**
	 * Returns the index of the first server holding this pedestrian id, or -1 when no server holds
	 * it.
	 */
	private int getServerIndex(int pedestrianId) {

		for (int i = 0; i < amountOfServers; i++)
			if (servers[i].isPedestrianInServer(pedestrianId))
				return i;

		return -1;

	}

	/**
	 * Returns the pair (queue slot, position in that queue) for the first queue containing the
	 * pedestrian, or null when none does.
	 */
	private PairIntInt getQueueIndex(Pedestrian pedestrian) {

		int j;

		for (int i = 0; i < amountOfServers; i++)
			if ((j = queues[i].indexOf(pedestrian)) >= 0)
				return new PairIntInt(i, j);

		return null;

	}

	/**
	 * Names are compared ignoring case, so the first queue with a matching name wins; returns -1
	 * when none matches.
	 */
	public int getQueueIndex(Queue queue) {

		for (int i = 0; i < amountOfServers; i++)
			if (queues[i].getName().compareToIgnoreCase(queue.getName()) == 0)
				return i;

		return -1;

	}

	private PairIntInt getFormationIndex(Pedestrian pedestrian) {

		int j;

		for (int i = 0; i < amountOfServers; i++)
			if ((j = formations[i].indexOf(pedestrian)) >= 0)
				return new PairIntInt(i, j);

		return null;

	}

	public int getFormationIndex(QueueFormation qf) {

		for (int i = 0; i < amountOfServers; i++)
			if (formations[i].getName().compareToIgnoreCase(qf.getName()) == 0)
				return i;

		return -1;

	}

	/**
	 * Incoming pedestrians (both flags false) choose among the qualifying slots, or through the
	 * overload without a candidate list when no slot qualifies. Pedestrians switching queue or
	 * formation need a non-null initQueue, and they stay at initQueue.first when no slot
	 * qualifies.
	 */
	public int getChoiceIndex(Pedestrian pedestrian, PairIntInt initQueue,
			boolean isChangingQueue, boolean isChangingFormation) {

		int i = -1;

		if (!isChangingQueue && !isChangingFormation) {

			// choice for incoming pedestrians:

			ArrayList<Integer> movingIndexes = getMovingIndexes(-1);

			if (movingIndexes.isEmpty())
				i = LocalServerChoice.getChoiceIndex(pedestrian, initQueue,
						isChangingQueue, isChangingFormation, this);
			else
				i = LocalServerChoice.getChoiceIndex(pedestrian, initQueue,
						isChangingQueue, isChangingFormation, this, movingIndexes);

		} else {

			// choiceIndex is either changing formations or queues:

			ArrayList<Integer> movingIndexes = getMovingIndexes(initQueue.first);

			if (movingIndexes.isEmpty())
				i = initQueue.first;
			else
				i = LocalServerChoice.getChoiceIndex(pedestrian, initQueue,
						isChangingQueue, isChangingFormation, this, movingIndexes);

		}

		return i;

	}

	/**
	 * Slot i qualifies when its queue's direction index equals server i's direction, or when that
	 * server's direction is 0. A server with direction 0 therefore qualifies whatever its queue's
	 * direction.
	 */
	private ArrayList<Integer> getMovingIndexes(int initialIndex) {

		ArrayList<Integer> indexes = new ArrayList<Integer>(1);

		for (int i = 0; i < this.queues.length; i++)
			if (this.queues[i].getDirectionIndex() == this.servers[i].getDirection() ||
					(this.servers[i].getDirection() == 0))
				indexes.add(i);

		return indexes;

	}

	/**
	 * Each simulation step advances only the servers.
	 */
	@Override
	public void step(int simTime) {

		for (int i = 0; i < this.servers.length; i++)
			this.servers[i].step(simTime);

	}

	private void stepServers(int simTime) {

		for (int i = 0; i < amountOfServers; i++)
			this.servers[i].step(simTime);

	}

	private void stepQueues(int simTime) {

		for (int i = 0; i < amountOfServers; i++)
			this.queues[i].step(simTime);

	}

	private void stepFormations(int simTime) {

		for (int i = 0; i < amountOfServers; i++)
			this.formations[i].step(simTime);

	}

	/**
	 * @return This gets {@link #destinationsNames}
	 */
	public ArrayList<String> getDestinationsNames() {
		return destinationsNames;
	}

	/**
	 * @return This gets {@link #destinations}
	 */
	public NomadDestination[] getDestinations() {
		return destinations;
	}

	/**
	 * @return This gets {@link #formations}
	 */
	public QueueFormation[] getFormations() {
		return formations;
	}

	/**
	 * @return This gets {@link #queues}
	 */
	public Queue[] getQueues() {
		return queues;
	}

	/**
	 * This determines if the pedestrian parameter is a pedestrian to move
	 * 
	 * @return true If the pedestrian's destination is at the
	 *         {@link #destinations} of this particular <code>Turnstile</code>
	 */
	@Override
	public boolean isPedestrianToBeMoved(Pedestrian pedestrian) {

		// With an empty destination list this turnstile moves nobody. Otherwise the pedestrian's
		// current destination index must be found in the sorted destinationsIndexes.
		if (!destinationsNames.isEmpty()) {

			int index = pedestrian.getCurrentDestinationIndex();

			if (Arrays.binarySearch(destinationsIndexes, index) >= 0)
				return true;
			else
				return false;

		} else
			return false;

	}

}
