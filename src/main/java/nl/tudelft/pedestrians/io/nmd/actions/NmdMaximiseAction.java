/*
 * Runnable that maximises or minimises the simulation window by command name. "MaximiseSimulation"
 * forces a maximise and "MinimiseSimulation" minimises; any other text, null included, restores
 * the window.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdMaximiseAction implements Runnable {

		String command;
	
	   public NmdMaximiseAction(String command){
		   super();
		   this.command=command;
	   }

		@Override
		public void run() {
			if("MaximiseSimulation".equals(command))Interface.getInterfaceGui().getSimulationWindow().forceMaximiseActions();
			else if("MinimiseSimulation".equals(command))Interface.getInterfaceGui().getSimulationWindow().minimiseActions();
			else Interface.getInterfaceGui().getSimulationWindow().restoreActions();
		}
}
