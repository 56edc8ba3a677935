package nl.tudelft.pedestrians.calibration;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.ComparatorTrajectoryID;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectories;

/**
 * The abstract class for all the methods that uses the pTrajectory store in the pedTrajectories manager; all the other calibration manager extends this class.
 */
public abstract class CalibrationManager{
	/**
	 * comparator for ids
	 */
	public static ComparatorTrajectoryID idComparator=new ComparatorTrajectoryID();
	
	/**
	 * Key for the narrow bottleneck
	 */
	public static final String NARROW_BNECK="narrowBottleneck";


	/**
	 * Contract every calibration manager implements; the static calibrationManager dispatches to
	 * it.
	 */
	public abstract void initialise(); 


	public abstract void setupNewSimulation();

	public abstract void initRun();

	/**
	 * Intentionally empty.
	 */
	public static void initLoaded(){}

	public abstract void step(double time);

	public abstract boolean finished();

	public abstract boolean isInUse();

	public abstract ArrayList<Pedestrian> getPedestriansTPInSimulation();

	public abstract void stopSimulation(double time);

	//sets the ids of the pedestrians to calibrate
	public abstract void initIds(int[] ids);

	public abstract int getidIndex(int id);

	/**
	 * Starts as an empty manager, so the field is non-null before makeCalibrationManager runs.
	 */
	public static CalibrationManager calibrationManager = new MovePedTrajectoriesManager();

	//offset applied to the pedestrian ids when exporting
	public static final int ID_OFFSET=0;

	//the calibration parameters
	public static double[] parameters;

	/**
	 * The estimator evaluates the distance between the real trajectory followed by the agents and the simulated one using a specific indicator
	 */
	public static int ESTIMATOR=-1;

	/**
	 * the file with the pedestrian trajectories
	 */
	protected String fileName;
	/**
	 * the geometry used for the calibration
	 */
	protected Coordinate[] geometry;
	/**
	 * The geometry used to delimit the geographical area where the errors should be calculated
	 */
	protected Coordinate[] errorCalculationGeometry;
	/**
	 * the experiment number
	 */
	protected int experiment=0;
	/**
	 * If create the pTrajectory files
	 */
	protected boolean isExport;
	/**
	 * CalibrateMicroManager always forces this to false in initRun.
	 */
	protected boolean isExportPedestriansTP;
	/**
	 * @see #calibrationManager
	 */
	protected boolean inUse;
	protected int totalPedestriansTP;
	/**
	 * @see #initFreeSpeeds(double[])
	 */
	protected double[] freeSpeeds;
	/**
	 * @see #initRadii(double[])
	 */
	protected double[] radii;
	protected PedTrajectories pedTrajectories;
	/**
	 * Set to true when the calibration manager exits a pedestrian from the simulation
	 * @see CalibrateMicroManager
	 */
	public boolean pedExited;
	/**
	 * Set true if the calibration demand has to run in validation mode. 
	 */
	protected boolean isValidation; 

	/**
	 * Keeps the caller's array itself, so later changes to it are visible here.
	 */
	public void initFreeSpeeds(double[] freeSpeeds) {
		this.freeSpeeds=freeSpeeds;
	}
	/**
	 * Set the pedestrian radii
	 * @param radii
	 */
	public void initRadii(double[] radii) {
		this.radii=radii;
	}

	/**
	 * Factory method for creating the calibration manager, according to the input type.
	 */
	public static void makeCalibrationManager(String section, ArrayList<String> values,String rawLine, ArrayList<String> keys, int counter) {
		// The "type" key defaults to "simple" and is matched ignoring case.
		String indicatorType=ReadNm6Parameters.readString("type", "simple", keys, values, section, rawLine);
		if(indicatorType.compareToIgnoreCase("simple")==0){
			calibrationManager=new MovePedTrajectoriesManager(section,values,rawLine,keys,counter);
		}else if(indicatorType.compareToIgnoreCase("micro")==0){
			calibrationManager=new CalibrateMicroManager(section,values,rawLine,keys,counter);
		}else if(indicatorType.compareToIgnoreCase("macro")==0){
			calibrationManager =new CalibrateMacroManager(section,values,rawLine,keys,counter);
		}else{
			// An unknown type gives an empty manager instead of failing.
			calibrationManager =new MovePedTrajectoriesManager();
		}
	}
	public static MovePedTrajectoriesManager makeEmptyManager() {return new MovePedTrajectoriesManager();}

	/**
	 * Intentionally empty.
	 */
	public static void closeProject(){
	}
	
	//from here is just the generic getter and setters
	
	public void setInUse(boolean b) {this.inUse=b;}
	public int getTotalPedestriansTP() {return this.totalPedestriansTP;}
	public PedTrajectories getPedTrajectories() {return this.pedTrajectories;}
	public Coordinate[] getErrorCalculationGeometry() {return errorCalculationGeometry;}
	public void setErrorCalculationGeometry(
			Coordinate[] errorCalculationGeometry) {
		this.errorCalculationGeometry = errorCalculationGeometry;
	}
	public boolean isValidation(){
		return this.isValidation;
	}
	public void setValidation(boolean b) {
		this.isValidation=b;
	}
}
