/*
 * Grid of cells over a 3D grid base, stored sparsely in an int-keyed hash map indexed by
 * calculateCellIndexN(x, y), so only cells actually put in the map exist. initialisation must run
 * before any query because it creates the map. Neighbourhood queries take a cell's normalised (x,
 * y) and clip a square window to the grid bounds. They then look up each index and drop absent
 * cells. Geometry queries scale a geometry's envelope by discretisationFactor into index ranges
 * and test each cell's shape from getGeometryN against the geometry.
 */
package nl.tudelft.pedestrians.collection;

import com.vividsolutions.jts.geom.Geometry;

import gnu.trove.TIntObjectHashMap;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;

public abstract class ObjectHashGridStructure extends GridStructure3D
{
	protected TIntObjectHashMap<Object> cellsStructure;

	@Override
	protected void initialisation(double discretization, int gridXSize, int gridYSize, int gridZSize)
	{
		super.initialisation(discretization, gridXSize, gridYSize, gridZSize);
		// Initial capacity is the total number of cells, gridXSize*gridYSize*gridZSize, with load
		// factor 1.0.
		cellsStructure = new TIntObjectHashMap<Object>(Math.round(this.gridXSize * this.gridYSize * this.gridZSize),1.0f);
	}

	/**
	 * Return a cell of the grid structure.
	 *
	 * @param index
	 *            the index of the cell
	 * @return the cell at the given index
	 */
	public GridCell getCell(int index)
	{
		// Gives null when no cell is stored at the index, since the map returns null for absent
		// keys.
		return (GridCell) this.cellsStructure.get(index);
	}

	/**
	 * Collects present cells in the (2r+1) by (2r+1) square around gc, the centre included, row by
	 * row. Rows and columns outside the grid are skipped. Example: radius 1 at (0, 0) yields at
	 * most the 4 cells with x and y in 0..1.
	 */
	public ArrayList<GridCell> calcVicinityList(GridCell gc, int radius)
	{
		ArrayList<GridCell> searchRange = new ArrayList<GridCell>(radius * radius * 4 + radius * 2 + radius * 2 + 1);

		int gridCentreX = gc.normalisedCoordinate[0];
		int gridCentreY = gc.normalisedCoordinate[1];

		for(int row = gridCentreY - radius; row <= gridCentreY + radius; row++)
	    {
	        // make sure we are inside the maxY boundaries
	        if(row < 0 || row >= this.gridYSize) 
	        	continue;

	        for(int col = gridCentreX - radius; col <= gridCentreX + radius; col++)
	        {
	            // make sure we are inside the maxX boundaries
	            if (col < 0 || col >= this.gridXSize)
	            	continue;

	            int index = calculateCellIndexN(col, row);
	            if(this.cellsStructure.containsKey(index))
	            	searchRange.add((GridCell)cellsStructure.get(index));
	        }
	    }

		return searchRange;
	}

	/**
	 * Moore neighbourhood with a separate radius per axis, centre excluded. hx/ex and hy/ey are
	 * the reach below and above the centre, shrunk so the loops stay inside the grid. Example:
	 * x=1, radius 3 on a 10-wide grid gives hx=1, ex=3, so columns 0..4.
	 */
	protected ArrayList<GridCell> getMooreCellsN(int[] normalisedCoordinate, int[] radius)
	{
		int x = normalisedCoordinate[0];
		int y = normalisedCoordinate[1];

		// ArrayList of the cells around the cell (Moore neighbourhood)
		ArrayList<GridCell> MooreList = new ArrayList<GridCell>(radius[0] * radius[1] * 4 + radius[0] * 2 + radius[1] * 2);

		int hx = radius[0];
		int ex = radius[0];

		if (x + ex > this.gridXSize - 1)
			ex = (this.gridXSize - 1) - x;

		if (x - hx < 0)
			hx = x;

		int hy = radius[1];
		int ey = radius[1];

		if (y + ey > this.gridYSize - 1)
			ey = (this.gridYSize - 1) - y;

		if (y - hy < 0)
			hy = y;

		GridCell g;

		for (int i = y - hy; i <= y + ey; i++)
		{
			for (int j = x - hx; j <= x + ex; j++)
			{
				if (i != y || j != x)
				{
					g = (GridCell) this.cellsStructure.get(this.calculateCellIndexN(j, i));

					if (g != null)
						MooreList.add(g);
				}
			}
		}

		return MooreList;
	}

	/**
	 * Same as the per-axis version with one radius for both axes.
	 */
	protected ArrayList<GridCell> getMooreCellsN(int[] normalisedCoordinate, int radius)
	{
		int x = normalisedCoordinate[0];
		int y = normalisedCoordinate[1];

		// ArrayList of the cells around the cell (Moore neighbourhood)
		ArrayList<GridCell> MooreList = new ArrayList<GridCell>(radius * radius * 4 + radius * 2 + radius * 2);

		int hx = radius;
		int ex = radius;

		if (x + ex > this.gridXSize - 1)
			ex = (this.gridXSize - 1) - x;

		if (x - hx < 0)
			hx = x;

		int hy = radius;
		int ey = radius;

		if (y + ey > this.gridYSize - 1)
			ey = (this.gridYSize - 1) - y;

		if (y - hy < 0)
			hy = y;

		GridCell g;

		for (int i = y - hy; i <= y + ey; i++)
		{
			for (int j = x - hx; j <= x + ex; j++)
			{
				if (i != y || j != x)
				{
					g = (GridCell) this.cellsStructure.get(this.calculateCellIndexN(j, i));

					if (g != null)
						MooreList.add(g);
				}
			}
		}

		return MooreList;
	}

	/**
	 * The central cell comes first in the list, followed by its present neighbours in row order;
	 * the centre is not added twice because the loop skips it.
	 */
	protected ArrayList<GridCell> getMooreCellsWithCellN(GridCell centralCell, int radius)
	{
		int x = centralCell.getNormalisedCoordinate()[0];
		int y = centralCell.getNormalisedCoordinate()[1];

		// ArrayList of the cells around the cell (Moore neighbourhood)
		ArrayList<GridCell> mooreList = new ArrayList<GridCell>(1 + radius * radius * 4 + radius * 2 + radius * 2);

		mooreList.add(centralCell);

		int hx = radius;
		int ex = radius;

		if (x + ex > this.gridXSize - 1)
			ex = (this.gridXSize - 1) - x;

		if (x - hx < 0)
			hx = x;

		int hy = radius;
		int ey = radius;

		if (y + ey > this.gridYSize - 1)
			ey = (this.gridYSize - 1) - y;

		if (y - hy < 0)
			hy = y;

		GridCell g;

		for (int i = y - hy; i <= y + ey; i++)
		{
			for (int j = x - hx; j <= x + ex; j++)
			{
				if (i != y || j != x)
				{
					g = (GridCell) this.cellsStructure.get(this.calculateCellIndexN(j, i));

					if (g != null)
						mooreList.add(g);
				}
			}
		}

		return mooreList;
	}

	/**
	 * Returns only the cells at Chebyshev distance exactly neighbourhood from gc. 0 gives gc
	 * alone, and 1 gives the full Moore ring. For 2 or more, the inner (2n-1) by (2n-1) block is
	 * skipped: unclipped with n=2, 25 - 9 = 16 cells remain. Near the grid edge, the parts of the
	 * ring outside the grid are dropped.
	 */
	protected ArrayList<GridCell> getNextRingNeighbourhood(GridCell gc, int neighbourhood)
	{
		if (neighbourhood == 0)
		{
			ArrayList<GridCell> list = new ArrayList<GridCell>(1);
			list.add(gc);

			return list;
		}
		else if (neighbourhood == 1)
		{
			ArrayList<GridCell> neighbouringCells = (ArrayList<GridCell>) this.getMooreCellsWithCellN(gc, neighbourhood).clone();
			// remove(gc) drops the first element equal to gc, which is the central cell placed
			// first by getMooreCellsWithCellN.
			neighbouringCells.remove(gc);
			return neighbouringCells;
		}
		else
		{
			int x = gc.getNormalisedCoordinate()[0];
			int y = gc.getNormalisedCoordinate()[1];

			// ArrayList of the cells on the outer ring of the Moore neighbourhood
			ArrayList<GridCell> mooreList = new ArrayList<GridCell>(neighbourhood * 8);

			int hx = neighbourhood;
			int ex = neighbourhood;

			if (x + ex > this.gridXSize - 1)
				ex = (this.gridXSize - 1) - x;

			if (x - hx < 0)
				hx = x;

			int hy = neighbourhood;
			int ey = neighbourhood;

			if (y + ey > this.gridYSize - 1)
				ey = (this.gridYSize - 1) - y;

			if (y - hy < 0)
				hy = y;

			GridCell g;

			for (int i = y - hy; i <= y + ey; i++)
			{
				for (int j = x - hx; j <= x + ex; j++)
				{
					if (Math.abs(i - y) < neighbourhood && Math.abs(j - x) < neighbourhood)
						continue;
					else
					{
						g = (GridCell) this.cellsStructure.get(this.calculateCellIndexN(j, i));

						if (g != null)
							mooreList.add(g);
					}
				}
			}

			return mooreList;
		}

	}

	/**
	 * Only cells present in the map are returned, in the map's internal order rather than by
	 * index.
	 */
	public Object[] getAllCells()
	{
		return cellsStructure.getValues();
	}

	/**
	 * Appends to the caller's list instead of returning a new one. Example: envelope maxX 2.7 with
	 * discretisationFactor 2 gives index floor(5.4) = 5. The z passed to getGeometryN is the first
	 * coordinate's z, scaled and rounded. A cell is kept only if it is present and its shape
	 * intersects the geometry.
	 */
	public void getCellsOnGeometry(Geometry geometry, ArrayList<GridCell> cellsList)
	{
		// get indices corresponding to the coordinates
		int indiceXMax = (int) Math.floor(geometry.getEnvelopeInternal().getMaxX() * discretisationFactor);
		int indiceYMax = (int) Math.floor(geometry.getEnvelopeInternal().getMaxY() * discretisationFactor);
		int indiceXMin = (int) Math.floor(geometry.getEnvelopeInternal().getMinX() * discretisationFactor);
		int indiceYMin = (int) Math.floor(geometry.getEnvelopeInternal().getMinY() * discretisationFactor);
		
		double zCoord = Math.round(geometry.getCoordinates()[0].z * discretisationFactor);
					
		for(int j=indiceYMin; j<=indiceYMax; j++)
		{
			for(int k=indiceXMin; k<=indiceXMax; k++)
			{		
	            int index = calculateCellIndexN(k, j);
				if(cellsStructure.containsKey(index) && getGeometryN(k, j, zCoord).intersects(geometry))
					cellsList.add((GridCell)cellsStructure.get(index));
			}
		}
	}

	/**
	 * Returns an ArrayList of cells whose overlap area with the geometry reaches cellArea *
	 * percentageThreshold. Both sides are rounded by NOMAD.PRECISION_MODEL before comparing.
	 * Example: cellArea 0.25 and threshold 0.5 need an overlap of at least 0.125. Even with
	 * threshold 0, the overlap must be non-empty.
	 */
	public Object getCellsWithCoverageOnGeometry(Geometry geometry, double percentageThreshold)
	{
		ArrayList<GridCell> cellsList = new ArrayList<GridCell>(0);

		// get indices corresponding to the coordinates
		int indiceXMax = (int) Math.floor(geometry.getEnvelopeInternal().getMaxX() * discretisationFactor);
		int indiceYMax = (int) Math.floor(geometry.getEnvelopeInternal().getMaxY() * discretisationFactor);
		int indiceXMin = (int) Math.floor(geometry.getEnvelopeInternal().getMinX() * discretisationFactor);
		int indiceYMin = (int) Math.floor(geometry.getEnvelopeInternal().getMinY() * discretisationFactor);
		
		double zCoord = Math.round(geometry.getCoordinates()[0].z * discretisationFactor);
		double areaThreshold = NOMAD.PRECISION_MODEL.makePrecise(cellArea * percentageThreshold);
		double area;

		for(int j=indiceYMin; j<=indiceYMax; j++)
		{
			for(int k=indiceXMin; k<=indiceXMax; k++)
			{
				int index = calculateCellIndexN(k, j);
				
				// The intersection is computed for every index in the envelope, including indices
				// with no stored cell.
				Geometry intersection = geometry.intersection(getGeometryN(k, j, zCoord));
				area = NOMAD.PRECISION_MODEL.makePrecise(intersection.getArea());
				
				if(intersection.isEmpty() == false)
				{
					if(area >= areaThreshold && cellsStructure.containsKey(index))
						cellsList.add((GridCell)cellsStructure.get(index));
				}
			}
		}

		return cellsList;
	}
	
	/**
	 * Exposes the internal map itself, so changes through it alter the grid.
	 */
	public Object cellsStructure()
	{
		return this.cellsStructure;
	}
}
