/*
 * Holds background images for horizontal levels. Each imported image is decoded and paired with a
 * rectangle that spans its level's walkable bounds, raised 0.1 above the level's elevation, and
 * its path is recorded under the level name. initLoaded must run before importLevelImage, because
 * it creates the maps that import writes into. Showing and hiding are passed to
 * NomadGraphics3dManager, and any failed import shows a message and turns visibility off.
 */
package nl.tudelft.pedestrians.graphics3D;

import com.vividsolutions.jts.geom.Coordinate;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import nl.tudelft.pedestrians.collection.Pair;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;
import nl.tudelft.pedestrians.main.NomadModel;

public class BackGroundImagesManager {
	
	/**
	 * Keyed by level name; importing again for the same level replaces the earlier entry.
	 */
	private HashMap<String, BufferedImageData> imagesData;
	private HashMap<String, Pair> imagesNames;
	private boolean isVisible;

	
	public void setupNewSimulation(){
	}
	
	public HashMap<String, BufferedImageData> getImagesData() {
		return imagesData;
	}

	public void initLoaded() {
		// Replaces both maps, so images from an earlier project are dropped. The image map is
		// sized by the project's level count.
		imagesData = new HashMap<String, BufferedImageData>(NomadModel.model.infrastructureXML.getAllLevels().size());
		imagesNames = new HashMap<String, Pair>(imagesData.size());
	}


	/**
	 * Returns true only when the path is a file, it decodes as an image and the level exists. Any
	 * other outcome shows a message, sets isVisible to false and returns false.
	 */
	public boolean importLevelImage(String levelName, String imagePath) {
		try {
			boolean loaded = false;
			File file = new File(imagePath);
			if (file.isFile()){
				FileInputStream fip = new FileInputStream(file);
				
				BufferedImage bufferedImage;
				try {
					bufferedImage = ImageIO.read(new BufferedInputStream(fip));//requires javax.imageio.ImageIO
				} finally {
					// Closes the stream even when decoding throws.
					fip.close();
				}
				// ImageIO.read returns null when no reader accepts the file; turning that into an
				// IOException sends it to the "not loaded" message below.
				if (bufferedImage == null) {
					throw new IOException("No image reader for " + imagePath);
				}
				LevelHorizontal level = NomadModel.model.infrastructureXML.getHorizontalLevel(levelName);
				if (level!=null){
					double yMax = level.getWalkable().getMaxY();
					double yMin = level.getWalkable().getMinY();
					double xMax = level.getWalkable().getMaxX();
					double xMin = level.getWalkable().getMinX();
					double elevation = level.getElevation();
					ArrayList<Coordinate> points = new ArrayList<Coordinate>();
					// Corners run from (xMin,yMin) around the rectangle. For example, walkable
					// bounds 0..10 by 0..5 at elevation 2 give (0,0,2.1), (10,0,2.1), (10,5,2.1)
					// and (0,5,2.1).
					points.add(new Coordinate(xMin,yMin,elevation + 0.1 ));
					points.add(new Coordinate(xMax,yMin,elevation+ 0.1 ));
					points.add(new Coordinate(xMax,yMax,elevation + 0.1 ));
					points.add(new Coordinate(xMin,yMax,elevation + 0.1 ));
					imagesData.put(levelName, new BufferedImageData(bufferedImage, points, level));
					imagesNames.put(levelName, new Pair(levelName, imagePath));
					
					level.setBackgroundImage(imagePath);
					loaded = true; 
					// A repaint is requested only when images are already marked visible.
					if (isVisible){
						NomadGraphics3dManager.setBackGroundImage(true);
					}
				} else {
					new NomadMessage(8).open("The level: '" + levelName + "'" + " does not exist in this project.");
					isVisible = false;
				}
			} else {
				new NomadMessage(8).open("The image: " + imagePath + "\n" + "from level: '" + levelName + "'" + " was not found.");
				isVisible = false;
			}
			return loaded;
		} catch (FileNotFoundException e) {
			new NomadMessage(8).open("The image: " + imagePath + "\n" + "from level: '" + levelName + "'" + " was not found.");
			isVisible = false;
			return false;
		} catch (IOException e) {
			new NomadMessage(8).open("The image: " + imagePath + "\n" + "from level: '" + levelName + "'" + " was not loaded.");
			isVisible = false;
			return false;
		}
	}
	
	public boolean renderBackground() {
		// Requests painting only when at least one image is loaded and visibility is on, and
		// returns whether it did.
		if (imagesData!=null && !imagesData.isEmpty() && isVisible){
			NomadGraphics3dManager.setBackGroundImage(true);
			return true;
		} else {
			return false;
		}
	}
	
	public void clearBackgroundImages(){
		NomadGraphics3dManager.setBackGroundImage(false);
		isVisible = false;
	}

	public HashMap<String, Pair> getImagesNames() {
		return imagesNames;
	}

	public void setImagesNames(HashMap<String, Pair> imageNames) {
		this.imagesNames = imageNames;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	
}
