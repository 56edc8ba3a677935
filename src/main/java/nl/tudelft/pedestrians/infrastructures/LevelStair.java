/*
 * Models a stair as an inclined level. The constructor reads the stair's obstacle names and
 * walking cost, then builds its walkable area. Initialisation runs the parent's setup and then
 * caps each obstacle's AW value at 2. Each accepted pedestrian gets stair walking behaviour set
 * from the level's inclination angle.
 */
package nl.tudelft.pedestrians.infrastructures;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehaviorStairs;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

public class LevelStair extends LevelInclined  {

	private static final long serialVersionUID = -2118837652443590849L;

	public LevelStair(String newName, ArrayList<String> systemParametersNames, String newParentName,
			ArrayList<String> systemAlternativesNames, int currentAlternative) {
		
		super(newName, systemParametersNames, newParentName, systemAlternativesNames, currentAlternative);
		
		this.setObstaclesNames( ReadNm6Parameters.readStringList("obstacles_List", new ArrayList<String>(0), systemAlternativesNames, systemParametersNames, newName, newParentName));
		// The default walking cost is 10 when the parameter is absent, whereas the escalator level
		// defaults to 1.
		this.walkingCost = ReadNm6Parameters.readFloatSilently("walkingCost", 10f, systemAlternativesNames, systemParametersNames, newName, newParentName);
		
		this.walkable = new WalkableLevelStair(newName, systemParametersNames, newParentName, systemAlternativesNames, currentAlternative);
		super.initWalkable(currentAlternative);
	}
	
	private void initObstacles() {
		for(NomadObstacle obst : obstacles) {
			// Values above 2 are lowered to 2; for example, AW 3.5 becomes 2, while 1.5 is left
			// unchanged.
			if(obst.getAW() > 2) {
				obst.setAW(2);
			}
		}
		
	}

	@Override
	public void setupNewSimulation() {
		super.setupNewSimulation();
		/* update the walking directions */
		this.updateWalkingDirections();
	}
	
	@Override
	public void initialise(int currentAlternative) {
		super.initialise(currentAlternative);
		initObstacles();
	}

	@Override
	protected void acceptPedestrian(Pedestrian pedestrian) {
		// The parent's acceptance runs first, and the stair behaviour then updates that same
		// pedestrian using this level's inclination.
		super.acceptPedestrian(pedestrian);
		/* update walking behavior */
		WalkingBehaviorStairs.updateStairBehaviour(pedestrian, this.inclinationAngle);
	}
	
	@Override
	protected void removePedestrian(Pedestrian pedestrian) {
		super.removePedestrian(pedestrian);
	}

	@Override
	public void updateCurrentCellAndWalkable(Pedestrian pedestrian) {
		super.updateCurrentCellAndWalkable(pedestrian);
	}
}
