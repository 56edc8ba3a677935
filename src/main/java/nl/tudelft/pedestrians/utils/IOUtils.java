package nl.tudelft.pedestrians.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.NomadMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.eclipse.swt.SWT;

/**
 * Static file, parsing and message helpers. Failures are reported by dialog or console and turned
 * into a return value, except in readIntFromInterfaceError and copyFile.
 */
public class IOUtils {

	/**
	 * Nothing to do.
	 */
	public static void main(String[] args) {
	}

	/**
	 * Copy a file or a directory.
	 * @param source The source.
	 * @param destiny The destiny.
	 * @return boolean
	 * True upon success, false on failure.
	 */
	public static boolean copyFiles(File source, File destiny) {
		try {
			// Copies the whole tree, and the source must be a directory. A failure is shown in a
			// warning dialog, and the caller only sees false.
			FileUtils.copyDirectory(source, destiny);
		} catch (IOException e) {
			String error = "It was not possible to copy the directory:\n\n";
			error += source.toString() + "\n\n"+"To directory:"+destiny.toString();
			error += "\n\nThe error message: "+e.getMessage();
			new NomadMessage(SWT.ICON_WARNING).open(error);
			return false;
		}
		return true;
	}


	/**
	 * Copy a file or a directory.
	 * @param source The source.
	 * @param destiny The destiny.
	 * @return boolean
	 * True upon success, false on failure.
	 */
	public static boolean copyFiles(String source, String destiny) {
		return copyFiles(new File(source), new File(destiny));
	}

	/**
	 * Copy all the files with the given suffix (example: *.png) from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param suffix
	 * The suffix of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToSuffix(String sourceDir, String destinyDir, String suffix, boolean includeSourceDir, boolean preserveFileDate) {
   		// The suffix match is case-sensitive. With ".png", "a.png" is copied and "a.PNG" is not.
   		IOFileFilter filterA = FileFilterUtils.suffixFileFilter(suffix);  
   		// Restricting the match to regular files keeps a directory whose name ends with the suffix
   		// from being treated as a match.
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   		   		// Directories must also be accepted, or the copy never descends into them.
   		   		// Accepted subdirectories are recreated in the destination even when they hold no
   		   		// matching file.
   		   		IOFileFilter filterB = FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter);
   		   		FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filterB, preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filter, preserveFileDate);
	   			
		} catch (IOException e) {
			// The error is only printed, and the caller gets false. Files copied before the
			// failure stay in the destination.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copy all the files with the given suffix (example: *.png) from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param suffix
	 * The suffix of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToSuffix(File sourceDir, File destinyDir, String suffix, boolean includeSourceDir, boolean preserveFileDate) {
   		// Same rules as the String overload: case-sensitive suffix, and files only unless
   		// includeSourceDir lets directories through.
   		IOFileFilter filterA = FileFilterUtils.suffixFileFilter(suffix);  
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   				FileUtils.copyDirectory(sourceDir, destinyDir, 
   	   					FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter), preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(sourceDir, destinyDir, filter, preserveFileDate);
	   			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copy all the files with the given prefix (example: "start*") from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param prefix
	 * The prefix of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToPrefix(String sourceDir, String destinyDir, String prefix, boolean includeSourceDir, boolean preserveFileDate) {
   		// Matches the start of the file name only. With prefix "start", "start1.dat" is copied and
   		// "mystart.dat" is not.
   		IOFileFilter filterA = FileFilterUtils.prefixFileFilter(prefix);
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   		   		// Accepting directories lets the copy recurse. Without it, only matching files at
   		   		// the top level are copied.
   		   		IOFileFilter filterB = FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter);
   		   		FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filterB, preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filter, preserveFileDate);
	   			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Copy all the files with the given prefix (example: "start*") from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param prefix
	 * The prefix of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToPrefix(File sourceDir, File destinyDir, String prefix, boolean includeSourceDir, boolean preserveFileDate) {   		
		// Same rules as the String overload, taking File arguments.
		IOFileFilter filterA = FileFilterUtils.prefixFileFilter(prefix);
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   				FileUtils.copyDirectory(sourceDir, destinyDir, 
   	   					FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter),
   	   					preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(sourceDir, destinyDir, filter, preserveFileDate);
	   		
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copy all the files with the given name (example: "start.dat") from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param name
	 * The name of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToName(String sourceDir, String destinyDir, String name, boolean includeSourceDir, boolean preserveFileDate) {   		
		// The whole file name must equal name. With "start.dat", "start.dat.bak" is not copied.
		IOFileFilter filterA = FileFilterUtils.nameFileFilter(name);
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   				// With subdirectories included, every "start.dat" in the tree is copied to the
   				// same relative path.
   				IOFileFilter filterB = FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter); 
   				FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filterB, preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(new File(sourceDir),new File(destinyDir), filter, preserveFileDate);
	   			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

 	
	/**
	 * Copy all the files with the given name (example: "start.dat") from a source to a destiny
	 * directory.
	 * @param sourceDir
	 * The directory from where the files have to be copied.
	 * @param destinyDir
	 * The directory to where the files have to be copied.
	 * @param name
	 * The name of files that have to be copied.
	 * @param includeSourceDir
	 * Include all the files from the source directory and all the sub-directories.
	 * @param preserveFileDate
	 * Option to preserve the file date of the copies.
	 * @return
	 * True upon success, false on failure.
	 */
	public static boolean copyFilesFromToName(File sourceDir, File destinyDir, String name, boolean includeSourceDir, boolean preserveFileDate) {   		
		// Same rules as the String overload, taking File arguments.
		IOFileFilter filterA = FileFilterUtils.nameFileFilter(name);
   		IOFileFilter filter = FileFilterUtils.andFileFilter(FileFileFilter.FILE, filterA);
   		try {
   			if(includeSourceDir) {
   				FileUtils.copyDirectory(sourceDir, destinyDir, 
   	   					FileFilterUtils.orFileFilter(DirectoryFileFilter.DIRECTORY, filter), preserveFileDate);   				
   			}
   			else
   				FileUtils.copyDirectory(sourceDir, destinyDir, filter, preserveFileDate);
	   			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Return an ArrayList with the names of the files that contain the specified token,
	 * ordered according to their numeric part. The numeric part of a file name is the
	 * name up to the last dot ('.') with every occurrence of the token removed. Names
	 * without a valid numeric part contribute no number to the ordering.
	 * @param directoryPath
	 * The directory where the files will be listed. The returned names are the
	 * directory path concatenated with the filename.
	 * @param token
	 * The text that separates the description from the numbers.
	 * @return The names of the files, or null if the directory is empty or cannot be listed.
	 */
	public static ArrayList<String> getFileNames(String directoryPath, String token) {
		File directory=new File(directoryPath);
		ArrayList<String> fileNames = new ArrayList<String>();
		ArrayList<Double> fileNumbers = new ArrayList<Double>(); 

		// list() gives null when the path is not a readable directory. That case and an empty
		// directory both return null, not an empty list.
		String [] pathnames = directory.list();
		if((pathnames==null)||(pathnames.length==0))
			return null;

		for (int i=0; i<pathnames.length; i++)
		    if(pathnames[i].indexOf(token) != -1){
		    	// The name is appended with no separator, so directoryPath must end with one. For
		    	// example, "out/" plus "run_3.dat" gives "out/run_3.dat".
		    	fileNames.add(directoryPath + pathnames[i]);
		    	try{
		    		int lastDot = pathnames[i].lastIndexOf(".");
		    		// Worked example with token "run_" and name "run_12.5.dat": the text before
		    		// the last dot is "run_12.5", and removing the token gives 12.5. A name whose
		    		// remainder is not numeric adds a file name but no number, so the two lists
		    		// can differ in length.
		    		fileNumbers.add(Double.valueOf(pathnames[i].substring(0,lastDot).replace(token, "")));
		    	}
		    	catch(NumberFormatException e){/*If no numbers in the name of the file*/}
		    	catch(IndexOutOfBoundsException e){/*If no dot in the name of the file*/}
		    }
		try{
			// A NumberFormatException from the ordering is swallowed, and fileNames is returned as
			// it was built.
			CollectionUtils.orderListAndList_StringDouble(fileNumbers, fileNames);
		}
		catch (NumberFormatException e) {	/*If no numbers in the name of the file*/	}

	    return fileNames; 
	}


	/**
	 * Read file and return the data in an arrayList.
	 * @param fileName
	 * The name of the file to be read, the extension must be included.
	 * @return data
	 * An array with the data of the file.
	 */
	public static ArrayList<String> getData(String fileName){

		ArrayList<String> data = new ArrayList<String>();

		BufferedReader in = null;
		String line = "";

		try {
	        // Open the input stream reader
			FileReader fr = new FileReader(getOSPathName(fileName));
			in = new BufferedReader(fr);

			line = in.readLine();
	        while (line != null) {
	        	// Leading and trailing blanks are removed before the line is split.
	        	line = line.trim();

	        	// Tokens from every line go into one flat list, so line boundaries are not kept.
	        	data.addAll(ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(line));
	        	line = in.readLine();
	        }
	        in.close();
	    } catch (FileNotFoundException e) {
	    	// A missing file gives an empty list; only a console message reports it.
	    	System.out.println("File "+fileName+" not found.");
	    }catch (IndexOutOfBoundsException e) { 
	    	// line still holds the text last read, so the message names the line around the
	    	// failure.
	    	System.out.println("\n\nError reading the "+line+" from the input file.\n");
	    	e.printStackTrace(); 
	    	try{in.close();} catch (IOException ee) { /*end */ }
	    } catch (IOException e) { 
	    	System.out.println("\n\nError reading the "+line+" from the input file.\n");
	    	e.printStackTrace(); 
	    	try{in.close();} catch (IOException ee) { /*end */ }
	    }

		// After a read or parse error, the tokens gathered before it are still returned.
		return data;
	}


	/**
	 * Convert string to a integer..
	 * @param useGui
	 * Option to control the output messages, error and warning messages are printed
	 * to System.out if the value is false and are shown in a message dialog if the value is true.
	 * @param readIntStr
	 * The string to be converted.
	 * @param name
	 * The name of the variable to be converted.
	 * @throws RuntimeException
	 */
	public static int readIntFromInterfaceError(boolean useGui, String readIntStr, String name) throws RuntimeException {

		// This value is never returned, because a failed parse makes runtimeExceptionError throw.
		int intVal = Integer.MIN_VALUE;

		try{
			// The text is parsed as a double and rounded. "2.5" gives 3, "-2.5" gives -2, and
			// "1e3" gives 1000.
			intVal = (int)Math.round(Double.valueOf(readIntStr));
		} catch (NumberFormatException e) {
			// This reports the error and always throws, which aborts the caller.
			runtimeExceptionError(useGui,e,readIntStr,name);
		}
		return intVal;
	}
	
	/**
	 * intVal is the default. It is returned unchanged, with a warning, when the text does not
	 * parse.
	 */
	public static int readIntFromInterfaceWarning(boolean useGui, String readIntStr, int intVal, String name) throws RuntimeException {

		try{
			intVal = (int)Math.round(Double.valueOf(readIntStr));
		} catch (NumberFormatException e) {
			runtimeExceptionWarning(useGui,e,readIntStr,String.valueOf(intVal),name);
		}
		return intVal;
	}
	
	/**
	 * doubleVal is the default kept on a parse failure. "NaN" and "Infinity" parse without a
	 * warning.
	 */
	public static double readDoubleFromInterfaceWarning(boolean useGui, String readDoubleStr, double doubleVal, String name) throws RuntimeException {

		try{
			doubleVal = Double.valueOf(readDoubleStr);
		} catch (NumberFormatException e) {
			runtimeExceptionWarning(useGui,e,readDoubleStr,String.valueOf(doubleVal),name);
		}
		return doubleVal;
	}
	
	/**
	 * Exception of error.
	 * @param e
	 * @param value
	 * @param name
	 */
	public static void runtimeExceptionError(boolean useGui, RuntimeException e, String value, String name){

		String errorMsg="";
		errorMsg="ERROR: The parameter: '"+name+"'\n\n";
		errorMsg+="presented an error: ";
		errorMsg+= " "+e.getClass().toString()+": "+e.getMessage();
		errorMsg+="\n\nCorrect this ERROR and try again.";
		if(useGui)
			new NomadMessage(SWT.ERROR).open(errorMsg);
		else
			System.out.println("\n\n"+errorMsg+"\n\n");

		// Thrown without a message or cause. The details exist only in the dialog or console text
		// above.
		throw new RuntimeException();
	}

	/**
	 * Exception of warning.
	 * @param e
	 * @param value
	 * @param defaultVal
	 * @param name
	 */
	public static void runtimeExceptionWarning(boolean useGui, RuntimeException e, String value, String defaultVal, String name){

		String errorMsg="";
		errorMsg="WARNING: The parameter: '"+name+"'\n\n";
		errorMsg+="presented an error: ";
		errorMsg+= " "+e.getClass().toString()+": "+e.getMessage();
		errorMsg+="\n\nThe default value: "+defaultVal+" was used instead.";
		// A warning only reports; it never throws.
		if(useGui)
			new NomadMessage(SWT.ICON_WARNING).open(errorMsg);
		else
			System.out.println("\n\n"+errorMsg+"\n\n");
	}

	
	/**
	 * Get the path name of the file according with the proper OS.
	 * @param fileName
	 * The relative path of the file.
	 * @return filePath
	 * The entire path name of the file.
	 */
	public static String getOSPathName(String fileName){
		File inFile = new File(fileName);
		try {
			// The canonical path is absolute, with "." and ".." removed.
			return inFile.getCanonicalPath();
		} catch (IOException e) {
			NomadMessage messages = new NomadMessage(SWT.ICON_ERROR);
			messages.open(e.getMessage());
			// null is returned after an error dialog, so callers must handle it.
			return null;
		}
	}
	
	/**
	 * Copy a file to a destiny path.
	 * @param source Source.
	 * @param destination Destination.
	 * @throws IOException IOException.
	 */
	public static void copyFile(String source, String destination) throws IOException {
		File src = new File(source);
		File dst = new File(destination);
	    // The destination is created or truncated, and its parent directory must already exist.
	    try (FileInputStream fisFrom = new FileInputStream(src); FileOutputStream fosTo = new FileOutputStream(dst)) {
	    FileChannel inChannel = fisFrom.getChannel();
	    FileChannel outChannel = fosTo.getChannel();
	    inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	}
}
