package nl.tudelft.pedestrians.main;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.utils.IOUtils;

/**
 * Handles the end of a simulation run and restarts the simulation until the requested amount of batch runs is
 * reached.
 */
public class BatchRunManager implements Runnable {

	// ----------------------------------------------------------------------------------------------------
	// 	Attributes
	// ----------------------------------------------------------------------------------------------------	
	
	private int batchCounter;
		
	public BatchRunManager() {
		batchCounter = 1;
	}
	
	/**
	 * Run method
	 */
	@Override
	public void run() {
		// Actions are stopped first, so a restart below always begins from a stopped simulation.
		Interface.getInterfaceGui().stopActions();
		if(NomadModel.isMessage) {
			System.out.println("endOfSimulation");
		}
		
		int amountOfRuns = getBatchRuns(); 
		// batchCounter counts the runs finished in this batch. With 3 batch runs the simulation
		// restarts after runs 1 and 2, and after run 3 the counter goes back to 1 for the next
		// batch.
		if (batchCounter < amountOfRuns) {
			Interface.getInterfaceGui().runActions();
			batchCounter++;			
		} else {
			batchCounter = 1;
		}
	}

	/**
	 * Read the amount of batch runs from the interface.
	 */
	private int getBatchRuns() {		
		int batchRuns = 1;
		String input = Interface.getInterfaceGui().getBatchRuns().getText();
		
		// The field is read again at the end of every run, so editing it during a batch changes
		// how many runs remain.
		batchRuns = IOUtils.readIntFromInterfaceWarning(false, input, 1, "simulation Batch runs");
			
		return batchRuns;
	}

	
	/**
	 * Return current batchCounter of simulation run.
	 * 
	 * @return batchCounter
	 */
	public int getBatchCounter() {
		return batchCounter;
	}

	/**
	 * Set batchCounter of the simulation run.
	 * 
	 * @param batchCounter
	 */
	public void setBatchCounter(int batchCounter) {
		this.batchCounter = batchCounter;
	}
	

	
}
