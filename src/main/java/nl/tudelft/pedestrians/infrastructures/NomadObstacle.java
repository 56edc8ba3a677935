/*
 * An abstract obstacle carrying a value aW that is drawn once per obstacle at initialisation from
 * a normal distribution around its configured aW, with spread sAW, and a repel flag that defaults
 * to true. resetAW restores the value held before the draw.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.NomadRandom;

public abstract class NomadObstacle extends InfrastructureObject {
	private static final long serialVersionUID = 7785969724707081706L;
	/**
	 * Keeps the lower bound of the draw from going below 0.
	 */
	private static final double MIN_AW = 0.0;

	
	protected double aW = NOMAD.defaults.AW_OBSTACLES; //in m
	protected double sAW = NOMAD.defaults.SW_OBSTACLES; //in m
	protected double aWDefault;
	
	
	protected boolean repel =true;
	

	public NomadObstacle(String nm6File, ArrayList<String> fileParameterLines, String group, ArrayList<String> groupLines, int level) {
		super(nm6File, fileParameterLines, group, groupLines, level);
	}
	
	public NomadObstacle(ArrayList<Coordinate> coordinates, String name, int[] color) {
		super(coordinates, name, color);
	}

 

	public NomadObstacle() {
		super();
	}

	@Override
	public void initialise(int Levelindex) {
		super.initialise(Levelindex);
		
		calculateAw(aW,sAW);
	}

	
	/**
	 * Example: mean 0.5 and sd 0.3 give bounds max(0, -0.1) = 0 and 1.1. A second call stores the
	 * previously drawn aW as the default.
	 */
	public void calculateAw(double mean,double sd){
		aWDefault = aW; 
		aW = NomadRandom.nextDoubleNormalInInterval(mean, sd, Math.max(MIN_AW,mean-2*sd), mean+2*sd);
	}
	
	public void resetAW(){
		aW = aWDefault;
	}

	public double getAW() {
		return aW;
	}

	public void setAW(double aW) {
		this.aW = aW;
	}

	public double getAWDefault() {
		return aWDefault;
	}

	public void setAWDefault(double aWDefault) {
		this.aWDefault = aWDefault;
	}

	public double getSAW() {
		return sAW;
	}

	public void setSAW(double sAW) {
		this.sAW = sAW;
	}

	public boolean isRepel() {
		return repel;
	}

	public void setRepel(boolean repel) {
		this.repel = repel;
	}

}
