/*
 * Loads a DemandXML once, by deserialising baseFolderName//Input//Demand.xml in the constructor,
 * and returns it through the getter.
 */
package nl.tudelft.pedestrians.analysis;

import nl.tudelft.pedestrians.input.DemandXML;
import nl.tudelft.pedestrians.utils.SerializationUtils;

public class ReadDemandManager
{
	private DemandXML demandXML;
	
	public ReadDemandManager(String baseFolderName){
		this.demandXML = (DemandXML) SerializationUtils.deserializeObjectJava(baseFolderName + "//Input//Demand.xml");
	}
	
	public DemandXML getDemandXML(){
		return demandXML;
	}

}
