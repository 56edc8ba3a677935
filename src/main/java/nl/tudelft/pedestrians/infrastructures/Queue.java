package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.GeometryUtils;

/**
 * A single-file line of pedestrians in front of a server. Slot 0 sits at the head and each later
 * slot sits further along the direction vector, so distances are only true to scale when that
 * vector has unit length. A QueueFormation of waiting pedestrians feeds it from the tail.
 */
public class Queue
{
	/*************************************************************************************************
	 * STATIC FIELDS
	 *************************************************************************************************/
	/**
	 * The maximum distance from a pedestrian in the formation to the base point for that pedestrian to be taken
	 * as the one closest to the server.
	 */
	private static final double MIN_DIST_TO_BASE_POINT = 1.2;
	
	/*************************************************************************************************
	 * INSTANCE FIELDS
	 *************************************************************************************************/
	private String name;
	
	/**
	 * A list containing the pedestrians that are inside the queue.
	 */
	private LinkedList<QueueData> pedestriansInQueue;
	
	/**
	 * The head of the queue, from which the pedestrians are taken out.
	 */
	private Coordinate head;
	
	/**
	 * The tail of the queue, to which pedestrians should walk when they choose to enter a queue.
	 */
	private Coordinate tail;

	/**
	 * The direction of the queue, i.e., from which direction pedestrians can access the queue.
	 */
	private Vector3d direction;

	/**
	 * The formation in front of the queue.
	 */
	private QueueFormation queueFormation;

	/**
	 * The server to which the queue is attached to.
	 */
	private Server server;

	/**
	 * The number of pedestrians that this queue can contain at maximum.
	 */
	private int length;

	/**
	 * The position of the base point.
	 */
	private Coordinate basePosition;
	
	/**
	 * The index of the direction/queue.
	 */
	private int directionIndex;
	
	/*************************************************************************************************
	 * CONSTRUCTORS
	 *************************************************************************************************/
	/**
	 * Constructs a queue. Name of the queue is taken from the server.
	 * 
	 * @param server the server to which the queue is attached. <code>null</code> not allowed.
	 * @param headPosition the head of the queue (position of the server). <code>null</code> not allowed.
	 * @param basePosition the base point of the queue (waypoint). <code>null</code> not allowed.
	 * @param direction the direction of the queue. <code>null</code> not allowed.
	 * @param directionIndex the index of the direction/queue.
	 */
	public Queue(Server server, Coordinate headPosition, Coordinate basePosition, Vector3d direction, int directionIndex)
	{
		this.server = server; 
		// The server is dereferenced here, so a null server fails at once. The name must be set
		// before the QueueFormation is built, because that constructor copies it.
		this.name = this.server.getName() + "_" + directionIndex;
		this.directionIndex = directionIndex;
		// Direction, base and head are copied, so later changes to the caller's objects do not
		// move this queue.
		this.direction = new Vector3d(direction);
		this.basePosition = new Coordinate(basePosition);
		this.head = new Coordinate(headPosition);
		// Tail is its own object, starting at the head because the queue is empty. It is then
		// mutated in place, so holders of getTail() see every move.
		this.tail = new Coordinate(head);
		this.pedestriansInQueue = new LinkedList<QueueData>();
		this.queueFormation = new QueueFormation(this);
		// Zero length means pedestrians are never queued; removeHeadPedestrian then serves
		// straight from the formation.
		this.length = this.server.getQueueLength();
	}

	/*************************************************************************************************
	 * METHODS
	 *************************************************************************************************/
	public void step(int actionId)
	{
		// Check queue choice every x seconds if pedestrian is not last in queue
		checkQueueChoice(actionId);
		
		// Runs after the choice check so that removed pedestrians no longer extend the tail. It
		// runs before the formation step because that step measures distances and places targets
		// from the tail.
		updateTail();
		
		queueFormation.step(actionId);
	}
	
	/**
	 * Targets are rebuilt front to back each step, so a gap left by a removed pedestrian closes on
	 * the next call.
	 */
	public void movePedestrians(double simTimeStep, int actionId)
	{
		if (!pedestriansInQueue.isEmpty())
		{
			// Relax those positions towards their desired positions and check if they are in a specified proximity
			int index = 0;
			for (QueueData queueData : pedestriansInQueue)
			{
				// Update position
				queueData.positionInQueue = calcPosition(queueData.pedestrian, index);
				setDesiredSpeed(queueData.pedestrian, queueData.positionInQueue);

				// Written as a negated comparison, so a NaN distance also counts as having arrived
				// and the pedestrian is held still.
				if (!(queueData.pedestrian.getPosition().distance(queueData.positionInQueue) > NOMAD.defaults.QUEUE_SPACING_THRESHOLD))
				{
					queueData.pedestrian.setSpeed(new Vector3d());
					queueData.pedestrian.getCurrentWalkable().getWalkingBehaviour().movePedestrian(queueData.pedestrian, simTimeStep, false);
				}
				else
				{
					setDesiredSpeed(queueData.pedestrian, queueData.positionInQueue);
					queueData.pedestrian.getCurrentWalkable().getWalkingBehaviour().movePedestrian(queueData.pedestrian, simTimeStep);
				}
				index++;
			}
		}
	}
	
	/**
	 * A pedestrian may reconsider only after SERVER_CHOICE_INTERVAL has built up. Staying resets
	 * the timer; leaving drops the pedestrian from this queue.
	 */
	public void checkQueueChoice(int actionId)
	{
		int index = 0;
		// Removals are collected and applied after the loop, because removing during the for-each
		// would throw ConcurrentModificationException.
		ArrayList<QueueData> pedestriansToBeRemoved = new ArrayList<QueueData>(1);
		for (QueueData queueData : pedestriansInQueue)
		{
			if (queueData.getChoiceTimer() >= NOMAD.defaults.SERVER_CHOICE_INTERVAL)
			{
				if (queueData.turnstile.isChangeQueue(queueData.pedestrian, queueData.turnstile.getQueueIndex(this), index))
				{
					// Pedestrian needs to be inserted into another queue
					pedestriansToBeRemoved.add(queueData);
					
					updatePedestrianToBeRemoved(queueData.pedestrian, actionId);
				}
				else
					queueData.setChoiceTimer(0);
			}
			else
				queueData.choiceTimer = queueData.choiceTimer + NomadModel.model.simTime.getTimeStepSeconds();
			// The index counts every entry, including ones already marked to leave, so it is the
			// position at the start of this step.
			index++;
		}
		pedestriansInQueue.removeAll(pedestriansToBeRemoved);
	}
	
	/**
	 * Updates the tail position of the queue, i.e., where should future pedestrians be directed to. This must be done
	 * after the pedestrian data has been updated.
	 */
	private void updateTail()
	{
		if (!pedestriansInQueue.isEmpty())
		{
			// Determine the new tail position
			Vector3d tailVector = new Vector3d();
			// Tail = last target + (spacing + last radius) * direction. For example, last at
			// (10,0), direction (1,0), spacing 0.5 and radius 0.25 give a tail of (10.75,0). Only
			// x and y change.
			tailVector.scale(server.getQueueSpacing() + pedestriansInQueue.getLast().pedestrian.getRadius(), direction);
			double tailX = pedestriansInQueue.getLast().positionInQueue.x + tailVector.x;
			double tailY = pedestriansInQueue.getLast().positionInQueue.y + tailVector.y;
			
			tail.x = tailX;
			tail.y = tailY;
		}
		else
		{
			tail.x = head.x;
			tail.y = head.y;
		}
	}
	
	/**
	 * Points the pedestrian from its current position towards the desired one. The z component is
	 * the pedestrian's own z, not a difference.
	 */
	protected void setDesiredSpeed(Pedestrian pedestrian, Coordinate desiredPosition)
	{
		//Update walking parameters
		Vector3d desiredSpeed = new Vector3d(desiredPosition.x - pedestrian.getPosition().x,
				desiredPosition.y - pedestrian.getPosition().y, pedestrian.getPosition().z);
		GeometryUtils.normalizexy(desiredSpeed);
		pedestrian.setDesiredSpeed(desiredSpeed);
		
	}
	
	/**
	 * Adds a pedestrian to the queue based on the specified insert location.
	 * 
	 * @param pedestrian pedestrian.
	 * @param insertLocation the insert location of the pedestrian into the queue (position measured to the head 
	 * of the queue).
	 * @return <code>true</code> if the queue is not yet full, <code>false</code> otherwise.
	 */
	public boolean isInsertPedestrian(Pedestrian pedestrian, double insertLocation, Turnstile turnstile, int actionId)
	{
		// Insert pedestrian if max length allowed has not been reached and the pedestrian is from within a certain distance of this queue
		if (pedestriansInQueue.size() < length)
		{
			// Accepted only when not full and the given distance is at most spacing + 0.4; for
			// example, a spacing of 0.5 accepts up to 0.9. Returns false both when full and when
			// too far.
			if (insertLocation <= server.getQueueSpacing() + 0.4)
			{
				insertPedestrian(pedestrian, turnstile, actionId);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Insert a pedestrian into the queue.
	 * 
	 * @param pedestrian
	 *            the pedestrian.
	 */
	public void insertPedestrian(Pedestrian pedestrian, Turnstile turnstile, int actionId)
	{
		//Set the needed parameters to enter the queue
		pedestrian.setA0(3.0);
		// The target must be computed before addLast, because calcPosition checks for an empty
		// list to choose the head slot.
		pedestriansInQueue.addLast(new QueueData(pedestrian, 0, calcPosition(pedestrian), turnstile));
		changePedestrianColour(pedestrian);
		
		// Queueing actions are keyed by this queue's name.
		pedestriansInQueue.getLast().pedestrian.initQueueingActions(name, actionId);
		
		// Update tail position of the queue
		updateTail();
	}
	
	/**
	 * Calculates the next position that the pedestrian should walk to in the queue. Note that this method
	 * assumes that the pedestrian has already been inserted into the queue.
	 * 
	 * @param pedestrian the pedestrian.
	 * @param insertLocation the location where the pedestrian is inserted into the queue.
	 * @return the next position that the pedestrian should walk to.
	 */
	private Coordinate calcPosition(Pedestrian pedestrian, int insertLocation)
	{
		Coordinate newPosition;
		// Needs entry insertLocation - 1 to exist and to hold this step's target; movePedestrians
		// keeps that true by going front to back.
		if (insertLocation != 0)
		{
			// The offset at which the pedestrian should go
			Vector3d offset = new Vector3d(); 
			// Centre spacing is spacing + both radii. With the head at (0,0), direction (1,0),
			// radii 0.25 and spacing 0.5, slots fall at x = 0.25, 1.25, 2.25.
			offset.scale(server.getQueueSpacing() + pedestrian.getRadius() + pedestriansInQueue.get(insertLocation - 1).pedestrian.getRadius(), direction);
			
			newPosition = new Coordinate();
			newPosition.x = pedestriansInQueue.get(insertLocation - 1).positionInQueue.x + offset.x;
			newPosition.y = pedestriansInQueue.get(insertLocation - 1).positionInQueue.y + offset.y;
			
			newPosition.z = pedestrian.getPosition().z;
		}
		else
		{
			Vector3d offset = new Vector3d();
			offset.scale(pedestrian.getRadius(), direction);
			newPosition = new Coordinate();
			newPosition.x = head.x + offset.x;
			newPosition.y = head.y + offset.y;
			newPosition.z = pedestrian.getPosition().z;
		}
		return newPosition;
	}
	
	/**
	 * Calculates the position at the tail of the queue that a newly inserted pedestrian should walk to.
	 * 
	 * @param pedestrian the pedestrian.
	 * @return the next position that the pedestrian should walk to.
	 */
	private Coordinate calcPosition(Pedestrian pedestrian)
	{
		Coordinate newPosition;
		if (!pedestriansInQueue.isEmpty())
		{
			// The offset at which the pedestrian should go
			Vector3d offset = new Vector3d(); 
			// The tail already holds spacing + the last pedestrian's radius, so adding this radius
			// gives the same gap that calcPosition(pedestrian, index) would.
			offset.scale(pedestrian.getRadius(), direction);
			
			newPosition = new Coordinate();
			newPosition.x = tail.x + offset.x;
			newPosition.y = tail.y + offset.y;
			
			newPosition.z = pedestrian.getPosition().z;
		}
		else
		{
			Vector3d offset = new Vector3d();
			offset.scale(pedestrian.getRadius(), direction);
			newPosition = new Coordinate();
			newPosition.x = head.x + offset.x;
			newPosition.y = head.y + offset.y;
			newPosition.z = pedestrian.getPosition().z;
		}
		return newPosition;
	}

	/**
	 * Removes a pedestrian from the head of the queue.
	 * @return the removed pedestrian.
	 */
	public Pedestrian removeHeadPedestrian(int actionId)
	{
		Pedestrian pedestrian = null;
		// A queue with positive length serves its head. A zero-length queue serves the formation
		// pedestrian nearest the base point, without stopping queueing actions or resetting
		// walking behaviour.
		if (length > 0)
		{
			if (pedestriansInQueue.size() > 0)
			{
				pedestrian = pedestriansInQueue.removeFirst().pedestrian;
				pedestrian.stopQueueingActions(actionId);
				pedestrian.resetWalkingBehaviour();
				return pedestrian;
			}
			else return null;
		}
		else
		{
			if (!queueFormation.getPedestriansInFormation().isEmpty())
			{
				int index = getClosestPedToServer();
				if (index >= 0)
				{
					// It is possible that this pedestrian has chosen to join the queue directly
					QueueFormation.FormationData formationData = queueFormation.getPedestriansInFormation().get(index);
					queueFormation.getPedestriansInFormation().remove(index);
					pedestrian = formationData.pedestrian;
					return pedestrian;
				}
				else return null;
			}
			else return null;
		}
	}

	/**
	 * Returns the index of the pedestrian that is closest to the server base position and lies within a certain threshold.
	 * 
	 * @return the index of the pedestrian that is closest to the server base position. If no pedestrian can be found,
	 * <code>-1</code> is returned.
	 */
	private int getClosestPedToServer()
	{
		// Ties keep the earlier index because the comparison is strict. The threshold of 1.2 is
		// inclusive, and -1 means nobody is near enough.
		double minimumDistance = Double.MAX_VALUE;
		double distance = 0;
		int closestPedestrian = -1;
		int index = 0;
		
		for (QueueFormation.FormationData formationData : queueFormation.getPedestriansInFormation())
		{
			distance = formationData.getPedestrian().getPosition().distance(basePosition);
			if (minimumDistance > distance)
			{
				// Pedestrian must be within the threshold
				if (!(distance > MIN_DIST_TO_BASE_POINT))
				{
					minimumDistance = distance;
					closestPedestrian = index;
				}
			}
			index++;
		}
		return closestPedestrian;
	}

	/**
	 * Removes a pedestrian from the queue.
	 * @param index the index of the pedestrian to be removed, starting from the head of the queue as index = 0.
	 * @return the removed pedestrian.
	 */
	public Pedestrian removePedestrian(int index, int actionId)
	{
		// Throws for an index outside the queue. The queueing state is cleared only after the
		// pedestrian is out of the list.
		Pedestrian pedestrian = pedestriansInQueue.remove(index).pedestrian;
		updatePedestrianToBeRemoved(pedestrian, actionId);
		return pedestrian;
	}
	
	public void updatePedestrianToBeRemoved(Pedestrian pedestrian, int actionId)
	{
		pedestrian.stopQueueingActions(actionId);
		pedestrian.resetWalkingBehaviour();
	}
	
	/**
	 * Returns whether the specified pedestrian is present in this queue.
	 * 
	 * @param pedestrian
	 *            the pedestrian.
	 * @return <code>true</code> if the pedestrian is present in this queue, <code>false</code> otherwise.
	 */
	public boolean isPedestrianInQueue(Pedestrian pedestrian)
	{
		return indexOf(pedestrian) != -1;
	}
	
	/**
	 * Returns the index at which the specified pedestrian is inserted in the queue. If the specified pedestrian has not
	 * joined the queue yet, then -1 is returned.
	 * 
	 * @param pedestrian
	 *            the pedestrian.
	 * @return the index at which the specified pedestrian is present in this queue. If the specified pedestrian has not
	 *         joined the queue yet, then -1 is returned.
	 */
	public int indexOf(Pedestrian pedestrian)
	{
		if (!pedestriansInQueue.isEmpty())
		{
			int index = 0;
			for (QueueData queueData : pedestriansInQueue)
			{
				// Matches by pedestrian id, not object identity.
				if (pedestrian.getPedId() == queueData.pedestrian.getPedId())
					return index;
				index++;
			}
		}
		return -1;
	}
	
	/**
	 * @return the head pedestrian of the queue.
	 */
	public Pedestrian getHeadPedestrian()
	{
		if (!pedestriansInQueue.isEmpty())
			return pedestriansInQueue.getFirst().pedestrian;
		else return null;
	}
	
	/**
	 * @return the pedestrians that are inside the queue.
	 */
	public LinkedList<QueueData> getPedestriansInQueue()
	{
		return pedestriansInQueue;
	}

	/**
	 * @return the head of the queue.
	 */
	public Coordinate getHead()
	{
		return head;
	}

	/**
	 * @param head the head of the queue.
	 */
	public void setHead(Coordinate head)
	{
		this.head = head;
	}

	/**
	 * @return the tail of the queue.
	 */
	public Coordinate getTail()
	{
		return tail;
	}

	/**
	 * @return the direction of the queue.
	 */
	public Vector3d getDirection()
	{
		return direction;
	}

	/**
	 * @param direction the direction of the queue.
	 */
	public void setDirection(Vector3d direction)
	{
		this.direction = direction;
	}
	
	/**
	 * Resets the tail in place, z included, so anyone holding the tail object keeps a valid
	 * reference. Empties both the queue and the formation.
	 */
	public void setupNewSimulation()
	{
		tail.x = head.x;
		tail.y = head.y;
		tail.z = head.z;
		
		pedestriansInQueue = new LinkedList<QueueData>();
		queueFormation.setupNewSimulation();
	}
	
	public static void changePedestrianColour(Pedestrian pedestrian)
	{
		NomadModel.model.pedestriansManager.overruleColourOfPedestrian(pedestrian, 
				NOMAD.defaults.COLOURS.QUEUE);
	}
	
	/*************************************************************************************************
	 * INNER CLASSES
	 *************************************************************************************************/
	public class QueueData
	{
		protected Pedestrian pedestrian;
		protected double choiceTimer;
		protected Coordinate positionInQueue;
		protected Turnstile turnstile;
		
		public QueueData(Pedestrian pedestrian, double choiceTimer, Coordinate positionInQueue, Turnstile turnstile)
		{
			this.pedestrian = pedestrian;
			this.choiceTimer = choiceTimer;
			this.positionInQueue = positionInQueue;
			this.turnstile = turnstile;
		}
		
		public Coordinate getPositionInQueue()
		{
			return positionInQueue;
		}

		public void setPositionInQueue(Coordinate positionInQueue)
		{
			this.positionInQueue = positionInQueue;
		}

		public Pedestrian getPedestrian()
		{
			return pedestrian;
		}

		public double getChoiceTimer()
		{
			return choiceTimer;
		}

		public void setChoiceTimer(double choiceTimer)
		{
			this.choiceTimer = choiceTimer;
		}
	}

	public String getName()
	{
		return name;
	}

	public QueueFormation getQueueFormation()
	{
		return queueFormation;
	}

	public Server getServer()
	{
		return server;
	}

	public void setServer(Server server)
	{
		this.server = server;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public Coordinate getBasePosition()
	{
		return basePosition;
	}

	public void setBasePosition(Coordinate basePosition)
	{
		this.basePosition = basePosition;
	}
	
	public int getDirectionIndex()
	{
		return directionIndex;
	}
}
