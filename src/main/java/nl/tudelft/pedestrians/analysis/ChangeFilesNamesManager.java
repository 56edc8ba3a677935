/*
 * Gives every per-run trajectory file the name of its run folder and gathers the renamed files in
 * one results folder. start lists the subfolders of outputPath\Output\ and calls changeName for
 * each one. changeName renames the matching files and appends each successful rename to a list
 * that start owns. start then copies the files in that list into resultsPath.
 */
package nl.tudelft.pedestrians.analysis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.utils.IOUtils;

import org.apache.commons.io.FileUtils;

public class ChangeFilesNamesManager {
	
	ArrayList<File> files;
	
	public ChangeFilesNamesManager(){
		
		this.files = new ArrayList<File>();
	}
	
	/**
	 * For every subfolder of outputPath\Output\, the files matching filePrefix are renamed
	 * with the subfolder name added. The renamed files are then copied into resultsPath.
	 */
	public static void start(String outputPath, String resultsPath, String filePrefix){
		
		ArrayList<File> changedFiles = new ArrayList<File>();
		
		// The trailing backslash lets subfolder names be appended directly to build each run's
		// path.
		String dataPath = outputPath + "\\Output\\";
		
		File dataFolder = new File(dataPath);
		File resultsFolder = new File(resultsPath);
		
		//Give names to the experiments
		String[] listOfSubFolders = dataFolder.list();
		
		// File.list returns null when the folder is missing or is not a directory; in that case
		// nothing is renamed or copied.
		if(listOfSubFolders!=null){
			for(int i=0;i<listOfSubFolders.length;i++){
				ChangeFilesNamesManager.changeName(dataPath + listOfSubFolders[i] + "\\", listOfSubFolders[i], filePrefix, changedFiles);
					
				for(int j=0;j<changedFiles.size();j++){
					try {
						// A failed copy is printed and the loop goes on with the next file.
						FileUtils.copyFileToDirectory(changedFiles.get(j), resultsFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
						
				System.out.println("finished renaming: " + dataPath + listOfSubFolders[i]);
			}
			
		}
		
	}
	
	/*
	 * This method changes the name of the experiments (files .dat)
	 */
	private static void changeName(String experimentPath, String experimentName, String filePrefix, ArrayList<File> files)
	{
		ArrayList<String> fileNames =  IOUtils.getFileNames(experimentPath,filePrefix);

		// A null list from IOUtils.getFileNames is reported as a missing folder.
		if(fileNames!=null){
			for(int i=0;i<fileNames.size();i++){
				
				File fileToChangeName = new File(fileNames.get(i));
				// Every ".dat" in the path gets the suffix, so PedestrianTrajectories_1.dat in
				// folder run3 becomes PedestrianTrajectories_1_run3.dat.
				String newName = fileNames.get(i).replace(".dat", "_" + experimentName + ".dat");
				File newFileName = new File(newName);
				// renameTo returns false on failure; only renamed files go into the list that
				// start copies.
				if(fileToChangeName.renameTo(newFileName)){
					files.add(newFileName);
				}
				else{
					System.out.println("Could not rename: " + fileNames.get(i) + " to " + newName);
				}
			}
		}
		else{
			System.out.println("The folder: " + experimentPath + " does not exist");
		}
	}
	
	public static void main(String[] args) {
		
		ChangeFilesNamesManager.start("E:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\bidirectional\\6\\1.25\\","E:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\bidirectional\\6\\1.25\\Results\\","PedestrianTrajectories_");

	}
}
