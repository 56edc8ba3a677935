package nl.tudelft.pedestrians.position;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;

/**
 * An interface to interact with a specific implementation of a NomadPositionManager, class representing the positionManager which
 * manages the spatial positioning of a NOMADAgent and INFRASTRUCTURE
 *
 */
public interface NomadPositionManager {

    /**
     * Strategy used to filter neighbours into influence data.
     */
    NomadInfluenceArea getInfluenceArea();

    GridPositionCell[] getCells();

    void updateCurrentCellAndWalkable(Pedestrian p);

    void initCurrentCellAndWalkable(Pedestrian p);

    /**
     * Determines the cell of the walker.
     *
     * @param walker whose cell needs to be determined
     * @return cell of the walker
     */
    GridPositionCell initCurrentCell(NomadAgent walker);

    /**
     * Looks at each of the destination lists, and if the given coordinate lies within one of the destinations, adds this destination
     * to the output.
     *
     * @param coordinate
     * @return
     */
    ArrayList<NomadDestination> getDestinationsThatCover(Coordinate coordinate);

    void setupNewSimulation();

    void initLoaded();

    /**
     * This method looks for the grid cell the walker is in, and removes it from that cell
     *
     * @param walker
     * @return
     */
    boolean removePedestrian(NomadAgent walker);

    /**
     * Adds the walker to the cell it currently occupies (position stil needs to be set as this methods looks at the position of the walker)
     *
     * @param walker whose coordinates need to be determind an
     * @return
     */
    boolean addPedestrian(NomadAgent walker);

    /**
     * The Level variants take the same pedestrian data as NomadInfluenceArea's searches, but
     * without the obstacle list.
     */
    ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInVicinity_3D(Pedestrian walker);

    ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(Pedestrian walker, ArrayList<NomadAgent> neighbours);

    /**
     * pedi is described only by plain values and no id, so nothing here can tell it apart from the
     * entries of the arrays.
     */
    ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(double pedi_x,
            double pedi_y,
            double pedi_spdx,
            double pedi_spdy,
            double pedi_radius,
            double pedi_ieb,
            double pedi_ief,
            double pedi_at,
            double pedi_c0min,
            double pedi_c0plus,
            double[] pedsX,
            double[] pedsY,
            double[] pedsSpeedX,
            double[] pedsSpeedY,
            double[] pedsRadius);

    ArrayList<InfluenceAreaReturnPedData> getPedestriansDataInLevelVicinity(Pedestrian walker, double[] pedsX, double[] pedsY, double[] pedsSpeedX, double[] pedsSpeedY, double[] pedsRadius);

    /**
     * One variant works from a walker, the other from a bare point.
     */
    ArrayList<InfluenceAreaReturnObsData> getObstaclesDataInVicinity3D(Pedestrian walker);

    ArrayList<InfluenceAreaReturnObsData> getObstaclesDataInVicinity3D(double x, double y, double z);

    /**
     * Returns all those pedestrians in the cell, and those occupying cells adajacent to it *.
     *
     * @param index
     * @return
     */
    ArrayList<NomadAgent> getPedestrians(int index);

    void initialiseOriginsCellLists();

    /**
     * Takes a NomadAgent, while getClosestObsDistance needs a Pedestrian.
     */
    double getClosestPedDistance(NomadAgent walker);

    double getClosestObsDistance(Pedestrian walker);

    /**
     * Finds the cell object the given coor
     *
     * @param coordinate
     * @return the cell with the coord
     */
    GridPositionCell getCell(Coordinate coordinate);

    /**
     * Finds the cell object at x,y
     *
     * @param x
     * @param y
     * @return the cell with the coord
     */
    GridPositionCell getCell(double x, double y);

    /**
     * Finds the cell object with the column on the x-axis and row on the y-axis
     *
     * @param column
     * @param row
     * @return the cell with the coord
     */
    GridPositionCell getCell(int column, int row);

    /**
     * Finds the cell object (in the grid) with the given index (row * numberOfColumns + column)
     *
     * @param cellIndex
     * @return
     */
    GridPositionCell getCell(int cellIndex);

    /**
     * Returns the level that the walker is on, looking at the position of the walker.
     *
     * @param walker
     * @return
     */
    NomadLevel getLevel(Pedestrian walker);

    ArrayList<Integer> getKeysOnGeometry(Geometry geometry);

    /**
     * Coordinate and x,y variants of the cell index calculation.
     */
    int calculateCellIndex(Coordinate coordinate);

    int calculateCellIndex(double x, double y);

}
