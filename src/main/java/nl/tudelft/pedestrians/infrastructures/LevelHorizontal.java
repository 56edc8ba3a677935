package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Flat level whose z is the elevation of its first coordinate.
 */
public class LevelHorizontal extends NomadLevel {

	private static final long serialVersionUID = 1536310149555285936L;
	
	/* the elevation (z) of this level */
	double elevation;				


	public LevelHorizontal(String name, ArrayList<String> systemParametersNames, String parentName, ArrayList<String> systemAlternativesNames,
			int currentAlternative) {
		super(name, systemParametersNames, parentName, systemAlternativesNames, currentAlternative);
		
		this.coordinates3D = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(), systemAlternativesNames, systemParametersNames, name, parentName);
		// Needs at least one coordinate; all points are assumed to lie at this elevation.
		this.elevation = this.coordinates3D.get(0).z;	
		
		//recalculate coord in 2D relative to the local origin
		initialiseLocalCoordinateSystem(this.coordinates3D);
		
		this.walkable = new WalkableLevelHorizontal(name, systemParametersNames, parentName, systemAlternativesNames, currentAlternative);
		super.initWalkable(currentAlternative);
	}
	
	protected void initialiseLocalCoordinateSystem(ArrayList<Coordinate> coordinates) {

		initialiseLocalCoordinates(coordinates);
		this.coordinates2D = makeCoordinates2D(coordinates);
	
	}
	
	/**
	 * create local coordinates system from origin and compute the rotation angle.<br>
	 * The rotation angle is between the X-axis and the segment from the origin to 
	 * the next or previous point, depending on the orientation of the ring.
	 * In a right handed coordinate system, positive angles correspond to the counterclock-wise rotation.
	 * <p>The origin is the point with the minimum x (and the minimum y for equal x).
	 * 
	 * @param coordinates
	 */
	private void initialiseLocalCoordinates(ArrayList<Coordinate> coordinates) {
		//find the origin
		int idOfOrigin = 0;
		// The origin is the point with the smallest x, and the smallest y among equal x.
		double minX = Double.MAX_VALUE;
		for (int i = 0; i < coordinates.size(); i++) {
			if(minX > coordinates.get(i).x) {
				minX = coordinates.get(i).x;
				idOfOrigin = i;
			}		
			else if(minX == coordinates.get(i).x &&
					coordinates.get(idOfOrigin).y > coordinates.get(i).y) {
				minX = coordinates.get(i).x;
				idOfOrigin = i;
			}			
		}
		this.origin = coordinates.get(idOfOrigin);
		
		//find adjacent points (Hidden assumption: geometry have more than 2 points) 
		Coordinate prevP, nextP;
		// Neighbours wrap around the ring at both ends of the list.
		if(idOfOrigin == 0) {
			prevP = coordinates.get(coordinates.size() - 1);
		}
		else {
			prevP = coordinates.get(idOfOrigin - 1);
		}	
		if(idOfOrigin == coordinates.size() - 1) {
			nextP = coordinates.get(0);
		}
		else {
			nextP = coordinates.get(idOfOrigin + 1);
		}		
		
		//find the angle for the rotation
		boolean isCCWOrder = 
				JTSUtils.isRingCCW(new Coordinate[] {prevP, origin, nextP, prevP});
		// Any positive x offset works, since only the direction from the origin is used.
		Coordinate xAxisPoint = new Coordinate(origin.x + 10, origin.y, origin.z); //arbitrary point on the X axis through the origin
		if(isCCWOrder) {
			this.rotationAngle = GeometryUtils.findAngleRadians2D(xAxisPoint, origin, nextP);
			// Negated when the triangle is counter-clockwise, so that rotating by the angle brings
			// the edge onto the X axis.
			if(JTSUtils.isRingCCW(new Coordinate[] {xAxisPoint, origin, nextP, xAxisPoint})) {
				//clock-wise rotation needed
				this.rotationAngle = -this.rotationAngle;
			}
		}
		else {
			this.rotationAngle = GeometryUtils.findAngleRadians2D(xAxisPoint, origin, prevP);
			if(JTSUtils.isRingCCW(new Coordinate[] {xAxisPoint, origin, prevP, xAxisPoint})) {
				//clock-wise rotation needed
				this.rotationAngle = -this.rotationAngle;
			}
		}
	}
	
	/* create a level from the sent parameters */
	public LevelHorizontal(String name, ArrayList<Coordinate> coord, ArrayList<String>  usedCellsNames, int[] usedCellsIndices, double elevation, int currentAlternative){
		super(name, coord, usedCellsNames, usedCellsIndices, currentAlternative);
		this.elevation = elevation;
		// This constructor builds a plain WalkableLevel and initialises it directly instead of
		// through initWalkable.
		this.walkable = new WalkableLevel(coord, name, usedCellsIndices, currentAlternative);
		this.walkable.initialiseGeometry3D(this.walkable.getCoordinates());
		this.walkable.initialise(currentAlternative);
		calculateMaxExtensions();		
	}


	@Override
	public void initialise(int currentAlternative) {
		super.initialise(currentAlternative);
	}
	
	@Override
	public Coordinate makeCoordinate3D(Coordinate coord)
	{
		Coordinate processed = super.makeCoordinate3D(coord);
		// z is always replaced by this level's elevation.
		processed.z = this.elevation;
		return processed;
	}
	
	@Override
	public double[] makeCoordinate3D(double[] coord)
	{
		double[] processed = super.makeCoordinate3D(coord);
		processed[2] = this.elevation;
		return processed;
	}
	
	@Override
	public Vector3d makeVector3D(Vector3d vector)
	{
		return super.makeVector3D(vector);
	}
	
	@Override
	public Vector3d makeVector3D(Vector3f vector)
	{
		return super.makeVector3D(vector);
	}
	
	public double getElevation() {
		return elevation;
	}
	public void setElevation(double elevation) {
		this.elevation = elevation;
	}
}
