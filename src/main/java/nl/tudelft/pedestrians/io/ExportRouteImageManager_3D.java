/*
 * Tracks the same one-step lag of destinations as step calls arrive, but asks the 3D graphics
 * manager for a route-choice image instead of drawing directly. run() then writes the 3D
 * simulation image to a BMP named after the current destination in the project directory and
 * clears the scene. isLast chooses how it clears, and imagedSaved marks completion.
 */
package nl.tudelft.pedestrians.io;

import java.io.File;

import java.util.ArrayList;

import nl.tudelft.pedestrians.graphics3D.NomadGraphics3dManager;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.ImageUtils;

public class ExportRouteImageManager_3D extends ExportRouteImageManager implements Runnable
{

	private String nextDestinationName;
	private String currentDestinationName;
	private boolean imagedSaved;
	private int nextDestinationIndex;
	private int currentDestinationIndex;
	private double currentMaximumCost;
	private boolean isLast;

	public ExportRouteImageManager_3D()
	{
		super();

		// Starts true and is set true again by each run(); in this class only setImagedSaved can
		// make it false.
		this.imagedSaved = true;
	}

	@Override
	public void step(ArrayList<String> interestsToVisit, int index, int interestId,
			double maximumCost, String exportText, int imageQuality)
	{
		// Index 2 reads neither interestsToVisit nor interestId, and sets isLast so the following
		// run() requests a cell clear rather than clearing infrastructures.
		switch(index){

			case 0:
				this.nextDestinationName = interestsToVisit.get(interestsToVisit.size() - 1);
				this.nextDestinationIndex = interestId;
				this.isLast = false;

				break;

			case 1:
				this.currentDestinationName = this.nextDestinationName;
				this.currentDestinationIndex = this.nextDestinationIndex;

				this.nextDestinationName = interestsToVisit.get(interestsToVisit.size() - 1);
				this.nextDestinationIndex = interestId;
				this.currentMaximumCost = maximumCost;

				NomadGraphics3dManager.requestExportRouteChoiceImage(true);

				this.isLast = false;

				break;

			case 2:
				this.currentDestinationName = this.nextDestinationName;
				this.currentDestinationIndex = this.nextDestinationIndex;

				NomadGraphics3dManager.requestExportRouteChoiceImage(true);

				this.currentMaximumCost = maximumCost;
				this.isLast = true;

				break;
		}

	}

	@Override
	public void run()
	{
		// The file path is the project directory, a separator, the current destination name and
		// ".bmp", so it is overwritten if a destination repeats.
		ImageUtils.exportImage(NOMAD.PROJECT_DIRECTORY.toString() + File.separator + this.currentDestinationName
				+ ".bmp", ImageUtils.get3DSimulationImage(), 0);

		this.imagedSaved = true;

		if(isLast){
			NomadGraphics3dManager.requestClearCells(true);
		} else{
			NomadGraphics3dManager.clearInfrastructures();
		}
	}

	public boolean isImagedSaved()
	{
		return this.imagedSaved;
	}

	public void setImagedSaved(boolean imagedSaved)
	{
		this.imagedSaved = imagedSaved;
	}

	public int getCurrentDestinationIndex()
	{
		return this.currentDestinationIndex;
	}

	public double getCurrentMaximumCost()
	{
		return this.currentMaximumCost;
	}

}
