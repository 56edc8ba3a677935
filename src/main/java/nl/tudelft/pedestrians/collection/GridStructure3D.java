package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Grid of square cells with side 1 / discretisationFactor, laid out row-major from the origin: key
 * = x + y * gridXSize + z * gridXSize * gridYSize. x varies fastest, and each z level takes
 * gridXSize * gridYSize keys.
 */
public class GridStructure3D {

  /**
   * Discretisation factor.
   */
  protected double discretisationFactor;
  /** Size of the grid cells in x direction. */
  protected int gridXSize;
  /** Size of the grid cells in y direction. */
  protected int gridYSize;
  /** Size of the grid cells in z direction. */
  protected int gridZSize;
  /** Length of the grid cells. **/
  protected float cellsLength;
  /** Area of the grid cells. */
  protected float cellArea;

  /**
   * Initialise the facility's grid.
   * 
   * @param discretisationFactor the discretisation factor
   * @param gridXSize the number of grid cells in the x direction
   * @param gridYSize the number of grid cells in the y direction
   * @param gridZSize the number of grid cells in the z direction
   */
  protected void initialisation(double discretisationFactor, int gridXSize, int gridYSize,
      int gridZSize) {
    this.discretisationFactor = discretisationFactor;
    this.gridXSize = gridXSize;
    this.gridYSize = gridYSize;
    this.gridZSize = gridZSize;
    // Both values are snapped to the NOMAD precision model and then narrowed to float. With a
    // factor of 10 the cell length is 0.1 and the area 0.01; a factor of 0 makes both infinite.
    this.cellsLength = (float) NOMAD.PRECISION_MODEL.makePrecise(1 / discretisationFactor);
    this.cellArea = (float) NOMAD.PRECISION_MODEL.makePrecise(Math.pow(1 / discretisationFactor, 2));
  }


  /**
   * Create all grid cells.
   */
  protected void makeCells() {

  }

  /**
   * To be used outside the network. The Geometry object for example is considered to be the outer
   * geometry of a network's infrastructure.
   * 
   * @param geometry obstacle geometry
   * @param gridXSize the number of grid cells in the x direction in the specific grid
   * @param gridYSize the number of grid cells in the y direction in the specific grid
   * @param z center z
   * @param discretisationFactor discretisation factor
   * @return Integer array of {@link Cell} quadrants which they intersect with a grid
   */
  public static ArrayList<Integer> getKeysOnGeometry(Geometry geometry, int gridXSize,
      int gridYSize, double z, double discretisationFactor) {
    ArrayList<Integer> keys = new ArrayList<Integer>();
    // Cell bounds come from the envelope and are clamped to the grid. The max bounds are rounded
    // down and the loops below include them, so column gridMaxX and row gridMaxY are tested too.
    int gridMaxX =
        Math.min(gridXSize - 1, (int) Math.floor(geometry.getEnvelopeInternal().getMaxX()
            * discretisationFactor));
    int gridMaxY =
        Math.min(gridYSize - 1, (int) Math.floor(geometry.getEnvelopeInternal().getMaxY()
            * discretisationFactor));
    int gridMinX =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinX()
            * discretisationFactor));
    int gridMinY =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinY()
            * discretisationFactor));
    /**
     * For all the cells in the given geometry (based on their envelopes) check if any intersection
     * exists.
     */
    for (int gridYi = gridMinY; gridYi <= gridMaxY; gridYi++) {
      for (int gridXi = gridMinX; gridXi <= gridMaxX; gridXi++) {
        // Keys are two-dimensional (x + y * gridXSize) whatever z is. z only sets the height of
        // the test polygon, is divided by discretisationFactor inside getGeometryN, and JTS
        // intersects compares in the xy plane only.
        int gridCellIndex = calculateCellIndexN(gridXi, gridYi, gridXSize, gridYSize);
        Geometry cellGeometry = getGeometryN(new int[] {gridXi, gridYi}, z, discretisationFactor);
        if (cellGeometry.intersects(geometry)) {
          keys.add(gridCellIndex);
        }
      }
    }
    return keys;
  }

  /**
   * @param geometry a geometry around an area and no where else
   * @param discretisationFactor discretisation factor.
   * @return The x size of the grid.
   */
  public static int calGridXSize(Geometry geometry, double discretisationFactor) {
    // Cell count is the envelope width times the factor, rounded down: a width of 12.35 with
    // factor 10 gives 123, and the partial cell is dropped. Keys elsewhere are floor(coordinate *
    // factor) counted from the origin, so this count matches the index range only when the
    // envelope's minimum x is 0.
    return (int) Math.floor((geometry.getEnvelopeInternal().getMaxX() - geometry
        .getEnvelopeInternal().getMinX()) * discretisationFactor);
  }

  /**
   * @param geometry a geometry around an area and no where else
   * @param discretisationFactor discretisation factor.
   * @return The y size of the grid.
   */
  public static int calGridYSize(Geometry geometry, double discretisationFactor) {
    // Same as calGridXSize, for the y extent.
    return (int) Math.floor((geometry.getEnvelopeInternal().getMaxY() - geometry
        .getEnvelopeInternal().getMinY()) * discretisationFactor);
  }

  /**
   * 
   * @param key row index of the cell
   * @return corresponding coordinates
   */
  public int[] getCellCoordinateN(int key) {
    // Math.IEEEremainder rounds the quotient to the nearest integer, so the remainder can be
    // negative and is shifted back into [0, gridXSize * gridYSize). With gridXSize 5 and gridYSize
    // 2, key 37 gives -3, corrected to 7, so x = 2, y = 7 / 5 = 1 and z = 37 / 10 = 3; 2 + 1*5 +
    // 3*10 gives 37 again.
    int newKey = (int) Math.IEEEremainder(key, gridXSize * gridYSize);
    if (newKey < 0) {
      newKey = gridXSize * gridYSize + newKey;
    }
    // Same shift for the column: IEEEremainder(7, 5) is 2, but IEEEremainder(9, 5) is -1,
    // corrected to 4.
    int x = (int) Math.IEEEremainder(newKey, gridXSize);
    if (x < 0) {
      x = gridXSize + x;
    }
    // Integer division truncates toward zero, so this inverts calculateCellIndexNt only for keys
    // of zero or more.
    int z = key / (gridXSize * gridYSize);
    return new int[] {x, newKey / gridXSize, z};
  }

  public static int[] getCellCoordinateN(int key, int gridXSize, int gridYSize, int gridZSize) {
    // Same decomposition as the instance method, with the grid sizes passed in.
    int newKey = (int) Math.IEEEremainder(key, gridXSize * gridYSize);
    if (newKey < 0) {
      newKey = gridXSize * gridYSize + newKey;
    }
    int x = (int) Math.IEEEremainder(newKey, gridXSize);
    if (x < 0) {
      x = gridXSize + x;
    }
    int z = key / (gridXSize * gridYSize);
    return new int[] {x, newKey / gridXSize, z};
  }

  /**
   * 
   * @param key index of a keyed cell
   * @return center of the {@link Cell} with the given key
   */
  public Coordinate getCellCenterCoordinateN(int key) {
    // The centre has x and y in the middle of the cell but z at the base of its level.
    return getCenterCoordinate(getCellCoordinateN(key));
  }

  /**
   * 
   * @param key index of a keyed cell
   * @return center of the {@link Cell} with the given key
   */
  public static Coordinate getCellCenterCoordinateN(int key, int gridXSize, int gridYSize,
      int gridZSize, double discretisationFactor) {
    return getCenterCoordinate(getCellCoordinateN(key, gridXSize, gridYSize, gridZSize),
        discretisationFactor);
  }

  /**
   * 
   * @param key row index of the cell
   * @return all the vertices corresponding to that cells
   */
  public ArrayList<Coordinate> getAllVertices(int key) {
    return getAllVertices(getCellCoordinateN(key));
  }

  /**
   * 
   * @param x x coordinate of a specific quadrant.
   * @param y y coordinate of a specific quadrant.
   * @return the key of the {@link Cell} in the quadrant given by x and y.
   */
  public int calculateCellIndexN(int x, int y) {
    // x must lie in [0, gridXSize); a larger x runs into the next row. With gridXSize 5, (6, 0)
    // and (1, 1) both give key 6.
    return x + y * gridXSize;
  }

  /**
   * 
   * @param x x coordinate of a specific quadrant.
   * @param y y coordinate of a specific quadrant.
   * @param z z coordinate of a specific quadrant.
   * @return the key of the {@link Cell} in the quadrant given by x, y and z.
   */
  public int calculateCellIndexNt(int x, int y, int z) {
    // Inverse of getCellCoordinateN: with gridXSize 5 and gridYSize 2, (2, 1, 3) gives 2 + 5 + 30
    // = 37.
    return x + y * gridXSize + z * gridXSize * gridYSize;
  }

  /**
   * 
   * @param x x coordinate of a specific quadrant.
   * @param y y coordinate of a specific quadrant.
   * @return the key of the {@link Cell} in the quadrant given by x and y.
   */
  public static int calculateCellIndexN(int x, int y, int gridXSize, int gridYSize) {
    return x + y * gridXSize;
  }

  /**
   * 
   * @param x x coordinate of a specific quadrant.
   * @param y y coordinate of a specific quadrant.
   * @param z z coordinate of a specific quadrant.
   * @return the key of the {@link Cell} in the quadrant given by x, y and z.
   */
  public static int calculateCellIndexN(int x, int y, int z, int gridXSize, int gridYSize) {
    return x + y * gridXSize + z * gridXSize * gridYSize;
  }

  /**
   * 
   * @param coord normalised coordinates of x, y and z directions of a particular quadrant
   * @return key of the intended cell key
   */
  public int getCellKeyN(int[] coord) {
    // coord must hold at least three entries. The two-entry array from getNormalisedCoordinate(x,
    // y) throws ArrayIndexOutOfBoundsException here.
    return coord[0] + coord[1] * gridXSize + coord[2] * gridXSize * gridYSize;
  }

  /**
   * 
   * @param cell
   * @return key of the cell
   */
  public int getCellKeyN(GridCell cell) {
    return cell.normalisedCoordinate[0] + cell.normalisedCoordinate[1] * gridXSize
        + cell.normalisedCoordinate[2] * gridXSize * gridYSize;
  }

  /**
   * 
   * @param coordinate to specify the x and y coordinate of a cell
   * @return key of the cell which contains (x,y)
   */
  protected int calculateCellIndex(Coordinate coordinate) {
    // World coordinates become indices by flooring coordinate * factor. Points on a cell's lower
    // or left edge therefore belong to that cell, and negative coordinates give negative indices.
    // A coordinate without z (NaN) makes the whole sum NaN, and the int cast then yields 0.
    double xcolumn = Math.floor(coordinate.x * discretisationFactor);
    double yrow = Math.floor(coordinate.y * discretisationFactor);
    double z = Math.floor(coordinate.z * discretisationFactor);
    int key = (int) (xcolumn + yrow * gridXSize + z * (gridXSize * gridYSize));
    return key;
  }

  /**
   * 
   * @param x
   * @param y
   * @return key of the cell which contains (x,y)
   */
  protected int calculateCellIndex(double x, double y) {
    // Two-dimensional key only; no z term is added.
    double xcolumn = Math.floor(x * discretisationFactor);
    double yrow = Math.floor(y * discretisationFactor);
    int key = (int) (xcolumn + yrow * gridXSize);
    return key;
  }

  /**
   * 
   * @param x
   * @param y
   * @param z
   * @return key of the cell which contains (x,y,z)
   */
  protected int calculateCellIndext(double x, double y, double z) {
    double xcolumn = Math.floor(x * discretisationFactor);
    double yrow = Math.floor(y * discretisationFactor);
    double zcolumn = Math.floor(z * discretisationFactor);
    // With factor 10, gridXSize 5 and gridYSize 2, (0.25, 0.13, 0.31) floors to columns 2, 1, 3
    // and gives key 37.
    int key = (int) (xcolumn + yrow * gridXSize + zcolumn * (gridXSize * gridYSize));

    return key;
  }

  /**
   * 
   * @param coordinate
   * @return key of the cell which contains the coordinates given by the coordinate array.
   */
  protected int calculateCellIndex(double[] coordinate) {
    double xcolumn = Math.floor(coordinate[0] * discretisationFactor);
    double yrow = Math.floor(coordinate[1] * discretisationFactor);
    double z = Math.floor(coordinate[2] * discretisationFactor);
    int key = (int) (xcolumn + yrow * gridXSize + z * (gridXSize * gridYSize));
    return key;
  }


  /**
   * 
   * @param x
   * @param y
   * @param z
   * @return an array of all Coordinate objects making up the corners of a cell.
   */
  public ArrayList<Coordinate> getAllVertices(int x, int y, int z) {
    // Corners run counter-clockwise from the lower-left one, all at the same z: (x, y), (x+1, y),
    // (x+1, y+1), (x, y+1), each divided by the factor. The ring is not closed.
    ArrayList<Coordinate> allVertices = new ArrayList<Coordinate>(4);
    allVertices.add(new Coordinate(Double.valueOf(x) / discretisationFactor,
        Double.valueOf(y) / discretisationFactor, Double.valueOf(z) / discretisationFactor));
    allVertices.add(new Coordinate(Double.valueOf(x + 1) / discretisationFactor,
        Double.valueOf(y) / discretisationFactor, Double.valueOf(z) / discretisationFactor));
    allVertices.add(new Coordinate(Double.valueOf(x + 1) / discretisationFactor,
        Double.valueOf(y + 1) / discretisationFactor, Double.valueOf(z) / discretisationFactor));

    allVertices.add(new Coordinate(Double.valueOf(x) / discretisationFactor,
        Double.valueOf(y + 1) / discretisationFactor, Double.valueOf(z) / discretisationFactor));
    return allVertices;
  }

  /**
   * 
   * @param coordinate
   * @return an array of all Coordinate objects making up the corners of a cell.
   */
  public ArrayList<Coordinate> getAllVertices(int[] coordinate) {
    ArrayList<Coordinate> allVertices = new ArrayList<Coordinate>(4);
    allVertices.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor,
        Double.valueOf(coordinate[1]) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));
    allVertices.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor,
        Double.valueOf(coordinate[1]) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));
    allVertices.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor,
        Double.valueOf(coordinate[1] + 1) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));

    allVertices.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor,
        Double.valueOf(coordinate[1] + 1) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));
    return allVertices;
  }

  /**
   * 
   * @param coordinate
   * @return an array of all Coordinate objects making up the corners of a cell without the point
   *         that is coincident with the coordinate.
   */
  public ArrayList<Coordinate> getOtherVertices(int[] coordinate) {
    // Same order as getAllVertices, but the lower-left corner is left out.
    ArrayList<Coordinate> allVertices = new ArrayList<Coordinate>(3);
    allVertices.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor,
        Double.valueOf(coordinate[1]) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));
    allVertices.add(new Coordinate(Double.valueOf(coordinate[0] + 1) / discretisationFactor,
        Double.valueOf(coordinate[1] + 1) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));

    allVertices.add(new Coordinate(Double.valueOf(coordinate[0]) / discretisationFactor,
        Double.valueOf(coordinate[1] + 1) / discretisationFactor, Double.valueOf(coordinate[2])
            / discretisationFactor));
    return allVertices;
  }

  /**
   * 
   * @param coordinate:An array with the x, y and z number of the specific quadrant (cell)
   * @return An array with the x, y and z coordinates of the center of the specified quadrant.
   */
  public double[] getCenterCoordinateArray(int[] coordinate) {
    double[] centerCoordinate = new double[3];
    // x and y get +0.5 to reach the middle of the cell. z does not, so it is the base of the level
    // and floors back to the same z index in calculateCellIndex.
    centerCoordinate[0] = (Double.valueOf(coordinate[0]) + .5) / discretisationFactor;
    centerCoordinate[1] = (Double.valueOf(coordinate[1]) + .5) / discretisationFactor;
    centerCoordinate[2] = (Double.valueOf(coordinate[2])) / discretisationFactor;
    return centerCoordinate;
  }

  /**
   * 
   * @param coordinate
   * @return a Coordinate of the coordinates in the center of the specified quadrant.
   */
  public Coordinate getCenterCoordinate(int[] coordinate) {
    Coordinate centerCoordinate = new Coordinate();
    centerCoordinate.x = (Double.valueOf(coordinate[0]) + .5) / discretisationFactor;
    centerCoordinate.y = (Double.valueOf(coordinate[1]) + .5) / discretisationFactor;
    centerCoordinate.z = (Double.valueOf(coordinate[2])) / discretisationFactor;
    return centerCoordinate;
  }

  public static Coordinate getCenterCoordinate(int[] coordinate, double discretisationFactor) {
    Coordinate centerCoordinate = new Coordinate();
    centerCoordinate.x = (Double.valueOf(coordinate[0]) + .5) / discretisationFactor;
    centerCoordinate.y = (Double.valueOf(coordinate[1]) + .5) / discretisationFactor;
    centerCoordinate.z = (Double.valueOf(coordinate[2])) / discretisationFactor;
    return centerCoordinate;
  }

  /**
   * 
   * @param x
   * @param y
   * @param z
   * @return a Coordinate of the coordinates in the center of the specified quadrant.
   */
  public Coordinate getCenterCoordinate(int x, int y, int z) {
    Coordinate centerCoordinate = new Coordinate();
    centerCoordinate.x = (Double.valueOf(x) + .5) / discretisationFactor;
    centerCoordinate.y = (Double.valueOf(y) + .5) / discretisationFactor;
    centerCoordinate.z = (Double.valueOf(z)) / discretisationFactor;
    return centerCoordinate;
  }

  /**
   * Returns the coordinates in the most lower left corner of the specified cell.
   * 
   * @param cellCoordinate An array with the x, y and z number of the specific quadrant (cell)
   * @return A Coordinate array of the coordinates in the lower left corner of the specified
   *         quadrant.
   */
  public double[] getCoordinateArray(int[] cellCoordinate) {
    double[] coordinate = new double[3];
    coordinate[0] = Double.valueOf(cellCoordinate[0]) / discretisationFactor;
    coordinate[1] = Double.valueOf(cellCoordinate[1]) / discretisationFactor;
    coordinate[2] = Double.valueOf(cellCoordinate[2]) / discretisationFactor;
    return coordinate;
  }

  /**
   * Returns the center of the specified cell in normalised (grid) units.
   * 
   * @param coordinate:An array with the x, y and z number of the specific quadrant (cell).
   * @return An array with the normalised coordinates of the center of the specified quadrant.
   */
  public double[] getCoordinateNArray(int[] coordinate) {
    // Grid units, not world units: there is no division by the factor.
    return new double[] {Double.valueOf(coordinate[0]) + 0.5, Double.valueOf(coordinate[1]) + 0.5,
        Double.valueOf(coordinate[2])};
  }

  /**
   * 
   * @param coordinate
   * @return a Coordinate of the lower left corner of the specified quadrant.
   */
  public Coordinate getCoordinate(int[] coordinate) {
    Coordinate centerCoordinate = new Coordinate();
    centerCoordinate.x = Double.valueOf(coordinate[0]) / discretisationFactor;
    centerCoordinate.y = Double.valueOf(coordinate[1]) / discretisationFactor;
    centerCoordinate.z = Double.valueOf(coordinate[2]) / discretisationFactor;
    return centerCoordinate;
  }

  /**
   * 
   * @param x
   * @param y
   * @param z
   * @return a Coordinate of the lower left corner of the specified quadrant.
   */
  public Coordinate getCoordinate(int x, int y, int z) {
    Coordinate centerCoordinate = new Coordinate();
    centerCoordinate.x = Double.valueOf(x) / discretisationFactor;
    centerCoordinate.y = Double.valueOf(y) / discretisationFactor;
    centerCoordinate.z = Double.valueOf(z) / discretisationFactor;
    return centerCoordinate;
  }

  /**
   * Converts a normalised index to a coordinate.
   * 
   * @param n normalised index
   * @return the corresponding coordinate
   */
  public double convertCoordinateN(int n) {
    return Double.valueOf(n) / discretisationFactor;
  }


  /**
   * Creates polygons with the grid cells height and width
   * 
   * @param x
   * @param y
   * @param z
   * @return Geometry with the size of the grid cell at the given quadrant.
   */

  protected Geometry getGeometryN(int x, int y, double z) {
    return getGeometryN(new int[] {x, y}, z, discretisationFactor);
  }

  /**
   * Creates polygons with the grid cells height and width
   * 
   * @param normalizedCoordinate
   * @param z
   * @param discretisationFactor
   * @return Geometry with the size of the grid cell at the given quadrant.
   */

  protected static Geometry getGeometryN(int[] normalizedCoordinate, double z,
      double discretisationFactor) {
    ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
    // z is divided by the factor like x and y, so callers pass it in grid units. JTS predicates on
    // the result use only x and y.
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0]) / discretisationFactor,
        Double.valueOf(normalizedCoordinate[1]) / discretisationFactor, Double.valueOf(z)
            / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0] + 1)
        / discretisationFactor, Double.valueOf(normalizedCoordinate[1]) / discretisationFactor,
        Double.valueOf(z) / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0] + 1)
        / discretisationFactor, Double.valueOf(normalizedCoordinate[1] + 1) / discretisationFactor,
        Double.valueOf(z) / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0]) / discretisationFactor,
        Double.valueOf(normalizedCoordinate[1] + 1) / discretisationFactor, Double.valueOf(z)
            / discretisationFactor));
    return JTSUtils.createJTSPolygonWithoutHoles(coordinates);
  }

  /**
   * Creates polygons with the grid cells height and width
   * 
   * @param x
   * @param y
   * @return Geometry with the size of the grid cell at the given quadrant.
   */

  protected Geometry getGeometryN(int x, int y) {
    return getGeometryN(new int[] {x, y}, discretisationFactor);
  }

  /**
   * Creates polygons with the grid cells height and width
   * 
   * @param normalizedCoordinate
   * @return Geometry with the size of the grid cell at the given quadrant.
   */

  protected static Geometry getGeometryN(int[] normalizedCoordinate, double discretisationFactor) {
    ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
    // Two-dimensional variant: the coordinates carry no z.
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0]) / discretisationFactor,
        Double.valueOf(normalizedCoordinate[1]) / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0] + 1)
        / discretisationFactor, Double.valueOf(normalizedCoordinate[1]) / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0] + 1)
        / discretisationFactor, Double.valueOf(normalizedCoordinate[1] + 1) / discretisationFactor));
    coordinates.add(new Coordinate(Double.valueOf(normalizedCoordinate[0]) / discretisationFactor,
        Double.valueOf(normalizedCoordinate[1] + 1) / discretisationFactor));
    return JTSUtils.createJTSPolygonWithoutHoles(coordinates);
  }



  /**
   * Creates the Geometry of the grid cell containing (x,y) at height z.
   * 
   * @param x
   * @param y
   * @param z
   * @return Geometry with the size of the grid cell containing (x,y).
   */
  public Geometry getGeometry(double x, double y, double z) {
    // Only x and y are normalised here. z goes to getGeometryN as given and is divided by the
    // factor there.
    return getGeometryN(getNormalisedCoordinate(x, y), z, discretisationFactor);
  }

  /**
   * Gives the Normalised coordinates of the Spatial grid of a given coordinate.
   * 
   * @param x
   * @param y
   * @return The normalised coordinates of (x,y)
   */
  public int[] getNormalisedCoordinate(double x, double y) {
    // This uses floor, not truncation, so -0.05 with factor 10 gives -1 rather than 0.
    return new int[] {(int) Math.floor(x * discretisationFactor),
        (int) Math.floor(y * discretisationFactor)};
  }

  /**
   * Gives the Normalised coordinates of the Spatial grid of a given coordinate.
   * 
   * @param x
   * @param y
   * @param z
   * @return The normalised coordinates of (x,y,z)
   */
  public int[] getNormalisedCoordinate(double x, double y, double z) {
    return new int[] {(int) Math.floor(x * discretisationFactor),
        (int) Math.floor(y * discretisationFactor), (int) Math.floor(z * discretisationFactor)};
  }

  /**
   * Gives the Normalised coordinates of the Spatial grid of a given coordinate.
   * 
   * @param x [0]:x, [1]:y and [2]:z.
   * @return The normalised coordinates of (x,y,z)
   */
  public int[] getNormalisedCoordinate(double[] x) {
    return new int[] {(int) Math.floor(x[0] * discretisationFactor),
        (int) Math.floor(x[1] * discretisationFactor), (int) Math.floor(x[2] * discretisationFactor)};
  }


  /**
   * Returns the normalised int value rounded down.
   * 
   * @param value
   * @return val
   */
  public int getNormalisedDouble(double value) {
    return (int) Math.floor(value * discretisationFactor);
  }



  /**
   * Takes a JTS geometry object and returns an array list filled with all indexes of cells that are
   * intersected by it's lines.
   * 
   * @param geometry
   * @param arrayList
   */
  public void getIntersectedIndexesOnGeometry(Geometry geometry, ArrayList<Integer> arrayList,
      double z) {
    // The max bounds are rounded up and included by the loops. A geometry ending inside a cell, or
    // exactly on its upper edge, therefore still tests that cell. All four bounds are clamped to
    // the grid, so a geometry lying wholly outside it leaves min above max and adds nothing.
    int gridMaxX =
        Math.min(gridXSize - 1, (int) Math.ceil(geometry.getEnvelopeInternal().getMaxX()
            * discretisationFactor));
    int gridMaxY =
        Math.min(gridYSize - 1, (int) Math.ceil(geometry.getEnvelopeInternal().getMaxY()
            * discretisationFactor));
    int gridMinX =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinX()
            * discretisationFactor));
    int gridMinY =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinY()
            * discretisationFactor));
    /**
     * For all the cells in the given geometry (based on their envelopes) check if any intersection
     * exists.
     */
    for (int gridYi = gridMinY; gridYi <= gridMaxY; gridYi++) {
      for (int gridXi = gridMinX; gridXi <= gridMaxX; gridXi++) {
        // Two-dimensional key; z only places the test polygon. Matches are appended to arrayList
        // without a duplicate check, so repeated calls can add the same key twice.
        int cellIndex = calculateCellIndexN(gridXi, gridYi);
        Geometry cellGeometry = getGeometryN(gridXi, gridYi, z);
        if (cellGeometry.intersects(geometry)) {
          arrayList.add(cellIndex);
        }
      }
    }
  }

  /**
   * Takes a JTS geometry object and returns an array list filled with all indexes of cells that are
   * covered by it.
   * 
   * @param geometry
   * @param arrayList
   */
  public void getContainedIndexesOnGeometry(Geometry geometry, ArrayList<Integer> arrayList) {
    int gridMaxX =
        Math.min(gridXSize - 1, (int) Math.ceil(geometry.getEnvelopeInternal().getMaxX()
            * discretisationFactor));
    int gridMaxY =
        Math.min(gridYSize - 1, (int) Math.ceil(geometry.getEnvelopeInternal().getMaxY()
            * discretisationFactor));
    int gridMinX =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinX()
            * discretisationFactor));
    int gridMinY =
        Math.max(0, (int) Math.floor(geometry.getEnvelopeInternal().getMinY()
            * discretisationFactor));
    // Height comes from the first coordinate. An empty geometry throws here, and a coordinate
    // without z (NaN) rounds to 0.
    int z = (int) Math.round(geometry.getCoordinates()[0].z * discretisationFactor);
    /**
     * For all the cells in the given geometry (based on their envelopes) check if the geometry
     * covers them.
     */
    for (int gridYi = gridMinY; gridYi <= gridMaxY; gridYi++) {
      for (int gridXi = gridMinX; gridXi <= gridMaxX; gridXi++) {
        int cellIndex = calculateCellIndexN(gridXi, gridYi);
        Geometry cellGeometry = getGeometryN(gridXi, gridYi, z);
        // This uses covers, not intersects: only cells lying wholly inside the geometry, boundary
        // included, are kept.
        if (geometry.covers(cellGeometry)) {
          arrayList.add(cellIndex);
        }
      }
    }
  }

  /**
   * Recreate walls grid cell keys.
   */
  protected void getObstaclesIndexes(ArrayList<Integer> arrayList) {
    // Only the first sub-geometry of each obstacle is scanned. Keys are added to whatever
    // arrayList already holds, and the whole list then goes through
    // CollectionUtils.removeDuplicates and is sorted ascending.
    ArrayList<NomadObstacle> obstacles = NomadModel.model.infrastructureXML.getObstacles();
    int obsSize = obstacles.size();
    for (int obsi = 0; obsi < obsSize; obsi++) {
      System.out.println("obstacle init: " + obsi + " of " + (obsSize - 1));
      getContainedIndexesOnGeometry(obstacles.get(obsi).getGeometry().getGeometryN(0), arrayList);
    }
    CollectionUtils.removeDuplicates(arrayList);
    Collections.sort(arrayList);
  }



  /**
   * @return the area of the grid cells.
   */
  public double getCellArea() {
    // Stored as a float after rounding to the precision model, so the returned double carries only
    // float precision; getCellsLength behaves the same way.
    return this.cellArea;
  }


  /**
   * 
   * @return the last cellsLength value set
   */
  public double getCellsLength() {
    return cellsLength;
  }


  /**
   * 
   * @return the discretisationFactor
   */
  public double getDiscretisationFactor() {
    return discretisationFactor;
  }

  /**
   * @return the x size of the grid.
   */
  public int getGridXSize() {
    return gridXSize;
  }

  /**
   * @return the y size of the grid.
   */
  public int getGridYSize() {
    return gridYSize;
  }

  /**
   * @return the z size of the grid.
   */
  public int getGridZSize() {
    return gridZSize;
  }


}
