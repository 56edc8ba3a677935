/*
 * Holds the parameters of one pedestrian type and turns them into values for individual
 * pedestrians. setValues fills the fields from a parameter row through ReadNm6Parameters, falling
 * back to defaults, and raises several to lower bounds unless the type is flagged as a
 * distribution. initFields then derives per-type ranges and raises class-wide maxima that every
 * type shares. initLoaded and unload reset those maxima, so the expected order is initLoaded,
 * construct each type, then initFields on each. The calculate methods draw per-pedestrian values
 * from the stored means, deviations and bounds.
 */
package nl.tudelft.pedestrians.agents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.position.ObstacleInfluence;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Stores parameters of a pedestrian type
 * 
 */
public class PedestrianType implements Serializable {
	/**
	 * Fixed version id for Java serialization, so saved instances stay readable as long as the
	 * field layout is kept compatible.
	 */
	private static final long serialVersionUID = 1674989885611596537L;

	/**
	 * Public lower bounds: MIN_TAU floors tau in checkParameterBounds and in non-distribution tau
	 * draws, and MIN_RADIUS floors minRadius in initFields.
	 */
	public static final double MIN_TAU = 0.01;
	public static final double MIN_RADIUS = 0.01;

	/**
	 * Lower bound of the minimal free speed
	 */
	private static final double MIN_SPEED = 0.01;

	/**
	 * Lower bounds for the model parameters
	 */
	private static final double MIN_A0 = 0.001, MIN_R0 = 0.001, MIN_C0_PLUS = 0.001, MIN_C0_MIN = 0.001, MIN_IEF = 0.01, MIN_IEB = 0.01, MIN_AT = 0.0;

	/**
	 * Max speed of pedestrians - the maximal value of 2 * (v0 + s0) for all
	 * agent types.
	 */
	static double pedsMaxSpeed;

	/**
	 * Min agent radius - minimal value of radius
	 */
	static double pedsMinRadius;
	/**
	 * Max agent radius - maximal value of radius - compared with the
	 * destination cell size
	 */
	static double pedsMaxRadius;
	/**
	 * Max free flow speed - maximal value of v0 + 3 * s0 for all agent types
	 */
	static double pedsMaxFreeSpeed;

	/**
	 * Largest pedestrian influence extent (front or back, plus three deviations) and largest
	 * obstacle extent over all types initialised since the last reset; both only grow until
	 * initLoaded or unload sets them back to 0.
	 */
	private static double maxExtentPed, maxExtentObs;
	/**
	 * Recomputed on every setMaxExtensions call as the larger of maxExtentPed and maxExtentObs.
	 */
	private static double maxExtension; // max of Ped and Obs extension

	/**
	 * Centre distances for one simulation step, set by setIsolationTimes from the class-wide
	 * maxima; they stay 0 if no simulation parameters are loaded.
	 */
	private double isolatedPedDistOneStep, inRangePedDistOneStep;

	/* Pedestrian dynamics parameters */

	private double maxSpeed;
	/**
	 * Free speed bounds passed to calculateFreeSpeed: mean plus three deviations above, and mean
	 * minus three deviations floored at MIN_SPEED below.
	 */
	private double maxFreeSpeed;
	private double minFreeSpeed;

	/**
	 * Radius bounds for calculateRadius, derived in initFields; both are 0 until initFields runs.
	 */
	private double maxRadius;
	private double minRadius;

	/**
	 * Extension of influence area to the back
	 */
	private double ieb = 0.65;
	/**
	 * Extension of influence area to the front
	 */
	private double ief = 3;

	/**
	 * Largest influence extents of this type, set in setMaxExtensions; the obstacle value comes
	 * from ObstacleInfluence.getMaxExtension.
	 */
	private double infAreaMaxExtPed;
	private double infAreaMaxExtObs;

	/* Calibration parameters */
	private String name = "default";
	/**
	 * These initial values apply when setValues finds no entry for a key, and they are the only
	 * values a type built with the no-argument constructor gets.
	 */
	private double radius = 0.13;
	private double sRadius = 0.01;
	private double vRadius = 0.2;
	private double height = 1.7;
	private double sHeight = 0.2;

	// Velocity model params
	private double v0 = 1.45;
	/**
	 * Deviation of the free speed; with v0 1.45 and s0 0.2, initFields gives the free speed range
	 * 0.85 to 2.05 and a maximum speed of 3.3.
	 */
	private double s0 = 0.2;
	private double tau = 0.25;
	private double sTau = 0.0;

	// Repulsion force from other pedestrians
	private double a0 = 10.0;
	private double sA0 = 0.0;
	private double r0 = 0.16;
	private double sR0 = 0.0;
	// Second set of repulsion force parameters
	private double a1 = 2.0;
	private double sA1 = 0.0;
	private double r1 = 0.013;
	private double sR1 = 0.0;

	/**
	 * k0, kappa and noise have no lower bound in checkParameterBounds, and this class has no draw
	 * method for them.
	 */
	private double k0 = 10000;
	private double kappa = 10;
	private double noise = 0.004;

	/**
	 * Influence area parameters
	 */
	private double c0min = 0.9;
	private double c0plus = 0.85;
	private double aT = 0.5; // anticipation time
	private double sAT = 0.0;
	/**
	 * Display colour (RGB)
	 */
	public int[] colour = { 50, 0, 255 };
	/**
	 * Boxed deviations, each set by setValues through its setter with a default of 0.0; the draw
	 * methods unbox them, so a null passed to a setter would fail at the next draw.
	 */
	private Double sC0min = 0.0;
	private Double sC0plus = 0.0;
	private Double sIef = 0.0;
	private Double sIeb = 0.0;

	/**
	 * When true, checkParameterBounds is skipped in setValues and the calculate methods draw from
	 * bounded intervals taken from NOMAD.defaults instead of the lower bounds in this class.
	 */
	private boolean isDistribution;
	/**
	 * Shape code set by makeShape; it is 0 (ellipse) when the name matches none of the three.
	 */
	private int shape;

	public PedestrianType() {

	}

	/**
	 * Reads all parameters on construction; the derived fields stay 0 until initFields is called.
	 */
	public PedestrianType(String fileWithPurposes, ArrayList<String> columnNames,
			String inputParsLocation, ArrayList<String> trPurposeLine,
			int purposeNr) {
		this.setValues(fileWithPurposes, trPurposeLine, inputParsLocation,
				columnNames, purposeNr);
	}

	/**
	 * Each value is looked up by key in the row and column names, with the current field value, or
	 * a given default, used when absent.
	 */
	private void setValues(String fileWithPurposes,
			ArrayList<String> combinedTrLine, String trPurposeString,
			ArrayList<String> combinedColumnNames, int purposeNr)
			throws RuntimeException {

		// The fallback name appends the purpose number, so purpose 2 without a name column gets
		// "default_2".
		name = ReadNm6Parameters.readString("name", name + "_" + purposeNr,
				combinedTrLine, combinedColumnNames, fileWithPurposes, trPurposeString);
		radius = ReadNm6Parameters.readDoubleSilently("radius", radius,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		sRadius = ReadNm6Parameters.readDoubleSilently("sRadius", sRadius,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		vRadius = ReadNm6Parameters.readDoubleSilently("vradius", vRadius,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		height = ReadNm6Parameters.readDoubleSilently("height", height,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		sHeight = ReadNm6Parameters.readDoubleSilently("sHeight", sHeight,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);

		v0 = ReadNm6Parameters.readDouble("v0", v0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		s0 = ReadNm6Parameters.readDouble("s0", s0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		tau = ReadNm6Parameters.readDouble("tau", tau, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		a0 = ReadNm6Parameters.readDouble("a0", a0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		r0 = ReadNm6Parameters.readDouble("r0", r0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		k0 = ReadNm6Parameters.readDouble("k0", k0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		kappa = ReadNm6Parameters.readDouble("kappa", kappa, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		noise = ReadNm6Parameters.readDouble("noise", noise, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		c0min = ReadNm6Parameters.readDouble("c0min", c0min, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		c0plus = ReadNm6Parameters.readDouble("c0plus", c0plus, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		// ief, ieb and aT fall back to the values in NOMAD.defaults, not to the initial field
		// values.
		ief = ReadNm6Parameters.readDoubleSilently("ief",
				NOMAD.defaults.INFLUENCE_AREA_MAX_EXTENT_PED_FRONT,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		ieb = ReadNm6Parameters.readDoubleSilently("ieb",
				NOMAD.defaults.INFLUENCE_AREA_MAX_EXTENT_PED_BACK,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		a1 = ReadNm6Parameters.readDoubleSilently("a1", a1, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		r1 = ReadNm6Parameters.readDoubleSilently("r1", r1, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		aT = ReadNm6Parameters.readDoubleSilently("aT",
				NOMAD.defaults.ANTICIPATION_TIME, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		colour = ReadNm6Parameters.readColour("colour", colour, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		sTau = ReadNm6Parameters.readDoubleSilently("sTau", sTau,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString);
		sA0 = ReadNm6Parameters.readDoubleSilently("sA0", sA0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		sA1 = ReadNm6Parameters.readDoubleSilently("sA1", sA1, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		sR0 = ReadNm6Parameters.readDoubleSilently("sR0", sR0, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		sR1 = ReadNm6Parameters.readDoubleSilently("sR1", sR1, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		// The four influence-area deviations default to 0.0, which makes non-distribution draws
		// for c0min, c0plus, ief and ieb return their means, except where a mean is below its
		// lower bound.
		setSC0min(ReadNm6Parameters.readDoubleSilently("sC0min", 0.0,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString));
		setSC0plus(ReadNm6Parameters.readDoubleSilently("sC0plus", 0.0,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString));
		setSIef(ReadNm6Parameters.readDoubleSilently("sIef", 0.0,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString));
		setSIeb(ReadNm6Parameters.readDoubleSilently("sIeb", 0.0,
				combinedTrLine, combinedColumnNames, fileWithPurposes,
				trPurposeString));
		sAT = ReadNm6Parameters.readDoubleSilently("sAT", sAT, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);

		// Read before the bounds check because it decides whether the check runs at all.
		isDistribution = ReadNm6Parameters.readBooleanSilently("isDistribution", false, combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString);
		
		this.makeShape(ReadNm6Parameters.readStringSilently("shape", "ellipse", combinedTrLine,
				combinedColumnNames, fileWithPurposes, trPurposeString));
		
		// Bounds are applied only after every value is read, so a row value below a bound is
		// raised, for example tau 0 becomes 0.01.
		if (!isDistribution)
			checkParameterBounds();
	}

	/**
	 * Maps the shape name to its code: ellipse 0, circle 1, sphere 2.
	 */
	private void makeShape(String shapeName) {
		// Matching ignores case, so "Circle" and "CIRCLE" both give 1.
		if (shapeName.compareToIgnoreCase("ELLIPSE") == 0) {
			shape = 0;
		} else if (shapeName.compareToIgnoreCase("CIRCLE") == 0) {
			shape = 1;
		} else if (shapeName.compareToIgnoreCase("SPHERE") == 0) {
			shape = 2;
		}

	}

	/**
	 * Check for unfeasible parameter values that need to be corrected.
	 */
	private void checkParameterBounds() {
		// Values that may not be smaller than their lower bounds.
		tau = Math.max(MIN_TAU, tau);
		// a1 and r1 share the bounds of a0 and r0; c0min, c0plus, ief, ieb, k0, kappa and noise
		// are not bounded here.
		a0 = Math.max(MIN_A0, a0);
		r0 = Math.max(MIN_R0, r0);
		a1 = Math.max(MIN_A0, a1);
		r1 = Math.max(MIN_R0, r1);
		aT = Math.max(MIN_AT, aT);
	}

	/**
	 * Expects at least 24 entries in this fixed order; fewer throws ArrayIndexOutOfBoundsException
	 * after the earlier fields have been assigned.
	 */
	public void setCalibrationParameters(double[] calPar) {

		radius = calPar[0];
		System.out.println("calibration radius");
		System.out.println(radius);
		sRadius = calPar[1];
		v0 = calPar[2];
		s0 = calPar[3];
		tau = calPar[4];
		a0 = calPar[5];
		r0 = calPar[6];
		k0 = calPar[7];
		kappa = calPar[8];
		noise = calPar[9];
		c0min = calPar[10];
		c0plus = calPar[11];
		ief = calPar[12];
		ieb = calPar[13];
		a1 = calPar[14];
		r1 = calPar[15];
		aT = calPar[16];
		sTau = calPar[17];
		sA0 = calPar[18];
		sA1 = calPar[19];
		sR0 = calPar[20];
		sR1 = calPar[21];
		sAT = calPar[22];
		// Entry 23 is not stored on this type but passed to the model's infrastructure manager, so
		// it affects obstacles model-wide.
		NomadModel.model.infrastructureManager.setAwInObstacles(calPar[23]);
		// The derived ranges such as maxRadius and maxFreeSpeed keep their old values until
		// initFields is called again.
		checkParameterBounds();
	}

	/**
	 * Resets the shared maxima before types are loaded, including maxExtentPed and
	 * maxExtension.
	 */
	public static void initLoaded() {
		// pedsMinRadius 0.0 acts as "not yet set" in initFields, which then takes the first type's
		// minimum.
		pedsMaxRadius = 0.0;
		pedsMinRadius = 0.0;
		maxExtentObs = 0.0;
		maxExtentPed = 0.0;
		maxExtension = 0.0;
		pedsMaxFreeSpeed = 0.0;
		pedsMaxSpeed = 0.0;
	}

	/**
	 * Resets the same values as initLoaded.
	 */
	public static void unload() {
		pedsMaxRadius = 0.0;
		pedsMinRadius = 0.0;
		maxExtentObs = 0.0;
		maxExtentPed = 0.0;
		maxExtension = 0.0;
		pedsMaxFreeSpeed = 0.0;
		pedsMaxSpeed = 0.0;
	}

	/* Initialisation Methods */

	/**
	 * Compute parameters that are used a lot during the actual simulation and
	 * should thus be computed in advance.
	 */
	public void initFields() {

		// With radius 0.13 and sRadius 0.01, maxRadius is 0.16 and minRadius 0.10; with sRadius
		// 0.05 the lower value 0.13 - 0.15 is raised to MIN_RADIUS.
		this.maxRadius = MathUtils.round4Decimals(radius + 3 * sRadius);
		if (maxRadius > pedsMaxRadius) {
			PedestrianType.pedsMaxRadius = maxRadius;
		}
		this.minRadius = Math.max(MathUtils.round4Decimals(radius - 3 * sRadius), MIN_RADIUS);
		if ((minRadius < pedsMinRadius) || (pedsMinRadius == 0.0)) {
			PedestrianType.pedsMinRadius = minRadius;
		}
		// Only prints a message when the largest diameter exceeds the cell size; loading continues
		// with the values unchanged.
		if (MathUtils.round4Decimals(2 * pedsMaxRadius) > NOMAD.defaults.DESTINATION_CELL_SIZE) {
			NomadMessage.printlnSilently("The DESTINATION_CELL_SIZE = "
					+ NOMAD.defaults.DESTINATION_CELL_SIZE
					+ " in the defaults.xml is smaller then the maximum pedestrian diameter = "
					+ 2 * pedsMaxRadius);
		}

		// Class-wide maxima are raised here before setIsolationTimes reads them, so a type uses
		// the maxima of itself and the types initialised before it.
		this.maxSpeed = calcMaxSpeed();
		if (maxSpeed > pedsMaxSpeed) {
			PedestrianType.pedsMaxSpeed = maxSpeed;
		}
		this.maxFreeSpeed = MathUtils.round4Decimals(v0 + 3 * s0);
		if (maxFreeSpeed > pedsMaxFreeSpeed) {
			PedestrianType.pedsMaxFreeSpeed = maxFreeSpeed;
		}
		this.minFreeSpeed = Math.max(MathUtils.round4Decimals(v0 - 3 * s0), MIN_SPEED);

		// setMaxExtensions must run before setIsolationTimes only by convention; setIsolationTimes
		// reads the radius and speed maxima, not the extents.
		setMaxExtensions();
		setIsolationTimes();

	}

	/**
	 * @return maximum possible speed for this pedestrian type
	 */
	private double calcMaxSpeed() {
		// Uses this type's mean and deviation, so the default values give 2 × (1.45 + 0.2) = 3.3.
		return calcMaxSpeed(v0, s0);

	}

	/**
	 * @param v0
	 * @param s0
	 * @return maximum possible speed based for given mean and standard
	 */
	public double calcMaxSpeed(double v0, double s0) {
		// Uses only its arguments, not the fields of this instance.
		return MathUtils.round4Decimals(2 * (v0 + s0));
	}

	/**
	 * Sets maximum extensions of influence areas.
	 */
	private void setMaxExtensions() {
		// Largest of front and back extent plus three deviations, e.g. ief 3 with sIef 0 gives 3.
		// A repeated initFields call recomputes it from the current values.
		infAreaMaxExtPed = Math.max(ief + 3 * sIef, ieb + 3 * sIeb);
		// Computed from this type's current values by ObstacleInfluence.getMaxExtension.
		infAreaMaxExtObs = ObstacleInfluence.getMaxExtension(this);
		// Front and back are compared separately, so maxExtentPed ends as the largest single
		// extent of any type since the last reset.
		if (ief + 3 * sIef > PedestrianType.maxExtentPed) {
			PedestrianType.maxExtentPed = ief + 3 * sIef;
		}
		if (ieb + 3 * sIeb > PedestrianType.maxExtentPed) {
			PedestrianType.maxExtentPed = ieb + 3 * sIeb;
		}
		if (infAreaMaxExtObs > PedestrianType.maxExtentObs) {
			PedestrianType.maxExtentObs = infAreaMaxExtObs;
		}
		// Taken after both maxima are updated, so it reflects this type as well.
		PedestrianType.maxExtension = Math.max(maxExtentPed, maxExtentObs);

	}

	public double getA0() {
		return a0;
	}

	public void setA0(double a0) {
		this.a0 = a0;
	}

	public double getC0min() {
		return c0min;
	}

	public void setC0min(double c0min) {
		this.c0min = c0min;
	}

	public double getC0plus() {
		return c0plus;
	}

	public void setC0plus(double c0plus) {
		this.c0plus = c0plus;
	}

	public double getK0() {
		return k0;
	}

	public void setK0(double k0) {
		this.k0 = k0;
	}

	public double getKappa() {
		return kappa;
	}

	public void setKappa(double kappa) {
		this.kappa = kappa;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getNoise() {
		return noise;
	}

	public void setNoise(double noise) {
		this.noise = noise;
	}

	public double getV0() {
		return v0;
	}

	public void setV0(double v0) {
		this.v0 = v0;
	}

	public double getS0() {
		return s0;
	}

	public void setS0(double s0) {
		this.s0 = s0;
	}

	public double getR0() {
		return r0;
	}

	public void setR0(double r0) {
		this.r0 = r0;
	}

	public double getTau() {
		return tau;
	}

	public void setTau(double tau) {
		this.tau = tau;
	}

	public static String convertPurpose(String oldPurpose) {
		String newPurpose = "";
		if (oldPurpose.equalsIgnoreCase("c"))
			newPurpose = "commuter";
		else
			newPurpose = "commuter";

		return newPurpose;
	}

	/**
	 * The single type is keyed by its name "average" and uses the initial field values; initFields
	 * has not run, so its ranges are still 0.
	 */
	public static HashMap<String, PedestrianType> createDefault() {
		PedestrianType defaultPedestrianType = new PedestrianType();
		defaultPedestrianType.name = "average";
		HashMap<String, PedestrianType> defaultMap = new HashMap<String, PedestrianType>();
		defaultMap.put(defaultPedestrianType.name, defaultPedestrianType);
		return defaultMap;
	}

	public int[] getColour() {
		return colour;
	}

	public void setColour(int[] colour) {
		this.colour = colour;
	}

	public static double getPedsMaxRadius() {
		return pedsMaxRadius;
	}

	public static double getPedsMinRadius() {
		return pedsMinRadius;
	}

	public static double getPedsMaxSpeed() {
		return pedsMaxSpeed;
	}

	/**
	 * @return a free speed for a pedestrian with given type.
	 */
	public double calculateFreeSpeed() {
		// Needs initFields first, because the bounds are minFreeSpeed and maxFreeSpeed, which are
		// 0 before it runs.
		return MathUtils.round4Decimals(NomadRandom.nextDoubleNormalInInterval(
				getV0(), getS0(), minFreeSpeed, maxFreeSpeed));
	}

	public double calculateRadius() {
		return calculateRadius(radius, sRadius, minRadius, maxRadius);
	}

	public static double calculateRadius(double radius, double sRadius,
			double minRadius, double maxRadius) {
		// The rounded result stays to four decimals, matching the rounding used for the bounds.
		return MathUtils.round4Decimals(NomadRandom.nextDoubleNormalInInterval(radius,sRadius,minRadius,maxRadius));

	}

	public double calculateHeight(double currentRadius) {
		// Height falls by 10 per unit of radius below the mean, so a radius of 0.12 against a mean
		// of 0.13 gives 1.7 - 0.1 = 1.6 before the normal noise is added.
		return MathUtils.round4Decimals((this.height - (10 * (this.radius - currentRadius)) + NomadRandom
				.nextDoubleNormal(0, sHeight)));
	}

	public double calculateVRadius(double currentRadius) {
		// Scales vRadius in proportion to the pedestrian's radius: 0.2 / 0.13 × 0.1 gives about
		// 0.1538.
		return vRadius / radius * currentRadius;
	}

	public double calculateTau() {
		// Distribution types draw log-normally within the TAU_MIN to TAU_MAX range from
		// NOMAD.defaults; other types draw normally, kept above MIN_TAU.
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(tau,sTau,NOMAD.defaults.TAU_MIN,NOMAD.defaults.TAU_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(tau, sTau,
				MIN_TAU)));
	}

	public double calculateA0() {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(a0,sA0,NOMAD.defaults.A0_MIN,NOMAD.defaults.A0_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(a0, sA0,
				MIN_A0)));
	}

	public double calculateR0() {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(r0,sR0,NOMAD.defaults.R0_MIN,NOMAD.defaults.R0_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(r0, sR0,
				MIN_R0)));
	}

	/**
	 * The non-distribution draw uses MIN_A0 as its lower bound, the same floor as a0.
	 */
	public double calculateA1(double currentRadius) {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(a1,sA1,NOMAD.defaults.A1_MIN,NOMAD.defaults.A1_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(a1, sA1,
				MIN_A0)));

	}

	/**
	 * Mirrors calculateA1, with MIN_R0 as the floor.
	 */
	public double calculateR1(double currentRadius) {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(r1,sR1,NOMAD.defaults.R1_MIN,NOMAD.defaults.R1_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(r1, sR1,
				MIN_R0)));
	}

	public double calculateC0min(double currentRadius) {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(c0min,sC0min,NOMAD.defaults.C0MIN_MIN,NOMAD.defaults.C0MIN_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(c0min, sC0min,
				MIN_C0_MIN)));
	}

	public double calculateC0plus() {
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(c0plus,sC0plus,NOMAD.defaults.C0PLUS_MIN,NOMAD.defaults.C0PLUS_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(c0plus, sC0plus,
				MIN_C0_PLUS)));
	}

	public double calculateIef() {

		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(ief,sIef,NOMAD.defaults.IEF_MIN,NOMAD.defaults.IEF_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(ief, sIef,
				MIN_IEF)));
	}

	public double calculateIeb() {

		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleLogNormalInInterval(ieb,sIeb,NOMAD.defaults.IEB_MIN,NOMAD.defaults.IEB_MAX));
		else
			return MathUtils.round4Decimals((NomadRandom.nextDoubleNormalBiggerThen(ieb, sIeb,
				MIN_IEB)));
	}

	public double calculateAT() {
		// For distribution types the draw comes from AT_MIN to AT_MAX alone; aT and sAT are not
		// used in that branch.
		if (isDistribution)
			return MathUtils.round4Decimals(NomadRandom.nextDoubleFromTo(NOMAD.defaults.AT_MIN,NOMAD.defaults.AT_MAX));
		else
			return (MathUtils.round4Decimals(NomadRandom.nextDoubleNormalBiggerThen(aT, sAT, MIN_AT)));
	}

	/**
	 * @return pedestrian at distance inRangePedDistOneStep are influencing each
	 *         other, when taking 1 simulation step.
	 */
	public double getInRangePedDistOneStep() {
		return inRangePedDistOneStep;
	}

	/**
	 * @return isolated pedestrian distances when taking 1 simulation step.
	 */

	public double getIsolatedPedDistOneStep() {
		return isolatedPedDistOneStep;
	}

	/**
	 * Compute distances for two cases: 1. pedestrians can be seen as isolated
	 * from each other (distance between their centers is larger than this
	 * value) 2. pedestrians interact (distance between their centers is smaller
	 * than this value).
	 */
	private void setIsolationTimes() {
		// Without simulation parameters the two distances keep their previous values, which are 0
		// for a new instance.
		if (NomadModel.model.simParametersXML != null) {
			// With pedsMaxRadius 0.16, pedsMaxSpeed 3.3 and dt 0.1, this gives 0.16 + 0.66 = 0.82,
			// and the in-range distance is 2 × (0.16 + 0.33) = 0.98.
			this.isolatedPedDistOneStep = pedsMaxRadius + (2 *

			pedsMaxSpeed * NomadModel.model.simParametersXML.getRunTimePars().getDt());
			this.inRangePedDistOneStep = 2 * (pedsMaxRadius + pedsMaxSpeed
					* NomadModel.model.simParametersXML.getRunTimePars().getDt());
		}

	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * Overwrites the derived value; the next initFields call replaces it with calcMaxSpeed again.
	 */
	public void setMaxSpeed(double maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public static double getPedsMaxFreeSpeed() {
		return pedsMaxFreeSpeed;
	}

	public static double getMaxExtentPed() {
		return maxExtentPed;
	}

	public static double getMaxExtentObs() {
		return maxExtentObs;
	}

	public double getIeb() {
		return ieb;
	}

	public double getIef() {
		return ief;
	}

	public double getInfAreaMaxExtObs() {
		return infAreaMaxExtObs;
	}

	/**
	 * Only valid after setMaxExtensions has run for every type, since it reflects only the types
	 * processed since the last reset.
	 */
	public static double getMaxExtension() {
		return maxExtension;
	}

	public double getInfAreaMaxExtPed() {
		return infAreaMaxExtPed;
	}

	public double getSTau() {
		return sTau;
	}
	public double getSA0() {
		return sA0;
	}

	public void setSA0(double sa0) {
		this.sA0 = sa0;

	}
	public double getSR0() {
		return sR0;
	}

	public void setSR0(double sr0) {
		this.sR0 = sr0;
	}
	public void setSTau(double sTau) {
		this.sTau = sTau;
	}

	public double getA1() {
		return a1;
	}

	public void setA1(double a1) {
		this.a1 = a1;
	}
	public double getAT() {
		return aT;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		System.out.println("setradius");
		this.radius = radius;
	}

	public double getSRadius() {
		return sRadius;
	}

	public void setSRadius(double sRadius) {
		this.sRadius = sRadius;
	}
	public void setSC0min(Double sC0min) {
		this.sC0min = sC0min;
	}
	public Double getSC0min() {
		return sC0min;
	}
	public void setSC0plus(Double sC0plus) {
		this.sC0plus = sC0plus;
	}
	public Double getSC0plus() {
		return sC0plus;
	}
	public void setSIef(Double sief) {
		this.sIef = sief;
	}
	public Double getSIef() {
		return sIef;
	}
	public void setSIeb(Double sIeb) {
		this.sIeb = sIeb;
	}
	public Double getSIeb() {
		return sIeb;
	}
	/**
	 * True means checkParameterBounds was skipped during loading and the draw methods use the
	 * interval bounds from NOMAD.defaults.
	 */
	public boolean isDistribution() {
		return isDistribution;
	}
	public int getShape() {
		return shape;
	}
	/**
	 * Takes the codes used by makeShape (0 ellipse, 1 circle, 2 sphere); any other int is stored
	 * as given.
	 */
	public void setShape(int shape) {
		this.shape = shape;
	}
}
