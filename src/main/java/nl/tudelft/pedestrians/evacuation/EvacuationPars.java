/*
 * The constructor runs setValues, which fills each field from its keyword in the given section,
 * passing the field's default to each ReadNm6Parameters call. After that, initFields and
 * checkDestination can turn isEvacuation off. initFields does so for a negative time, and
 * checkDestination does so when a configured destination name is missing from the supplied list.
 * Callers then read the values through the getters.
 */
package nl.tudelft.pedestrians.evacuation;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

import org.eclipse.swt.SWT;

/**
 * Wraps the evacuation parameters read from a section of an .nm6 file.
 */
public class EvacuationPars implements Serializable {

	private static final long serialVersionUID = -987357158635266698L;
	private double evacuationTime = 999999;
	private boolean isEvacuation = false;
	 private int[] colour;
	 private ArrayList<String> destinationNames;
	 private boolean stopDemand = false;
	
	public EvacuationPars(String fileName, ArrayList<String> content, String section, ArrayList<String> keyWordlist){
		
		setValues(fileName, content, section, keyWordlist);

	}
	
	public double getEvacuationTime() {
		return evacuationTime;
	}

	public void setEvacuationTime(double evacuationTime) {
		this.evacuationTime = evacuationTime;
	}

	public boolean isEvacuation() {
		return isEvacuation;
	}

	public void setEvacuation(boolean isEvacuation) {
		this.isEvacuation = isEvacuation;
	}
	
	public int[] getColour() {
		return colour;
	}

	public void setColour(int[] colour) {
		this.colour = colour;
	}
	
	
	private void setValues(String fileName, ArrayList<String> content, String section, ArrayList<String> keyWordlist) throws RuntimeException {

		this.evacuationTime = ReadNm6Parameters.readDouble("evacuationTime",
				this.evacuationTime, keyWordlist, content, fileName, section);
		
		this.isEvacuation = ReadNm6Parameters.readBooleanSilently("isEvacuation",
				this.isEvacuation, keyWordlist, content, fileName, section);
		
		this.stopDemand = ReadNm6Parameters.readBooleanSilently("stopDemand",
				this.stopDemand, keyWordlist, content, fileName, section);
		
		// An empty list is passed here, whereas the colour below gets a three-value default.
		destinationNames = ReadNm6Parameters.readStringList("destinations_List",
				new ArrayList<String>(), keyWordlist, content, fileName, section);
		
		this.colour = ReadNm6Parameters.readColour("colour",
				new int[] { 255, 0, 50 }, keyWordlist, content, fileName, section);
		
	}
	

	
	

	public void initFields() {
		// Only negative times disable evacuation; zero or any positive time leaves the flag as
		// read.
		if (this.evacuationTime < 0)
			this.isEvacuation = false;

	}
	
	/**
	 * Returns true only if each configured name equals, by compareTo, the name of some
	 * destination. An empty name list returns true without inspecting destinations.
	 */
	public boolean checkDestination(ArrayList<NomadDestination> destinations){
		
		for (int i = 0; i < this.destinationNames.size(); i++) {
			
				String destName = this.destinationNames.get(i);

				try{
					
					// A linear scan from index 0. An empty destinations list makes the first get
					// throw, which is handled by the catch below.
					int index = 0;
					while (destinations.get(index).getName().compareTo(destName) != 0) {
						index++;
						// When a dialog result other than SWT.OK is returned, the scan continues
						// with index equal to the size. The next get then throws and lands in the
						// catch.
						if (index == destinations.size()) {
							
								String message = "The evacuation destination: "
										+ destName
										+ " does not exist in the destination's list"
										+ "\n\n" + "Check your input or .nm6 file";
								
								// A dialog result of SWT.OK turns evacuation off and ends the check.
								if (new NomadMessage(SWT.ICON_WARNING).open(message) == SWT.OK) {
									this.isEvacuation = false;
									return false;
								}
						}

					}
				}catch(RuntimeException e){
					// Any runtime failure during lookup disables evacuation and reports false, the
					// same outcome as a confirmed missing name.
					e.printStackTrace();
					this.isEvacuation = false;
					return false;
				}
							
		}
		
		return true;
		
	}
	
	
	/**
	 * Getter and setter for the field destinationNames
	 */
	public ArrayList<String> getDestinationNames() {
		return destinationNames;
	}

	public void setDestinationNames(ArrayList<String> destinationNames) {
		this.destinationNames = destinationNames;
	}

	/**
	 * Getter and setter for stopDemand
	 */
	public boolean isStopDemand() {
		return stopDemand;
	}

	public void setStopDemand(boolean stopDemand) {
		this.stopDemand = stopDemand;
	}
}
