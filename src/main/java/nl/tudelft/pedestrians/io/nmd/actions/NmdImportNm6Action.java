/*
 * Runnable that imports an nm6 file through the GUI, using a path converted by
 * IOUtils.getOSPathName at construction.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.utils.IOUtils;

public class NmdImportNm6Action implements Runnable {

	String nm6Name;
	
	   public NmdImportNm6Action(String nm6Name){
		   super();
		   this.nm6Name=IOUtils.getOSPathName(nm6Name);
	   }

		@Override
		public void run() {
			Interface.getInterfaceGui().importNm6Actions(nm6Name);
		}
}
