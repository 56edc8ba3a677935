package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Base class for all objects that constitute a geometric form, that is, a set
 * of Coordinates defining Geometries, and are part of the Infrastructure XML
 * layer of Nomad
 * 
 */
public abstract class InfrastructureObject extends NomadInfrastructure {

	// ==================================================================================================================================
	// Attributes

	private static final long serialVersionUID = 5548718448767589508L;

	/** ArrayList representing the InfrastructureObject's geometry */
	protected ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();

	/** JTS geometry object */
	protected Geometry geometry;

	/**
	 * Kept separate from coordinates and not snapped by initialise.
	 */
	protected ArrayList<Coordinate> coordinates3D = new ArrayList<Coordinate>();

	protected Geometry geometry3D;

	/** Colour with which this InfrastructureObject is represented visually in Nomad */
	protected int[] colour = NOMAD.defaults.COLOURS.BLACK;

	/**
	 * Numerical index for this InfrastructureObject
	 */
	private int index;

	/** Name of the NomadLevel that this InfrastructureObject belongs to */
	protected String levelName;

	protected NomadLevel level;

	protected float height;

	// ==================================================================================================================================
	// Constructor

	public abstract int[] getDefaultColor();

	public abstract void initialiseGeometry();

	public InfrastructureObject(final String fileName, final ArrayList<String> fileLines, final String defaultsName,
			final ArrayList<String> defaultsLines, final int number) {
		// level defaults to "default" and height to 0 when absent from both files.
		super(fileName, fileLines, defaultsName, defaultsLines, number);

		// Get name of level to which this InfrastructureObject will belong
		this.levelName = ReadNm6Parameters.readStringSilently("level", "default", defaultsLines, fileLines, fileName,
				defaultsName);

		// Get the height
		this.height = ReadNm6Parameters.readFloatSilently("height", 0f, defaultsLines, fileLines, fileName, defaultsName);

	}

	/**
	 * Creates an InfrastructureObject directly from coordinates, a name and a
	 * colour
	 * 
	 * @param coordinateList
	 */
	public InfrastructureObject(final ArrayList<Coordinate> coordinateList, final String name, final int[] colour) {
		// Copies the references into this object's own list. The Coordinate objects are shared, so
		// the snapping in initialise also changes the caller's coordinates.
		coordinates.addAll(coordinateList);
		this.name = name;
		this.colour = colour;
	}

	/**
	 * Leaves every field at its declared default: black colour, no coordinates, null geometry.
	 */
	public InfrastructureObject() {
	}

	// ==================================================================================================================================
	// Methods

	@Override
	public void initialise(int time) {

		super.initialiseInfrastructure(time);

		// Set default colour, in case missing
		if (colour == null) {
			if (getDefaultColor() != null) {
				this.setColour(getDefaultColor());
			} else {
				this.setColour(NOMAD.defaults.COLOURS.COLOUR);
			}
		}

		// Snap coordinates to the precision model before building the geometry
		for (Coordinate coord : coordinates) {
			// Snapping must come before initialiseGeometry, which builds the geometry from these
			// coordinates.
			NOMAD.PRECISION_MODEL.makePrecisePositive(coord);
		}

		initialiseGeometry();

		// Trimmed after the geometry is built; later additions grow the list again.
		compactLists();
	}

	/** Returns the area of this InfrastructureObject as a double value */
	public double getArea() {
		// Geometry is null until initialiseGeometry has run.
		return getGeometry().getArea();
	}

	protected void compactLists() {
		coordinates.trimToSize();
	}

	// Getters and setters

	public int[] getColour() {
		return this.colour;
	}

	public void setColour(int val[]) {
		this.colour = val;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public void setInfrastructureName(String str) {
		this.name = str;
	}

	public void addCoordToGeometry(Coordinate coordinate) {
		this.coordinates.add(coordinate);
	}

	public ArrayList<Coordinate> getCoordinates() {
		return this.coordinates;
	}

	public void setCoordinates(ArrayList<Coordinate> coordinates) {
		// Replacing the list does not rebuild the geometry; initialiseGeometry must run again.
		this.coordinates = coordinates;
	}

	public Geometry getGeometry() {
		return this.geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public Coordinate getCentroidCoordinate() {
		// A 2D centroid has NaN z, so z is taken from the first coordinate; this throws if there
		// are no coordinates.
		final Coordinate value = this.geometry.getCentroid().getCoordinate();
		if (Double.isNaN(value.z)) {
			value.z = this.getCoordinates().get(0).z;
		}
		return value;
	}

	public Geometry getBoundGeometry() {
		return this.geometry;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public NomadLevel getLevel() {
		return level;
	}

	public void setLevel(NomadLevel level) {
		this.level = level;
	}

	public void initialiseGeometry3D(ArrayList<Coordinate> coordinateList) {

		// Appends to any existing 3D coordinates rather than replacing them.
		this.coordinates3D.addAll(coordinateList);
		this.geometry3D = JTSUtils.createJTSPolygonWithoutHoles(this.coordinates3D);
	}

	public ArrayList<Coordinate> getCoordinates3D() {
		return coordinates3D;
	}

	public void setCoordinates3D(ArrayList<Coordinate> coordinates3D) {
		this.coordinates3D = coordinates3D;
	}

	public Geometry getGeometry3D() {
		return geometry3D;
	}

	public void setGeometry3D(Geometry geometry3D) {
		this.geometry3D = geometry3D;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

}
