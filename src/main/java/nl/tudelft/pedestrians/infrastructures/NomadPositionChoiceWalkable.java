package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * A class that extends NomadWalkable using the strategy pattern for positionChoice behaviours
 *
 */
public class NomadPositionChoiceWalkable extends NomadWalkable {

	private static final long serialVersionUID = 6982500011208138755L;

	/** Status variables */
	protected ArrayList<Coordinate> positions;
	/**
	 * Every index of positions is entered, so drawChoice can return any position index.
	 */
	protected ArrayList<Integer> positionIndexes;
	protected ArrayList<Double> distributionList;
	protected ArrayList<Pedestrian> pedestrians;
	int amountOfPositions;
	
	/**
	 * ---------Constructors ---------
	 */
	public NomadPositionChoiceWalkable(String parentName, ArrayList<String> parentValue, String childName,
			ArrayList<String> childValue, int id) {
		super(parentName, parentValue, childName, childValue, id);

		coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(),
				childValue, parentValue, parentName, childName);
		setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.GREY, childValue, parentValue,
				parentName, childName));

	}


	@Override
	public void initialise(int level) {
		super.initialise(level);
		// positions must already be assigned; size() on null throws.
		amountOfPositions = positions.size();

		//Create Exit Indexes
		positionIndexes = new ArrayList<Integer>(amountOfPositions);

		// Five positions give indexes 0 to 4.
		for( int i = 0; i < positions.size(); i++){

			positionIndexes.add(i);
		}

		// distributionList must be non-null here, since compactLists trims it.
		compactLists();
	}
	
	/**
	 * --------Methods ---------
	 *
	 * @return the index of the randomly drawn position
	 */
	public int drawChoice() {

		// Draws one entry of positionIndexes, with distributionList passed as the weights.
		return NomadRandom.nDoubleIntegerRoulette(1, distributionList, positionIndexes).get(0);
	}

	/**
	 * Checks whether a Pedestrian is already assigned a, possibly random, position from its defined position group.
	 * If so, it will try to move the Pedestrian closer to the defined position. If not, it will asign a position to
	 * Pedestrian
	 */
	public void movePedestrian(Pedestrian agent, int timeCount, int nextNodeID) {
		// A negative choice counts as unassigned. A drawing step does not move the pedestrian.
		if(agent.getChoice() >= 0){
			calculateDesiredSpeed(agent);
			walkingBehaviour.movePedestrian(agent, timeCount);
		}else{
			agent.setChoice(drawChoice());
		}

	}

	/**
	 * Sets a new desired speed using the defined position from Pedestrian's choice
	 *
	 * @param pede
	 */
	protected void calculateDesiredSpeed(Pedestrian pede) {
		Coordinate des = positions.get(pede.getChoice());
		Vector3d speed;

		// Direction in the plane from the pedestrian toward its chosen position.
		speed = new Vector3d(des.x - pede.getPosition().x, des.y - pede.getPosition().y, 0);

		GeometryUtils.normalizexy(speed);

		pede.setDesiredSpeed(speed);
	}

	/*
	 * GETTERS AND SETTERS
	 */


	@Override
	public void setupNewSimulation() {

	}

	public int getAmountOfPositions() {
		return amountOfPositions;
	}


	@Override
	public void initialiseGeometry() {

	}


	@Override
	protected void compactLists() {
		distributionList.trimToSize();
		positionIndexes.trimToSize();
		distributionList.trimToSize();

	}


}
