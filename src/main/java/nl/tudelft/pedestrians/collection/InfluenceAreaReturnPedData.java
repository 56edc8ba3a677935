package nl.tudelft.pedestrians.collection;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.NomadAgent;

/**
 * A neighbour pedestrian found in the influence area, with its distance data. The vectors are
 * stored as given, not copied.
 */
public class InfluenceAreaReturnPedData {
	public NomadAgent pedestrian;
	public Vector3d pedestrianSpeed;
	public double pedestrianRadius;
	public Vector3d dx;
	public Vector3d dxn;
	public Vector3d dxt;
	public double dpq;
	// the gap between the two pedestrians
	public double gpq;
	public boolean front;
	public double vDir;

	public InfluenceAreaReturnPedData(NomadAgent pedestrian, Vector3d pedestrianSpeed, double pedestrianRadius,
			Vector3d dx, Vector3d dxn, Vector3d dxt, double dpq, double gap, boolean front, double vDir) {
		this.pedestrian = pedestrian;
		this.pedestrianSpeed = pedestrianSpeed;
		this.pedestrianRadius = pedestrianRadius;
		this.dx = dx;
		this.dxn = dxn;
		this.dxt = dxt;
		this.dpq = dpq;
		this.gpq = gap;
		this.front = front;
		this.vDir = vDir;
	}
}
