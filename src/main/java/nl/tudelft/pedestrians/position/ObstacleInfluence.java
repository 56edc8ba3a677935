package nl.tudelft.pedestrians.position;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.PedestrianType;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadObstacle;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Static obstacle filters. Each keeps only obstacles whose isRepel is true and stores one closest
 * point per kept obstacle.
 */
public class ObstacleInfluence {

    public static ArrayList<InfluenceAreaReturnObsData> getClosestCoordinates3D(Pedestrian pedestrian, ArrayList<InfrastructureObject> objects) {
        Coordinate coor = pedestrian.get3DPosition();
        ArrayList<InfluenceAreaReturnObsData> obsDataReturn = new ArrayList<InfluenceAreaReturnObsData>();
        double pedRadius = pedestrian.getRadius(); // for accounting for pedestrian size, subtract from this
        double infInfluenceExtensionObs = pedestrian.getType().getInfAreaMaxExtObs(); // for accounting for pedestrian its influence area
        // for each repelling obstacle, keep its closest point if within range
        for (InfrastructureObject obsJ : objects) {
            // Every element must be a NomadObstacle; any other InfrastructureObject throws
            // ClassCastException here.
            if (((NomadObstacle) obsJ).isRepel() == true) {
                // first get the closest point 
                Coordinate closestPoint = JTSUtils.getClosestPoint(obsJ.getCoordinates3D(), coor);
                // Coordinate.distance in JTS measures in x and y only, so z is ignored even for 3D
                // coordinates.
                double distance = closestPoint.distance(coor);
                // Measured from the body edge, bound inclusive. Example: radius 0.25, extent 0.5,
                // a point 0.7 away is kept since 0.45 <= 0.5.
                if (distance - pedRadius <= infInfluenceExtensionObs) {
                    obsDataReturn.add(new InfluenceAreaReturnObsData((NomadObstacle) obsJ, closestPoint));
                }
            }
        }
        return obsDataReturn;
    }

    /**
     * Point variant: no radius is subtracted and the default extent replaces the type's extent.
     */
    public static ArrayList<InfluenceAreaReturnObsData> getClosestCoordinates3D(Coordinate coordinate, ArrayList<InfrastructureObject> objects) {
        ArrayList<InfluenceAreaReturnObsData> obsDataReturn = new ArrayList<InfluenceAreaReturnObsData>();
        double infInfluenceExtensionObs = NOMAD.defaults.INFLUENCE_AREA_MAX_EXTENT_OBS; // for accounting for pedestrian its influence area
        // for each repelling obstacle, keep its closest point if within range
        for (InfrastructureObject obsJ : objects) {
            if (((NomadObstacle) obsJ).isRepel() == true) {
                // first get the closest point 
                Coordinate closestPoint = JTSUtils.getClosestPoint(obsJ.getCoordinates3D(), coordinate);
                double distance = closestPoint.distance(coordinate);
                if (distance <= infInfluenceExtensionObs) {
                    obsDataReturn.add(new InfluenceAreaReturnObsData((NomadObstacle) obsJ, closestPoint));
                }
            }
        }
        return obsDataReturn;
    }

    /**
     * Same as the point variant, but on the obstacle's 2D coordinates.
     */
    public static ArrayList<InfluenceAreaReturnObsData> getClosestCoordinates(Coordinate coordinate, ArrayList<InfrastructureObject> objects) {
        ArrayList<InfluenceAreaReturnObsData> obsDataReturn = new ArrayList<InfluenceAreaReturnObsData>();
        double infInfluenceExtensionObs = NOMAD.defaults.INFLUENCE_AREA_MAX_EXTENT_OBS; // for accounting for pedestrian its influence area
        // for each repelling obstacle, keep its closest point if within range
        for (InfrastructureObject obsJ : objects) {
            if (((NomadObstacle) obsJ).isRepel() == true) {
                // first get the closest point 
                Coordinate closestPoint = JTSUtils.getClosestPoint(obsJ.getCoordinates(), coordinate);
                double distance = closestPoint.distance(coordinate);
                if (distance <= infInfluenceExtensionObs) {
                    obsDataReturn.add(new InfluenceAreaReturnObsData((NomadObstacle) obsJ, closestPoint));
                }
            }
        }
        return obsDataReturn;
    }

    /**
     * Ignores the type; always the global default.
     */
    public static double getMaxExtension(PedestrianType type) {
        return NOMAD.defaults.INFLUENCE_AREA_MAX_EXTENT_OBS;
    }

}
