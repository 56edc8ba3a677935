package nl.tudelft.pedestrians.utils;

import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.gui.Interface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Canvas;

/**
 * A collection of various useful image operations.
 */
public class ImageUtils {

	/**
	 * Exports image to the given image format..
	 * @param fileFullName
	 * The full name of the file to be written.
	 * @param newImageData
	 * The image we want to export.
	 * @param imageFormat
	 * The SWT image format.
	 */
	public static void exportImage(String fileFullName, ImageData newImageData, int imageFormat){

 		// imageFormat is an SWT image format constant, and only one frame is written.
 		ImageLoader imageLoader = new ImageLoader();
 		imageLoader.data= new ImageData[]{newImageData};
 		imageLoader.save(fileFullName, imageFormat);
	}
	
	
	/**
	 * Get the current image on the simulation canvas.
	 * @return imageData An image of the current simulation.
	 */
	public static ImageData get2DSimulationImage(){
		
		//Transfer canvas image to Image
		Canvas simulationCanvas = Interface.getInterfaceGui().getCanvas2D();
		// The image has the canvas's current size in pixels.
		Image simulationImage = new Image(Interface.getInterfaceGui().getDisplay(), simulationCanvas.getBounds().width, simulationCanvas.getBounds().height);
		GC gc = new GC(simulationCanvas);
		gc.copyArea(simulationImage, 0,0);
		// The GC and the Image hold native resources. Both are disposed once the pixels are copied
		// into the ImageData, which outlives them.
		gc.dispose();
		
 		ImageData simulationImageData = simulationImage.getImageData();

 		simulationImage.dispose();
		
 		return simulationImageData;
	}
	
	
	/**
	 * Get the current 3D image on the simulation canvas.
	 * @return imageData An image of the current simulation.
	 */
	public static ImageData get3DSimulationImage(){
		
		//Transfer canvas image to Image
		Canvas simulationCanvas = NomadGraphics3dManager.getCanvas();
		// The image is created on the main interface display, and only the canvas comes from the
		// 3D manager.
		Image simulationImage = new Image(Interface.getInterfaceGui().getDisplay(), simulationCanvas.getBounds().width, simulationCanvas.getBounds().height);
		GC gc = new GC(simulationCanvas);
		gc.copyArea(simulationImage, 0,0);
		gc.dispose();
		
 		ImageData simulationImageData = simulationImage.getImageData();

 		simulationImage.dispose();
 		
 		return simulationImageData;

	}
	
	/**
	 * Rotate the given image to the specified amount of rotation in angle steps of 90 degrees.
	 * @param srcImageData The input image.
	 * @param direction SWT.RIGHT for 90 degrees clockwise rotation, SWT.LEFT for 90 degrees
	 * counterclockwise rotation or SWT.DOWN for 180 degrees rotation.
	 * @return ImageData the rotated image object
	 */
	public static ImageData rotateImage(ImageData srcImageData, int direction) {
		// Integer division gives bytes per pixel. With width 100 and bytesPerLine 302, the result
		// is 3, and the padding is dropped.
		int bytesPerPixel = srcImageData.bytesPerLine / srcImageData.width;
		// Destination rows are packed with no padding. For 90 degrees a row spans the source
		// height, so a 100x50 image at 3 bytes per pixel gives 150-byte rows.
		int destBytesPerLine = (direction == SWT.DOWN) ? srcImageData.width * bytesPerPixel : srcImageData.height * bytesPerPixel;
		byte[] newData = new byte[(direction == SWT.DOWN) ? srcImageData.height * destBytesPerLine : srcImageData.width * destBytesPerLine];
		int width = 0, height = 0;
		for (int srcY = 0; srcY < srcImageData.height; srcY++) {
			for (int srcX = 0; srcX < srcImageData.width; srcX++) {
				int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
				switch (direction) {
					case SWT.DOWN: { // Rotate 180 degrees
						destX = srcImageData.width - srcX - 1;
						destY = srcImageData.height - srcY - 1;
						width = srcImageData.width; height = srcImageData.height;
						break;
					}
					case SWT.RIGHT: { // Rotate 90 degrees clockwise
						// The top-left pixel (0,0) of a 100x50 image goes to destX 49, destY 0,
						// which is the top-right corner.
						destX = srcImageData.height - srcY - 1;
						destY = srcX;
						width = srcImageData.height; height = srcImageData.width;
						break;
					}
					case SWT.LEFT: { // Rotate 90 degrees counterclockwise
						destX = srcY;
						destY = srcImageData.width - srcX - 1;
						width = srcImageData.height; height = srcImageData.width;
						break;
					}
				}
				destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
				srcIndex = (srcY * srcImageData.bytesPerLine) + (srcX * bytesPerPixel);
				System.arraycopy(srcImageData.data, srcIndex, newData, destIndex, bytesPerPixel);
			}
		}
		// destBytesPerLine is used as scanlinePad to ensure that no padding is required
		return new ImageData(width, height, srcImageData.depth, srcImageData.palette, destBytesPerLine, newData);
	}
	
	/**
	 * Vertically or horizontally flip the given image.
	 * @param srcImageData The input image.
	 * @param horizontal If true, the rows are mirrored (top to bottom), otherwise the
	 * columns are mirrored (left to right).
	 * @return ImageData the flipped image object.
	 */
	public static ImageData flipImage(ImageData srcImageData, boolean horizontal) {
		int bytesPerPixel = srcImageData.bytesPerLine / srcImageData.width;
		int destBytesPerLine = srcImageData.width * bytesPerPixel;
		// Sized like the source data, which is at least the packed size the indexes below need.
		byte[] newData = new byte[srcImageData.data.length];
		for (int srcY = 0; srcY < srcImageData.height; srcY++) {
			for (int srcX = 0; srcX < srcImageData.width; srcX++) {
				int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
				if (horizontal) {
					destX = srcX;
					destY = srcImageData.height - srcY - 1;
				} else {
					destX = srcImageData.width - srcX - 1;
					destY = srcY;
				}
				destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
				srcIndex = (srcY * srcImageData.bytesPerLine) + (srcX * bytesPerPixel);
				System.arraycopy(srcImageData.data, srcIndex, newData, destIndex, bytesPerPixel);
			}
		}
		// Passing destBytesPerLine as scanline pad keeps the packed rows unpadded.
		return new ImageData(srcImageData.width, srcImageData.height, srcImageData.depth, srcImageData.palette, destBytesPerLine, newData);
	}
}
