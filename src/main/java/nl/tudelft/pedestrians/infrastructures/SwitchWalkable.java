package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.routes.GridRouteChoice;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * <b>SwitchWalkable</b> - A {@link NomadWalkable} from which pedestrians can
 * switch onto a next {@link NomadLevel}.
 * 
 */
public class SwitchWalkable extends NomadWalkable {

	private static final long serialVersionUID = -3646656780654272602L;

	/**
	 * The next level which the pedestrian must go after this
	 * {@link SwitchWalkable}
	 */
	private NomadLevel nextLevel;

	/**
	 * The direction which the pedestrian must head so that it may exit this
	 * SwitchWalkable onto {@link #nextLevel}
	 */
	private Vector3f switchDirection;

	/**
	 * Whether each destination of the model requests the pedestrian to switch
	 * to the {@link #nextLevel}.
	 */
	private boolean[] isSwitchDestination;

	/**
	 * The constructor for the {@link SwitchWalkable} from nm6 parameters.
	 */
	public SwitchWalkable(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index) {
		super(name, nameValues, typeName, typeValues, index);
	}

	/**
	 * The constructor for the {@link SwitchWalkable} from a list of
	 * coordinates.
	 */
	public SwitchWalkable(ArrayList<Coordinate> COORDINATES, String name,
			int[] index) {
		super(COORDINATES, name, index);
	}

	/**
	 * @return This gets {@link #nextLevel}
	 */
	public NomadLevel getNextLevel() {
		return nextLevel;
	}

	/**
	 * @param nextLevel
	 *            This sets {@link #nextLevel}
	 */
	public void setNextLevel(NomadLevel nextLevel) {
		this.nextLevel = nextLevel;
	}

	/**
	 * This determines if the pedestrian parameter is a pedestrian to move
	 * 
	 * @return Always <code>true</code>.
	 */
	@Override
	public boolean isPedestrianToBeMoved(Pedestrian pedestrian) {
		return true;
	}

	/**
	 * @return This gets {@link #switchDirection}
	 */
	public Vector3f getSwitchDirection() {
		return switchDirection;
	}

	/**
	 * @param switchDirection
	 *            This sets {@link #switchDirection}
	 */
	public void setSwitchDirection(Vector3f switchDirection) {
		this.switchDirection = switchDirection;
	}

	/**
	 * @return This gets {@link #isSwitchDestination}
	 */
	public boolean[] getIsSwitchDestination() {
		return isSwitchDestination;
	}

	/**
	 * @param isSwitchDestination
	 *            This sets {@link #isSwitchDestination}
	 */
	public void setIsSwitchDestination(boolean[] isSwitchDestination) {
		this.isSwitchDestination = isSwitchDestination;
	}

	/**
	 * This method fills {@link #isSwitchDestination} for every destination of
	 * the model, using the {@link GridRouteChoice} of the given level.
	 * 
	 * @param currentLevel
	 *            The current {@link NomadLevel} whose route choice is used.
	 * @param isEscalator
	 *            Whether the current level is a {@link LevelEscalator}.
	 * @param coordinates
	 *            The coordinates of the Walkable of interest.
	 */
	public void setSwitchDirections(NomadLevel currentLevel,
			boolean isEscalator, Coordinate[] coordinates) {

		// get the routeChoice of the current level:
		GridRouteChoice routeChoice = (GridRouteChoice) currentLevel.routeChoice;

		try {
			// One slot per model destination; slot i pairs with destination i, which is also the
			// destination index passed to getDesiredSpeed.
			final int[] indexes = NomadModel.model.infrastructureXML
					.getDestinationsIndexes();
			this.isSwitchDestination = new boolean[indexes.length];

			// The cells under the walkable's line are fetched once, because the same cells are
			// checked for every destination.
			final ArrayList<Integer> keysOnGeometry = routeChoice
					.getKeysOnGeometry(JTSUtils.createJTSLineString(coordinates));

			int j;

			// Go through all the destinations of the model:
			for (int i = 0; i < indexes.length; i++) {

				if (!isEscalator) {

					// boolean registering if the desired direction of a cell
					// on the geometry coincides with the switch direction
					boolean isInList = false;

					boolean inLoop = true;

					Vector3f difference = new Vector3f();

					// Stops at the first matching cell. If no cells lie on the geometry, the
					// destination is marked as not switching.
					for (j = 0; j < keysOnGeometry.size() && inLoop; j++) {

						// The same vector is reused, and sub overwrites it with desired speed
						// minus switchDirection on every pass.
						difference.sub(routeChoice.getDesiredSpeed(
								routeChoice.getCellCenterCoordinateN(keysOnGeometry
										.get(j)), i),
								switchDirection);

						// A cell matches when its desired speed is within 0.1 of switchDirection.
						// For example, (1, 0, 0) against (0.95, 0.05, 0) gives a difference of
						// about 0.07, so it matches.
						if (difference.length() <= 0.1) {

							isInList = true;
							inLoop = false;

						}

					}

					this.isSwitchDestination[i] = isInList;

				} else
					// on escalators, a destination switches when the escalator
					// runs along the switch direction
					this.isSwitchDestination[i] = GeometryUtils.dotxy(
							((LevelEscalator) currentLevel)
									.getCurrentVectorDirection(),
							switchDirection) > 0;

			}

			return;

		} catch (Exception e) {
			// The exception is printed and swallowed. isSwitchDestination may then be null or only
			// partly filled.
			e.printStackTrace();
		}

	}

}
