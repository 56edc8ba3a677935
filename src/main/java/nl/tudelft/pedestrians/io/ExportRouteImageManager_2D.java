/*
 * Keeps a one-step lag between the destination a step call announces and the one whose route image
 * is exported. Later calls move the held next destination to current, store cost, text and
 * quality, and then pass this object to the GUI display's syncExec. From there run() hands the
 * current fields to the 2D graphics manager.
 */
package nl.tudelft.pedestrians.io;

import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.main.NomadModel;

public class ExportRouteImageManager_2D extends ExportRouteImageManager implements Runnable
{

	private String nextDestinationName;
	private String currentDestinationName;
	private int nextDestinationIndex;
	private int currentDestinationIndex;
	private double currentMaximumCost;
	private String currentExportText;
	private int imageQuality;

	public ExportRouteImageManager_2D()
	{
		super();

		// Default quality, used until a step with index 1 or 2 replaces it with the caller's
		// value.
		this.imageQuality = 4;
	}

	@Override
	public void step(ArrayList<String> interestsToVisit, int index, int interestId,
			double maximumCost, String exportText, int imageQuality)
	{
		// Index 0 only primes the next destination, 1 exports the held destination while priming a
		// new one, and 2 exports without priming; other indexes change nothing. E.g. calls at
		// indexes 0, 1, 2 whose lists end in A, B and C export A and then B; C is never read.
		switch(index){

			case 0:
				// The destination is the last element of interestsToVisit, so an empty list throws
				// IndexOutOfBoundsException here.
				this.nextDestinationName = interestsToVisit.get(interestsToVisit.size() - 1);
				this.nextDestinationIndex = interestId;

				break;

			case 1:
				this.currentDestinationName = this.nextDestinationName;
				this.currentDestinationIndex = this.nextDestinationIndex;

				this.nextDestinationName = interestsToVisit.get(interestsToVisit.size() - 1);
				this.nextDestinationIndex = interestId;
				this.currentMaximumCost = maximumCost;
				this.currentExportText = exportText;
				this.imageQuality = imageQuality;

				// All fields are assigned first because run() reads them once syncExec has run it
				// on the display's thread.
				Interface.getInterfaceGui().getDisplay().syncExec(this);

				break;

			case 2:
				this.currentDestinationName = this.nextDestinationName;
				this.currentDestinationIndex = this.nextDestinationIndex;

				this.currentMaximumCost = maximumCost;
				this.currentExportText = exportText;
				this.imageQuality = imageQuality;

				Interface.getInterfaceGui().getDisplay().syncExec(this);

				break;
		}
	}

	@Override
	public void run()
	{
		NomadModel.model.getGraphics2DManager().exportRouteImage(this.currentDestinationName,
				this.currentDestinationIndex, this.currentMaximumCost, this.currentExportText,
				this.imageQuality);
	}

	public String getCurrentDestinationName()
	{
		return this.currentDestinationName;
	}

	public void setCurrentDestinationName(String currentDestinationName)
	{
		this.currentDestinationName = currentDestinationName;
	}

	public int getCurrentDestinationIndex()
	{
		return this.currentDestinationIndex;
	}

	public void setCurrentDestinationIndex(int currentDestinationIndex)
	{
		this.currentDestinationIndex = currentDestinationIndex;
	}

	public String getNextDestinationName()
	{
		return this.nextDestinationName;
	}

	public void setNextDestinationName(String nextDestinationName)
	{
		this.nextDestinationName = nextDestinationName;
	}

	public int getNextDestinationIndex()
	{
		return this.nextDestinationIndex;
	}

	public void setNextDestinationIndex(int nextDestinationIndex)
	{
		this.nextDestinationIndex = nextDestinationIndex;
	}

}
