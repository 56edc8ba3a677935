package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;

import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.position.NomadPositionManager;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;

/**
 * Model the grid covered by the structure with 2D grid discretisation method
 * 
 *
 */
public class GridStructure2D {

	/**
	 * 
	 * Define the area threshold for the infrastructure covering: if a cell is covered by an infrastructure more than this value, then the cell is
	 * set as occupied
	 * 
	 */
	private static final double INFRASTRUCTURE_INTERSECTION = 0.5;

	/**
	 * 
	 * Define the area threshold for the obstacle covering: if the intersection between cell and obstacle is more than this value, then the cell is
	 * set as occupied
	 * 
	 */
	private static final double OBSTACLE_INTERSECTION = 0.3;

	/**
	 * The discretisation factor that defines the number of cells along the x and y axis: each meter is subdivided in n * n cells.
	 */
	protected double discretisationFactor;

	/**
	 * The number of columns of the grid.
	 */
	protected int gridXSize;

	/**
	 * The number of rows of the grid.
	 */
	protected int gridYSize;

	/**
	 * The length of one side of each grid cell.
	 */
	protected float cellsLength;

	/**
	 * The area of each grid cell.
	 */
	protected float cellArea;

	/**
	 * 
	 * Initialise the structure coverage
	 * 
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @param gridXSize
	 *            the number of grid cells along the x axes
	 * @param gridYSize
	 *            the number of grid cells along the y axes
	 */
	protected void initialisation(final double discretisationFactor, final int gridXSize, final int gridYSize) {
		this.discretisationFactor = discretisationFactor;
		this.gridXSize = gridXSize;
		this.gridYSize = gridYSize;
		// The cell side is 1 / factor, rounded to six decimals and stored as a float. For factor 3
		// this gives 0.333333, and the area is 0.111111.
		this.cellsLength = (float) MathUtils.round6Decimals(1 / discretisationFactor);
		this.cellArea = (float) MathUtils.round6Decimals(Math.pow(1 / discretisationFactor, 2));
	}

	/**
	 * Make the cell of the graph
	 */
	protected void makeCells() {
	}

	/**
	 * 
	 * Count the discrete cells on the geometry with 2D grid discretisation method for a mesh only for the geometry covered by the grid
	 * 
	 * @param geometry
	 *            the geometry where to distribute the grid
	 * @param maxX
	 *            the maximum normalised x index
	 * @param maxY
	 *            the maximum normalised y index
	 * @param minX
	 *            the minimum normalised x index
	 * @param minY
	 *            the minimum normalised y index
	 * @param gridXSize
	 *            the grid size along the x axes
	 * @param gridYSize
	 *            the grid size along the y axes
	 * @param z
	 *            the z coordinate of the cells
	 * @param discretisationFactor
	 *            the level of discretisation (number of grid cells for a metre side is the discretisation factor squared)
	 * @return the index of the discrete grid on the geometry
	 */
	public static ArrayList<Integer> getKeysOnGeometry(final Geometry geometry, final int maxX, final int maxY, final int minX, final int minY, final int gridXSize, final int gridYSize, final double z, final double discretisationFactor) {

		ArrayList<Integer> indexes = new ArrayList<Integer>();

		// Both bounds are inclusive, so minY..maxY covers maxY - minY + 1 rows.
		for (int j = minY; j <= maxY; j++) {

			for (int i = minX; i <= maxX; i++) {

				/** retrieve the cells covered for at least one area got from the input intersection value **/
				if (isCovering(i, j, z, discretisationFactor, geometry, INFRASTRUCTURE_INTERSECTION)) {
					// The bounds are not clamped here. A cell at or past gridXSize or gridYSize is
					// added as -1.
					indexes.add(calculateCellIndexN(i, j, gridXSize, gridYSize));
				}
			}
		}

		return indexes;
	}

	/**
	 * 
	 * Count the discrete cells on the geometry with 2D grid discretisation method for a mesh only for the geometry covered by the grid, excluding the
	 * cells covered by the obstacles found by the position manager
	 * 
	 * @param geometry
	 *            the geometry where to distribute the grid
	 * @param maxX
	 *            the maximum normalised x index
	 * @param maxY
	 *            the maximum normalised y index
	 * @param minX
	 *            the minimum normalised x index
	 * @param minY
	 *            the minimum normalised y index
	 * @param gridXSize
	 *            the grid size along the x axes
	 * @param gridYSize
	 *            the grid size along the y axes
	 * @param z
	 *            the z coordinate of the cells
	 * @param discretisationFactor
	 *            the level of discretisation (number of grid cells for a metre side is the discretisation factor squared)
	 * @param positionManager
	 *            the position manager used to retrieve the obstacles
	 * @return the index of the discrete grid on the geometry
	 */
	public static ArrayList<Integer> getKeysOnGeometry(final Geometry geometry, final int maxX, final int maxY, final int minX, final int minY, final int gridXSize, final int gridYSize, final double z, final double discretisationFactor, NomadPositionManager positionManager) {
		ArrayList<Integer> indexes = new ArrayList<Integer>();

		/** retrieve all the obstacles on the cell **/
		ArrayList<Integer> obstacleCellIndex = positionManager.getKeysOnGeometry(geometry);
		ArrayList<InfrastructureObject> obstacles = new ArrayList<InfrastructureObject>();
		for (int i = 0; i < obstacleCellIndex.size(); i++) {
			for (InfrastructureObject obstacle : positionManager.getCell(obstacleCellIndex.get(i)).getObstaclesForRoutes()) {
				// One obstacle can be listed in several position manager cells. Keeping it once
				// avoids repeating the same intersection test for every grid cell.
				if (!CollectionUtils.containInfrastructure(obstacles, obstacle)) {
					obstacles.add(obstacle);
				}
			}
		}
		// With no obstacles the result is the plain coverage set, so the per-cell obstacle loop is
		// skipped.
		if (obstacles.isEmpty()) {
			return getKeysOnGeometry(geometry, maxX, maxY, minX, minY, gridXSize, gridYSize, 0, discretisationFactor);
		}

		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {
				// A cell is kept when at least half of it lies in the geometry and no single
				// obstacle covers 30% or more of it.
				if (isCovering(i, j, z, discretisationFactor, geometry, INFRASTRUCTURE_INTERSECTION)) {
					boolean isObstacle = false;
					int counter = 0;
					// Each obstacle is tested on its own and the loop stops at the first one
					// covering at least OBSTACLE_INTERSECTION of the cell. Areas are not summed,
					// so two obstacles each covering 20% of a cell leave it free.
					while (!isObstacle && counter < obstacles.size()) {

						/** retrieve the cells covered for at least one area got from the input obstacle intersection value **/
						isObstacle = isCovering(i, j, z, discretisationFactor, obstacles.get(counter).getGeometry(), OBSTACLE_INTERSECTION);
						counter++;
					}

					if (!isObstacle) {
						indexes.add(calculateCellIndexN(i, j, gridXSize, gridYSize));
					}
				}
			}
		}

		return indexes;
	}

	/**
	 * 
	 * Check if the grid cell is covering for at least one percentage area
	 * 
	 * @param i
	 *            row index
	 * @param j
	 *            column index
	 * @param z
	 *            height
	 * @param discretisationFactor
	 *            the level of discretisation (number of grid cells for a metre side is the discretisation factor squared)
	 * @param geometry
	 *            the geometry of the structure
	 * @param percentage
	 *            the percentage of the intersection
	 * @return true if the cell is covered, false if not
	 */
	private static boolean isCovering(final int i, final int j, final double z, final double discretisationFactor, final Geometry geometry, final double percentage) {

		/** retrieve the intersection between the grid cells and the geometry **/
		Geometry discretisedGeometry = getGeometryN(new int[] { i, j }, z, discretisationFactor).intersection(geometry);

		/** the structure has to be at least one percentage of the grid cell **/
		if (NOMAD.PRECISION_MODEL.makePrecise(discretisedGeometry.getArea()) != 0d) {

			ArrayList<Geometry> geometriesList = new ArrayList<Geometry>(2);
			double areaCumulated = 0;
			// A collection result, including a multi-part polygon, adds the area of each part. A
			// result that is neither a collection nor a polygon adds no area, so the cell is
			// reported as not covered.
			if (discretisedGeometry instanceof GeometryCollection) {
				for (int counter = 0; counter < discretisedGeometry.getNumGeometries(); counter++) {
					geometriesList.add(discretisedGeometry.getGeometryN(counter));
					areaCumulated += discretisedGeometry.getGeometryN(counter).getArea();
				}
			} else if (discretisedGeometry.getClass().equals(Polygon.class)) {
				geometriesList.add(discretisedGeometry);
				areaCumulated += discretisedGeometry.getArea();
			}

			// The cell area is 1 / factor², so multiplying by factor² turns the intersection area
			// into a fraction of the cell. With factor 2 the cell is 0.25 m², and an intersection
			// of 0.125 m² becomes 0.5. That meets INFRASTRUCTURE_INTERSECTION.
			areaCumulated *= Math.pow(discretisationFactor, 2);
			// The fraction is rounded through the shared precision model before the >= test, so
			// values within that precision of the threshold compare equal to it.
			areaCumulated = NOMAD.PRECISION_MODEL.makePrecise(areaCumulated);
			if (areaCumulated >= percentage) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Calculate the number of row of the grid cells
	 * 
	 * @param geometry
	 *            the geometry of interest
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the number of row
	 */
	public static int calGridXSize(final Geometry geometry, final double discretisationFactor) {
		// floor drops a partial cell at the far edge. A width of 10.3 m with factor 2 gives 20.6,
		// so 20 cells along x.
		return (int) Math.floor((geometry.getEnvelopeInternal().getMaxX() - geometry.getEnvelopeInternal().getMinX()) * discretisationFactor);
	}

	/**
	 * Calculate the number of column of the grid cells
	 * 
	 * @param geometry
	 *            the geometry of interest
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the number of column
	 */
	public static int calGridYSize(final Geometry geometry, final double discretisationFactor) {
		// As along x, a partial cell at the top edge is dropped. A height of 4.9 m with factor 2
		// gives 9 cells.
		return (int) Math.floor((geometry.getEnvelopeInternal().getMaxY() - geometry.getEnvelopeInternal().getMinY()) * discretisationFactor);
	}

	/**
	 * Get the coordinate of the grid cell with row and col index for the stored grid size: the lower left corner
	 * 
	 * @param index
	 *            the grid cell index
	 * @return the normalised coordinate of the lower left corner
	 */
	public int[] getCellCoordinateN(final int index) {
		return getCellCoordinateN(index, gridXSize);
	}

	/**
	 * Get the coordinate of the grid cell with row and col index for the given grid size: the lower left corner
	 * 
	 * @param index
	 *            the grid cell index
	 * @param gridXSize
	 *            the size of the grid in the rows
	 * @return the normalised coordinate of the lower left corner
	 */
	public static int[] getCellCoordinateN(final int index, final int gridXSize) {
		// Math.IEEEremainder rounds the quotient to the nearest integer, so the remainder can be
		// negative. For index 7 and gridXSize 4, 7/4 = 1.75 rounds to 2 and the remainder is 7 - 8
		// = -1. Adding gridXSize turns this into the x index 3.
		int j = (int) Math.IEEEremainder(index, gridXSize);
		if (j < 0) {
			j = gridXSize + j;
		}
		// The division is exact because j has been subtracted first, so (7 - 3) / 4 gives row 1.
		// The result {3, 1, 0} is x, y and a z fixed at 0, and it is the inverse of
		// calculateCellIndexN.
		return new int[] { j, (index - j) / gridXSize, 0 };
	}

	/**
	 * Get the center in the coordinate of the grid cell of the input index
	 * 
	 * @param index
	 *            the grid cell index
	 * @return the coordinate of the grid cell center
	 */
	public Coordinate getCellCenterCoordinateN(final int index) {
		return getCenterCoordinate(getCellCoordinateN(index));
	}

	/**
	 * Get the center in the coordinate of the grid cell of the input index
	 * 
	 * @param index
	 *            the grid cell index
	 * @param gridXSize
	 *            the size of the grid in the rows
	 * @return the coordinate of the grid cell center
	 */
	public Coordinate getCellCenterCoordinateN(final int index, final int gridXSize) {
		return getCenterCoordinate(getCellCoordinateN(index, gridXSize));
	}

	/**
	 * Get the center in the coordinate of the grid cell of the input index
	 * 
	 * @param index
	 *            the grid cell index
	 * @param gridXSize
	 *            the size of the grid in the rows
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the coordinate of the grid cell center
	 */
	public static Coordinate getCellCenterCoordinateN(final int index, final int gridXSize, final double discretisationFactor) {
		return getCenterCoordinate(getCellCoordinateN(index, gridXSize), discretisationFactor);
	}

	/**
	 * Get all the vertices of the cell index as list of coordinates, the order is as follows: lower left, right left, right up, left up.
	 * 
	 * @param index
	 *            the grid cell index
	 * @return the vertices coordinates list
	 */
	public ArrayList<Coordinate> getAllVertices(final int index) {
		return getAllVertices(getCellCoordinateN(index, gridXSize));
	}

	/**
	 * Calculate the index given row and coordinate using the gridXSize and gridYSize of the given structure
	 * 
	 * @param indexX
	 *            the row index
	 * @param indexY
	 *            the coordinate index
	 * @return the grid cell index
	 */
	public int calculateCellIndexN(final int indexX, final int indexY) {
		return calculateCellIndexN(indexX, indexY, gridXSize, gridYSize);
	}

	/**
	 * Calculate the index given row, coordinate
	 * 
	 * @param indexX
	 *            the row index
	 * @param indexY
	 *            the coordinate index
	 * @param gridXSize
	 *            the grid row size
	 * @param gridYSize
	 *            the grid coordinate size
	 * @return the grid cell index
	 */
	public static int calculateCellIndexN(final int indexX, final int indexY, final int gridXSize, final int gridYSize) {

		// Returns -1 when either index is at or past its grid size, so callers must test for -1
		// before using the key.
		if (indexX < gridXSize && indexY < gridYSize) {
			// Cells are numbered row by row along x: index = x + y * gridXSize. For x 3, y 1 and
			// gridXSize 4 this gives 7.
			return indexX + indexY * gridXSize;
		} else {
			return -1;
		}
	}

	/**
	 * Get the index of the grid cell given a row, coordinate and z coordinate
	 * 
	 * @param coordinates
	 *            the coordinate
	 * @return the index
	 */
	public int getCellKeyN(final int[] coordinates) {
		return calculateCellIndexN(coordinates[0], coordinates[1], gridXSize, gridYSize);
	}

	/**
	 * Get the index of the grid cell given a row, coordinate and z coordinate
	 * 
	 * @param gridCell
	 *            the grid cell
	 * @return the index
	 */
	public int getCellKeyN(final GridCell gridCell) {
		return calculateCellIndexN(gridCell.normalisedCoordinate[0], gridCell.normalisedCoordinate[1], gridXSize, gridYSize);
	}

	/**
	 * Get the index of the grid cell given the coordinate (using the default storage of the discretised coordinate)
	 * 
	 * @param coordinate
	 *            the coordinate
	 * @return the index
	 */
	public int getKey(final Coordinate coordinate) {
		return calculateCellIndex(coordinate);
	}

	/**
	 * calculate the key of the normalised coordinate and with z equal to 0
	 * 
	 * @param coordinate
	 *            the coordinate to normalise
	 * @return the calculated index
	 */
	public int calculateCellIndex(final Coordinate coordinate) {
		// floor sends a coordinate on a cell edge to the cell above it. A negative coordinate goes
		// to a negative index: x 2.7 with factor 2 gives 5, and x -0.2 gives -1.
		return calculateCellIndexN((int) Math.floor(coordinate.x * discretisationFactor), (int) Math.floor(coordinate.y * discretisationFactor), gridXSize, gridYSize);
	}

	/**
	 * calculate the key of the normalised coordinate and with z equal to 0
	 * 
	 * @param x
	 *            the x coordinate to normalise
	 * @param y
	 *            the y coordinate to normalise
	 * @return the calculated index
	 */
	public int calculateCellIndex(final double x, final double y) {
		return calculateCellIndexN((int) Math.floor(x * discretisationFactor), (int) Math.floor(y * discretisationFactor), gridXSize, gridYSize);
	}

	/**
	 * calculate the key of the coordinate using the discretisation factor of grid, the system is not verified
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param z
	 *            the z coordinate (not used)
	 * @return the calculated key
	 */
	protected int calculateCellIndext(double x, double y, double z) {
		// z is ignored, so every z maps to the same 2D key.
		return calculateCellIndexN((int) Math.floor(x * discretisationFactor), (int) Math.floor(y * discretisationFactor), gridXSize, gridYSize);
	}

	/**
	 * calculate the key of the coordinate using the discretisation factor of grid, the system is not verified
	 * 
	 * @param coordinate
	 *            the coordinate to be calculated the key
	 * @return the calculated key
	 */
	protected int calculateCellIndex(double[] coordinate) {
		// Only the first two entries of the array are read.
		return calculateCellIndexN((int) Math.floor(coordinate[0] * discretisationFactor), (int) Math.floor(coordinate[1] * discretisationFactor), gridXSize, gridYSize);
	}

	/**
	 * Get all the vertices of input coordinate as list in the order: lower left, right left, right up, left up
	 * 
	 * @param gridX
	 *            the row of the grid
	 * @param gridY
	 *            the column of the grid
	 * @return the list of vertices as array coordinate
	 */
	public ArrayList<Coordinate> getAllVertices(final int gridX, final int gridY, final int z) {

		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(4);
		// z is ignored, and the vertices carry no z value.
		coordinates.add(new Coordinate(Double.valueOf(gridX) / discretisationFactor, Double.valueOf(gridY) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridX + 1) / discretisationFactor, Double.valueOf(gridY) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridX + 1) / discretisationFactor, Double.valueOf(gridY + 1) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridX) / discretisationFactor, Double.valueOf(gridY + 1) / discretisationFactor));

		return coordinates;
	}

	/**
	 * Get all the vertices of input coordinate as list in the order: lower left, right left, right up, left up
	 * 
	 * @param gridCoord
	 *            the normalised grid coordinate of the grid
	 * @return the list of vertices as array coordinate
	 */
	public ArrayList<Coordinate> getAllVertices(final int[] gridCoord) {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>(4);
		// The vertices run counter-clockwise from the lower left corner, and the first one is not
		// repeated at the end.
		coordinates.add(new Coordinate(Double.valueOf(gridCoord[0]) / discretisationFactor, Double.valueOf(gridCoord[1]) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridCoord[0] + 1) / discretisationFactor, Double.valueOf(gridCoord[1]) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridCoord[0] + 1) / discretisationFactor, Double.valueOf(gridCoord[1] + 1) / discretisationFactor));
		coordinates.add(new Coordinate(Double.valueOf(gridCoord[0]) / discretisationFactor, Double.valueOf(gridCoord[1] + 1) / discretisationFactor));
		return coordinates;
	}

	/**
	 * Get all the vertices of input coordinate except the lower left one as list in the order: lower right, upper right, upper left
	 * 
	 * @param gridCoord
	 *            the normalised grid coordinate of the grid
	 * @return the list of vertices as array coordinate
	 */
	public ArrayList<Coordinate> getOtherVertices(final int[] gridCoord) {

		ArrayList<Coordinate> listCoord = new ArrayList<Coordinate>(3);

		// Same counter-clockwise order as getAllVertices, but starting from the lower right
		// corner.
		listCoord.add(new Coordinate(Double.valueOf(gridCoord[0] + 1) / discretisationFactor, Double.valueOf(gridCoord[1]) / discretisationFactor));
		listCoord.add(new Coordinate(Double.valueOf(gridCoord[0] + 1) / discretisationFactor, Double.valueOf(gridCoord[1] + 1) / discretisationFactor));
		listCoord.add(new Coordinate(Double.valueOf(gridCoord[0]) / discretisationFactor, Double.valueOf(gridCoord[1] + 1) / discretisationFactor));
		return listCoord;
	}

	/**
	 * Get the center in the array of coordinate of the grid cell corresponding to its position
	 * 
	 * @param coordinate
	 *            the normalised grid coordinate of the grid
	 * @return the center of the grid cell in array of double format
	 */
	public double[] getCenterCoordinateArray(final int[] coordinate) {
		double[] result = new double[2];
		result[0] = (Double.valueOf(coordinate[0]) + 0.5) / discretisationFactor;
		result[1] = (Double.valueOf(coordinate[1]) + 0.5) / discretisationFactor;
		return result;
	}

	/**
	 * Get the center in the array of coordinate of the grid cell corresponding to its position
	 * 
	 * @param i
	 *            row
	 * @param j
	 *            coordinate
	 * @return the center of the grid cell in array of double format
	 */
	public double[] getCenterCoordinateArray(final int i, final int j) {
		// The array has three entries and the third stays 0.0. The overload taking an int[]
		// returns only two.
		double[] result = new double[3];
		result[0] = (Double.valueOf(i) + 0.5) / discretisationFactor;
		result[1] = (Double.valueOf(j) + 0.5) / discretisationFactor;
		return result;
	}

	/**
	 * Get the coordinate of the center of the grid cell
	 * 
	 * @param coordinate
	 *            the grid cell row, coordinate and z coordinate
	 * @return the center of the grid cell
	 */
	public Coordinate getCenterCoordinate(final int[] coordinate) {

		Coordinate result = new Coordinate();
		// Only x and y are set. z is left as the Coordinate default.
		result.x = (Double.valueOf(coordinate[0]) + 0.5) / discretisationFactor;
		result.y = (Double.valueOf(coordinate[1]) + 0.5) / discretisationFactor;
		return result;
	}

	/**
	 * Get the coordinate of the center of the grid cell
	 * 
	 * @param coordinate
	 *            the grid cell row, coordinate and z coordinate
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the center of the grid cell
	 */
	public static Coordinate getCenterCoordinate(final int[] coordinate, final double discretisationFactor) {

		Coordinate result = new Coordinate();
		result.x = (Double.valueOf(coordinate[0]) + 0.5) / discretisationFactor;
		result.y = (Double.valueOf(coordinate[1]) + 0.5) / discretisationFactor;
		// Unlike the instance overload, z is set to 0 here.
		result.z = 0;
		return result;
	}

	/**
	 * Get the coordinate of the center of the grid cell
	 * 
	 * @param indexX
	 *            the row of the grid cell
	 * @param indexY
	 *            the coordinate of the grid cell
	 * @param indexZ
	 *            the z coordinate of grid cell (not used)
	 * @return the center of the grid cell
	 */
	public Coordinate getCenterCoordinate(final int indexX, final int indexY, final int indexZ) {

		Coordinate coordinate = new Coordinate();
		// indexZ is not used.
		coordinate.x = (Double.valueOf(indexX) + 0.5) / discretisationFactor;
		coordinate.y = (Double.valueOf(indexY) + 0.5) / discretisationFactor;

		return coordinate;
	}

	/**
	 * Get the coordinate of the center of the grid cell
	 * 
	 * @param indexX
	 *            the row of the grid cell
	 * @param indexY
	 *            the coordinate of the grid cell
	 * @return the center of the grid cell
	 */
	public Coordinate getCenterCoordinate(final int indexX, final int indexY) {

		Coordinate coordinate = new Coordinate();
		coordinate.x = (Double.valueOf(indexX) + 0.5) / discretisationFactor;
		coordinate.y = (Double.valueOf(indexY) + 0.5) / discretisationFactor;

		return coordinate;
	}

	/**
	 * Get the coordinate of the lower left corner of the grid cell
	 * 
	 * @param coordinate
	 *            the grid cell
	 * @return the lower left corner of the grid cell in array of double format
	 */
	public double[] getCoordinateArray(final int[] coordinate) {

		double[] result = new double[2];
		result[0] = Double.valueOf(coordinate[0]) / discretisationFactor;
		result[1] = Double.valueOf(coordinate[1]) / discretisationFactor;

		return result;
	}

	/**
	 * Get the normalised coordinate of the center of the grid cell
	 * 
	 * @param coordinate
	 *            the grid cell row, coordinate and z coordinate
	 * @return the normalised center of the grid cell in array of double format
	 */
	public double[] getCoordinateNArray(final int[] coordinate) {
		// The centre stays in cell units and is not divided by the factor: {3, 1, 0} gives {3.5,
		// 1.5, 0.0}. The input needs at least three entries.
		return new double[] { Double.valueOf(coordinate[0] + 0.5), Double.valueOf(coordinate[1] + 0.5), Double.valueOf(coordinate[2]) };
	}

	/**
	 * Get the coordinate of the zero zero location of the grid cell
	 * 
	 * @param coordinate
	 *            the grid cell
	 * @return the lower left corner of the grid cell
	 */
	public Coordinate getCoordinate(final int[] coordinate) {

		Coordinate result = new Coordinate();
		result.x = Double.valueOf(coordinate[0]) / discretisationFactor;
		result.y = Double.valueOf(coordinate[1]) / discretisationFactor;

		return result;
	}

	/**
	 * Get the coordinate of the zero zero location of the grid cell
	 * 
	 * @param indexX
	 *            the row of the grid cell
	 * @param indexY
	 *            the coordinate of the grid cell
	 * @param indexZ
	 *            the z coordinate of grid cell (not used)
	 * @return the lower left corner of the grid cell
	 */
	public Coordinate getCoordinate(final int indexX, final int indexY, final int indexZ) {
		Coordinate coordinate = new Coordinate();
		// indexZ is not used, and the result is the lower left corner, not the centre.
		coordinate.x = Double.valueOf(indexX) / discretisationFactor;
		coordinate.y = Double.valueOf(indexY) / discretisationFactor;

		return coordinate;
	}

	/**
	 * Convert the coordinate in the grid coordinate
	 * 
	 * @param coordinate
	 *            the coordinate in discretised scale
	 * @return the coordinate value in grid scale
	 */
	public double convertCoordinateN(final int coordinate) {
		return Double.valueOf(coordinate) / discretisationFactor;
	}

	/**
	 * Convert the coordinate in the grid coordinate
	 * 
	 * @param coordinate
	 *            the coordinate in real scale
	 * @return the coordinate value in grid scale
	 */
	public double convertCoordinateN(final double coordinate) {
		// Dividing by the factor maps cell units to metres, so 5 with factor 2 gives 2.5.
		return coordinate / discretisationFactor;
	}

	/**
	 * Get the normalised geometry using the discretisation factor and the given z coordinate
	 * 
	 * @param indexX
	 *            the row of the grid cell
	 * @param indexY
	 *            the coordinate of the grid cell
	 * @param z
	 *            the z coordinate
	 * @return the cell geometry
	 */
	protected Geometry getGeometryN(final int indexX, final int indexY, final double z) {
		return getGeometryN(new int[] { indexX, indexY }, z, discretisationFactor);
	}

	/**
	 * get the normalised geometry for the input coordinate
	 * 
	 * @param coordinate
	 *            the normalised grid coordinate
	 * @param z
	 *            the z coordinate
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the geometry of the cell
	 */
	protected static Geometry getGeometryN(final int[] coordinate, final double z, final double discretisationFactor) {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();

		// The four corners run counter-clockwise from the lower left, all at the given z.
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor, Double.valueOf(coordinate[1]) / discretisationFactor, z));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor, Double.valueOf(coordinate[1]) / discretisationFactor, z));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor, Double.valueOf(coordinate[1] + 1) / discretisationFactor, z));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor, Double.valueOf(coordinate[1] + 1) / discretisationFactor, z));

		return JTSUtils.createJTSPolygonWithoutHoles(coordinates);
	}

	/**
	 * Get the normalised geometry for the input coordinate having z coordinate equal to zero
	 * 
	 * @param indexX
	 *            the row of the grid cell
	 * @param indexY
	 *            the coordinate of the grid cell
	 * @return the geometry of the cell
	 */
	protected Geometry getGeometryN(final int indexX, final int indexY) {

		return getGeometryN(new int[] { indexX, indexY }, discretisationFactor);
	}

	/**
	 * get the normalised geometry for the input coordinate having z coordinate equal to zero
	 * 
	 * @param coordinate
	 *            the normalised grid coordinate
	 * @param discretisationFactor
	 *            the discretisation factor
	 * @return the geometry of the cell
	 */
	protected static Geometry getGeometryN(final int[] coordinate, final double discretisationFactor) {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();

		// Same corners as the overload taking z, with z fixed at 0.
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor, Double.valueOf(coordinate[1]) / discretisationFactor, 0));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor, Double.valueOf(coordinate[1]) / discretisationFactor, 0));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor, Double.valueOf(coordinate[1] + 1) / discretisationFactor, 0));
		coordinates.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor, Double.valueOf(coordinate[1] + 1) / discretisationFactor, 0));

		return JTSUtils.createJTSPolygonWithoutHoles(coordinates);
	}

	/**
	 * Return the geometry of the cell containing the input (not normalised) coordinate
	 * 
	 * @param indexX
	 *            the x coordinate
	 * @param indexY
	 *            the y coordinate
	 * @param z
	 *            the z coordinate
	 * @return the geometry of the cell
	 */
	public Geometry getGeometry(final double indexX, final double indexY, final double z) {

		// The coordinate is floored to its cell first, so any point inside a cell returns that
		// cell's square.
		return getGeometryN(getNormalisedCoordinate(indexX, indexY), z, discretisationFactor);
	}

	/**
	 * Get the coordinate normalised using the discretisation factor
	 * 
	 * @param indexX
	 *            the x coordinate to be discretised
	 * @param indexY
	 *            the y coordinate to be discretised
	 * @return the normalised coordinate
	 */
	public int[] getNormalisedCoordinate(final double indexX, final double indexY) {

		// floor rather than a cast, so that -0.2 with factor 2 gives -1, not 0.
		return new int[] { (int) Math.floor(indexX * discretisationFactor), (int) Math.floor(indexY * discretisationFactor) };
	}

	/**
	 * Get the coordinate normalised using the discretisation factor
	 * 
	 * @param coordinate
	 *            tha coordinate to be discretised
	 * @return the normalised coordinate
	 */
	public int[] getNormalisedCoordinate(final double[] coordinate) {

		return new int[] { (int) Math.floor(coordinate[0] * discretisationFactor), (int) Math.floor(coordinate[1] * discretisationFactor) };
	}

	/**
	 * get the normalised version of the input value
	 * 
	 * @param toDiscretise
	 *            the value to be discretised
	 * @return the int normalised value
	 */
	public int getNormalisedDouble(final double toDiscretise) {

		return (int) Math.floor(toDiscretise * discretisationFactor);
	}

	/**
	 * add to the given list the index of the cells intersecting the input geometry
	 * 
	 * @param geometry
	 *            the geometry to intersect with the grid
	 * @param indexes
	 *            the list receiving the indexes
	 */
	public void getIntersectedIndexesOnGeometry(final Geometry geometry, final ArrayList<Integer> indexes) {

		/**
		 * define the limits envelope of the geometry: chose the min and the max of the integer coordinated it to cover the area well
		 **/
		int maxX = (int) Math.min(gridXSize - 1, Math.ceil(geometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
		int maxY = (int) Math.min(gridYSize - 1, Math.ceil(geometry.getEnvelopeInternal().getMaxY() * discretisationFactor));

		// floor on the minimum keeps the cell holding the envelope edge, and the clamp at 0 stops
		// negative indexes.
		int minX = (int) Math.max(0, Math.floor(geometry.getEnvelopeInternal().getMinX() * discretisationFactor));
		int minY = (int) Math.max(0, Math.floor(geometry.getEnvelopeInternal().getMinY() * discretisationFactor));

		Geometry normalisedGeometry;
		int currentIndex;

		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {
				currentIndex = calculateCellIndexN(i, j);
				normalisedGeometry = getGeometryN(i, j);

				/** retrieve the cells covered for at least one area **/
				if (normalisedGeometry.intersects(geometry)) {
					indexes.add(currentIndex);
				}

			}
		}
	}

	/**
	 * return the index of the cells that are contained in the input geometry for the 3D space
	 * 
	 * @param geometry
	 *            the geometry where to distribute the grid
	 * @param indexes
	 *            the list receiving the indexes
	 */
	public void getContainedIndexesOnGeometry(final Geometry geometry, final ArrayList<Integer> indexes) {

		/**
		 * define the limits envelope of the geometry: chose the min and the max of the integer coordinated it to cover the area well
		 **/
		int maxX = (int) Math.min(gridXSize - 1, Math.ceil(geometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
		int maxY = (int) Math.min(gridYSize - 1, Math.ceil(geometry.getEnvelopeInternal().getMaxY() * discretisationFactor));

		int minX = (int) Math.max(0, Math.floor(geometry.getEnvelopeInternal().getMinX() * discretisationFactor));
		int minY = (int) Math.max(0, Math.floor(geometry.getEnvelopeInternal().getMinY() * discretisationFactor));

		// z comes from the first coordinate only, scaled and rounded. A JTS coordinate with no z
		// holds NaN, and Math.round(NaN) is 0.
		int z = (int) Math.round(geometry.getCoordinates()[0].z * discretisationFactor);
		Geometry normalisedGeometry;
		int currentIndex;

		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {
				currentIndex = calculateCellIndexN(i, j);
				normalisedGeometry = getGeometryN(i, j, z);

				/** retrieve the cells covered for at least one area **/
				if (geometry.covers(normalisedGeometry)) {
					indexes.add(currentIndex);
				}
			}
		}
	}

	/**
	 * return the coordinate of the centers of the cells in the envelope of the given infrastructure
	 * 
	 * @param infra
	 *            the infrastructure where to distribute the grid
	 * @param discretisationFactor
	 *            the discretisation factor used for the envelope limits
	 * @return the central 3D coordinate list
	 */
	public ArrayList<double[]> getCentre3DCoordinatesOnInfrastructure(final InfrastructureObject infra, final double discretisationFactor) {

		Geometry infrastructureGeometry = infra.getGeometry3D();

		/**
		 * define the limits envelope of the geometry: chose the min and the max of the integer coordinated it to cover the area well
		 **/
		int maxX = (int) Math.min(gridXSize - 1, Math.ceil(infrastructureGeometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
		int maxY = (int) Math.min(gridYSize - 1, Math.ceil(infrastructureGeometry.getEnvelopeInternal().getMaxY() * discretisationFactor));

		int minX = (int) Math.max(0, Math.floor(infrastructureGeometry.getEnvelopeInternal().getMinX() * discretisationFactor));
		int minY = (int) Math.max(0, Math.floor(infrastructureGeometry.getEnvelopeInternal().getMinY() * discretisationFactor));

		ArrayList<double[]> coordinates = new ArrayList<double[]>();

		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {

				// Every cell of the clamped envelope is listed, whether or not it lies inside the
				// infrastructure geometry.
				coordinates.add(getCenterCoordinateArray(i, j));
			}
		}

		return coordinates;
	}

	/**
	 * return the coordinate of the centers of the cells contained in the given index limits
	 * 
	 * @param minX
	 *            the minimum normalised x index
	 * @param maxX
	 *            the maximum normalised x index
	 * @param minY
	 *            the minimum normalised y index
	 * @param maxY
	 *            the maximum normalised y index
	 * @return the central 3D coordinate list
	 */
	public ArrayList<double[]> getCentreCoordinatesOnInfrastructure(final int minX, final int maxX, final int minY, final int maxY) {

		ArrayList<double[]> coordinates = new ArrayList<double[]>();

		for (int j = minY; j <= maxY; j++) {
			for (int i = minX; i <= maxX; i++) {
				// Both bounds are inclusive and are not clamped to the grid here.
				coordinates.add(getCenterCoordinateArray(i, j));
			}
		}

		return coordinates;
	}

	/**
	 * return the area of the grid cells
	 * 
	 * @return the area associated to the grid cells in the grid structure
	 */
	public float getCellArea() {
		return cellArea;
	}

	/**
	 * get the length of the side of the grid cell
	 * 
	 * @return the side length of the grid cell
	 */
	public float getCellsLength() {
		return cellsLength;
	}

	/**
	 * Get the discretisation factor
	 * 
	 * @return the discretisation factor
	 */
	public double getDiscretisationFactor() {
		return discretisationFactor;
	}

	/**
	 * Get the grid size in the x axes
	 * 
	 * @return the grid size in the x axes
	 */
	public int getGridXSize() {
		return gridXSize;
	}

	/**
	 * get the grid size in the y axes
	 * 
	 * @return the grid size in the y axes
	 */
	public int getGridYSize() {
		return gridYSize;
	}

	/**
	 * @param cellArea
	 *            the cellArea to set
	 */
	public void setCellArea(float cellArea) {
		// Only the area changes. cellsLength and discretisationFactor keep their values.
		this.cellArea = cellArea;
	}
}
