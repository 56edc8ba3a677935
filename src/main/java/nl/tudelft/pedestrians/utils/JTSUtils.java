/*
 * Static geometry helpers for the pedestrian model, built on JTS and on the shared
 * NOMAD.GEOMETRY_FACTORY. They build polygons, lines, points, circles and collections from
 * coordinate arrays or lists. They test whether a segment crosses obstacle geometries, whether a
 * point lies inside an obstacle's exterior ring, and where the nearest boundary point is. The
 * nearest-point and distance methods all rely on projectionFactor and closestPoint, which clamp a
 * point's projection onto each edge. Several z helpers either change Coordinate objects in place
 * or return new copies, so callers must know which kind they are calling.
 */
package nl.tudelft.pedestrians.utils;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.algorithm.LineIntersector;
import com.vividsolutions.jts.algorithm.NonRobustLineIntersector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.index.chain.MonotoneChain;
import com.vividsolutions.jts.index.chain.MonotoneChainBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.collection.PairInfrastructureGeometry;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class JTSUtils {
	
	/**
	 * Expects an already closed ring (first coordinate repeated last); normalize puts the ring
	 * into JTS's normalized form instead of forcing counter-clockwise order as the list overload
	 * does.
	 */
	public static Polygon createJTSPolygonWithoutHoles(Coordinate[] coordinates) {
		LinearRing ring = NOMAD.GEOMETRY_FACTORY.createLinearRing(coordinates);
		ring.normalize();
		return NOMAD.GEOMETRY_FACTORY.createPolygon(ring, null);
	}
	
	/**
	 * Takes an open list, closes it and makes the shell counter-clockwise. Because the target
	 * array is one slot longer than the list, toArray copies into it and nulls the slot after the
	 * last element; that slot is then overwritten with the first coordinate object, so both ends
	 * share it.
	 */
	public static Polygon createJTSPolygonWithoutHoles(ArrayList<Coordinate> pointCoordinates) {
		// 1 - Generate a LinearRing
		Coordinate[] coordinates = new Coordinate[pointCoordinates.size() + 1];
		// Copy the elements in the array, leaving the last position free.
		coordinates = pointCoordinates.toArray(coordinates);
		/* Copy the first point last position, as JTS needs a closed 
		 * ring to create the polygon */
		coordinates[pointCoordinates.size()] = coordinates[0];
		LinearRing ring = NOMAD.GEOMETRY_FACTORY.createLinearRing(coordinates);
		
		// 2 - Check if the ring is counter clock-wise
		if(!CGAlgorithms.isCCW(ring.getCoordinates())) {
			// 3 - if its not -> rotate = reverse
			ring = (LinearRing) ring.reverse();
		}
		
		// Assign the reversed or not ring to the polygon.
		return NOMAD.GEOMETRY_FACTORY.createPolygon(ring, null);
	}
	
	/**
	 * normalize may reverse the point order, so callers cannot rely on the first list element
	 * staying first.
	 */
	public static LineString createJTSLineString(ArrayList<Coordinate> pointCoordinates) {		
		Coordinate[] coordinates = new Coordinate[pointCoordinates.size()];
		coordinates = pointCoordinates.toArray(coordinates);
		LineString line = NOMAD.GEOMETRY_FACTORY.createLineString(coordinates);
		line.normalize();
		return line;
	}
	public static LineString createJTSLineString(Coordinate[] pointCoordinates) {
		LineString line = NOMAD.GEOMETRY_FACTORY.createLineString(pointCoordinates);
		line.normalize(); 
		return line;
	}
	
	public static Point createJTSPoint(Coordinate pointCoordinate) {
		return NOMAD.GEOMETRY_FACTORY.createPoint(pointCoordinate);
	}
	
	/**
	 * Deep copy: each Coordinate is rebuilt, so changing the copy leaves the source list
	 * untouched; a null list yields null.
	 */
	public static ArrayList<Coordinate> copyCoordinatesList(ArrayList<Coordinate> listToCopy) {
		
		if(listToCopy != null) {
			ArrayList<Coordinate> result = new ArrayList<Coordinate>(listToCopy.size());
			for(Coordinate c : listToCopy) {
				result.add(copyCoordinate(c));
			}
			return result;
		}
		return null;
	}
	
	public static Coordinate copyCoordinate(Coordinate coordinate) {
		
		return new Coordinate(coordinate.x, coordinate.y, coordinate.z);
	}
	
	
	/**
	 * Create a polygon (JTS) that represent a circle (discretized to "points" number).
	 * 
	 * @param centerCoordinate
	 * @param circleRadius
	 * @param points number of points to approximate the circle shape
	 * @return polygon representing the circle (as a JTS polygon) 
	 */
	public static Polygon createJTSCircle(Coordinate centerCoordinate, Double circleRadius, int points) {
		ArrayList<Coordinate> circleCoords = new ArrayList<Coordinate>();
		double angle = 0;
		for (int i=0; i<points; i++) {
			// The angle is raised before use, so the first vertex sits at one step, not zero.
			// Example with center (0,0), radius 1, points 4: angles π/2, π, 3π/2, 2π give about
			// (1,0), (0,-1), (-1,0), (0,1), a clockwise order that the polygon builder then
			// reverses to counter-clockwise.
			angle += 2*Math.PI/points;
			circleCoords.add(new Coordinate(centerCoordinate.x + circleRadius*Math.sin(angle),
					centerCoordinate.y + circleRadius*Math.cos(angle),
					centerCoordinate.z));
		}
		return JTSUtils.createJTSPolygonWithoutHoles(circleCoords);
	}
	


	/**
	 * Always produces a plain GeometryCollection, while buildJTSGeometry lets the factory choose
	 * the most specific type, such as a MultiPolygon for a list of polygons.
	 */
	public static GeometryCollection createJTSGeometryCollection(ArrayList<Geometry> geometries) {
		Geometry[] geometryArray = new Geometry[geometries.size()];
		geometryArray = geometries.toArray(geometryArray);
		return NOMAD.GEOMETRY_FACTORY.createGeometryCollection(geometryArray);
	}
	
	public static Geometry buildJTSGeometry(ArrayList<Geometry> geometries) {
		return NOMAD.GEOMETRY_FACTORY.buildGeometry(geometries);
	}
	
	public static Geometry differenceJTSGeometries(Geometry startingGeom, ArrayList<InfrastructureObject> elements) {
		
		Geometry result = null;
		if(null != elements) {
			// The start geometry is cloned so the caller's geometry is not changed; an empty list
			// returns just the clone, and a null list returns null.
			result = (Geometry) startingGeom.clone();
			for(int i=0; i<elements.size(); i++) {
				result = result.difference(elements.get(i).getGeometry());
			}
		}
		return result;
	}
	
	public static Geometry unionJTSGeometries(ArrayList<InfrastructureObject> obstacles) {
		Geometry result = null;
		
		if(null != obstacles) {
			// The result starts as a clone of the first obstacle and each later one is unioned in,
			// so the list must hold at least one element.
			result = (Geometry) obstacles.get(0).getGeometry().clone();
			for(int i=1; i<obstacles.size(); i++) {
				result = result.union(obstacles.get(i).getGeometry());
			}
		}
		return result;
	}
	
	/**
	 * Plain two-segment test; swapping the two segments does not change the boolean result.
	 */
	public static Boolean hasIntersection(Coordinate nomadSegmentP0, Coordinate nomadSegmentP1, Coordinate envelopeSegmentP0, Coordinate envelopeSegmentP1) {
		LineIntersector intersector = new NonRobustLineIntersector();
		intersector.computeIntersection(envelopeSegmentP0, envelopeSegmentP1, nomadSegmentP0, nomadSegmentP1);
		return intersector.hasIntersection();
	}
	
	public static Boolean lineIntersects(Geometry geometry, 
			Coordinate p0, 
			Coordinate p1,
			Envelope searchEnv) {
		NomadMonotoneChainSelectionAction action = new NomadMonotoneChainSelectionAction();
		// The geometry's coordinates are split into monotone chains. Each chain selects its
		// segments that overlap searchEnv through the action, and the segment the action recorded
		// is then tested against p0-p1. The loop stops at the first hit.
		List monoChains = MonotoneChainBuilder.getChains(geometry.getCoordinates());
		int n = monoChains.size();
		boolean hasNoIntersection = true;
		for (int i = 0; hasNoIntersection && i < n; i++) {
		  MonotoneChain mc = (MonotoneChain) monoChains.get(i);
		  mc.select(searchEnv, action);
		  hasNoIntersection = ! hasIntersection(p0, p1, action.intersectedSegment.p0, action.intersectedSegment.p1);
		}
		return ! hasNoIntersection;
	}
	
	public static boolean intersects(Geometry g, Coordinate p0, Coordinate p1) {
		Envelope lineEnv = new Envelope(p1,p0);
		// A cheap envelope check rejects far-away geometries before the per-segment chain search;
		// the Envelope constructor accepts the two corners in either order.
		if(! g.getEnvelopeInternal().intersects(lineEnv)) return false;
		if(! lineIntersects(g, p0, p1, lineEnv)) return false;
		return true;
	}
	
	/**
	 * Returns true at the first obstacle whose 2D geometry the segment crosses, and false for an
	 * empty list.
	 */
	public static boolean intersects(ArrayList<InfrastructureObject> obstacles, Coordinate p0, Coordinate p1) {		
		int i =0;
		int max = obstacles.size();
		while(i < max) {
			if(intersects(obstacles.get(i).getGeometry(), p0, p1)) { return true; }
			i++;
		}
		return false;
	}
	


	/**
	 * Same as the 2D variant, but tests each obstacle's getGeometry3D.
	 */
	public static boolean intersects3D(ArrayList<InfrastructureObject> obstacles, Coordinate p0, Coordinate p1) {		
		int i =0;
		int max = obstacles.size();
		while(i < max) {
			if(intersects(obstacles.get(i).getGeometry3D(), p0, p1)) { return true; }
			i++;
		}
		return false;
	}
	
	public static boolean isOneCoordinateInternal(Geometry polygon, ArrayList<Coordinate> coord) {
		
		// The geometry must be a Polygon or the cast throws; only the exterior ring is used, so
		// holes are ignored. The method returns true as soon as any listed coordinate falls inside
		// the ring.
		Coordinate[] polCoords = ((Polygon)polygon).getExteriorRing().getCoordinates();
		int i=0;
		while(i < coord.size() && !isCoordinateInternal(polCoords, coord.get(i))) {
			i++;
		}
		if(i < coord.size()) return true;
		else return false;
	}

	public static boolean isCoordinateInternal(Geometry polygon, Coordinate coord) {
		
		Coordinate[] polCoords = ((Polygon)polygon).getExteriorRing().getCoordinates();
		return CGAlgorithms.isPointInRing(coord, polCoords);
	}
	
	public static boolean isCoordinateInternal(Coordinate[] polCoords, Coordinate coord) {
		
		return CGAlgorithms.isPointInRing(coord, polCoords);
	}
	
	/**
	 * Returns the first pair, in list order, whose polygon exterior ring contains coord, or null
	 * if none does.
	 */
	public static InfrastructureObject getInfrastructureThatCover(ArrayList<PairInfrastructureGeometry> isnideObstacles, Coordinate coord) {
		int i=0;
		while(i < isnideObstacles.size() 
				&& !CGAlgorithms.isPointInRing(coord, ((Polygon)isnideObstacles.get(i).geometry).getExteriorRing().getCoordinates())) {
			i++;
		}
		if(i < isnideObstacles.size()) return isnideObstacles.get(i).infrastructure;
		else return null;
	}
	
	/**
	 * Unlike the single version, this collects every covering infrastructure; the result is an
	 * ArrayList of InfrastructureObject and is empty, not null, when nothing covers coord.
	 */
	public static Object getInfrastructuresThatCover(ArrayList<PairInfrastructureGeometry> isnideObstacles, Coordinate coord) {
		ArrayList<InfrastructureObject> obs = new ArrayList<InfrastructureObject>(1);
		int i=0;
		while(i < isnideObstacles.size()) {
			if(CGAlgorithms.isPointInRing(coord, ((Polygon)isnideObstacles.get(i).geometry).getExteriorRing().getCoordinates())) {
				obs.add(isnideObstacles.get(i).infrastructure);
			}
			i++;
		}
		return obs;
	}
	
	/**
	 * True if coord lies in the exterior ring of any obstacle's 2D geometry; the scan stops at the
	 * first match.
	 */
	public static boolean isInternal(ArrayList<InfluenceAreaReturnObsData> obstacles, Coordinate coord) {
		
		int i=0;
		while(i < obstacles.size() 
				&& !CGAlgorithms.isPointInRing(coord, ((Polygon)obstacles.get(i).obstacle.getGeometry()).getExteriorRing().getCoordinates())) {
			i++;
		}
		if(i < obstacles.size()) return true;
		else return false;
	}
	
	/**
	 * Same scan as isInternal, using each obstacle's getGeometry3D polygon.
	 */
	public static boolean isInternal3D(ArrayList<InfluenceAreaReturnObsData> obstacles, Coordinate coord) {
		
		int i=0;
		while(i < obstacles.size() 
				&& !CGAlgorithms.isPointInRing(coord, ((Polygon)obstacles.get(i).obstacle.getGeometry3D()).getExteriorRing().getCoordinates())) {
			i++;
		}
		if(i < obstacles.size()) return true;
		else return false;
	}
	
	/**
	 * Return the closest point on the boundary of the geometry.
	 */
	public static Coordinate getClosestPoint(Geometry geometry, Coordinate coord) {
		
		double d = 0, distance1 = Double.MAX_VALUE;
		Coordinate closestPoint =  null;
		
		// An empty geometry makes coords[0] throw. The returned coordinate may be a vertex object
		// that closestPoint hands back unchanged, so setting its z below changes that object too.
		Coordinate[] coords = geometry.getCoordinates();
		closestPoint = coords[0];
		int max = coords.length;
		
		for(int i=0; i<max-1; i++) {
			Coordinate cp = closestPoint(coords[i], coords[i+1], coord);
			d = coord.distance(cp);
			if(d < distance1) {
				closestPoint = cp;
				distance1 = d; 
			}
		}
		// This last-to-first edge closes an open outline; for a ring whose last point repeats the
		// first, it collapses to a single point and changes nothing.
		Coordinate cp = closestPoint(coords[max-1], coords[0], coord);
		d = coord.distance(cp);
		if(d < distance1) {
			closestPoint = cp;
		}
		// Set the computed Z
		closestPoint.z = coord.z;
		// project leaves z at the Coordinate default, so z is taken from the query point.
		return closestPoint;
	}
	
	/**
	 * The list must not be empty. Edges run between consecutive entries plus the closing
	 * last-to-first edge.
	 */
	public static Coordinate getClosestPoint(ArrayList<Coordinate> coords, Coordinate coord) {
		
		double d = 0, distance1 = Double.MAX_VALUE;
		Coordinate closestPoint =  coords.get(0);
		
		int max = coords.size();
		
		for(int i=0; i<max-1; i++) {
			Coordinate cp = closestPoint(coords.get(i), coords.get(i+1), coord);
			d = coord.distance(cp);
			if(d < distance1) {
				closestPoint = cp;
				distance1 = d; 
			}
		}
		Coordinate cp = closestPoint(coords.get(max-1), coords.get(0), coord);
		d = coord.distance(cp);
		if(d < distance1) {
			closestPoint = cp;
		}
		// Set the computed Z
		closestPoint.z = coord.z;
		// When the nearest point is a list vertex, that element's z has already been overwritten
		// above; a new Coordinate is returned so later changes to the result do not reach the
		// list.
		return new Coordinate(closestPoint);
	}
	
	/**
	 * Same edge walk as getClosestPoint, keeping only the smallest distance; an empty geometry
	 * throws on coords[-1].
	 */
	public static double getClosestDistance(Geometry geometry, Coordinate coord) {
		
		double d = 0, distance1 = Double.MAX_VALUE;
		
		Coordinate[] coords = geometry.getCoordinates();
		int max = coords.length;
		
		for(int i=0; i<max-1; i++) {
			Coordinate cp = closestPoint(coords[i], coords[i+1], coord);
			d = coord.distance(cp);
			if(d < distance1) {
				distance1 = d; 
			}
		}
		Coordinate cp = closestPoint(coords[max-1], coords[0], coord);
		d = coord.distance(cp);
		if(d < distance1) {
			distance1 = d;
		}
		
		return distance1;
	}
	
	/**
	 * List form of getClosestDistance, including the closing last-to-first edge; the list must not
	 * be empty.
	 */
	public static double getClosestDistance(ArrayList<Coordinate> coords, Coordinate coord) {
		
		double d = 0, distance1 = Double.MAX_VALUE;
		
		int max = coords.size();
		
		for(int i=0; i<max-1; i++) {
			Coordinate cp = closestPoint(coords.get(i), coords.get(i+1), coord);
			d = coord.distance(cp);
			if(d < distance1) {
				distance1 = d; 
			}
		}
		Coordinate cp = closestPoint(coords.get(max-1), coords.get(0), coord);
		d = coord.distance(cp);
		if(d < distance1) {
			distance1 = d;
		}
		
		return distance1;
	}
	
	/**
	 * Clamps the projection to the segment: fractions at or below 0 return c1 itself, at or above
	 * 1 return c2 itself, and values in between return a new projected point. The final branch is
	 * reached only when the fraction is NaN.
	 */
	public static Coordinate closestPoint(Coordinate c1, Coordinate c2, Coordinate coord) {
		
		double fraction = projectionFactor(c1, c2, coord);
		if(fraction <= 0) return c1;
		if(fraction >= 1) return c2;
		if(fraction > 0 && fraction < 1) return project(c1, c2, coord);
		else return coord;
	}
	
	/**
	 * Compute the projection point of the coord over the infinite line defined by c1 and c2
	 */
	public static Coordinate project(Coordinate c1, Coordinate c2, Coordinate coord) {
		// Example: c1 (0,0), c2 (4,0), coord (1,3) gives factor 0.25 and proj (1,0).
		double factor = projectionFactor(c1, c2, coord);
		Coordinate proj = new Coordinate();
		proj.x = c1.x + (factor * (c2.x - c1.x));
		proj.y = c1.y + (factor * (c2.y - c1.y));
		return proj;
	}

	/**
	 * Compute and return the factor of the coordinate projection along the segment c1-c2
	 */
	public static double projectionFactor(Coordinate c1, Coordinate c2, Coordinate coord) {
		
		// The equality shortcuts also keep a zero-length segment (c1 equals c2) from dividing by
		// zero.
		if(coord.equals(c1)) return 0.0;
		if(coord.equals(c2)) return 1.0;
		if(c1.equals(c2)) return 0.0;
		
		// Dot product of (coord - c1) with the segment, divided by the squared length. Example: c1
		// (0,0), c2 (4,0), coord (-2,1) gives -8/16 = -0.5, which closestPoint clamps to c1.
		double x = c2.x - c1.x;
		double y = c2.y - c1.y;
		double dist_sq = x*x + y*y;
		double nom = (coord.x - c1.x)*x + (coord.y - c1.y)*y;
		return nom / dist_sq;
	}

	public Coordinate getInternalCoordinate(Geometry poly) {
		
		// Returns null when the runtime class's direct superclass is NomadObstacle; otherwise
		// returns a copy of the polygon's JTS interior point with its z.
		if(this.getClass().getSuperclass().equals(NomadObstacle.class)) {
			// Nothing to do
			return null;
		} else {
			Point interiorPoint = poly.getInteriorPoint();
			double z = interiorPoint.getCoordinate().z; // Keep the z of the interior point
			return new Coordinate(interiorPoint.getX(), interiorPoint.getY(), z);
		}
	}
	
	public static InfrastructureObject containsGeometry(ArrayList<Coordinate> coordinates, ArrayList<InfrastructureObject> geometries) {
		InfrastructureObject result = null;
	
		if(geometries.size() != 0) {

			// Finds the first infrastructure whose coordinate list GeometryUtils.compareTo reports
			// as matching; the result is null for an empty list or no match.
			int i = 0;
			// Check if the polygon is already loaded as an obstacle
			while(i <= geometries.size()-1 && !GeometryUtils.compareTo(geometries.get(i).getCoordinates(), coordinates)) {
				i++;
			}
			if(i <= geometries.size()-1) result = geometries.get(i);
			
		}
		return result;
	}
	
	/**
	 * Adds zOffset to each Coordinate object in the array that getCoordinates returns, changing
	 * those objects in place.
	 */
	protected static void zOffsetCoordinates(double zOffset, Geometry geom) {
		Coordinate[] coord = geom.getCoordinates();
		int max = coord.length;
		
		for(int i=0; i<max; i++) {
			coord[i].z = coord[i].z + zOffset;
		}
	}
	
	/**
	 * Overwrites z on each Coordinate object in the array returned by getCoordinates.
	 */
	protected static void setZCoordinates(double z, Geometry geom) {
		Coordinate[] coord = geom.getCoordinates();
		int max = coord.length;
		
		for(int i=0; i<max; i++) {
			coord[i].z = z;
		}
	}
	
	/**
	 * Builds new coordinates with the given z and leaves the input list unchanged.
	 */
	protected static ArrayList<Coordinate> setZCoordinates(double z, ArrayList<Coordinate> coordinates) {
		ArrayList<Coordinate> coordsZSet = new ArrayList<Coordinate>(coordinates.size());
		
		for(int i=0; i<coordinates.size(); i++) {
			coordsZSet.add(new Coordinate(coordinates.get(i).x, coordinates.get(i).y, z));
		}
		return coordsZSet;
	}
	
	
	public static Coordinate translateCoordinate(Coordinate start, Double distance, Vector3d direction) {
		Coordinate translatedCentre = new Coordinate();
				
		// The direction is copied so scaling does not change the caller's vector. z is kept from
		// start, and direction.z is ignored. Example: start (1,2,5), distance 2, direction
		// (0.5,0,1) gives (2,2,5).
		Vector3d direction_copy = new Vector3d(direction);
		// A zero distance returns a plain copy of start; a null distance throws when unboxed.
		if(distance != 0) {
			direction_copy.scale(distance);
			translatedCentre.x = start.x + direction_copy.x;
			translatedCentre.y = start.y + direction_copy.y;
			translatedCentre.z = start.z;
		} else { 
			translatedCentre.setCoordinate(start);   
		}
		
		return translatedCentre;
	}
		
	public static boolean isArrayCCW(Coordinate[] coordinatesArray) {
		// Expects an open array with the first point not repeated. The first point is appended to
		// close it, so (0,0),(1,0),(1,1) is tested as the closed ring ending back at (0,0).
		Coordinate[] origCoordinatesClosed = new Coordinate[coordinatesArray.length+1];
		
		for(int j=0; j< coordinatesArray.length; j++) {
			origCoordinatesClosed[j] = coordinatesArray[j];
		}
		
		// Close the ring, as the CCW check needs a closed ring
		origCoordinatesClosed[coordinatesArray.length] = coordinatesArray[0];
		
		return CGAlgorithms.isCCW(origCoordinatesClosed);
	}
	
	public static boolean isListCCW(ArrayList<Coordinate> coordinatesList) {
		return isArrayCCW(CollectionUtils.makeCoordinateArray(coordinatesList));
	}
	
	/**
	 * Unlike isArrayCCW, this expects the array to be closed already.
	 */
	public static boolean isRingCCW(Coordinate[] coordinates) {
		return CGAlgorithms.isCCW(coordinates);
	}
	
	public static void test() {
	}
	
	/**
	 * Componentwise difference one minus other, including z.
	 */
	public static Coordinate diffCoordinates(Coordinate one, Coordinate other) {
		return new Coordinate(one.x - other.x, one.y - other.y, one.z - other.z);
	}
	
	public static boolean isLevel(InfrastructureObject infra) {
		ArrayList<Coordinate> coords = infra.getCoordinates();
		// Compares the z of each pair of neighbouring coordinates and stops at the first
		// difference. Lists with zero or one coordinate count as level.
		int i=0;
		while(i < coords.size()-1 && coords.get(i).z == coords.get(i+1).z) i++;
		if(i < coords.size()-1) return false;
		else return true;
	}
}
