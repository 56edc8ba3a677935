/*
 * Runnable that exports the current view through the GUI to an image file whose name is converted
 * by IOUtils.getOSPathName once, at construction.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.utils.IOUtils;

public class NmdExportViewAction implements Runnable {
	
	private String imageName;

	   public NmdExportViewAction(String imageName){
		   super();
		   this.imageName=IOUtils.getOSPathName(imageName);
	   }

		@Override
		public void run() {
			Interface.getInterfaceGui().exportCurrentViewActions(imageName);
		}
}
