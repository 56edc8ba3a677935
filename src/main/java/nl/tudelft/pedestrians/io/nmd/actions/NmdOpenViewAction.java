/*
 * Runnable that un-minimises the simulation window's shell when open is true and minimises it
 * otherwise.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdOpenViewAction implements Runnable {

		private boolean open=true;
	
	   public NmdOpenViewAction(Boolean openFlag){
		   super();
		   // A null flag keeps the default of true, so the window is shown.
		   if(openFlag!=null)this.open=openFlag;
	   }

		@Override
		public void run() {
			if(open) Interface.getInterfaceGui().getSimulationWindow().getShell().setMinimized(false);
			else Interface.getInterfaceGui().getSimulationWindow().getShell().setMinimized(true);
		}
}
