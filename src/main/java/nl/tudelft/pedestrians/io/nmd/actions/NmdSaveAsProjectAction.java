/*
 * Runnable that saves the project through the GUI under a destination name converted by
 * IOUtils.getOSPathName at construction.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.utils.IOUtils;

public class NmdSaveAsProjectAction implements Runnable {

	private String destinationName;
	
	   public NmdSaveAsProjectAction(String destinationName){
		   super();
		   this.destinationName=IOUtils.getOSPathName(destinationName);
	   }

		@Override
		public void run() {
			Interface.getInterfaceGui().saveAsActions(destinationName);
		}
}
