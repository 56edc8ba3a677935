/*
 * Holds the simulator's global constants and mutable static state: project folder and file paths,
 * calibration selections, and the shared geometry precision model and factory. Loading a project
 * (initLoaded or setProjectNames with a folder) fills the path fields; readInputFiles then relies
 * on them to create missing folders and placeholder input files before handing off to
 * Serialization.readInput. unloadProject sets most of those paths back to null, so readInputFiles
 * must not run until a project is loaded again. The indicator and estimator methods map
 * configuration strings onto static fields of the calibration managers, and initJTS needs defaults
 * to be assigned before it is called.
 */
package nl.tudelft.pedestrians.parameters;

import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;

import nl.tudelft.pedestrians.calibration.CalibrateMacroManager;
import nl.tudelft.pedestrians.calibration.CalibrateMicroManager;
import nl.tudelft.pedestrians.calibration.CalibrationManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.input.DefaultsXML;
import nl.tudelft.pedestrians.input.Serialization;
import nl.tudelft.pedestrians.utils.NomadPrecisionModel;
import nl.tudelft.pedestrians.utils.SerializationUtils;

import org.apache.commons.io.FileUtils;

/**
 * Class for globally defined values.
 *
 */
public class NOMAD {
	public static final String COMMUTER = "commuter";
	public static final String MALE = "m";
	public static final String FEMALE = "f";
	public static final int PEDESTRIAN_CIRCLE_SIDES = 10;
	//Pedestrian State
	public static final int PED_ENTERING = 0;
	/**
	 * Each state code is paired with a one-letter string; PED_ERROR_S has no numeric code.
	 */
	public static final String PED_ENTERING_S = "E";
	public static final int PED_WALKING = 1;
	public static final String PED_WALKING_S = "W";
	public static final int PED_ACTIVITY = 2;
	public static final String PED_ACTIVITY_S = "A";
	public static final int PED_FORMATION = 3;
	public static final String PED_FORMATION_S = "F";
	public static final int PED_QUEIUNG = 4;
	public static final String PED_QUEIUNG_S = "Q";
	public static final int PED_SERVING = 5;
	public static final String PED_SERVING_S = "S";
	public static final String PED_ERROR_S = "ERROR";
	//Server Type
	public static final int SERVER_IS_SERVING = 0;
	public static final int SERVER_GATE_CLOSED = 1;
	public static final int SERVER_GATE_OPEN = 2;
	//Calibration Error
	public static final int ERROR_MICRO_ACCELERATION = 0;
	public static final int ERROR_MICRO_SPEED = 1;
	public static final int ERROR_MICRO_POSITION = 2;
	public static final int ERROR_MICRO_ACCELERATION_SPEED_POSITION = 3;
	public static final int ERROR_MICRO_ALL = 4;
	public static final int ERROR_MACRO_CAPACITY = 5;
	public static final int ERROR_MACRO_UK = 6;
	public static final int ERROR_MACRO_UQ = 7;
	public static final int ERROR_MACRO_QK = 8;
	public static final int ERROR_MACRO_ALL = 9;
	public static final int ERROR_TT = 10;
	//Calibration Estimators
	public static final int ESTIMATOR_MSE = 0;
	public static final int ESTIMATOR_MSRE = 1;
	public static final int ESTIMATOR_MAE = 2;
	public static final int ESTIMATOR_MARE = 3;
	//Flows
	public static final int FLOW_NARROW_BNECK = 0;
	public static final int FLOW_NARROW_BNECK_SYN = 1;	
	public static final int FLOW_WIDE_BNECK = 5;
	public static final int FLOW_WIDE_BNECK_SYN = 6;
	public static final int FLOW_BIDIRECTIONAL = 10;
	public static final int FLOW_BIDIRECTIONAL_SYN = 11;
	public static final int FLOW_UNIDIRECTIONAL = 15;
	public static final int FLOW_UNIDIRECTIONAL_SYN = 16;
	public static final int FLOW_CROSSING_2 = 20;
	public static final int FLOW_CROSSING_2_SYN = 21;
	public static final int FLOW_CROSSING_4 = 25;
	public static final int FLOW_CROSSING_4_SYN = 26;
	public static final int FLOW_TRAJ_A = 30;
	public static final int FLOW_TRAJ_B = 35;
	public static final int FLOW_TRAJ_C = 40;
	
	public static final int FLOW_DIRK_SINGLEPED = 50;
	public static final int FLOW_DIRK_BIDIRECTIONAL = 51;
	public static final int FLOW_DIRK_CROSSING = 52;
	
	public static final int FLOW_EVACUATION = 60;
	
	public static void initLoaded(File project){
		NOMAD.setProjectNames(project);
	}
	
	public static void unloadProject(){
		NOMAD.setProjectNames(null);
	}
	
	/**
	 * Matching ignores case, so "macro-uk" and "MACRO-UK" both set MACRO_INDICATOR to 6. A micro
	 * name changes only MICRO_INDICATOR and a macro name changes only MACRO_INDICATOR. An unknown
	 * string changes neither field, and a null argument throws NullPointerException on the first
	 * comparison.
	 */
	public static void initialiseIndicators(String indicator){
		if(indicator.compareToIgnoreCase("STATE-ACCELERATION") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_MICRO_ACCELERATION;
		}
		if(indicator.compareToIgnoreCase("STATE-SPEED") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_MICRO_SPEED;
		}
		if(indicator.compareToIgnoreCase("STATE-POSITION") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_MICRO_POSITION;
		}
		if(indicator.compareToIgnoreCase("STATE-ACCELERATION-SPEED-POSITION") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_MICRO_ACCELERATION_SPEED_POSITION;
		}
		if(indicator.compareToIgnoreCase("STATE-ALL") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_MICRO_ALL;
		}
		if(indicator.compareToIgnoreCase("STATE-NO") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = -1;
		}
		if(indicator.compareToIgnoreCase("TT") == 0){
			CalibrateMicroManager.MICRO_INDICATOR = ERROR_TT;
		}
		if(indicator.compareToIgnoreCase("MACRO-CAPACITY") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = ERROR_MACRO_CAPACITY;
		}
		if(indicator.compareToIgnoreCase("MACRO-UK") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = ERROR_MACRO_UK;
		}
		if(indicator.compareToIgnoreCase("MACRO-UQ") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = ERROR_MACRO_UQ;
		}
		if(indicator.compareToIgnoreCase("MACRO-QK") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = ERROR_MACRO_QK;
		}
		if(indicator.compareToIgnoreCase("MACRO-ALL") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = ERROR_MACRO_ALL;
		}
		if(indicator.compareToIgnoreCase("MACRO-NO") == 0){
			CalibrateMacroManager.MACRO_INDICATOR = -1;
		}
		// The printed value is MICRO_INDICATOR, even when a macro name was matched.
		System.out.println("indicator: " + indicator + "_" + CalibrateMicroManager.MICRO_INDICATOR);
	}
	
	/**
	 * Matching ignores case. An unrecognised name leaves ESTIMATOR as it was, so a previous
	 * setting stays in force.
	 */
	public static void initialiseEstimators(String estimator){
		if(estimator.compareToIgnoreCase("MSE") == 0){
			CalibrationManager.ESTIMATOR = ESTIMATOR_MSE;
		}
		if(estimator.compareToIgnoreCase("MSRE") == 0){
			CalibrationManager.ESTIMATOR = ESTIMATOR_MSRE;
		}
		if(estimator.compareToIgnoreCase("MAE") == 0){
			CalibrationManager.ESTIMATOR = ESTIMATOR_MAE;
		}
		if(estimator.compareToIgnoreCase("MARE") == 0){
			CalibrationManager.ESTIMATOR = ESTIMATOR_MARE;
		}
	}
	
	/**
	 * Matching ignores case, and the method returns -1 for any name not listed. For example,
	 * "traj_b" returns 35 and "TRAJ_D" returns -1.
	 */
	public static int getFlows(String arg){
		if(arg.compareToIgnoreCase("NARROW_BNECK") == 0){
			return NOMAD.FLOW_NARROW_BNECK;
		}
		if(arg.compareToIgnoreCase("NARROW_BNECK_SYN") == 0){
			return NOMAD.FLOW_NARROW_BNECK_SYN;
		}
		if(arg.compareToIgnoreCase("WIDE_BNECK") == 0){
			return NOMAD.FLOW_WIDE_BNECK;
		}
		if(arg.compareToIgnoreCase("WIDE_BNECK_SYN") == 0){
			return NOMAD.FLOW_WIDE_BNECK_SYN;
		}
		if(arg.compareToIgnoreCase("BIDIRECTIONAL") == 0){
			return NOMAD.FLOW_BIDIRECTIONAL;
		}
		if(arg.compareToIgnoreCase("BIDIRECTIONAL_SYN") == 0){
			return NOMAD.FLOW_BIDIRECTIONAL_SYN;
		}
		if(arg.compareToIgnoreCase("UNIDIRECTIONAL") == 0){
			return NOMAD.FLOW_UNIDIRECTIONAL;
		}
		if(arg.compareToIgnoreCase("UNIDIRECTIONAL_SYN") == 0){
			return NOMAD.FLOW_UNIDIRECTIONAL_SYN;
		}
		if(arg.compareToIgnoreCase("CROSSING_2") == 0){
			return NOMAD.FLOW_CROSSING_2;
		}
		if(arg.compareToIgnoreCase("CROSSING_2_SYN") == 0){
			return NOMAD.FLOW_CROSSING_2_SYN;
		}
		if(arg.compareToIgnoreCase("CROSSING_4") == 0){
			return NOMAD.FLOW_CROSSING_4;
		}
		if(arg.compareToIgnoreCase("CROSSING_4_SYN") == 0){
			return NOMAD.FLOW_CROSSING_4_SYN;
		}
		if(arg.compareToIgnoreCase("TRAJ_A") == 0){
			return NOMAD.FLOW_TRAJ_A;
		}
		if(arg.compareToIgnoreCase("TRAJ_B") == 0){
			return NOMAD.FLOW_TRAJ_B;
		}
		if(arg.compareToIgnoreCase("TRAJ_C") == 0){
			return NOMAD.FLOW_TRAJ_C;
		}
		if(arg.compareToIgnoreCase("DIRK_SINGLEPED") == 0){
			return NOMAD.FLOW_DIRK_SINGLEPED;
		}
		if(arg.compareToIgnoreCase("DIRK_BIDIRECTIONAL") == 0){
			return NOMAD.FLOW_DIRK_BIDIRECTIONAL;
		}
		if(arg.compareToIgnoreCase("DIRK_CROSSING") == 0){
			return NOMAD.FLOW_DIRK_CROSSING;
		}
		if(arg.compareToIgnoreCase("EVACUATION") == 0){
			return NOMAD.FLOW_EVACUATION;
		}
		return -1;		
	}
	
	
	//FOLDERS STUFF
	//Cannot be Changed
    public static final File APPLICATION_DIRECTORY = new File(System.getProperty("user.dir"));
    public static final File DEFAULT_PROJECT_DIRECTORY = new File(APPLICATION_DIRECTORY, "defaultProject");
    
    //Depending on the project
    public static File PROJECT_DIRECTORY = new File("");
    public static String PROJECT_NAME;

    public static File PROJECT_INPUT_FOLDER;
    public static File PROJECT_PRE_COMPUTED_DATA_FOLDER;
    public static String MODEL_PRECOMPUTED_PATH;
    public static File PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS;
    public static File PROJECT_OUTPUT_FOLDER;
	public static File PROJECT_SIMULATION_OUTPUT_FOLDER;

    public static String DEMAND_INPUT_FILE;
    public static String INFRASTRUCTURE_INPUT_FILE;
    public static String SIM_PARAMETERS_INPUT_FILE;
    public static String DEMAND_MANAGER_FILE;
    public static String ROUTES_FILE;
    public static String DEFAULT_INPUT_FILE;
    public static String INTERFACE_FILE;
    
    public static String PEDESTRIAN_LISTS_PREFIX;
    
    public static String DEFAULT_PRECOMPUTED_PATH;
    
    /**
     * These initial names are replaced by setProjectNames when a project loads.
     */
    public static String PEDESTRIAN_STATISTICS =  "PedestrianStatistics.dat";
    public static String PEDESTRIAN_TRAJECTORY = "PedestrianTrajectories_#.dat";
    public static String SIMULATION_STATISTICS = "SimulationStatistics.dat";
    public static String MAX_DENSITIES = "MaxDensities.dat";
    public static String INST_DENSITIES = "InstDensities.dat";
    public static String CUMULATIVE_FLOWS = "CumulativeFlows.dat";
    public static String MEAN_FLOWS = "MeanFlows.dat";
    public static String SIMULATION_VIEW;
    
    /**
     * Called with a project folder, sets every project path from it; called with null, clears the
     * project paths. Paths are joined with the platform's separator.
     */
    public static void setProjectNames(File dir) {  	
    	// File(parent, child) treats a child that starts with "/" as relative to parent. For
    	// example, a project at /home/u/P1 gives PROJECT_INPUT_FOLDER /home/u/P1/Input and
    	// DEMAND_INPUT_FILE /home/u/P1/Input/Demand.xml.
    	if (dir != null) {
    		PROJECT_DIRECTORY = dir;
            PROJECT_NAME = dir.getName();
            PROJECT_INPUT_FOLDER = new File(PROJECT_DIRECTORY, "/Input");
            PROJECT_PRE_COMPUTED_DATA_FOLDER = new File(PROJECT_DIRECTORY, "/PreComputedData");
            PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS = new File(PROJECT_DIRECTORY, "/PreComputedData/Demands");
            PROJECT_OUTPUT_FOLDER = new File(PROJECT_DIRECTORY, "/Output");
            DEMAND_INPUT_FILE = PROJECT_INPUT_FOLDER.toString() + File.separator + "Demand.xml";
            INFRASTRUCTURE_INPUT_FILE = PROJECT_INPUT_FOLDER.toString() + File.separator + "Infrastructure.xml";
            SIM_PARAMETERS_INPUT_FILE = PROJECT_INPUT_FOLDER.toString() + File.separator + "SimParameters.xml";
            DEFAULT_INPUT_FILE = PROJECT_INPUT_FOLDER.toString() + File.separator + "DefaultParameters.xml";
            INTERFACE_FILE = PROJECT_INPUT_FOLDER.toString() + File.separator + "InterfaceParameters.xml";
            ROUTES_FILE = PROJECT_PRE_COMPUTED_DATA_FOLDER.toString() + File.separator + "Routes.dat";
            DEMAND_MANAGER_FILE = PROJECT_PRE_COMPUTED_DATA_FOLDER.toString() + File.separator + "DemandManager.dat";
            // Only a prefix ending in "pedestrianLists_", not a complete file name.
            PEDESTRIAN_LISTS_PREFIX = PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS.toString() + File.separator + "pedestrianLists_";
            
            // On load, the statistics and trajectory names gain a leading separator and the
            // trajectory name drops its "_#.dat" ending, so they differ from the initial values
            // above. Unloading does not reset these, SIMULATION_VIEW,
            // PROJECT_SIMULATION_OUTPUT_FOLDER or MODEL_PRECOMPUTED_PATH.
            PEDESTRIAN_STATISTICS = File.separator + "PedestrianStatistics.dat";	
            PEDESTRIAN_TRAJECTORY = File.separator + "PedestrianTrajectories";
            SIMULATION_STATISTICS = "SimulationStatistics.dat";
            MAX_DENSITIES = "MaxDensities.dat";
            INST_DENSITIES = "InstDensities.dat";
            CUMULATIVE_FLOWS = "CumulativeFlows.dat";
            MEAN_FLOWS = "MeanFlows.dat";
            SIMULATION_VIEW = File.separator + "SimulationView_";
            
		} else {
			// A null project directory leaves every derived path null, so readInputFiles and any
			// code that dereferences these fields would throw NullPointerException until a project
			// is loaded again.
			PROJECT_DIRECTORY = null;
			PROJECT_NAME = null;
			PROJECT_INPUT_FOLDER = null;			
			PROJECT_PRE_COMPUTED_DATA_FOLDER = null;
			PROJECT_PRE_COMPUTED_DATA_FOLDER_DEMANDS = null;
			PROJECT_OUTPUT_FOLDER = null;
			DEMAND_INPUT_FILE = null;
			INFRASTRUCTURE_INPUT_FILE = null;
			SIM_PARAMETERS_INPUT_FILE = null;
			DEFAULT_INPUT_FILE = null;
			INTERFACE_FILE = null;
			ROUTES_FILE = null;
			DEMAND_MANAGER_FILE = null;
			PEDESTRIAN_LISTS_PREFIX = null;
		}
                
    }
    
    /**
     * Requires a loaded project: PROJECT_INPUT_FOLDER is dereferenced at once. mkdir creates only
     * the last folder level, so the project directory itself must already exist. The Demands
     * subfolder is not created here.
     */
    public static boolean readInputFiles(){
    	if (!NOMAD.PROJECT_INPUT_FOLDER.exists()) {
    		NOMAD.PROJECT_INPUT_FOLDER.mkdir();
		}
    	
    	if (!NOMAD.PROJECT_OUTPUT_FOLDER.exists()){
    		NOMAD.PROJECT_OUTPUT_FOLDER.mkdir();
    	}
    	if (!NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER.exists()){
    		NOMAD.PROJECT_PRE_COMPUTED_DATA_FOLDER.mkdir();
    	}
    	
    	// Placeholders are written only for files that are missing, so existing inputs are never
    	// overwritten.
    	File demandFile = new File(DEMAND_INPUT_FILE);
		File infrastructureFile = new File(INFRASTRUCTURE_INPUT_FILE);
		File simParametersFile = new File(SIM_PARAMETERS_INPUT_FILE);
		File defaultParametersFile = new File(DEFAULT_INPUT_FILE);		
		File interfaceFile = new File(INTERFACE_FILE);
		
		// Each placeholder is written inside its own try block, so a RuntimeException for one file
		// is printed and the remaining files are still attempted.
		try {
			if (!interfaceFile.exists()) {
				// updateXML runs before serialisation so that the written interface file reflects
				// the GUI's current settings.
				Interface.getInterfaceGui().getInterfaceXML().updateXML();
				SerializationUtils.serializeSilentlyObjectJava(Interface.getInterfaceGui().getInterfaceXML(), interfaceFile);
			}
        } catch (RuntimeException e) {
			e.printStackTrace();
        }


		try {
			if (!demandFile.exists()) {
			    // The demand, infrastructure and simulation-parameter placeholders are written
			    // from null, while the default-parameters file gets a freshly built DefaultsXML.
			    SerializationUtils.serializeSilentlyObjectJava(null, demandFile);
			}
        } catch (RuntimeException e) {
			e.printStackTrace();
        }

		try {
			if (!infrastructureFile.exists()) {
			    SerializationUtils.serializeSilentlyObjectJava(null, infrastructureFile);
			}
        } catch (RuntimeException e) {
			e.printStackTrace();
        }

		try {
			if (!simParametersFile.exists()) {
			    SerializationUtils.serializeSilentlyObjectJava(null, simParametersFile);
			}
        } catch (RuntimeException e) {
			e.printStackTrace();
        }

		try {
			if (!defaultParametersFile.exists()) {
			    SerializationUtils.serializeSilentlyObjectJava(new DefaultsXML(), defaultParametersFile);
			}
        } catch (RuntimeException e) {
			e.printStackTrace();
        }

    	// The return value is whatever Serialization.readInput reports, after the folders and
    	// placeholder files above have been created.
    	return Serialization.readInput();
    }
    
    /**
     * Cleans the input folder of the given project directory.
     * 
     * @param fileDirectory the project directory
     * @throws IOException if the folder cannot be cleaned
     */
	public static void cleanNomadDirectory(final File fileDirectory) throws IOException {
        final File cleanDirectory = new File(fileDirectory, "/Input");
        // Empties the Input folder but keeps the folder itself. cleanDirectory is only called when
        // the folder exists.
        if (cleanDirectory.exists()) {
        	FileUtils.cleanDirectory(cleanDirectory);
        }
    }
    
    /**
     * Deletes CVS folders at six fixed places under the given directory, then empties Output. Each
     * step has its own try block, so an IOException is printed and the remaining steps still run.
     * The method never throws IOException to the caller.
     */
    public static void cleanDefaultDirectory(final File fileDirectory) {
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "/Input/CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "/PreComputedData/CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "/PreComputedData/Infrastructures/CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "/PreComputedData/Demands/CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileUtils.deleteDirectory(new File(fileDirectory, "/PreComputedData/Parameters/CVS"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			final File outputDirectory = new File(fileDirectory, "/Output");
			// Output is emptied rather than deleted, so the folder stays in place for later runs.
			if (outputDirectory.exists()) {
				FileUtils.cleanDirectory(outputDirectory);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public static void makeNewProject(File dir) {
    	// Creates only the named folder, one level deep, and ignores mkdir's result. Its Input,
    	// Output and PreComputedData folders are created later by readInputFiles.
    	dir.mkdir();
	}
    
    public static final String CONTACT_MAIL = "info@sim-project.example";
    public static final String CONTACT_WEBSITE = "www.sim-project.example";

    /*
     * USER DEFINED INPUT PARAMETERS
     */

    public static final String LEVEL_NAME_DEFAULT = "default";

    /**
     * Must be assigned before initJTS runs, because initJTS reads its NOMAD_PRECISION.
     */
    public static DefaultsXML defaults;
    
    public static NomadPrecisionModel PRECISION_MODEL;
    public static GeometryFactory GEOMETRY_FACTORY;
    /**
     * The frame intervals span 0 to 1000, with 100 as the starting value.
     */
    public static final int SIMULATION_TIME_PER_SECOND = 10000;
    public static final double DATA_DT = 60;
    public static final double IMAGE_DT = 1;
    public static final int MIN_FRAME_INTERVAL = 0;
    public static final int DEFAULT_FRAME_INTERVAL = 100;
    public static final int MAX_FRAME_INTERVAL = 1000;
    
    /**
     * Three mutually exclusive proximity codes, 0 to 2.
     */
    public static final int ISOLATED = 0;
    public static final int IN_RANGE = 1;
    public static final int IN_COLLISION = 2;
    
    /**
     * Route-choice codes 0 to 2. EVACUATION_CHOICE is separate from the FLOW_EVACUATION scenario
     * code.
     */
    public static final int GLOBAL_CHOICE=0;
    public static final int LOCAL_CHOICE=1;
    public static final int EVACUATION_CHOICE=2;
    
    public static final int WAITING_ACTIVITY=0;
    public static final int INTERNAL_ACTIVITY=1;
    public static final int SIMPLE_ACTIVITY=2;

    public static final float CONGESTION_FACTOR = 0.001f;
    public static final int MAXIMUM_WHILE_ITERATIONS = 10000;
    public static final int MINIMUM_ROUTE_CHOICE_ITERATIONS = 1000;
    /**
     * Colouring modes are numbered consecutively from 0 to 8.
     */
    public static final int COLOUR_PED_DEFAULT=0;
    public static final int COLOUR_PED_TYPE=1;
    public static final int COLOUR_PED_ACTIVITY=2;
    public static final int COLOUR_PED_DESTINATION=3;
    public static final int COLOUR_PED_PATTERN=4;
    public static final int COLOUR_PED_PRESSURE=5;
    public static final int COLOUR_PED_SPEED=6;
    public static final int COLOUR_PED_DESIRED_SPEED=7;
    public static final int COLOUR_PED_STRAYING_PRESSURE=8;
    
    /**
     * Command identifier strings, one for each action name.
     */
    public static final String NMD_NEW_PROJECT = "NewProject";
    public static final String NMD_OPEN_PROJECT = "OpenProject";
    public static final String NMD_CLOSE_PROJECT = "CloseProject";
    public static final String NMD_SAVE_PROJECT = "SaveProject";
    public static final String NMD_EXPORT_VIEW = "ExportView";
    public static final String NMD_IMPORT_NM6 = "ImportNm6";
    public static final String NMD_EXIT = "Exit";
    public static final String NMD_READ_INPUT = "ReadInput";
    public static final String NMD_COMPUTE_DEMAND = "ComputeDemand";
    public static final String NMD_COMPUTE_ROUTES = "ComputeRoutes";
    public static final String NMD_DRAW_INFRASTRUCTURE = "DrawInfrastructures";
    public static final String NMD_CLEAR_INFRASTRUCTURE = "ClearInfrastructures";
    public static final String NMD_IMPORT_BACKGROUND = "ImportBackground";
    public static final String NMD_CLEAR_BACKGROUND = "ClearBackground";
    public static final String NMD_RENDER_BACKGROUND = "RenderBackground";
    public static final String NMD_RUN_SIMULATION = "RunSimulation";
    public static final String NMD_RUN_ONE_STEP = "RunOneStep";
    public static final String NMD_PAUSE = "Pause";
    public static final String NMD_STOP = "Stop";
    public static final String NMD_FREEZE_VIEW = "FreezeView";
    public static final String NMD_OPEN_VIEW = "OpenView";
    public static final String NMD_MAXIMISE_SIMULATION = "MaximiseSimulation";
    public static final String NMD_MINIMISE_SIMULATION = "MinimiseSimulation";
    public static final String NMD_RESTORE_SIMULATION = "RestoreSimulation";
    public static final String NMD_FRAME_RATE = "FrameRate";

    public static final Boolean CLOCKWISE = true;
        
    public static final DateFormat df = DateFormat.getDateInstance();

    /**
     * Both fields are replaced together, and the factory is built on the new precision model, so
     * the model must be created first. Requires defaults to be non-null.
     */
    public static void initJTS() {
        PRECISION_MODEL = new NomadPrecisionModel(defaults.NOMAD_PRECISION);
        GEOMETRY_FACTORY = new GeometryFactory(PRECISION_MODEL);
    }
    
    /**
     * Same as initJTS but takes precision from the static DefaultsXML.PRECISION, so it works
     * before any project defaults are loaded.
     */
    public static void initJTS_StandingAlone() {
        PRECISION_MODEL = new NomadPrecisionModel(DefaultsXML.PRECISION);
        GEOMETRY_FACTORY = new GeometryFactory(PRECISION_MODEL);
    }
    
}
