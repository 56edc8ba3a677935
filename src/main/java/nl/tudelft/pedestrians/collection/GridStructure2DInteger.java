/*
 * Keeps one primitive int per square cell of a planar grid in a Matrix2DInteger keyed by the cell
 * index from calculateCellIndexN, so no cell objects are built and makeCells is empty. World
 * coordinates become cell coordinates by multiplying x and y by discretisationFactor and flooring,
 * and getGeometryN turns a cell back into a square JTS polygon at a given z. An initialisation
 * overload must run first, because it creates the matrix that every other method reads. The entry
 * methods then scan a geometry's envelope cell by cell and mark overlapped cells with
 * Integer.MIN_VALUE. The query methods scan the same way and keep cells by their intersection
 * area.
 */
package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * This Grid structure differs from 2-D grid structure by the fact that his repository of built
 * cells contains primitive values instead of composite objects like java.lang.Object.
 */

public class GridStructure2DInteger extends GridStructure2D{

/**
 * One int per cell, addressed by cell index; it stays null until an initialisation overload runs.
 */
protected Matrix2DInteger cellsStructure;

@Override
protected void initialisation(double discretisationFactor, int gridXSize, int gridYSize){
	super.initialisation(discretisationFactor, gridXSize, gridYSize);
	// The matrix is sized from this.gridXSize and this.gridYSize, read after the superclass call,
	// so that call has to come first.
	cellsStructure = new Matrix2DInteger(this.gridXSize, this.gridYSize);
	// Every cell starts at Integer.MIN_VALUE, the same value the entry methods write for covered
	// cells.
	cellsStructure.fill(Integer.MIN_VALUE);
}

/**
 * Same as the protected overload, except the caller chooses the starting value of every cell.
 */
public void initialisation(double discretisationFactor, int gridXSize, int gridYSize, int fill){
	super.initialisation(discretisationFactor, gridXSize, gridYSize);
	cellsStructure = new Matrix2DInteger(this.gridXSize, this.gridYSize);
	cellsStructure.fill(fill);
}

@Override
protected void makeCells() {
}

public Object getCell(int index) {
	// Returns the stored value boxed, or null when containKey reports the index absent.
	if (cellsStructure.containKey(index))
		return cellsStructure.get(index);
	return null;
}

/**
 * Collects the values, not the indexes, of the cells in a rectangle reaching boundaryDistance[0]
 * columns and boundaryDistance[1] rows around the cell, leaving out the centre cell. The capacity
 * 4·dx·dy + 2·dx + 2·dy equals (2dx+1)(2dy+1) − 1; for dx=1 and dy=2 that is 14 = 3·5 − 1.
 */
protected ArrayList<Integer> getMooreCellsN(int[] normalisedCoordinates, int[] boundaryDistance){
	int xCoordinate = normalisedCoordinates[0];
	int yCoordinate = normalisedCoordinates[1];
	int xBoundaryDistance = boundaryDistance[0];
	int yBoundaryDistance = boundaryDistance[1];

	ArrayList<Integer> cellsNeighbourhood = new ArrayList<Integer>(xBoundaryDistance * yBoundaryDistance * 4
			+ xBoundaryDistance * 2 + yBoundaryDistance * 2);

	int left = xBoundaryDistance;
	int right = xBoundaryDistance;

	// Clamps the reach at the grid edge. For gridXSize 10, x=8 and a distance of 3, right becomes
	// 1, so the scan stops at column 9.
	if ((xCoordinate + right) > gridXSize - 1) {
		right = (gridXSize - 1) - xCoordinate;
	}

	if ((xCoordinate - left) < 0) {
		left = xCoordinate;
	}

	int up = yBoundaryDistance;
	int down = yBoundaryDistance;

	if ((yCoordinate + up) > gridYSize - 1) {
		up = (gridYSize - 1) - yCoordinate;
	}

	if ((yCoordinate - down) < 0) {
		down = yCoordinate;
	}

	for (int j = (yCoordinate - down); j <= (yCoordinate + up); j++) {
		for (int i = (xCoordinate - left); i <= (xCoordinate + right); i++) {
			if (j != yCoordinate || i != xCoordinate) {
				Integer cellValue = cellsStructure.get(this.calculateCellIndexN(i, j));
				// Cells holding 0 are dropped, while Integer.MIN_VALUE and any other value are
				// kept.
				if (cellValue != 0)
					cellsNeighbourhood.add(cellValue);
			}
		}
	}
	return cellsNeighbourhood;
}

/**
 * Same scan with one distance for both axes, so the capacity reduces to 4d² + 4d, which is 8 for
 * d=1.
 */
protected ArrayList<Integer> getMooreCellsN(int[] normalisedCoordinate, int boundaryDistance) {
	int xCoordinate = normalisedCoordinate[0];
	int yCoordinate = normalisedCoordinate[1];

	ArrayList<Integer> cellsNeighbourhood = new ArrayList<Integer>(boundaryDistance * boundaryDistance * 4
			+ (boundaryDistance * 2) + (boundaryDistance * 2));

	int left = boundaryDistance;
	int right = boundaryDistance;

	if ((xCoordinate + right) > gridXSize - 1) {
		right = (gridXSize - 1) - xCoordinate;
	}

	if ((xCoordinate - left) < 0) {
		left = xCoordinate;
	}

	int up = boundaryDistance;
	int down = boundaryDistance;

	if ((yCoordinate + up) > gridYSize - 1) {
		up = (gridYSize - 1) - yCoordinate;
	}

	if ((yCoordinate - down) < 0) {
		down = yCoordinate;
	}

	for (int j = (yCoordinate - down); j <= (yCoordinate + up); j++) {
		for (int i = (xCoordinate - left); i <= (xCoordinate + right); i++) {
			if (j != yCoordinate || i != xCoordinate) {
				Integer cellValue = cellsStructure.get(this.calculateCellIndexN(i, j));
				if (cellValue != 0)
					cellsNeighbourhood.add(cellValue);
			}
		}
	}
	return cellsNeighbourhood;
}

public int[] getAllCells() {
	
	return cellsStructure.getValidValues();
}

public ArrayList<Integer> getCellIndexesOnGeometryList(Geometry geometry) {
	ArrayList<Integer> integerList = new ArrayList<Integer>();
	// The envelope maps to an inclusive cell range. With a factor of 2, minX 1.3 gives
	// floor(2.6)=2 and maxX 2.1 gives 4, so columns 2 to 4 are tested.
	int xMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
	int yMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor));
	int xMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinX() * discretisationFactor));
	int yMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinY() * discretisationFactor));
	// The rounded z of the first coordinate sets the height of the cell squares tested against the
	// geometry.
	int z = (int)Math.round(geometry.getCoordinates()[0].z);
	// A cell is kept only if the overlap covers at least half its area, with both sides rounded by
	// NOMAD.PRECISION_MODEL before the comparison. Unlike the other queries, this one returns cell
	// indexes.
	double halfCellArea = NOMAD.PRECISION_MODEL.makePrecise(getCellArea() * 0.5);
	for (int y = yMin; y <= yMax; y++) {
		for (int x = xMin; x <= xMax; x++) {
			int index = calculateCellIndexN(x, y);
			
			Geometry inter = geometry.intersection(getGeometryN(x,y,z));
			double area = NOMAD.PRECISION_MODEL.makePrecise(inter.getArea());
			
			if (!inter.isEmpty() && area >= halfCellArea) {
				integerList.add(index);				
			}
		}
	}
	return integerList;
}

/**
 * Marks with Integer.MIN_VALUE each cell that the entry's geometry overlaps with a non-zero
 * rounded area and for which containKey is false. Cells already present keep their value.
 */
public void makeEntriesOnInfrastructure(InfrastructureObject entry){
	Geometry geom = entry.getGeometry();
	int xMax = (int)Math.floor((geom.getEnvelopeInternal().getMaxX() * discretisationFactor));
	int yMax = (int)Math.floor((geom.getEnvelopeInternal().getMaxY() * discretisationFactor));
	int xMin = (int)Math.floor((geom.getEnvelopeInternal().getMinX() * discretisationFactor));
	int yMin = (int)Math.floor((geom.getEnvelopeInternal().getMinY() * discretisationFactor));
	
	int z = (int)Math.round(entry.getCoordinates().get(0).z);
	
	for (int y = yMin; y <= yMax; y++) {
		for (int x = xMin; x <= xMax; x++) {
			int index = calculateCellIndexN(x, y);
			Geometry inter = geom.intersection(getGeometryN(x,y,z));
			double area = NOMAD.PRECISION_MODEL.makePrecise(inter.getArea());			
			if (!cellsStructure.containKey(index) && area != 0){
				cellsStructure.put(index, Integer.MIN_VALUE);
			}
		}
	}
}

public int[] makeEntriesOnInfrastructureReturnBoundaryArray(InfrastructureObject entry){
	Geometry geom = entry.getGeometry();
	int xMax = (int)Math.floor((geom.getEnvelopeInternal().getMaxX() * discretisationFactor));
	int yMax = (int)Math.floor((geom.getEnvelopeInternal().getMaxY() * discretisationFactor));
	int xMin = (int)Math.floor((geom.getEnvelopeInternal().getMinX() * discretisationFactor));
	int yMin = (int)Math.floor((geom.getEnvelopeInternal().getMinY() * discretisationFactor));
	
	int z = (int)Math.round(entry.getCoordinates().get(0).z);
	
	// Each bound starts at the opposite side of the envelope, so the first marked cell sets both
	// the minimum and the maximum. If no cell is marked, the result stays inverted: with an
	// envelope of columns 2 to 4, aux[0] is 4 and aux[1] is 2.
	Integer cxMax = xMin;
	Integer cyMax = yMin;
	Integer cxMin = xMax;
	Integer cyMin = yMax;	
	
	for (int y = yMin; y <= yMax; y++) {
		for (int x = xMin; x <= xMax; x++) {
			int index = calculateCellIndexN(x, y);
			Geometry inter = geom.intersection(getGeometryN(x,y,z));
			double area = NOMAD.PRECISION_MODEL.makePrecise(inter.getArea());		
			if (!cellsStructure.containKey(index) && area != 0){
				cellsStructure.put(index, Integer.MIN_VALUE);
				if (cxMax<x) cxMax = x;				
				if (cxMin>x) cxMin = x;
				if (cyMax<y) cyMax = y;
				if (cyMin>y) cyMin = y;
			}
		}
	}	
	// The result holds minimum x, maximum x, minimum y and maximum y of the newly marked cells,
	// then z.
	int [] aux = new int [5];
	aux[0]= cxMin;
	aux[1]= cxMax;
	aux[2]= cyMin;
	aux[3]= cyMax;
	aux[4]= z;
	return aux;
}

/**
 * Keeps any cell whose intersection is non-empty, so a cell that only shares an edge with the
 * geometry also counts, because JTS returns a line for that case. The list holds the stored
 * values, not the indexes.
 */
public ArrayList<Object> getCellsOnGeometry(Geometry geometry) {
	ArrayList<Object> intersectedCells = new ArrayList<Object>();
	int xMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
	int yMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor));
	int xMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinX() * discretisationFactor));
	int yMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinY() * discretisationFactor));
	int z = (int)Math.round(geometry.getCoordinates()[0].z);
	for (int y = yMin; y <= yMax; y++) {
		for (int x = xMin; x <= xMax; x++) {
			int index = calculateCellIndexN(x, y);
			if (!geometry.intersection(getGeometryN(x, y, z)).isEmpty()) {
				intersectedCells.add(cellsStructure.get(index));
			}
		}
	}
	return intersectedCells;
}

public ArrayList<Integer> getCellsWithCoverageOnGeometry(Geometry geometry, double coveredPercentage) {
	ArrayList<Integer> intlist = new ArrayList<Integer>(0);
	int xMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor));
	int yMax = (int)Math.floor((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor));
	int xMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinX() * discretisationFactor));
	int yMin = (int)Math.floor((geometry.getEnvelopeInternal().getMinY() * discretisationFactor));
	int z = (int)Math.round(geometry.getCoordinates()[0].z);
	// coveredPercentage acts as a fraction of the cell area, so 0.5 gives the same cut as
	// getCellIndexesOnGeometryList. This method, however, returns the cell values rather than the
	// indexes.
	double nCoveredPercentage = NOMAD.PRECISION_MODEL.makePrecise(getCellArea() *(coveredPercentage));
	for (int y = yMin; y <= yMax; y++) {
		for (int x = xMin; x <= xMax; x++) {
			int index = calculateCellIndexN(x, y);
			Geometry inter = geometry.intersection(getGeometryN(x,y,z));
			double area = NOMAD.PRECISION_MODEL.makePrecise(inter.getArea());
			if (!inter.isEmpty() && area >= nCoveredPercentage) {
				intlist.add(cellsStructure.get(index));
			}
		}
	}
	return intlist;
}

protected Geometry getGeometryN(int x, int y, int z) {
	int[] points = {x, y, z};
	return getGeometryN(points);
}

protected Geometry getGeometryN(int[] points) {
	ArrayList<Coordinate> gridCell = new ArrayList<Coordinate>();
	// The corners run bottom-left, bottom-right, top-right, top-left. With a factor of 2, cell
	// (3,1) spans x 1.5 to 2.0 and y 0.5 to 1.0 at height z.
	gridCell.add(new Coordinate((double) points[0] / discretisationFactor, (double) points[1]/ discretisationFactor, (double) points[2]));//bl
	gridCell.add(new Coordinate((double) (points[0] + 1) / discretisationFactor, (double) points[1] / discretisationFactor, (double) points[2]));//br
	gridCell.add(new Coordinate((double) (points[0] + 1)/ discretisationFactor, (double) (points[1] + 1) / discretisationFactor, (double) points[2]));//tr
	gridCell.add(new Coordinate((double) points[0] / discretisationFactor, (double) (points[1] + 1)/ discretisationFactor, (double) points[2]));//tl
	return JTSUtils.createJTSPolygonWithoutHoles(gridCell);
}

public Geometry getGeometry(double x, double y) {
   return getGeometryN(getNormalisedCoordinate(x, y));
}

public int[] getNormalisedCoordinate(double xCoord, double yCoord,double zCoord) {
	// z is floored without scaling, unlike x and y. With a factor of 2, (1.7, 0.4, 1.9) gives {3,
	// 0, 1}. The area queries instead round z, so 1.9 becomes 2 there.
	int[] points = {(int)Math.floor(xCoord * discretisationFactor),
	  	    		 (int)Math.floor(yCoord * discretisationFactor),(int)Math.floor(zCoord)};
   return points;
}

@Override
public int[] getNormalisedCoordinate(double[] coordinates) {
	int[] points = {(int)Math.floor(coordinates[0] * discretisationFactor),
  	    		 	(int)Math.floor(coordinates[1] * discretisationFactor),(int)Math.floor(coordinates[2])};
	return points;
}


@Override
public int getNormalisedDouble(double number) {	
	// Converts one length to a cell count; with a factor of 4, 1.26 gives floor(5.04) = 5.
	return (int)Math.floor(number * discretisationFactor);
}

public boolean adjustValue(int index, int new_value){
	return this.cellsStructure.adjustValue(index, new_value);
	}

/**
 * Returns the grid's own matrix, so writes through it change this grid.
 */
public Matrix2DInteger getCellsStructure() {
	return cellsStructure;
}

// ----------------------------------------------------------------------
// Getters Methods			                                            |
// ----------------------------------------------------------------------		

@Override
public double getDiscretisationFactor() {
	// The factor is cells per world unit, as every normalisation above multiplies by it.
	return discretisationFactor;
}

@Override
public int getGridXSize() {
	return gridXSize;
}

@Override
public int getGridYSize() {
	return gridYSize;
}
}
