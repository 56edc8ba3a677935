/*
 * Runnable that forwards to the main GUI's save actions when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdSaveProjectAction implements Runnable {

	   public void NmdSaveAsProjectAction(){
	   }

		@Override
		public void run() {
			Interface.getInterfaceGui().saveActions();
		}
}
