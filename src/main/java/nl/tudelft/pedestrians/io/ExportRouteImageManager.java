package nl.tudelft.pedestrians.io;

import java.util.ArrayList;

/**
 * Contract for exporting route images within a time window, at the given interval and image
 * format.
 */
public abstract class ExportRouteImageManager {

	/**
	 * 
	 * @param routes
	 * @param localStartTime
	 * @param localEndTime
	 * @param imageDt
	 * @param imageSuffix
	 * @param imageType
	 */
	public abstract void step(ArrayList<String> routes, int localStartTime, int localEndTime, double imageDt, String imageSuffix, int imageType);

}
