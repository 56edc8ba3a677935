/*
 * Keeps the route choice type and, for the grid2D type, a grid discretization taken from the
 * runtime cell size or from the default.
 */
package nl.tudelft.pedestrians.parameters;

import java.io.Serializable;

public class RouteChoicePars implements Serializable{

	private static final long serialVersionUID = -6629666918759036647L;
	
	private String routeChoiceType;
	
	/**
	 * Transient, so it is 0 after deserialization until initCreated supplies the grid2D default.
	 */
	private transient double discretization;
	

	public RouteChoicePars(RunTimePars runTParameters){
		this.discretization = runTParameters.getCellSize();
		
		initCreated();
	}
	
	public RouteChoicePars(){
		
		initCreated();
	}
	
	public void initCreated(){
		if (this.routeChoiceType==null)
			this.routeChoiceType = NOMAD.defaults.ROUTE_CHOICE_TYPE;
		
		// The match ignores case, so "GRID2D" qualifies; other types keep whatever discretization
		// they were given, possibly 0.
		if (this.routeChoiceType.equalsIgnoreCase("grid2D")
				&& this.discretization==0)
			this.discretization = NOMAD.defaults.GRID2D_DISCRETIZATION;
			
	}
		
	public String getRouteChoiceType() {
		return routeChoiceType;
	}
	public double getDiscretization() {
		return discretization;
	}

	
	
	
}
