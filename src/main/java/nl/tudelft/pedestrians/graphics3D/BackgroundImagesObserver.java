package nl.tudelft.pedestrians.graphics3D;

import java.util.HashMap;

import nl.tudelft.pedestrians.gui.Interface;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TriangleFanArray;

/**
 * Shows the background images. The bounds update on the background group puts one quad per level
 * image in it while the engine shows the background (and none otherwise); the user data of a quad
 * is its BufferedImageData. The data update of a quad would lay the image on it, but the stand-in
 * renderer has no textures, so it does nothing.
 */
public class BackgroundImagesObserver implements NodeUpdateListener {

	private static final int[] WHITE = { 255, 255, 255 };
	private Aviatrix3d engine;

	public BackgroundImagesObserver(Aviatrix3d engine) {
		this.engine = engine;
	}

	public void updateNodeBoundsChanges(Object src) {
		Group group = (Group) src;
		group.removeAllChildren();
		if (!engine.backgroundVisible) {
			return;
		}
		HashMap<String, BufferedImageData> images = Interface.getInterfaceGui().getBackGroundImagesManager().getImagesData();
		if (images == null) {
			return;
		}
		for (BufferedImageData image : images.values()) {
			Shape3D quad = AviatrixGeometryUtils.makeShape(new TriangleFanArray(),
					AviatrixGeometryUtils.makeVertices(image.getPoints(), null, false), WHITE);
			quad.setUserData(image);
			group.addChild(quad);
		}
	}

	public void updateNodeDataChanges(Object src) {
	}
}
