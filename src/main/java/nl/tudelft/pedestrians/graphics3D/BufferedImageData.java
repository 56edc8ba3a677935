/*
 * Carries a level's background image and its corner points to BackgroundImagesObserver, which
 * builds a quad from the points with no level, so they are taken as 3D coordinates, with a missing
 * z drawn at 0.
 */
package nl.tudelft.pedestrians.graphics3D;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;

/**
 * The background image of a level with the corner points of the quad it covers.
 */
public class BufferedImageData {

	private BufferedImage bufferedImage;
	/**
	 * The caller's list is kept as given, not copied.
	 */
	private ArrayList<Coordinate> points;
	private LevelHorizontal level;

	public BufferedImageData(BufferedImage bufferedImage, ArrayList<Coordinate> points, LevelHorizontal level) {
		this.bufferedImage = bufferedImage;
		this.points = points;
		this.level = level;
	}

	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	public ArrayList<Coordinate> getPoints() {
		return points;
	}

	public LevelHorizontal getLevel() {
		return level;
	}
}
