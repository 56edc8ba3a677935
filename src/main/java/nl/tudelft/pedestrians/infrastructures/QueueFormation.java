package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * The waiting area behind a queue. It is kept sorted by distance to the tail, and pedestrians are
 * handed to the queue from the front.
 */
public class QueueFormation
{
	/*************************************************************************************************
	 * INSTANCE FIELDS
	 *************************************************************************************************/
	private String name;
	
	private ArrayList<FormationData> pedestriansInFormation;
		
	private Queue queue;
	
	/*************************************************************************************************
	 * CONSTRUCTORS
	 *************************************************************************************************/
	public QueueFormation(Queue queue)
	{
		this.name = queue.getName();
		this.queue = queue;
		
		pedestriansInFormation = new ArrayList<QueueFormation.FormationData>();
	}

	/*************************************************************************************************
	 * METHODS
	 *************************************************************************************************/
	public void step(int actionId)
	{
		if (!pedestriansInFormation.isEmpty())
		{
			// Sorting uses distances stored on the previous step and only then refreshes them, so
			// the order lags one step. Insertion follows the sort, so entry 0 is the nearest
			// pedestrian.
			sortPedestriansInFormation();
			insertPedestriansInQueue(actionId);
			checkFormationChoice();
		}
	}
	
	/**
	 * Same rule as the queue's choice check: a pedestrian reconsiders once per
	 * SERVER_CHOICE_INTERVAL, and leavers are removed after the loop to avoid
	 * ConcurrentModificationException.
	 */
	private void checkFormationChoice()
	{
		int index = 0;
		ArrayList<FormationData> pedestriansToBeRemoved = new ArrayList<FormationData>(1);
		for (FormationData formationData : pedestriansInFormation)
		{
			if (formationData.getChoiceTimer() >= NOMAD.defaults.SERVER_CHOICE_INTERVAL)
			{
				if (formationData.turnstile.isChangeFormation(formationData.pedestrian, formationData.turnstile.getFormationIndex(this), index))
				{
					// Pedestrian needs to be inserted into another formation
					pedestriansToBeRemoved.add(formationData);
				}
				else
					formationData.setChoiceTimer(0);
			}
			else
				formationData.choiceTimer = formationData.choiceTimer + NomadModel.model.simTime.getTimeStepSeconds();
			index++;
		}
		pedestriansInFormation.removeAll(pedestriansToBeRemoved);
	}
	
	/**
	 * Sorts the pedestrians in the formation by their stored distance to the queue and then updates their desired
	 * speeds and future positions.
	 */
	private void sortPedestriansInFormation()
	{
		// Sort according to the stored distance to the queue tail
		ArrayList<FormationData> sortedPedestriansInQueue = new ArrayList<FormationData>(pedestriansInFormation.size());
		
		// This is an insertion sort. Equal distances go after existing ones, so their earlier
		// order is kept. Null entries are dropped.
		for (FormationData formationData : pedestriansInFormation)
		{
			if (formationData != null)
				sortedPedestriansInQueue.add(distanceIndexOf(formationData.distanceToQueue, sortedPedestriansInQueue), formationData);
		}
		
		pedestriansInFormation = sortedPedestriansInQueue;
		
		updateDesiredSpeed(pedestriansInFormation);
	}
	
	/**
	 * Updates the desired speed of pedestrians in the formation. Will also update the future positions, to ensure that
	 * the desired speed is referring to the same place.
	 * 
	 * @param pedestriansInFormation pedestrians in formation.
	 */
	private void updateDesiredSpeed(ArrayList<FormationData> pedestriansInFormation)
	{
		if (queue.getLength() > 0)
		{
			int index = 0;
			for (FormationData formationData : pedestriansInFormation)
			{
				// Every target chains from its predecessor, which this loop has already updated,
				// so the list order decides the spacing.
				formationData.distanceToQueue = formationData.pedestrian.getPosition().distance(queue.getTail());
				formationData.futurePositionInQueue = calcPosition(formationData.pedestrian, index);
				queue.setDesiredSpeed(formationData.pedestrian, formationData.futurePositionInQueue);
				index++;
			}
		}
		else
		{
			for (FormationData formationData : pedestriansInFormation)
			{
				// With zero length, everyone heads to the tail itself. Each entry shares the tail
				// object, so these targets follow it when it moves.
				queue.setDesiredSpeed(formationData.pedestrian, queue.getTail());
				formationData.futurePositionInQueue = queue.getTail();
			}
		}
	}
	
	/**
	 * Move the specified pedestrian using his/her set walking behaviour.
	 */
	public static void movePedestrian(Pedestrian pedestrian, double simTimeStep, int actionId)
	{
		pedestrian.getCurrentWalkable().getWalkingBehaviour().movePedestrian(pedestrian, simTimeStep);
	}
	
	
	/**
	 * Inserts pedestrians into the queue. A check on the number of pedestrians that the queue can contain should efficiently
	 * be done in the Queue.java class itself.
	 */
	private void insertPedestriansInQueue(int actionId)
	{
		int count = 0;
		boolean insertPedestrian = true;
		// Always tries entry 0 and stops at the first refusal, so a farther pedestrian never
		// enters before a nearer one. Because count grows while size shrinks, at most ceil(n/2)
		// enter per step; for example, 4 waiting lets 2 in.
		while (insertPedestrian && count < pedestriansInFormation.size())
		{
			if (queue.isInsertPedestrian(pedestriansInFormation.get(0).pedestrian, pedestriansInFormation.get(0).distanceToQueue,
					pedestriansInFormation.get(0).turnstile, actionId))
			{
				pedestriansInFormation.remove(0);
				count++;
			}
			else insertPedestrian = false;
		}
	}
	
	/**
	 * Inserts a pedestrian into the queueing formation, sorted by its distance to the tail of the queue, and sets its
	 * desired speed towards its future position.
	 * 
	 * @param pedestrian pedestrian.
	 * @return the distance towards the end of the queue.
	 */
	public double insertPedestrian(Pedestrian pedestrian, Turnstile turnstile)
	{
		// All pedestrians in waiting-to-join queue are coloured right away green
		NomadModel.model.pedestriansManager.overruleColourOfPedestrian(pedestrian, NOMAD.defaults.COLOURS.GREEN);
		
		// The sort index is found before adding, so calcPosition chains from the pedestrian who
		// will stand directly ahead. FormationData's constructor also sets the desired speed.
		double insertionPoint = pedestrian.getPosition().distance(queue.getTail());
		int index = this.distanceIndexOf(insertionPoint);
		pedestriansInFormation.add(index, new FormationData(pedestrian, 0, insertionPoint, calcPosition(pedestrian, index), turnstile));
		return insertionPoint;
	}
	
	/**
	 * Calculates the next position that the pedestrian should walk to in the tentative queueing formation.
	 * 
	 * @param pedestrian the pedestrian.
	 * @param insertLocation the location in the queue formation where the pedestrian is inserted (in the sorted list).
	 * @return the next position that the pedestrian should walk to.
	 */
	private Coordinate calcPosition(Pedestrian pedestrian, int insertLocation)
	{
		Coordinate newPosition;
		// The first slot lies QUEUE_SPACING + radius beyond the tail. Later slots add
		// QUEUE_SPACING plus both radii to the predecessor's target. The global QUEUE_SPACING is
		// used here, not the server's spacing.
		if (!pedestriansInFormation.isEmpty() && insertLocation != 0)
		{
			// The offset at which the pedestrian should go
			Vector3d offset = new Vector3d(); 
			offset.scale(NOMAD.defaults.QUEUE_SPACING + pedestrian.getRadius() + pedestriansInFormation.get(insertLocation - 1).pedestrian.getRadius(), queue.getDirection());
			
			newPosition = new Coordinate();
			newPosition.x = pedestriansInFormation.get(insertLocation - 1).futurePositionInQueue.x + offset.x;
			newPosition.y = pedestriansInFormation.get(insertLocation - 1).futurePositionInQueue.y + offset.y;
			
			newPosition.z = pedestrian.getPosition().z;
		}
		else
		{
			Vector3d offset = new Vector3d();
			offset.scale(NOMAD.defaults.QUEUE_SPACING + pedestrian.getRadius(), queue.getDirection());
			newPosition = new Coordinate();
			newPosition.x = queue.getTail().x + offset.x;
			newPosition.y = queue.getTail().y + offset.y;
			newPosition.z = pedestrian.getPosition().z;
		}
		return newPosition;
	}
	
	/**
	 * Remove the specified pedestrian from the queueing formation.
	 * 
	 * @param pedestrian pedestrian.
	 * @return the removed pedestrian. <code>null</code> if the pedestrian was not present in the queueing formation.
	 */
	public Pedestrian removePedestrian(Pedestrian pedestrian)
	{
		int index = indexOf(pedestrian);
		if (index != -1)
			return pedestriansInFormation.remove(index).pedestrian;
		else return null;
	}
	
	/**
	 * Removes the pedestrian saved in the form of data at the specified index.
	 * 
	 * @param index index.
	 * @return the data of the pedestrian saved at the specified index. 
	 */
	public FormationData removePedestrian(int index)
	{
		return pedestriansInFormation.remove(index);
	}
	
	/**
	 * Return whether the specified pedestrian is present in the queue formation.
	 * 
	 * @param pedestrian the pedestrian.
	 * @return <code>true</code> if the pedestrian is present in the queueing formation (i.e., waiting-to-join queue), <code>false</code>
	 * otherwise.
	 */
	public boolean isPedestrianInFormation(Pedestrian pedestrian)
	{
		return indexOf(pedestrian) != -1;
	}
	
	/**
	 * The index of the specified pedestrian, compared by pedestrian id.
	 * 
	 * @param pedestrian the pedestrian.
	 * @return the index of the pedestrian. If no pedestrian can be found, <code>-1</code> is returned.
	 */
	public int indexOf(Pedestrian pedestrian)
	{
		if (!pedestriansInFormation.isEmpty())
		{
			int index = 0;
			for (FormationData formationData : pedestriansInFormation)
			{
				if (pedestrian.getPedId() == formationData.pedestrian.getPedId())
					return index;
				index++;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the distance entry in the sorted list.
	 * 
	 * @param distance distance to the queue insertion point.
	 * @return the index at which the distance is inserted in the sorted pedestrians in the queueing formation.
	 */
	public int distanceIndexOf(double distance)
	{			
		if (!pedestriansInFormation.isEmpty())
		{
			return distanceIndexOf(distance, pedestriansInFormation);
		}
		else return 0;
	}
	
	/**
	 * Returns the index of the distance entry in the specified list, that is supposed to a sorted the list.
	 * 
	 * @param distance distance to the queue insertion point.
	 * @return the index at which the distance is inserted in the sorted pedestrians in the queueing formation.
	 */
	public static int distanceIndexOf(double distance, ArrayList<FormationData> formationData)
	{			
		// Returns the first index whose stored distance is greater, which is the list size if
		// there is none and 0 for an empty list. The list must already be sorted ascending.
		if (!formationData.isEmpty())
		{
			int index = 0;
			for (FormationData formData : formationData)
			{
				if (distance < formData.distanceToQueue)
					return index;
				index++;
			}
			return index;
		}
		else return 0;
	}
	
	/**
	 * Meant to return the number of pedestrians that is in front of the specified coordinate; not implemented yet,
	 * always returns 0.
	 * 
	 * @param coordinate point.
	 * @return always 0.
	 */
	public int amountOfPedestriansInFront(Coordinate coordinate)
	{
		// TODO: still needs to be implemented
		return 0;
	}
	
	/**
	 * @return the head pedestrian of the formation queue.
	 */
	public Pedestrian getHeadPedestrian()
	{
		if (!pedestriansInFormation.isEmpty())
			return pedestriansInFormation.get(0).pedestrian;
		else return null;
	}
	
	/**
	 * @return the pedestrians that are waiting for entry into the queue.
	 */
	public ArrayList<FormationData> getPedestriansInFormation()
	{
		return pedestriansInFormation;
	}
	
	public void setupNewSimulation()
	{
		pedestriansInFormation = new ArrayList<QueueFormation.FormationData>();
	}

	/*************************************************************************************************
	 * INNER CLASSES
	 *************************************************************************************************/
	public class FormationData
	{
		protected Pedestrian pedestrian;
		protected double choiceTimer;
		protected double distanceToQueue;
		protected Coordinate futurePositionInQueue;
		protected Turnstile turnstile;
		
		public FormationData(Pedestrian pedestrian, double choiceTimer, double distanceToQueue, Coordinate futurePositionInQueue, Turnstile turnstile)
		{
			this.pedestrian = pedestrian;
			this.choiceTimer = choiceTimer;
			this.distanceToQueue = distanceToQueue;
			this.futurePositionInQueue = futurePositionInQueue;
			this.turnstile = turnstile;
			// Steers the pedestrian the moment the entry is created. This relies on the enclosing
			// formation's queue.
			queue.setDesiredSpeed(pedestrian, futurePositionInQueue);
		}

		public double getDistanceToQueue()
		{
			return distanceToQueue;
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

		public Coordinate getFuturePositionInQueue()
		{
			return futurePositionInQueue;
		}
	}

	public Queue getQueue()
	{
		return queue;
	}
	
	public String getName()
	{
		return name;
	}
}
