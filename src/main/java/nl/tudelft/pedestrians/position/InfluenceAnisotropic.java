package nl.tudelft.pedestrians.position;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Anisotropic influence area: a neighbour counts if it overlaps pedi, or if it is visible and its
 * weighted distance dpq lies within pedi's front or back extent. The shared fields dx, dxn and dxt
 * carry state from each search loop into setPedestriansData, so calls on one instance must not
 * overlap.
 */
public final class InfluenceAnisotropic extends NomadInfluenceArea {

    private static final long serialVersionUID = 1284024937843891575L;
    // distance components
    private Vector3d dx = new Vector3d();       // distance between edges
    /**
     * Signed: positive when pedj lies ahead of pedi's walking direction, negative when behind.
     */
    private double dxAlongEp;                   // distance along e_p between edges
    private Vector3d dxn = new Vector3d();      // normal component of dx ? to e_p
    private Vector3d dxt = new Vector3d();      // tangential component of dx ? to e_p
    private double dpq;
    private boolean front; // if true = front influence area, false = back influence area
    /**
     * Projection of pedj's speed on pedi's unit walking direction; negative when pedj walks
     * towards pedi.
     */
    private double vDir; // speed of pedj projected on the direction of pedi

    private boolean isPrecise = true;

    public InfluenceAnisotropic() {
        isPrecise = true;
    }

    /**
     * For the given NomadPedestrian, goes through the neighbours. Checks for each one of them if there is visibility between
     * the 2 of them (no infrastructure objects between them) and calculates to what extent these neighbours gimp the path (return data).
     *
     * @param pedi NomadPedestrian
     * @param pedJ NomadPedestrians to look for neighbours in.
     * @param objects infrastructure objects that may block the view between pedestrians
     * @return For each of the neighbours found, all information relevant in calculating their effect on the movement of the given
     * pedestrian.
     */
    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_3D(Pedestrian pedi, ArrayList<NomadAgent> pedJ,
            ArrayList<InfrastructureObject> objects) {
        double pedi_radius = pedi.getRadius();
        ArrayList<InfluenceAreaReturnPedData> output = new ArrayList<InfluenceAreaReturnPedData>();
        // load data of pedi
        double pedi_ief = pedi.getIef();
        double pedi_ieb = pedi.getIeb();
        Coordinate pedi_pos = pedi.get3DPosition();
        double pedi_x = pedi_pos.x;
        double pedi_y = pedi_pos.y;

        Vector3d pedi_spd = pedi.get3DSpeed();
        double pedi_spdx = pedi_spd.x;
        double pedi_spdy = pedi_spd.y;

        double pedi_c0min = pedi.getC0min();
        double pedi_c0plus = pedi.getC0plus();
        int pedi_id = pedi.getPedId();
        double pedi_at = pedi.getAT();

        double maxDist = getMaxDistance(pedi_ief, pedi_ieb, pedi_radius);

        // for each ped, check what region its in, given e_pi (pedi's direction)            
        for (NomadAgent pedj : pedJ) {
            // don't check own id
            if (pedj.getPedId() == pedi_id) {
                // A pedestrian never influences itself.
                continue;
            }

            // init all
            dx = new Vector3d();      // distance between edges
            // Each neighbour gets its own vectors because the same objects are handed to its
            // output entry; dx.z stays 0 from the constructor.
            dxn = new Vector3d();     // normal component of dx ? to e_p
            dxt = new Vector3d();     // tangential component of dx ? to e_p

            // get position & velocity of Pedestrian j
            Coordinate pedj_pos = pedj.get3DPosition();
            double pedj_x = pedj_pos.x;
            double pedj_y = pedj_pos.y;

            Vector3d pedj_spd = pedj.get3DSpeed();
            double pedj_spdx = pedj_spd.x;
            double pedj_spdy = pedj_spd.y;

            // get radius of Pedestrian j
            double pedj_radius = pedj.getRadius();

            // vector pointing from ep to epj, vector l denoted as dx
            dx.x = pedj_x - pedi_x;
            dx.y = pedj_y - pedi_y;

            // search radius of 3D agents is determined by distance to the center of the agent,
            // not their actual extends.
            if (Math.abs(dx.x) > (maxDist + pedj_radius) || Math.abs(dx.y) > (maxDist + pedj_radius)) {
                // Cheap square test on each axis before any real distance is worked out. The box
                // is loose: with maxDist + radius = 4, an offset of (3, 3) passes although the
                // centre distance is about 4.24; setPedestriansData decides exactly.
                continue;
            }

            // set data that is the same for a 2D and 3D pedestrian
            setPedestriansData(pedi_x, pedi_y, pedi_spdx, pedi_spdy, pedi_radius, pedi_ieb, pedi_ief, pedi_at, pedi_c0min, pedi_c0plus,
                    pedj_x, pedj_y, pedj_spdx, pedj_spdy, pedj_radius, objects, pedj, output);
        }
        return output;
    }

    /**
     * Half-width of the search box: the larger extent plus pedi's radius, e.g. ief 5, ieb 1,
     * radius 0.2 gives 5.2.
     */
    private double getMaxDistance(double pedi_ief, double pedi_ieb, double pedi_radius) {
        return Math.max(pedi_ief, pedi_ieb) + pedi_radius; // max behind influence is max infleunce anisotropic
    }

    /**
     * For a given Nomad Pedestrian, goes through the given neighbours. Checks for each one of them if there is visibility between
     * the 2 of them (no infrastructure objects between them) and if it lies within the influence area. If these conditions are met,
     * adds the neighbour to the return data.
     *
     * @param pedi NomadPedestrian
     * @param pedsX x positions of the neighbours
     * @param pedsY y positions of the neighbours
     * @param pedsSpeedX x speeds of the neighbours
     * @param pedsSpeedY y speeds of the neighbours
     * @param pedsRadius radii of the neighbours
     * @param objects infrastructure objects that may block the view between pedestrians
     * @return For each of the neighbours found, all information relevant in calculating their effect on the movement of the given
     * pedestrian.
     */
    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_2D(Pedestrian pedi, double[] pedsX, double[] pedsY,
            double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects) {
        // Same search as the 3D variant, but on the 2D position and speed and on parallel arrays.
        // There is no id check, so the arrays should not hold pedi itself. All arrays must have at
        // least pedsX.length entries.
        double pedi_radius = pedi.getRadius();
        ArrayList<InfluenceAreaReturnPedData> output = new ArrayList<InfluenceAreaReturnPedData>();
        // load data of pedi
        double pedi_ief = pedi.getIef();
        double pedi_ieb = pedi.getIeb();
        Coordinate pedi_pos = pedi.getPosition();
        double pedi_x = pedi_pos.x;
        double pedi_y = pedi_pos.y;

        Vector3d pedi_spd = pedi.getSpeed();
        double pedi_spdx = pedi_spd.x;
        double pedi_spdy = pedi_spd.y;

        double pedi_c0min = pedi.getC0min();
        double pedi_c0plus = pedi.getC0plus();
        double pedi_at = pedi.getAT();

        double maxDist = getMaxDistance(pedi_ief, pedi_ieb, pedi_radius);
        // for each ped, check what region its in, given e_pi (pedi's direction)            
        for (int i = 0; i < pedsX.length; i++) {
            // init all
            dx = new Vector3d();      // distance between edges
            dxn = new Vector3d();     // normal component of dx ? to e_p
            dxt = new Vector3d();     // tangential component of dx ? to e_p

            // vector pointing from ep to epj, vector l denoted as dx
            dx.x = pedsX[i] - pedi_x;
            dx.y = pedsY[i] - pedi_y;
            // set z to zero because 2D pedestrians have no third vector componenr
            dx.z = 0;

            // vector pointing from ep to epj, vector l denoted as dx
            dx.x = pedsX[i] - pedi_x;
            dx.y = pedsY[i] - pedi_y;

            // search radius of 3D agents is determined by distance to the center of the agent,
            // not their actual extends.
            if (Math.abs(dx.x) > (maxDist + pedsRadius[i]) || Math.abs(dx.y) > (maxDist + pedsRadius[i])) {
                continue;
            }

            // set data that is the same for a 2D and 3D pedestrian
            setPedestriansData(pedi_x, pedi_y, pedi_spdx, pedi_spdy, pedi_radius, pedi_ieb, pedi_ief, pedi_at, pedi_c0min, pedi_c0plus,
                    pedsX[i], pedsY[i], pedsSpeedX[i], pedsSpeedY[i], pedsRadius[i], objects, null, output);
        }
        return output;
    }

    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInVicinity(double pedi_x, double pedi_y, double pedi_spdx, double pedi_spdy, double pedi_radius, double pedi_ieb, double pedi_ief, double pedi_at, double pedi_c0min, double pedi_c0plus, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects) {
        // Same as the 2D search, with pedi passed as plain values instead of a Pedestrian.
        ArrayList<InfluenceAreaReturnPedData> output = new ArrayList<InfluenceAreaReturnPedData>();

        double maxDist = getMaxDistance(pedi_ief, pedi_ieb, pedi_radius);
        // for each ped, check what region its in, given e_pi (pedi's direction)            
        for (int i = 0; i < pedsX.length; i++) {
            // init all
            dx = new Vector3d();      // distance between edges
            dxn = new Vector3d();     // normal component of dx ? to e_p
            dxt = new Vector3d();     // tangential component of dx ? to e_p

            // vector pointing from ep to epj, vector l denoted as dx
            dx.x = pedsX[i] - pedi_x;
            dx.y = pedsY[i] - pedi_y;
            // set z to zero because 2D pedestrians have no third vector componenr
            dx.z = 0;

            // vector pointing from ep to epj, vector l denoted as dx
            dx.x = pedsX[i] - pedi_x;
            dx.y = pedsY[i] - pedi_y;

            // search radius of 3D agents is determined by distance to the center of the agent,
            // not their actual extends.
            if (Math.abs(dx.x) > (maxDist + pedsRadius[i]) || Math.abs(dx.y) > (maxDist + pedsRadius[i])) {
                continue;
            }

            // set data that is the same for a 2D and 3D pedestrian
            setPedestriansData(pedi_x, pedi_y, pedi_spdx, pedi_spdy, pedi_radius, pedi_ieb, pedi_ief, pedi_at, pedi_c0min, pedi_c0plus,
                    pedsX[i], pedsY[i], pedsSpeedX[i], pedsSpeedY[i], pedsRadius[i], objects, null, output);
        }
        return output;
    }

    /**
     * Precondition: the field dx already holds pedj minus pedi, and dxn and dxt are fresh vectors.
     * pedj may be null on the array-based paths. Adds at most one entry to output.
     */
    public void setPedestriansData(double pedi_x,
            double pedi_y,
            double pedi_spdx,
            double pedi_spdy,
            double pedi_radius,
            double pedi_ieb,
            double pedi_ief,
            double pedi_at,
            double pedi_c0min,
            double pedi_c0plus,
            double pedj_x,
            double pedj_y,
            double pedj_spdx,
            double pedj_spdy,
            double pedj_radius,
            ArrayList<InfrastructureObject> objects,
            NomadAgent pedj,
            ArrayList<InfluenceAreaReturnPedData> output) {

        Vector3d pedj_spd = new Vector3d(pedj_spdx, pedj_spdy, 0d);

        // determine gap between  peds 
        double l = GeometryUtils.lengthxy(dx);      // denoted as l
        // Positive or zero means the bodies touch or overlap; e.g. radii 0.2 and 0.25 at a centre
        // distance of 0.3 give a gap of 0.15.
        double gap = (pedi_radius + pedj_radius) - l;

        if (gap < 0) {
            // length of  component of dx along e_pi
            // vector pointing from ep to epj, vector l denoted as dx
            // second vector pointing along direction of the influence area
            dxn.x = pedi_spdx;
            // dxn first holds pedi's walking direction, made into a unit vector, and later becomes
            // the along-direction part of dx.
            dxn.y = pedi_spdy;
            // normalize, this vector should always be direction vector
            GeometryUtils.normalizexy(dxn);

            // denoted as a
            dxAlongEp = GeometryUtils.dotxy(dx, dxn);

            vDir = GeometryUtils.dotxy(pedj_spd, dxn);

            // Correct for predicted movement of another agent j
            if (dxAlongEp > 0
                    && l - pedi_radius - pedj_radius > 0) {
                // Anticipation for neighbours ahead: the relative position after pedi_at time
                // units, both moving at their current speed. Example: i at 0 with speed 1, j at 2
                // with speed -1, pedi_at 0.5 gives a predicted offset of 1.
                Vector3d distToFuture = new Vector3d();
                distToFuture.x = pedj_x + (pedj_spdx * pedi_at) - pedi_x - (pedi_spdx * pedi_at);
                distToFuture.y = pedj_y + (pedj_spdy * pedi_at) - pedi_y - (pedi_spdy * pedi_at);

                // predicted distance to j along the direction of i after the anticipation time
                double dist_j = GeometryUtils.dotxy(distToFuture, dxn);
                // Only used while j is still predicted to be ahead; otherwise the current offset
                // is kept.
                if (dist_j > 0) {
                    dxAlongEp = dist_j;
                    dx.x = distToFuture.x;
                    dx.y = distToFuture.y;
                }
            }

            // multiply normal ep vector with the size of tangen
            dxn.scale(dxAlongEp);

            // vector dxt is the vector dx corrected for dxn
            dxt.x = dx.x;
            dxt.y = dx.y;
            dxt.sub(dxn);
            double influenceExtend;

            // determine if predestrian is in front or behind the pedestrian
            if (dxAlongEp < 0) {
                // pedestrian j is behind pedestrian i, dpq will be behind influence area
                // p denotes point dx along ep of pedestrian i, q is vectormark for pedestrian j
                dpq = Math.sqrt(pedi_c0min * GeometryUtils.lengthSquaredxy(dxn) + GeometryUtils.lengthSquaredxy(dxt));

                influenceExtend = pedi_ieb;
                front = false;
            } else {
                // pedJ is in front of pedestrian i, front area does apply
                dpq = Math.sqrt(pedi_c0plus * GeometryUtils.lengthSquaredxy(dxn) + GeometryUtils.lengthSquaredxy(dxt));
                influenceExtend = pedi_ief;
                front = true;
            }

            // get normalized vector of dx from pedi to pedj
            GeometryUtils.normalizexy(dx);
            // false if there is an object between the two peds, true if none
            boolean visible = false;
            // With isPrecise false no separated neighbour is ever added.
            if (isPrecise && !JTSUtils.intersects3D(objects, new Coordinate(pedi_x, pedi_y), new Coordinate(pedj_x, pedj_y))) {
                visible = true;
            }

            // Both the weighted distance and an unobstructed line of sight are needed.
            if (dpq <= influenceExtend && visible) {
                // store the vector that has shown to be influential
                output.add(new InfluenceAreaReturnPedData(pedj, pedj_spd, pedj_radius, dx, dxn, dxt, dpq, gap, front, this.vDir));
            }
        } else {
            // store the vector that has shown to be influential
            // if the pedestrians overlap, distance does not matter
            output.add(new InfluenceAreaReturnPedData(pedj, pedj_spd, pedj_radius, dx, dxn, dxt, dpq, gap, front, this.vDir));
        }
    }
}
