package nl.tudelft.pedestrians.calibration;

import java.util.ArrayList;

import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.utils.IOUtils;

/**
 * 
 * <h1> Class to call the calibration procedure</h1>
 * <p>
 * The method getTravelTimes runs the simulation with the given parameters and returns the travel times. 
 */
public class CalibrateTravelTime {

	/**
	 * The travel times collected during the simulation
	 */
	public static ArrayList<Double> travelTimes=new ArrayList<Double>(1128);
	/**
	 * Default calibration parameter vector of 24 values; getTravelTimes replaces it.
	 */
	public static double[] parameters={0.2 ,0 ,1.52 ,0.22 ,0.25 ,10 ,0.16,1000,1000,0.004,0.9,0.85,3 ,0.53,2,0.013,0.5, 0,0,0,0,0,0, 20};

	/**
	 * Calculates the simulation and returns the travel time
	 * @param nm
	 * @param parameters
	 * @param fileName
	 * @return the travel times
	 */
	public static ArrayList<Double> getTravelTimes(NomadMain nm, double[] parameters, String fileName){
		// A new list on each call, so a list returned by an earlier call is not cleared.
		CalibrateTravelTime.travelTimes=new ArrayList<Double>(1128);
		CalibrateTravelTime.parameters=parameters;
		// Parameters must be set on the "average" type before the demand is computed.
		nm.getNomadModel().demandXML.getPedestrianType("average").setCalibrationParameters(CalibrateTravelTime.parameters);
		// the radius and free speed bounds follow the new values only after initFields
		nm.getNomadModel().demandXML.getPedestrianType("average").initFields();
		nm.getNomadModel().demandManager.computeDemand();
		fileName=IOUtils.getOSPathName(	fileName);
		System.out.println(fileName);
		// The import runs the simulation, which fills travelTimes.
		nm.importNmd(fileName,"false");
		return CalibrateTravelTime.travelTimes;
	}
}
