/*
 * Reads one composition from an NM6 parameter section: a name, defaulting to "composition_" plus
 * the index, and per-pedestrian-type fractions, with an empty array as the default. DemandManager
 * looks the composition up by name and feeds these fractions to a roulette draw over the
 * pedestrian type names.
 */
package nl.tudelft.pedestrians.demand;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

public class CompositionPerPedType implements Serializable {
	private static final long serialVersionUID = -6336623002611520309L;
	private String name;
	public double [] pedTypesFractions;
	
	public CompositionPerPedType(String section, ArrayList<String> values, String rawLine, ArrayList<String> keys, int index) {
		this.setName(ReadNm6Parameters.readString("name", "composition_"+index, keys, values, section, rawLine));
		this.pedTypesFractions = ReadNm6Parameters.readCompositionFractions("pedTypesFractions_List", new double [0], keys,
				values, section, rawLine);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public double[] getPedTypesFractions() {
		return pedTypesFractions;
	}

}
