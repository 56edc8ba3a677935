package nl.tudelft.pedestrians.demand;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;

public class CompositionPerPedType implements Serializable {
	private static final long serialVersionUID = -6336623002611520309L;
	private String name;
	public double [] pedTypesFractions;
	
	public CompositionPerPedType(String section, ArrayList<String> keywords, String path, ArrayList<String> lines, int index) {
		this.setName(ReadNm6Parameters.readString("name", "composition_"+index, lines, keywords, section, path));
		// An absent key yields an empty array; the field is public, so callers can also replace it
		// without the getter.
		this.pedTypesFractions = ReadNm6Parameters.readCompositionFractions("pedTypesFractions_List", new double [0], lines,
				keywords, section, path);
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
