/*
 * Reads an Nmd input file line by line and builds one NmdManager per set, where a set starts at
 * any non-comment line containing "{". Section headers recognised by isParameter, such as
 * [Simulation] or [Actions], hand control to a reader method. That reader consumes the section's
 * lines, fills the matching tab of the last NmdManager's InterfaceXML, and returns the first line
 * it did not consume. The main loop then examines that line without reading further. Sections that
 * appear before any set go into a default manager that isParameter creates on demand. After the
 * whole file is read, the project is saved and the collected managers are passed to
 * NmdManager.setupNewNmd.
 */
package nl.tudelft.pedestrians.io.nmd;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.input.InterfaceXML;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.utils.ParsingUtils;

public class NmdParser {

    /**
     * Holds the parser only while start runs; start clears it afterwards, so each call builds a
     * fresh parser with an empty manager list.
     */
    static	NmdParser		parser;
    /**
     * Line the main loop is examining, kept as a field so the error handlers can print it; section
     * readers do not update it, so after a failure inside one it still holds that section's
     * header.
     */
    String	line = null;
    /**
     * One manager per set in file order; every section reader writes into the last entry, so a
     * section belongs to the nearest set above it.
     */
    private ArrayList<NmdManager> nmdManagers = new ArrayList<NmdManager>();
    /**
     * All the Nomadeditor parameters store as string for comparison.
     */
    private String parameters;

    /**
     * Parsing happens entirely inside initialiseFields, and I/O and runtime errors are printed to
     * the console rather than thrown to the caller.
     */
    public static void start(String fileToRead) {
        parser = new NmdParser();
        parser.initialiseFields(fileToRead);
        parser = null;
    }
    
    /**
     * The method read each nomad parameter form the input file.
     * 
     * @param fileToRead Nomad input file 
     */
    private void initialiseFields(String fileToRead) {
        BufferedReader reader = null;
        try {
            line = null;
            // Must be loaded before the first isParameter call, which searches this upper-cased
            // string.
            parameters = NomadVersion.getNMD_PARAMETERS_INPUT().toUpperCase();
            FileReader freader = new FileReader(fileToRead);
            reader = new BufferedReader(freader);
            line = reader.readLine();
            while (line != null) {
                // Trimmed so the equalsIgnoreCase header comparisons below also match lines with
                // surrounding spaces.
                line = line.trim();
                // The set test runs before the header test, so a line containing "{" opens a new
                // set and is never treated as a header.
                if (this.isNmdSet(line)) {
                	final String NM_SET_NAME="DefaultNmdSet";
                	// Names are numbered by the current set count, e.g. with two sets already
                	// stored the new one becomes DefaultNmdSet3.
                	String setName = NM_SET_NAME+(nmdManagers.size()+1);
                	InterfaceXML xmlInterface = new InterfaceXML();
                	NmdManager nmdManager = new NmdManager(line, setName, xmlInterface);
                	nmdManager.getInterfaceXML().updateXML();
                	nmdManagers.add(nmdManager);
                    // The next line is read here and continue skips the read at the bottom of the
                    // loop, so no line is lost.
                    line = reader.readLine();
                    continue;
                }
                // Besides recognising headers, isParameter makes sure a manager exists, which the
                // readers need before they call get(size - 1).
                if (this.isParameter(line)) {
                	
                    if (line.equalsIgnoreCase("[DataOutput]")) {
                        // Each reader returns the first line it did not consume: a header, a set
                        // line, or null at end of file. continue sends that line back through the
                        // loop instead of reading past it.
                        line = this.readDataOutput("[DataOutput]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[GraphicOutput]")) {
                        line = this.readGraphicOutput("[GraphicOutput]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[Simulation]")) {
                    	line = this.readSimulation("[Simulation]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[Pedestrian]")) {
                    	line = this.readPedestrian("[Pedestrian]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[RouteChoice]")) {
                    	line = this.readRouteChoice("[RouteChoice]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[SimulationWindow]")) {
                    	line = this.readSimulationWindow("[SimulationWindow]", reader);
                        continue;
                    }
                    if (line.equalsIgnoreCase("[Actions]")) {
                    	line = this.readActions("[Actions]", reader);
                        continue;
                    }
                }
                // Comments, blank lines, plain text and headers found in the parameter string but
                // not listed above all end up here and are skipped.
                line = reader.readLine();
            }
            // Closing, saving and setup happen only when the whole file was read without an
            // exception.
            reader.close();
            ActionsNmdManager.saveProject();
			NmdManager.setupNewNmd(nmdManagers);
			
        } catch (FileNotFoundException ex) {
            // A missing file only prints a message; nothing is saved or set up.
            System.out.println("File " + fileToRead + " not found.");
        } catch (IndexOutOfBoundsException ex) {
            // This handler and the two below behave the same way: report the line field, print the
            // trace and close the reader, ignoring any failure to close.
            System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
            ex.printStackTrace();
            // Prevent a file error.
            try {
                reader.close();
            } catch (IOException exx) {
            }
        } catch (IOException ex) {
            System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
            ex.printStackTrace();
            // Prevent a file error.
            try {
                reader.close();
            } catch (IOException exx) {
            }
        } catch (RuntimeException ex) {
            System.out.println("\n\nError reading the " + line + " from the nmd file.\n");
            ex.printStackTrace();
            // Prevent a file error.
            try {
                reader.close();
            } catch (IOException exx) {
            }
        }
    }
    
    /**
     * Reads a [SimulationWindow] section: its lines are size-checked and the interface is
     * refreshed, but no tab fields are set from them.
     */
    private String readSimulationWindow( String parameter, BufferedReader inputFile) throws IOException, RuntimeException {
	    String readLine = inputFile.readLine();
	    // The first line after the header is the reference passed to checkSizeError for every line
	    // of the section. Because readLine starts equal to it, the loop also processes that first
	    // line itself.
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    // Stops at end of file, at the next header or at the next set line, and leaves that line
	    // for the caller.
	    while (readLine != null && !isParameter(readLine)&& !isNmdSet(readLine)) {
	    	//Skipping comment lines
	    	if(!isComment(readLine)){
	    		// Lists are compacted before splitting, and the compacted text is what
	    		// checkSizeError receives as the raw line.
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine), readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
    
    /**
     * The method read each nomad parameter form the input file until the next
     * parameter is found. Create and ActionsNmdManager in case a Nmd set has actions.
     * 
     * @param inputFile Nmd buffered readeder
     * @return The next nomad parameter in the inputFile
     */
    private String readActions( String parameter, BufferedReader inputFile) throws IOException, RuntimeException {
	    // Unlike the other readers, action lines are not size-checked against a reference line;
	    // each one becomes its own row of tokens.
	    String readLine = inputFile.readLine();
	    ArrayList<ArrayList<String>> actions=new ArrayList<ArrayList<String>>();
	    while (readLine != null && !isParameter(readLine) && !isNmdSet(readLine)) {
	    	//Skipping comment lines
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		actions.add(ParsingUtils.eliminateOneSeparator(readLine, " "));
	    	}
	        readLine = inputFile.readLine();
	    }
	    // An ActionsNmdManager is attached to the last set even when the section has no action
	    // lines, in which case its list is empty.
	    this.nmdManagers.get(nmdManagers.size()-1).setActionsNmdManager(new ActionsNmdManager(this.nmdManagers.get(nmdManagers.size()-1), actions));
	    return readLine;
	}
    
    /**
     * Follows the same loop as readSimulationWindow and additionally pushes each line into the
     * route choice tab.
     */
    private String readRouteChoice( String parameter, BufferedReader inputFile) throws IOException, RuntimeException {
	    String readLine = inputFile.readLine();
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    while (readLine != null && !isParameter(readLine) && !isNmdSet(readLine)) {
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		// The same split list goes to the size check and to the tab, so the tab receives
	    		// the compacted form of the line.
	    		ArrayList<String> temp = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,temp, readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().getRouteChoiceTab().setFields(parameter, temp, readLine, savedparameters);
	    		// The interface is refreshed after every line rather than once per section.
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
	
    /**
     * Same loop as readRouteChoice, filling the pedestrian tab instead.
     */
    private String readPedestrian( String parameter, BufferedReader inputFile) throws IOException, RuntimeException {
	    String readLine = inputFile.readLine();
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    while (readLine != null && !isParameter(readLine) && !isNmdSet(readLine)) {
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		ArrayList<String> temp = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,temp, readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().getPedestrianTab().setFields(parameter, temp, readLine, savedparameters);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
	
	/**
	 * Same loop as readRouteChoice, filling the simulation tab instead.
	 */
	private String readSimulation(String parameter, BufferedReader inputFile) throws IOException, RuntimeException{
		String readLine = inputFile.readLine();
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    while (readLine != null && !isParameter(readLine) && !isNmdSet(readLine)) {
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		ArrayList<String> temp = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,temp, readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().getSimulationTab().setFields(parameter, temp, readLine, savedparameters);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
     
	/**
	 * Same loop as readRouteChoice, filling the graphic output tab instead.
	 */
	private String readGraphicOutput(String parameter, BufferedReader inputFile) throws IOException, RuntimeException{
		String readLine = inputFile.readLine();
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    while (readLine != null && !isParameter(readLine) && !isNmdSet(readLine)) {
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		ArrayList<String> temp = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,temp, readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().getGraphicOutputTab().setFields(parameter, temp, readLine, savedparameters);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
     
    /**
     * Same loop as readRouteChoice, filling the data output tab instead.
     */
    private String readDataOutput(String parameter, BufferedReader inputFile) throws IOException, RuntimeException{
	    String readLine = inputFile.readLine();
	    String savedLine = readLine;
	    ArrayList<String> savedparameters = ParsingUtils.eliminateAllSeparators(readLine);
	    while (readLine != null && !isParameter(readLine)&&!isNmdSet(readLine)) {
	    	if(!isComment(readLine)){
	    		readLine = ParsingUtils.compactNM6Lists(readLine);
	    		ArrayList<String> temp = ParsingUtils.eliminateSeparatorsButParenthesisAndCommas(readLine);
	    		ReadNm6Parameters.checkSizeError(parameter,temp, readLine, savedparameters, savedLine);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().getDataOutputTab().setFields(parameter, temp, readLine, savedparameters);
	    		this.nmdManagers.get(nmdManagers.size()-1).getInterfaceXML().updateInterface();
	    	}
	        readLine = inputFile.readLine();
	    }
	    return readLine;
	}
    
	/**
	 * A set line is any non-empty, non-comment line with "{" anywhere in it, e.g. "Corridor {" is
	 * a set while "; Corridor {" is not.
	 */
	public boolean isNmdSet(String line) {
		if ((line != null) && !line.contentEquals("")) {
			boolean test = (line.length() > 0);
			test = test & !isComment(line);
			if(test){
				int index=line.trim().indexOf("{");
				if(index>=0)return true;
				else return false;
			}else return false;
		} else return false;
	}
	
	
	/**
	 * Matches by substring: the trimmed, upper-cased line is a parameter when it occurs anywhere
	 * in the parameters string, e.g. "[simulation]" matches when "[SIMULATION]" is in that string.
	 */
	public boolean isParameter(String line){
		if ((line != null) && !line.contentEquals("")) {
			boolean test = (line.length() > 0);
			test = test & !isComment(line);
			if(test){
				String testedLine = line.trim();
				int index = parameters.indexOf(testedLine.toUpperCase());
				if(index>=0){
					//Check that the nmd exist.
					if(this.nmdManagers.isEmpty()){
						final String NM_SET_NAME="NmdDefaultName";
						String setName = NM_SET_NAME+(nmdManagers.size()+1);
						nmdManagers.add(new NmdManager(setName, new InterfaceXML()));
					}	
					return true;
				}else return false;
			}else return false;
		} else return false;
	}

	/**
	 * Lines that are empty after trimming, or whose first non-space character is ";", count as
	 * comments; the line must not be null because it is trimmed straight away.
	 */
	public boolean isComment(String line) {
		boolean test;
		String testedLine = line.trim();
		if (testedLine.length() > 0) test = (testedLine.charAt(0) == ';');
		else test = true;
		return test;
	}
}
