/*
 * Keeps a serializable snapshot of the GUI settings, grouped by tab, so they carry over between
 * sessions. Each tab class copies its fields into the widgets with updateInterface and copies
 * widget values back with updateXML, and most tab classes fill their fields from parsed parameter
 * lists with setFields. The outer updateInterface and updateXML pass that work to an
 * UpdateInterfaceManager, run synchronously on the SWT display thread. Image-tracking intervals
 * move between two tables and parallel start/end lists through getIntervalTime,
 * updateTableIntervals and getNextIntervalsFromTable, all bounded by the shared static
 * AMOUNT_OF_INTERVALS.
 */
package nl.tudelft.pedestrians.input;

import static nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters.readBooleanSilently;
import static nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters.readListOfIntegerListSilently;
import static nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters.readStringSilently;
import static nl.tudelft.pedestrians.main.SimulationTime.convertSeconds;
import static nl.tudelft.pedestrians.utils.CollectionUtils.orderListAndList_IntegerInteger;
import static nl.tudelft.pedestrians.utils.ConvertingUtils.convertSimTimeToTimeStringSeconds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import nl.tudelft.pedestrians.collection.Pair;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.IOUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * Used to store the content of the GUI. The xml file is used to set previous settings in the GUI
 * between sessions. Also it is used to save the images tracked if needed between sessions.
 * 
 */
public class InterfaceXML implements Serializable {

	/**
	 * Fixed so that saved snapshots stay readable while the serialized form of the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1902394448442741482L;

	/**
	 * Set in the constructor; deserialization skips constructors, so a loaded object keeps the
	 * version it was saved with.
	 */
	private String version;

	private DataOutputTab dataOutputTab = new DataOutputTab();

	private GraphicOutputTab graphicOutputTab = new GraphicOutputTab();

	private SimulationTab simulationTab = new SimulationTab();

	private PedestrianTab pedestrianTab = new PedestrianTab();

	private RouteChoiceTab routeChoiceTab = new RouteChoiceTab();
	
	private BackgroundImageTab backgroundImage = new BackgroundImageTab();

	/**
	 * Number of interval rows read or written in the start and end tables. Being static, it is not
	 * serialized, so initLoaded recomputes it from the live table after loading.
	 */
	public static int AMOUNT_OF_INTERVALS = 5;

	public InterfaceXML() {
		version = NomadVersion.getVERSION();
	}

	/**
	 * Update the interface
	 */
	public void updateInterface() {
		// The true flag is passed here and false in updateXML; syncExec blocks until the runnable
		// has finished on the display thread, so the widgets are updated when this method returns.
		UpdateInterfaceManager run = new UpdateInterfaceManager(true, this);
		Interface.getInterfaceGui().getDisplay().syncExec(run);
	}

	/**
	 * update the xml
	 */
	public void updateXML() {
		// run the updater in the main loop of the gui
		if (!Interface.getInterfaceGui().isDisposed()) {
			UpdateInterfaceManager run = new UpdateInterfaceManager(false, this);
			Interface.getInterfaceGui().getDisplay().syncExec(run);
		}
	}

	/**
	 * Must run after the model's infrastructure is loaded, because the background images look up
	 * their levels through NomadModel.model.
	 */
	public void initLoaded() {
		backgroundImage.initLoaded();
		// Keeps later interval loops within the rows that the start table actually has, since
		// Table.getItem rejects an index past the item count.
		AMOUNT_OF_INTERVALS = Interface.getInterfaceGui().getStartImagesIntervalsTable().getItemCount();
	}

	/**
	 * Contains the initial input of the Data Output tab
	 */

	public class DataOutputTab implements Serializable {

		private static final long serialVersionUID = -1080126893952353866L;

		private boolean pedStatistics;

		private String dataDt;

		private String trajectoriesDt;

		private boolean pedTrajectories;

		private boolean simulationStatistics;

		private String dataCellSize;

		private boolean maxDensities;

		private boolean instDensities;

		/**
		 * setSelection on an SWT button does not fire a Selection event, so each checkbox that is
		 * turned on is followed by notifyListeners to make dependent widgets react as if the user
		 * had clicked it.
		 */
		public void updateInterface() {
			// Pedestrian Statistics
			Interface.getInterfaceGui().getPedStatistics().setSelection(pedStatistics);
			if (pedStatistics) {
				Interface.getInterfaceGui().getPedStatistics().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getDataDt().setText(dataDt);
			Interface.getInterfaceGui().getTrajectoryDt().setText(trajectoriesDt);
			Interface.getInterfaceGui().getPedTrajectories().setSelection(pedTrajectories);
			if (pedTrajectories) {
				Interface.getInterfaceGui().getPedTrajectories().notifyListeners(SWT.Selection, new Event());
			}
			// Simulation Statistics
			Interface.getInterfaceGui().getSimulationStatistics().setSelection(simulationStatistics);
			if (simulationStatistics) {
				Interface.getInterfaceGui().getSimulationStatistics().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getDataCellSize().setText(dataCellSize);
			// Densities
			Interface.getInterfaceGui().getMaxDensities().setSelection(maxDensities);
			if (maxDensities) {
				Interface.getInterfaceGui().getMaxDensities().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getInstDensities().setSelection(instDensities);
			if (instDensities) {
				Interface.getInterfaceGui().getInstDensities().notifyListeners(SWT.Selection, new Event());
			}
		}

		/**
		 * Reverse of updateInterface: reads every widget of the tab back into the fields without
		 * firing any events.
		 */
		public void updateXML() {
			// Pedestrian Statistics
			pedStatistics = Interface.getInterfaceGui().getPedStatistics().getSelection();
			dataDt = Interface.getInterfaceGui().getDataDt().getText();
			trajectoriesDt = Interface.getInterfaceGui().getTrajectoryDt().getText();
			pedTrajectories = Interface.getInterfaceGui().getPedTrajectories().getSelection();
			// Simulation Statistics
			simulationStatistics = Interface.getInterfaceGui().getSimulationStatistics().getSelection();
			dataCellSize = Interface.getInterfaceGui().getDataCellSize().getText();
			// Densities
			maxDensities = Interface.getInterfaceGui().getMaxDensities().getSelection();
			instDensities = Interface.getInterfaceGui().getInstDensities().getSelection();
		}

		/**
		 * Reads each key from the two parameter lists under the two parent names; the second
		 * argument of each call is the field's current value.
		 */
		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2,
				ArrayList<String> list2) {
			pedStatistics = readBooleanSilently("PedestrianStatistics", pedStatistics, list2, list1, nameParent1,
					nameParent2);
			dataDt = readStringSilently("DataStep", dataDt, list2, list1, nameParent1, nameParent2);
			trajectoriesDt = readStringSilently("TrajectoryStep", trajectoriesDt, list2, list1, nameParent1,
					nameParent2);
			pedTrajectories = readBooleanSilently("PedestrianTrajectories", pedTrajectories, list2, list1, nameParent1,
					nameParent2);
			simulationStatistics = readBooleanSilently("SimulationStatistics", simulationStatistics, list2, list1,
					nameParent1, nameParent2);
			dataCellSize = readStringSilently("DataCellSize", dataCellSize, list2, list1, nameParent1, nameParent2);
			maxDensities = readBooleanSilently("MaximumDensities", maxDensities, list2, list1, nameParent1, nameParent2);
			instDensities = readBooleanSilently("InstantaneousDensities", instDensities, list2, list1, nameParent1,
					nameParent2);
		}

	}

	/**
	 * Contains the initial input of the Graphic output tab
	 */
	public class GraphicOutputTab implements Serializable {
		private static final long serialVersionUID = 6823857675319619524L;

		/**
		 * Forced to true by setFields whenever any interval is read.
		 */
		private boolean saveImages;
		/**
		 * Holds an SWT image constant such as SWT.IMAGE_PNG, not a name.
		 */
		private int imageType;
		private String imageSizeFactor;
		private String framesPerSeconds;
		/**
		 * Parallel with endImagesIntervals: entry i of each list forms one interval.
		 */
		private ArrayList<Integer> startImagesIntervals = new ArrayList<Integer>();
		private ArrayList<Integer> endImagesIntervals = new ArrayList<Integer>();

		public void updateInterface() {
			Interface.getInterfaceGui().getSaveImages().setSelection(saveImages);
			if (saveImages) {
				Interface.getInterfaceGui().getSaveImages().notifyListeners(SWT.Selection, new Event());
			}

			// Selects the matching image-type radio button before the text fields and tables are
			// filled.
			updateInterfaceImageType();
			Interface.getInterfaceGui().getImageSizeFactor().setText(imageSizeFactor);
			Interface.getInterfaceGui().getFramesPerSeconds().setText(framesPerSeconds);

			updateInterfaceImagesIntervals();
		}

		public void updateXML() {
			saveImages = Interface.getInterfaceGui().getSaveImages().getSelection();
			// Takes the constant of the selected radio button, not the stored imageType.
			imageType = initImageTypes();
			imageSizeFactor = Interface.getInterfaceGui().getImageSizeFactor().getText();
			framesPerSeconds = Interface.getInterfaceGui().getFramesPerSeconds().getText();

			// Rebuilds both interval lists from the tables, keeping only valid intervals that have
			// not yet started.
			getNextIntervalsFromTable(startImagesIntervals, endImagesIntervals);
		}

		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2,
				ArrayList<String> list2) {
			saveImages = readBooleanSilently("SaveImages", saveImages, list2, list1, nameParent1, nameParent2);
			// Unlike the other keys, the second argument is the literal "PNG"; the name read is
			// then mapped to an SWT constant.
			String name = readStringSilently("ImageType", "PNG", list2, list1, nameParent1, nameParent2);
			imageType = convertImageName(name);
			imageSizeFactor = readStringSilently("ImageSizeFactor", imageSizeFactor, list2, list1, nameParent1,
					nameParent2);
			framesPerSeconds = readStringSilently("FramesPerSeconds", framesPerSeconds, list2, list1, nameParent1,
					nameParent2);

			// Each inner list is one interval: element 0 is the start and element 1 the end, so
			// every inner list needs at least two entries and any extras are ignored.
			ArrayList<ArrayList<Integer>> list = readListOfIntegerListSilently("Intervals",
					new ArrayList<ArrayList<Integer>>(), list2, list1, nameParent1, nameParent2);
			startImagesIntervals = new ArrayList<Integer>();
			endImagesIntervals = new ArrayList<Integer>();
			for (int cont = 0; cont < list.size(); cont++) {
				startImagesIntervals.add(list.get(cont).get(0));
				endImagesIntervals.add(list.get(cont).get(1));
			}

			// Intervals given in the file switch image saving on and are converted in place with
			// convertSeconds; with no intervals, saveImages keeps the value read above.
			if (!startImagesIntervals.isEmpty() || !endImagesIntervals.isEmpty()) {
				saveImages = true;
				convertIntervalsToMillis(startImagesIntervals, endImagesIntervals);
			}
		}

		/**
		 * Translate the name of the type of image to its constant value
		 * 
		 * @param name
		 *            name of the type of image
		 * @return constant number of the type of image
		 */
		private int convertImageName(String name) {
			if (name.compareToIgnoreCase("PNG") == 0) {
				return SWT.IMAGE_PNG;
			}
			if (name.compareToIgnoreCase("JPG") == 0) {
				return SWT.IMAGE_JPEG;
			}
			if (name.compareToIgnoreCase("BMP") == 0) {
				return SWT.IMAGE_BMP;
			}
			if (name.compareToIgnoreCase("TIFF") == 0) {
				return SWT.IMAGE_TIFF;
			}
			return SWT.IMAGE_PNG;
		}

		/**
		 * Maps the stored constant back to its radio button; an unrecognised value selects PNG,
		 * the same fallback as convertImageName.
		 */
		private void updateInterfaceImageType() {
			switch (imageType) {
			case SWT.IMAGE_BMP:
				Interface.getInterfaceGui().setButtonSelection(Interface.getInterfaceGui().getBmp());
				break;
			case SWT.IMAGE_JPEG:
				Interface.getInterfaceGui().setButtonSelection(Interface.getInterfaceGui().getJpg());
				break;
			case SWT.IMAGE_PNG:
				Interface.getInterfaceGui().setButtonSelection(Interface.getInterfaceGui().getPng());
				break;
			case SWT.IMAGE_TIFF:
				Interface.getInterfaceGui().setButtonSelection(Interface.getInterfaceGui().getTif());
				break;
			default:
				Interface.getInterfaceGui().setButtonSelection(Interface.getInterfaceGui().getPng());
			}
		}

		/**
		 * Writes the start list into the start table and the end list into the end table, row by
		 * row.
		 */
		private void updateInterfaceImagesIntervals() {
			updateTableIntervals(Interface.getInterfaceGui().getStartImagesIntervalsTable(), startImagesIntervals);
			updateTableIntervals(Interface.getInterfaceGui().getEndImagesIntervalsTable(), endImagesIntervals);
		}

	}

	/**
	 * Obtain the initial run interval and end interval for the tracking
	 * 
	 * @param startImagesIntervals
	 *            where the init times will be saved
	 * @param endImagesIntervals
	 *            where the end times will be saved
	 */
	public static void getNextIntervalsFromTable(ArrayList<Integer> startImagesIntervals,
			ArrayList<Integer> endImagesIntervals) {
		Table startImagesIntervalsTable = Interface.getInterfaceGui().getStartImagesIntervalsTable();
		Table endImagesIntervalsTable = Interface.getInterfaceGui().getEndImagesIntervalsTable();

		startImagesIntervals.clear();
		endImagesIntervals.clear();

		// With no model loaded the current time counts as 0, so every valid row is kept.
		int currentTime = 0;
		if (NomadModel.model != null) {
			currentTime = NomadModel.model.simTime.getCurrentTime();
		}

		// Reads rows 0 to AMOUNT_OF_INTERVALS-1 of both tables; each table must have at least that
		// many items.
		for (int i = 0; i < AMOUNT_OF_INTERVALS; i++) {
			int current = getIntervalTime(startImagesIntervalsTable.getItem(i));
			int next = getIntervalTime(endImagesIntervalsTable.getItem(i));

			boolean dontAdd = false;

			// A row whose start is not before its end is skipped. Both cells blank give 0 and 0,
			// so empty rows never enter the lists.
			if (current >= next) {

				dontAdd = true;
			}
			
			if (dontAdd) {
				continue;
			}
			
			// Only intervals starting at or after the current simulation time are kept. For
			// example, at current time 100 a row from 50 to 200 is dropped and a row from 150 to
			// 300 is kept.
			if (current >= currentTime) {
				startImagesIntervals.add(current);
				endImagesIntervals.add(next);

			}
		}

		// Both lists are passed together, so start i and end i remain one interval after ordering.
		orderListAndList_IntegerInteger(startImagesIntervals, endImagesIntervals);
	}

	/**
	 * find the constant value of the type of image
	 * 
	 * @return the constant value type of image
	 */
	public static int initImageTypes() {
		// The buttons are tested in the order JPG, BMP, PNG, TIFF, and the first selected one
		// wins; with none selected the result is PNG.
		if (Interface.getInterfaceGui().getJpg().getSelection()) {
			return SWT.IMAGE_JPEG;
		}
		if (Interface.getInterfaceGui().getBmp().getSelection()) {
			return SWT.IMAGE_BMP;
		}
		if (Interface.getInterfaceGui().getPng().getSelection()) {
			return SWT.IMAGE_PNG;
		}
		if (Interface.getInterfaceGui().getTif().getSelection()) {
			return SWT.IMAGE_TIFF;
		}
		return SWT.IMAGE_PNG;
	}

	/**
	 * Follows the same button order and PNG fallback as initImageTypes, so the suffix matches the
	 * type chosen there; TIFF gives ".tif".
	 */
	public static String getImageSuffix() {
		if (Interface.getInterfaceGui().getJpg().getSelection()) {
			return ".jpg";
		}
		if (Interface.getInterfaceGui().getBmp().getSelection()) {
			return ".bmp";
		}
		if (Interface.getInterfaceGui().getPng().getSelection()) {
			return ".png";
		}
		if (Interface.getInterfaceGui().getTif().getSelection()) {
			return ".tif";
		}
		return ".png";
	}

	/**
	 * Gives the time in milliseconds of the time interval entered in the tracking images interval
	 * 
	 * @param item
	 *            table item containing the interval Time
	 * @return the time obtained
	 */
	public static int getIntervalTime(TableItem item) {

		int intervalTime = 0;

		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		// A blank or whitespace-only cell counts as zero for that unit; for example, only "2" in
		// the hours column gives convertHours(2).
		if (!item.getText(1).trim().isEmpty()) {
			days = SimulationTime.convertDays(new Integer(item.getText(1).trim()).intValue());
		}

		if (!item.getText(2).trim().isEmpty()) {
			hours = SimulationTime.convertHours(new Integer(item.getText(2).trim()).intValue());
		}

		if (!item.getText(3).trim().isEmpty()) {
			minutes = SimulationTime.convertMinutes(new Integer(item.getText(3).trim()).intValue());
		}

		if (!item.getText(4).trim().isEmpty()) {
			seconds = SimulationTime.convertSeconds(new Integer(item.getText(4).trim()).intValue());
		}

		intervalTime = days + hours + minutes + seconds;

		return intervalTime;
	}

	/**
	 * Shows the time interval in millis in the interval interface
	 * 
	 * @param table
	 *            where the times will appear
	 * @param intervals
	 *            value of the intervals in millis
	 */
	private static void updateTableIntervals(Table table, ArrayList<Integer> intervals) {
		String days = "";
		String hours = "";
		String minutes = "";
		String seconds = "";

		String time = "";

		int pos = 0;

		// Row i shows interval i, so the table needs at least intervals.size() items.
		for (int i = 0; i < intervals.size(); i++) {
			time = convertSimTimeToTimeStringSeconds(intervals.get(i));

			TableItem item = table.getItem(i);

			// Show the days, hours, minutes, seconds in the table
			pos = time.indexOf("days");
			if (pos >= 0) {
				// substring(0, pos - 1) drops the character just before the unit word, and the
				// rest is trimmed before parsing. Only the text after the word is kept, so the
				// next search starts past it. If the text reads "2 hours 5.6 minutes", hours gives
				// "2" and the rest is " 5.6 minutes", which rounds to "6".
				days = String.valueOf(Math.round(new Float(time.substring(0, pos - 1).trim())));
				time = time.substring(pos + 4, time.length());
				item.setText(1, days);
			} else {
				item.setText(1, "");
			}

			pos = time.indexOf("hours");
			if (pos >= 0) {
				hours = String.valueOf(Math.round(new Float(time.substring(0, pos - 1).trim())));
				time = time.substring(pos + 5, time.length());
				item.setText(2, hours);
			} else {
				item.setText(2, "");
			}

			pos = time.indexOf("minutes");
			if (pos >= 0) {
				minutes = String.valueOf(Math.round(new Float(time.substring(0, pos - 1).trim())));
				time = time.substring(pos + 7, time.length());
				item.setText(3, minutes);
			} else {
				item.setText(3, "");
			}

			pos = time.indexOf("seconds");
			if (pos >= 0) {
				// Seconds are the last unit, so the remaining text is not cut further.
				seconds = String.valueOf(Math.round(new Float(time.substring(0, pos - 1).trim())));
				item.setText(4, seconds);
			} else {
				item.setText(4, "");
			}

		}

		// Rows past the last interval, up to AMOUNT_OF_INTERVALS, get columns 1 to 4 cleared, so
		// values from an earlier, longer list do not remain.
		for (int i = intervals.size(); i < AMOUNT_OF_INTERVALS; i++) {
			TableItem item = table.getItem(i);
			for (int j = 1; j < 5; j++) {
				item.setText(j, "");
			}
		}
	}

	/**
	 * Replaces each value of both lists in place with convertSeconds of it. listOut must be at
	 * least as long as listIn, since it is indexed by listIn's positions.
	 */
	public static void convertIntervalsToMillis(ArrayList<Integer> listIn, ArrayList<Integer> listOut) {
		for (int i = 0; i < listIn.size(); i++) {
			listIn.set(i, convertSeconds(listIn.get(i)));
			listOut.set(i, convertSeconds(listOut.get(i)));
		}
	}

	/**
	 * Contains the initial input of the Simulation tab
	 */

	public class SimulationTab implements Serializable {
		private static final long serialVersionUID = 7216298105885062362L;

		private boolean useHybridManager;

		private String randomSeed;

		private String batchRuns;

		private boolean visualiseInfrastructures;

		/**
		 * Same pattern as the other tabs: the checkbox selection is set, then listeners are
		 * notified only when it is turned on.
		 */
		public void updateInterface() {
			Interface.getInterfaceGui().getUseVariableStep().setSelection(useHybridManager);
			if (useHybridManager) {
				Interface.getInterfaceGui().getUseVariableStep().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getRandomSeed().setText(randomSeed);
			Interface.getInterfaceGui().getBatchRuns().setText(batchRuns);
			Interface.getInterfaceGui().getVisualiseInfrastructures().setSelection(visualiseInfrastructures);
			if (visualiseInfrastructures) {
				Interface.getInterfaceGui().getVisualiseInfrastructures().notifyListeners(SWT.Selection, new Event());
			}
		}

		public void updateXML() {
			useHybridManager = Interface.getInterfaceGui().getUseVariableStep().getSelection();
			randomSeed = Interface.getInterfaceGui().getRandomSeed().getText();
			batchRuns = Interface.getInterfaceGui().getBatchRuns().getText();
			visualiseInfrastructures = Interface.getInterfaceGui().getVisualiseInfrastructures().getSelection();
		}

		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2,
				ArrayList<String> list2) {
			useHybridManager = readBooleanSilently("HybridManager", useHybridManager, list2, list1, nameParent1,
					nameParent2);
			randomSeed = readStringSilently("RandomSeed", randomSeed, list2, list1, nameParent1, nameParent2);
			batchRuns = readStringSilently("BatchRuns", batchRuns, list2, list1, nameParent1, nameParent2);
			visualiseInfrastructures = readBooleanSilently("VisualiseInfrastructures", visualiseInfrastructures, list2,
					list1, nameParent1, nameParent2);
		}

	}

	/**
	 * Contains the initial input of the Pedestrian tab
	 */

	public class PedestrianTab implements Serializable {
		private static final long serialVersionUID = 3915577560518981166L;

		private boolean changeColour;

		private int colourNameIndex;

		public void updateInterface() {
			Interface.getInterfaceGui().getChangeColour().setSelection(changeColour);
			if (changeColour) {
				Interface.getInterfaceGui().getChangeColour().notifyListeners(SWT.Selection, new Event());
			}
			// The stored index is passed to the GUI as is; setColourIndex produces it when loading
			// from parameters.
			Interface.getInterfaceGui().setPedestrianColour(colourNameIndex);
		}

		public void updateXML() {
			changeColour = Interface.getInterfaceGui().getChangeColour().getSelection();
			colourNameIndex = Interface.getInterfaceGui().getPedestrianColourIndex();
		}

		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2,
				ArrayList<String> list2) {
			changeColour = readBooleanSilently("ChangeColourActivities", changeColour, list2, list1, nameParent1,
					nameParent2);
			// A missing or unknown ColourName yields index 0, the same index as "default".
			String name = readStringSilently("ColourName", "default", list2, list1, nameParent1, nameParent2);
			colourNameIndex = setColourIndex(name);
		}

		/**
		 * Convert the given name to a colour index
		 * 
		 * @param name
		 *            the name used to identify the colour
		 */
		private int setColourIndex(String name) {
			if (name.compareToIgnoreCase("default") == 0) {
				return 0;
			}
			if (name.compareToIgnoreCase("pedestrianType") == 0) {
				return 1;
			}
			if (name.compareToIgnoreCase("activity") == 0) {
				return 2;
			}
			if (name.compareToIgnoreCase("destination") == 0) {
				return 3;
			}
			if (name.compareToIgnoreCase("pattern") == 0) {
				return 4;
			}
			if (name.compareToIgnoreCase("desiredSpeed") == 0) {
				return 7;
			}
			if (name.compareToIgnoreCase("pressure") == 0) {
				return 5;
			}
			if (name.compareToIgnoreCase("strayingPressure") == 0) {
				return 8;
			}
			return 0;
		}
	}

	/**
	 * Contains the initial input of the Route choice tab
	 */

	public class RouteChoiceTab implements Serializable {
		private static final long serialVersionUID = 1826590278178908962L;

		private boolean showCosts;

		private String errorOutputInterval;

		private boolean speedField;

		private boolean costSeed;

		/**
		 * Sets the error interval text between the checkboxes; each checkbox notifies its
		 * listeners only when selected.
		 */
		public void updateInterface() {
			Interface.getInterfaceGui().getShowCosts().setSelection(showCosts);
			if (showCosts) {
				Interface.getInterfaceGui().getShowCosts().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getErrorOutputInterval().setText(errorOutputInterval);
			Interface.getInterfaceGui().getSpeedField().setSelection(speedField);
			if (speedField) {
				Interface.getInterfaceGui().getSpeedField().notifyListeners(SWT.Selection, new Event());
			}
			Interface.getInterfaceGui().getCostSeed().setSelection(costSeed);
			if (costSeed) {
				Interface.getInterfaceGui().getCostSeed().notifyListeners(SWT.Selection, new Event());
			}
		}

		public void updateXML() {
			showCosts = Interface.getInterfaceGui().getShowCosts().getSelection();
			errorOutputInterval = Interface.getInterfaceGui().getErrorOutputInterval().getText();
			speedField = Interface.getInterfaceGui().getSpeedField().getSelection();
			costSeed = Interface.getInterfaceGui().getCostSeed().getSelection();
		}

		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2,
				ArrayList<String> list2) {
			showCosts = readBooleanSilently("ShowCosts", showCosts, list2, list1, nameParent1, nameParent2);
			errorOutputInterval = readStringSilently("ErrorInterval", errorOutputInterval, list2, list1, nameParent1,
					nameParent2);
			speedField = readBooleanSilently("ExportSpeedField", speedField, list2, list1, nameParent1, nameParent2);
			costSeed = readBooleanSilently("CostSeed", costSeed, list2, list1, nameParent1, nameParent2);
		}

	}

	/**
	 * Contains the initial input of the Background Image tab
	 */

	protected class BackgroundImageTab implements Serializable {

		private static final long serialVersionUID = -6574862501056032161L;

		/**
		 * Each Pair holds a level name in first and an image path in second; both are cast to
		 * String when used.
		 */
		private ArrayList<Pair> imagesName;

		private boolean isVisible;

		/**
		 * For each stored pair whose level exists in the loaded infrastructure, the path is
		 * resolved for the running OS. A path that resolves is imported only when isVisible is
		 * set; a path that does not resolve produces a warning dialog instead. Pairs whose level
		 * is missing are skipped without a message.
		 */
		public void initLoaded() {
			if (imagesName != null) {
				for (int cont = 0; cont < imagesName.size(); cont++) {
					// Dereferences NomadModel.model, so a model with its infrastructure must
					// already be loaded.
					NomadLevel level = NomadModel.model.infrastructureXML.getLevel((String) imagesName.get(cont).first);

					if (level != null) {

						String path = IOUtils.getOSPathName((String) imagesName.get(cont).second);

						if (path != null) {
							// Visibility is applied once per image whose path resolves, so if no
							// path resolves the manager's visibility is left untouched.
							Interface.getInterfaceGui().getBackGroundImagesManager().setVisible(isVisible);
							if (isVisible) {
								Interface.getInterfaceGui().getBackGroundImagesManager()
										.importLevelImage(level.getName(), path);
							}
						} else {
							// in case the file was not found send message
							// to user
							NomadMessage message = new NomadMessage(SWT.ICON_WARNING);
							message.open("The image: " + imagesName.get(cont).second + "\nfrom level: '"
									+ imagesName.get(cont).first + "' was not found.");
						}
					}
				}
			}
		}


		/**
		 * Copies the values of the manager's image map into a new list; if the manager returns no
		 * map, the previous list is kept. Visibility is read back in either case.
		 */
		public void updateXML() {
			if (Interface.getInterfaceGui().getBackGroundImagesManager().getImagesNames() != null) {
				Collection<Pair> values = Interface.getInterfaceGui().getBackGroundImagesManager().getImagesNames()
						.values();
				imagesName = new ArrayList<Pair>(values.size());

				for (Pair element : values) {
					imagesName.add(element);
				}
			}

			isVisible = Interface.getInterfaceGui().getBackGroundImagesManager().isVisible();
		}

		public boolean isVisible() {
			return isVisible;
		}

		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}
	}

	/**
	 * Contains the initial input of the Simulation Window tab
	 */

	public class SimulationWindowTab {
		private String sliderValue;

		public void updateInterface() {
		}

		public void updateXML() {
		}

		public void setFields(String nameParent1, ArrayList<String> list1, String nameParent2, ArrayList<String> list2) {
			// Reads the FPS key into sliderValue, passing its current value as the second argument
			// like the other setFields methods.
			sliderValue = readStringSilently("FPS", sliderValue, list2, list1, nameParent1, nameParent2);
		}

	}

	public DataOutputTab getDataOutputTab() {
		return dataOutputTab;
	}

	public BackgroundImageTab getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(BackgroundImageTab backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Not Object.finalize, so the garbage collector never calls it; it has to be called explicitly
	 * to store the snapshot through Serialization.
	 */
	public void finalise() {
		Serialization.serializeInterfaceParameters(this);
	}

	/**
	 * @return the graphicOutputTab
	 */
	public GraphicOutputTab getGraphicOutputTab() {
		return graphicOutputTab;
	}

	/**
	 * @return the simulationTab
	 */
	public SimulationTab getSimulationTab() {
		return simulationTab;
	}

	/**
	 * @return the pedestrianTab
	 */
	public PedestrianTab getPedestrianTab() {
		return pedestrianTab;
	}

	/**
	 * @return the routeChoiceTab
	 */
	public RouteChoiceTab getRouteChoiceTab() {
		return routeChoiceTab;
	}

}
