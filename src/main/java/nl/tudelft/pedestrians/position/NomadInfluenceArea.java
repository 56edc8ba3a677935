package nl.tudelft.pedestrians.position;

import java.io.Serializable;
import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;

/**
 * Strategy for deciding which neighbours influence a pedestrian. The 2D search returns null unless
 * a subclass overrides it.
 */
public abstract class NomadInfluenceArea implements Serializable {

    private static final long serialVersionUID = 1652356408042507964L;

    /**
     * For the given NomadPedestrian, goes through the neighbours and calculates to what extent these neighbours gimp the path
     * (return data).
     *
     * @param pedi NomadPedestrian
     * @param pedJ NomadPedestrians to look for neighbours in.
     * @param objects infrastructure objects
     * @return For each of the neighbours found, all information relevant in calculating their effect on the movement of the given
     * pedestrian.
     */
    public abstract ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_3D(Pedestrian pedi, ArrayList<NomadAgent> pedJ, ArrayList<InfrastructureObject> objects);

    /**
     * -1 unless overridden, so callers must not treat the result as a distance.
     */
    public double getMax_Extend_Front(PedestrianType pedType) {
        return -1;
    }

    /**
     * -1 unless overridden.
     */
    public double getMax_Extend_Back(PedestrianType pedType) {
        return -1;
    }

    /**
     * -1 unless overridden.
     */
    public double getMax_Extension(PedestrianType pedType) {
        return -1;
    }

    public abstract ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInVicinity(double pedi_x, double pedi_y, double pedi_spdx, double pedi_spdy, double pedi_radius, double pedi_ieb, double pedi_ief, double pedi_at, double pedi_c0min, double pedi_c0plus, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects);

    /**
     * Null unless overridden, so callers must handle a null list.
     */
    public ArrayList<InfluenceAreaReturnPedData> getPedInLevelVicinity_2D(Pedestrian pedi, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius, ArrayList<InfrastructureObject> objects) {
        return null;
    }
}
