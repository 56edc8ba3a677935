/*
 * Holds one activity pattern read from an NM6 parameter section: a name, an RGB colour and a list
 * of activity demands. The constructor passes the section's keys and values to ReadNm6Parameters,
 * with "activityPattern_" plus the counter as the default name and {255,50,50} as the default
 * colour. Each listed activity name becomes an ActivityDemand whose first argument is 1.0.
 */
package nl.tudelft.pedestrians.demand;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

public class ActivityPattern implements Serializable {
	private static final long serialVersionUID = 8711464993175588879L;
	private String name;
	private int colour[];
	private ArrayList<ActivityDemand> activitiesList;
	
	public ActivityPattern(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter ) {
		// The list has to exist before setValues runs, because setValues appends to it.
		this.activitiesList = new ArrayList<>();

		this.setValues(section, values, rawLine, keys, counter);
	}
	private void setValues(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys, int counter) throws RuntimeException {
		
		this.name = ReadNm6Parameters.readString("name","activityPattern_"+counter, keys, values,section,rawLine);
		
		this.colour = ReadNm6Parameters.readColour("colour", new int[]{255,50,50}, keys,values, section, rawLine);
		
		ArrayList<String> activityNames= ReadNm6Parameters.readStringList("activity_List",new ArrayList<String>(), keys,values,section,rawLine);
		for(int i=0; i<activityNames.size(); i++){
			activitiesList.add(new ActivityDemand(1.0,activityNames.get(i)));
		}
		
	}
	public ArrayList<ActivityDemand> getActivitiesList() {
		return activitiesList;
	}
	
	public int[] getColour() {
		return colour;
	}

	public void setColour(int[] colour) {
		this.colour = colour;
	}

	public String getName() {
		return name;
	}

}
