/*
 * Holds grid cells of type T in a flat Matrix2DObject keyed by the index that calculateCellIndexN
 * gives for a column and row, and answers two kinds of query. The first kind returns square
 * (Moore) neighbourhoods around a cell in normalised grid coordinates, clipping the window at the
 * grid edges and skipping empty slots. The second kind returns the cells or keys lying on a JTS
 * geometry: it scans the cells under the geometry's envelope, scaled by discretisationFactor, and
 * tests each cell's geometry against it. The matrix is only created in initialisation, so every
 * query depends on that having run first.
 */
package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;

public class GridStructureObject<T extends GridCell> extends GridStructure2D {

	/**
	 * One slot per grid position, null where no cell exists; every lookup in this class goes
	 * through it.
	 */
	protected Matrix2DObject<T> cellsStructure;

	@Override
	protected void initialisation(double staticDiscretisation, int sizeX,
			int sizeY) {
		super.initialisation(staticDiscretisation, sizeX, sizeY);
		// Sized from gridXSize by gridYSize as they stand after the parent's initialisation.
		cellsStructure = new Matrix2DObject<T>(gridXSize, gridYSize);
	}

	public GridCell getCell(int key) {
		// Matrix2DObject.get returns null both for an empty slot and for a key outside the matrix
		// range.
		return cellsStructure.get(key);
	}

	public ArrayList<GridCell> calcVicinityList(GridCell sourceCell, int gridRadius) {
		return getMooreCellsWithCellN(sourceCell, gridRadius);
	}

	/**
	 * Returns the cells within radiusX columns and radiusY rows of the location, excluding the
	 * location itself. The capacity is (2*radiusX+1)*(2*radiusY+1)-1; for radii 1 and 2 that is
	 * 4*2+2+4 = 14, which is 3*5-1.
	 */
	protected ArrayList<GridCell> getMooreCellsN(int[] locationGrid, int[] gridRadius) {
		int x = locationGrid[0];
		int y = locationGrid[1];
		int radiusX = gridRadius[0];
		int radiusY = gridRadius[1];
		ArrayList<GridCell> cells = new ArrayList<GridCell>(radiusX * radiusY
				* 4 + radiusX * 2 + radiusY * 2);
		int xMinus = radiusX;
		int xPlus = radiusX;
		// Clipping example: with gridXSize 10, x 8 and radius 3, xPlus becomes 9-8 = 1, so the
		// window stops at the last column (9); with x 1, xMinus becomes 1.
		if (x + xPlus > gridXSize - 1)
			xPlus = (gridXSize - 1) - x;
		if (x - xMinus < 0)
			xMinus = x;

		int yMinus = radiusY;
		int yPlus = radiusY;
		if (y + yPlus > gridYSize - 1)
			yPlus = (gridYSize - 1) - y;
		if (y - yMinus < 0)
			yMinus = y;

		for (int j = y - yMinus; j <= y + yPlus; j++) {
			for (int i = x - xMinus; i <= x + xPlus; i++) {
				// The centre cell is never part of the result.
				if (j == y && i == x)
					continue;
				GridCell cell = cellsStructure
						.get(calculateCellIndexN(i, j));
				// Empty slots are skipped, so the list can be shorter than its capacity.
				if (cell != null)
					cells.add(cell);
			}
		}

		return cells;
	}

	/**
	 * Same window walk as the two-radius version, with one radius used for both axes.
	 */
	protected ArrayList<GridCell> getMooreCellsN(int[] locationGrid,
			int gridRadius) {
		int x = locationGrid[0];
		int y = locationGrid[1];
		ArrayList<GridCell> cells = new ArrayList<GridCell>(gridRadius
				* gridRadius * 4 + gridRadius * 2 + gridRadius * 2);
		int xMinus = gridRadius;
		int xPlus = gridRadius;
		if (x + xPlus > gridXSize - 1)
			xPlus = (gridXSize - 1) - x;
		if (x - xMinus < 0)
			xMinus = x;

		int yMinus = gridRadius;
		int yPlus = gridRadius;
		if (y + yPlus > gridYSize - 1)
			yPlus = (gridYSize - 1) - y;
		if (y - yMinus < 0)
			yMinus = y;

		for (int j = y - yMinus; j <= y + yPlus; j++) {
			for (int i = x - xMinus; i <= x + xPlus; i++) {
				if (j == y && i == x)
					continue;
				GridCell cell = cellsStructure
						.get(calculateCellIndexN(i, j));
				if (cell != null)
					cells.add(cell);
			}
		}

		return cells;
	}

	/**
	 * Reads the centre from the cell's normalised coordinate; sourceCell itself is excluded from
	 * the result.
	 */
	public ArrayList<GridCell> getMooreCellsWithCellN(GridCell sourceCell,
			int gridRadius) {

		int x = sourceCell.getNormalisedCoordinate()[0];
		int y = sourceCell.getNormalisedCoordinate()[1];
		ArrayList<GridCell> cells = new ArrayList<GridCell>(gridRadius
				* gridRadius * 4 + gridRadius * 2 + gridRadius * 2);
		int xMinus = gridRadius;
		int xPlus = gridRadius;
		if (x + xPlus > gridXSize - 1)
			xPlus = (gridXSize - 1) - x;
		if (x - xMinus < 0)
			xMinus = x;

		int yMinus = gridRadius;
		int yPlus = gridRadius;
		if (y + yPlus > gridYSize - 1)
			yPlus = (gridYSize - 1) - y;
		if (y - yMinus < 0)
			yMinus = y;

		for (int j = y - yMinus; j <= y + yPlus; j++) {
			for (int i = x - xMinus; i <= x + xPlus; i++) {
				if (j == y && i == x)
					continue;
				GridCell cell = cellsStructure
						.get(calculateCellIndexN(i, j));
				if (cell != null)
					cells.add(cell);
			}
		}

		return cells;
	}

	/**
	 * For radius 1 this returns the full 3x3 block, with sourceCell appended last. For a larger
	 * radius it returns only the cells at exactly that Chebyshev distance; for radius 2 in an open
	 * grid that is 5*5-3*3 = 16, which matches the capacity of 2*8. Radius 0 returns just the
	 * source cell's slot, if that slot is filled.
	 */
	public ArrayList<GridCell> getNextRingNeighbourhood(GridCell sourceCell,
			int gridRadius) {
		if (gridRadius == 1) {
			ArrayList<GridCell> vicinityCells = getMooreCellsWithCellN(
					sourceCell, 1);
			vicinityCells.add(sourceCell);
			return vicinityCells;
		}

		int x = sourceCell.getNormalisedCoordinate()[0];
		int y = sourceCell.getNormalisedCoordinate()[1];
		ArrayList<GridCell> cells = new ArrayList<GridCell>(gridRadius * 8);
		int xMinus = gridRadius;
		int xPlus = gridRadius;
		if (x + xPlus > gridXSize - 1)
			xPlus = (gridXSize - 1) - x;
		if (x - xMinus < 0)
			xMinus = x;

		int yMinus = gridRadius;
		int yPlus = gridRadius;
		if (y + yPlus > gridYSize - 1)
			yPlus = (gridYSize - 1) - y;
		if (y - yMinus < 0)
			yMinus = y;

		for (int j = y - yMinus; j <= y + yPlus; j++) {
			for (int i = x - xMinus; i <= x + xPlus; i++) {
				// only the cells on the outer ring at the given radius
				if (Math.abs(j - y) >= gridRadius || Math.abs(i - x) >= gridRadius) {
					GridCell cell = cellsStructure
							.get(calculateCellIndexN(i, j));
					if (cell != null)
						cells.add(cell);
				}
			}
		}

		return cells;

	}

	/**
	 * Collects the filled slots in ascending key order and casts each one to GridCell.
	 */
	public GridCell[] getAllCells() {
		Object[] values = cellsStructure.getValidValues();
		GridCell[] cells = new GridCell[values.length];
		for (int i = 0; i < values.length; i++)
			cells[i] = (GridCell) values[i];
		return cells;
	}

	/**
	 * Appends to the caller's list rather than returning a new one. The envelope bounds are
	 * floored at the minimum and ceiled at the maximum, then clamped to the grid: with
	 * discretisationFactor 2 and x from 1.2 to 3.7, the columns scanned run from floor(2.4) = 2 to
	 * ceil(7.4) = 8.
	 */
	public void makeCellsOnGeometry(Geometry geometry,
			ArrayList<GridCell> cells, double minimumRequiredOverlap) {
		int xMax = Math.min(gridXSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor)));
		int yMax = Math.min(gridYSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor)));
		int xMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinX()
						* discretisationFactor));
		int yMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinY()
						* discretisationFactor));

		for (int j = yMin; j <= yMax; j++) {
			for (int i = xMin; i <= xMax; i++) {
				int key = calculateCellIndexN(i, j);
				if (getGeometryN(i, j, minimumRequiredOverlap).intersects(
						geometry)) {
					// A cell geometry may intersect while its slot is empty; such slots are not
					// added.
					if (cellsStructure.containKey(key))
						cells.add(cellsStructure.get(key));
				}
			}
		}
	}

	/**
	 * Returns an ArrayList of GridCell typed as Object. A cell is kept when its overlap with the
	 * geometry covers at least cellArea * minimumRequiredOverlap; for example, a cell area of 0.25
	 * with an overlap of 0.5 gives a threshold of 0.125.
	 */
	public Object getCellsWithCoverageOnGeometry(Geometry geometry,
			double minimumRequiredOverlap) {

		ArrayList<GridCell> cells = new ArrayList<GridCell>();
		int xMax = Math.min(gridXSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor)));
		int yMax = Math.min(gridYSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor)));
		int xMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinX()
						* discretisationFactor));
		int yMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinY()
						* discretisationFactor));

		// The threshold and each overlap area pass through the same precision model, so they are
		// compared at the same precision.
		double areaForMinimumCoverage = NOMAD.PRECISION_MODEL
				.makePrecise(getCellArea() * minimumRequiredOverlap);
		for (int j = yMin; j <= yMax; j++) {
			for (int i = xMin; i <= xMax; i++) {
				int key = calculateCellIndexN(i, j);
				Geometry intersection = geometry.intersection(getGeometryN(i, j));
				double areaInside = NOMAD.PRECISION_MODEL
						.makePrecise(intersection.getArea());

				// The emptiness test matters when the threshold is 0: an empty intersection has
				// area 0 and would otherwise pass the ">=" check.
				if (!intersection.isEmpty()
						&& (areaInside >= areaForMinimumCoverage))
					if (cellsStructure.containKey(key))
						cells.add(cellsStructure.get(key));
			}
		}
		return cells;
	}

	/**
	 * Unlike the other geometry scans, this one floors the maximum as well as the minimum and
	 * clamps all four bounds on both sides. With factor 2 and maxX 3.7 it stops at column 7 rather
	 * than 8, and an envelope lying wholly outside the grid still scans the clamped edge cells.
	 * Keys come out in row-major order.
	 */
	public ArrayList<Integer> getKeysOnGeometry(Geometry geometry) {

		ArrayList<Integer> cellKeys = new ArrayList<Integer>();
		int xMax = Math.max(
				0,
				Math.min(
						gridXSize - 1,
						(int) Math
								.floor((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor))));
		int yMax = Math.max(
				0,
				Math.min(
						gridYSize - 1,
						(int) Math
								.floor((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor))));
		int xMin = Math.min(
				gridXSize - 1,
				Math.max(0,
						(int) Math.floor(geometry.getEnvelopeInternal().getMinX()
								* discretisationFactor)));
		int yMin = Math.min(
				gridYSize - 1,
				Math.max(0,
						(int) Math.floor(geometry.getEnvelopeInternal().getMinY()
								* discretisationFactor)));

		for (int j = yMin; j <= yMax; j++) {
			for (int i = xMin; i <= xMax; i++) {
				int key = calculateCellIndexN(i, j);
				Geometry inner = getGeometryN(i, j);
				if (inner.intersects(geometry)) {
					if ((cellsStructure.containKey(key)))
						cellKeys.add(key);
				}
			}
		}
		return cellKeys;
	}

	/**
	 * Key-returning counterpart of getCellsWithCoverageOnGeometry, using the same bounds and the
	 * same coverage threshold.
	 */
	public ArrayList<Integer> getKeysWithCoverageOnGeometry(Geometry geometry,
			double minimumRequiredOverlap) {

		ArrayList<Integer> cellKeys = new ArrayList<Integer>();
		int xMax = Math.min(gridXSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxX() * discretisationFactor)));
		int yMax = Math.min(gridYSize - 1,
				(int) Math.ceil((geometry.getEnvelopeInternal().getMaxY() * discretisationFactor)));
		int xMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinX()
						* discretisationFactor));
		int yMin = Math.max(0,
				(int) Math.floor(geometry.getEnvelopeInternal().getMinY()
						* discretisationFactor));
		double areaForMinimumCoverage = NOMAD.PRECISION_MODEL
				.makePrecise(getCellArea() * minimumRequiredOverlap);
		for (int j = yMin; j <= yMax; j++) {
			for (int i = xMin; i <= xMax; i++) {
				int key = calculateCellIndexN(i, j);
				Geometry intersection = geometry.intersection(getGeometryN(i, j));
				double areaInside = NOMAD.PRECISION_MODEL
						.makePrecise((intersection.getArea()));

				if (!intersection.isEmpty()
						&& (areaInside >= areaForMinimumCoverage))
					if ((cellsStructure.containKey(key)))
						cellKeys.add(key);

			}
		}
		return cellKeys;
	}

	/**
	 * Returns the live matrix, so changes made through it affect every query in this class.
	 */
	public Matrix2DObject<T> getCellsStructure() {
		return cellsStructure;
	}

}
