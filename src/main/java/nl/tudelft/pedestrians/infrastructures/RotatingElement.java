/*
 * A rotating obstacle built from level-file parameters: the constructor reads its name, colour,
 * wall parameters, outline coordinates, rotation centre and a signed rotation speed.
 * setupNewSimulation turns that speed into an angle per time step, and each step rotates both the
 * coordinate list and the geometry about the centre by that angle, then queues the element with
 * the infrastructure manager. Position and colour are never updated. getBoundGeometry returns a
 * circle about the centre that reaches the farthest point of the geometry.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;

import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;

public class RotatingElement extends Transform {
    private static final long serialVersionUID = 6071177682116273310L;

    /**
     * The sign encodes direction: positive when rotationDirection equals NOMAD.CLOCKWISE, negative
     * otherwise. The default of 0 leaves the element still.
     */
    protected double rotationSpeed;

    /**
     * RotatingElement constructor for a given element_type.
     * 
     * @param objectType  element_type
     * @param objectTypes list of element_type
     * @param sourceFile  file name of the level file
     * @param sourceFiles list of source file names
     * @param index       index of this rotating element
     */
    public RotatingElement(final String objectType, final ArrayList<String> objectTypes, final String sourceFile,
            final ArrayList<String> sourceFiles, final int index) {
        super(objectType, objectTypes, sourceFile, sourceFiles, index);
        setValues(objectType, objectTypes, sourceFile, sourceFiles, index);
    }

    private void setValues(final String objectType, final ArrayList<String> objectTypes, final String sourceFile,
            final ArrayList<String> sourceFiles, final int index) throws RuntimeException {
        setName(ReadNm6Parameters.readString("name", "rotatingElement_" + index, sourceFiles, objectTypes, objectType,
                sourceFile));
        setColour(ReadNm6Parameters.readColour("colour", NOMAD.defaults.COLOURS.OBSTACLE_WALL, sourceFiles, objectTypes,
                objectType, sourceFile));
        setIndex(index);
        // Negative aW or sAW values in the file are taken as positive; without aW it is 200.
        setAW(Math.abs(ReadNm6Parameters.readDoubleSilently("aW", 200.0, sourceFiles,
                objectTypes, objectType, sourceFile)));
        setSAW(Math.abs(
                ReadNm6Parameters.readDoubleSilently("sAW", 0.0d, sourceFiles, objectTypes, objectType, sourceFile)));
        this.coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<Coordinate>(),
                sourceFiles, objectTypes, objectType, sourceFile);
        this.rotationCentre = ReadNm6Parameters.readCoordinate("rotationCentre", new Coordinate(0.0, 0.0, 0.0),
                sourceFiles, objectTypes, objectType, sourceFile);
        // Both branches take the absolute value of the file's speed, so only the rotationDirection
        // flag (default true) sets the sign.
        if (ReadNm6Parameters.readBoolean("rotationDirection", true, sourceFiles, objectTypes, objectType,
                sourceFile) == NOMAD.CLOCKWISE) {
            this.rotationSpeed = Math.abs(ReadNm6Parameters.readDouble("rotationSpeed", 0.0d, sourceFiles, objectTypes,
                    objectType, sourceFile));
        } else {
            this.rotationSpeed = -Math.abs(ReadNm6Parameters.readDouble("rotationSpeed", 0.0d, sourceFiles, objectTypes,
                    objectType, sourceFile));
        }
    }

    @Override
    public boolean updateColour() {
        return false;
    }

    @Override
    public boolean updatePosition() {
        return false;
    }

    @Override
    public boolean updateRotation() {
        // The turn is incremental, applied to the already rotated shape on every call. Since
        // rotation is -rotationSpeed times the step length, this turns by rotationSpeed times the
        // step length; for example, speed 0.5 and a 0.1 s step give 0.05 per step.
        GeometryUtils.rotate2D(coordinates, rotationCentre, -rotation);
        // The geometry is rotated along with the coordinate list so that the two stay consistent
        // with each other.
        GeometryUtils.rotate2D(geometry, rotationCentre, -rotation);
        // Tells consumers that only the orientation changed this step.
        isRotationChanged = true;
        isPositionChanged = false;
        isColourChanged = false;
        return true;
    }

    @Override
    public void updateTransform() {
        // updateRotation always returns true, so the element is queued every step, even when its
        // speed is 0.
        if (updateRotation()) {
            NomadModel.model.infrastructureManager.addTransformsToChange(this);
        }
    }

    @Override
    public void setupNewSimulation() {
        super.setupNewSimulation();
        // The step length is read here, so this must run before the first step for the turn per
        // step to be set.
        this.rotation = -rotationSpeed * NomadModel.model.simTime.getTimeStepSeconds();
        isPositionChanged = false;
        isColourChanged = false;
        isRotationChanged = true;
    }

    @Override
    public int[] getDefaultColor() {
        // Falls back to grey when no wall colour default is set.
        if (NOMAD.defaults.COLOURS.OBSTACLE_WALL == null) {
            return NOMAD.defaults.COLOURS.GREY;
        } else {
            return (NOMAD.defaults.COLOURS.OBSTACLE_WALL);
        }
    }

    @Override
    public void initialise(int index) {
        super.initialise(index);
    }

    @Override
    public void step(int index) {
        updateTransform();

    }

    /**
     * Coordinates are already read from the level file in setValues.
     */
    public void initialiseCoordinates() {
        // do nothing as they have been set already
    }

    @Override
    public void initRun() {
        super.initRun();
    }

    @Override
    public Geometry getBoundGeometry() {
        // make a circle that is located at rotation point and has radius of
        // the largest distance from the rotation point to any point belonging
        // to this rotating element
        double distance = 0.0;
        double pointDistance = 0.0;
        // This local array shadows the coordinates field and uses the current, rotated geometry.
        // Rotating about the centre keeps every distance to it unchanged, so the radius stays
        // constant during a run. An empty geometry gives radius 0.
        Coordinate[] coordinates = this.geometry.getCoordinates();
        for (Coordinate coordinate : coordinates) {
            pointDistance = coordinate.distance(this.rotationCentre);
            if (pointDistance > distance) {
                distance = pointDistance;
            }

        }
        return (JTSUtils.createJTSCircle(rotationCentre, distance, 20));
    }
}
