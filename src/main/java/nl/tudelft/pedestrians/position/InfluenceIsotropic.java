package nl.tudelft.pedestrians.position;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.utils.GeometryUtils;

/**
 * Circular influence area: a neighbour counts when its centre distance is below the type's maximum
 * extent. Obstacles are not checked for visibility, front is always false and vDir is -1.
 */
public class InfluenceIsotropic extends NomadInfluenceArea {

    private static final long serialVersionUID = 2299758959208227421L;
    // distance components
    private Vector3d dx = new Vector3d();       // distance between edges
    private double dxAlongEp;                   // distance along e_p between edges
    private Vector3d dxn = new Vector3d();      // normal component of dx ? to e_p
    private Vector3d dxt = new Vector3d();      // tangential component of dx ? to e_p
    private double dpq; // distance between agents

    /**
     * For the given NomadPedestrian, goes through the neighbours and adds those within the maximum influence extension of the
     * pedestrian type to the return data.
     *
     * @param pedi NomadPedestrian
     * @param pedJ NomadPedestrians to look for neighbours in.
     * @param objects infrastructure objects
     * @return For each of the neighbours found, all information relevant in calculating their effect on the movement of the given
     * pedestrian.
     */
    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_3D(Pedestrian pedi, ArrayList<NomadAgent> pedJ, ArrayList<InfrastructureObject> objects) {
        ArrayList<InfluenceAreaReturnPedData> output = new ArrayList<InfluenceAreaReturnPedData>();
        // for each ped, put in right data structure
        for (NomadAgent pedj : pedJ) {

            // fill i depending on the closeness of the neighbour
            // don't count yourself
            if (!(pedj.getPedId() == pedi.getPedId())) {
                // vector pointing from ep to epj, vector l denoted as dx
                dx = new Vector3d();
                // Uses the 2D position, not get3DPosition; dx.z stays 0.
                dx.x = pedj.getPosition().x - pedi.getPosition().x;
                dx.y = pedj.getPosition().y - pedi.getPosition().y;

                // Centre distance, radii not subtracted; the range test below is strict.
                dpq = GeometryUtils.lengthxy(dx);

                // determine gap between  peds 
                double gap = (pedi.getRadius() + pedj.getRadius()) - GeometryUtils.lengthxy(dx);

                // check if the distance is within range
                if (dpq < pedi.getType().getInfAreaMaxExtPed()) {
                    // init all

                    dxn = new Vector3d();     // normal component of dx ? to e_p
                    // New vectors per neighbour because these objects are handed to the output
                    // entry.
                    dxt = new Vector3d();     // tangential component of dx ? to e_p

                    // length of component of dx along e_pi

                    // second vector pointing along direction of the influence area
                    dxn.x = pedi.getSpeed().x;
                    dxn.y = pedi.getSpeed().y;
                    // normalize, this vector should always be direction vector
                    GeometryUtils.normalizexy(dxn);

                    // denoted as a
                    dxAlongEp = GeometryUtils.dotxy(dx, dxn);

                    // multiply normal ep vector with the size of tangen
                    dxn.scale(dxAlongEp);

                    // restore vector dx in its basis form
                    // (without subtracting the normal e_p component)
                    dxt.x = dx.x;
                    dxt.y = dx.y;

                    // vector dxt is the vector dx corrected for dxn
                    dxt.sub(dxn);

                    output.add(new InfluenceAreaReturnPedData(pedj, pedj.getSpeed(), pedj.getRadius(), dx, dxn, dxt, dpq, gap, false, -1));
                }
            }
        }
        return output;
    }

    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInVicinity(double pedi_x, double pedi_y, double pedi_spdx, double pedi_spdy, double pedi_radius, double pedi_ieb, double pedi_ief, double pedi_at, double pedi_c0min, double pedi_c0plus, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects) {
        // Always null; callers must check for it.
        return null;
    }

    @Override
    public ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_2D(Pedestrian pedi, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects) {
        // Always null; callers must check for it.
        return null;
    }
}
