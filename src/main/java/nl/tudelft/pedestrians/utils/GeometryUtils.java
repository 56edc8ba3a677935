package nl.tudelft.pedestrians.utils;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static nl.tudelft.pedestrians.parameters.NOMAD.PRECISION_MODEL;
import static nl.tudelft.pedestrians.utils.MathUtils.roundNDecimals;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.algorithm.LineIntersector;
import com.vividsolutions.jts.algorithm.RobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.parameters.NOMAD;

public class GeometryUtils {

	/**
	 * @param firstCoordinates
	 *            , ArrayList<Coordinate>
	 * @param secondCoordinates
	 *            , ArrayList<Coordinate>
	 * @return true if coordinates are equal for the given {@link ArrayList}
	 */
	public static boolean compareTo(ArrayList<Coordinate> firstCoordinates, ArrayList<Coordinate> secondCoordinates) {
		// Exact double comparison is used, with no tolerance. Two empty lists count as equal.
		boolean equal = false;
		if (firstCoordinates.size() == secondCoordinates.size()) {
			int i = 0;
			for (i = 0; i <= firstCoordinates.size() - 1; i++) {
				if (!compareTo(firstCoordinates.get(i), secondCoordinates.get(i))) {
					break;
				}
			}
			// i reaches size only when the loop finished without a break, meaning every pair
			// matched.
			if (i >= firstCoordinates.size()) {
				equal = true;
			}
		}
		return equal;
	}

	/**
	 * @param coordinate1
	 * @param coordinate2
	 * @return true if coordinates are equal
	 */
	public static boolean compareTo(Coordinate coordinate1, Coordinate coordinate2) {
		// z takes part in the comparison, so points that agree in x and y but differ in z are
		// unequal.
		return (coordinate1.x == coordinate2.x && coordinate1.y == coordinate2.y && coordinate1.z == coordinate2.z);
	}

	/**
	 * Prints a unit square's coordinates before and after rotating it by -PI/2 about the origin,
	 * which turns it counterclockwise.
	 */
	public static void main(String[] args) {
		NOMAD.initJTS_StandingAlone();

		ArrayList<Coordinate> jj = new ArrayList<Coordinate>();
		jj.add(new Coordinate(0, 0, 0));
		jj.add(new Coordinate(1, 0, 0));

		jj.add(new Coordinate(1, 1, 0));
		jj.add(new Coordinate(0, 1, 0));

		Geometry g = JTSUtils.createJTSPolygonWithoutHoles(jj);
		System.out.println(Arrays.deepToString(g.getCoordinates()));
		GeometryUtils.rotate2D(g, new Coordinate(0, 0, 0), -PI / 2);
		System.out.println(Arrays.deepToString(g.getCoordinates()));
	}

	/**
	 * Looks for collinear and coincident coordinates and removes them.
	 * 
	 * @param coordinates
	 */
	public static void removeCollinear(ArrayList<Coordinate> coordinates) {
		// The list is modified in place. Duplicates are removed before the collinearity tests.
		CollectionUtils.removeDuplicates(coordinates);// first remove duplicates

		// now remove co-linear coordinates
		if (coordinates.size() > 2) {
			// first we remove coordinates at corners
			while (CGAlgorithms.distancePointLinePerpendicular(coordinates.get(coordinates.size() - 2),
					coordinates.get(0), coordinates.get(coordinates.size() - 1)) == 0.0) {
				// Keeps dropping the first point while the second-to-last point lies exactly on
				// the line through the first and last points.
				coordinates.remove(0);
			}
			// Next, keeps dropping the first point while the last point lies exactly on the line
			// through the first and second points.
			while (CGAlgorithms.distancePointLinePerpendicular(coordinates.get(coordinates.size() - 1),
					coordinates.get(0), coordinates.get(1)) == 0.0) {
				coordinates.remove(0);
			}
			int collinearIndex = 0;
			// Only an exact zero distance counts, so nearly collinear points are kept.
			for (int i = 0; i < coordinates.size() - 2; i++) {
				collinearIndex = isOnLineProjection(coordinates.get(i),
						coordinates.subList(i + 1, coordinates.size()));
				while (collinearIndex > 0) {
					coordinates.remove(i + 1 + collinearIndex);
					collinearIndex = isOnLineProjection(coordinates.get(i),
							coordinates.subList(i + 1, coordinates.size()));
				}
			}
		}
	}

	public static ArrayList<Coordinate> getConvexHull(ArrayList<Coordinate> coordinates) {
		if (coordinates.size() > 2) {
			Geometry shell = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
			Coordinate[] convexHull = shell.convexHull().getCoordinates();
			// A JTS hull ring repeats its first coordinate at the end, and that duplicate is left
			// out here. Example: a square hull has 5 ring coordinates and gives 4.
			ArrayList<Coordinate> refinedCoordinates = new ArrayList<Coordinate>(convexHull.length - 1);
			for (int i = 0; i < convexHull.length - 1; i++) {
				refinedCoordinates.add(convexHull[i]);
			}
			return refinedCoordinates;// returns the remaining shell convex hull
		}
		// Fewer than three coordinates cannot form a polygon, so callers must handle null.
		return null;// cannot make geometry
	}

	public static Coordinate[] getConvexHull(Coordinate[] coordinates) {
		if (coordinates.length > 2) {
			Geometry shell = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
			Coordinate[] convexHull = shell.convexHull().getCoordinates();
			// Unlike the list version, this returns the ring closed, with the first coordinate
			// repeated at the end.
			return convexHull;// returns the remaining shell convex hull
		}
		return null;// cannot make geometry
	}

	/**
	 * Determines if the coordinate passed on lies on the line through one of the given line segments
	 * 
	 * @param coordinate
	 * @param lineCoordinates
	 * @return -1 when no line segment, or the index of the start point of the line segment
	 */
	public static int isOnLineProjection(Coordinate coordinate, List<Coordinate> lineCoordinates) {
		// Tests the infinite line through each consecutive pair, not the segment itself. The
		// returned index is relative to the list passed in. Lists with fewer than two points
		// return -1.
		for (int i = 1; i < lineCoordinates.size(); i++) {
			if (CGAlgorithms.distancePointLinePerpendicular(coordinate, lineCoordinates.get(i - 1),
					lineCoordinates.get(i)) == 0) {
				return i - 1;
			}
		}
		return -1;
	}

	/**
	 * Determines if the coordinate passed on lies on one of the given line segments
	 * 
	 * @param coordinate
	 * @param lineCoordinates
	 * @return -1 when no line segment, or a value i from 1 to n referencing i-1 as the startpoint
	 *         of line segment i
	 */
	public static int isOnLine(Coordinate coordinate,
							   List<Coordinate> lineCoordinates) {
		LineIntersector rli = new RobustLineIntersector();
		for (int i = 1; i < lineCoordinates.size(); i++) {
			rli.computeIntersection(coordinate, lineCoordinates.get(i - 1), lineCoordinates.get(i));
			if (rli.hasIntersection()) {
				// Returns the end index of the first segment that contains the point, whereas
				// isOnLineProjection returns the start index.
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return Euclidean distance between two points
	 */
	public static double distance2D(double x1, double y1, double x2, double y2) {
		double deltaX = x2 - x1;
		double deltaY = y2 - y1;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	/**
	 * @param coordinate
	 * @param x2
	 * @param y2
	 * @return Euclidean distance between two points
	 */
	public static double distance2D(Coordinate coordinate, double x2, double y2) {
		double deltaX = x2 - coordinate.x;
		double deltaY = y2 - coordinate.y;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	/**
	 * @param coordinate
	 * @param to
	 * @return Euclidean distance between two points
	 */
	public static double distance2D(Coordinate coordinate, double[] to) {
		double deltaX = to[0] - coordinate.x;
		double deltaY = to[1] - coordinate.y;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	/**
	 * @param from
	 * @param to
	 * @return Euclidean distance between two Coordinate points
	 */
	public static double distance2D(Coordinate from, Coordinate to) {
		// Only x and y are used; z is ignored.
		double deltaX = from.x - to.x;
		double deltaY = from.y - to.y;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	public static double distance2D(double[] from, double[] to) {
		double deltaX = from[0] - to[0];
		double deltaY = from[1] - to[1];
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	public static double distance2D(Vector3d from, Vector3d to) {
		double deltaX = from.x - to.x;
		double deltaY = from.y - to.y;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY));
	}

	/**
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @return Euclidean distance between two points
	 */
	public static double distance3D(double x1, double y1, double z1, double x2, double y2, double z2) {
		double deltaX = x2 - x1;
		double deltaY = y2 - y1;
		double deltaZ = z2 - z1;
		return sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
	}

	public static double distance3D(double[] from, double[] to) {
		double deltaX = from[0] - to[0];
		double deltaY = from[1] - to[1];
		double deltaZ = from[2] - to[2];

		return sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
	}

	/**
	 * @param coordinate
	 * @param x2
	 * @param y2
	 * @param z2
	 * @return Euclidean distance between two points
	 */
	public static double distance3D(Coordinate coordinate, double x2, double y2, double z2) {
		double deltaX = x2 - coordinate.x;
		double deltaY = y2 - coordinate.y;
		double deltaZ = z2 - coordinate.z;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
	}

	/**
	 * @param from
	 * @param to
	 * @return Euclidean distance between two points
	 */
	private static double distance3D(Coordinate from, Coordinate to) {
		double deltaX = from.x - to.x;
		double deltaY = from.y - to.y;
		double deltaZ = from.z - to.z;
		return sqrt((deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ));
	}

	/**
	 * Rotates all coordinates around the center at angle <code>angle</code>
	 * 
	 * @param coordinates
	 *            to rotate
	 * @param center
	 *            of rotation
	 * @param angle
	 *            to rotate, in radians
	 */
	public static void rotate2D(ArrayList<Coordinate> coordinates, Coordinate center, Double angle) {
		for (Coordinate rotatedCoordinate : coordinates) {
			rotate2D(rotatedCoordinate, center, angle);
		}
	}

	public static void rotate2D(Geometry geom, Coordinate center, Double angle) {
		// The last coordinate is left out of this loop, unlike translate2D(Geometry). In a closed
		// ring, that last coordinate repeats the first.
		for (int i = 0; i < geom.getCoordinates().length - 1; i++) {
			rotate2D(geom.getCoordinates()[i], center, angle);
		}
	}

	/**
	 * Rotates the coordinate around the center at angle <code>angle</code>
	 * 
	 * @param coordinate
	 *            to rotate
	 * @param center
	 *            of rotation
	 * @param angle
	 *            to rotate, in radians
	 */
	public static void rotate2D(Coordinate coordinate, Coordinate center, Double angle) {
		// clockwise rotation: x' = cx + dx * cos(phi) + dy * sin(phi), y' = cy - dx * sin(phi) + dy * cos(phi)
		double x = center.x + (coordinate.x - center.x) * cos(angle) + (coordinate.y - center.y) * sin(angle);
		// The new x is kept in a local because this line still needs the old x; assigning
		// coordinate.x first would skew y. With center (0,0) and angle PI/2, (1,0) becomes (0,-1),
		// so a positive angle turns clockwise.
		coordinate.y = center.y
				- (coordinate.x - center.x) * sin(angle) + (coordinate.y - center.y) * cos(angle);
		coordinate.x = x;
	}

	/**
	 * Rotates the Vector3d around the Coordinate at angle <code>angle</code>
	 * 
	 * @param rotatedCoordinate
	 *            to rotate
	 * @param center
	 *            of rotation
	 * @param angle
	 *            to rotate, in radians
	 */
	public static void rotate2D(Vector3d rotatedCoordinate, Coordinate center, Double angle) {
		// clockwise rotation: x' = cx + dx * cos(phi) + dy * sin(phi), y' = cy - dx * sin(phi) + dy * cos(phi)
		double x = center.x
				+ (rotatedCoordinate.x - center.x) * cos(angle) + (rotatedCoordinate.y - center.y) * sin(angle);
		// The old x is still needed here, which is why the new x waits in a local until after y is
		// set.
		rotatedCoordinate.y = center.y
				- (rotatedCoordinate.x - center.x) * sin(angle) + (rotatedCoordinate.y - center.y) * cos(angle);
		rotatedCoordinate.x = x;
	}

	/**
	 * Updates the array in place, using index 0 as x and index 1 as y. Any further entries are
	 * left unchanged.
	 */
	public static void rotate2D(double[] rotatedCoordinate, Coordinate center, Double angle) {
		// clockwise rotation: x' = cx + dx * cos(phi) + dy * sin(phi), y' = cy - dx * sin(phi) + dy * cos(phi)
		double x = center.x
				+ (rotatedCoordinate[0] - center.x) * cos(angle) + (rotatedCoordinate[1] - center.y) * sin(angle);
		rotatedCoordinate[1] = center.y
				- (rotatedCoordinate[0] - center.x) * sin(angle) + (rotatedCoordinate[1] - center.y) * cos(angle);
		rotatedCoordinate[0] = x;
	}

	/**
	 * Rotates the coordinate around the center at angle <code>angle</code>, using the precision model
	 * 
	 * @param coordinate
	 *            to rotate
	 * @param center
	 *            of rotation
	 * @param angle
	 *            to rotate, in radians
	 */
	public static void rotate2DPrecise(Coordinate coordinate, Coordinate center, Double angle) {
		// clockwise rotation: x' = cx + dx * cos(phi) + dy * sin(phi), y' = cy - dx * sin(phi) + dy * cos(phi)
		double x = PRECISION_MODEL.makePrecise(center.x
				+ (coordinate.x - center.x) * cos(angle) + (coordinate.y - center.y) * sin(angle));
		// Each result is rounded by the shared precision model, so repeated rotations land on the
		// model's grid rather than drifting by floating-point error.
		coordinate.y = PRECISION_MODEL.makePrecise(center.y
				- (coordinate.x - center.x) * sin(angle) + (coordinate.y - center.y) * cos(angle));
		coordinate.x = x;
	}

	/**
	 * finds the angle at coordinate2 in the triangle of coordinate1, coordinate2 and o, by using
	 * the cosine rule
	 * 
	 * @param coordinate1
	 * @param coordinate2
	 * @param o
	 */
	public static double findAngleRadians2D(Coordinate coordinate1, Coordinate coordinate2, Coordinate o) {
		double a = distance2D(coordinate1, o);
		double b = distance2D(coordinate2, o);
		double c = distance2D(coordinate2, coordinate1);
		// a is the side opposite coordinate2. The quotient is rounded to 5 decimals so
		// floating-point error cannot push it just past ±1, which would make acos return NaN. If
		// coordinate2 coincides with o or with coordinate1, the division is by zero. Example:
		// coordinate1 (1,0), coordinate2 (0,0), o (0,1) gives a=√2, b=c=1, quotient 0, angle PI/2.
		return Math.acos(roundNDecimals((-pow(a, 2.0) + pow(b, 2.0) + pow(c, 2.0)) / (2 * b * c), 5));
	}

	/**
	 * This is the cosine rule applied to the triangle formed by both vector tips and the origin,
	 * using only x and y. A zero-length vector divides by zero.
	 */
	public static double findAngleRadians2D(Vector3d vector1, Vector3d vector0) {
		double a = pow(vector1.x - vector0.x, 2.0) + pow(vector1.y - vector0.y, 2.0);
		double b = lengthSquaredxy(vector0);
		double c = lengthSquaredxy(vector1);
		double angle = Math.acos(roundNDecimals((-a + b + c) / (2 * sqrt(b) * sqrt(c)), 5));
		// The sign comes only from vector1.x and not from the turn direction, so results lie in
		// [-PI, PI].
		if (vector1.x >= 0)
			return angle;
		else
			return -angle;
	}

	public static double findAngleRadians3D(Coordinate coordinate1, Coordinate coordinate2, Coordinate o) {
		double a = distance3D(coordinate1, o);
		double b = distance3D(coordinate2, o);
		double c = distance3D(coordinate2, coordinate1);

		// Unlike the 2D variant, there is no rounding here, so near-degenerate triangles can put
		// the quotient outside [-1, 1] and yield NaN.
		return Math.acos((-pow(a, 2.0) + pow(b, 2.0) + pow(c, 2.0)) / (2 * b * c));
	}

	/**
	 * Translates the given coordinates by <code>(x, y)</code>
	 * 
	 * @param coordinates
	 *            to translate
	 * @param x
	 *            offset
	 * @param y
	 *            offset
	 */
	public static void translate2D(ArrayList<Coordinate> coordinates, double x, double y) {
		for (Coordinate translateCoordinate : coordinates) {
			translate2D(translateCoordinate, x, y);
		}
	}

	public static void translate2D(Geometry geom, double x, double y) {
		// Every coordinate is shifted, including the ring's closing one.
		for (int i = 0; i < geom.getCoordinates().length; i++) {
			translate2D(geom.getCoordinates()[i], x, y);
		}
	}

	public static void translate2D(double x, double y, ArrayList<double[]> coordinates) {
		for (double[] coordinate : coordinates) {
			GeometryUtils.translate2D(coordinate, x, y);
		}
	}

	/**
	 * Translates the Coordinate by <code>(x, y)</code>
	 * 
	 * @param translateCoordinate
	 *            Coordinate to translate
	 * @param x
	 *            offset
	 * @param y
	 *            offset
	 */
	public static void translate2D(Coordinate translateCoordinate, double x, double y) {
		translateCoordinate.x += x;
		translateCoordinate.y += y;
	}

	/**
	 * Translates the Vector3d by <code>(x, y)</code>
	 * 
	 * @param translateCoordinate
	 *            Vector3d to translate
	 * @param x
	 *            offset
	 * @param y
	 *            offset
	 */
	public static void translate2D(Vector3d translateCoordinate, double x, double y) {
		translateCoordinate.x += x;
		translateCoordinate.y += y;
	}

	public static void translate2D(double[] translateCoordinate, double x, double y) {
		translateCoordinate[0] += x;
		translateCoordinate[1] += y;
	}

	/**
	 * Rotates the coordinate around the origin and then translates it by the center
	 * 
	 * @param coordinate
	 * @param center
	 * @param angle
	 */
	public static void rotateTranslate2D(Coordinate coordinate, Coordinate center, Double angle) {
		// The coordinate is treated as an offset from the origin. It is rotated clockwise for a
		// positive angle, then shifted by center.
		double nx = center.x + coordinate.x * cos(angle) + coordinate.y * sin(angle);
		coordinate.y = center.y - coordinate.x * sin(angle) + coordinate.y * cos(angle);
		coordinate.x = nx;
	}

	/**
	 * @param deltaX
	 * @param deltaY
	 * @return The length of the vector
	 */
	public static double length(double deltaX, double deltaY) {
		double lengthSquared = (deltaX * deltaX) + (deltaY * deltaY);
		if (lengthSquared != 0) {
			return sqrt(lengthSquared);
		}
		return 0.0;
	}

	/**
	 * Converts given parameters to a new <code>Coordinate[]</code>
	 * 
	 * @param positionArray
	 *            containing coordinates.
	 * @return new Coordinate[]
	 */
	public static Coordinate[] createCoordinatesArray2D(double[] positionArray) {
		// Values are read as x,y pairs and z is set to 0. An odd trailing value is ignored:
		// [1,2,3,4,5] gives (1,2),(3,4).
		Coordinate[] coordinates = new Coordinate[positionArray.length / 2];
		for (int i = 0; i < (positionArray.length / 2); i++) {
			coordinates[i] = new Coordinate(positionArray[2 * i], positionArray[2 * i + 1], 0.0);
		}
		return coordinates;
	}

	/**
	 * Converts given parameters to a new <code>Coordinate[]</code>
	 * 
	 * @param positionArray
	 *            containing coordinates.
	 * @return new Coordinate[]
	 */
	public static Coordinate[] createCoordinatesArray3D(double[] positionArray) {
		// Values are read as x,y,z triples. One or two leftover values are ignored.
		Coordinate[] coordinates = new Coordinate[positionArray.length / 3];
		for (int i = 0; i < (positionArray.length / 3); i++) {
			coordinates[i] = new Coordinate(positionArray[3 * i], positionArray[3 * i + 1], positionArray[3 * i + 2]);
		}
		return coordinates;
	}

	public static final void normalize(Vector3f v) {
		double norm;

		norm = v.x * v.x + v.y * v.y + v.z * v.z;

		// A zero vector is left unchanged instead of being divided by zero.
		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			v.x *= norm;
			v.y *= norm;
			v.z *= norm;
		}
	}

	/**
	 * The float parameters are local copies, so the result is returned as a new array. The squared
	 * norm is computed in float before being widened to double.
	 */
	public final static float[] normalize(float x, float y, float z) {
		double norm = x * x + y * y + z * z;

		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			x *= norm;
			y *= norm;
			z *= norm;
		}

		return new float[] { x, y, z };
	}

	/**
	 * The array is scaled in place, and the same array is returned.
	 */
	public final static float[] normalize(float[] resultVector) {
		double norm;

		norm = resultVector[0] * resultVector[0] + resultVector[1] * resultVector[1] + resultVector[2]
				* resultVector[2];

		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			resultVector[0] *= norm;
			resultVector[1] *= norm;
			resultVector[2] *= norm;
		}

		return resultVector;
	}

	// z invariant
	public static final void normalizexy(Vector3d v) {
		double norm;

		norm = v.x * v.x + v.y * v.y;

		// After this step the x,y part has length 1, while the other component keeps its value.
		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			v.x *= norm;
			v.y *= norm;
		}
	}

	// z invariant
	public static final void normalizexy(Vector3f v) {
		double norm;

		norm = v.x * v.x + v.y * v.y;

		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			v.x *= norm;
			v.y *= norm;
		}
	}

	// y invariant
	public static final void normalizexz(Vector3d v) {
		double norm;

		norm = v.x * v.x + v.z * v.z;

		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			v.x *= norm;
			v.z *= norm;
		}
	}

	// x invariant
	public static final void normalizeyz(Vector3d v) {
		double norm;

		norm = v.y * v.y + v.z * v.z;

		if (norm > 0.0) {
			norm = 1.0 / Math.sqrt(norm);
			v.y *= norm;
			v.z *= norm;
		}
	}

	public static final double lengthxy(Vector3d v) {
		double norm;

		norm = v.x * v.x + v.y * v.y;

		if (norm > 0.0) {
			norm = Math.sqrt(norm);
		} else
			norm = 0;

		return norm;
	}

	public static final double lengthxy(Vector3f v) {
		double norm;

		norm = v.x * v.x + v.y * v.y;

		if (norm > 0.0) {
			norm = Math.sqrt(norm);
		} else
			norm = 0;

		return norm;
	}

	public static final double lengthxz(Vector3d v) {
		double norm;

		norm = v.x * v.x + v.z * v.z;

		if (norm > 0.0) {
			norm = Math.sqrt(norm);
		} else
			norm = 0;

		return norm;
	}

	public static final double lengthyz(Vector3d v) {
		double norm;

		norm = v.y * v.y + v.z * v.z;

		if (norm > 0.0) {
			norm = Math.sqrt(norm);
		} else
			norm = 0;

		return norm;
	}

	public static final double dotxy(Vector3d vector1, Vector3d vector2) {
		double product;

		product = vector1.x * vector2.x + vector1.y * vector2.y;

		return product;
	}

	public static final double dotxy(Vector3f vector1, Vector3f vector2) {
		double product;

		product = vector1.x * vector2.x + vector1.y * vector2.y;

		return product;
	}

	public static final double dotxy(Vector3d vector1, Vector3f vector2) {
		double product;

		product = vector1.x * vector2.x + vector1.y * vector2.y;

		return product;
	}

	public static final double dotxz(Vector3d vector1, Vector3d vector2) {
		double product;

		product = vector1.x * vector2.x + vector1.z * vector2.z;

		return product;
	}

	public static final double dotyz(Vector3d vector1, Vector3d vector2) {
		double product;

		product = vector1.y * vector2.y + vector1.z * vector2.z;

		return product;
	}

	/**
	 * Returns a new vector and leaves both inputs unchanged. The y line equals v1.z*v2.x -
	 * v1.x*v2.z.
	 */
	public static final Vector3f cross(Vector3f v1, Vector3f v2) {
		Vector3f newV = new Vector3f();

		newV.x = v1.y * v2.z - v1.z * v2.y;
		newV.y = v2.x * v1.z - v2.z * v1.x;
		newV.z = v1.x * v2.y - v1.y * v2.x;

		return newV;
	}

	public static final void cross(float v1x, float v1y, float v1z, float v2x, float v2y, float v2z,
			Vector3f resNormal) {
		resNormal.x = v1y * v2z - v1z * v2y;
		resNormal.y = v2x * v1z - v2z * v1x;
		resNormal.z = v1x * v2y - v1y * v2x;
	}

	public static final float[] cross(float v1x, float v1y, float v1z, float v2x, float v2y, float v2z) {
		float[] resNormal = new float[3];
		resNormal[0] = v1y * v2z - v1z * v2y;
		resNormal[1] = v2x * v1z - v2z * v1x;
		resNormal[2] = v1x * v2y - v1y * v2x;
		return resNormal;
	}

	/**
	 * Avoids sqrt, which makes it suitable for comparing lengths.
	 */
	public static final double lengthSquaredxy(Vector3d v) {
		return (v.x * v.x + v.y * v.y);
	}

	public static final double lengthSquaredxz(Vector3d v) {
		return (v.x * v.x + v.z * v.z);
	}

	public static final double lengthSquaredyz(Vector3d v) {
		return (v.y * v.y + v.z * v.z);
	}

	public static boolean equalsxy(Tuple3d t1, Tuple3d t2) {

		// A null argument on either side yields false rather than an exception.
		try {
			return (t1.x == t2.x && t1.y == t2.y);
		} catch (NullPointerException e2) {
			return false;
		}
	}

	public static boolean equalsxz(Tuple3d t1, Tuple3d t2) {

		try {
			return (t1.x == t2.x && t1.z == t2.z);
		} catch (NullPointerException e2) {
			return false;
		}
	}

	public static boolean equalsyz(Tuple3d t1, Tuple3d t2) {

		try {
			return (t1.y == t2.y && t1.z == t2.z);
		} catch (NullPointerException e2) {
			return false;
		}
	}

	public static ArrayList<Coordinate> makeHorizontalCoordinates(ArrayList<Coordinate> coordinates) {
		return JTSUtils.setZCoordinates(0.0, coordinates);
	}

	/**
	 * The output has 2*(segments/2) points and the ring is not closed. The x field of each
	 * Coordinate gets the value stepped along the semiAxisY extent, and y gets ±semiAxisX scaled.
	 * Example: segments 4 gives (-b,0), (0,a), (b,0), (0,-a).
	 */
	public static Coordinate[] makeEllipsoid(float semiAxisX, float semiAxisY, int segments) {
		int stepsHalf = segments / 2;
		if (Math.floor(segments / 2) < stepsHalf) {
			stepsHalf = (segments + 1) / 2;
		}
		Coordinate[] coordinates = new Coordinate[2 * stepsHalf];
		// Points are spaced evenly along the axis, not evenly in angle, so they bunch toward the
		// ends.
		double dy = 2.0F * semiAxisY / stepsHalf;
		double y = -semiAxisY;
		double x = 0.0;
		coordinates[0] = new Coordinate(-semiAxisY, 0, 0);

		for (int i = 1; i < stepsHalf; i++) {
			y += dy;
			x = semiAxisX * Math.sqrt(1.0 - pow(y / semiAxisY, 2.0));
			coordinates[i] = new Coordinate(y, x, 0);
		}
		coordinates[stepsHalf] = new Coordinate(semiAxisY, 0, 0);
		for (int i = stepsHalf + 1; i < 2 * stepsHalf; i++) {
			// y is not stepped before its first use, so the first lower point mirrors the last
			// upper point.
			x = semiAxisX * Math.sqrt(1.0 - pow(y / semiAxisY, 2.0));
			coordinates[i] = new Coordinate(y, -x, 0);
			y -= dy;
		}

		return coordinates;
	}

	public static ArrayList<Coordinate[]> extrudeBase(Coordinate[] coordinates, float sideHeight) {
		int pointCount = coordinates.length;
		ArrayList<Coordinate[]> sides = new ArrayList<Coordinate[]>(2 * pointCount + 2);
		// 1. copy the base coordinates
		Coordinate[] endTri = CollectionUtils.makeNewCoordinateArray(coordinates);
		// 2. set the z values of the second row of coordinates
		for (int i = 0; i < pointCount; i++) {
			endTri[i].z = sideHeight;
		}

		// 3. make the triangles
		for (int i = 0; i < pointCount - 1; i++) {
			Coordinate[] tri1 = new Coordinate[3];
			tri1[0] = coordinates[i];
			tri1[1] = endTri[i];
			tri1[2] = coordinates[i + 1];
			Coordinate[] tri2 = new Coordinate[3];
			tri2[0] = endTri[i];
			tri2[1] = endTri[i + 1];
			tri2[2] = coordinates[i + 1];

			// add the two side triangles of this segment
			sides.add(tri1);
			sides.add(tri2);
		}
		Coordinate[] tri1 = new Coordinate[3];
		tri1[0] = coordinates[pointCount - 1];
		tri1[1] = endTri[pointCount - 1];
		tri1[2] = coordinates[0];
		Coordinate[] tri2 = new Coordinate[3];
		tri2[0] = endTri[pointCount - 1];
		tri2[1] = endTri[0];
		tri2[2] = coordinates[0];

		sides.add(tri1);
		sides.add(tri2);
		sides.add(coordinates);
		sides.add(endTri);

		return sides;
	}

	/**
	 * Emits two triangles per base edge, including the edge from the last point back to the first,
	 * for 2n triangles in total. top must hold at least as many points as coordinates, paired by
	 * index.
	 */
	public static ArrayList<Coordinate[]> makeSides(Coordinate[] coordinates, Coordinate[] top) {
		int pointCount = coordinates.length;
		ArrayList<Coordinate[]> sides = new ArrayList<Coordinate[]>(2 * pointCount + 2);
		for (int i = 0; i < pointCount - 1; i++) {
			Coordinate[] tri1 = new Coordinate[3];
			tri1[0] = coordinates[i];
			tri1[1] = top[i];
			tri1[2] = coordinates[i + 1];
			Coordinate[] tri2 = new Coordinate[3];
			tri2[0] = top[i];
			tri2[1] = top[i + 1];
			tri2[2] = coordinates[i + 1];

			// add the two side triangles of this segment
			sides.add(tri1);
			sides.add(tri2);
		}
		// These two triangles close the side between the last point and the first.
		Coordinate[] tri1 = new Coordinate[3];
		tri1[0] = coordinates[pointCount - 1];
		tri1[1] = top[pointCount - 1];
		tri1[2] = coordinates[0];
		Coordinate[] tri2 = new Coordinate[3];
		tri2[0] = top[pointCount - 1];
		tri2[1] = top[0];
		tri2[2] = coordinates[0];

		sides.add(tri1);
		sides.add(tri2);
		return sides;
	}

	/**
	 * Raises z of every element of the returned array by sideHeight.
	 */
	public static Coordinate[] makeTop(Coordinate[] coordinates, float sideHeight) {
		int pointCount = coordinates.length;
		Coordinate[] top = CollectionUtils.makeNewCoordinateArray(coordinates);
		for (int i = 0; i < pointCount; i++) {
			top[i].z = top[i].z + sideHeight;
		}
		return top;
	}

	/**
	 * The ring is not closed. Points are evenly spaced in x, not in angle. Example: segments 4,
	 * radius r gives (-r,0), (0,r), (r,0), (0,-r).
	 */
	public static Coordinate[] makeCircle(float radius, int segments) {
		int stepsHalf = segments / 2;
		if (Math.floor(segments / 2) < stepsHalf) {
			stepsHalf = (segments + 1) / 2;
		}
		Coordinate[] coordinates = new Coordinate[2 * stepsHalf];
		double dx = 2.0F * radius / stepsHalf;
		double x = -radius;
		double y = 0.0;
		coordinates[0] = new Coordinate(-radius, 0, 0);

		for (int i = 1; i < stepsHalf; i++) {
			x += dx;
			y = Math.sqrt(pow(radius, 2.0) - pow(x, 2.0));
			coordinates[i] = new Coordinate(x, y, 0);
		}
		coordinates[stepsHalf] = new Coordinate(radius, 0, 0);
		// x is not stepped before its first use, so the first lower point mirrors the last upper
		// point.
		for (int i = stepsHalf + 1; i < 2 * stepsHalf; i++) {
			y = Math.sqrt(pow(radius, 2.0) - pow(x, 2.0));
			coordinates[i] = new Coordinate(x, -y, 0);
			x -= dx;
		}

		return coordinates;
	}

}
