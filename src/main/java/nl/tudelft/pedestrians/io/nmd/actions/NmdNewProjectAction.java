/*
 * Runnable that creates a new project through the GUI under a name converted by
 * IOUtils.getOSPathName at construction.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.utils.IOUtils;

public class NmdNewProjectAction implements Runnable {

	String projectName;
	
	   public NmdNewProjectAction(String projectName){
		   super();
		   this.projectName=IOUtils.getOSPathName(projectName);
	   }

		@Override
		public void run() {
			Interface.getInterfaceGui().newProjectActions(projectName);
		}
}
