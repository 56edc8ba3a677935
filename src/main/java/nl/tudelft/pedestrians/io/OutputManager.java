package nl.tudelft.pedestrians.io;

import java.io.File;
import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadDetector;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

import org.apache.commons.io.FileUtils;

/**
 * Manages all the outputs of the simulations results.
 * 
 */

public class OutputManager {

	private ExportPedStatisticsManager exportPedStatisticsManager;
	private ExportSimStatisticsManager exportSimStatisticsManager;
	private ExportPedTrajectoriesManager exportPedTrajectoriesManager;
	private ExportInstDensitiesManager exportInstDensitiesManager;
	private ExportMaxDensitiesManager exportMaxDensitiesManager;

	private CumulativeFlowsManager cumulativeFlowsManager;
	private ExportImagesManager expImagesManager;

	/**
	 * To collect pedestrians positions and generate specs.
	 */
	private PedestriansProbe pedestriansProbe = new PedestriansProbe();

	/**
	 * To collect pedestrians flows and generate specs.
	 */
	private FlowsProbe flowsProbe = new FlowsProbe();

	/**
	 * Manager to save route images
	 */
	private ExportRouteImageManager expRouteImageManager;

	/**
	 * Manager to save pedestrians trajectories on a detector area
	 */
	private ArrayList<DetectorsManager> detectorsManagers;
	
	/**
	 * The output item counter. 
	 */
	protected int outputCounter;

	private String outputFolder;
	private File outputFile;

	private boolean createdFolder;

	/**
	 * Establish if generate pedestrians statistics file
	 */
	private boolean pedStatistics;

	/**
	 * Establish if generate simulation statistics file
	 */
	private boolean simStatistics;

	/**
	 * Establish if generate pedestrians trajectories file
	 */
	private boolean pedTrajectories;

	/**
	 * Establish if generate max densities file
	 */
	private boolean maxDensities;

	/**
	 * Establish if generate instantaneous density file
	 */
	private boolean instDensities;

	/**
	 * Establish if generate cumulative flow distributions map
	 */
	private boolean cumulativeFlows;

	/**
	 * Establish if generate simulation images file
	 */
	private boolean simImages;

	/**
	 * Establish if generate a film from simulation images file
	 */
	private boolean makeFilm;

	private boolean pedStatisticsIsSet;
	private boolean simStatisticsIsSet;
	private boolean pedTrajectoriesIsSet;
	private boolean maxDensitiesIsSet;
	private boolean instDensitiesIsSet;
	private boolean simImagesIsSet;
	private boolean pedestrianProbeIsSet;


	/**
	 * boolean to check if we have detectors in the infrastructure file.
	 */
	private boolean detectors;
	private boolean detectorsIsSet;

	/**
	 * Cell size to collect instantaneous density and max density.
	 */
	private double dataCellSize;

	/**
	 * Time step of data collection
	 */
	private int dataDt;

	/**
	 * Time step of trajectories export
	 */
	private int trajectoryDt;

	public OutputManager() {
		
		this.exportPedStatisticsManager = new ExportPedStatisticsManager();
		this.exportPedTrajectoriesManager = new ExportPedTrajectoriesManager();
		this.exportSimStatisticsManager = new ExportSimStatisticsManager();
		this.expImagesManager = new ExportImagesManager();
		this.exportInstDensitiesManager = new ExportInstDensitiesManager();
		this.exportMaxDensitiesManager = new ExportMaxDensitiesManager();
		
		this.expRouteImageManager = new ExportRouteImageManager_2D();
		this.detectorsManagers = new ArrayList<DetectorsManager>(1);
		this.createdFolder = false;
	}

	/**
	 * It creates the output folder if the necessary conditions are complete. I.e 'setupNewSimulation' invoked.
	 * @param force
	 */
	public void makeOutputFolder(boolean force) {

		// The folder list is rescanned on every call, so numbering follows what is on disk rather
		// than an in-memory count.
		this.outputCounter = getOutputCounter();
		
		// We will export!
		if ((createdFolder == false)
				&& (force ||
						pedStatistics || simStatistics || pedTrajectories || maxDensities || instDensities || cumulativeFlows || simImages || makeFilm || detectors)) {

			// The new folder is numbered one above the highest existing one. With folders "1", "3"
			// and "tmp" present, the counter is 3 and the folder is "4".
			this.outputFolder = NOMAD.PROJECT_OUTPUT_FOLDER + File.separator
					+ this.outputCounter;
			this.outputCounter = this.outputCounter + 1;
			
			this.outputFolder = NOMAD.PROJECT_OUTPUT_FOLDER + File.separator
					+ this.outputCounter;
			this.outputFile = new File(this.outputFolder);
			// Make the output folder.
			if (this.outputFile.mkdirs()) {
				createdFolder = true;
			}
		}
	}
	
	/**
	 * It indicates the start of a new simulation in the model
	 */
	public void initRun() { 
		setupNewSimulation();
	}
	
	/**
	 * It indicates the continuation of a previous simulation
	 */
	public void continueRun() { 
		setupManagers();
	}

	public void setupNewSimulation() {

		// Clearing the flag lets the next makeOutputFolder create a new numbered folder.
		// continueRun skips this and keeps the current folder.
		this.createdFolder = false;

		setupManagers();

	}

	private void setupManagers() {

		this.pedStatistics = Interface.getInterfaceGui().getPedStatistics()
				.getSelection();
		this.simStatistics = Interface.getInterfaceGui()
				.getSimulationStatistics().getSelection();
		this.pedTrajectories = Interface.getInterfaceGui().getPedTrajectories()
				.getSelection();
		this.maxDensities = Interface.getInterfaceGui().getMaxDensities()
				.getSelection();
		this.instDensities = Interface.getInterfaceGui().getInstDensities()
				.getSelection();
		this.cumulativeFlows = Interface.getInterfaceGui().getCumulativeFlows()
				.getSelection();
		this.simImages = Interface.getInterfaceGui().getSaveImages()
				.getSelection();
		this.makeFilm = Interface.getInterfaceGui().getMakeFilm().getSelection();

		// Detector output is switched on here but never switched off in this method. Only
		// resetOutput clears the flag, so a continued run keeps detector export if it already had
		// it.
		if ((NomadModel.model.infrastructureXML != null) && (NomadModel.model.infrastructureXML.getDetectors().size() > 0)) {
			detectors = true;
		} 
		
		/** Calculations ***/
		
		/** Pedestrian statistics **/
		if (this.pedStatistics) {
			// Not running means a fresh start, so the manager is reset even if it was set up
			// before. While running (a continued run), it is set up only when no earlier setup
			// succeeded, so an existing setup is not repeated. The same pattern repeats for each
			// output below.
			if (!NomadModel.model.isRunning()) {
				// reset manager
				this.exportPedStatisticsManager.setupNewSimulation(this.outputFolder);
				this.pedStatisticsIsSet = true;
			} else {
				// check if not already set
				if (!this.pedStatisticsIsSet) {
					this.exportPedStatisticsManager.setupNewSimulation(this.outputFolder);
					this.pedStatisticsIsSet = true;
				}
			}
		}
		// Setup activation
		this.exportPedStatisticsManager.setExport(this.pedStatistics);

		/** Save Images **/
		if (this.simImages) {
			// Images are exported only when their own setup reports success. A failed setup leaves
			// export off even though the option is selected.
			if (this.expImagesManager.setupNewSimulation()) {
				// reset manager
				this.expImagesManager.setExport(true);
				this.simImagesIsSet = true;
			} else {
				this.expImagesManager.setExport(false);
			}
		} else {
			this.expImagesManager.setExport(false);
		}

		/** Trajectories **/
		if (this.pedTrajectories) {
			if (!NomadModel.model.isRunning()) {
				// reset manager
				if (updateTrajectoryDt()) {
					this.exportPedTrajectoriesManager.setupNewSimulation(this.outputFolder, this.trajectoryDt);
					this.pedTrajectoriesIsSet = true;
					this.exportPedTrajectoriesManager.setExport(true);
				} else {
					this.exportPedTrajectoriesManager.setExport(false);
				}
			} else {
				// check if not already set
				if (updateTrajectoryDt()) {
					if (!this.pedTrajectoriesIsSet) {
						this.exportPedTrajectoriesManager.setupNewSimulation(this.outputFolder, this.trajectoryDt);
						this.pedTrajectoriesIsSet = true;
					}
					if (this.pedTrajectoriesIsSet) {
						this.exportPedTrajectoriesManager.setExport(true);
					} else {
						this.exportPedTrajectoriesManager.setExport(false);
					}
				}
			}
		} else {
			this.exportPedTrajectoriesManager.setExport(false);
		}

		/** Simulation statistics **/
		if (this.simStatistics) {
			if (!NomadModel.model.isRunning()) {
				if (updateDataDt()) {
					// reset manager
					this.exportSimStatisticsManager.setupNewSimulation(this.outputFolder, this.dataDt);
					this.simStatisticsIsSet = true;
					this.exportSimStatisticsManager.setExport(true);
				} else {
					this.exportSimStatisticsManager.setExport(false);
				}
			} else {
				// check if not already set
				if (updateDataDt()) {
					if (!this.simStatisticsIsSet) {
						this.exportSimStatisticsManager.setupNewSimulation(this.outputFolder, this.dataDt);
						this.simStatisticsIsSet = true;
						this.exportSimStatisticsManager.setExport(true);
					}
					if (this.simStatisticsIsSet) {
						this.exportSimStatisticsManager.setExport(true);
					} else {
						this.exportSimStatisticsManager.setExport(false);
					}
				}
			}
		} else {
			this.exportSimStatisticsManager.setExport(false);
		}

		/** Instantaneous density and Max density **/
		if (!this.instDensities && !this.maxDensities) {
			this.exportMaxDensitiesManager.setExport(false);
			this.exportInstDensitiesManager.setExport(false);
		} else {
			if (!NomadModel.model.isRunning()) { 
				// This short-circuits: when the cell size fails to parse, the data step is not
				// read and no second error message appears. Both density outputs share this one
				// probe, and they share dataDt with the simulation statistics.
				if (updateDataCellSize() && updateDataDt()) {
					// reset manager
					if (pedestriansProbe.setupNewSimulation(this.dataCellSize, this.dataDt)) {
						this.pedestrianProbeIsSet = true;
					} else {
						this.pedestrianProbeIsSet = false;
					}
				
					if (this.instDensities && this.pedestrianProbeIsSet) {
						this.exportInstDensitiesManager.setupNewSimulation(this.outputFolder, this.dataCellSize);
						this.instDensitiesIsSet = true;
						this.exportInstDensitiesManager.setExport(true);
					} else {
						this.exportInstDensitiesManager.setExport(false);
					}
					
					if (this.maxDensities && this.pedestrianProbeIsSet) {
						this.exportMaxDensitiesManager.setupNewSimulation(this.outputFolder, this.dataCellSize);
						this.maxDensitiesIsSet = true;
						this.exportMaxDensitiesManager.setExport(true);
					} else {
						this.exportMaxDensitiesManager.setExport(false);
					}
				} else {
					this.exportMaxDensitiesManager.setExport(false);
					this.exportInstDensitiesManager.setExport(false);
				}
			} 
			else { // simulation is running
				// check if not already set
				if (!this.pedestrianProbeIsSet) {
					if (updateDataCellSize() && updateDataDt()) {
						// reset manager
						if (pedestriansProbe.setupNewSimulation(this.dataCellSize, this.dataDt)) {
							this.pedestrianProbeIsSet = true;
						} else {
							this.pedestrianProbeIsSet = false;
						}
					}
				}
				
				if (this.instDensities) {
					if (this.pedestrianProbeIsSet && !this.instDensitiesIsSet) {
						this.exportInstDensitiesManager.setupNewSimulation(this.outputFolder, this.dataCellSize);
						this.instDensitiesIsSet = true;
					}
					if (this.instDensitiesIsSet) {
						this.exportInstDensitiesManager.setExport(true);
					} else {
						this.exportInstDensitiesManager.setExport(false);
					}
				} else {
					this.exportInstDensitiesManager.setExport(false);
				}
				
				if (this.maxDensities) {
					if (this.pedestrianProbeIsSet && !this.maxDensitiesIsSet) {
						this.exportMaxDensitiesManager.setupNewSimulation(this.outputFolder, this.dataCellSize);
						this.maxDensitiesIsSet = true;
					}
					if (this.maxDensitiesIsSet) {
						this.exportMaxDensitiesManager.setExport(true);
					} else {
						this.exportMaxDensitiesManager.setExport(false);
					}
				} else {
					this.exportMaxDensitiesManager.setExport(false);
				}
			}
		}

		/** Trajectory for each detector **/
		if (this.detectors) {
			// Detector managers are built only at a fresh start, one per detector, and appended to
			// the list. Only resetOutput replaces the list, so without a stopSimulation in
			// between, managers from the previous run would still be in it.
			if (!NomadModel.model.isRunning()) {
				// ok setup the managers from scratch
				for (NomadDetector detector : NomadModel.model.infrastructureXML
						.getDetectors()) {
					DetectorsManager manager = new DetectorsManager(detector);
					int detectorStep = getDetectorStep(detector);
					manager.setupNewSimulation(this.outputFolder, detectorStep);
					this.detectorsManagers.add(manager);
					this.detectorsIsSet = true;
					manager.setExport(true);
				}
			}
		}

		/** Check the status **/
		this.makeOutputFolder(false);

		/** Init Managers **/
		if (this.createdFolder == true) {
			// We will export!

			this.exportPedTrajectoriesManager.initRun(this.outputFolder);
			this.expImagesManager.initRun(this.outputFolder);
			this.exportSimStatisticsManager.initRun(this.outputFolder);
			this.exportPedStatisticsManager.initRun(this.outputFolder);
			this.exportInstDensitiesManager.initRun(this.outputFolder, this.dataCellSize);
			this.exportMaxDensitiesManager.initRun(this.outputFolder, this.dataCellSize);
			
			for (DetectorsManager detManager : this.detectorsManagers)
				detManager.initRun(this.outputFolder);
		}

	}

	/**
	 * Export step of the detector, never smaller than the simulation time step.
	 */
	private int getDetectorStep(NomadDetector detector) {
		// The detector's export step is converted from seconds and rounded to whole simulation
		// time units before the lower bound is applied.
		int round = Math.round(SimulationTime
				.convertSeconds(detector.getExportStep()));

		if (round < NomadModel.model.simTime.getTimeStep()) {
			round = NomadModel.model.simTime.getTimeStep();
		}
		return round;
	}

	private boolean updateDataCellSize() {
		try {
			// Emptiness is tested before trimming, so whitespace-only text is parsed, fails, and
			// shows the error instead of using the default. An empty field falls back to the
			// output cell size from the simulation parameters. Any number is accepted, including
			// zero or a negative value; only non-numeric text returns false.
			if (!Interface.getInterfaceGui().getDataCellSize().getText().isEmpty()) {
				this.dataCellSize = new Double(Interface.getInterfaceGui()
						.getDataCellSize().getText().trim());
			} else {
				this.dataCellSize = NomadModel.model.simParametersXML.getOutputParameters().getOutputCellSize();
			}
			return true;
		} catch (NumberFormatException e) {
			String message = "ERROR: There is a problem with "
					+ "your data cell size parameter: "
					+ Interface.getInterfaceGui().getDataCellSize().getText()
							.trim()
					+ "\n\nCorrect the problem and try again.\n\n";
			new NomadMessage(1).open(message);
			return false;
		}
	}

	private boolean updateTrajectoryDt() {
		try {
			// An empty field uses the default step. Otherwise the value is read in seconds,
			// converted to simulation time units and rounded. Whitespace-only text fails to parse,
			// as for the cell size.
			if (!Interface.getInterfaceGui().getTrajectoryDt().getText().isEmpty()) {
				this.trajectoryDt = Math
						.round((float) SimulationTime
								.convertSeconds(new Double(Interface
										.getInterfaceGui().getTrajectoryDt()
										.getText().trim())));
			} else {
				this.trajectoryDt = SimulationTime
						.convertSeconds(NOMAD.defaults.TRAJECT_DATA_STEP);
			}

			// A step shorter than one simulation time step is raised to it, so the exported
			// interval is at least one simulation step.
			if (this.trajectoryDt < NomadModel.model.simTime.getTimeStep()) {
				this.trajectoryDt = NomadModel.model.simTime.getTimeStep();
			}
			return true;
		} catch (NumberFormatException e) {
			String message = "ERROR: There is a problem "
					+ "with your trajectory step parameter: "
					+ Interface.getInterfaceGui().getTrajectoryDt().getText()
							.trim()
					+ "\n\nCorrect the problem and try again.\n\n";
			new NomadMessage(1).open(message);
			return false;
		}
	}

	/**
	 * Same rules as updateTrajectoryDt, with SIM_DATA_STEP as the default.
	 */
	private boolean updateDataDt() {
		try {
			if (!Interface.getInterfaceGui().getDataDt().getText().isEmpty()) {
				this.dataDt = Math.round((float) SimulationTime
						.convertSeconds(new Double(Interface.getInterfaceGui()
								.getDataDt().getText().trim())));
			} else {
				this.dataDt = SimulationTime
						.convertSeconds(NOMAD.defaults.SIM_DATA_STEP);
			}

			if (this.dataDt < NomadModel.model.simTime.getTimeStep()) {
				this.dataDt = NomadModel.model.simTime.getTimeStep();
			}

			return true;
		} catch (NumberFormatException e) {
			String message = "ERROR: There is a problem "
					+ "with your data collection step parameter: "
					+ Interface.getInterfaceGui().getDataDt().getText().trim()
					+ "\n\nCorrect the problem and try again.\n\n";
			new NomadMessage(1).open(message);
			return false;
		}
	}

	/**
	 * Finds the highest numbered output folder in the PROJECT_OUTPUT_FOLDER
	 * @return the highest folder number found (It could be 0)
	 */
	private int getOutputCounter() {
		// It will get the maximum number registered, including identifier of folders.
		int max = 0;
		// list() returns null when the output folder does not exist or is not a directory; the
		// result is then 0.
		if (NOMAD.PROJECT_OUTPUT_FOLDER.list() != null) {
			String[] list = NOMAD.PROJECT_OUTPUT_FOLDER.list();
			FileUtils.sizeOfDirectory(NOMAD.PROJECT_OUTPUT_FOLDER);
			if (list.length != 0) {
				for (int i = 0; i < list.length; i++) {
					try{
						// Names that are not integers are skipped. Negative numbers never exceed
						// the starting max of 0.
						int number = Integer.valueOf(list[i]);
						if (number > max){
							max = number;
						}
					}catch(NumberFormatException e){
						// We ignore the folder names that do not represent a number.
					}
				}
			}
		}
		return max;
	}

	/**
	 * 
	 * @param time
	 */
	public void step(int time) {

		// Only outputs whose selection flag is on are stepped. Images check isExport instead,
		// because their setup can fail while the option is selected.
		if (this.instDensities || this.maxDensities){
			this.pedestriansProbe.step(time);
		}					
		// Store data.
		if (this.simStatistics){
			this.exportSimStatisticsManager.step(time);
		}
		// Export the trajectories
		if (this.pedTrajectories){
			this.exportPedTrajectoriesManager.step(time);
		}
		// Export the image pictures
		if (this.expImagesManager.isExport()){
			this.expImagesManager.step(time);
		}
		// Detector trajectories
		for (DetectorsManager detManager : this.detectorsManagers){
			detManager.step(time);
		}

	}

	/**
	 * @param simulationTimer the time of the simulation. It must be the ending time, 
	 * 						unless User stop the Simulation. 
	 * @param reason The reason because the simulation is stopped.
	 */
	public void stopSimulation(int simulationTimer, String reason) {

		// The IsSet flags decide here, not the selections, so only outputs whose setup succeeded
		// in this run are stopped.
		if (pedStatisticsIsSet) {
			exportPedStatisticsManager.stopSimulation(simulationTimer);
		}
		if (simStatisticsIsSet) {
			exportSimStatisticsManager.stopSimulation(simulationTimer, reason);
		}
		if (simImagesIsSet) {
			expImagesManager.stopSimulation(simulationTimer);
		}
		if (pedTrajectoriesIsSet) {
			exportPedTrajectoriesManager.stopSimulation(simulationTimer);
		}
		if (instDensitiesIsSet) {
			exportInstDensitiesManager.stopSimulation(simulationTimer);
		}
		if (maxDensitiesIsSet) {
			exportMaxDensitiesManager.stopSimulation(simulationTimer);
		}
		if (this.pedestrianProbeIsSet) {
			this.pedestriansProbe.stopSimulation(simulationTimer);
		}
		if (this.detectorsIsSet) {
			for (DetectorsManager detManager : this.detectorsManagers){
				detManager.stopSimulation(simulationTimer);
			}
		}
		
		// All setup state is cleared so the next initRun starts from scratch. User selections are
		// kept.
		this.resetOutput(); 
	}

	/**
	 * the output parameters are reset. Do not affect the export type selections made by users in NOMAD interface.
	 */
	public void resetOutput() {
		// This creates a new list rather than clearing the old one, so a caller still holding the
		// list from getDetectorsManagers keeps the previous managers.
		this.detectorsManagers = new ArrayList<DetectorsManager>(1);
		createdFolder = false;

		pedStatisticsIsSet = false;
		simStatisticsIsSet = false;
		maxDensitiesIsSet = false;
		instDensitiesIsSet = false;
		pedTrajectoriesIsSet = false;
		simImagesIsSet = false;

		// dataCellSize stays 0 until updateDataCellSize runs again, which happens only when a
		// density output is selected. The density managers receive it in initRun either way.
		dataCellSize = 0;

		detectors = false;
		detectorsIsSet = false;
		this.pedestrianProbeIsSet = false;
	}

	/**
	 * It closes the writers of the output managers
	 */
	public void finalise() {
		// Writers of every manager are closed, whether or not it was set up in this run.
		this.exportPedStatisticsManager.closeWriters();
		this.exportSimStatisticsManager.closeWriters();
		this.exportInstDensitiesManager.closeWriters();
		this.exportMaxDensitiesManager.closeWriters();
		
		this.exportPedTrajectoriesManager.closeWriters();
		
		for (DetectorsManager detManager : this.detectorsManagers){
			detManager.closeWriters();
		}
	}

	private void displayDetectorsWarning(String detName) {
		String message = "WARNING:\n\n" + "The detector: "
				+ detName
				+ " presented errors and "
				+ "will not export the trajectories.\n"
				+ "Maybe there is something wrong "
				+ "with the project output folder.";
		new NomadMessage(8).open(message);
	}

	/**
	 * @return the pedStatisticsManager
	 */
	public ExportPedStatisticsManager getPedStatisticsManager() {
		return exportPedStatisticsManager;
	}




	/**
	 * @return the expImagesManager
	 */
	public ExportImagesManager getExpImagesManager() {
		return expImagesManager;
	}

	/**
	 * @return the instDensitiesManager
	 */
	public ExportInstDensitiesManager getInstDensitiesManager() {
		return exportInstDensitiesManager;
	}


	/**
	 * @return the maxDensitiesManager
	 */
	public ExportMaxDensitiesManager getMaxDensitiesManager() {
		return exportMaxDensitiesManager;
	}

	/**
	 * @return the flowsProbe
	 */
	public FlowsProbe getFlowsProbe() {
		return flowsProbe;
	}

	/**
	 * @return the pedestriansProbe
	 */
	public PedestriansProbe getPedestriansProbe() {
		return pedestriansProbe;
	}

	/**
	 * @return the cumulativeFlowsManager
	 */
	public CumulativeFlowsManager getCumulativeFlowsManager() {
		return cumulativeFlowsManager;
	}

	/**
	 * @return the expRouteImageManager
	 */
	public ExportRouteImageManager getExpRouteImageManager() {
		return expRouteImageManager;
	}

	/**
	 * @return the cumulativeFlows
	 */
	public boolean isCumulativeFlows() {
		return cumulativeFlows;
	}

	/**
	 * @param cumulativeFlows
	 *            the cumulativeFlows to set
	 */
	public void setCumulativeFlows(boolean cumulativeFlows) {
		this.cumulativeFlows = cumulativeFlows;
	}

	/**
	 * @return the instDensities
	 */
	public boolean isInstDensities() {
		return instDensities;
	}

	/**
	 * @param instDensities
	 *            the instDensities to set
	 */
	public void setInstDensities(boolean instDensities) {
		this.instDensities = instDensities;
	}

	/**
	 * @return the makeFilm
	 */
	public boolean isMakeFilm() {
		return makeFilm;
	}

	/**
	 * @param makeFilm
	 *            the makeFilm to set
	 */
	public void setMakeFilm(boolean makeFilm) {
		this.makeFilm = makeFilm;
	}

	/**
	 * @return the maxDensities
	 */
	public boolean isMaxDensities() {
		return maxDensities;
	}

	/**
	 * @param maxDensities
	 *            the maxDensities to set
	 */
	public void setMaxDensities(boolean maxDensities) {
		this.maxDensities = maxDensities;
	}

	/**
	 * @return the pedStatistics
	 */
	public boolean isPedStatistics() {
		return pedStatistics;
	}

	/**
	 * @param pedStatistics
	 *            the pedStatistics to set
	 */
	public void setPedStatistics(boolean pedStatistics) {
		this.pedStatistics = pedStatistics;
	}

	/**
	 * @return the simImages
	 */
	public boolean isSimImages() {
		return simImages;
	}

	/**
	 * @param simImages
	 *            the simImages to set
	 */
	public void setSimImages(boolean simImages) {
		this.simImages = simImages;
	}

	/**
	 * @return the detectorsManagers
	 */
	public ArrayList<DetectorsManager> getDetectorsManagers() {
		return detectorsManagers;
	}

	/**
	 * @return the createdFolder
	 */
	public boolean isCreatedFolder() {
		return createdFolder;
	}

	/**
	 * @param createdFolder
	 *            the createdFolder to set
	 */
	public void setCreatedFolder(boolean createdFolder) {
		this.createdFolder = createdFolder;
	}

	/**
	 * @return the outputFolder
	 */
	public String getOutputFolder() {
		return outputFolder;
	}

	/**
	 * @param outputFolder
	 *            the outputFolder to set
	 */
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	/**
	 * @return the pedTrajectories
	 */
	public boolean isPedTrajectories() {
		return pedTrajectories;
	}

	/**
	 * @param pedTrajectories
	 *            the pedTrajectories to set
	 */
	public void setPedTrajectories(boolean pedTrajectories) {
		this.pedTrajectories = pedTrajectories;
	}
	/**
	 * @return the exportPedTrajectoriesManager
	 */
	public ExportPedTrajectoriesManager getExportPedTrajectoriesManager() {
		return exportPedTrajectoriesManager;
	}
	
	
	/**
	 * @param exportPedTrajectoriesManager the exportPedTrajectoriesManager to set
	 */
	public void setExportPedTrajectoriesManager(
			ExportPedTrajectoriesManager exportPedTrajectoriesManager) {
		this.exportPedTrajectoriesManager = exportPedTrajectoriesManager;
	}
}
