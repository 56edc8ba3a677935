/*
 * Models an inclined walkable surface between two horizontal levels as a flat local grid whose x
 * axis runs up the slope from the lower edge (x = 0) and whose y axis runs along that edge. The
 * constructor reads the 3D corners and level names, and makeOrigin fixes the edges, origin,
 * rotation, inclination and orientation case that every 2D/3D transform uses. After initialise
 * resolves the adjacent levels, connectPositionCells must precede connectRouteCells, whose
 * switch-direction step dereferences the four border strips the position pass creates.
 * updateWalkingDirections then records per destination whether the route climbs, which the
 * desired-direction getters read.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.position.GridPositionCell;
import nl.tudelft.pedestrians.position.GridPositionManager;
import nl.tudelft.pedestrians.routes.GridRouteChoice;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

/*
 * Inclined level (stair or ramp) connecting a lower and an upper level.
 *
 * Obstacles are those representing the walls, or handrails or any other "non-walkable" object inside this level.
 */

public class LevelInclined extends NomadLevel implements NomadConnector {
    private static final long serialVersionUID = -1228741176546985428L;
    /**
     * Depth, in local x metres, of each switch strip built along the lower and upper edges, both
     * on this grid and on the adjacent level's grid; getCellDisplacement also divides it by the
     * route-cell length.
     */
    protected final static double CONNECTOR_BORDER_LENGTH = 0.3; // length in metres [0.3]
    /**
     * Offset subtracted from the upper edge's other-level strip in connectUpperPositionCells; at
     * 0.0 both of its components are zero, so that strip starts exactly at the mapped edge.
     */
    protected final static double CONNECTOR_BORDER_MARGIN = 0.0;
    // Vector Up & Down are in XY plane
    public final static Vector3f VECTOR_UP = new Vector3f(1, 0, 0);

    /**
     * Local x pointing back toward the lower edge at x = 0; VECTOR_UP is its opposite. Both are
     * shared static instances, so mutating a returned reference changes them for every level.
     */
    public final static Vector3f VECTOR_DOWN = new Vector3f(-1, 0, 0);

    /**
     * Global 3D form of VECTOR_UP, built in initialiseLocalCoordinateSystem by tilting it to the
     * slope and rotating it into place, then normalised.
     */
    private Vector3f vectorUp3D;

    /**
     * Global 3D form of VECTOR_DOWN, built the same way.
     */
    private Vector3f vectorDown3D;

    /**
     * Slope angle in radians set by makeOrigin; it stays null until then and every transform below
     * unboxes it, so none of them may run first.
     */
    protected Double inclinationAngle;

    // Levels objects
    protected NomadLevel levelLower = null;

    /**
     * Adjacent levels resolved by setLevels from levelsNames; the one with the higher elevation
     * becomes levelUpper.
     */
    protected NomadLevel levelUpper = null;

    // names from xml file
    protected ArrayList<String> levelsNames = new ArrayList<String>();

    /**
     * Names of obstacles that setInclinedObstacles looks up and places in this level; empty unless
     * setObstaclesNames fills it.
     */
    protected ArrayList<String> obstaclesNames = new ArrayList<String>();

    // Local Coordinate System
    protected Coordinate[] lineLower;

    /**
     * 3D line halfway between the lower and upper edges, joining midpoints of their same-side
     * endpoints; the switch strips and updateWalkingDirections both use it. lineLower above holds
     * the origin vertex and the neighbour makeOrigin pairs with it.
     */
    protected Coordinate[] lineMiddle;

    /**
     * The two 3D vertices lying strictly above the lowest height, in polygon order, as returned by
     * makeUpperLine.
     */
    protected Coordinate[] lineUpper;

    // Orientation
    private int orientationCase;

    /*
     * switch walkables
     */
    protected SwitchWalkable thisBorderWalkableLower;

    /**
     * Four switch strips filled by connectLowerPositionCells and connectUpperPositionCells:
     * thisBorder fields live in this level's position grid, otherBorder fields in the adjacent
     * level's grid, and Lower/Upper name the edge they sit on. They stay null until
     * connectPositionCells runs.
     */
    protected SwitchWalkable thisBorderWalkableUpper;

    protected SwitchWalkable otherBorderWalkableLower;

    protected SwitchWalkable otherBorderWalkableUpper;

    /**
     * One flag per destination index, true when routing toward that destination climbs the slope;
     * null until updateWalkingDirections builds it.
     */
    private ArrayList<Boolean> isUpDestinations;

    // Instance methods
    // Constructor
    public LevelInclined(String name, ArrayList<String> systemParametersNames, String parentName,
                         ArrayList<String> systemAlternativesNames, int currentAlternative) {
        super(name, systemParametersNames, parentName, systemAlternativesNames, currentAlternative);

        // read level coordinates and generate position grids
        this.coordinates3D = ReadNm6Parameters.readCoordinates("coordinates_List",
            new ArrayList<Coordinate>(), systemAlternativesNames, systemParametersNames, name, parentName);
        // Runs immediately after the corners are read because the origin, angles and edge lines it
        // sets are needed by every 2D/3D conversion, including the makeCoordinates2D calls it
        // makes itself.
        initialiseLocalCoordinateSystem(this.coordinates3D);

        // Expected to name the two adjacent horizontal levels; setLevels reads entries 0 and 1, so
        // fewer than two names throws IndexOutOfBoundsException during initialise.
        ArrayList<String> prelevelsNames =
            ReadNm6Parameters.readStringList("levels_List", new ArrayList<String>(0), systemAlternativesNames,
                systemParametersNames, name, parentName);

        // Stored as read; nothing here checks that exactly two names were given.
        this.setLevelsNames(prelevelsNames);
    }

    // used only for level instances conversions
    public LevelInclined(String name, ArrayList<Coordinate> preCoordinates,
                         ArrayList<String> stringList, int[] intList, int levelid) {
        // makeOrigin is not called here, so lineLower, lineUpper, lineMiddle and inclinationAngle
        // stay unset for such an instance unless assigned elsewhere.
        super(name, preCoordinates, stringList, intList, levelid);
    }

    /**
     * Places the named obstacles in this level and resolves which adjacent level is lower and
     * which upper before handing over to the superclass initialisation with the same index.
     */
    @Override
    public void initialise(int index) {

        setInclinedObstacles();
        this.setLevels();

        super.initialise(index);
    }

    /**
     * Routines for connecting levels
     */

    public void connectRouteCells() {
        // Lower edge links to levelLower and upper edge to levelUpper, both passed as local 2D
        // endpoints; switch directions are set last because they need the border strips that
        // connectPositionCells creates.
        connectLowerRouteCells(makeCoordinates2D(lineLower), levelLower);
        connectUpperRouteCells(makeCoordinates2D(lineUpper), levelUpper);
        setSwitchDirections();
    }

    /**
     * isEscalator is true only when the runtime class is exactly LevelEscalator; equals on the
     * class object, unlike instanceof, gives false for any subclass of it. All four strips receive
     * the same middle line in this level's local 2D frame.
     */
    private void setSwitchDirections() {
        boolean isEscalator = false;
        if (this.getClass().equals(LevelEscalator.class)) {
            isEscalator = true;
        }
        // Local copy in this level's 2D frame; it shadows the field of the same name, so the
        // stored 3D line is left as it is.
        Coordinate[] lineMiddle = this.makeCoordinates2D(this.lineMiddle);
        this.thisBorderWalkableLower.setSwitchDirections(this, isEscalator, lineMiddle);
        this.thisBorderWalkableUpper.setSwitchDirections(this, isEscalator, lineMiddle);
        this.otherBorderWalkableLower.setSwitchDirections(this, isEscalator, lineMiddle);
        this.otherBorderWalkableUpper.setSwitchDirections(this, isEscalator, lineMiddle);
    }

    /**
     * Links the position grids along both edges and creates the four switch strips; must run
     * before connectRouteCells.
     */
    public void connectPositionCells() {
        connectLowerPositionCells(makeCoordinates2D(lineLower), levelLower);
        connectUpperPositionCells(makeCoordinates2D(lineUpper), levelUpper);
    }

    /**
     * For each position cell this grid has along the lower edge, the point at local x = 0 and the
     * cell's y is lifted to 3D and dropped into the other level's frame to find the matching cell
     * there. Matched pairs become mutual connectors and share vicinity cells and obstacles across
     * the edge. Afterwards two strips are built: one on this grid covering x from 0 to
     * CONNECTOR_BORDER_LENGTH, and one on the other grid beside the mapped edge.
     */
    private void connectLowerPositionCells(Coordinate[] preLineString,
                                                                                      NomadLevel level) {

        GridPositionManager tempPositionManager = (GridPositionManager) this.positionManager;
        GridPositionManager tempPositionManager2 =
            (GridPositionManager) level.getPositionManager();

        // Keys of this grid's position cells crossed by the lower edge, given as a line in this
        // level's local frame.
        ArrayList<Integer> cellsKeys2 = tempPositionManager.getKeysOnGeometry(JTSUtils
            .createJTSLineString(preLineString));

        Iterator<Integer> cellsKeysItr = cellsKeys2.iterator();
        while (cellsKeysItr.hasNext()) {
            int cellKey = cellsKeysItr.next();
            // Index 1 is the grid y index; x is fixed at 0 below because every cell handled here
            // lies on the lower edge.
            int[] gridIndexes = tempPositionManager.getCellCoordinateN(cellKey);
            int gridYIndex = gridIndexes[1];
            GridPositionCell tempCell1 = tempPositionManager.getCell(cellKey);
            double xPosition1 = 0;
            // The cell's y index converted to a coordinate by the grid; only this value, not the x
            // index, locates the lookup point.
            double yPosition1 = tempPositionManager.convertCoordinateN(gridYIndex);

            // gets the cells from the other level position grids which is at the
            // coordinate above the current level
            Coordinate position3D = makeCoordinate3D(new Coordinate(xPosition1, yPosition1, 0));
            // Same physical point expressed in the adjacent level's local frame, via the shared 3D
            // position.
            Coordinate position2D = level.makeCoordinate2D(position3D);
            // Gets the next level cells
            int index = tempPositionManager2.getKey(position2D);

            // A negative key means the mapped point has no cell in the other grid, so that edge
            // cell stays unlinked and the loop moves on.
            if (index >= 0) {
                GridPositionCell tempCell2 = tempPositionManager2.getCell(index);

                // Sharing is symmetric: this cell takes the other cell's vicinity list and
                // obstacles, both cells record each other as connectors, and the loop below gives
                // every cell in the other cell's vicinity this cell's vicinity list and obstacles.
                tempCell1.updatePedVicinityConnectorsCellsList(tempCell2
                    .getPedVicinityLevelCellsList());
                tempCell1.addObstaclesForRoutesInVicinity(tempCell2.getObstacles());
                tempCell1.updateConnectorsCellsList(tempCell2);
                tempCell2.updateConnectorsCellsList(tempCell1);

                for (GridPositionCell currentTempCell2 : tempCell2.getPedVicinityLevelCellsList()) {
                    currentTempCell2.updatePedVicinityConnectorsCellsList(tempCell1
                        .getPedVicinityLevelCellsList());
                    currentTempCell2.addObstaclesForRoutesInVicinity(tempCell1.getObstacles());
                }
            }
        }

        ArrayList<Coordinate> roiPointsLower = new ArrayList<Coordinate>(4);
        ArrayList<Coordinate> roiPointsUpper = new ArrayList<Coordinate>(4);

        // Edge length in this level's frame; the strip covers local y from 0 to this length,
        // starting at the origin that makeOrigin placed on a lower-edge endpoint.
        double lineLength = GeometryUtils.distance2D(preLineString[0], preLineString[1]);

        double xPosition = 0; // first in X

        double yPosition = 0; // first in Y

        // For an edge of 2.4 m the corners are (0, 0), (0.3, 0), (0.3, 2.4) and (0, 2.4), a strip
        // 0.3 m deep running along the whole edge.
        Coordinate p1Lower = new Coordinate(xPosition, yPosition, 0);
        Coordinate p2Lower = new Coordinate(xPosition + CONNECTOR_BORDER_LENGTH, yPosition, 0);
        Coordinate p3Lower = new Coordinate(xPosition + CONNECTOR_BORDER_LENGTH, lineLength, 0);

        Coordinate p4Lower = new Coordinate(xPosition, lineLength, 0);

        roiPointsLower.add(p1Lower);
        roiPointsLower.add(p2Lower);
        roiPointsLower.add(p3Lower);
        roiPointsLower.add(p4Lower);

        // Creates the connector for this this level
        SwitchWalkable infrastructureborderThis =
            new SwitchWalkable(roiPointsLower, level.name, this.walkable.colour);
        // The strip on this grid carries the adjacent level's name and this walkable's colour,
        // hands pedestrians to that level and points down the slope; it is inserted into this
        // grid's cells under the NomadConnector type and kept for setSwitchDirections.
        infrastructureborderThis.setNextLevel(level);
        infrastructureborderThis.setLevel(this);
        infrastructureborderThis.setSwitchDirection(VECTOR_DOWN);
        infrastructureborderThis.initialise(0);
        tempPositionManager.insertInfrastructureInCells(infrastructureborderThis,
            NomadConnector.class);

        this.thisBorderWalkableLower = infrastructureborderThis;

        /**
         * Creates the connector for the other level
         */
        double localRotationAngle = rotationAngle - level.getRotationAngle();
        double shiftXComponent = (CONNECTOR_BORDER_LENGTH) * Math.cos(localRotationAngle);
        double shiftYComponent = (CONNECTOR_BORDER_LENGTH) * Math.sin(localRotationAngle);

        // Reset to zero so the subtractions below leave only the shift; the mapped edge itself is
        // unchanged.
        xPosition = 0;
        yPosition = 0;

        // Origin in this LocalCoordiante, equivalent in other local Coordinate

        Coordinate p1 = new Coordinate(0, 0, 0);
        Coordinate p1_3D = this.makeCoordinate3D(p1);
        Coordinate op1_3D = level.makeCoordinate2D(p1_3D);
        op1_3D.x = op1_3D.x - xPosition + shiftXComponent;
        op1_3D.y = op1_3D.y - yPosition + shiftYComponent;

        // Corners of the other-level strip: the mapped local origin and the mapped far end of the
        // edge, each moved by the shift, followed by the same two points without the shift, giving
        // a 0.3 m-deep quadrilateral with the mapped edge as one side.
        roiPointsUpper.add(op1_3D);

        Coordinate p2 = new Coordinate(0, lineLength, 0);
        Coordinate p2_3D = this.makeCoordinate3D(p2);
        Coordinate op2_3D = level.makeCoordinate2D(p2_3D);
        op2_3D.x = op2_3D.x - xPosition + shiftXComponent;
        op2_3D.y = op2_3D.y - yPosition + shiftYComponent;

        roiPointsUpper.add(op2_3D);

        // Removing the shift again returns exactly to the mapped edge point, closing the rectangle
        // in reverse order.
        Coordinate op3_3D =
            new Coordinate(op2_3D.x - shiftXComponent, op2_3D.y - shiftYComponent, 0);
        roiPointsUpper.add(op3_3D);

        Coordinate op4_3D =
            new Coordinate(op1_3D.x - shiftXComponent, op1_3D.y - shiftYComponent, 0);
        roiPointsUpper.add(op4_3D);

        // Mirror of the strip above for the adjacent grid: named after this level, coloured like
        // the adjacent walkable, handing pedestrians back to this level and pointing up the slope.
        SwitchWalkable infrastructureborderOther =
            new SwitchWalkable(roiPointsUpper, this.name, level.walkable.colour);

        infrastructureborderOther.setNextLevel(this);
        infrastructureborderOther.setLevel(level);
        infrastructureborderOther.setSwitchDirection(VECTOR_UP);
        infrastructureborderOther.initialise(0);
        tempPositionManager2.insertInfrastructureInCells(infrastructureborderOther,
            NomadConnector.class);

        // Kept so setSwitchDirections can reach the adjacent grid's lower-edge strip.
        this.otherBorderWalkableLower = infrastructureborderOther;

    }

    /**
     * Same linking as for the lower edge, but at the upper edge, whose local x is getMaxLength().
     * Here this grid's strip runs from maxLength − CONNECTOR_BORDER_LENGTH to maxLength and points
     * up, while the adjacent grid's strip lies between the mapped edge and that edge moved back by
     * the shift and points down.
     */
    private void connectUpperPositionCells(Coordinate[] preLineString,
                                                                                      NomadLevel level) {

        GridPositionManager tempPositionManager = (GridPositionManager) this.positionManager;
        GridPositionManager tempPositionManager2 =
            (GridPositionManager) level.getPositionManager();
        // Keys of this grid's position cells crossed by the upper edge in local coordinates.
        ArrayList<Integer> cellKeys = tempPositionManager.getKeysOnGeometry(JTSUtils
            .createJTSLineString(preLineString));

        Iterator<Integer> cellsKeyIt = cellKeys.iterator();

        // Used as the local x of the upper edge, both for the lookup point and for the strip
        // corners.
        double maxLength = this.getMaxLength();

        while (cellsKeyIt.hasNext()) {
            int cellKey = cellsKeyIt.next();
            GridPositionCell tempCell1 = tempPositionManager.getCell(cellKey);

            // y of the cell, as in the lower-edge pass; x is taken as maxLength instead of 0.
            double yPosition1 =
                tempPositionManager.convertCoordinateN(tempPositionManager.getCellCoordinateN(
                    cellKey)[1]);

            // gets the cells from the other level position grids which is at the coordinate
            // above the current level
            Coordinate position2D =
                level.makeCoordinate2D(makeCoordinate3D(new Coordinate(maxLength, yPosition1, 0)));
            int index = tempPositionManager2.getKey(position2D);

            // Unmatched cells are skipped as at the lower edge, and matched ones share connectors,
            // vicinity lists and obstacles the same way.
            if (index >= 0) {
                GridPositionCell tempCell2 = tempPositionManager2.getCell(index);
                tempCell1.updatePedVicinityConnectorsCellsList(tempCell2
                    .getPedVicinityLevelCellsList());
                tempCell1.addObstaclesForRoutesInVicinity(tempCell2.getObstacles());
                tempCell1.updateConnectorsCellsList(tempCell2);
                tempCell2.updateConnectorsCellsList(tempCell1);

                for (GridPositionCell currentTempCell2 : tempCell2.getPedVicinityLevelCellsList()) {
                    currentTempCell2.updatePedVicinityConnectorsCellsList(tempCell1
                        .getPedVicinityLevelCellsList());
                    currentTempCell2.addObstaclesForRoutesInVicinity(tempCell1.getObstacles());
                }
            }
        }

        ArrayList<Coordinate> roiPointsLower = new ArrayList<Coordinate>(4);

        // Upper Level
        ArrayList<Coordinate> roiPointsUpper = new ArrayList<Coordinate>(4);

        double lineLength = GeometryUtils.distance2D(preLineString[0], preLineString[1]);

        double xPosition = maxLength; // last in X

        double yPosition = 0; // first in Y

        // With maxLength 4.0 and an edge 2.4 m long the corners are (4, 0), (3.7, 0), (3.7, 2.4)
        // and (4, 2.4), the last 0.3 m of the slope.
        Coordinate p1Lower = new Coordinate(xPosition, yPosition, 0);
        Coordinate p2Lower = new Coordinate(xPosition - CONNECTOR_BORDER_LENGTH, yPosition, 0);
        Coordinate p3Lower = new Coordinate(xPosition - CONNECTOR_BORDER_LENGTH, lineLength, 0);

        Coordinate p4Lower = new Coordinate(xPosition, lineLength, 0);

        roiPointsLower.add(p1Lower);
        roiPointsLower.add(p2Lower);
        roiPointsLower.add(p3Lower);
        roiPointsLower.add(p4Lower);

        // Creates the connector for this level
        SwitchWalkable infrastructureborderThis =
            new SwitchWalkable(roiPointsLower, level.name, this.walkable.colour);
        // Handing over to the upper level happens in the up direction, the reverse of the
        // lower-edge strip.
        infrastructureborderThis.setNextLevel(level);
        infrastructureborderThis.setLevel(this);
        infrastructureborderThis.setSwitchDirection(VECTOR_UP);
        infrastructureborderThis.initialise(0);
        tempPositionManager.insertInfrastructureInCells(infrastructureborderThis,
            NomadConnector.class);
        // Kept for setSwitchDirections.
        this.thisBorderWalkableUpper = infrastructureborderThis;

        // Upper Level
        double localRotationAngle = rotationAngle - level.getRotationAngle();
        // Same shift vector as at the lower edge, from the rotation difference between the two
        // levels.
        double shiftXComponent = (CONNECTOR_BORDER_LENGTH) * Math.cos(localRotationAngle);
        double shiftYComponent = (CONNECTOR_BORDER_LENGTH) * Math.sin(localRotationAngle);

        // Origin in this LocalCoordiante, equivalent in other local Coordinates
        xPosition =
            CONNECTOR_BORDER_MARGIN * Math.cos(localRotationAngle);
        // CONNECTOR_BORDER_MARGIN is 0.0, so both margin components are zero and only the shift
        // moves the corners below.
        yPosition = CONNECTOR_BORDER_MARGIN * Math.sin(localRotationAngle);

        Coordinate p1 = new Coordinate(maxLength, 0, 0);
        Coordinate p1_3D = this.makeCoordinate3D(p1);
        Coordinate op1_3D = level.makeCoordinate2D(p1_3D);
        // Here the shift is subtracted, so the first two corners sit 0.3 m back along the slope
        // direction from the mapped upper edge, and the last two add it back onto the edge.
        op1_3D.x = op1_3D.x - xPosition - shiftXComponent;
        op1_3D.y = op1_3D.y - yPosition - shiftYComponent;
        roiPointsUpper.add(op1_3D);

        Coordinate p2 = new Coordinate(maxLength, lineLength, 0);
        Coordinate p2_3D = this.makeCoordinate3D(p2);
        Coordinate op2_3D = level.makeCoordinate2D(p2_3D);
        op2_3D.x = op2_3D.x - xPosition - shiftXComponent;
        op2_3D.y = op2_3D.y - yPosition - shiftYComponent;
        roiPointsUpper.add(op2_3D);

        // Adding the shift back lands on the mapped upper edge, closing the rectangle.
        Coordinate op3_3D =
            new Coordinate(op2_3D.x + shiftXComponent, op2_3D.y + shiftYComponent, 0);
        roiPointsUpper.add(op3_3D);

        Coordinate op4_3D =
            new Coordinate(op1_3D.x + shiftXComponent, op1_3D.y + shiftYComponent, 0);
        roiPointsUpper.add(op4_3D);

        SwitchWalkable infrastructureborderOther =
            new SwitchWalkable(roiPointsUpper, this.name, level.walkable.colour);
        infrastructureborderOther.setNextLevel(this);
        infrastructureborderOther.setLevel(level);
        // Pedestrians entering from the upper level are handed onto the slope heading down.
        infrastructureborderOther.setSwitchDirection(VECTOR_DOWN);
        infrastructureborderOther.initialise(0);
        tempPositionManager2.insertInfrastructureInCells(infrastructureborderOther,
            NomadConnector.class);

        this.otherBorderWalkableUpper = infrastructureborderOther;
    }

    /**
     * Links route-choice cells along the lower edge to the lower level's route grid. For each edge
     * cell a point built from x index + 1 and y index + 0.5 is mapped into the other frame; if a
     * cell is found there, both cells join the connector lists, and each of the four direction
     * lists on both grids (forward and backward in x and y) gets exactly one index plus the route
     * choice it belongs to, keeping index and route-choice lists aligned by position.
     */
    protected void connectLowerRouteCells(Coordinate[] preLineString, NomadLevel level) {

        GridRouteChoice tempRouteChoice = (GridRouteChoice) this.routeChoice;
        GridRouteChoice tempRouteChoice2 = (GridRouteChoice) level.getRouteChoice();

        ArrayList<Integer> cellKeys = tempRouteChoice.getKeysOnGeometry(JTSUtils
            .createJTSLineString(preLineString));

        // getRelativeCase returns a value from 1 to 8; it picks which direction list on the other
        // grid points back into this slope.
        int otherLevelOrientationCase = this.getRelativeCase(level.rotationAngle);

        Iterator<Integer> cellsKeyIt = cellKeys.iterator();
        while (cellsKeyIt.hasNext()) {
            int cellKey = cellsKeyIt.next();

            int[] gridIndexes = tempRouteChoice.getCellCoordinateN(cellKey);
            int gridXIndex = gridIndexes[0];
            int gridYIndex = gridIndexes[1];

            getCellDisplacement(this.routeChoice.getCellsLength());

            // current
            double xPosition1 = tempRouteChoice.convertCoordinateN(gridXIndex + 1);
            double yPosition1 = tempRouteChoice.convertCoordinateN(gridYIndex + 0.5);

            // gets the cells from the other level route grid which is at the
            // coordinate above the current level
            Coordinate position2D =
                level.makeCoordinate2D(makeCoordinate3D(new Coordinate(xPosition1, yPosition1, 0)));

            // A negative key means no matching route cell on the other level, so nothing is added
            // for this edge cell.
            int indexOfOtherLevelCell = tempRouteChoice2.getKey(position2D);
            if (indexOfOtherLevelCell >= 0) {
                int[] gridIndexes2 = tempRouteChoice2.getCellCoordinateN(indexOfOtherLevelCell);
                int gridXIndex2 = gridIndexes2[0];
                int gridYIndex2 = gridIndexes2[1];

                // Both cells are recorded as vertical connectors in their own grids before the
                // direction lists are filled.
                tempRouteChoice.getVConnectorIndexes().add(cellKey);
                tempRouteChoice2.getVConnectorIndexes().add(indexOfOtherLevelCell);
                // Forward x on this grid goes up the slope: it takes the x + 1 neighbour when that
                // index is inside the grid and present, otherwise the cell itself, so the list
                // still gains one entry.
                int southNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex + 1, gridYIndex);
                if (gridXIndex + 1 < (tempRouteChoice.getGridXSize())
                    && (tempRouteChoice.getCellsStructure().containKey(southNeigh))) {
                    tempRouteChoice.getVfxConnectorIndexes().add(southNeigh);
                }
                else {
                    tempRouteChoice.getVfxConnectorIndexes().add(cellKey); // south neighbour
                }
                tempRouteChoice.getVfxConnectorRouteChoices().add(tempRouteChoice);
                // Backward x on this grid leads off the lower edge into the matched cell of the
                // lower level, so its route choice is the other grid's.
                tempRouteChoice.getVbxConnectorIndexes().add(indexOfOtherLevelCell); // north
                                                                                     // neighbour
                tempRouteChoice.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                // The y + 1 and y − 1 neighbours fill forward and backward y with the same
                // fallback to the cell itself; the explicit range checks reject indexes beyond the
                // grid's y size or below 0.
                int eastNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex, gridYIndex + 1);
                if ((gridYIndex + 1) < tempRouteChoice.getGridYSize()
                    && (tempRouteChoice.getCellsStructure().containKey(eastNeigh))) {
                    tempRouteChoice.getVfyConnectorIndexes().add(eastNeigh);
                }
                else {
                    tempRouteChoice.getVfyConnectorIndexes().add(cellKey); // east neighbour
                }
                tempRouteChoice.getVfyConnectorRouteChoices().add(tempRouteChoice);
                int westNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex, gridYIndex - 1);
                if ((gridYIndex - 1) >= 0 && (tempRouteChoice.getCellsStructure()
                    .containKey(westNeigh))) {

                    tempRouteChoice.getVbyConnectorIndexes().add(westNeigh);
                }
                else {
                    tempRouteChoice.getVbyConnectorIndexes().add(cellKey);
                }
                tempRouteChoice.getVbyConnectorRouteChoices().add(tempRouteChoice);

                int auxIndex;
                // On the other grid exactly one direction list receives this slope's cell with
                // this route choice: forward y for cases 1 and 8, forward x for 2 and 3, backward
                // y for 4 and 5, backward x for 6 and 7. The other three lists get the other
                // cell's own neighbour when present, otherwise the other cell itself; there only
                // presence in the cells structure is checked.
                switch (otherLevelOrientationCase) {

                    case 1:
                        tempRouteChoice2.getVfyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    // Cases 2 and 3 make the same additions, as do 4 and 5 and 6 and 7.
                    case 2:

                        tempRouteChoice2.getVfxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 3:

                        tempRouteChoice2.getVfxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 4:

                        tempRouteChoice2.getVbyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 5:

                        tempRouteChoice2.getVbyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 6:

                        tempRouteChoice2.getVbxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 7:

                        tempRouteChoice2.getVbxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    // Reached only for case 8, the remaining value getRelativeCase can return; it
                    // treats the other grid like case 1.
                    default:

                        tempRouteChoice2.getVfyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;
                }
            }
        }
    }

    /**
     * Number of route cells needed to cover the strip depth, rounded up: with 0.25 m cells, 0.3 /
     * 0.25 = 1.2 gives 2; with 0.3 m cells it gives 1.
     */
    private int getCellDisplacement(double cellsLength) {

        return (int) Math.ceil(CONNECTOR_BORDER_LENGTH / cellsLength);

    }

    /**
     * Upper-edge counterpart of connectLowerRouteCells: the sample point uses x index − 1, forward
     * x on this grid now leads into the matched cell of the upper level while backward x takes the
     * x − 1 neighbour, and the other grid's back-pointing list is the opposite of the one chosen
     * at the lower edge for the same case.
     */
    protected void connectUpperRouteCells(Coordinate[] preLineString, NomadLevel level) {

        GridRouteChoice tempRouteChoice = (GridRouteChoice) this.routeChoice;
        GridRouteChoice tempRouteChoice2 = (GridRouteChoice) level.getRouteChoice();

        ArrayList<Integer> cellKeys = tempRouteChoice.getKeysOnGeometry(JTSUtils
            .createJTSLineString(preLineString));

        int otherLevelOrientationCase = this.getRelativeCase(level.rotationAngle);

        Iterator<Integer> cellsKeyIt = cellKeys.iterator();
        while (cellsKeyIt.hasNext()) {
            int cellKey = cellsKeyIt.next();

            int[] gridIndexes = tempRouteChoice.getCellCoordinateN(cellKey);
            int gridXIndex = gridIndexes[0];
            int gridYIndex = gridIndexes[1];

            getCellDisplacement(this.routeChoice.getCellsLength());

            // current
            double xPosition1 = tempRouteChoice.convertCoordinateN(gridXIndex - 1);
            // Mirrors the lower-edge sample, with x index − 1 instead of + 1 and the same
            // half-index offset in y.
            double yPosition1 = tempRouteChoice.convertCoordinateN(gridYIndex + 0.5);

            // gets the cells from the other level route grid which is at the
            // coordinate above the current level
            Coordinate position2D =
                level.makeCoordinate2D(makeCoordinate3D(new Coordinate(xPosition1, yPosition1, 0)));
            int indexOfOtherLevelCell = tempRouteChoice2.getKey(position2D);
            // As at the lower edge, only matched cells change any list.
            if (indexOfOtherLevelCell >= 0) {
                int[] gridIndexes2 = tempRouteChoice2.getCellCoordinateN(indexOfOtherLevelCell);
                int gridXIndex2 = gridIndexes2[0];
                int gridYIndex2 = gridIndexes2[1];

                tempRouteChoice.getVConnectorIndexes().add(cellKey);
                tempRouteChoice2.getVConnectorIndexes().add(indexOfOtherLevelCell);
                // Forward x on this grid is the exit over the upper edge, so it stores the other
                // grid's cell together with the other route choice.
                tempRouteChoice.getVfxConnectorIndexes().add(indexOfOtherLevelCell); // south
                                                                                     // neighbour
                tempRouteChoice.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                // The variable holds the x − 1 neighbour, which becomes backward x, or the cell
                // itself when that index is negative or absent.
                int southNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex - 1, gridYIndex);
                if ((gridXIndex - 1) >= 0 && (tempRouteChoice.getCellsStructure()
                    .containKey(southNeigh))) {

                    tempRouteChoice.getVbxConnectorIndexes().add(southNeigh); // north neighbour
                }
                else {
                    tempRouteChoice.getVbxConnectorIndexes().add(cellKey); // north neighbour
                }
                tempRouteChoice.getVbxConnectorRouteChoices().add(tempRouteChoice);

                int auxIndex;

                int eastNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex, gridYIndex + 1);
                if ((gridYIndex + 1) < tempRouteChoice.getGridYSize()
                    && (tempRouteChoice.getCellsStructure().containKey(eastNeigh))) {

                    tempRouteChoice.getVfyConnectorIndexes().add(eastNeigh); // east neighbour
                }
                else {
                    tempRouteChoice.getVfyConnectorIndexes().add(cellKey); // east neighbour
                }
                tempRouteChoice.getVfyConnectorRouteChoices().add(tempRouteChoice);

                int westNeigh = tempRouteChoice.calculateCellIndexN(gridXIndex, gridYIndex - 1);
                if ((gridYIndex - 1) >= 0 && (tempRouteChoice.getCellsStructure()
                    .containKey(westNeigh))) {

                    tempRouteChoice.getVbyConnectorIndexes().add(westNeigh);
                }
                else {
                    tempRouteChoice.getVbyConnectorIndexes().add(cellKey);
                }
                tempRouteChoice.getVbyConnectorRouteChoices().add(tempRouteChoice);

                // Backward y for cases 1 and 8, backward x for 2 and 3, forward y for 4 and 5,
                // forward x for 6 and 7 receive this slope's cell, the reverse of the lower-edge
                // mapping; the three remaining lists get neighbours or the other cell itself as
                // before.
                switch (otherLevelOrientationCase) {

                    case 1:
                        tempRouteChoice2.getVbyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);

                        break;

                    case 2:
                        tempRouteChoice2.getVbxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);

                        break;

                    case 3:
                        tempRouteChoice2.getVbxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);
                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 4:
                        tempRouteChoice2.getVfyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);

                        break;

                    case 5:
                        tempRouteChoice2.getVfyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;

                    case 6:
                        tempRouteChoice2.getVfxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);

                        break;

                    case 7:
                        tempRouteChoice2.getVfxConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 - 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice2);

                        break;

                    // Covers case 8, mirroring case 1.
                    default:
                        tempRouteChoice2.getVbyConnectorIndexes().add(cellKey);
                        tempRouteChoice2.getVbyConnectorRouteChoices().add(tempRouteChoice);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2, gridYIndex2 + 1);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfyConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfyConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfyConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 + 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVfxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVfxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVfxConnectorRouteChoices().add(tempRouteChoice2);

                        auxIndex =
                            tempRouteChoice2.calculateCellIndexN(gridXIndex2 - 1, gridYIndex2);
                        if (tempRouteChoice2.getCellsStructure().containKey(auxIndex)) {
                            tempRouteChoice2.getVbxConnectorIndexes().add(auxIndex);
                        }
                        else {
                            tempRouteChoice2.getVbxConnectorIndexes().add(indexOfOtherLevelCell);
                        }
                        tempRouteChoice2.getVbxConnectorRouteChoices().add(tempRouteChoice2);
                        break;
                }
            }
        }
    }

    /**
     * Inclined infrastructure-related operations
     */
    private void setInclinedObstacles() {

        // Each obstacle is fetched from the model-wide infrastructure registry by name and placed
        // in this level; an empty name list leaves the level without extra obstacles.
        for (String name : this.obstaclesNames) {
            NomadObstacle obstacle = NomadModel.model.infrastructureXML.getObstacle(name);
            NomadModel.model.infrastructureXML.putInfraObjInLevel(this, obstacle);
        }

    }

    /**
     * Both named levels are cast to LevelHorizontal, so any other level type throws
     * ClassCastException here.
     */
    private void setLevels() {
        LevelHorizontal level1 =
            (LevelHorizontal) NomadModel.model.infrastructureXML.getLevel(levelsNames.get(0));
        LevelHorizontal level2 =
            (LevelHorizontal) NomadModel.model.infrastructureXML.getLevel(levelsNames.get(1));

        // Higher elevation becomes the upper level; e.g. elevations 3.0 and 0.0 make the second
        // name the lower level. Equal elevations fall to the else branch and keep the list order.
        if (level1.getElevation() > level2.getElevation()) {
            levelLower = level2;
            levelUpper = level1;
        }
        else {
            levelLower = level1;
            levelUpper = level2;
        }
    }

    /**
     * Derives the local frame from the 3D polygon through makeOrigin, then builds the middle line
     * and the global up and down vectors from it.
     */
    protected void initialiseLocalCoordinateSystem(ArrayList<Coordinate> preCoordinate) {

        /**
         * Local Origin
         */
        this.makeOrigin(preCoordinate);

        /**
         * Makes 2D coordinates
         */
        coordinates2D = this.makeCoordinates2D(preCoordinate);
        NOMAD.PRECISION_MODEL.makePrecisePositive(coordinates2D);

        /**
         * Separates the lines
         */
        Coordinate ptL0 = null, ptL1 = null;

        // Converts the lines
        // SWAP CASE
        Coordinate[] preLineString = this.makeCoordinates2D(this.lineLower);
        // Copies in local 2D; makeCoordinates2D returns a new array of new coordinates, so sorting
        // them does not reorder the lineLower field.
        NOMAD.PRECISION_MODEL.makePrecisePositive(preLineString);

        // Puts the endpoint with the smaller local y first; equal y swaps the two points.
        if (preLineString[0].y < preLineString[1].y) {
            ptL0 = preLineString[0];
            ptL1 = preLineString[1];
        }
        else {
            ptL0 = preLineString[1];
            ptL1 = preLineString[0];
        }

        preLineString[0] = ptL0;
        preLineString[1] = ptL1;

        Coordinate ptU0 = null, ptU1 = null;

        // Converts the lines
        // SWAP CASE
        Coordinate[] preLineString2 = this.makeCoordinates2D(this.lineUpper);
        NOMAD.PRECISION_MODEL.makePrecisePositive(preLineString2);

        if (preLineString2[0].y < preLineString2[1].y) {
            ptU0 = preLineString2[0];
            ptU1 = preLineString2[1];
        }
        else {
            ptU0 = preLineString2[1];
            ptU1 = preLineString2[0];
        }

        preLineString2[0] = ptU0;
        preLineString2[1] = ptU1;

        // Creates the middle
        double xMiddle0 = (preLineString[0].x + preLineString2[0].x) / 2d;
        // Midpoints pair the smaller-y endpoints of both edges and the larger-y endpoints, so the
        // middle line runs between the edges; e.g. lower (0, 0)-(0, 2) and upper (4, 0)-(4, 2)
        // give (2, 0)-(2, 2). Pairing unsorted ends such as (4, 2)-(4, 0) would collapse both
        // midpoints to (2, 1).
        double xMiddle1 = (preLineString[1].x + preLineString2[1].x) / 2d;
        double yMiddle0 = (preLineString[0].y + preLineString2[0].y) / 2d;
        double yMiddle1 = (preLineString[1].y + preLineString2[1].y) / 2d;

        // Stored back in 3D, like the lower and upper lines.
        this.lineMiddle =
            new Coordinate[] {
                this.makeCoordinate3D(new Coordinate(xMiddle0, yMiddle0, 0)),
                this.makeCoordinate3D(new Coordinate(xMiddle1, yMiddle1, 0))};

        NOMAD.PRECISION_MODEL.makePrecisePositive(lineMiddle);

        /**
         * Up and Down vectors
         */
        vectorUp3D = makeVector3F(VECTOR_UP);
        // Tilting the unit x vector gives (cos i, 0, sin i) before rotation, already unit length
        // in exact arithmetic; normalise only removes rounding. E.g. i = 0.3 rad gives about
        // (0.955, 0, 0.296).
        vectorUp3D.normalize();
        NOMAD.PRECISION_MODEL.makePrecise(vectorUp3D);

        vectorDown3D = makeVector3F(VECTOR_DOWN);
        vectorDown3D.normalize();
        NOMAD.PRECISION_MODEL.makePrecise(vectorDown3D);

    }

    /**
     * Picks the vertex with the lowest z as origin candidate and its two polygon neighbours. The
     * lower edge is the origin plus one neighbour, the other neighbour defines the slope
     * direction, and from it come rotationAngle, inclinationAngle and whether the slope points
     * toward larger y. The rotation range then selects the orientation case, the lower-edge
     * endpoint used as origin and whether the rotation is negated.
     */
    private void makeOrigin(ArrayList<Coordinate> preCoordinate) {

        // Gets lowest position
        int lowestIndex = 0;
        // Strict comparison keeps the first vertex when several share the lowest z.
        double lowestHeight = Double.MAX_VALUE;
        for (int i = 0; i < preCoordinate.size(); i++) {
            if (lowestHeight > preCoordinate.get(i).z) {
                lowestHeight = preCoordinate.get(i).z;
                lowestIndex = i;
            }
        }

        // origin point
        Coordinate originPoint = preCoordinate.get(lowestIndex);
        // preceeding
        Coordinate previousPoint;
        // Neighbours wrap around: for the first vertex the previous one is the last, and for the
        // last vertex the next one is the first.
        if (lowestIndex == 0) {
            previousPoint = preCoordinate.get(preCoordinate.size() - 1);
        }
        else {
            previousPoint = preCoordinate.get(lowestIndex - 1);
        }
        // succeeding
        Coordinate frontPoint;
        if (lowestIndex == (preCoordinate.size() - 1)) {
            frontPoint = preCoordinate.get(0);
        }
        else {
            frontPoint = preCoordinate.get(lowestIndex + 1);
        }
        Coordinate axisPoint = frontPoint;
        boolean currentUp = false;
        // Order the edge lines
        if (previousPoint.z == lowestHeight || axisPoint.z == lowestHeight) {
            // When the front neighbour shares the lowest height, the edge is front–origin and the
            // slope runs toward the previous vertex; otherwise the else branch takes
            // previous–origin and slopes toward the front.
            if (frontPoint.z == lowestHeight) {
                axisPoint = frontPoint;
                // Makes the upper line
                this.lineUpper = this.makeUpperLine(preCoordinate, lowestHeight);
                this.lineLower = new Coordinate[] {frontPoint, originPoint};

                // Sets the rotation angle
                rotationAngle =
                    GeometryUtils.findAngleRadians2D(new Coordinate(originPoint.x + 10,
                        originPoint.y, originPoint.z), originPoint, new Coordinate(
                        previousPoint.x, previousPoint.y, originPoint.z));

                // The slope neighbour dropped to the origin's height supplies the horizontal leg:
                // rotation is measured at the origin from a point 10 units along +x, and
                // inclination between that projection and the neighbour itself; e.g. a 4 m run
                // with a 2 m rise would give atan(0.5) ≈ 0.464 rad.
                inclinationAngle =
                    GeometryUtils.findAngleRadians3D(
                        new Coordinate(previousPoint.x, previousPoint.y, originPoint.z),
                        originPoint, previousPoint);

                // True when the slope climbs toward larger global y; it decides the orientation
                // case and whether rotationAngle is negated below.
                currentUp = (previousPoint.y > originPoint.y);
            }
            else {
                this.lineUpper = this.makeUpperLine(preCoordinate, lowestHeight);
                this.lineLower = new Coordinate[] {previousPoint, originPoint};

                rotationAngle =
                    GeometryUtils.findAngleRadians2D(new Coordinate(originPoint.x + 10,
                        originPoint.y, originPoint.z), originPoint, new Coordinate(axisPoint.x,
                        axisPoint.y, originPoint.z));

                inclinationAngle =
                    GeometryUtils.findAngleRadians3D(new Coordinate(axisPoint.x, axisPoint.y,
                        originPoint.z), originPoint, axisPoint);

                currentUp = (axisPoint.y > originPoint.y);
            }

        }
        else {

            // Makes the upper line
            this.lineUpper = this.makeUpperLine(preCoordinate, lowestHeight);
            // With neither neighbour at the lowest height, the previous vertex closes the lower
            // edge and the front vertex sets the slope.
            this.lineLower = new Coordinate[] {previousPoint, originPoint};

            // Sets the rotation angle
            rotationAngle =
                GeometryUtils.findAngleRadians2D(new Coordinate(originPoint.x + 10, originPoint.y,
                    originPoint.z), originPoint, new Coordinate(frontPoint.x, frontPoint.y,
                    originPoint.z));

            inclinationAngle =
                GeometryUtils.findAngleRadians3D(new Coordinate(frontPoint.x, frontPoint.y,
                    originPoint.z), originPoint, frontPoint);

            currentUp = (frontPoint.y > originPoint.y);
        }

        // Sets the local origin on the lower line and assigns the orientation
        if (rotationAngle > (3 * Math.PI / 4)) {
            // Above 3π/4 the lower-edge endpoint with the larger y becomes the origin; the case is
            // 7 if the slope climbs toward larger y, else 6 with the rotation negated.
            if (lineLower[0].y > lineLower[1].y) {
                origin = new Coordinate(lineLower[0]);
            }
            else {
                origin = new Coordinate(lineLower[1]);
            }

            if (currentUp == false) {
                this.setOrientationCase(6);
                rotationAngle = -rotationAngle;
            }
            else {
                this.setOrientationCase(7);
            }
        }
        else if (rotationAngle > (Math.PI / 2)) {
            // Between π/2 and 3π/4 the same larger-y endpoint is used; case 8 when climbing toward
            // larger y, else 5 with negated rotation.
            if (lineLower[0].y > lineLower[1].y) {
                origin = new Coordinate(lineLower[0]);
            }
            else {
                origin = new Coordinate(lineLower[1]);
            }

            if (currentUp == false) {
                rotationAngle = -rotationAngle;
                this.setOrientationCase(5);
            }
            else {
                this.setOrientationCase(8);
            }
        }
        else if (rotationAngle > (Math.PI / 4)) {
            // Between π/4 and π/2 the origin is picked by x: the smaller-x endpoint with case 4
            // and negated rotation when not climbing toward larger y, otherwise the larger-x
            // endpoint with case 1.
            if (lineLower[0].y == lineLower[1].y) {
                // horizontal
                if (currentUp == false) {
                    if (lineLower[0].x < lineLower[1].x) {
                        origin = new Coordinate(lineLower[0]);
                    }
                    else {
                        origin = new Coordinate(lineLower[1]);
                    }
                    rotationAngle = -rotationAngle;
                    this.setOrientationCase(4);
                }
                else {
                    if (lineLower[0].x > lineLower[1].x) {
                        origin = new Coordinate(lineLower[0]);
                    }
                    else {
                        origin = new Coordinate(lineLower[1]);
                    }
                    this.setOrientationCase(1);
                }
            }
            else {
                // 45< x <90
                if (currentUp == false) {
                    if (lineLower[0].x < lineLower[1].x) {
                        origin = new Coordinate(lineLower[0]);
                    }
                    else {
                        origin = new Coordinate(lineLower[1]);
                    }
                    rotationAngle = -rotationAngle;
                    this.setOrientationCase(4);
                }
                else {
                    if (lineLower[0].x > lineLower[1].x) {
                        origin = new Coordinate(lineLower[0]);
                    }
                    else {
                        origin = new Coordinate(lineLower[1]);
                    }
                    this.setOrientationCase(1);
                }
            }
        }
        else {
            // x <= 45
            if (lineLower[0].y < lineLower[1].y) {
                // At π/4 or less the smaller-y endpoint becomes the origin; an edge with equal y
                // picks lineLower[1].
                origin = new Coordinate(lineLower[0]);
            }
            else {
                origin = new Coordinate(lineLower[1]);
            }

            // E.g. a rotation of 0.3 rad with currentUp false gives case 3 and rotationAngle −0.3;
            // with currentUp true it stays 0.3 and gives case 2.
            if (currentUp == false) {
                rotationAngle = -rotationAngle;
                this.setOrientationCase(3);
            }
            else {
                this.setOrientationCase(2);
            }
        }
    }

    /**
     * Collects, in polygon order, the vertices strictly higher than the lowest height into a
     * two-slot array. A quadrilateral with two bottom and two top vertices yields the top edge;
     * fewer higher vertices leave null slots and a third throws ArrayIndexOutOfBoundsException.
     */
    private Coordinate[] makeUpperLine(ArrayList<Coordinate> preCoordinate, double lowestHeight) {

        // Gets the points above the lowest elevation
        Coordinate[] preLineString = new Coordinate[2];
        int i = 0;
        for (int j = 0; j < preCoordinate.size(); j++) {
            // Strictly greater, so vertices sharing the lowest height are skipped.
            if (lowestHeight < preCoordinate.get(j).z) {
                preLineString[i] = preCoordinate.get(j);
                i++;
            }
        }

        return preLineString;

    }

    // used for organising the movement direction
    public int getRelativeCase(double otherRotationAngle) {
        // The first test compares the rotation difference with the other level against 3π/4 and
        // yields 7; every later band uses this level's rotation alone: above π/2 gives 8, above
        // π/4 gives 1, above 0 gives 2, then 3, 4 and 5 down to −3π/4, and 6 below. E.g. rotations
        // 0.3 and 0 give 2; −1.0 against 0 gives 4, since −1.0 > −π/2 ≈ −1.571.
        int gridOrientation = 0;

        if ((this.rotationAngle - otherRotationAngle) > (3 * Math.PI / 4)) {
            gridOrientation = 7;
        }
        else if (this.rotationAngle > (Math.PI / 2)) {
            gridOrientation = 8;
        }
        else if (this.rotationAngle > (Math.PI / 4)) {
            gridOrientation = 1;
        }
        else if (this.rotationAngle > 0) {
            gridOrientation = 2;
        }
        else if (this.rotationAngle > -(Math.PI / 4)) {
            gridOrientation = 3;
        }
        else if (this.rotationAngle > -(Math.PI / 2)) {
            gridOrientation = 4;
        }
        else if (this.rotationAngle > -(3 * Math.PI / 4)) {
            gridOrientation = 5;
        }
        else {
            gridOrientation = 6;
        }
        return gridOrientation;

    }

    /**
     * Updates the determinations on the movement direction
     */
    public void updateWalkingDirections() {

        // gets the destinations within the model
        int destSize = NomadModel.model.infrastructureXML.getDestinations().size();

        // Rebuilt on every call with one entry per destination in the model registry, in
        // destination index order.
        isUpDestinations = new ArrayList<Boolean>(destSize);

        // Cells are taken along the middle line in the order the route grid returns them; for each
        // destination the scan stops at the first cell whose desired speed matches up or down.
        GridRouteChoice tempRouteChoice = (GridRouteChoice) this.routeChoice;

        // Gets the cells on the middle line
        ArrayList<Integer> cellKeys = tempRouteChoice.getKeysOnGeometry(JTSUtils
            .createJTSLineString(makeCoordinates2D(this.lineMiddle)));

        // Loops per destination the middle line
        for (int vIndex = 0; vIndex < destSize; vIndex++) {
            // Default is down: isUp stays false unless a matching cell is found.
            boolean isUp = false;
            boolean finished = false;
            Coordinate targetMiddlePoint = new Coordinate();
            int cellKeysIndex = 0;
            Vector3f desiredSpeed;
            Vector3f deltaSpeedPos = new Vector3f();

            // Verifies the destinations
            // stops at the first cell whose optimal velocity matches the up or down vector
            while (cellKeysIndex < cellKeys.size() && finished == false) {

                // Desired speed at the cell centre toward destination vIndex, from this level's
                // route choice.
                targetMiddlePoint = tempRouteChoice.getCellCenterCoordinateN(cellKeys.get(cellKeysIndex));

                desiredSpeed = tempRouteChoice.getDesiredSpeed(targetMiddlePoint, vIndex);
                // sub(a, b) overwrites deltaSpeedPos with a − b, so the same vector serves both
                // comparisons without a reset.
                deltaSpeedPos.sub(desiredSpeed, LevelStair.VECTOR_UP);

                // A match needs a difference of at most 0.1 in vector length: e.g. a difference of
                // (0.06, 0.08, 0) has length 0.1 and still counts as up.
                if (deltaSpeedPos.length() <= 0.1) {
                    finished = true;
                    isUp = true;
                }
                else {
                    // Only checked when up did not match; if neither matches, the scan moves to
                    // the next cell.
                    deltaSpeedPos.sub(desiredSpeed, LevelStair.VECTOR_DOWN);
                    if (deltaSpeedPos.length() <= 0.1) {
                        finished = true;
                        isUp = false;
                    }
                }
                // Advances even after a match; the loop condition then ends on finished.
                cellKeysIndex++;
            }


            // If no cell matched, or the middle line has no cells, the destination is recorded as
            // down. Adding at vIndex equals appending, since indexes rise from 0.
            isUpDestinations.add(vIndex, isUp);
        }
    }

    /**
     * 3D transformations
     */

    @Override
    public Coordinate makeCoordinate3D(Coordinate coordinate2D) {
        // Local x is distance along the slope: the horizontal run is x·cos i and the height x·cos
        // i·tan i above lineLower[0].z, while y passes unchanged. Translating by the origin and
        // rotating by −rotationAngle about it places the point globally. E.g. x = 4 with i ≈ 0.464
        // (cos 0.894, tan 0.5) gives a run of 3.578 and a rise of 1.789.
        Coordinate coordinate3D = new Coordinate(coordinate2D);

        coordinate3D.x = coordinate2D.x * Math.cos(inclinationAngle);
        coordinate3D.z = (coordinate3D.x * Math.tan(inclinationAngle)) + lineLower[0].z;

        // rotation keeps Z
        GeometryUtils.translate2D(coordinate3D, origin.x, origin.y);
        GeometryUtils.rotate2D(coordinate3D, origin, -rotationAngle);

        NOMAD.PRECISION_MODEL.makePositive(coordinate3D);

        return coordinate3D;
    }

    @Override
    public double[] makeCoordinate3D(double[] coordinate2D) {
        // Array form of the same transform; the input needs at least three elements, and a new
        // array is returned.
        double[] coordinate3D = new double[] {coordinate2D[0], coordinate2D[1], coordinate2D[2]};

        coordinate3D[0] = coordinate2D[0] * Math.cos(inclinationAngle);
        coordinate3D[2] = (coordinate3D[0] * Math.tan(inclinationAngle)) + lineLower[0].z;

        // rotation keeps Z
        GeometryUtils.translate2D(coordinate3D, origin.x, origin.y);
        GeometryUtils.rotate2D(coordinate3D, origin, -rotationAngle);

        NOMAD.PRECISION_MODEL.makePositive(coordinate3D);

        return coordinate3D;
    }

    @Override
    public Vector3d makeVector3D(Vector3d vector) {

        // Direction-only version: the same tilt is applied without the base height or origin
        // translation, and rotation is about GLOBAL_ORIGIN. The input z is overwritten, and a
        // local vector keeps its length since (x cos i)² + (x sin i)² = x².
        Vector3d newVector = new Vector3d(vector);

        // New Elevation
        newVector.x = vector.x * Math.cos(inclinationAngle);
        newVector.z = newVector.x * Math.tan(inclinationAngle);

        // rotation keeps Z
        GeometryUtils.rotate2D(newVector, GLOBAL_ORIGIN, -rotationAngle);
        return newVector;
    }

    @Override
    public Vector3d makeVector3D(Vector3f vector) {

        // Same transform for a float input, promoted to double.
        Vector3d newVector = new Vector3d(vector);

        // New Elevation
        newVector.x = vector.x * Math.cos(inclinationAngle);
        newVector.z = newVector.x * Math.tan(inclinationAngle);

        // rotation keeps Z
        GeometryUtils.rotate2D(newVector, GLOBAL_ORIGIN, -rotationAngle);
        return newVector;
    }

    @Override
    public Vector3f makeVector3F(Vector3f vector) {

        // Float variant computed in double and narrowed to float on return.
        Vector3d newVector = new Vector3d(vector);

        // New Elevation
        newVector.x = vector.x * Math.cos(inclinationAngle);
        newVector.z = newVector.x * Math.tan(inclinationAngle);

        // rotation keeps Z
        GeometryUtils.rotate2D(newVector, GLOBAL_ORIGIN, -rotationAngle);
        return new Vector3f(newVector);
    }

    @Override
    public Coordinate makeCoordinate2D(Coordinate coordinate3D) {
        // Inverse of makeCoordinate3D: z is dropped, the point is moved relative to the origin and
        // rotated back by +rotationAngle about GLOBAL_ORIGIN, and the horizontal run is divided by
        // cos i to regain slope distance, e.g. 3.578 / 0.894 ≈ 4. Points off the slope plane map
        // by their horizontal position alone.
        Coordinate coordinate2D = new Coordinate(coordinate3D);
        coordinate2D.z = 0;

        // Translation comes before rotation here, the reverse of the order used in
        // makeCoordinate3D, so the placement is undone step by step.
        GeometryUtils.translate2D(coordinate2D, -origin.x, -origin.y);
        GeometryUtils.rotate2D(coordinate2D, GLOBAL_ORIGIN, rotationAngle);

        // Elevation
        coordinate2D.x = coordinate2D.x / Math.cos(inclinationAngle);

        NOMAD.PRECISION_MODEL.makePositive(coordinate2D);
        return coordinate2D;
    }


    @Override
    public Vector3d makeVector2D(Vector3d vector3d) {
        // Vector inverse: z is discarded and x rescaled by 1 / cos i, so a tilted vector (x cos i,
        // y, x sin i) returns to (x, y, 0).
        Vector3d vector2d = new Vector3d(vector3d);
        vector2d.z = 0;

        GeometryUtils.rotate2D(vector2d, GLOBAL_ORIGIN, rotationAngle);

        // Elevation
        vector2d.x = vector2d.x / Math.cos(inclinationAngle);

        return vector2d;
    }

    @Override
    public void convertCoordinates2D(ArrayList<Coordinate> preCoordinate2D) {
        // Replaces each list entry in place with a new 2D coordinate; the old objects are not
        // modified.
        for (int i = 0; i < preCoordinate2D.size(); i++) {
            preCoordinate2D.set(i, this.makeCoordinate2D(preCoordinate2D.get(i)));
        }
    }

    public void convertCoordinates2D(Coordinate[] preCoordinate2D) {
        // Array version, also converting in place.
        for (int i = 0; i < preCoordinate2D.length; i++) {
            preCoordinate2D[i] = this.makeCoordinate2D(preCoordinate2D[i]);
        }
    }

    @Override
    public ArrayList<Coordinate> makeCoordinates2D(ArrayList<Coordinate> preCoordinate2D) {
        // Copies the list first, so the caller's list keeps its 3D entries.
        ArrayList<Coordinate> coordinates2D = new ArrayList<Coordinate>(preCoordinate2D);
        this.convertCoordinates2D(coordinates2D);
        return coordinates2D;
    }

    public Coordinate[] makeCoordinates2D(Coordinate[] preCoordinate2D) {
        // Copies references into a new array before converting, so the argument array is left
        // unchanged.
        Coordinate[] coordinates2D = new Coordinate[preCoordinate2D.length];
        for (int i = 0; i < preCoordinate2D.length; i++) {
            coordinates2D[i] = preCoordinate2D[i];
        }
        this.convertCoordinates2D(coordinates2D);
        return coordinates2D;
    }

    /**
     * Getter and setter.
     */
    @Override
    public NomadLevel getLevelLower() {
        return levelLower;
    }

    public void setLevelLower(NomadLevel levelLower) {
        this.levelLower = levelLower;
    }

    @Override
    public NomadLevel getLevelUpper() {
        return levelUpper;
    }

    public void setLevelUpper(NomadLevel levelUpper) {
        this.levelUpper = levelUpper;
    }

    public ArrayList<String> getLevelsNames() {
        return levelsNames;
    }

    public void setLevelsNames(ArrayList<String> levelsNames) {
        this.levelsNames = levelsNames;
    }

    public ArrayList<String> getObstaclesNames() {
        return this.obstaclesNames;
    }

    public void setObstaclesNames(ArrayList<String> obstaclesNames) {
        this.obstaclesNames = obstaclesNames;
    }

    public void setOrientationCase(int orientationCase) {
        this.orientationCase = orientationCase;
    }

    public int getOrientationCase() {
        return this.orientationCase;

    }

    /**
     * Getters and Setters
     */
    public static double getCONNECTOR_BORDER_LENGTH() {
        return CONNECTOR_BORDER_LENGTH;
    }

    public Double getInclinationAngle() {
        return this.inclinationAngle;
    }

    public Coordinate[] getLineLower() {
        // Returns the field arrays directly; changing their entries changes this level's geometry.
        return this.lineLower;
    }

    public Coordinate[] getLineUpper() {
        return this.lineUpper;
    }


    /**
     * Null until updateWalkingDirections runs; the returned list is the live field.
     */
    public ArrayList<Boolean> getIsUpDestinations() {
        return isUpDestinations;
    }

    public Vector3f get3DDesiredDirection(int destinationIndex) {
        Vector3f desDir;
        // Returns the stored global vector itself, not a copy, chosen by the destination's flag;
        // it needs updateWalkingDirections first and an index below the destination count.
        if (isUpDestinations.get(destinationIndex)) {
            desDir = vectorUp3D;
        }
        else {
            desDir = vectorDown3D;
        }
        return desDir;


    }

    public Vector3f getDesiredDirection(int destinationIndex) {
        Vector3f desDir;
        // Local counterpart returning the shared static constants, with the same preconditions.
        if (isUpDestinations.get(destinationIndex)) {
            desDir = VECTOR_UP;
        }
        else {
            desDir = VECTOR_DOWN;
        }
        return desDir;
    }

    /**
     * The 3D middle line itself, not a copy.
     */
    public Coordinate[] getLineMiddle() {
        return lineMiddle;
    }

    public Vector3f getVectorUp3D() {
        return vectorUp3D;
    }

    public Vector3f getVectorDown3D() {
        return vectorDown3D;
    }
}
