package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdMaximiseAction implements Runnable {

		String isMaximised;
	
	   public NmdMaximiseAction(String isMaximised){
		   super();
		   this.isMaximised=isMaximised;
	   }

		@Override
		public void run() {
			// The two exact names choose maximise or minimise. Any other value, including null,
			// restores the window.
			if("MaximiseSimulation".equals(isMaximised))Interface.getInterfaceGui().getSimulationWindow().forceMaximiseActions();
			else if("MinimiseSimulation".equals(isMaximised))Interface.getInterfaceGui().getSimulationWindow().minimiseActions();
			else Interface.getInterfaceGui().getSimulationWindow().restoreActions();
		}
}
