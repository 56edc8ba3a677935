/*
 * Holds one demand pattern parsed from an NM6 section. A pattern names the composition, activity
 * pattern and demand over time it uses, and holds the origins with their fractions and a display
 * colour. DemandManager resolves those three names through the demand XML's maps and sums the
 * origin demands to generate pedestrians for each time window.
 */
package nl.tudelft.pedestrians.demand;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.parameters.NOMAD;

public class DemandPattern implements Serializable{
	private static final long serialVersionUID = 4373910087749125580L;
	
	private String name;
	private boolean grouping = false;
	private int[] colour = new int [3];
	private String activityPattern;
	private String demandOverTime;
	private String compositionName;
	private ArrayList<OriginPattern> originPatterns;
	private int pedestriansToGenerate;
	/**
	 * Static, so one count is shared by every pattern. Being transient as well, it is left out of
	 * serialization.
	 */
	private static transient int pedestriansToEnterSimulation;
	
	public DemandPattern(String demandPatternSection, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter){
		this.setValues(demandPatternSection, values, rawLine, keys, counter);
	}
	private void setValues(String demandPatternSection, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter) throws RuntimeException{
		
		String nm6_value="";
		
		// A section without a name key gets "destination_" plus the counter.
		nm6_value= ReadNm6Parameters.readString("name", "destination_"+counter, keys, values, demandPatternSection, rawLine);

		setName(nm6_value);
		
		// When the composition, activity or demand key is missing, each falls back to the
		// pattern's own name. Such a section then only resolves if an entry with that same name
		// exists in the corresponding map.
		nm6_value=ReadNm6Parameters.readString("composition", this.getName(), keys, values, demandPatternSection, rawLine);
		setCompositionName(nm6_value);
		
		nm6_value=ReadNm6Parameters.readString("activity", this.getName(), keys, values, demandPatternSection, rawLine);
		setActivityPattern(nm6_value);
		
		nm6_value=ReadNm6Parameters.readString("demand", this.getName(), keys, values, demandPatternSection, rawLine);
		setDemandOverTime(nm6_value);
		
		ArrayList<String> nm6_valueList= ReadNm6Parameters.readStringList("origins_List", new ArrayList<String>(0), keys, values, demandPatternSection, rawLine);

		// List of the fraction. Note that if you want to set them to 0 you need to be sure that the keyword is in the input file.
		ArrayList<Double> fractions =ReadNm6Parameters.readDoubleList("distribution_List", new ArrayList<Double>(0), keys, values, demandPatternSection, rawLine);
		
		// The origin and distribution lists are paired by index, and the fractions list sets the
		// count. Extra origin names are ignored. If there are fewer names than fractions, get(j)
		// throws IndexOutOfBoundsException.
		originPatterns= new ArrayList<OriginPattern>(fractions.size());
		for (int j=0; j< fractions.size(); j++) {
			originPatterns.add(new OriginPattern(fractions.get(j),nm6_valueList.get(j)));
		}

		colour = ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.GREEN, keys, values, demandPatternSection, rawLine);
	
	}
	
	public void initialise(){
		
	}

	/**
	 * Returns the stored field without computing anything. The field only changes through
	 * setPedestriansToGenerate.
	 */
	public int computeTotalPedestrians(){
		return pedestriansToGenerate;
	}

	public String getActivityPattern() {
		return activityPattern;
	}

	public void setActivityPattern(String activityPattern) {
		this.activityPattern = activityPattern;
	}

	public int[] getColour() {
		return colour;
	}

	public void setColour(int[] colour) {
		this.colour = colour;
	}

	public String getDemandOverTime() {
		return demandOverTime;
	}

	public void setDemandOverTime(String demandOverTime) {
		this.demandOverTime = demandOverTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public boolean getGrouping() {
		return grouping;
	}
	public void setGrouping(boolean grouping) {
		this.grouping = grouping;
	}

	public ArrayList<OriginPattern> getOriginPatterns() {
		return originPatterns;
	}
	public void setOriginPatterns(ArrayList<OriginPattern> originPatterns) {
		this.originPatterns = originPatterns;
	}
	public int getPedestriansToGenerate() {
		return pedestriansToGenerate;
	}
	public void setPedestriansToGenerate(int pedestriansToGenerate) {
		this.pedestriansToGenerate = pedestriansToGenerate;
	}
	public static int getPedestriansToEnterSimulation() {
		return pedestriansToEnterSimulation;
	}
	public static void setPedestriansToEnterSimulation(
			int pedestriansToEnterSimulation) {
		DemandPattern.pedestriansToEnterSimulation = pedestriansToEnterSimulation;
	}
	public String getCompositionName() {
		return compositionName;
	}
	public void setCompositionName(String compositionName) {
		this.compositionName = compositionName;
	}
}
