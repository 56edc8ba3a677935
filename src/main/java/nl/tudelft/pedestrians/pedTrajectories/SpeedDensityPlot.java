/*
 * Builds speed-versus-density data from simulated pedestrian trajectory files in one directory,
 * restricted to a polygonal area. One of the calculate methods must run first: it allocates the
 * lists, reads every trajectory file and files each speed under the density of its point list,
 * keeping `amounts` and `speeds` index-aligned. `main` then trims outliers, rebuilds the flat
 * pairs from those buckets, optionally averages per density, writes the results to files and
 * prints linear regressions of speed on density.
 */
package nl.tudelft.pedestrians.pedTrajectories;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.IOUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * Class to get the plot speed x density
 */
public class SpeedDensityPlot {
	private ArrayList<SpeedDensityData> speedDensities;
	/**
	 * Flat list alternating speed then density, so even indexes hold speeds and odd indexes the
	 * matching density; the printing and regression code both rely on this order.
	 */
	private ArrayList<Double> speedDensitiesPairs;
	/**
	 * `speeds.get(n)` holds every speed recorded for the density `amounts.get(n)`.
	 */
	private ArrayList<ArrayList<Double>> speeds;
	private ArrayList<Double> speedsAverage;
	/**
	 * Distinct density values, matched with `indexOf`, which uses exact `Double` equality; only
	 * `calculateMeanVxAgainstDensities` rounds densities first, so only there do nearly equal
	 * values share a bucket.
	 */
	private ArrayList<Double> amounts;
	private ArrayList<Double> averageSpeedDensitiesPairs;
	/**
	 * Flat records of four values each: mean |vx|, density, point count and slow-point count.
	 */
	private ArrayList<Double> congestion;
	/**
	 * Values per congestion record, used as the column count when printing; only
	 * `calculateMeanVxAgainstDensities` sets it.
	 */
	private int congestionsAmount;
	

	public ArrayList<SpeedDensityData> getSpeedDensities() {
		return speedDensities;
	}
 
/**
 * Ignores its arguments; nothing is loaded until a calculate method is called.
 */
public SpeedDensityPlot(String fileName, Coordinate[] areaNode)
	{
		
	}
	/**
	 * Records one pair per point list: the mean |vx| over its points and its density. For example,
	 * 44 points in the 110 m² rectangle used by `main` give 0.4 before rounding.
	 */
	public void calculateMeanVxAgainstDensities(String fileName,
			Coordinate[] areaNode) {
		NOMAD.initJTS_StandingAlone();

		ArrayList<String> fileNames = IOUtils.getFileNames(fileName,
				"PedestrianTrajectories_");

		// Returning here happens before the lists are reallocated, so they keep whatever values
		// they had.
		if (fileNames == null)
			return;

		Polygon geometry = JTSUtils.createJTSPolygonWithoutHoles(areaNode);
		double geometryArea = geometry.getArea();

		speedDensities = new ArrayList<SpeedDensityData>();
		speedDensitiesPairs = new ArrayList<Double>();
		speeds = new ArrayList<ArrayList<Double>>();
		averageSpeedDensitiesPairs = new ArrayList<Double>();
		speedsAverage = new ArrayList<Double>();
		amounts = new ArrayList<Double>();
		congestion = new ArrayList<Double>();
		congestionsAmount=4;
		
		double average = 0;

		for (int j = 0; j < fileNames.size(); j++) {
			PedTrajectoryTimes_Sim trajectories = new PedTrajectoryTimes_Sim(
					fileNames.get(j), areaNode);

			ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesLinesInside = trajectories
					.getTrajectoriesLinesInsideGeometry(areaNode);

			for (int i = 0; i < trajectoriesLinesInside.size(); i++) {
				// The cast makes the division floating-point, and `makePrecise` rounds the result
				// so bucket lookup by equality groups close densities.
				double density = NOMAD.PRECISION_MODEL
						.makePrecise((double) trajectoriesLinesInside.get(i)
								.size()/geometryArea);
				// Looked up once per list; in this method each list adds at most one speed, so no
				// update is needed.
				int found = amounts.indexOf(density);
			double sum = 0;
				boolean hasSlowPoint = false;
				int slowPoints = 0;

				for (int k = 0; k < trajectoriesLinesInside.get(i).size(); k++) {
					double vx = Math.abs(trajectoriesLinesInside.get(i).get(k)
							.getVx());
					sum += vx;
					if (vx<0.1)
					{
						hasSlowPoint = true;
						slowPoints++;
					}
				}
				// Empty lists are skipped, which avoids dividing by zero and records nothing for
				// them.
				if (trajectoriesLinesInside.get(i).size()!=0)
				{
					average = sum / trajectoriesLinesInside.get(i).size();
					speedDensitiesPairs.add(average);
					speedDensitiesPairs.add(density);

					// more than 10 points slower than 0.1 count as congestion
					if (hasSlowPoint==true && slowPoints>10)
					{
						// The record order here must match the four columns declared by
						// `congestionsAmount`.
						congestion.add(average);
						congestion.add(density);
						congestion.add(new Double(trajectoriesLinesInside.get(i).size()));
						congestion.add(new Double(slowPoints));
						
					}

					// A new density appends to `speeds` and `amounts` together so their indexes
					// stay aligned.
					if (found >= 0) {
						speeds.get(found).add(average);

					} else {
						ArrayList<Double> value = new ArrayList<Double>(1);
						value.add(average);
						speeds.add(value);
						amounts.add(density);
					}
				}

			}
		}
	}

	/**
	 * Records one pair per point, using `GeometryUtils.lengthxy` of the point's velocity vector as
	 * the speed. Densities are not rounded, and the congestion and average lists are not reset
	 * here.
	 */
	public void calculateAllVAgainstDensities(String fileName,
			Coordinate[] areaNode) {
		NOMAD.initJTS_StandingAlone();

		ArrayList<String> fileNames = IOUtils.getFileNames(fileName,
				"PedestrianTrajectories_");

		if (fileNames == null)
			return;

		Polygon geometry = JTSUtils.createJTSPolygonWithoutHoles(areaNode);
		double geometryArea = geometry.getArea();

		speedDensities = new ArrayList<SpeedDensityData>();
		speedDensitiesPairs = new ArrayList<Double>();
		speeds = new ArrayList<ArrayList<Double>>();
		amounts = new ArrayList<Double>();

		for (int j = 0; j < fileNames.size(); j++) {
			PedTrajectoryTimes_Sim trajectories = new PedTrajectoryTimes_Sim(
					fileNames.get(j), areaNode);

			ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesLinesInside = trajectories
					.getTrajectoriesLinesInsideGeometry(areaNode);

			for (int i = 0; i < trajectoriesLinesInside.size(); i++) {
				double density = trajectoriesLinesInside.get(i)
						.size() / geometryArea;
				int found = amounts.indexOf(density);

				for (int k = 0; k < trajectoriesLinesInside.get(i).size(); k++) {
					double speedXY = GeometryUtils
							.lengthxy(new Vector3d(trajectoriesLinesInside.get(
									i).get(k).getVx(), trajectoriesLinesInside
									.get(i).get(k).getVy(),
									trajectoriesLinesInside.get(i).get(k)
											.getVz()));

					speedDensitiesPairs.add(speedXY);
					speedDensitiesPairs.add(density);

					if (found >= 0) {
						speeds.get(found).add(speedXY);
					} else {
						ArrayList<Double> value = new ArrayList<Double>(1);
						value.add(speedXY);
						speeds.add(value);
						amounts.add(density);
						// the following points of this trajectory share the new entry
						found = amounts.size() - 1;
					}
				}

			}
		}
	}

	/**
	 * Same as `calculateAllVAgainstDensities`, but records |vx| of each point as the speed.
	 */
	public void calculateAllVxAgainstDensities(String fileName,
			Coordinate[] areaNode) {
		NOMAD.initJTS_StandingAlone();

		ArrayList<String> fileNames = IOUtils.getFileNames(fileName,
				"PedestrianTrajectories_");

		if (fileNames == null)
			return;

		Polygon geometry = JTSUtils.createJTSPolygonWithoutHoles(areaNode);

		double geometryArea = geometry.getArea();

		speedDensities = new ArrayList<SpeedDensityData>();
		speedDensitiesPairs = new ArrayList<Double>();
		speeds = new ArrayList<ArrayList<Double>>();
		amounts = new ArrayList<Double>();

		for (int j = 0; j < fileNames.size(); j++) {
			PedTrajectoryTimes_Sim trajectories = new PedTrajectoryTimes_Sim(
					fileNames.get(j), areaNode);

			ArrayList<ArrayList<PedTrajectoryPoint>> trajectoriesLinesInside = trajectories
					.getTrajectoriesLinesInsideGeometry(areaNode);

			for (int i = 0; i < trajectoriesLinesInside.size(); i++) {
				double density = trajectoriesLinesInside.get(i)
						.size() / geometryArea;
				int found = amounts.indexOf(density);

				for (int k = 0; k < trajectoriesLinesInside.get(i).size(); k++) {
					double vx = Math.abs(trajectoriesLinesInside.get(i).get(k)
							.getVx());

					speedDensitiesPairs.add(vx);
					speedDensitiesPairs.add(density);

					if (found >= 0) {
						speeds.get(found).add(vx);

					} else {
						ArrayList<Double> value = new ArrayList<Double>(1);
						value.add(vx);
						speeds.add(value);
						amounts.add(density);
						// the following points of this trajectory share the new entry
						found = amounts.size() - 1;
					}
				}

			}
		}
	}

	/**
	 * Processes scenario folders 0 to 12; `modality` picks the unidirectional or bidirectional
	 * tree, and a nonzero `doAverage` adds the per-density averages.
	 */
	public static void main(String[] args) {
		String lambda = "_1.45";

		int doAverage =1;
		int modality=1;
		
		for (int i=0; i<=12; i++)
		{
		
		String fileName="";
		
		switch (modality)
		{
		case 0:
			fileName="D:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\unidirectional\\"+i+"\\Results"+lambda+"\\";
			break;
		case 1:
			fileName="D:\\USER\\PHD\\papers\\TRB2008\\calibration\\SIMULATIONS\\bidirectional\\"+i+"\\Results"+lambda+"\\";
			break;
		}

		
		// Closed ring (first and last coordinates equal) describing a 22 by 5 rectangle, so the
		// area used for densities is 110.
		Coordinate[] limits = new Coordinate[5];
		limits[0] = new Coordinate(10, 6.5, 0);
		limits[1] = new Coordinate(32, 6.5, 0);
		limits[2] = new Coordinate(32, 1.5, 0);
		limits[3] = new Coordinate(10, 1.5, 0);
		limits[4] = new Coordinate(10, 6.5, 0);

		SpeedDensityPlot plot = new SpeedDensityPlot(fileName, limits);
		plot.calculateMeanVxAgainstDensities(fileName, limits);
		// A value of 1 makes `removeOutliers` return at once, keeping every speed.
		double percentile = 1; // to remove outliers
		plot.removeOutliers(percentile);
		// Rebuilds the flat pairs from the buckets, so the output is grouped by density in order
		// of first appearance.
		plot.fillSpeedDensitiesPairs(); // fill the plot with no names
		if (doAverage !=0)
		{
			plot.averageSpeedOverDensity();
			plot.fillAverageSpeedDensitiesPairs();

		}
		String outFileName="";
		switch (modality)
		{
		case 0:
			outFileName="D:\\USER\\PHD\\papers\\TRB2008\\calibration\\RESULTS\\unidirectional\\plots\\";
			break;
			
		case 1:
			outFileName="D:\\USER\\PHD\\papers\\TRB2008\\calibration\\RESULTS\\bidirectional\\plots\\";
			break;	
		}
		
		// Passes 2 and `size()/2`, matching two values per pair.
		CollectionUtils.printDoubleListToFile(plot.speedDensitiesPairs, 2,
				plot.speedDensitiesPairs.size() / 2,
				outFileName+"speedDensityPlot_"
						+ percentile + "_"+i+".dat");
		
		if (doAverage !=0)
		{
		CollectionUtils.printDoubleListToFile(plot.averageSpeedDensitiesPairs,
				2, plot.averageSpeedDensitiesPairs.size() / 2,
				outFileName+"speedDensityPlot_Average_" + percentile
						+ "_"+i+".dat");
		}
		
		CollectionUtils.printDoubleListToFile(plot.congestion,
				plot.congestionsAmount, plot.congestion.size() / plot.congestionsAmount,
				outFileName+"congestion_" + i
				+ ".dat");
	
		printRegression(plot.speedDensitiesPairs, String.valueOf(i));
		printRegression(plot.averageSpeedDensitiesPairs, "average");
		
		}
		System.out.println("finished speed x density plots");
	}

	/**
	 * Fits speed (even index) as y against density (odd index) as x and prints slope, intercept
	 * and R²; the list must hold whole pairs.
	 */
	private static void printRegression(ArrayList<Double> pairs,
			String name) {
		SimpleRegression regression = new SimpleRegression();
		
		for (int i=0; i<pairs.size();i=i+2)
		{
			regression.addData(pairs.get(i+1), pairs.get(i));
		}
		
		System.out.println(name );
		System.out.println("y= "+regression.getSlope()+" *x + "+regression.getIntercept()+ "R2= "+
				regression.getRSquare());
		System.out.println("");

	}

	/**
	 * Must run after a calculate method, since it reads `speeds` at every index of `amounts`.
	 */
	private void averageSpeedOverDensity() {
		speedsAverage = new ArrayList<Double>(amounts.size());
		for (int i = 0; i < amounts.size(); i++) {
			speedsAverage.add(MathUtils.averageDouble(speeds.get(i)));
		}
	}

	private void fillSpeedDensitiesPairs() {
		speedDensitiesPairs = new ArrayList<Double>();

		for (int i = 0; i < amounts.size(); i++) {
			for (int j = 0; j < speeds.get(i).size(); j++) {
				speedDensitiesPairs.add(speeds.get(i).get(j));
				speedDensitiesPairs.add(amounts.get(i));
			}

		}
	}

	/**
	 * Must run after `averageSpeedOverDensity`, since it reads `speedsAverage` at each index of
	 * `amounts`.
	 */
	private void fillAverageSpeedDensitiesPairs() {
		averageSpeedDensitiesPairs = new ArrayList<Double>();

		for (int i = 0; i < amounts.size(); i++) {
			averageSpeedDensitiesPairs.add(speedsAverage.get(i));
			averageSpeedDensitiesPairs.add(amounts.get(i));
		}
	}

	/**
	 * Replaces each density's speed list with the values `MathUtils.getValuesInPercentile` keeps;
	 * it must run before the pairs are rebuilt for the filtering to show in the output.
	 */
	private void removeOutliers(double percentile) {
		if (percentile == 1)
			return;
		for (int i = 0; i < amounts.size(); i++) {
			ArrayList<Double> input = speeds.get(i);
			ArrayList<Double> clean = MathUtils.getValuesInPercentile(input,
					percentile);
			speeds.set(i, clean);
		}
	}

	/**
	 * Immutable holder of one speed and density value.
	 */
	private class SpeedDensityData {

		private double speed;
		private double density;

		public double getSpeed() {
			return speed;
		}

		public double getDensity() {
			return density;
		}

		public SpeedDensityData(double speed, double density) {
			this.speed = speed;
			this.density = density;
		}
	}

}
