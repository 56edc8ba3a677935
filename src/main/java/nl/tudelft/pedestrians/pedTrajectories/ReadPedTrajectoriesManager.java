package nl.tudelft.pedestrians.pedTrajectories;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.analysis.ChangeFilesNamesManager;
import nl.tudelft.pedestrians.utils.IOUtils;

import org.apache.commons.io.FileUtils;

/**
 * Collects the names of trajectory files in lagoDir that match conditionForNameChange.
 */
public class ReadPedTrajectoriesManager {
	
	private ArrayList<String> trajectoriesNames = new ArrayList<String>();
	
	/**
	 * When deleteLagoFiles is true, lagoDir is emptied and refilled from sourceDir. Otherwise its
	 * current files are listed as they are. A failed cleanup is printed, and the copy still runs.
	 */
	public ReadPedTrajectoriesManager(String sourceDir, String lagoDir, boolean deleteLagoFiles, String conditionForNameChange) {
	
		if(deleteLagoFiles) {
			//empty the target directory if it already exists
			String targetDir = lagoDir;
			try {
				if(new File(targetDir).exists()) 
					FileUtils.cleanDirectory(new File(targetDir));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//prepare the files from the source directory in the target directory
			ChangeFilesNamesManager.start(sourceDir, targetDir, conditionForNameChange);
		}
		
		//get the names of the files in the target directory
		trajectoriesNames = IOUtils.getFileNames(lagoDir, conditionForNameChange);
	}

	public ArrayList<String> getTrajectoriesNames() {
		return trajectoriesNames;
	}
}
