/*
 * Runnable that disables both the start and the stop Nmd controls of the main GUI when run.
 */
package nl.tudelft.pedestrians.io.nmd;

import nl.tudelft.pedestrians.gui.Interface;

public class StopNmdInterface implements Runnable{

   	 public StopNmdInterface(){}

		@Override
		public void run() {
			Interface.getInterfaceGui().getStartNmd().setEnabled(false);
			Interface.getInterfaceGui().getStopNmd().setEnabled(false);
		}
}
