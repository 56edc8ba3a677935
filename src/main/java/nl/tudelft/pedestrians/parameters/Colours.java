/*
 * Holds RGB colour triples as three-element int arrays, each channel from 0 to 255. A shared
 * static palette sits beside per-instance colours for simulation elements. Several element colours
 * reuse palette or instance arrays directly rather than copying them.
 */
package nl.tudelft.pedestrians.parameters;

import java.io.Serializable;

public class Colours implements Serializable{
	private static final long serialVersionUID = -5215029765907808770L;
	
	/**
	 * Final only fixes the reference: the array contents stay writable, and each instance gets its
	 * own copies of these literal arrays.
	 */
	public final int[] COLOUR = { 96, 96, 96 };	
	public final int[] BLACK = { 0 , 0 , 0 };
	public final int[] BLUE = { 50, 50, 255 };
	public final int[] GREEN = { 50, 255, 50 };
	public final int[] GREY = { 96, 96, 96 };
	public final int[] RED = { 255, 50, 50 };
	public final int[] WHITE = { 255, 255, 255};
	public final int[] YELLOW = { 255, 255, 50 };

	public static final int[] R01_black  =   { 0, 0, 0 };
    public static final int[] R02_violet2  = { 255, 128, 255 };
    public static final int[] R03_indigo   = { 128, 128, 255 };
    public static final int[] R04_blue     = { 51, 51, 255 };
    public static final int[] R05_cyan     = { 51, 180, 255 };
    
    public static final int[] R06_green    = { 51,  80, 51 };
    public static final int[] R07_yellow   = { 255, 255, 0 };      
    public static final int[] R07_yellow2  = { 185, 210, 0 };      
    public static final int[] R08_orange   = { 255, 214, 139 };   
    public static final int[] R08_orange2  = { 255, 128, 51 };   
   
    public static final int[] R09_red1   = { 255,  51, 51 };
    public static final int[] R10_grey     = { 120, 120, 120 };    
    
	/**
	 * These role colours are the same array objects as the palette entries or fields they name. A
	 * write into WAITING_ACTIVITY also changes R09_red1 for every instance, and a write into QUEUE
	 * changes this instance's RED.
	 */
	public final int[] WAITING_ACTIVITY   =  R09_red1;
	public final int[] RANDOM_INTERNAL_ACTIVITY = R07_yellow2;
	public final int[] RANDOM_SIMPLE_ACTIVITY = R05_cyan;
	public final int[] QUEUE   =  RED;
	public final int[] SERVER  =  R05_cyan;
	public final int[] SERVER_IS_SERVING = { 255, 255, 50 };
	public final int[] SERVER_GATE_CLOSED = { 255, 50, 50};
	public final int[] SERVER_GATE_OPEN   = { 50, 255, 50};
	public final int[] OBSTACLE_WALL   = { 96, 96, 96 };
	public final int[] LEVEL2LEVEL = { 255, 50, 50 };
	public final int[] ORIGIN  = { 50, 255, 50 };
	public final int[] PEDESTRIAN = { 50, 50, 255 };
	public final int[] PED_FROM_TRAJECTORY  = { 255, 255, 50 };

}
