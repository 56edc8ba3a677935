package nl.tudelft.pedestrians.demand;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps stored instances readable after compatible changes to this
 * class.
 */
public class OriginPattern implements Serializable {

	private static final long serialVersionUID = -4356971414598770257L;


	private double demandTot;
	private String name;
	
	/**
	 * Both values are stored as given, with no check on the sign or on null.
	 */
	public OriginPattern(double demand, String originName){
		this.demandTot = demand;
		this.name = originName;
		
	}

	/**
	 * @return the demandTot
	 */
	public double getDemandTot() {
		return demandTot;
	}

	/**
	 * @param demandTot the demandTot to set
	 */
	public void setDemandTot(double demandTot) {
		this.demandTot = demandTot;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	


}
