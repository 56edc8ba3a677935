/*
 * Turns pedestrian positions into per-level density grids for the density exports.
 * setupNewSimulation builds one grid, one density array and one list of cell-centre coordinates
 * for each level, sized from the bounding box of that level's walkable geometry. Each step then
 * recounts pedestrians per cell at most once every data step and hands the densities to the
 * instantaneous and maximum density managers held by the output manager. setupNewSimulation must
 * run before step, and must run again after stopSimulation, which drops the grids and densities.
 */
package nl.tudelft.pedestrians.io;

import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.GridStructure2DInteger;
import nl.tudelft.pedestrians.collection.Matrix2DInteger;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;

public class PedestriansProbe {

	// Densities per cell, one array per level
	ArrayList<double[]> densities;
	
	/**
	 * last time exported the instantaneous density and max density.
	 */
	private int lastExportTime;
	/**
	 * Minimum gap, in simulation time units, between two density updates; it is zero after
	 * stopSimulation.
	 */
	private int dataDt;
	
	/**
	 * One grid per level, in the order of getAllLevels; updatePedestriansCells looks a grid up by
	 * the pedestrian's level id, so ids are expected to match positions in this list.
	 */
	private ArrayList<GridStructure2DInteger> gridStructures;

	/**
	 * For each level, the 3D centre coordinate of each cell, filled row by row with y in the outer
	 * loop and x in the inner loop.
	 */
	ArrayList<ArrayList<double[]>> centerCoordinates;

	public boolean setupNewSimulation(double cellSize, int dataDt) {
		/** Init **/

		try {
			/** Create the grids array **/
			this.densities = new ArrayList<double[]>(NomadModel.model.infrastructureXML
					.getAllLevels().size());

			/** Create the grid structures */
			this.gridStructures = new ArrayList<GridStructure2DInteger>(
					NomadModel.model.infrastructureXML.getAllLevels().size());

			this.centerCoordinates = new ArrayList<ArrayList<double[]>>(
					NomadModel.model.infrastructureXML.getAllLevels().size());

			/** Create one grid structure per Level **/
			double inverseCell = 1 / cellSize;
			for (NomadLevel level : NomadModel.model.infrastructureXML
					.getAllLevels()) {

				/** Grid structure based on the Walkable Area **/
				
				
				GridStructure2DInteger grid;
				
				Geometry wGeometry = level.getWalkable().getGeometry();

				// Envelope bounds become cell indices: maxima are rounded up, minima rounded down
				// and clamped at zero. For example, with a cell size of 0.5, minX 1.2 gives x0 = 2
				// and maxX 10.3 gives x1 = 21, so dx = 19.
				int x1 = (int) (Math.ceil(wGeometry.getEnvelopeInternal()
						.getMaxX() * inverseCell));
				int y1 = (int) (Math.ceil(wGeometry.getEnvelopeInternal()
						.getMaxY() * inverseCell));
				int x0 = Math.max(0, (int) (Math.floor(wGeometry
						.getEnvelopeInternal().getMinX() * inverseCell)));
				int y0 = Math.max(0, (int) (Math.floor(wGeometry
						.getEnvelopeInternal().getMinY() * inverseCell)));

				int dx = x1 - x0;
				int dy = y1 - y0;

				grid = new GridStructure2DInteger();

				grid.initialisation(inverseCell, dx, dy, 0);

				/** Create the density vector **/
				this.dataDt = dataDt;
				// The density array has exactly one slot per grid cell, so slot j holds the
				// density of cell j.
				this.densities.add(new double[grid.getCellsStructure().size()]);

				/** Set the transformed cell structure as attribute class **/
				this.gridStructures.add(grid);

				/** Make the center positions array **/
				this.centerCoordinates.add(makeCentre3DCoordinates(x0, x1, y0,
						y1, level, grid));

			}
			
			// With this reset, the first update happens once time reaches dataDt.
			this.lastExportTime = 0;
			return true;
		} catch (RuntimeException e) {
			// The error message is shown only when an infrastructure is loaded; either way the
			// method returns false.
			if (NomadModel.model.infrastructureXML != null) {
				String message = "ERROR: There is a problem with y"
						+ "our output data parameters: "
						+ Interface.getInterfaceGui().getDataDt().getText()
								.trim()
						+ " or "
						+ Interface.getInterfaceGui().getDataCellSize()
								.getText().trim()
						+ "\n\nCorrect the problem and try again.\n\n";
				new NomadMessage(1).open(message);
				e.printStackTrace();
			}
			return false;
		}

	}

	/**
	 * Updates the densities once every data collection step.
	 */
	public void step(int time) {

		// The next update is measured from the time this one actually ran. With dataDt 100 and
		// calls at 105 and 190, the update at 105 runs and the call at 190 is skipped.
		if (time >= this.lastExportTime + this.dataDt) {
			this.lastExportTime = time;
			
			try {
				this.updatePedestriansCells();
				
				// Update the data in the output File.
				NomadModel.model.getOutputManager().getInstDensitiesManager().step(time, this.densities);
				NomadModel.model.getOutputManager().getMaxDensitiesManager().step(time, this.densities);
				
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

	}

	private void updatePedestriansCells() {
		// Reset counts to zero
		for (GridStructure2DInteger grid : this.gridStructures) {
			// Counts are rebuilt from zero at each update and are not accumulated over time.
			grid.getCellsStructure().fill(0);
		}
		
		for (Pedestrian pedestrian : NomadModel.model.pedestriansManager.getPedestriansInSimulation()){
			
			NomadLevel lvl = pedestrian.getLevel();

			GridStructure2DInteger grid = this.gridStructures.get(lvl
					.getLevelId());
			
			int index = grid.calculateCellIndex(pedestrian.getPosition());
			
			grid.adjustValue(index, 1);

		}
		
		
		//Updates the densities for every position.. 
		double cellArea = this.gridStructures.get(0).getCellArea();
		
		// Each density is a count divided by the cell area of the first grid; every grid is built
		// from the same cell size. For example, with a cell area of 0.25, three pedestrians in a
		// cell give 12.
		for (int i = 0; i < this.gridStructures.size(); i++) {
			Matrix2DInteger grid2DCount = this.gridStructures.get(i).getCellsStructure();
			
			for (int j = 0; j < grid2DCount.size(); j++) {
				this.densities.get(i)[j] = grid2DCount.getValues()[j]/cellArea;
			}
		}
	} 
	
	private ArrayList<double[]> makeCentre3DCoordinates(int x0, int x1, int y0,
			int y1, NomadLevel level, GridStructure2DInteger grid) {
		ArrayList<double[]> tmpArray = new ArrayList<double[]>();

		for (int j = y0; j < y1; j++) {
			for (int i = x0; i < x1; i++) {
				tmpArray.add(level.makeCoordinate3D(grid
						.getCenterCoordinateArray(i, j)));
			}
		}
		return tmpArray;
	}

	/**
	 * @return the centerCoordinates
	 */
	public ArrayList<ArrayList<double[]>> getCenterCoordinates() {
		return centerCoordinates;
	}

	/**
	 * Only the grids and densities are cleared; the centre coordinates stay until the next setup.
	 */
	public void stopSimulation(int time) {
		this.densities = null;
		this.dataDt = 0;
		this.gridStructures = null;
		this.lastExportTime = 0;
	}

	/**
	 * @return the gridStructures
	 */
	public ArrayList<GridStructure2DInteger> getGridStructures() {
		return gridStructures;
	}

	/**
	 * @param gridStructures the gridStructures to set
	 */
	public void setGridStructures(
			ArrayList<GridStructure2DInteger> gridStructures) {
		this.gridStructures = gridStructures;
	}

}
