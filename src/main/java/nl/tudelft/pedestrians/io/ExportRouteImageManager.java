package nl.tudelft.pedestrians.io;

import java.util.ArrayList;

/**
 * Exports one route-choice image per destination.
 */
public abstract class ExportRouteImageManager {

	/**
	 * 
	 * @param interestsToVisit
	 * @param index
	 * @param interestId
	 * @param maximumCost
	 * @param exportText
	 * @param imageQuality
	 */
	public abstract void step(ArrayList<String> interestsToVisit, int index, int interestId, double maximumCost, String exportText, int imageQuality);

}
