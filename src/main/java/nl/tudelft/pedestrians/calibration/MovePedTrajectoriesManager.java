package nl.tudelft.pedestrians.calibration;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.activities.NomadActivity;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.demand.ActivityDemand;
import nl.tudelft.pedestrians.demand.DemandPattern;
import nl.tudelft.pedestrians.demand.OriginPattern;
import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.infrastructures.NomadOrigin;
import nl.tudelft.pedestrians.io.ExportCalibrationManager;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectories;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * The "simple" calibration manager: it replays the recorded pedestrian trajectories in the
 * simulation, while the simulated pedestrians walk among them. The replayed (TP) pedestrians are
 * kept out of the pedestrians manager; they only sit in the position cells, so the others feel
 * them. The micro and macro calibrators extend this class.
 */
public class MovePedTrajectoriesManager extends CalibrationManager {

	/**
	 * If true the free speed of a pedestrian made from the data is taken from the data
	 */
	public static boolean initFreeSpeed;

	/**
	 * Writes the calibration trajectories; opened in initRun when isExport is set
	 */
	protected ExportCalibrationManager exportManager = new ExportCalibrationManager();
	//set when the manager has nothing left to do in this run
	protected boolean isFinished;
	//congestion cut-off: the most pedestrians in the simulation
	protected int maxPedestrians;
	//congestion cut-off: the latest time in seconds
	protected double maxTime;
	//the replayed pedestrians now in the simulation
	protected ArrayList<Pedestrian> pedestriansTPInSimulation = new ArrayList<Pedestrian>();
	//index in pedTrajectories.getTimes() of the next time to replay
	private int timeIndex;

	/**
	 * The empty manager: not in use, it reads no file and touches no model.
	 */
	public MovePedTrajectoriesManager() {
	}

	/**
	 * Constructor for a line of the nm6 [pedTrajectories] section; reads the trajectories file.
	 * @param section the section tag
	 * @param values the values of the line
	 * @param rawLine the line as read
	 * @param keys the names of the values
	 * @param counter index of the line in the section
	 */
	public MovePedTrajectoriesManager(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter) {
		this.experiment = counter;
		this.fileName = ReadNm6Parameters.readString("fileName", "", keys, values, section, rawLine);
		double startTime = ReadNm6Parameters.readDoubleSilently("startTime", 0.0, keys, values, section, rawLine);
		double endTime = ReadNm6Parameters.readDoubleSilently("endTime", Double.MAX_VALUE, keys, values, section, rawLine);
		ArrayList<ArrayList<Double>> noPoints = new ArrayList<ArrayList<Double>>();
		this.geometry = makeRing(ReadNm6Parameters.readListOfDoubleListSilently("geometry_List", noPoints, keys, values, section, rawLine));
		this.errorCalculationGeometry = makeRing(ReadNm6Parameters.readListOfDoubleListSilently("errorCalculationGeometry_List", noPoints,
				keys, values, section, rawLine));
		this.isExport = ReadNm6Parameters.readBooleanSilently("isExport", false, keys, values, section, rawLine);
		this.isExportPedestriansTP = ReadNm6Parameters.readBooleanSilently("isExportPedestriansTP", false, keys, values, section, rawLine);
		this.maxPedestrians = ReadNm6Parameters.readIntegerSilently("maxPedestrians", Integer.MAX_VALUE, keys, values, section, rawLine);
		this.maxTime = ReadNm6Parameters.readDoubleSilently("maxTime", Double.MAX_VALUE, keys, values, section, rawLine);
		//read the trajectories
		this.pedTrajectories = new PedTrajectories();
		this.pedTrajectories.initialise(this.fileName, this.geometry, startTime, endTime, 0, 0);
		this.totalPedestriansTP = this.pedTrajectories.getIds().size();
		this.inUse = true;
	}

	/**
	 * Closed ring of the listed (x,y) points, or null for an empty list
	 */
	private static Coordinate[] makeRing(ArrayList<ArrayList<Double>> points) {
		if (points.isEmpty()) return null;
		Coordinate[] ring = new Coordinate[points.size() + 1];
		for (int i = 0; i < points.size(); i++) {
			ring[i] = new Coordinate(points.get(i).get(0), points.get(i).get(1), 0);
		}
		ring[points.size()] = ring[0];
		return ring;
	}

	/**
	 * Nothing to do: the trajectories are read by the constructor.
	 */
	@Override
	public void initialise() {
	}

	@Override
	public void setupNewSimulation() {
		// Also called by CalibrateMicroManager during a run, to start the replay over.
		if (this.inUse) {
			this.removePedestriansTP();
			this.timeIndex = 0;
			this.isFinished = false;
		}
	}

	@Override
	public void initRun() {
		if (this.inUse) {
			this.initialiseParameters();
			this.exportManager.setupNewSimulation(this.isExport, NomadModel.model.simTime.getTimeStepSeconds());
			this.exportManager.initRun(NOMAD.PROJECT_OUTPUT_FOLDER.toString());
		}
	}

	/**
	 * Gives every pedestrian type the calibration parameters, when set
	 */
	protected void initialiseParameters() {
		if (parameters != null) {
			for (PedestrianType type : NomadModel.model.demandXML.getPedestrianMap().values()) {
				type.setCalibrationParameters(parameters);
				// the radius and free speed bounds follow the new values only after initFields
				type.initFields();
			}
		}
	}

	/**
	 * Replays the recorded points up to the given time, then walks the simulated pedestrians.
	 * @param time the time in seconds
	 */
	@Override
	public void step(double time) {
		if (this.inUse) {
			ArrayList<Double> times = this.pedTrajectories.getTimes();
			while (this.timeIndex < times.size() && times.get(this.timeIndex) <= time) {
				for (PedTrajectoryPoint pedTrajectoryPoint : this.pedTrajectories.getTrajectoriesPerTime().get(this.timeIndex)) {
					this.replay(pedTrajectoryPoint);
				}
				this.timeIndex++;
			}
			if (this.isExport) {
				ArrayList<Pedestrian> pedestrians = new ArrayList<Pedestrian>(NomadModel.model.pedestriansManager.getPedestriansInSimulation());
				if (this.isExportPedestriansTP) pedestrians.addAll(this.pedestriansTPInSimulation);
				this.exportManager.step(time, pedestrians);
			}
			//walk the simulated pedestrians
			NomadModel.model.pedestriansManager.step(NomadModel.model.simTime.getCurrentTime());
			NomadModel.model.getActivityManager().step(NomadModel.model.simTime.getCurrentTime());
			// Never cleared here: CalibrateMicroManager clears it itself before calling this.
			if (this.timeIndex == times.size()) this.isFinished = true;
		}
	}

	/**
	 * Places the pedestrian of the point, or moves it there; it leaves at its last point.
	 */
	private void replay(PedTrajectoryPoint pedTrajectoryPoint) {
		int idIndex = this.getidIndex(pedTrajectoryPoint.getPedId());
		Pedestrian pedestrian = null;
		for (Pedestrian pedestrianTP : this.pedestriansTPInSimulation) {
			if (pedestrianTP.getPedId() == pedTrajectoryPoint.getPedId() + ID_OFFSET) pedestrian = pedestrianTP;
		}
		if (pedestrian == null) {
			pedestrian = this.makePedestrian(pedTrajectoryPoint, idIndex);
			pedestrian.setColour(NOMAD.defaults.COLOURS.PED_FROM_TRAJECTORY);
			NomadGraphics3dManager.addPedestrian(pedestrian);
			this.pedestriansTPInSimulation.add(pedestrian);
		} else {
			this.movePedestrianTP(pedestrian, pedTrajectoryPoint);
		}
		ArrayList<PedTrajectoryPoint> trajectory = this.pedTrajectories.getTrajectoriesPerId().get(idIndex);
		if (pedTrajectoryPoint == trajectory.get(trajectory.size() - 1)) {
			this.exitPedestrianTP(pedestrian);
			this.pedestriansTPInSimulation.remove(pedestrian);
		}
	}

	/**
	 * Takes a replayed pedestrian out of its destination, its position cell and the view
	 */
	private void exitPedestrianTP(Pedestrian pedestrian) {
		NomadModel.model.infrastructureXML.getDestination(pedestrian.getCurrentDestinationIndex()).decreasePedestrianCounter();
		NomadModel.model.infrastructureManager.removePedestrian(pedestrian);
		NomadGraphics3dManager.removePedestrian(pedestrian);
	}

	/**
	 * Takes all the replayed pedestrians out of the simulation
	 */
	private void removePedestriansTP() {
		// CalibrateMicroManager sets the list to null when it stops.
		if (this.pedestriansTPInSimulation != null) {
			for (Pedestrian pedestrian : this.pedestriansTPInSimulation) {
				this.exitPedestrianTP(pedestrian);
			}
		}
		this.pedestriansTPInSimulation = new ArrayList<Pedestrian>();
	}

	/**
	 * Puts the pedestrian on the recorded point, with the recorded speed and acceleration
	 * @param pedestrian
	 * @param pedTrajectoryPoint
	 */
	protected void movePedestrianTP(Pedestrian pedestrian, PedTrajectoryPoint pedTrajectoryPoint) {
		pedestrian.updatePreviousPositionAndSpeed();
		pedestrian.setPositionSpeedAccel(pedTrajectoryPoint.getX(), pedTrajectoryPoint.getY(), pedTrajectoryPoint.getVx(),
				pedTrajectoryPoint.getVy(), pedTrajectoryPoint.getAx(), pedTrajectoryPoint.getAy());
		pedestrian.getLevel().updateCurrentCellAndWalkable(pedestrian);
	}

	/**
	 * Makes the pedestrian of a recorded point, on that point; radius from radii and free speed
	 * from the data (initFreeSpeed) when given
	 * @param pedTrajectoryPoint
	 * @param idIndex index of the pedestrian id in pedTrajectories.getIds()
	 * @return the pedestrian, not yet added to the simulation
	 */
	protected Pedestrian makePedestrian(PedTrajectoryPoint pedTrajectoryPoint, int idIndex) {
		PedestrianType type = this.getPedType(pedTrajectoryPoint);
		double radius = (this.radii == null) ? type.calculateRadius() : this.radii[idIndex];
		Pedestrian pedestrian = this.makePedestrian(pedTrajectoryPoint,
				new Coordinate(pedTrajectoryPoint.getX(), pedTrajectoryPoint.getY(), pedTrajectoryPoint.getZ()), radius,
				type.calculateVRadius(radius));
		if (initFreeSpeed) {
			pedestrian.setV0((this.freeSpeeds == null) ? this.pedTrajectories.getFreeSpeedsPerId().get(idIndex) : this.freeSpeeds[idIndex]);
		}
		this.movePedestrianTP(pedestrian, pedTrajectoryPoint);
		return pedestrian;
	}

	/**
	 * Makes a simulated pedestrian for a recorded point: its type, its origin and the activities of
	 * a demand pattern of that origin (else of the first pattern); it enters at the recorded time.
	 * @param pedTrajectoryPoint
	 * @param position where the pedestrian starts
	 * @param radius
	 * @param vRadius
	 * @return the pedestrian, not yet added to the simulation
	 */
	protected Pedestrian makePedestrian(PedTrajectoryPoint pedTrajectoryPoint, Coordinate position, double radius, double vRadius) {
		NomadOrigin origin = this.getOrigin(pedTrajectoryPoint);
		DemandPattern demandPattern = NomadModel.model.demandXML.getDemandPatterns().get(0);
		for (DemandPattern pattern : NomadModel.model.demandXML.getDemandPatterns()) {
			for (OriginPattern originPattern : pattern.getOriginPatterns()) {
				if (originPattern.getName().equals(origin.getName())) demandPattern = pattern;
			}
		}
		ArrayList<String> activityNames = new ArrayList<String>();
		for (ActivityDemand activity : NomadModel.model.demandXML.getActivityPattern(demandPattern.getActivityPattern()).getActivitiesList()) {
			activityNames.add(activity.getName());
		}
		ArrayList<NomadActivity> activities = NomadModel.model.demandXML.getActivityList(activityNames);
		Pedestrian pedestrian = new Pedestrian(this.getPedType(pedTrajectoryPoint), origin, activities, demandPattern,
				pedTrajectoryPoint.getPedId() + ID_OFFSET);
		pedestrian.setRadius(radius);
		pedestrian.setVRadius(vRadius);
		pedestrian.initialise(position, SimulationTime.convertSeconds(pedTrajectoryPoint.getTime()));
		return pedestrian;
	}

	/**
	 * @return the origin closest to the recorded point
	 */
	protected NomadOrigin getOrigin(PedTrajectoryPoint pedTrajectoryPoint) {
		Coordinate point = new Coordinate(pedTrajectoryPoint.getX(), pedTrajectoryPoint.getY(), pedTrajectoryPoint.getZ());
		NomadOrigin closest = null;
		double closestDistance = Double.MAX_VALUE;
		for (NomadOrigin origin : NomadModel.model.infrastructureXML.getOrigins()) {
			double distance = JTSUtils.getClosestDistance(origin.getGeometry(), point);
			if (distance < closestDistance) {
				closest = origin;
				closestDistance = distance;
			}
		}
		return closest;
	}

	/**
	 * @return the pedestrian type named in the point, else the first type
	 */
	protected PedestrianType getPedType(PedTrajectoryPoint pedTrajectoryPoint) {
		PedestrianType type = NomadModel.model.demandXML.getPedestrianType(pedTrajectoryPoint.getPedType());
		return (type == null) ? NomadModel.model.demandXML.getPedestrianType(0) : type;
	}

	/**
	 * Sets the simulation clock
	 * @param seconds
	 */
	protected void updateSimTime(double seconds) {
		NomadModel.model.simTime.setCurrent(SimulationTime.convertSeconds(seconds));
	}

	/**
	 * @return true if the error of this point counts: there is no error geometry, or the point is in it
	 */
	public boolean isCalculateError(PedTrajectoryPoint pedTrajectoryPoint) {
		return this.errorCalculationGeometry == null
				|| JTSUtils.isCoordinateInternal(this.errorCalculationGeometry, new Coordinate(pedTrajectoryPoint.getX(), pedTrajectoryPoint.getY(), 0));
	}

	/**
	 * Applies the estimator ESTIMATOR to an error
	 * @param dist the error
	 * @param denominator the value the relative estimators divide by
	 * @return squared (MSE), relative squared (MSRE), absolute (MAE) or relative absolute (MARE) error; the error itself otherwise
	 */
	protected double applyEstimator(double dist, double denominator) {
		switch (ESTIMATOR) {
		case NOMAD.ESTIMATOR_MSE:
			return dist * dist;
		case NOMAD.ESTIMATOR_MSRE:
			return (dist / denominator) * (dist / denominator);
		case NOMAD.ESTIMATOR_MAE:
			return Math.abs(dist);
		case NOMAD.ESTIMATOR_MARE:
			return Math.abs(dist / denominator);
		default:
			return dist;
		}
	}

	/**
	 * True when not in use, so that a normal run ends with its demand and pedestrians
	 */
	@Override
	public boolean finished() {
		return !this.inUse || this.isFinished;
	}

	@Override
	public boolean isInUse() {
		return this.inUse;
	}

	@Override
	public ArrayList<Pedestrian> getPedestriansTPInSimulation() {
		return this.pedestriansTPInSimulation;
	}

	@Override
	public void stopSimulation(double time) {
		if (this.inUse) {
			this.exportManager.stopSimulation(time, NomadModel.model.pedestriansManager.getPedestriansInSimulation());
			this.removePedestriansTP();
		}
	}

	/**
	 * The simple manager replays every id.
	 */
	@Override
	public void initIds(int[] ids) {
	}

	@Override
	public int getidIndex(int id) {
		return Collections.binarySearch(this.pedTrajectories.getIds(), id);
	}
}
