/*
 * Builds fundamental-diagram data, meaning speed against pedestrian count or density, from
 * simulated trajectory files. Each analysis method initialises JTS and reads every
 * "PedestrianTrajectories_" file in a folder through PedTrajectoryTimes_Sim, clipped to a polygon.
 * It then walks each inner list of points, treated as one time span, and appends flat (speed, x)
 * pairs to a list. That list is written to a .dat file in the same folder and also returned. main
 * runs this for 13 numbered experiment folders: it first renames and copies the files into
 * Results, then analyses that Results folder.
 */
package nl.tudelft.pedestrians.analysis;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryTimes_Sim;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.DataUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.IOUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

public class FundamentalDiagram {

	public static void main(String args[]){
		
		String experimentFolderPath = "Uni";
		
		// The bound is inclusive, so folders 0 through 12 are processed.
		for(int j=0; j<=12; j++){

			String experimentPath = "D:\\USER\\PHD\\papers\\TRB2008\\NEW_CALIBRATION\\" + experimentFolderPath + "\\" +
										  j + "\\";
	
			String prefixName = "PedestrianTrajectories_";
			
			String resultsPath = experimentPath + "\\Results\\";
			
			//To change the name of the files from the experiment
			ChangeFilesNamesManager.start(experimentPath, resultsPath, prefixName);
			
			//To choose the region where to consider pedestrians
			Coordinate[] coordinates = new Coordinate[5];
			// Closed 10 by 4 rectangle, with the last point equal to the first, giving an area of
			// 40.
			coordinates[0] = new Coordinate(16,6,0);
			coordinates[1] = new Coordinate(26,6,0);
			coordinates[2] = new Coordinate(26,2,0);
			coordinates[3] = new Coordinate(16,2,0);
			coordinates[4] = new Coordinate(16,6,0);
			
			// This must run after the renaming step, because it reads the copies that
			// ChangeFilesNamesManager.start placed in resultsPath.
			ArrayList<Double> averageSpeedsxAverageDensity = averageSpeedsxAverageDensity(resultsPath, coordinates);
		
			// The list holds alternating average speed and density values, as produced by
			// averageSpeedsxAverageDensity.
			DataUtils.printRegressionFromPairList(averageSpeedsxAverageDensity, "experiment: " + j);
			
		}
	}
	
	/*
	 * Average speeds at different amount of pedestrians
	 */
	public static ArrayList<Double> averageSpeedxAmountOfPeds(String experimentPath, Coordinate[] walkablePolygonCoordiates, String pedType){
		
		NOMAD.initJTS_StandingAlone();
		
		ArrayList<Double> value = new ArrayList<Double>();
		
		ArrayList<String> fileNames = IOUtils.getFileNames(experimentPath, "PedestrianTrajectories_");
		
		if(fileNames!=null){
			
			// averageSpeed is declared outside the loops but is overwritten for each accepted
			// group before use.
			double averageSpeed = 0;
			
			for(int i=0;i<fileNames.size();i++){

				PedTrajectoryTimes_Sim pedTrajectoryTimes_Sim = new PedTrajectoryTimes_Sim(fileNames.get(i),walkablePolygonCoordiates);
				
				// Each inner list of getPedTrajectoryTimes is handled as one group of points that
				// are present together.
				for(int j=0;j<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().size();j++){
					
					double amountOfPedsOfType = 0;
					double amountOfPeds = 0;
					double speed = 0;
					
					for(int k=0;k<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();k++){
					
						// Only points whose state matches NOMAD.PED_WALKING_S, ignoring case, are
						// counted. amountOfPeds counts every walking point, but only points of
						// pedType add to the speed sum.
						if(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getState().compareToIgnoreCase(NOMAD.PED_WALKING_S)==0){
							amountOfPeds++;
							if(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getPedType().compareToIgnoreCase(pedType)==0){
								amountOfPedsOfType++;
								// The speed is GeometryUtils.lengthxy of the velocity vector built
								// from vx, vy and vz.
								speed = speed + GeometryUtils.lengthxy(new Vector3d(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVx(),
										   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVy(),
										   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVz()));
							}
						}
					}
					
					// Groups with 50 or fewer walking pedestrians of the type are dropped. For
					// example, 51 of them with speeds summing to 61.2 give an average of 1.2,
					// paired with the total walking count.
					if(amountOfPedsOfType > 50){
						averageSpeed = speed/amountOfPedsOfType;
						value.add(averageSpeed);
						value.add(amountOfPeds);
					}
					
				}
				
			}
			
			// The file name is appended directly, so experimentPath must end with a separator.
			CollectionUtils.printDoubleListToFile(value, 2, value.size()/2, experimentPath + "averageSpeedxAmount.dat");
		}
		
		return value;
	}
	
	/*
	 * All speeds at different amount of pedestrians
	 */
	public static ArrayList<Double> allSpeedsxAmountOfPeds(String experimentPath, Coordinate[] walkablePolygonCoordiates){
		
		NOMAD.initJTS_StandingAlone();
		
		ArrayList<Double> value = new ArrayList<Double>();
		
		ArrayList<String> fileNames = IOUtils.getFileNames(experimentPath, "PedestrianTrajectories_");
		
		if(fileNames!=null){
			
			ArrayList<ArrayList<Double>> speeds = new ArrayList<ArrayList<Double>>();
			ArrayList<Double> differentAmountOfPeds = new ArrayList<Double>();
			
			for(int i=0;i<fileNames.size();i++){

				PedTrajectoryTimes_Sim pedTrajectoryTimes_Sim = new PedTrajectoryTimes_Sim(fileNames.get(i),walkablePolygonCoordiates);
				
				for(int j=0;j<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().size();j++){
					
					// Here the count is every point in the group, with no filter on state or type.
					double amountOfPeds = pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();
					
					// indexOf compares boxed Doubles with equals, so only exactly equal counts
					// match.
					int indexDifferentAmountOfPeds = differentAmountOfPeds.indexOf(amountOfPeds);
					
					for(int k=0;k<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();k++){
						
						double speed = 0;
						
						speed = GeometryUtils.lengthxy(new Vector3d(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVx(),
										   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVy(),
										   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVz()));
						
						// Each point adds one pair: its own speed and the size of its group.
						value.add(speed);
						value.add(amountOfPeds);
						
						//For one specific amount of pedestrians in the field, we add all the speeds of the pedestrians at the
						//specific time span
						if(indexDifferentAmountOfPeds >0){
							speeds.get(indexDifferentAmountOfPeds).add(speed);
						}
						else{
							ArrayList<Double> newSpeedAtOneTimeSpan = new ArrayList<Double>(1);
							newSpeedAtOneTimeSpan.add(speed);
							
							speeds.add(newSpeedAtOneTimeSpan);
							
							differentAmountOfPeds.add(amountOfPeds);
						}
						
					}
					
				}
				
			}
			
			CollectionUtils.printDoubleListToFile(value, 2, value.size()/2, experimentPath + "allSpeedsxAmount.dat");
		}
		
		return value;
	}
	
	/*
	 * All speeds at different densities
	 */
	public static ArrayList<Double> allSpeedsxAverageDensity(String experimentPath, Coordinate[] walkablePolygonCoordiates){
		
		NOMAD.initJTS_StandingAlone();
		
		double density = 0;
		
		double area = JTSUtils.createJTSPolygonWithoutHoles(walkablePolygonCoordiates).getArea();
		
		ArrayList<Double> value = new ArrayList<Double>();
		
		ArrayList<String> fileNames = IOUtils.getFileNames(experimentPath, "PedestrianTrajectories_");
		
		if(fileNames!=null){
			
			for(int i=0;i<fileNames.size();i++){

				PedTrajectoryTimes_Sim pedTrajectoryTimes_Sim = new PedTrajectoryTimes_Sim(fileNames.get(i),walkablePolygonCoordiates);
				
				for(int j=0;j<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().size();j++){
					
					double amountOfPeds = pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();
					
					// The density is the number of points divided by the area; for example, 20
					// points in an area of 40 give 0.5.
					density = amountOfPeds/area;
					
					for(int k=0;k<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();k++){
											
							// One pair is added per point: its speed from GeometryUtils.lengthxy,
							// then the density of its group.
							value.add(GeometryUtils.lengthxy(new Vector3d(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVx(),
											   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVy(),
											   pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVz())) );
							value.add(density);
						
					}

				}
				
			}
			
			CollectionUtils.printDoubleListToFile(value, 2, value.size()/2, experimentPath + "allSpeedsxAverageDensity.dat");
		}
		
		return value;
	}
	
	/*
	 * Average speeds at different densities
	 */
	public static ArrayList<Double> averageSpeedsxAverageDensity(String experimentPath, Coordinate[] walkablePolygonCoordiates){
		
		NOMAD.initJTS_StandingAlone();
		
		// The area is computed once and reused for every group in every file.
		double area = JTSUtils.createJTSPolygonWithoutHoles(walkablePolygonCoordiates).getArea();
		
		ArrayList<Double> value = new ArrayList<Double>();
		
		ArrayList<String> fileNames = IOUtils.getFileNames(experimentPath, "PedestrianTrajectories_");
		
		if(fileNames!=null){
			
			ArrayList<ArrayList<Double>> speeds = new ArrayList<ArrayList<Double>>();
			ArrayList<Double> densities = new ArrayList<Double>();
			
			for(int i=0;i<fileNames.size();i++){

				PedTrajectoryTimes_Sim pedTrajectoryTimes_Sim = new PedTrajectoryTimes_Sim(fileNames.get(i),walkablePolygonCoordiates);
				
				for(int j=0;j<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().size();j++){
					
					double averageSpeedOfOneGroupOfPeds = 0.0;
					
					double amountOfPeds = pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();
					
					double density = amountOfPeds/area;
					
					// Like indexOf above, this matches only densities that are exactly equal as
					// Doubles.
					int indexDensity = densities.indexOf(density);
					
					double speed = 0;
					
					for(int k=0;k<pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();k++){
											
						// Only the absolute x component of velocity is summed, so motion in y does
						// not count. For example, vx values of 1.0, -1.4 and 1.2 sum to 3.6.
						speed = speed + Math.abs(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).get(k).getVx());
						
					}
						
					// Empty groups are skipped, which avoids dividing by zero, so a density of 0
					// is never recorded. With the three points above the average is 3.6/3 = 1.2.
					if(pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size()!=0){
						
						averageSpeedOfOneGroupOfPeds = speed/pedTrajectoryTimes_Sim.getPedTrajectoryTimes().get(j).size();
						
						value.add(averageSpeedOfOneGroupOfPeds);
						value.add(density);

						//For one specific density in the field, we add the average speed of the pedestrians at the
						//specific time span
						if(indexDensity >0){
							speeds.get(indexDensity).add(averageSpeedOfOneGroupOfPeds);
						}
						else{
							ArrayList<Double> newSpeedAtOneTimeSpan = new ArrayList<Double>(1);
							newSpeedAtOneTimeSpan.add(averageSpeedOfOneGroupOfPeds);
							
							speeds.add(newSpeedAtOneTimeSpan);
							
							densities.add(density);
						}
					}
					
				}
				
			}
						
			// One row is written per non-empty group, holding the average speed and the density.
			CollectionUtils.printDoubleListToFile(value, 2, value.size()/2, experimentPath + "averageSpeedsxAverageDensity.dat");
		}
		
		return value;
	}

}
