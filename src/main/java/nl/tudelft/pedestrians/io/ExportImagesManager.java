package nl.tudelft.pedestrians.io;

import java.io.File;

import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.input.InterfaceXML;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.utils.IOUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * This class controls the output of Images during a simulation run
 * 
 */
public class ExportImagesManager implements Runnable {

	private boolean export;
	private String outputFolder;

	private String imageSuffix;
	private int imageType;

	private int nextStartTime = -1;

	private int imageDt;

	private int currentTime;

	private int endTime;
	private ArrayList<Integer> starts = new ArrayList<Integer>();
	private ArrayList<Integer> ends = new ArrayList<Integer>();

	private Composite canvas;

	/**
	 * Image size is magnified by this factor
	 */
	private double imageScale;

	public ExportImagesManager() {

	}

	/**
	 * Stores the time and then runs run() on the GUI thread through syncExec, so the simulation
	 * thread blocks until any image for this step is saved.
	 */
	public void step(int currentTime) {

		this.currentTime = currentTime;
		Interface.getInterfaceGui().getDisplay().syncExec(this);

	}

	/**
	 * 
	 * @return true if reading model parameters from input OK.
	 */
	public boolean setupNewSimulation() {
		// export images
		try {

			if (Interface.getInterfaceGui().getFramesPerSeconds().getText() != "") {
				// Frames per second becomes the interval between images in simulation clock units.
				// For example, 4 fps gives 1/4 = 0.25 s per image before conversion.
				imageDt = SimulationTime
						.convertSeconds(1 / IOUtils.readDoubleFromInterfaceWarning(false, Interface
								.getInterfaceGui().getFramesPerSeconds().getText(), 1.0,
								"export images manager: "));

			} else {
				// With no frame rate given, one image is taken per simulated second.
				imageDt = SimulationTime.convertSeconds(1.0);
			}

			// set image dt equal to time step
			if (imageDt < NomadModel.model.simTime.getTimeStep())
				imageDt = NomadModel.model.simTime.getTimeStep();

			// Non-numeric text here throws NumberFormatException, which is caught below and makes
			// setup return false.
			imageScale = new Double(Interface.getInterfaceGui().getImageSizeFactor().getText()
					.trim());

			// Start and end times are filled pairwise, and initNextTimes consumes the first pair.
			InterfaceXML.getNextIntervalsFromTable(starts, ends);
			initNextTimes();
			this.canvas = Interface.getInterfaceGui().getSimulationWindow().getSimulationViewParent();
			imageType = InterfaceXML.initImageTypes();
			imageSuffix = InterfaceXML.getImageSuffix();

			return true;

		} catch (NumberFormatException Ne) { // Ne: Number Exception
			new NomadMessage(1)
					.open("ERROR: There is a problem with your Graphical Output parameters.\n\n"
							+ "if you want to export images then correct the problem and try again\n\n");
			return false;
		}

	}

	/**
	 * 
	 * @param outputFolder
	 *            The place to put the images when saved
	 */
	public void initRun(String outputFolder) {
		if (export) {

			// Image names are appended directly to this folder, so a separator is added here.
			this.outputFolder = outputFolder + File.separator;

		}
	}

	/**
	 * When the simulation run is finished the next times for export have to be
	 * set again
	 */
	public void resetNextTimes() {
		// With -1, initNextTimes starts the next run at the current clock when no start times are
		// listed.
		nextStartTime = -1;
	}

	/**
	 * A start already set (not -1) is kept when the list is empty. An end of 0, or no end, means
	 * the interval never closes.
	 */
	private void initNextTimes() {

		// nextStartTime
		if (!starts.isEmpty()) {
			nextStartTime = starts.get(0);
			starts.remove(0);
		} else if (nextStartTime == -1)
			nextStartTime = NomadModel.model.simTime.getCurrentTime();

		// endTime
		if (!ends.isEmpty()) {
			endTime = ends.get(0);

			// convert 0 to maximum value of the simulation clock
			if (endTime == 0)
				endTime = Integer.MAX_VALUE;

			ends.remove(0);

		} else
			endTime = Integer.MAX_VALUE;

	}

	/**
	 * Called when an interval has passed. It loads the next pair, or unticks the save-images
	 * option when no start times remain.
	 */
	private void setNextTimes() {

		// nextStartTime
		if (!starts.isEmpty()) {
			nextStartTime = starts.get(0);
			starts.remove(0);
		} else {
			nextStartTime = -1;
			Interface.getInterfaceGui().getSaveImages().setSelection(false);
		}
		// endTime
		if (!ends.isEmpty()) {
			endTime = ends.get(0);

			// convert 0 to maximum value of the simulation clock
			if (endTime == 0)
				endTime = Integer.MAX_VALUE;

			ends.remove(0);
		} else
			endTime = Integer.MIN_VALUE;

	}

	public void stopSimulation(int currentTime) {

		// endTime is reset to MAX_VALUE so a stale interval end cannot cut off the next run.
		this.export = false;
		this.nextStartTime = -1;
		this.endTime = Integer.MAX_VALUE;

	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	/**
	 * Executed in the GUI thread
	 */
	@Override
	public void run() {

		// nextStartTime is advanced by imageDt before saving, so images are at least imageDt
		// apart. For example, start 0 and imageDt 5 gives images at 0, 5, 10 when the steps land
		// on them.
		if (export && (currentTime >= nextStartTime)) {
			// if a time interval is finished start a new one.
			if (nextStartTime <= endTime) {
				// save the image
				nextStartTime += imageDt;
				saveImage(makeImage(canvas, imageScale),
						makeImageName(outputFolder, currentTime) + imageSuffix, imageType);

			} else {

				// freeze the view again once the export interval is over
				if (!Interface.getInterfaceGui().getFreezeView().getSelection()) {
			        Interface.getInterfaceGui().getFreezeView().setSelection(true);
			        Interface.getInterfaceGui().getFreezeView().notifyListeners(SWT.Selection, new Event());
				}
				setNextTimes();

			}

		}
	}

	public static String makeImageName(String outputFolder, int currentTime) {
		// The time is zero-padded to 10 digits so file names sort in time order. For example, 1234
		// gives "0000001234".
		return outputFolder + String.format("%010d",currentTime);
	}

	/**
	 * @param loader
	 * @param path
	 * @param type
	 */
	public static void saveImage(ImageLoader loader, String path, int type) {
		loader.save(path, type);
	}

	/**
	 * @param canvas
	 * @param scale
	 */
	public ImageLoader makeImage(Composite canvas, double scale) {
		// restore and focus the simulation window if it is minimized 
		if(Interface.getInterfaceGui().getSimulationWindow().getShell().getMinimized()){
			Interface.getInterfaceGui().getSimulationWindow().getShell().setMinimized(false);
			Interface.getInterfaceGui().getSimulationWindow().getShell().setActive();
		}
		
		// disable freezing view to avoid problems with images
		if (Interface.getInterfaceGui().getFreezeView().getSelection()) {
			Interface.getInterfaceGui().getFreezeView().setSelection(false);
	        Interface.getInterfaceGui().getFreezeView().notifyListeners(SWT.Selection, new Event());
	        
	        Interface.getInterfaceGui().getSimulationWindow().getShell().setActive();

		}
		
		// create an image of the simulation view
		int h = canvas.getBounds().height;
		int w = canvas.getBounds().width;
		org.eclipse.swt.graphics.Image image4scale = new org.eclipse.swt.graphics.Image(Interface
				.getInterfaceGui().getDisplay(), w, h);
		// copy the simulation view to this image
		GC gc = new GC(canvas);
		gc.copyArea(image4scale, 0, 0);

		ImageData scaledData;
		// Sizes are rounded. For example, a scale of 1.5 on 800x600 gives 1200x900.
		if (scale != 1.0) {
			scaledData = image4scale.getImageData().scaledTo((int) Math.round(scale * w),
					(int) Math.round(scale * h));
		} else {
			scaledData = image4scale.getImageData();
		}

		// The ImageData has already been taken from the image, so both OS resources can be
		// released before the loader is returned.
		image4scale.dispose();
		// build up an ImageLoader and store it
		gc.dispose();
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { scaledData };
		return loader;

	}

	public int getNextStartTime() {
		return nextStartTime;
	}

	public void setNextStartTime(int nextStartTime) {
		this.nextStartTime = nextStartTime;
	}

}
