package nl.tudelft.pedestrians.calibration;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Collections;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.utils.GeometryUtils;

/**
 * Replays recorded trajectories one pedestrian at a time. Every resetTime seconds it records the
 * error between the simulated and recorded state, then puts the pedestrian back on the recorded
 * point.
 */
public class CalibrateMicroManager extends MovePedTrajectoriesManager {

	/**
	 * To reset the trajectory for each pedestrian to the one in the
	 * trajectory file
	 */
	//the time step to reset
	private static double RESET_TIME=0.02;
	//the indicator used for calibrating: 0 acceleration, 1 speed, 2 position, 3 lumped sum, 4 all three separately, 10 travel time
	public static int MICRO_INDICATOR=0;
	//counts the time passed since the last reset occurred
	private double resetTimeCounter;
	//current calibrated pedestrian
	protected Pedestrian currentPedestrian;
	//current Trajectory point
	private PedTrajectoryPoint currentTrajectory;
	//arraylist with ids to calibrate
	private ArrayList<Integer> idsToCalibrate;
	//arraylist with index in ids to calibrate
	private ArrayList<Integer> idIndexesToCalibrate;
	//support list for the list to calibrate
	private ArrayList<Integer> currentIdsToCalibrate=new ArrayList<Integer>(1);
	//support list for the list to calibrate 
	private ArrayList<Integer> currentIdIndexToCalibrate=new ArrayList<Integer>(1);
	//the trajectories for the current pedestrian
	private ArrayList<PedTrajectoryPoint> currentTrajectories;
	//the simulation time
	private double currentTime;
	//these list are used to remove the id of the calibrated pedestrian from the trajectoriesPerTime
	private ArrayList<PedTrajectoryPoint> previousRemovedTrajectories;
	/**
	 * previousRemovedTrajectories, previousRemovedIdIndexes and previousTimeIndexes are parallel
	 * lists: entry i of each describes the same removal and they are always appended together.
	 */
	private ArrayList<Integer> previousRemovedIdIndexes;
	private ArrayList<Integer> previousTimeIndexes;
	//the time after which the pedestrian is reset to the trajectory data
	private double resetTime;

	/**
	 * Container of the microscopic indicators of an agent: position, speed and acceleration.
	 */
	protected class MicroIndicators{

		protected Coordinate position;
		protected Vector3d speed;
		protected Vector3d acceleration;
		
		public MicroIndicators(Coordinate position, Vector3d speed, Vector3d acceleration) {
			 this.position=position;
			 this.speed=speed;
			 this.acceleration=acceleration;
		}
		public MicroIndicators(Pedestrian ped) {
			 this.position=ped.getPosition();
			 this.speed=ped.getSpeed();
			 this.acceleration=ped.getAcceleration();
		}
	}

	/**
	 * Constructor
	 * @param section
	 * @param values
	 * @param rawLine
	 * @param keys
	 * @param experiment
	 */
	public CalibrateMicroManager(String section,ArrayList<String> values,String rawLine, ArrayList<String> keys, int experiment) {
		super(section, values,rawLine, keys, experiment);
		// Falls back to RESET_TIME (0.02 s) when the key is absent.
		resetTime=ReadNm6Parameters.readDoubleSilently("resetTime", RESET_TIME, keys, values, section, rawLine);
		// MICRO_INDICATOR is static, so the last manager constructed decides the indicator for
		// every instance.
		MICRO_INDICATOR=ReadNm6Parameters.readIntegerSilently("indicator", 0, keys, values, section, rawLine);
	}

	@Override
	public void step(double time) {
		// The time argument is ignored; the model is stepped to currentTime, which
		// calibrationActions takes from the recorded point, so the simulation clock follows the
		// data.
		if (this.inUse){
			this.calibrationActions();
			super.step(currentTime);
		}
	}
	@Override
	public void setupNewSimulation() {
		// Does nothing unless this manager is in use.
		if (this.inUse){
			super.setupNewSimulation();
			NomadModel.model.simParametersXML.getRunTimePars().setSyncronized(true);
			NomadModel.model.demandManager.setSyncronised(true);
			NomadModel.model.simParametersXML.initRandomEngine();
		}
	}
	@Override
	public void initRun() {
		if (this.inUse){
			// Lists are rebuilt from the current* lists before each run, so pedestrians consumed
			// in a previous run are available again.
			this.initialiseLists();
			super.initRun();
			this.resetTimeCounter=0;
			this.initTrajectories();
			// Must stay false for this manager.
			this.isExportPedestriansTP=false; //should be false in this class
			// Must follow the indicator being read, because the number of return lists depends on
			// it.
			this.initialiseTheReturnArray();
		}
	}
	@Override
	protected void initialiseParameters() {
		super.initialiseParameters();
		this.initialiseLists();
	}
	/**
	 * Puts all the ids to calibrate in a non-sorted arrayList 
	 */
	private void initialiseLists(){
		// Copies, not aliases: addNewPedestrian consumes the working list while the current* lists
		// keep the full selection.
		this.idsToCalibrate=new ArrayList<Integer>(this.currentIdsToCalibrate.size());
		this.idsToCalibrate.addAll(this.currentIdsToCalibrate);
		this.idIndexesToCalibrate=new ArrayList<Integer>(this.currentIdsToCalibrate.size());
		this.idIndexesToCalibrate.addAll(this.currentIdIndexToCalibrate);
	}
	
	@Override
	public void initIds(int[] ids) {
		//initialise the arraylist
		this.currentIdsToCalibrate=new ArrayList<Integer>();
		this.currentIdIndexToCalibrate=new ArrayList<Integer>();
		
		// A negative first id selects every id in the trajectory file. An empty array throws here.
		if(ids[0]<0){
			//all the ids
			this.currentIdsToCalibrate.addAll(this.pedTrajectories.getIds());
			for (int i = 0; i < this.currentIdsToCalibrate.size(); i++) this.currentIdIndexToCalibrate.add(i);
		}else{
			for (int i = 0; i < ids.length ; i++) {
				// Binary search assumes getIds() is sorted ascending. Ids not found in the file
				// are skipped.
				int idIndex=Collections.binarySearch(this.pedTrajectories.getIds(), ids[i]);
				if(idIndex>=0){
					this.currentIdsToCalibrate.add(ids[i]);
					this.currentIdIndexToCalibrate.add(idIndex);
				}
			}
		}
		//minimise the vector
		this.currentIdsToCalibrate.trimToSize();
		this.currentIdIndexToCalibrate.trimToSize();
	}
	/**
	 * Defines the size of the arrayList containing the error evaluation, according to the indicator used
	 */
	private void initialiseTheReturnArray(){
		NomadMain.nomadMain.setReturnList(new ArrayList<>());
		// Indicator 4 gets three lists (0 acceleration, 1 speed, 2 position); every other
		// indicator writes only to list 0.
		switch (MICRO_INDICATOR) {
		case NOMAD.ERROR_MICRO_ALL:
			//add three arrayLists for three different types:acceleration, speed and positions
			NomadMain.nomadMain.getReturnList().add(new ArrayList<Double>());
			NomadMain.nomadMain.getReturnList().add(new ArrayList<Double>());
			NomadMain.nomadMain.getReturnList().add(new ArrayList<Double>());
			break;
		default:
			NomadMain.nomadMain.getReturnList().add(new ArrayList<Double>());
			break;
		}
	}
	/**
	 * Per-pedestrian state; the restore lists start empty for each pedestrian.
	 */
	private void initTrajectories(){
		this.currentTrajectories=new ArrayList<PedTrajectoryPoint>();
		this.previousRemovedTrajectories=new ArrayList<PedTrajectoryPoint>();
		this.previousRemovedIdIndexes=new ArrayList<Integer>();
		this.previousTimeIndexes=new ArrayList<Integer>();
	}
	/**
	 * Manages the actions to calibrate the model according to a microscopic indicator
	 */
	private void calibrationActions(){
		//initialising if the simulation has finished
		this.isFinished=false;
		//if the current pedestrian has a pedtrajectory set to finish because there are no more trajectories to compare
		if(this.isCalibrationFinished()){
			//if there is something else to calibrate
			if(this.exitCurrentPedestrian()){
				//add a new pedestrian from the list of ids to calibrate
				this.addNewPedestrian();
			}else{
				// No pedestrian left, so the run ends.
				this.isFinished=true;
			}
		}else{
			//continue moving
			this.moveCurrentPedestrian();
		}
	}
	/**
	 * Determines if the calibration of the current pedestrian is finished or not
	 * @return true if the calibration should stop
	 */
	private boolean isCalibrationFinished() {
		// An empty list also holds before the first pedestrian is added, so the first step loads
		// one.
		return (this.currentTrajectories.isEmpty());
	}
	/**
	 * Move the current pedestrian in the simulation
	 */
	private void moveCurrentPedestrian() {
		// Copied before currentTrajectory is overwritten; it supplies the previous position and
		// speed after the reset.
		PedTrajectoryPoint previousTrajectory=new PedTrajectoryPoint(this.currentTrajectory);
		this.currentTrajectory=this.currentTrajectories.remove(0);
		this.currentTime=this.currentTrajectory.getTime();
		// The error is taken before the reset, so it measures drift since the last reset. Example:
		// resetTime 0.02 and step 0.01 gives counter 0.01, then 0.02, then a reset, i.e. one reset
		// every two steps.
		if(resetTimeCounter>=this.resetTime){
			//check if the error must be computed using only the error geometry
			if(this.isCalculateError(this.currentTrajectory))this.calculateError(this.currentPedestrian, this.currentTrajectory);
			//the counter has reached the reset time. Move the pedestrian using the trajectory data. Calculate the error
			if(this.isExport)this.exportManager.step(currentTime, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
			this.movePedestrianTP(this.currentPedestrian, this.currentTrajectory);
			// The previous state comes from the data, so the pedestrian's history matches the
			// recording.
			this.currentPedestrian.setPreviousPosition(previousTrajectory.getX(), previousTrajectory.getY());
			this.currentPedestrian.setPreviousSpeed(previousTrajectory.getVx(), previousTrajectory.getVy());
			if(this.isExport){
				// The id is shifted only for export and restored right after.
				this.currentPedestrian.setPedId(this.currentPedestrian.getPedId()-ID_OFFSET);
				this.exportManager.step(currentTime, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
				this.currentPedestrian.setPedId(this.currentPedestrian.getPedId()+ID_OFFSET);
			}
			//reset the counter for the reset time 
			this.resetTimeCounter=NomadModel.model.simTime.getTimeStepSeconds();
		}else{
			//update the counter 
			this.resetTimeCounter+=NomadModel.model.simTime.getTimeStepSeconds();
		}
		//remove the current trajectory point
		this.removeCurrentTrajectory(this.currentPedestrian.getPedId(),this.currentTime);
	}
	@Override
	public boolean isCalculateError(PedTrajectoryPoint pedTrajectoryPoint) {
		return super.isCalculateError(pedTrajectoryPoint);
	}
	/**
	 * calculates the error between the generated trajectory and the original one, using the calibration indicator
	 * @param ped
	 * @param pedTrajectoryPoint
	 */
	private void calculateError(Pedestrian ped, PedTrajectoryPoint pedTrajectoryPoint){
		
		double dist,denominator;
		switch(MICRO_INDICATOR){
		case NOMAD.ERROR_MICRO_POSITION:
			//returns the error in position
			dist=GeometryUtils.distance2D(ped.getPosition().x,ped.getPosition().y,pedTrajectoryPoint.getX(),pedTrajectoryPoint.getY());
			// The position error is not normalised.
			denominator=1;
			//apply the estimator function
			dist=this.applyEstimator(dist, denominator);
			NomadMain.nomadMain.getReturnList().get(0).add(dist);
			break;
		case NOMAD.ERROR_MICRO_SPEED:
			//returns the error in speed and adds it to the return list
			dist=GeometryUtils.distance2D(ped.getSpeed().x,ped.getSpeed().y,pedTrajectoryPoint.getVx(),pedTrajectoryPoint.getVy());
			// Normalised by the recorded speed magnitude, floored at 0.0001 so a standing
			// pedestrian never gives a zero denominator.
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getVx(), pedTrajectoryPoint.getVy()));
			//apply the estimator function
			dist=this.applyEstimator(dist, denominator);
			NomadMain.nomadMain.getReturnList().get(0).add(dist);
			break;
		case NOMAD.ERROR_MICRO_ACCELERATION:
			//returns the error in acceleration and adds it to the return list
			dist=GeometryUtils.distance2D(ped.getAcceleration().x,ped.getAcceleration().y,pedTrajectoryPoint.getAx(),pedTrajectoryPoint.getAy());
			//to avoid zeros
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getAx(), pedTrajectoryPoint.getAy()));
			//apply the estimator function
			dist=this.applyEstimator(dist, denominator);
			NomadMain.nomadMain.getReturnList().get(0).add(dist);
			break;
		case NOMAD.ERROR_MICRO_ACCELERATION_SPEED_POSITION:
			//returns the sum of the three normalised errors and adds it to the return list
			dist=GeometryUtils.distance2D(ped.getAcceleration().x,ped.getAcceleration().y,pedTrajectoryPoint.getAx(),pedTrajectoryPoint.getAy());
			//to avoid zeros
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getAx(), pedTrajectoryPoint.getAy()));
			double acceleration=this.applyEstimator(dist, denominator);
			//
			dist=GeometryUtils.distance2D(ped.getSpeed().x,ped.getSpeed().y,pedTrajectoryPoint.getVx(),pedTrajectoryPoint.getVy());
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getVx(), pedTrajectoryPoint.getVy()));
			double speed=this.applyEstimator(dist, denominator);
			//
			dist=GeometryUtils.distance2D(ped.getPosition().x,ped.getPosition().y,pedTrajectoryPoint.getX(),pedTrajectoryPoint.getY());
			denominator=1;
			double position=this.applyEstimator(dist, denominator);
			// Indicator 3 adds the three estimated errors into one value per point.
			dist=acceleration+speed+position;
			NomadMain.nomadMain.getReturnList().get(0).add(dist);
			break;
		// Nothing is recorded per step; exitErrors records one value per pedestrian.
		case NOMAD.ERROR_TT:
			//the travel time error is computed in exitErrors
			break;
		default:
			//adds the acceleration, speed and position errors to three separate return lists
			dist=GeometryUtils.distance2D(ped.getAcceleration().x,ped.getAcceleration().y,pedTrajectoryPoint.getAx(),pedTrajectoryPoint.getAy());
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getAx(), pedTrajectoryPoint.getAy()));
			NomadMain.nomadMain.getReturnList().get(0).add(this.applyEstimator(dist, denominator));
			//
			dist=GeometryUtils.distance2D(ped.getSpeed().x,ped.getSpeed().y,pedTrajectoryPoint.getVx(),pedTrajectoryPoint.getVy());
			denominator=Math.max(0.0001, GeometryUtils.length(pedTrajectoryPoint.getVx(), pedTrajectoryPoint.getVy()));
			NomadMain.nomadMain.getReturnList().get(1).add(this.applyEstimator(dist, denominator));
			//
			dist=GeometryUtils.distance2D(ped.getPosition().x,ped.getPosition().y,pedTrajectoryPoint.getX(),pedTrajectoryPoint.getY());
			denominator=1;
			NomadMain.nomadMain.getReturnList().get(2).add(this.applyEstimator(dist, denominator));
			break;
		}
	}
	/**
	 * Remove the current trajectory
	 * @param pedId ID of the current trajectory
	 * @param time time of the current trajectory
	 */
	private void removeCurrentTrajectory(int pedId, double time){
		// Binary search assumes the times are sorted. If the time is missing, nothing is removed
		// and nothing is recorded for restoring.
		int indexMinEdge=Collections.binarySearch(this.pedTrajectories.getTimes(), time);
		//check if the time is present in the trajectories
		if(indexMinEdge>=0){
			//the index for the trajectories
			ArrayList<PedTrajectoryPoint> trajectories=this.pedTrajectories.getTrajectoriesPerTime().get(indexMinEdge);
			// Each per-time list must be sorted by id with idComparator and must contain the
			// current point.
			int transpId=Collections.binarySearch(trajectories, this.currentTrajectory, CalibrationManager.idComparator);
			this.previousRemovedTrajectories.add(trajectories.remove(transpId));
			this.previousRemovedIdIndexes.add(transpId);
			this.previousTimeIndexes.add(indexMinEdge);
		}
	}
	/**
	 * Restores the pedTrajectories manager as it was before
	 */
	private void restorePreviousTrajectories(){
		for (int i = 0; i < this.previousTimeIndexes.size(); i++) {
			// Each removal comes from a different time list, so its recorded index is still valid
			// when it is re-inserted.
			this.pedTrajectories.getTrajectoriesPerTime().get(this.previousTimeIndexes.get(i)).add(this.previousRemovedIdIndexes.get(i), this.previousRemovedTrajectories.get(i)) ;
		}
	}

	/**
	 * Add a new pedestrian to the simulation
	 */
	private void addNewPedestrian() {
		// With nothing left to calibrate, the call does nothing.
		if(!this.idsToCalibrate.isEmpty()){
			NomadMain.nomadMain.getReturnList().get(0).add(-1d);
			this.pedExited=false;
			this.initTrajectories();
			//take the next index to calibrate
			this.idsToCalibrate.remove(0);
			int currentIndexId=this.idIndexesToCalibrate.remove(0);
			this.currentTrajectories.clear();
			this.currentTrajectories.addAll(this.pedTrajectories.getTrajectoriesPerId().get(currentIndexId));
			// At least two points are needed: one to place the pedestrian, one to compare against.
			// Otherwise the list stays empty and the next step moves on to the next pedestrian.
			if(this.currentTrajectories.size()>=2){
				//get the first trajectory
				this.currentTrajectory=this.currentTrajectories.remove(0);
				//create the pedestrian
				this.currentPedestrian=this.makePedestrian(this.currentTrajectory, currentIndexId);
				this.currentPedestrian.setColour(NOMAD.defaults.COLOURS.GREY);
				//add to the simulation
				NomadModel.model.getPedestrianManager().addPedestrianToSimulation(this.currentPedestrian);
				//set up the simTime
				this.updateSimTime(this.currentTrajectory.getTime());
				this.currentTime=this.currentTrajectory.getTime();
				//remove the current trajectory
				this.removeCurrentTrajectory(this.currentPedestrian.getPedId(),this.currentTrajectory.getTime());
				//set the counter to counter the first movement
				this.resetTimeCounter=NomadModel.model.simTime.getTimeStepSeconds();
			}else{
				//clear the currentTrajectories and reset it
				this.currentTrajectories.clear();
			}
		}
	}

	/**
	 * Remove the current pedestrian from the simulation,restore the pedTrajectories manager as it was and compute the possible travel time error
	 * @return true if there is another pedestrian to calibrate
	 */
	private boolean exitCurrentPedestrian(){ 
		
		/*calculate the exit error if required*/
		if(this.currentPedestrian!=null){
			super.setupNewSimulation();
			// Travel time is recorded before the pedestrian leaves the simulation.
			this.currentPedestrian.setTimeLeaveSimulation(NomadModel.model.simTime.getCurrentTime());
			this.exitErrors(this.currentPedestrian);
			NomadModel.model.pedestriansManager.exitPedestrianFromSimulation(this.currentPedestrian,NomadModel.model.simTime.getCurrentTime());
			// Puts back every point removed for this pedestrian, so later pedestrians and later
			// runs see the full data.
			this.restorePreviousTrajectories();
			this.currentPedestrian=null;		
		}
		if(this.idsToCalibrate.size()>0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Calculates the error only at the exit of the pedestrian from the simulation such as the travel time
	 * @param ped current pedestrian just exited from the simulation
	 */
	private void exitErrors(Pedestrian ped){
		// Only indicator 10 records anything here: one travel time per pedestrian, converted from
		// simulation time.
		if(MICRO_INDICATOR==NOMAD.ERROR_TT){
			//calculate the travel time
			double travelTime=SimulationTime.convertSimTime((ped.getTimeLeaveSimulation()-ped.getTimeEnterSimulation()));
			NomadMain.nomadMain.getReturnList().get(0).add(travelTime);
		}
	}

	@Override
	public void stopSimulation(double time){
		if(isExport)this.exportManager.step(currentTime, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
		// The export manager is stopped even when export is off.
		this.exportManager.stopSimulation(currentTime, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
		super.stopSimulation(this.currentTime);
		// Released after the run; initRun and addNewPedestrian recreate them.
		this.currentTrajectories=null;
		this.previousRemovedTrajectories=null;
		this.previousRemovedIdIndexes=null;
		this.previousTimeIndexes=null;
		this.pedestriansTPInSimulation=null;
	}
	
	public double getResetTime() {
		return this.resetTime;
	}
	
	public void setResetTime(double microResetTime) {
		this.resetTime = microResetTime;
	}
	
	public ArrayList<Integer> getIdsToCalibrate(){
		return this.idsToCalibrate;
	}
	
	/**
	 * Replaced again from currentIdsToCalibrate on the next initRun.
	 */
	public void setIdsToCalibrate(ArrayList<Integer> idsToCalibrate){
		this.idsToCalibrate=idsToCalibrate;
	}
	
	public ArrayList<Integer> getCurrentIdIndexToCalibrate() {
		return currentIdIndexToCalibrate;
	}
	public void setCurrentIdIndexToCalibrate(
			ArrayList<Integer> currentIdIndexToCalibrate) {
		this.currentIdIndexToCalibrate = currentIdIndexToCalibrate;
	}
	@Override
	public boolean isValidation(){
		return this.isValidation;
	}
	@Override
	public void setValidation(boolean b) {
		this.isValidation=b;
	}
}
