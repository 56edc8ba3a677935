package nl.tudelft.pedestrians.main;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehavior;
import nl.tudelft.pedestrians.calibration.CalibrateMicroManager;
import nl.tudelft.pedestrians.calibration.CalibrateTravelTime;
import nl.tudelft.pedestrians.calibration.CalibrationManager;
import nl.tudelft.pedestrians.calibration.MovePedTrajectoriesManager;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.LevelHorizontal;
import nl.tudelft.pedestrians.io.nmd.ActionsNmdManager;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.MathUtils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Main entry of the Nomad application: creates the interface and offers the commands used to run Nmd projects and
 * calibrations.
 */
public class NomadMain implements Runnable {

	// ----------------------------------------------------------------------------------------------------
	// Attributes
	// ----------------------------------------------------------------------------------------------------

	public static NomadMain nomadMain; // static reference to the NomadMain object

	private Interface interfaceGui; // the Interface
	private Shell interfaceShell; // the main shell
	private Display display; // the display object for this thread
	private boolean isRunning; // current state of the GUI interface

	private double[][] returnArray; // array with output data of a Nomad run

	/** Output: The file with the simulated trajectories */
	private String outputTrajectoriesFile = "";
	/** Output: The file with the final statistics */
	private String outputStatisticsFile = "";
	private ArrayList<ArrayList<Double>> returnList; // return list

	private CalibrationManager calibrationManager;
	private NomadModel nomadModel;
	private NomadGraphics3dManager graphicEngine;

	private double[] parameters;
	private double endTime;

	private Thread threadT;

	private BufferedWriter logWriter; // a writer to handle output logging

	// ----------------------------------------------------------------------------------------------------
	// NomadMain methods
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Creates the NomadMain and initialises it
	 */
	public NomadMain() {
		initialise();
	}

	/**
	 * initialise
	 */
	public void initialise() {

		// Start log

		try {
			System.getenv();
			// The log goes to NomadLog.txt in the working directory. FileWriter without append
			// empties any log from an earlier start.
			makeWriter(System.getProperty("user.dir"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// define the NomadMain

		NomadMain.nomadMain = this;

		// define the display of the Tread

		display = Display.getDefault();

		// create the Interface

		System.out.println("\nmain: create the Interface");

		// create the Interface and keep track of its shell

		try {
			interfaceShell = new Shell(display);
			interfaceGui = new Interface(interfaceShell, 0);

			Interface.start(interfaceGui, this);

			// Create the return list where results of the simulation run are to be stored.

			returnList = new ArrayList<ArrayList<Double>>();
		} catch (Exception e) {
			e.printStackTrace();
			// If the interface cannot be built, the log is closed here and returnList stays null.
			closeWriter();
		}

	}

	/**
	 * Finalise
	 */
	public void finalise() { // finalise the application

		// restore the original input and output streams

		interfaceGui.restoreOriginalStreams();

		// finalise the Java 3D

		NomadGraphics3dManager.finalise();

		// finalise the output manager

		if (nomadModel != null) {
			nomadModel.getOutputManager().finalise();
		}

		// end of application

		System.out.println("\nmain: end of application\n");
	}

	/**
	 * Exit
	 */
	public void exit() {

		// After the exit actions, events keep being dispatched until the shell is disposed. Only
		// then does finalisation run.
		interfaceGui.exitActions();

		// wait until the interface is disposed

		while (!interfaceShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// finalise the application

		if (interfaceShell.isDisposed()) {
			finalise();
		}
	}

	/**
	 * getInterfaceGui
	 * 
	 * @return
	 */
	public Interface getInterfaceGui() {
		return interfaceGui;
	}

	/**
	 * getInterfaceShell
	 * 
	 * @return
	 */
	public Shell getInterfaceShell() {
		return interfaceShell;
	}

	/**
	 * getDisplay
	 * 
	 * @return
	 */
	public Display getDisplay() {
		return display;
	}

	@Override
	public void run() {
		// Clearing isRunning is what ends the waiting loops in importNmd and calibrate, so those
		// calls return only after run() is invoked.
		isRunning = false;
	}

	public static void main(String[] args) {

		NomadMain nomadMain = new NomadMain();// Create Nomad Main

		// the event loop for the main window (the Interface) that the user interacts with

		nomadMain.getInterfaceShell().open();
		// This is the GUI event loop. It sleeps while no events are pending and ends when the main
		// shell is disposed.
		while (!nomadMain.getInterfaceShell().isDisposed()) {
			if (!nomadMain.getDisplay().readAndDispatch())
				nomadMain.getDisplay().sleep();
		}

		// finalise the Nomad Main

		nomadMain.finalise();
		// The log is closed after finalise, so output written during finalisation still reaches
		// the writer.
		nomadMain.closeWriter();
	}

	/**
	 * getReturnList
	 * 
	 * @return
	 */
	public ArrayList<ArrayList<Double>> getReturnList() {
		return returnList;
	}

	/**
	 * getReturnArray
	 * 
	 * @return
	 */
	public double[][] getReturnArray() {
		return returnArray;
	}

	/**
	 * setReturnArray
	 * 
	 * @param returnArray
	 */
	public void setReturnArray(double[][] returnArray) {
		this.returnArray = returnArray;
	}

	/**
	 * setReturnList
	 * 
	 * @param returnList
	 */
	public void setReturnList(ArrayList<ArrayList<Double>> returnList) {
		this.returnList = returnList;
	}

	/**
	 * 
	 * Make a writer to a file
	 * 
	 * @param path Path to place the file (directory)
	 * @throws IOException
	 */
	private void makeWriter(String path) throws IOException {
		String separator = System.getProperty("file.separator");
		String fileName = "NomadLog.txt";

		String fullpath = path + separator + fileName;

		// create the dump file
		File file = new File(fullpath);

		FileWriter fil = new FileWriter(file);
		logWriter = new BufferedWriter(fil);
	}

	private void closeWriter() {
		try {
			if (logWriter != null) {
				logWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//
	// Commands executed outside the thread
	//

	/**
	 * 
	 * @param inputFile
	 * @param showGui
	 */
	public void startNmd(String inputFile, String showGui) {
		importNmd(inputFile, showGui);
	}

	/**
	 * initRun
	 */
	public void initRun() {
		ActionsNmdManager.freezeView("true");
		ActionsNmdManager.frameRate("max");
	}

	/**
	 * Actions to open a n NMD file
	 */
	public void importNmd(String fileName, String showGui) {

		// Several NomadMain instances share the static fields. Each command first points them at
		// this instance's model, manager, interface and engine.
		this.updateStaticReferences();

		isRunning = true;

		// The match ignores case, so "TRUE" also opens the shell. Any other text leaves it closed,
		// and a null string throws.
		if (showGui.compareToIgnoreCase("true") == 0) {
			interfaceShell.open();
		}

		boolean nomadDistribution = interfaceGui.importNmdActions(fileName);
		if (nomadDistribution) {
			interfaceGui.startNmdActions();
		} else {
			NomadMessage mess = new NomadMessage(8);
			mess.open("This Nomad distribution does not have the Nmd functionality.\n");
		}

		// This blocks until run() clears isRunning or the shell is disposed.
		while (interfaceShell.isDisposed() == false && isRunning) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// finalise the application
		if (interfaceShell.isDisposed()) {
			finalise();
		}
	}

	/**
	 * Initialisation for Calibration
	 * 
	 * @param indicators
	 * @param estimators
	 * @param nomadGui
	 */
	public void initialiseCalibration(String indicators, String estimators, String nomadGui, String initFreeSpeed) {

		// Indicators and estimators are initialised after the static references point to this
		// instance.
		this.updateStaticReferences();

		NOMAD.initialiseIndicators(indicators);
		NOMAD.initialiseEstimators(estimators);

		if (nomadGui.compareToIgnoreCase("true") == 0) {
			interfaceShell.open();
		}

		if (initFreeSpeed.compareToIgnoreCase("true") == 0) {
			MovePedTrajectoriesManager.initFreeSpeed = true;
		} else {
			MovePedTrajectoriesManager.initFreeSpeed = false;
		}

		// Calibration runs are silent and print no messages. NomadModel.resetStatic restores these
		// flags when a model is unloaded.
		NomadModel.isCalibration = true;
		NomadModel.isMessage = false;
		NomadModel.isSilent = true;

		ActionsNmdManager.freezeView("true");
		ActionsNmdManager.frameRate("max");
	}

	/**
	 * Set the id your would like to calibrate.
	 * 
	 * @param calibrationsIds array with id's
	 */
	public void setCalibrationsIds(int[] calibrationsIds) {
		nomadModel.calibrationManager.initIds(calibrationsIds);
	}

	/**
	 * Set the id your would like to calibrate and the free speeds.
	 * 
	 * @param calibrationsIds  array with id's
	 * @param calibrationsFSP array with FreeSpeeds
	 */
	public void setCalibrationsIds(int[] calibrationsIds, double[] calibrationsFSP) {
		nomadModel.calibrationManager.initIds(calibrationsIds);
		nomadModel.calibrationManager.initFreeSpeeds(calibrationsFSP);
	}

	public double getFreeSpeedPerId(int id) {
		// The free speeds follow the order of the recorded ids; an id that was not read throws.
		return nomadModel.calibrationManager.getPedTrajectories().getFreeSpeedsPerId().get(nomadModel.calibrationManager.getidIndex(id));
	}

	/**
	 * setCalibrationsErrorCalculationGeometry
	 * 
	 * @param errorCalculationGeometryCoordinates
	 */
	public void setCalibrationsErrorCalculationGeometry(double[] errorCalculationGeometryCoordinates) {
		// A null array leaves the current error calculation geometry unchanged.
		if (errorCalculationGeometryCoordinates != null) {
			Coordinate[] coordinates = GeometryUtils.createCoordinatesArray2D(errorCalculationGeometryCoordinates);
			nomadModel.calibrationManager.setErrorCalculationGeometry(coordinates);
		}
	}

	/**
	 * Sets a reset time
	 * 
	 * @param resetTime Time to reset
	 */
	public void setResetTime(double resetTime) {
		((CalibrateMicroManager) nomadModel.calibrationManager).setResetTime(resetTime);
	}

	/**
	 * Actions to run calibration
	 */
	public double[][] calibrate(String fileName, double[] parameters, int estimateValidate) {

		/*
		 *  modify parameters
		 */

		// round the parameters to four decimal places

		this.updateStaticReferences();

		MathUtils.round4Decimals(parameters);

		// The rounded parameters are published statically for the calibration managers.
		CalibrationManager.parameters = parameters;

		/*
		 *  Set calibration/validation bolean
		 */

		if (estimateValidate == 1) {
			// Only 1 switches validation on. Any other value switches it off for an estimation run.
			calibrationManager.setValidation(true);
		} else if (calibrationManager != null) {
			calibrationManager.setValidation(false);
		}

		/*
		 * Run the model
		 */

		isRunning = true;

		boolean nomadDistribution = interfaceGui.importNmdActions(fileName);
		if (nomadDistribution) {
			interfaceGui.startNmdActions();
		} else {
			NomadMessage mess = new NomadMessage(8);
			mess.open("This Nomad distribution does not have the Nmd functionality.\n");
		}

		// Unlike importNmd, this loop waits only on isRunning, so it returns only once run() has
		// been invoked.
		while (isRunning) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// finalise the application
		if (interfaceShell.isDisposed()) {
			finalise();
		}

		// returnList is filled while the run executes and is converted to an array only after the
		// loop has ended.
		returnArray = CollectionUtils.makeDoubleArrayArray(returnList);
		return returnArray;
	}

	/**
	 * Calculate the new pedestrian state
	 */
	public double[] getPedState(
		double[] parameters,
		double pedX,
		double pedY,
		double pedVX,
		double pedVY,
		double[] idOthers,
		double[] othersX,
		double[] othersY,
		double[] othersVX,
		double[] othersVY,
		double deltaT,
		int destinationIndex) {

		/**
		 * update references
		 */

		this.updateStaticReferences();
		
		/**
		 * Initialise a virtual pedestrian
		 */

		LevelHorizontal level = NomadModel.model.infrastructureXML.getHorizontalLevels().get(0);
		// This is a throwaway pedestrian built from the given state. It uses the first horizontal
		// level and the first pedestrian type, and it is never added to the model.
		Pedestrian pedestrian = new Pedestrian();

		pedestrian.setParameters(parameters);
		pedestrian.initialisePosition(new Coordinate(pedX, pedY, 0.0));
		pedestrian.setSpeed(new Vector3d(pedVX, pedVY, 0.0));

		pedestrian.setDesiredSpeed(new Vector3f());
		pedestrian.setLevel(level);

		pedestrian.initOtherSpeeds(pedestrian.getSpeed());

		// use the first pedestrian type

		pedestrian.setType(NomadModel.model.demandXML.getPedestrianType(0));
		// parameters must hold at least four entries, because index 3 feeds the maximum speed.
		pedestrian.getType().setMaxSpeed(pedestrian.getType().calcMaxSpeed(pedestrian.getV0(), parameters[3]));

		// the pedestrian has a current and desired speed (in next time step)

		Pedestrian.updateDesiredSpeed(pedestrian, 0, destinationIndex);

		/**
		 * Get obstacles in the vicinity
		 */

		ArrayList obstacles = level.getPositionManager().getObstaclesDataInVicinity3D(pedX, pedY, 0.0);

		/**
		 * Get other agents in the vicinity
		 */

		ArrayList others = new ArrayList();
		// A null or empty othersX skips the neighbour lookup, and others stays empty. The other
		// arrays are read together with othersX.
		if (othersX != null && othersX.length > 0) {
			// the neighbours are taken to be of the pedestrian's own size
			double[] othersRadius = new double[othersX.length];
			Arrays.fill(othersRadius, pedestrian.getRadius());
			others = level.getPositionManager().getPedestriansDataInLevelVicinity(pedestrian, othersX, othersY, othersVX, othersVY, othersRadius);
		}

		/**
		 * Repulsive forces
		 */

		level.getWalkable().getWalkingBehaviour().move2DPedestrian(pedestrian, deltaT, true, others, obstacles);

		/**
		 * output the new location
		 */

		double[] newPedState = { pedestrian.getPosition().x, pedestrian.getPosition().y };

		// Only the new x and y are returned. The updated speed is dropped.
		return newPedState;
	}

	/**
	 * Every command that reaches the model through static lookups calls this first, so the statics
	 * always refer to this instance's objects.
	 */
	private void updateStaticReferences() {

		NomadMain.nomadMain = this;
		NomadModel.model = this.nomadModel;
		CalibrationManager.calibrationManager = this.calibrationManager;
		Interface.setInterfaceGui(this.interfaceGui);
		NomadGraphics3dManager.setEngine(this.graphicEngine);

	}

	/**
	 * Only the main and model references are refreshed here, not the calibration manager,
	 * interface or engine.
	 */
	public int getAmountOfPedestriansTP() {

		// update references
		NomadMain.nomadMain = this;
		NomadModel.model = this.nomadModel;

		return nomadModel.calibrationManager.getTotalPedestriansTP();
	}

	/**
	 * getRepulsionComponents
	 * 
	 * @return the repulsion components calculated by the walking behaviour
	 */
	public double[] getRepulsionComponents(
		double pedX,
		double pedY,
		double pedVX,
		double pedVY,
		double otherX,
		double otherY,
		double otherVX,
		double otherVY,
		double pedR,
		double otherR,
		double pedV0,
		double bodyWidth,
		double aV,
		double bV,
		double bWall,
		double[] xPolysCoor,
		double[] yPolysCoor,
		double[] xSidesCoor,
		double[] ySidesCoor,
		double gamma,
		double k) {

		double[] components = WalkingBehavior.getRepulsionComponents(
			pedX,
			pedY,
			pedVX,
			pedVY,
			otherX,
			otherY,
			otherVX,
			otherVY,
			pedR,
			otherR,
			pedV0,
			bodyWidth,
			aV, // A
			bV, // b
			bWall,
			xPolysCoor,
			yPolysCoor,
			xSidesCoor,
			ySidesCoor,
			gamma,
			k);

		return components;
	}

	public double[] getTravelTimes(double[] parameters, String scenario) {

		this.parameters = parameters;

		// The parameters are stored on this instance before the travel times are computed.
		ArrayList<Double> tt = CalibrateTravelTime.getTravelTimes(this, this.parameters, scenario);

		// convert to array

		double[] travelTimes = new double[tt.size()];

		// Unboxing throws if the list contains a null entry.
		for (int i = 0; i < travelTimes.length; i++) {
			travelTimes[i] = tt.get(i);
		}

		return travelTimes;
	}

	// ----------------------------------------------------------------------------------------------------
	// Setters and Getters
	// ----------------------------------------------------------------------------------------------------

	/**
	 * @return the outputTrajectoriesFile
	 */
	public String getOutputTrajectoriesFile() {
		return outputTrajectoriesFile;
	}

	
	/**
	 * Imports a Nm6 file into a Nmd project.
	 * 
	 * @param inputFile Nm6 file.
	 */
	public void importNm6(String inputFile) {

		// update references
		this.updateStaticReferences();
		
		// Import the Nm6
		ActionsNmdManager.importNm6(inputFile);
	}
	
	/**
	 * Creates a new project.
	 * 
	 * @param projectName name of the project.
	 */
	public void newProject(String projectName) {

		// update references
		this.updateStaticReferences();
		
		// Create the project
		ActionsNmdManager.newProject(projectName);
	}

	/**
	 * Exit Nomad
	 */
	public void exitNomad() {

		// update references

		this.updateStaticReferences();

		// set the frame rate to minimum
		ActionsNmdManager.frameRate("min");

		// Perform exit actions
		ActionsNmdManager.exit();
	}

	/**
	 * @param outputMovePedFile the outputTrajectoriesFile to set
	 */
	public void setOutputTrajectoriesFile(String outputMovePedFile) {

		// update references

		this.updateStaticReferences();

		this.outputTrajectoriesFile = outputMovePedFile;
	}

	/**
	 * @return the calibrationManager
	 */
	public CalibrationManager getCalibrationManager() {
		return calibrationManager;
	}

	/**
	 * @param calibrationManager the calibrationManager to set
	 */
	public void setCalibrationManager(CalibrationManager calibrationManager) {
		this.calibrationManager = calibrationManager;
	}

	/**
	 * @return the nomadModel
	 */
	public NomadModel getNomadModel() {
		return nomadModel;
	}

	/**
	 * @param nomadModel the nomadModel to set
	 */
	public void setNomadModel(NomadModel nomadModel) {
		this.nomadModel = nomadModel;
	}

	/**
	 * @return the graphicEngine
	 */
	public NomadGraphics3dManager getGraphicEngine() {
		return graphicEngine;
	}

	/**
	 * @param graphicEngine the graphicEngine to set
	 */
	public void setGraphicEngine(NomadGraphics3dManager graphicEngine) {
		this.graphicEngine = graphicEngine;
	}

	/**
	 * @return the threadT
	 */
	public Thread getThreadT() {
		return threadT;
	}

	/**
	 * @return outputStatisticsFile
	 */
	public String getOutputStatisticsFile() {

		// update references

		this.updateStaticReferences();

		return outputStatisticsFile;
	}

	/**
	 * @param outputStatisticsFile the outputStatisticsFile to set
	 */
	public void setOutputStatisticsFile(String outputStatisticsFile) {
		this.outputStatisticsFile = outputStatisticsFile;
	}

	/**
	 * @return the parameters
	 */
	public double[] getParameters() {
		return parameters;
	}

	/**
	 * @param parameters the parameters to set
	 */
	public void setParameters(double[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * Set the final end time for this model run
	 * 
	 * @param endTime
	 */
	public void setEndTime(double endTime) {
		this.endTime = endTime;
	}

	/**
	 * 
	 * @return the last end time of this model run.
	 */
	public double getEndTime() {
		return this.endTime;
	}

	/**
	 * Get the BufferedWriter for the log.
	 * 
	 * @return The BufferedWriter for the log.
	 */
	public BufferedWriter getLogWriter() {
		return logWriter;
	}

	/**
	 * Write a message to the log
	 * 
	 * @param message
	 */
	public void logWriterWrite(String message) {

		LogWriterWriteAction logWriterWriteAction = new LogWriterWriteAction(this.logWriter, message);
		// syncExec runs the write on the interface's UI thread and blocks the caller until it is
		// done, so log writes never overlap with UI work.
		Interface.getInterfaceGui().getDisplay().syncExec(logWriterWriteAction);

	}

	/**
	 * 
	 * Action to write a message to the log.
	 *
	 */
	public class LogWriterWriteAction implements Runnable {

		String message;
		private BufferedWriter logWriter; // a writer to handle output logging

		public LogWriterWriteAction(BufferedWriter logWriter, String message) {
			this.message = message;
			this.logWriter = logWriter;
		}

		@Override
		public void run() {
			try {
				// Each line is flushed, so it reaches the file even if closeWriter is never called.
				logWriter.write(message);
				logWriter.newLine();
				logWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

}
