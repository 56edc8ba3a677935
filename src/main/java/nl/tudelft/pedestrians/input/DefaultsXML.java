/*
 * Default simulation parameters, held as public mutable fields with inline values and read
 * directly by other code, for example DemandXML falling back to NOMAD.defaults.PEDESTRIAN_TYPES.
 * The constructor records the current NomadVersion string, which getVersion returns later. The
 * class is Serializable, so serializeAll can write a whole parameter set to
 * NOMAD.DEFAULT_PRECOMPUTED_PATH. After an instance is deserialised, initLoaded should be called
 * to initialise JTS through NOMAD and to replace a zero anticipation time.
 */
package nl.tudelft.pedestrians.input;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.parameters.Colours;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.SerializationUtils;

public class DefaultsXML implements Serializable {

	private static final long serialVersionUID = 1054295734657181517L;

	private String version;

	public DefaultsXML() {
		super();
		// Inline field initialisers run after super() and before this assignment, so every new
		// instance already holds the listed defaults when the version is recorded.
		this.version = NomadVersion.getVERSION();
	}

	public boolean IS_SYNCHRONISED = false;
	public double ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE = 0.2;
	public double ACCELERATION_MAX = 10.0; /* maximum acceleration */
	// activity choice parameters
	public double COST_PER_PEDESTRIAN = 1.5; /* 1.5 */
	public double COST_PER_SERVICE_TIME = 0.1; /* 0.1 */
	public double DERRMIN = 1e-10;
	public double ERRMIN = 2.0e-6;
	public double F_RESP = 0.5;
	public double ITER_0 = 2.0;
	public String ROUTE_CHOICE_TYPE = "grid2D";
	public int MAXIMUM_ROUTE_CHOICE_ITERATIONS = 200000;
	public double GRID2D_DISCRETIZATION = 0.1;
	// PositionManager Parameters ----------------------------------
	public String POSITION_MANAGER_TYPE = "LargeGridManager";
	public double POSITION_MANAGER_DISCRETIZATION = 3.0;
	// InfluenceArea parameters -----------------------------------
	public String INFLUENCE_AREA_TYPE = "AnisotropicNomad";
	public double INFLUENCE_AREA_MAX_EXTENT_PED_FRONT = 3.0;// max extent of anisotropic influence area in m
	public double INFLUENCE_AREA_MAX_EXTENT_PED_BACK = 0.75;
	/**
	 * Derived once when the object is built: ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE is declared above
	 * and already holds 0.2, giving 0.4. Changing the route choice distance later does not update
	 * this field.
	 */
	public double INFLUENCE_AREA_MAX_EXTENT_OBS = ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE * 2;
	public double ANTICIPATION_TIME = 0.5;
	public boolean IS_PARALLEL = false;
	public boolean IS_NEXT_SPEED = true;
	/**
	 * The reference is final, so this Colours object cannot be replaced, but that does not stop
	 * its own contents from changing.
	 */
	public final Colours COLOURS = new Colours();
	public double TIME_STEP = 0.1;
	public float IN_RANGE_FRACTION = 0.2f;
	public double QUEUE_SPACING = 0.35; /* 35 */
	// Queueing Parameters ----------------------------------------
	public double QUEUE_SPACING_THRESHOLD = 0.05;
	public double QUEUE_HEAD_DISTANCE = 0.55;
	public int QUEUE_LENGTH = 999999;
	public double SERVER_CHOICE_INTERVAL = 3.0; /* 3.0 */
	public double SERVER_GREEN_INTERVAL = 10.0;
	public double SERVER_SERVING_DISTANCE = 0.7; /* 0.7 */
	// Simulation Parameters ----------------------------------------
	public float IN_COLLISION_FRACTION = 0.1f; /* 0.1f */
	public double TRAJECT_DATA_STEP = 0.10;
	public double VISUALISATION_DATA_STEP = 1; /* 1 */
	public double SIM_DATA_STEP = 60; /* 60 */
	// Demand Parameters ---------------------------------------------
	public double DEMAND_MANAGER_STEP = 0.1;
	public int DEMAND_MAX_PEDESTRIANS = 40000;
	/**
	 * 70 * 1000 * 1000 is evaluated in int arithmetic as 70,000,000, which fits in an int, and is
	 * then widened to long.
	 */
	public long PED_TRAJECTORY_FILESIZE = 70 * 1000 * 1000; // 70MB
	// Precision Parameters ------------------------------------------
	public int NOMAD_PRECISION = 100;
	/**
	 * Static, so it is shared by all instances and is not written or restored by Java
	 * serialization, unlike the instance field NOMAD_PRECISION above.
	 */
	public static int PRECISION = 100;
	public int RANDOM_SEED = 0;
	public double OUTPUT_CELL_SIZE = 2;
	// Grid2D and GridSquares Parameters -----------------------------
	public double DESTINATION_CELL_SIZE = 0.25;// resolution of destination grid
	// Update Speed Options
	public double AW_ROTATING_ELEMENTS = 0;/* 0 */
	public double AW_OBSTACLES = 5;/* 5 */
	public double SW_OBSTACLES = 0;/* 0 */
	// Route choice parameters ---------------------------------------
	public double COST_NOISE = 0.05;/* 0.05 */
	public double PEDESTRIAN_MIN_RADIUS = 0.20;
	public double PEDESTRIAN_MAX_RADIUS = 0.30;
	public boolean IS_PED_FROM_TRAJECTORY_INTERACTIVE = true;
	public double ESCALATOR_SPEED = 0.5;
	public double ESCALATOR_THREAD_DEPTH = 0.4;
	public String ESCALATOR_DIRECTION = "UP";
	/**
	 * Each instance builds its own map through PedestrianType.createDefault().
	 */
	public HashMap<String, PedestrianType> PEDESTRIAN_TYPES = PedestrianType.createDefault();
	// ranges for calibration
	public double TAU_MIN = 0.10;
	public double TAU_MAX = 2.0;
	public double A0_MIN = 0.01;
	public double A0_MAX = 20;
	public double R0_MIN = 0.01;
	public double R0_MAX = 20;
	public double C0MIN_MIN = 0.7;
	public double C0MIN_MAX = 1.5;
	public double C0PLUS_MIN = 0.7;
	public double C0PLUS_MAX = 1.5;
	public double IEF_MIN = 0.5;
	public double IEF_MAX = 6.0;
	public double IEB_MIN = 0.5;
	public double IEB_MAX = 6.0;
	public double A1_MIN = 0.01;
	public double A1_MAX = 20;
	public double R1_MIN = 0.001;
	public double R1_MAX = 20;
	public double AT_MIN = 0.01;
	public double AT_MAX = 1.0;
	public double AW_MIN = 0.1;
	public double AW_MAX = 20;

	public void initLoaded() {
		NOMAD.initJTS();
		// The test is an exact comparison: a loaded value of exactly 0 becomes 0.3, and any other
		// value, including a negative one, is kept.
		if (ANTICIPATION_TIME == 0) {
			ANTICIPATION_TIME = 0.3;
		}
	}

	public void serializeAll() {
		// DemandXML.serializeAll writes to the same NOMAD.DEFAULT_PRECOMPUTED_PATH, so both
		// objects target one file.
		SerializationUtils.serializeSilentlyObjectJava(this, new File(NOMAD.DEFAULT_PRECOMPUTED_PATH));
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return this.version;
	}

}
