package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Collections;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.collection.CollectionManager;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * A straight origin line from which pedestrians are placed. The parts still free are kept as
 * separate segments, and isNotFull says whether any of them is long enough for the smallest
 * pedestrian.
 */
public class NomadOrigin extends InfrastructureObject {

	private static final long serialVersionUID = -5394116218053793086L;

	private boolean isNotFull;
	/**
	 * Element 0 is the segment positions are drawn from and cut. The list is re-sorted with the
	 * length comparator after every rebuild.
	 */
	private ArrayList<Geometry> originSegments;
	/**
	 * Position-manager cell keys searched for pedestrians near the origin. This must be set before
	 * setUpIsNotFull runs.
	 */
	private ArrayList<Integer> cellsKeysList;


	public NomadOrigin(String parentName,
				   ArrayList<String> parentValue,
				   String childName,
				   ArrayList<String> childValue,
				   int i) {
		super(parentName, parentValue, childName, childValue, i);
		setValues(parentName, parentValue, childName, childValue, i);
	}

	private void setValues(String parentName, ArrayList<String> parentValue, String childName,
			   ArrayList<String> childValue, int i) throws RuntimeException {
		setName(ReadNm6Parameters.readString("name", "obstacleWall_" + i, childValue, parentValue, parentName,
				childName));
		setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.GREEN, childValue, parentValue,
				parentName, childName));
		// The z of the first coordinate becomes the height of every position generated here.
		coordinates = ReadNm6Parameters.readOriginCoordinates("coordinates_List", new ArrayList<Coordinate>(),
				childValue, parentValue, parentName, childName);
	}

	@Override
	public void setupNewSimulation() {
		// Relies on initialise having created originSegments; clear() on null throws.
		isNotFull = true;
		originSegments.clear();
		originSegments.add(geometry);
	}

	/**
	 *  Initialisation starts with the whole origin geometry as the only free segment
	 */
	@Override
	public void initialise(int level) {
		super.initialise(level);
		isNotFull = true;
		originSegments = new ArrayList<>();
		originSegments.add(geometry);
	}

	@Override
	public int[] getDefaultColor() {
		if (NOMAD.defaults.COLOURS.ORIGIN == null)
			return NOMAD.defaults.COLOURS.GREEN;
		else
			return NOMAD.defaults.COLOURS.ORIGIN;
	}
	
	public void serve(Pedestrian agent, boolean updateLinkedList) {
	}

	public boolean isNotFull() {
		return isNotFull;
	}

	public void setNotFull(boolean isNotFull) {
		this.isNotFull = isNotFull;
	}
	
	/**
	 * Rebuilds the free segments from scratch. Around each nearby pedestrian a circle of radius
	 * (largest pedestrian radius + its own radius) is removed; with 0.3 and 0.25 that clears 0.55
	 * on each side of its projection.
	 */
	public void setUpIsNotFull() {
		originSegments.clear();
		isNotFull = false;
		Geometry geom = (Geometry) geometry.clone();
		ArrayList<NomadAgent> nearAgents = new ArrayList<NomadAgent>();
		for(int key : this.cellsKeysList){
			try{
				nearAgents.addAll(level.getPositionManager().getPedestrians(key));
			}
			catch(IndexOutOfBoundsException ioobe){
				ioobe.printStackTrace();
			}
		}
		
		for (NomadAgent a : nearAgents) {
			Geometry g = JTSUtils.createJTSCircle(a.getPosition(), PedestrianType.getPedsMaxRadius() + a.getRadius(), 10);
			geom = geom.difference(g);
		}
		
		// The difference can split the line. Only parts at least two minimum radii long are kept.
		for (int i = 0, n = geom.getNumGeometries(); i < n; i++) {
			Geometry part = geom.getGeometryN(i);
			if (part.getLength() >= 2 * PedestrianType.getPedsMinRadius())
				originSegments.add(part);
		}
		// isNotFull stays false when no part survives.
		if (!originSegments.isEmpty()) {
			Collections.sort(originSegments,CollectionManager.getCollectionManager().getLengthComparator());
			isNotFull = true;
		}
	}
	
	/**
	 * Checks if (an approximation of) the position can be used in this origin, if at least
	 * minRadius is there
	 * @param minRadius the minimum distance at which a spot has to be clear of the extremes of every segment
	 * @param position the position to check if it is available
	 * @return the position if it is available, otherwise null
	 */
	public Coordinate isPositionFreeInOrigin(double minRadius, Coordinate position, boolean update) {
		// Only the first two coordinates of each segment are used. The first segment whose
		// projection falls strictly inside decides; later segments are not tried.
		for (Geometry seg : originSegments) {
			Coordinate[] c = seg.getCoordinates();
			double t = JTSUtils.projectionFactor(c[0], c[1], position);
			if (t > 0 && t < 1) {
				// Rounding to four decimals lets a position exactly minRadius from an end pass
				// despite floating-point error.
				if (MathUtils.round4Decimals(position.distance(c[0])) >= minRadius && MathUtils.round4Decimals(position.distance(c[1])) >= minRadius) {
					if (update) {
						// Move the segment holding the position to the head so that it is the one cut.
						originSegments.remove(seg);
						originSegments.add(0, seg);
						updateOriginSegments(position, minRadius);
					}
					return position;
				}
				else
					return null;
			}
		}
		return null;
	}
	
	/**
	 * Finds a random position in the longest available segment, if at least 2 * minRadius is available
	 */
	public Coordinate findPositionInOrigin(double minRadius, boolean update) {
		Coordinate result = new Coordinate(), p1, p2;
		double[] xy = new double[3];
		// originSegments must not be empty, or get(0) throws. maxRadius is the length of the head
		// segment.
		double maxRadius = originSegments.get(0).getLength();
		if (maxRadius >= 2*minRadius) {
			Coordinate[] segment = originSegments.get(0).getCoordinates();
			// the position is drawn randomly along the segment, keeping minRadius from both ends
			if (segment[0].x < segment[1].x) {
				p1 = segment[0];
				p2 = segment[1];
				// alpha is the slope angle, and cos(alpha) turns distance along the line into x
				// distance. For (0,0)-(4,3) with minRadius 0.5, cos is 0.8, so x lies in 0.4..3.6
				// and y in 0.3..2.7, always 0.5 from each end.
				double alpha = Math.atan(Math.abs((p2.y - p1.y)/(p2.x - p1.x)));
				if (p1.y < p2.y) {
					xy[0] = p1.x + minRadius * Math.cos(alpha) + (segment[1].x - segment[0].x - 2 * minRadius * Math.cos(alpha)) * NomadRandom.nextDoubleFromTo(0, 1);
					xy[1] = p1.y +(xy[0] - segment[0].x) * Math.tan(alpha);
				}
				else {
					// Descending line: start from the right end and move left, with y rising by
					// tan(alpha) per unit of x.
					xy[0] = p2.x - minRadius * Math.cos(alpha) - (segment[1].x - segment[0].x - 2 * minRadius * Math.cos(alpha)) * NomadRandom.nextDoubleFromTo(0, 1);
					xy[1] = p2.y + (p2.x - xy[0]) * Math.tan(alpha);
				}
				xy[2] = coordinates.get(0).z;
			}
			else if (segment[0].x > segment[1].x) {
				// Swap the ends so p1 is the left end and the same formulas apply.
				p1 = segment[1];
				p2 = segment[0];
				double alpha = Math.atan(Math.abs((p2.y - p1.y)/(p2.x - p1.x)));
				if (p1.y < p2.y) {
					xy[0] = p1.x + minRadius * Math.cos(alpha) + (p2.x - p1.x- 2 * minRadius * Math.cos(alpha)) * NomadRandom.nextDoubleFromTo(0, 1);
					xy[1] = p1.y +(xy[0] - p1.x) * Math.tan(alpha);
				}
				else {
					xy[0] = p2.x - minRadius * Math.cos(alpha) - (p2.x - p1.x - 2 * minRadius * Math.cos(alpha)) * NomadRandom.nextDoubleFromTo(0, 1);
					xy[1] = p2.y + (p2.x - xy[0]) * Math.tan(alpha);
				}
				xy[2] = coordinates.get(0).z;
			}
			else {
				// vertical segment
				if (segment[0].y > segment[1].y) {
					p1 = segment[1];
					p2 = segment[0];
				}
				else {
					p1 = segment[0];
					p2 = segment[1];
				}
				xy[0] = p1.x;
				// Vertical line from y=1 to y=3 with minRadius 0.5: y is drawn in 1.5..2.5.
				xy[1] = p1.y + minRadius + (p2.y - p1.y - 2 * minRadius)* NomadRandom.nextDoubleFromTo(0, 1);
				xy[2] = coordinates.get(0).z;
			}
			result = new Coordinate(xy[0], xy[1], xy[2]);
			if (update) {
				/* update origin segments if asked */
				updateOriginSegments(result, minRadius);
			}
		}
		else {
			// The origin is marked full only when not even the smallest pedestrian fits. A segment
			// too short for this radius alone leaves it open.
			if (maxRadius < PedestrianType.getPedsMinRadius() * 2) {
				isNotFull = false;
			}
			// Segments are left untouched when nothing is returned.
			return null;
		}
		return result;
	}
	
	/**
	 * Removes the area around the given position from the head segment and keeps the remaining
	 * parts that are long enough, sorted by length
	 */
	private void updateOriginSegments(Coordinate position, double radius) {
		// Always cuts the head segment.
		Geometry segmentToDelete = originSegments.get(0);
		originSegments.remove(0);
		// Stays false until a remaining piece is long enough.
		isNotFull = false;
		// The circle has radius 2*radius, so radius 0.25 removes 0.5 on each side of the position,
		// 1.0 in total.
		Geometry g = JTSUtils.createJTSCircle(position, radius * 2, 10);
		g = segmentToDelete.difference(g);
		for (int i = 0, n = g.getNumGeometries(); i < n; i++) {
			Geometry part = g.getGeometryN(i);
			if (part.getLength() >= 2 * PedestrianType.getPedsMinRadius())
				originSegments.add(part);
		}
		if (!originSegments.isEmpty()) {
			Collections.sort(originSegments,CollectionManager.getCollectionManager().getLengthComparator());
			isNotFull = true;
		}
	}	
	

	/**
	 *
	 * @param radius
	 * @return the given position if it is available, otherwise a random position in the longest
	 *         segment of the origin, or null if nothing is available in this origin
	 */
	public Coordinate getFreePosition(Coordinate tempPose, double radius) {
		Coordinate result = null;
		// The requested spot is tried first, then a random one. Either way a success cuts the
		// segments.
		result = isPositionFreeInOrigin(radius, tempPose, true);
		if (result == null) {
			result = findPositionInOrigin(radius, true);
		}
		return result;
	}

	@Override
	public void initialiseGeometry() {
		// Unlike walkables, an origin is a line, not a polygon.
		geometry = JTSUtils.createJTSLineString(coordinates);
	}

	@Override
	public void initialiseGeometry3D(ArrayList<Coordinate> coordinates2) {
		// Appends, so repeated calls accumulate coordinates.
		coordinates3D.addAll(coordinates2);
		geometry3D = JTSUtils.createJTSLineString(coordinates3D);
	}

	@Override
	public void step(int timeCounter) {
		// Nothing to be done here
	}

	public ArrayList<Integer> getCellsKeysList() {
		return cellsKeysList;
	}

	public void setCellsKeysList(ArrayList<Integer> cellsKeysList) {
		this.cellsKeysList = cellsKeysList;
	}
}
