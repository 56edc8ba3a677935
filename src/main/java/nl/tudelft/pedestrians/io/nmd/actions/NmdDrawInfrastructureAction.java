/*
 * Runnable that, when run, paints the infrastructures through the GUI with a false argument if
 * isDraw is set, and otherwise clears them.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdDrawInfrastructureAction implements Runnable {

		boolean isDraw;
	
	   public NmdDrawInfrastructureAction(boolean isDraw){
		   super();
		   this.isDraw=isDraw;
	   }

		@Override
		public void run() {
			if(isDraw)Interface.getInterfaceGui().paintInfrastructuresActions(false);
			else Interface.getInterfaceGui().clearInfrastructuresActions();
		}
}
