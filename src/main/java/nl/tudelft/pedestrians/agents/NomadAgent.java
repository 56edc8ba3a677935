/*
 * Holds the shared state of a walking agent: current, previous and next positions, speed vectors,
 * desired speed, acceleration, size for simulation and display, colour, and entry and exit times.
 * Subclasses supply movement through initialise and step, or move the agent by replaying
 * trajectory points through walkTP, which turns a displacement into speed when a point has no
 * recorded speed. The get3D accessors pass the planar state through the agent's level, so a
 * subclass must assign level before any of them is called, or they throw NullPointerException.
 * Most setters that take objects store the caller's instance rather than a copy, and the
 * coordinate-taking overloads mutate the existing objects in place. Equality depends on name and
 * position, and the hash depends on position.
 */
package nl.tudelft.pedestrians.agents;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.pedTrajectories.PedTrajectoryPoint;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

import org.j3d.aviatrix3d.Node;

public abstract class NomadAgent {
	protected NomadLevel level;
	/**
	 * Starts as the shared default array; setColour swaps the reference and never copies the
	 * array.
	 */
	protected int[] colour = NOMAD.defaults.COLOURS.PEDESTRIAN;
	private NomadModel nomadModel;
	protected String name;
	
	protected double radius;
	protected double vRadius; // visualisation radius
	protected double height;
	protected double vHeight; // visualisation height
	
	protected Coordinate position;
	protected Coordinate previousPosition;
	protected Coordinate nextPosition;
	
	protected Vector3d nextSpeed;
	protected Vector3f desiredSpeed;
	protected Vector3d speed;
	protected Vector3d previousSpeed;
	protected boolean isRotate;
	protected Vector3d acceleration;
	protected int pedId;
	
	protected Node graphicLink;
	
	protected int timeEnterSimulation;
	protected int timeLeaveSimulation;
	
	protected boolean toExit; // indicates if the pedestrian is heading to an exit
	protected int posCellIndex;	
	protected int shape;
	
	public abstract void initialise(Coordinate p, int time);
	
	public abstract void step(int time);

	public NomadModel getNomadModel() {
		return nomadModel;
	}

	public void setNomadModel(NomadModel nomadModel) {
		this.nomadModel = nomadModel;
	}
	
	public Coordinate getPosition() {
		return position;
	}
	
	public Coordinate get3DPosition() {
		// Each get3D accessor delegates to the level, so it needs level to be non-null.
		return level.makeCoordinate3D(position);
	}
	
	public Coordinate get3DPreviousPosition() {
		return level.makeCoordinate3D(previousPosition);
	}
	
	public Coordinate get3DNextPosition() {
		return level.makeCoordinate3D(nextPosition);
	}
	
	public Vector3d get3DSpeed() {
		return level.makeVector3D(speed);
	}
	
	public Vector3d get3DDesiredSpeed() {
		return level.makeVector3D(desiredSpeed);
	}
	
	public Vector3d get3DPreviousSpeed() {
		return level.makeVector3D(previousSpeed);
	}
	
	public Vector3d get3DNextSpeed() {
		return level.makeVector3D(nextSpeed);
	}

	public void setPosition(Coordinate position) {
		// The caller's coordinate becomes the agent's own position object, so later in-place moves
		// such as walkTP also change the caller's object.
		this.position = position;
		MathUtils.round4Decimals(this.position);
	}

	public void setPosition(double x, double y, double z) {
		// Mutates the existing position, so position must already be set.
		this.position.x = x; this.position.y = y; this.position.z = z;
		MathUtils.round4Decimals(this.position);
	}

	public int getTimeEnterSimulation() {
		return timeEnterSimulation;
	}

	public void setTimeEnterSimulation(int timeEnterSimulation) {
		this.timeEnterSimulation = timeEnterSimulation;
	}

	public int getTimeLeaveSimulation() {
		return timeLeaveSimulation;
	}

	public void setTimeLeaveSimulation(int timeLeaveSimulation) {
		this.timeLeaveSimulation = timeLeaveSimulation;
	}

	public int[] getColour() {
		return colour;
	}

	public void setColour(int[] colour) {
		this.colour = colour;
	}

	public String getName() {
		return name;
	}

	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double d) {
		radius = d;
	}

	public boolean isToExit() {
		return toExit;
	}

	public void setToExit(boolean toExit) {
		this.toExit = toExit;
	}

	@Override
	public boolean equals(Object obj) {		
        // See whether self and the 'obj' argument are actually the same object.
		// Same reference.
        if (obj == this)
            return true;
        // null is not equal to anything
        if (obj == null)
            return false;
        // See whether self and the 'obj' argument are of the same type.
        if (getClass() != obj.getClass())
            return false;
        NomadAgent agent = (NomadAgent) obj;
        // Name comparison is null-safe; the position comparison uses JTS Coordinate.equals, which
        // compares x and y only, so two agents with the same name at the same planar point are
        // equal even when their z values differ.
        return (name == agent.name || (name != null && name.equals(agent.name)))
        		&&
        		(position == agent.position || (position != null && position.equals(agent.position)));
	}

	@Override
	public int hashCode() {
		// This is consistent with equals because equal agents have equal positions. It throws if
		// position is null, and it changes whenever the agent moves, because position is mutated
		// in place.
		return position.hashCode();
	}

	public Node getGraphicLink() {
		return graphicLink;
	}

	public void setGraphicLink(Node graphicLink) {
		this.graphicLink = graphicLink;
	}

	public Vector3d getSpeed() {
		return speed;
	}

	public void setSpeed(Vector3d speed) {
		this.speed = speed;
	}
	
	public void setSpeed(double x, double y) {
		// Only the planar components change; z keeps its previous value.
		this.speed.x = x; this.speed.y = y;
	}

	public int getPedId() {
		return pedId;
	}

	public Vector3f getDesiredSpeed() {
		return desiredSpeed;
	}

	public void setDesiredSpeed(Vector3f desiredSpeed) {
		// Rounding runs before the store, and the caller's vector becomes the agent's desired
		// speed.
		MathUtils.round4Decimals(desiredSpeed);
		this.desiredSpeed = desiredSpeed;
	}

	public void setDesiredSpeed(float x, float y) {
		// These overloads write into the existing desiredSpeed, so it must already be set.
		desiredSpeed.x = x;
		desiredSpeed.y = y;
		MathUtils.round4Decimals(desiredSpeed);
	}

	public void setDesiredSpeed(float x, float y, float z) {
		desiredSpeed.x = x;
		desiredSpeed.y = y;
		desiredSpeed.z = z;
		MathUtils.round4Decimals(desiredSpeed);
	}

	public void setDesiredSpeed(Vector3d vector) {
		// Double components are narrowed to float before rounding.
		desiredSpeed.x = (float) vector.x;
		desiredSpeed.y = (float) vector.y;
		desiredSpeed.z = (float) vector.z;
		MathUtils.round4Decimals(desiredSpeed);
	}

	public void setDesiredSpeed(double x, double y) {
		desiredSpeed.x = (float) x;
		desiredSpeed.y = (float) y;
		MathUtils.round4Decimals(desiredSpeed);
	}

	public void setDesiredSpeed(double x, double y, double z) {
		desiredSpeed.x = (float) x;
		desiredSpeed.y = (float) y;
		desiredSpeed.z = (float) z;
		MathUtils.round4Decimals(desiredSpeed);
	}

	public void setNameAndID(int pedId) {
		// The name prefix is the last entry of the class string split on ".", joined to the id
		// with an underscore.
		ArrayList<String> names =ParsingUtils.eliminateOneSeparator(this.getClass().toString(), ".");
		this.name = names.get(names.size()-1) + "_" + pedId;
		this.pedId = pedId;
	}
	
	public void setName(String name){
		this.name = name;
	}

	public int getPosCellIndex() {
		return posCellIndex;
	}

	public void setPosCellIndex(int posCellIndex) {
		this.posCellIndex = posCellIndex;
	}
	
	public void walkTP(PedTrajectoryPoint tp) {
		// Double.MAX_VALUE in Vx marks a point with no recorded speed. The speed is then the
		// displacement, so it is computed before the position is overwritten.
		if (tp.getVx() == Double.MAX_VALUE)
			calculateSpeedTP(tp.getX(), tp.getY(), tp.getZ());
		else {
			// Only x and y are copied from the recorded speed; z speed is left as it was.
			speed.x = tp.getVx();
			speed.y = tp.getVy();
		}		
		// Replay is planar: position.z is never changed here.
		position.x = tp.getX();
		position.y = tp.getY();
	}

	public void walkTP(double x, double y, double z) {
		// Speed must be computed before the position is overwritten. For example, position (1, 2)
		// moved to (1.5, 2.2) gives speed (0.5, 0.2).
		calculateSpeedTP(x, y, z);
		position.x = x; position.y = y;
	}
	
	public void calculateSpeedTP(double x, double y, double z) {
		// Speed is the raw displacement for one call and is not divided by any time step; z is
		// ignored.
		speed.x = x - position.x;
		speed.y = y - position.y;		
	}
	
	public void setPedId(int pedId) {
		this.pedId = pedId;
	}

	public Vector3d getAcceleration() {
		return acceleration;
	}

	public void setAcceleration(Vector3d acceleration) {
		// Stores the caller's vector, and rounding acts on that same object.
		this.acceleration = acceleration;
		MathUtils.round4Decimals(this.acceleration);
	}
	
	public void setAcceleration(double x, double y) {
		this.acceleration.x = x; this.acceleration.y = y;
		MathUtils.round4Decimals(this.acceleration);
	}

	/**
	 * @return visualization radius
	 */
	public double getVRadius() {
		return vRadius;
	}
	
	/**
	 * Sets visualization radius
	 * @param d
	 */
	public void setVRadius(double d) {
		vRadius = d;
	}

	public int getShape() {
		return shape;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public NomadLevel getLevel() {
		return level;
	}
	
	public Coordinate getPreviousPosition() {
		return previousPosition;
	}

	public void setPreviousPosition(Coordinate previousPosition) {
		this.previousPosition = previousPosition;
	}
	
	public void setPreviousPosition(double x, double y) {
		// Writes into the existing previousPosition, which must already be set.
		this.previousPosition.x = x;
		this.previousPosition.y = y;
	}
	
	public void setPreviousSpeed(double x, double y) {
		// Writes into the existing previousSpeed, which must already be set; z is untouched.
		this.previousSpeed.x = x;
		this.previousSpeed.y = y;
	}
	
	public Vector3d getPreviousSpeed() {
		return previousSpeed;
	}

	public void setPreviousSpeed(Vector3d previousSpeed) {
		this.previousSpeed = previousSpeed;
	}		
	
	public boolean isRotate() {
		return isRotate;
	}

	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}

	public double getVHeight() {
		return vHeight;
	}

	public void setVHeight(double vHeight) {
		this.vHeight = vHeight;
	}

	public double getHeight() {
		return height;
	}	
	
}
