package nl.tudelft.pedestrians.agents;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.operation.distance.DistanceOp;

import java.io.Serializable;
import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.ColorUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * Computes one integration step of a pedestrian's walking motion from its desired-velocity term,
 * the repulsion of nearby pedestrians and obstacles, and optional noise. It then writes the
 * resulting position and speed back to the pedestrian.
 */
public class WalkingBehavior implements Serializable {


    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 5576412273568530988L;

    /**
     * lower bound for gaps and distances used in the pedestrian repell and physical calculations.
     */
    private static final double MINIMUM_DISTANCE = 1e-5;

    /**
     * Straying (the pull towards the desired velocity) is always on in this overload.
     */
    public void movePedestrian(Pedestrian pedestrian, double timeStep) {
        movePedestrian(pedestrian,timeStep,true);
    }

    /**
     * Pedestrian data is fetched only when agents is non-null, regardless of the pedestrian
     * isolation type. Obstacle data is skipped when the obstacle isolation type is 0.
     */
    public void movePedestrian(ArrayList<NomadAgent>agents,Pedestrian pedestrian, double timeStep, boolean considerStraying){
    	ArrayList<InfluenceAreaReturnPedData> pedestrianData = null;
        ArrayList<InfluenceAreaReturnObsData> obstacleData = null;
        if (agents!=null) 
        	pedestrianData = pedestrian.getLevel().getPositionManager().getPedestriansDataInLevelVicinity(pedestrian,agents);
        switch(pedestrian.getIsolationTypeObs())
		{
			case 0:
			break;
			default:
				obstacleData = pedestrian.getLevel().getPositionManager().getObstaclesDataInVicinity3D(pedestrian);
			break;
		}
        movePedestrian(pedestrian, timeStep, considerStraying, pedestrianData, obstacleData);
    }
    
	

    /**
     * An isolation type of 0 skips the vicinity query, so that influence is left out. Any other
     * value queries the 3D vicinity.
     */
    public void movePedestrian(Pedestrian pedestrian, double timeStep, boolean considerStraying) {
        ArrayList<InfluenceAreaReturnPedData> pedestrianData = null;
        ArrayList<InfluenceAreaReturnObsData> obstacleData = null;
        switch(pedestrian.getIsolationTypePed())
		{
			case 0:
			break;
			default:
				pedestrianData = pedestrian.getLevel().getPositionManager().getPedestriansDataInVicinity_3D(pedestrian);
			break;
		}
        switch(pedestrian.getIsolationTypeObs())
		{
			case 0:
			break;
			default:
				obstacleData = pedestrian.getLevel().getPositionManager().getObstaclesDataInVicinity3D(pedestrian);
			break;
		}
        movePedestrian(pedestrian, timeStep, considerStraying, pedestrianData, obstacleData);
    }

    /**
     * The caller supplies the obstacle data; pedestrian data is still queried according to the
     * isolation type.
     */
    public void movePedestrian(Pedestrian pedestrian, double timeStep, boolean considerStraying,
                               ArrayList<InfluenceAreaReturnObsData> obstacleData) {
        ArrayList<InfluenceAreaReturnPedData> pedestrianData = null;
        switch(pedestrian.getIsolationTypePed())
		{
			case 0:
			break;
			default:
				pedestrianData = pedestrian.getLevel().getPositionManager().getPedestriansDataInVicinity_3D(pedestrian);
			break;
		}
        movePedestrian(pedestrian, timeStep, considerStraying, pedestrianData, obstacleData);
    }

    /**
     * Null or empty neighbour lists simply contribute no repulsion. A step that would end inside
     * an obstacle or outside the walkable envelope is rejected: the pedestrian keeps its position
     * and its speed becomes zero.
     */
    public void movePedestrian(Pedestrian pedestrian,
                               double timeStep,
                               boolean considerStraying,
                               ArrayList<InfluenceAreaReturnPedData> pedestrianData,
                               ArrayList<InfluenceAreaReturnObsData> obstacleData) {
        Coordinate pedestrianPos;
        Vector3d pedestrianSpeed;
        // In parallel mode the step starts from the next-state fields, which changePosition also
        // writes to.
        if (Pedestrian.isParallel) {
        	pedestrianPos = pedestrian.get3DNextPosition();
            pedestrianSpeed = pedestrian.get3DNextSpeed();
        }
        else {
            pedestrianPos = pedestrian.get3DPosition();
            pedestrianSpeed = pedestrian.get3DSpeed();
        }
        Vector3d destinationVector = pedestrian.get3DDesiredSpeed();
        Vector3d acceleration = new Vector3d();
        // The z components start at the position's z; only x and y take part in the length limits
        // and in the next coordinate, which keeps pedestrianPos.z.
        acceleration.z = pedestrianPos.z;
        Vector3d repulsion = new Vector3d();
        repulsion.z = pedestrianPos.z;

        // strayingAcceleration can be switched off by the flag
        if (considerStraying)strayingAccelerationFixedTau(acceleration, pedestrianSpeed, pedestrian.getV0(), destinationVector, pedestrian.getTau());
        if (pedestrianData!=null && !pedestrianData.isEmpty()){
            pedsRepellingPhysicalAcceleration(repulsion, pedestrian, pedestrianSpeed, pedestrianData);
        }
        if (obstacleData!=null && !obstacleData.isEmpty()) {
            repulsion.add(obstacleRepulsionAndPhysical(pedestrian, pedestrianPos, pedestrianSpeed, obstacleData));
        }
        WalkingStateStructure pedestrianNextStateStructure = calculateNextPosition(acceleration, repulsion, pedestrian, obstacleData, timeStep, pedestrianPos, pedestrianSpeed);

        //Base on previous calculation, from here Pedestrian either changes coordinates according to its speed, or changes its 
        //coordinate to its current coordinate and set its speed to zero.
        //This snippet includes checks for collision-free movement
        boolean nextPositionInsideObstacle = false;
        // With null or empty obstacle data no containment test is made.
        if (obstacleData!=null && !obstacleData.isEmpty() &&
        		JTSUtils.isInternal3D(obstacleData, pedestrianNextStateStructure.nextCoordinate)) {
           nextPositionInsideObstacle = true;
        }
        boolean nextPositionOutsideInfra = false;

        // Only x and y are tested, against the envelope of the walkable area. The comparisons are
        // strict, so a point exactly on the boundary is accepted.
        if(pedestrianNextStateStructure.nextCoordinate.x < pedestrian.getLevel().getWalkable().getMinX() ||
           pedestrianNextStateStructure.nextCoordinate.y < pedestrian.getLevel().getWalkable().getMinY() ||
           pedestrianNextStateStructure.nextCoordinate.x > pedestrian.getLevel().getWalkable().getMaxX() ||
           pedestrianNextStateStructure.nextCoordinate.y > pedestrian.getLevel().getWalkable().getMaxY()) {
            nextPositionOutsideInfra = true;
        }

        if (nextPositionInsideObstacle || nextPositionOutsideInfra) {
            // A rejected step falls back to getPosition(), also in parallel mode where the step
            // started from the next position.
            pedestrianNextStateStructure.setNextCoordinate(pedestrian.getPosition());
            pedestrianNextStateStructure.setNextSpeed(new Vector3d());

        }else{
        	pedestrianNextStateStructure.setNextCoordinate(pedestrian.getLevel().makeCoordinate2D(pedestrianNextStateStructure.nextCoordinate));
            pedestrianNextStateStructure.setNextSpeed(pedestrian.getLevel().makeVector2D(pedestrianNextStateStructure.nextSpeed));
        }
        changePosition(pedestrianNextStateStructure);
    }
    
    /**
     * Same step as movePedestrian, with one extra rule: the move is also rejected unless the new
     * speed has a positive xy component along destinationVector.
     */
    public void movePedestrianForward(Pedestrian pedestrian,
            double timeStep,
            boolean considerStraying,
            ArrayList<InfluenceAreaReturnPedData> pedestrianData,
            ArrayList<InfluenceAreaReturnObsData> obstacleData) {
Coordinate pedestrianPos;
Vector3d pedestrianSpeed;
if (Pedestrian.isParallel) {
pedestrianPos = pedestrian.get3DNextPosition();
pedestrianSpeed = pedestrian.get3DNextSpeed();
}
else {
pedestrianPos = pedestrian.get3DPosition();
pedestrianSpeed = pedestrian.get3DSpeed();
}
Vector3d destinationVector = pedestrian.get3DDesiredSpeed();
Vector3d acceleration = new Vector3d();
acceleration.z = pedestrianPos.z;
Vector3d repulsion = new Vector3d();
repulsion.z = pedestrianPos.z;

// strayingAcceleration can be switched off by the flag
if (considerStraying)this.strayingAccelerationFixedTau(acceleration, pedestrianSpeed, pedestrian.getV0(), new Vector3d(destinationVector), pedestrian.getTau());
if (pedestrianData!=null && !pedestrianData.isEmpty()){
  pedsRepellingPhysicalAcceleration(repulsion, pedestrian, pedestrianSpeed, pedestrianData);
}
if (obstacleData!=null && !obstacleData.isEmpty()) {
  repulsion.add(obstacleRepulsionAndPhysical(pedestrian, pedestrianPos, pedestrianSpeed, obstacleData));
}
WalkingStateStructure pedestrianNextStateStructure = calculateNextPosition(acceleration, repulsion, pedestrian, obstacleData, timeStep, pedestrianPos, pedestrianSpeed);

//Base on previous calculation, from here Pedestrian either changes coordinates according to its speed, or changes its 
//coordinate to its current coordinate and set its speed to zero.
//This snippet includes checks for collision-free movement
boolean nextPositionInsideObstacle = false;
if (obstacleData!=null && !obstacleData.isEmpty() &&
JTSUtils.isInternal3D(obstacleData, pedestrianNextStateStructure.nextCoordinate)) {
 nextPositionInsideObstacle = true;
}
boolean nextPositionOutsideInfra = false;

if(pedestrianNextStateStructure.nextCoordinate.x < pedestrian.getLevel().getWalkable().getMinX() ||
 pedestrianNextStateStructure.nextCoordinate.y < pedestrian.getLevel().getWalkable().getMinY() ||
 pedestrianNextStateStructure.nextCoordinate.x > pedestrian.getLevel().getWalkable().getMaxX() ||
 pedestrianNextStateStructure.nextCoordinate.y > pedestrian.getLevel().getWalkable().getMaxY()) {
 nextPositionOutsideInfra = true;
}
// the pedestrian only moves when the next speed points towards the desired direction
boolean isNextDirectionForward = false;
Vector3d pedestrianNextSpeed = pedestrianNextStateStructure.nextSpeed;
// A dot product of exactly zero, e.g. a zero next speed, counts as not forward, and the pedestrian
// stops.
if (GeometryUtils.dotxy(pedestrianNextSpeed, destinationVector) > 0) {
isNextDirectionForward = true;
}
if (nextPositionInsideObstacle || nextPositionOutsideInfra || !isNextDirectionForward) {
 pedestrianNextStateStructure.setNextCoordinate(pedestrian.getPosition());
 pedestrianNextStateStructure.setNextSpeed(new Vector3d());

}else{
pedestrianNextStateStructure.setNextCoordinate(pedestrian.getLevel().makeCoordinate2D(pedestrianNextStateStructure.nextCoordinate));
 pedestrianNextStateStructure.setNextSpeed(pedestrian.getLevel().makeVector2D(pedestrianNextStateStructure.nextSpeed));
}
changePosition(pedestrianNextStateStructure);
}

    /**
     * 2D variant: uses the 2D getters and the 2D containment test, and does not check the walkable
     * envelope.
     */
    public void move2DPedestrian(Pedestrian pedestrian,
                                 double timeStep,
                                 boolean considerStraying,
                                 ArrayList<InfluenceAreaReturnPedData> pedestrianData,
                                 ArrayList<InfluenceAreaReturnObsData> obstacleData) {
        Coordinate pedestrianPos;
        Vector3d pedestrianSpeed;
        if (Pedestrian.isParallel) {
            pedestrianPos = pedestrian.getNextPosition();
            pedestrianSpeed = pedestrian.getNextSpeed();
        }
        else {
            pedestrianPos = pedestrian.getPosition();
            pedestrianSpeed = pedestrian.getSpeed();
        }
        // copy, since the straying acceleration modifies the desired speed vector
        Vector3d destinationVector = new Vector3d(pedestrian.getDesiredSpeed());
        Vector3d acceleration = new Vector3d();
        acceleration.z = pedestrianPos.z;
        Vector3d repulsion = new Vector3d();
        repulsion.z = pedestrianPos.z;

        if (considerStraying)strayingAccelerationFixedTau(acceleration, pedestrianSpeed, pedestrian.getV0(), destinationVector, pedestrian.getTau());
        if (pedestrianData!=null && !pedestrianData.isEmpty()){
            pedsRepellingPhysicalAcceleration(repulsion, pedestrian, pedestrianSpeed, pedestrianData);
        }
        if (obstacleData!=null && !obstacleData.isEmpty()) {
            repulsion.add(obstacleRepulsionAndPhysical(pedestrian, pedestrianPos, pedestrianSpeed, obstacleData));
        }
        WalkingStateStructure pedestrianNextStateStructure = calculateNextPosition(acceleration, repulsion, pedestrian, obstacleData, timeStep, pedestrianPos, pedestrianSpeed);

        //the pedestrian stops when the next position is inside an obstacle
        boolean nextPositionInsideObstacle = false;
        if (obstacleData!=null && !obstacleData.isEmpty() &&
        		JTSUtils.isInternal(obstacleData, pedestrianNextStateStructure.nextCoordinate)) {
           nextPositionInsideObstacle = true;
        }

        if (nextPositionInsideObstacle) {
            pedestrianNextStateStructure.setNextCoordinate(pedestrian.getPosition());
            pedestrianNextStateStructure.setNextSpeed(new Vector3d());

        }else{
        	pedestrianNextStateStructure.setNextCoordinate(pedestrian.getLevel().makeCoordinate2D(pedestrianNextStateStructure.nextCoordinate));
            pedestrianNextStateStructure.setNextSpeed(pedestrian.getLevel().makeVector2D(pedestrianNextStateStructure.nextSpeed));
        }
        changePosition(pedestrianNextStateStructure);
    }

    /**
     * The repulsion on a pedestrian from one other pedestrian and from the walls, by the force
     * rules of a step: the pedestrian repulsion A*exp((r+ro-d)/b) away from the other, or the
     * physical contact force (gamma as kappa, k as k0) when the bodies touch; the repulsion of each
     * wall, decreasing linearly from A over the distance bWall, or the physical contact force when
     * the body reaches the wall. The walls are the outline of the polygon (xPolysCoor, yPolysCoor)
     * and the line through the sides' points (xSidesCoor, ySidesCoor).
     * @return the pedestrian repulsion x and y, then the wall repulsion x and y
     */
    public static double[] getRepulsionComponents(double pedX,
            double pedY,
            double pedVX,
            double pedVY,
            double otherX,
            double otherY,
            double otherVX,
            double otherVY,
            double pedR,
            double otherR,
            double pedV0,
            double bodyWidth,
            double aV,
            double bV,
            double bWall,
            double[] xPolysCoor,
            double[] yPolysCoor,
            double[] xSidesCoor,
            double[] ySidesCoor,
            double gamma,
            double k) {
        Vector3d pedestrianSpeed = new Vector3d(pedVX, pedVY, 0);
        Vector3d pedestrianForce = new Vector3d();
        Vector3d dx = new Vector3d(otherX - pedX, otherY - pedY, 0);
        double distance = GeometryUtils.lengthxy(dx);
        double gap = pedR + otherR - distance;
        // as in the influence area, only the direction of an untouched neighbour is a unit vector
        if (gap < 0) {
            GeometryUtils.normalizexy(dx);
        }
        InfluenceAreaReturnPedData other = new InfluenceAreaReturnPedData(null, new Vector3d(otherVX, otherVY, 0), otherR,
                dx, new Vector3d(), new Vector3d(), distance, gap, false, -1);
        if (other.gpq >= 0) {
            pedestrianPhysical(pedestrianForce, gamma, pedestrianSpeed, k, other);
        } else {
            pedestrianRepell(pedestrianForce, pedR, aV, bV, other);
        }
        Vector3d wallForce = new Vector3d();
        wallRepulsion(wallForce, pedX, pedY, pedestrianSpeed, pedR, aV, bWall, gamma, k, xPolysCoor, yPolysCoor, true);
        wallRepulsion(wallForce, pedX, pedY, pedestrianSpeed, pedR, aV, bWall, gamma, k, xSidesCoor, ySidesCoor, false);
        return new double[] {pedestrianForce.x, pedestrianForce.y, wallForce.x, wallForce.y};
    }

    /**
     * Adds the repulsion of the wall through the points (closed: back to the first point) with
     * the rules of obstacleRepell and obstaclePhysical.
     */
    private static void wallRepulsion(Vector3d currentForce, double pedX, double pedY, Vector3d pedestrianSpeed,
            double radius, double a, double b, double kappa, double k0, double[] xs, double[] ys, boolean closed) {
        if (xs == null || ys == null || xs.length < 2) {
            return;
        }
        Coordinate[] points = new Coordinate[closed ? xs.length + 1 : xs.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Coordinate(xs[i % xs.length], ys[i % xs.length]);
        }
        GeometryFactory factory = new GeometryFactory();
        Coordinate closest = DistanceOp.nearestPoints(factory.createLineString(points),
                factory.createPoint(new Coordinate(pedX, pedY)))[0];
        Vector3d dxo = new Vector3d(closest.x - pedX, closest.y - pedY, 0);
        double gap = radius - GeometryUtils.lengthxy(dxo);
        GeometryUtils.normalizexy(dxo);
        if (gap > 0) {
            Vector3d n = new Vector3d(-dxo.y, dxo.x, 0);
            n.scale(-kappa * gap * GeometryUtils.dotxy(pedestrianSpeed, n));
            dxo.scale(-k0 * gap);
            currentForce.add(n);
        } else {
            double factor = Math.min(1.0, 1 - (-gap - b) / b);
            if (factor <= 0) {
                return;
            }
            dxo.scale(-a * factor);
        }
        currentForce.add(dxo);
    }

    private static void printResults(Vector3d pedestrianSpeed, Vector3d acceleration, Pedestrian pedestrian,
                                     double timeStep) {
        System.out.println(pedestrian.getName());
        System.out.println(pedestrian.getPosition());
        System.out.println(pedestrian.getSpeed());
        System.out.println(pedestrianSpeed);
        System.out.println(acceleration);
        System.out.println("");
    }

    public static void adaptParameters(Pedestrian     pedestrian) {
    }

    /**
     * adds the acceleration towards the desired velocity (relaxed over tau) to currentForce.
     * Note: pedestrianDestination is modified in place.
     */
    public static void strayingAccelerationFixedTau(Vector3d currentForce, 
                                                    Vector3d pedestrianSpeed,
                                                    double pedestrianSD_V_0,
                                                    Vector3d pedestrianDestination,
                                                    double pedestrianTau) {
        // forceToDesired is the caller's vector, not a copy, so the caller's vector ends up
        // holding the result. Example: direction (1,0), v0 1.34, speed (1,0), tau 0.5 gives ((1.34
        // − 1) / 0.5, 0) = (0.68, 0). A tau of 0 makes the components infinite or NaN.
        Vector3d forceToDesired = pedestrianDestination;
        forceToDesired.scale(pedestrianSD_V_0);
        forceToDesired.sub(pedestrianSpeed);
        forceToDesired.scale(1/pedestrianTau);
        currentForce.add(forceToDesired);
    }
    
    /**
     * calculates acceleration due to repelling of other pedestrians (both, 
     * physical and non-physical) and adds it to currentForce.
     */
    public static void pedsRepellingPhysicalAcceleration(Vector3d currentForce, Pedestrian activePedestrian, Vector3d pedestrianSpeed, ArrayList<InfluenceAreaReturnPedData> pedestrianData)
    		{
        // iterate over all pedestrians
        double activePedestrianRadius = activePedestrian.radius;
        double pedestrianA0 = activePedestrian.getA0();
        double pedestrianR0 = activePedestrian.getR0();
        double pedestrianA1 = activePedestrian.getA1();
        double pedestrianR1 = activePedestrian.getR1();
        double pedestrianKappa = activePedestrian.getKappa();
        double pedestrianK0 = activePedestrian.getK0();
        // Each pedestrian's data is consumed once, because the force methods scale its dx and dxt
        // vectors in place.
        for (InfluenceAreaReturnPedData pedData : pedestrianData) {
            // gpq ≥ 0 means the bodies touch or overlap, so a gap of exactly 0 already takes the
            // physical branch.
            if (pedData.gpq >= 0) { //pedestrians shouldn't repell from pedestrians they collide with
                pedestrianPhysical(currentForce, pedestrianKappa, pedestrianSpeed, pedestrianK0, pedData);
            } else {
                pedestrianRepellOpposing(currentForce,activePedestrianRadius,pedestrianA0,pedestrianR0,pedestrianA1,pedestrianR1,pedData);        	
            }
        }
    }

    /**
     * repelling of a pedestrian - adds calculated acceleration to currentForce.
     * </br>- force decays exponentially with distance<br>
     * @param currentForce
     * @param activePedestrianRadius
     * @param pedestrianA0
     * @param pedestrianR0
     * @param pedestrianData pedestrian data of the pedestrian in the vicinity
     */
    public static void pedestrianRepell(Vector3d currentForce,
    								    double activePedestrianRadius,
    								    double pedestrianA0,
    								    double pedestrianR0,
    								    InfluenceAreaReturnPedData pedestrianData) {
        // r is the sum of radii minus the distance, which is negative while the two are apart.
        // Example: radii 0.2 + 0.2, distance 1.0 gives r = −0.6; with R0 0.16, exp(−3.75) ≈ 0.024
        // times A0.
        double r = pedestrianData.pedestrianRadius + activePedestrianRadius - pedestrianData.dpq;
        // dx is scaled in place, so a second call on the same data would compound the scaling. The
        // negative sign pushes against dx.
        pedestrianData.dx.scale(pedestrianA0 * -Math.exp(r/pedestrianR0));
        currentForce.add(pedestrianData.dx);
        
    }
    
    /**
     * opposing repelling of a pedestrian - adds calculated acceleration to currentForce.  
     * </br>- force decays exponentially with distance
     * </br>- opposing movement in front yields stronger repelling
     * @param currentForce
     * @param activePedestrianRadius
     * @param pedestrianA0
     * @param pedestrianR0
     * @param pedestrianA1
     * @param pedestrianR1
     * @param pedestrianData pedestrian data of the pedestrian in the vicinity
     */
    public static void pedestrianRepellOpposing(Vector3d currentForce,
    											double activePedestrianRadius,
    											double pedestrianA0,
    										    double pedestrianR0,
    										    double pedestrianA1,
    										    double pedestrianR1,
    										    InfluenceAreaReturnPedData pedestrianData) {

    	//formula: F = A*exp((r-d)/B)*n with d=distance pedestrian[k]-pedestrian[j]
        double r = pedestrianData.pedestrianRadius + activePedestrianRadius - pedestrianData.dpq;
        pedestrianData.dx.scale(pedestrianA0 * -Math.exp(r/pedestrianR0));
        currentForce.add(pedestrianData.dx);
        
        //calculate opposing force
        if (pedestrianData.front && pedestrianData.vDir < 0.0) {
            // Computed before dxt is normalized, because it uses the original length. The floor
            // keeps the exponent at or below −1e-5. Example: |dxt| 0.5 and dpq 2 give r2 = −1.
            double r2= -Math.max(GeometryUtils.lengthxy(pedestrianData.dxt)*pedestrianData.dpq, MINIMUM_DISTANCE);
            // scale direction vector dxt to length 1 for opposing direction
            GeometryUtils.normalizexy(pedestrianData.dxt);
            pedestrianData.dxt.scale(pedestrianA1 * -Math.exp(r2/pedestrianR1));
            currentForce.add(pedestrianData.dxt);
        }
    }
    
    /**
     * physical interaction of a pedestrian - adds calculated acceleration to currentForce.  
     * </br>- new acceleration direction is orthogonal to current pedestrian direction
     * </br>- acceleration is proportional to current vector distance pedestrian[k]-pedestrian[j]
     * </br>- signum of acceleration depends on where the colliding pedestrian (relative to the current) is heading
     * @param currentForce
     * @param pedestrianKappa
     * @param pedestrianSpeed
     * @param pedestrianK0
     * @param pedesInfluenceAData pedestrian data of the colliding pedestrian
     */
    public static void pedestrianPhysical(Vector3d currentForce,
    									  double pedestrianKappa,
    									  Vector3d pedestrianSpeed,
    									  double pedestrianK0,
								          InfluenceAreaReturnPedData pedesInfluenceAData) {
        
    	//pedesInfluenceAData.gpq contain the gap between the two pedestrian
    	double gpq = Math.max(pedesInfluenceAData.gpq, MINIMUM_DISTANCE);

        // calculate direction which is orthogonal to pedestrian direction
        Vector3d directionOrthogonalPedestrian = new Vector3d();

        //invert and exchange x and y components of dx (then form orthogonal)
        directionOrthogonalPedestrian.set(-pedesInfluenceAData.dx.y, pedesInfluenceAData.dx.x, pedesInfluenceAData.dx.z);
        // scale direction vector by kappa and the relative speed along it
        // and proportional to gpq. it is the acceleration component of the original pedestrian preventing from
        // colliding with another pedestrian
        double factor = pedestrianKappa;
        // The other pedestrian's speed is copied before the subtraction so its data is not
        // altered.
        Vector3d pedestrianExtSpeed = new Vector3d(pedesInfluenceAData.pedestrianSpeed.x,
        		                           pedesInfluenceAData.pedestrianSpeed.y, 
        		                           pedesInfluenceAData.pedestrianSpeed.z); 
        pedestrianExtSpeed.sub(pedestrianSpeed);
        // The tangent (−dx.y, dx.x) is a 90° rotation of dx and is not normalized. Since it enters
        // both the dot product and the vector, this term grows with the square of |dx|, with kappa
        // and with the gap.
        directionOrthogonalPedestrian.scale(factor * GeometryUtils.dotxy(pedestrianExtSpeed, directionOrthogonalPedestrian) * gpq);
        // scale direction vector by field k0
        factor = pedestrianK0;
        // Pushes against dx in proportion to the gap. Because of the floor, even a gap of 0 gives
        // a small push.
        pedesInfluenceAData.dx.scale(-factor * gpq);
        currentForce.add(pedesInfluenceAData.dx);
        currentForce.add(directionOrthogonalPedestrian);
    }

    /**
     * sums the accelerations of a pedestrian due to the obstacles in its vicinity.
     * </br>- physical acceleration when pedestrian and obstacle inter-penetrate
     * </br>- repelling acceleration otherwise
     * @param activePedestrian
     * @param mPos
     * @param velocityOfTheAgent
     * @param obstacleIA obstacle data in the vicinity
     * @return the summed obstacle acceleration
     */
    public static Vector3d obstacleRepulsionAndPhysical(Pedestrian     activePedestrian,
                                                        Coordinate mPos,
                                                        Vector3d     	velocityOfTheAgent,
                                                        ArrayList<InfluenceAreaReturnObsData> obstacleIA)
     {
        Vector3d obstacleRepulsionVector = new Vector3d();
        double mx = mPos.x;
        double my = mPos.y;
        double pedestrianRadius = activePedestrian.getRadius();
        for (InfluenceAreaReturnObsData obstacle : obstacleIA) {
            // Vector from the pedestrian to the obstacle point in the xy plane. The pedestrian's z
            // is ignored.
            Vector3d obstacleDistance =  new Vector3d(obstacle.coordinate.x - mx, obstacle.coordinate.y - my, 0);
            
            double distanceToObstacle = GeometryUtils.lengthxy(obstacleDistance);
            GeometryUtils.normalizexy(obstacleDistance);
            // A positive gap is the penetration depth. Otherwise −gap is the clearance between
            // body edge and obstacle.
            double gap = pedestrianRadius - distanceToObstacle;
            if (gap > 0) {
                //pedestrian and obstacle inter-penetrates
                obstaclePhysical(obstacleRepulsionVector, activePedestrian, velocityOfTheAgent, gap, obstacleDistance, obstacle);
            } else {
                //obstacle detected, but not touched
                obstacleRepell(obstacleRepulsionVector, activePedestrian, -gap, obstacleDistance, obstacle);
            }
        }
        return obstacleRepulsionVector;
    }

    /**
     * repelling acceleration from obstacles - adds calculated acceleration to currentForce.
     * </br>- force decreases linearly with obstacle distance, the factor is limited to 1
     * @param currentForce
     * @param activePedestrian
     * @param obstacleDistance
     * @param dxo (unit vector pedestrian[k] -> obstacle[j])
     * @param obstacleData
     */
    public static void obstacleRepell(Vector3d currentForce,
                                      Pedestrian     activePedestrian,
                                      double         obstacleDistance,
                                      Vector3d         dxo,
                                      InfluenceAreaReturnObsData obstacleData) {
        // Equals 2 − d/D with D the maximum obstacle distance. d ≤ D gives the cap of 1, d = 1.5·D
        // gives 0.5, and d ≥ 2·D gives no force.
        double obstacleEffectFactor = 1-(obstacleDistance - NOMAD.defaults.ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE) / (NOMAD.defaults.ROUTE_CHOICE_MAX_OBSTACLE_DISTANCE);

        if (obstacleEffectFactor >= 1.0){
            obstacleEffectFactor=1.0;
        }
        if(obstacleEffectFactor > 0){
            // dxo is scaled in place and points towards the obstacle, so the negative factor
            // pushes away from it.
            dxo.scale(-(obstacleData.obstacle.getAW()) * obstacleEffectFactor);// for scaling obstacle force by the area of obstacle's influence and compare with the distance of the pedestrian
            currentForce.add(dxo);
        }
    }
    
    /**
     * physical acceleration of a pedestrian against obstacles - adds calculated acceleration to currentForce.
     * </br>- new acceleration direction is orthogonal to current obstacle vector
     * </br>- acceleration is proportional to current vector distance pedestrian-obstacle
     * </br>- signum of acceleration depends on where the obstacle is heading
     * @param currentForce
     * @param activePedestrian
     * @param pedestrianSpeed
     * @param obstacleDistance
     * @param dxo (unit vector pedestrian[k] -> obstacle[j])
     * @param obstacleData
     */
    public static void obstaclePhysical(Vector3d currentForce,
                                        Pedestrian activePedestrian,
                                        Vector3d pedestrianSpeed,
                                        double obstacleDistance,
                                        Vector3d dxo,
                                        InfluenceAreaReturnObsData obstacleData) {
        // calculate direction which is orthogonal to obstacle direction
        Vector3d n = new Vector3d(-dxo.y, dxo.x, dxo.z);
        // and multiply orthogonal direction by the gap
        double factor = -activePedestrian.getKappa()*(obstacleDistance * GeometryUtils.dotxy(pedestrianSpeed, n));
        // calculate acceleration component which is orthogonal to obstacle direction
        n.scale(factor);
        // and compute gap acceleration onto obstacle
        factor = -activePedestrian.getK0() * obstacleDistance;
        // The normal term pushes away from the obstacle in proportion to the penetration depth.
        // The tangential term n opposes the pedestrian's sliding speed along the obstacle.
        dxo.scale(factor);
        currentForce.add(dxo);
        // and add to repulsion acceleration
        currentForce.add(n);
    }

    /**
     * Sums the forces, applies the acceleration and speed limits and integrates one step. Nothing
     * is written to the pedestrian except its colour and acceleration; the state is returned
     * instead.
     */
    public static WalkingStateStructure calculateNextPosition(Vector3d acceleration,
                                                              Vector3d repulsion,
                                                              Pedestrian     	pedestrian,
                                                              ArrayList<InfluenceAreaReturnObsData> obstacleData,
                                                              double         	timeStep,
                                                              Coordinate 		pedestrianPos,
                                                              Vector3d     	pedestrianSpeed)  {
        //Set pedestrian final colour values for next pedestrian action
        Pedestrian.setDynamicColour(pedestrian,acceleration,repulsion);

        acceleration.x += repulsion.x;
        acceleration.y += repulsion.y;

        //this snippet is used where pedestrian has stochastic random noise
        if(Pedestrian.isStochastic) {
            acceleration.x += calculateNoise(timeStep, pedestrian.getNoise());
            acceleration.y += calculateNoise(timeStep, pedestrian.getNoise());
        }
        
        // Limits the xy length to the run-time maximum. Example: maximum 5, acceleration (6,8) of
        // length 10 becomes (3,4).
        if (GeometryUtils.lengthxy(acceleration) > NomadModel.model.simParametersXML.getRunTimePars().getAccelMax()) {
        	 // scaling acceleration to maxConceivedAcceleration
            acceleration.scale(NomadModel.model.simParametersXML.getRunTimePars().getAccelMax() / (GeometryUtils.lengthxy(acceleration)));
        }

        pedestrian.setAcceleration(acceleration);

        // From here acceleration holds the change of velocity over this step (a·dt), not a rate.
        acceleration.scale(timeStep);

        // calculate temporal next velocity (vt) as current speed (v) + acceleration (a) * time interval (dt)
        // v_t+1 = v_t + a_t * dt
        Vector3d nextSpeed = new Vector3d(pedestrianSpeed);
        // Example for the speed cap below: maximum speed 2, next speed (3,4) becomes (1.2,1.6).
        // acceleration is then reset to the velocity change actually applied.
        nextSpeed.add(acceleration);

        // limit velocity to max speed when necessary
        if (GeometryUtils.lengthxy(nextSpeed) > pedestrian.getType().getMaxSpeed()) {
            // scaling speed vector to maxSpeed for this pedestrian
            nextSpeed.scale(pedestrian.getType().getMaxSpeed() / GeometryUtils.lengthxy(nextSpeed));

            // adapt acceleration to still correct movement (and scale by dt)
            acceleration.sub(nextSpeed, pedestrianSpeed);
        }

        // calculate temporal next position (rt)
        // use velocity_t+1 or velocity_t + acceleration * dt as temporal velocity and lag distance (dr = v_t * dt)
        // r_t+1 = r_t + v_t * dt + 0.5 * a_t * dt * dt
        Coordinate next = null;
        // Both parallel branches compute the same thing. isNextSpeed moves with the new speed.
        // Otherwise the step uses v_t plus half the velocity change, which is v·dt + 0.5·a·dt².
        // Example: dt 0.1, v 1, a 2 gives 0.1 + 0.01 = 0.11.
        if (Pedestrian.isParallel) {
        	if(Pedestrian.isNextSpeed) next = new Coordinate(pedestrianPos.x + nextSpeed.x * timeStep, pedestrianPos.y + nextSpeed.y * timeStep, pedestrianPos.z);
        	else next = new Coordinate(pedestrianPos.x + (pedestrianSpeed.x + (0.5 * acceleration.x)) * timeStep, pedestrianPos.y + (pedestrianSpeed.y + (0.5 * acceleration.y)) * timeStep, pedestrianPos.z);
        }else{
        	if(Pedestrian.isNextSpeed) next = new Coordinate(pedestrianPos.x + nextSpeed.x * timeStep, pedestrianPos.y + nextSpeed.y * timeStep, pedestrianPos.z);
        	else next = new Coordinate(pedestrianPos.x + (pedestrianSpeed.x + (0.5 * acceleration.x)) * timeStep, pedestrianPos.y + (pedestrianSpeed.y + (0.5 * acceleration.y)) * timeStep, pedestrianPos.z);
        }

        return new WalkingStateStructure(pedestrian, next, nextSpeed);
    }

    public static void changePosition(WalkingStateStructure walkingStateStructure) {
        Pedestrian pedestrian = walkingStateStructure.pedestrian;
        Coordinate pedestrianPos = walkingStateStructure.nextCoordinate;
        Vector3d pedestrianSpeed = walkingStateStructure.nextSpeed;

        //set pedestrian values for next pedestrian action continuation
        if (Pedestrian.isParallel) {
            // Parallel mode writes only the next-state fields. Serial mode overwrites position and
            // speed directly.
            pedestrian.setNextPosition(pedestrianPos);
            pedestrian.setNextSpeed(pedestrianSpeed);
        } else {
            pedestrian.setPosition(pedestrianPos);
            pedestrian.setSpeed(pedestrianSpeed);
        }
    }
    /**
     * Calculates the random noise added to the acceleration of a pedestrian
     * Used in calculateNextPosition and calculateNextPositionCalibration
     *
     * @param dt        Current integration timestep
     * @param noise     Current noise level of the pedestrian
     * @return Double representing the random noise added to the acceleration of a pedestrian
     */
    protected static double calculateNoise(double dt, double noise) {
        //Time calibration
        final double seedChange = NomadModel.model.simTime.getTimeStepSeconds() / dt;

        // seedChange is the ratio of the model time step to dt. At 1 the polynomial is 0.0056 −
        // 0.1147 + 1.1091 = 1.0, so the standard deviation equals noise; at 2 it is about 0.90. x
        // and y get independent draws.
        return NomadRandom.nextDoubleNormal(0, noise*(0.0056*Math.pow(seedChange, 2)-0.1147*seedChange+1.1091));
    }

    /**
     * tau is reset first, so the reduction below applies to the reset value and does not compound
     * across calls.
     */
    protected static void checkImpatience(Pedestrian pedestrian) {
        pedestrian.resetTau();
        // Only a pedestrian below 90 % of v0 becomes impatient. The ratio uses the default v0.
        // Example: speed 0.6 and default v0 1.2 halve tau, and a smaller tau strengthens the
        // straying term.
        if (GeometryUtils.lengthxy(pedestrian.getSpeed()) < 0.9 * pedestrian.getV0()){
            double impatience = GeometryUtils.lengthxy(pedestrian.getSpeed()) / pedestrian.getV0Default();
            // A standing pedestrian gets tau 0.01 directly. A tau of 0.01 or less is left
            // unchanged.
            if (impatience == 0)
                pedestrian.setTau(PedestrianType.MIN_TAU);
            else if (pedestrian.getTau()>PedestrianType.MIN_TAU)
                pedestrian.setTau(pedestrian.getTau() * impatience);
        }
    }
	
	
	/**
     * Calculates the next position and speed of a pedestrian from the given acceleration and repulsion
     * and applies them to the pedestrian.
     * Adds random noise to the movement for stochastic pedestrians
     * Handles colour of the pedestrian
     *
     * @param acceleration                  Acceleration of the pedestrian
     * @param repulsion                     Repulsion acting on the pedestrian
     * @param pedestrian                    Pedestrian being moved
     * @param obstacleData                  Obstacle data in the vicinity
     * @param timeStep                      Current integration timestep
     */
    public static void calculateNextPositionCalibration(Vector3d acceleration,	
            													Vector3d repulsion,
            													Pedestrian pedestrian,
            													ArrayList<InfluenceAreaReturnObsData> obstacleData,
            													double timeStep)
            {

        //Set pedestrian final colour values for next pedestrian action
        if (Pedestrian.isDynamicColour()) {
            // Colour indices other than 5, 6 and 8 leave the colour unchanged. Each ratio is
            // capped at 1.
            switch (Pedestrian.getPedestrianColourIndex()) {
                case 5: {
                    double accMax = GeometryUtils.lengthxy(repulsion) / NomadModel.model.simParametersXML.getRunTimePars().getAccelMax();
                    if (accMax > 1.0)
                        accMax = 1.0;
                    pedestrian.setColour(ColorUtils.getGreenYellowRedColour_255(accMax));
                    break;
                }
                case 6: {
                    double velMax = GeometryUtils.lengthxy(pedestrian.getSpeed()) / PedestrianType.getPedsMaxSpeed();
                    if (velMax > 1.0)
                        velMax = 1.0;
                    pedestrian.setColour(ColorUtils.getRedYellowGreenColour_255(velMax));
                    break;
                }
                case 8: {
                    double accelMax= GeometryUtils.lengthxy(acceleration) / NomadModel.model.simParametersXML.getRunTimePars().getAccelMax();
                    if(accelMax>1.0)accelMax=1.0;
                    pedestrian.setColour(ColorUtils.getGreenYellowRedColour_255(accelMax));
                    break;
                }
            }
        }

        acceleration.x += repulsion.x;
        acceleration.y += repulsion.y;

        //this snippet is used where pedestrian has stochastic random noise
        if(Pedestrian.isStochastic) {
            acceleration.x += calculateNoise(timeStep, pedestrian.getNoise());
            acceleration.y += calculateNoise(timeStep, pedestrian.getNoise());
        }

        // The acceleration and speed limits, and the obstacle and bounds checks below, apply only
        // when isLimited is set.
        if (Pedestrian.isLimited && (GeometryUtils.lengthxy(acceleration) > NomadModel.model.simParametersXML.getRunTimePars().getAccelMax())) {
        	 // scaling acceleration to maxConceivedAcceleration
            acceleration.scale(NomadModel.model.simParametersXML.getRunTimePars().getAccelMax() / GeometryUtils.lengthxy(acceleration));
        }

        // calculate temporal next velocity (vt) as current speed (v) + acceleration (a) * time interval (dt)
        // v_t+1 = v_t + a_t * dt
        Vector3d nextSpeed;
        // The velocity is copied so that adding the step does not alter the pedestrian's stored
        // speed.
        if (Pedestrian.isParallel)
        	nextSpeed = new Vector3d(pedestrian.getNextSpeed().x, pedestrian.getNextSpeed().y, pedestrian.getNextSpeed().z);
        else
        	nextSpeed = new Vector3d(pedestrian.getSpeed().x, pedestrian.getSpeed().y, pedestrian.getSpeed().z);

        pedestrian.setAcceleration(acceleration);

        // As in calculateNextPosition, acceleration now holds a·dt.
        acceleration.scale(timeStep);

        //Adding the acceleration to the velocity of the pedestrian
        nextSpeed.add(acceleration);

        // limit velocity to max speed when necessary
        if (Pedestrian.isLimited && (GeometryUtils.lengthxy(nextSpeed) > pedestrian.getType().getMaxSpeed())) {
            // scaling speed vector to maxSpeed for this pedestrian
            nextSpeed.scale(pedestrian.getType().getMaxSpeed() / GeometryUtils.lengthxy(nextSpeed));

            // adapt acceleration to still correct movement (and scale by dt)
            acceleration.sub(nextSpeed, pedestrian.getSpeed());
        }

        // calculate temporal next position (rt)
        // use velocity_t+1 or velocity_t + acceleration * dt as temporal velocity and lag distance (dr = v_t * dt)
        // r_t+1 = r_t + v_t * dt + 0.5 * a_t * dt * dt
        Coordinate nextCoord = null;
        // The parallel branch reads the next-state position and speed; the serial branch reads the
        // current ones.
        if (Pedestrian.isParallel) {
        	if (Pedestrian.isNextSpeed) nextCoord = new Coordinate(pedestrian.getNextPosition().x + nextSpeed.x * timeStep, pedestrian.getNextPosition().y + nextSpeed.y * timeStep, pedestrian.getNextPosition().z);
        	else nextCoord = new Coordinate(pedestrian.getNextPosition().x + (pedestrian.getNextSpeed().x + (0.5 * acceleration.x)) * timeStep, 
        			pedestrian.getNextPosition().y + (pedestrian.getNextSpeed().y + (0.5 * acceleration.y)) * timeStep,pedestrian.getNextPosition().z);
        }
        else{
        	if (Pedestrian.isNextSpeed) nextCoord = new Coordinate(pedestrian.getPosition().x + nextSpeed.x * timeStep, pedestrian.getPosition().y + nextSpeed.y * timeStep, pedestrian.getPosition().z);
        	else nextCoord = new Coordinate(pedestrian.getPosition().x + (pedestrian.getSpeed().x + (0.5 * acceleration.x)) * timeStep, 
        			pedestrian.getPosition().y + (pedestrian.getSpeed().y + (0.5 * acceleration.y)) * timeStep, pedestrian.getPosition().z);
        }

        if (Pedestrian.isLimited) {
        	// true while the next position is not inside an obstacle
        	boolean outsideObstacle = true;

        	// Null or empty obstacle data skips the containment test and accepts the point.
        	if (obstacleData != null && !obstacleData.isEmpty() && JTSUtils.isInternal(obstacleData, nextCoord)) {
                outsideObstacle = false;
            }

        	// Bounds come from the whole infrastructure envelope with strict comparisons, so a
        	// point exactly on a bound is rejected.
        	if ((nextCoord.x > NomadModel.model.infrastructureXML.getMinX()) &&
        			(nextCoord.y > NomadModel.model.infrastructureXML.getMinY()) &&
        			(nextCoord.x < NomadModel.model.infrastructureXML.getMaxX()) &&
        			(nextCoord.y < NomadModel.model.infrastructureXML.getMaxY()) &&
        			outsideObstacle
        			) {
                if (Pedestrian.isParallel) {
                    pedestrian.setNextPosition(nextCoord);
                    pedestrian.setNextSpeed(nextSpeed);
                }
                else {
                    pedestrian.setPosition(nextCoord);
                    pedestrian.setSpeed(nextSpeed);
                }
            }else {
                // A rejected step keeps the old position and zeroes only the speed.
                System.out.println("pedestrian: "+pedestrian.getPedId()+" forced to stop");
                if (Pedestrian.isParallel)pedestrian.setNextSpeed(new Vector3d());// force pedestrian to stop
                else pedestrian.setSpeed(new Vector3d());// force pedestrian to stop
            }

        } else {
            if (Pedestrian.isParallel) {
                pedestrian.setNextPosition(nextCoord);
                pedestrian.setNextSpeed(nextSpeed);
            }else {
                pedestrian.setPosition(nextCoord);
                pedestrian.setSpeed(nextSpeed);
            }
        }

    }
}
