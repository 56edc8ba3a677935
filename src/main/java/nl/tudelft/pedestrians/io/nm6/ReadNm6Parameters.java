package nl.tudelft.pedestrians.io.nm6;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;
import java.util.Arrays;

import nl.tudelft.pedestrians.collection.PairStringDouble;
import nl.tudelft.pedestrians.collection.PairStringString;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.ParsingUtils;

/**
 * This class reads the parameters of an nm6 file.
 * The nm6 file currently reads all the information using this custom format.
 */
public class ReadNm6Parameters {

    /**
     * This method reads coordinates.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<Coordinate> readCoordinates(
            String name, ArrayList<Coordinate> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Entries are parsed in order, and the first bad one aborts the whole read, so no partial
        // list is ever returned. Failures thrown inside this block are caught below just like
        // parse errors, so they are also shown in an error dialog before the exception leaves the
        // method.
        try {
            // A result of -1 means the name is absent, and that is the only case that falls back
            // to the default. A name that is present with a bad value always throws.
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                // valuesLines is read at the index where the name was found in nameLines, so the
                // two lists must line up one to one. checkSizeError compares their sizes. If
                // valuesLines is shorter, an IndexOutOfBoundsException is thrown and reported like
                // a parse error.
                String valuesLine = valuesLines.get(index);
                // Each element of this list is treated as one coordinate and is split into its
                // numbers below.
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                // Fewer than three entries are rejected even if each one is valid. Two points
                // throw; three or more are accepted.
                if (coordinateLiteralList.size() >= 3) {
                    ArrayList<Coordinate> coordinates = new ArrayList<>(coordinateLiteralList.size());
                    for (int i = 0; i < coordinateLiteralList.size(); i++) {
                        ArrayList<String> components =
                                ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                        Coordinate coordinate;
                        // Each entry must yield exactly two or three numbers. One or four numbers
                        // throw.
                        if (components.size() == 3) {
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), Double.valueOf(components.get(2)));
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);

                        } else if (components.size() == 2) {
                            // A two-component entry is placed at z = 0.0, so 3 and 4 become (3, 4,
                            // 0).
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), 0.0);
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate does not have three nor two points: "
                                    + components);
                        }
                        // The test is written as "not less than zero", so a zero component is
                        // allowed. It runs after the precision model call, so it checks the
                        // coordinate as that call left it, not the raw text.
                        if (!(coordinate.x < 0) && !(coordinate.y < 0) && !(coordinate.z < 0)) {
                            coordinates.add(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate has negative points: " + components);
                        }
                    }
                    return coordinates;
                } else {
                    throw new RuntimeException(
                            "there should be at least three coordinates in the coordinates list.");
                }
            } else {
                // defaultValue must not be null, because it is converted to text both here and in
                // the error handler.
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            // The error dialog is shown first. Then a plain RuntimeException is thrown whose
            // message carries the original class name and message. Callers therefore see
            // RuntimeException, not NumberFormatException or IndexOutOfBoundsException, and the
            // original exception is not attached as the cause.
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a single coordinate.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static Coordinate readCoordinate(
            String name, Coordinate defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // This uses the same parsing and checks as readCoordinates, but the value must hold
        // exactly one entry. A line with two coordinates is rejected even if both are valid.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                // Any entry count other than one throws instead of falling back to the default.
                // Only a missing name uses the default.
                if (coordinateLiteralList.size() == 1) {
                    Coordinate coordinate = new Coordinate();
                    ArrayList<String> components =
                            ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(0));
                    if (components.size() == 3) {
                        coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                Double.valueOf(components.get(1)), Double.valueOf(components.get(2)));
                        NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);

                    } else if (components.size() == 2) {
                        coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                Double.valueOf(components.get(1)), 0.0);
                        NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);
                    } else {
                        throw new RuntimeException("this coordinate does not have three nor two points: "
                                + components);
                    }
                    if (!(coordinate.x < 0) && !(coordinate.y < 0) && !(coordinate.z < 0)) {
                        return coordinate;
                    } else {
                        throw new RuntimeException("this coordinate has negative points: " + components);
                    }
                } else {
                    throw new RuntimeException(
                            "there should be only one coordinate in the input.");
                }
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a single coordinate silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static Coordinate readCoordinateSilently(
            String name, Coordinate defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // This differs from readCoordinate only in skipping the warning when the name is missing.
        // A malformed value still opens the error dialog and throws.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                if (coordinateLiteralList.size() == 1) {
                    Coordinate coordinate = new Coordinate();
                    ArrayList<String> components =
                            ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(0));
                    if (components.size() == 3) {
                        coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                Double.valueOf(components.get(1)), Double.valueOf(components.get(2)));
                        NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);

                    } else if (components.size() == 2) {
                        coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                Double.valueOf(components.get(1)), 0.0);
                        NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);
                    } else {
                        throw new RuntimeException("this coordinate does not have three nor two points: "
                                + components);
                    }
                    if (!(coordinate.x < 0) && !(coordinate.y < 0) && !(coordinate.z < 0)) {
                        return coordinate;
                    } else {
                        throw new RuntimeException("this coordinate has negative points: " + components);
                    }
                } else {
                    throw new RuntimeException(
                            "there should be only one coordinate in the input.");
                }
            } else {
                // A missing name returns the default with no dialog at all.
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the coordinates for a floor.
     * Each coordinate should have the same 'z' level.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<Coordinate> readLevelCoordinates(
            String name, ArrayList<Coordinate> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // This parses like readCoordinates, requiring at least three entries with no negative
        // component. It then also requires all entries to share one z value.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                if (coordinateLiteralList.size() >= 3) {
                    ArrayList<Coordinate> coordinates = new ArrayList<>(coordinateLiteralList.size());
                    for (int i = 0; i < coordinateLiteralList.size(); i++) {
                        ArrayList<String> components =
                                ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                        Coordinate coordinate;
                        if (components.size() == 3) {
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), Double.valueOf(components.get(2)));
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);

                        } else if (components.size() == 2) {
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), 0.0);
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate does not have three nor two points: "
                                    + components);
                        }
                        if (!(coordinate.x < 0) && !(coordinate.y < 0) && !(coordinate.z < 0)) {
                            coordinates.add(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate has negative points: " + components);
                        }
                    }
                    // Comparing each coordinate with the next one is enough, because if every
                    // neighbouring pair has equal z then all of them do. The comparison is exact
                    // and uses the values left after the precision model call. For example,
                    // (0,0,3), (5,0,3), (5,5,3) pass, but (0,0,3), (5,0,3.0001) fail. A
                    // two-component entry gets z 0, so it can only be mixed with three-component
                    // entries whose z is also 0.
                    for (int i = 0; i < coordinates.size() - 1; i++) {
                        if (coordinates.get(i).z != coordinates.get(i + 1).z) {
                            // The message quotes coordinateLiteralList at i + 1. The two lists
                            // line up because exactly one coordinate is added per literal.
                            throw new RuntimeException(
                                    "this coordinate has a different z value then the previous coordinates: "
                                            + coordinateLiteralList.get(i + 1));
                        }
                    }
                    return coordinates;
                } else {
                    throw new RuntimeException(
                            "there should be at least three coordinates in the coordinates list.");
                }
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads exactly two origin coordinates.
     * Each coordinate should have the same 'z' level.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<Coordinate> readOriginCoordinates(
            String name, ArrayList<Coordinate> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Exactly two entries are required, so one or three entries throw. After parsing, both
        // must have the same z, checked the same way as in readLevelCoordinates.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                if (coordinateLiteralList.size() == 2) {
                    ArrayList<Coordinate> coordinates = new ArrayList<>(coordinateLiteralList.size());
                    for (int i = 0; i < coordinateLiteralList.size(); i++) {
                        ArrayList<String> components =
                                ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                        Coordinate coordinate;
                        if (components.size() == 3) {
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), Double.valueOf(components.get(2)));
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);

                        } else if (components.size() == 2) {
                            coordinate = new Coordinate(Double.valueOf(components.get(0)),
                                    Double.valueOf(components.get(1)), 0.0);
                            NOMAD.PRECISION_MODEL.makePrecisePositive(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate does not have three nor two points: "
                                    + components);
                        }
                        if (!(coordinate.x < 0) && !(coordinate.y < 0) && !(coordinate.z < 0)) {
                            coordinates.add(coordinate);
                        } else {
                            throw new RuntimeException("this coordinate has negative points: " + components);
                        }
                    }
                    // With two coordinates, this loop runs once and compares them directly.
                    for (int i = 0; i < coordinates.size() - 1; i++) {
                        if (coordinates.get(i).z != coordinates.get(i + 1).z) {
                            throw new RuntimeException(
                                    "this coordinate has a different z value then the previous coordinates: "
                                            + coordinateLiteralList.get(i + 1));
                        }
                    }
                    return coordinates;
                } else {
                    throw new RuntimeException(
                            "there can be only two coordinates in the coordinates list.");
                }
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads colour from the project of nm6 file.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static int[] readColour(
            String name, int[] defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Exactly three integer components are required. Decimals such as 12.5 fail
        // Integer.parseInt and are reported as errors.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                if (components.size() == 3) {
                    int[] colour = new int[3];
                    colour[0] = Integer.parseInt(components.get(0));
                    colour[1] = Integer.parseInt(components.get(1));
                    colour[2] = Integer.parseInt(components.get(2));
                    // Any component above 255 is rejected, so 0, 128, 256 throws. 255 itself is
                    // accepted.
                    if (!(colour[0] > 255 || (colour[1] > 255) || (colour[2] > 255))) {
                        return colour;
                    } else {
                        throw new RuntimeException(
                                "one of the values is bigger then 255.");
                    }
                } else {
                    throw new RuntimeException(
                            "there should be three values in the colour list.");
                }

            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, Arrays.toString(defaultValue), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, Arrays.toString(defaultValue), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of double lists.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<ArrayList<Double>> readListOfDoubleList(
            String name, ArrayList<ArrayList<Double>> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // No count is enforced at either level, so the inner lists may have different lengths.
        // Every component must parse as a double, or the whole read fails.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<ArrayList<Double>> listOfLists = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    ArrayList<Double> doubleList = new ArrayList<>(components.size());
                    for (int j = 0; j < components.size(); j++) {
                        doubleList.add(Double.valueOf(components.get(j)));
                    }
                    listOfLists.add(doubleList);
                }
                return listOfLists;
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of double lists silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<ArrayList<Double>> readListOfDoubleListSilently(
            String name, ArrayList<ArrayList<Double>> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // This behaves like readListOfDoubleList but without the not-present warning. Parse
        // failures still open the error dialog.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<ArrayList<Double>> listOfLists = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    ArrayList<Double> doubleList = new ArrayList<>(components.size());
                    for (int j = 0; j < components.size(); j++) {
                        doubleList.add(Double.valueOf(components.get(j)));
                    }
                    listOfLists.add(doubleList);
                }
                return listOfLists;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of integer lists silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<ArrayList<Integer>> readListOfIntegerListSilently(
            String name, ArrayList<ArrayList<Integer>> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<ArrayList<Integer>> listOfLists = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    ArrayList<Integer> integerList = new ArrayList<>(components.size());
                    for (int j = 0; j < components.size(); j++) {
                        // Integer.valueOf accepts whole numbers only. "2" parses and "2.0" throws,
                        // unlike readIntegerList, which rounds.
                        integerList.add(Integer.valueOf(components.get(j)));
                    }
                    listOfLists.add(integerList);
                }
                return listOfLists;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads a list of pairs (String, Double) silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<PairStringDouble> readListOfPairStringDouble(
            String name, ArrayList<PairStringDouble> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Each entry needs at least two components. A one-component entry throws
        // IndexOutOfBoundsException, which is reported as an error. Components after the second
        // are ignored. The first is kept as text and the second must parse as a double.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<PairStringDouble> pairsList = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    PairStringDouble pair = new PairStringDouble(components.get(0), Double.valueOf(components.get(1)));
                    pairsList.add(pair);
                }
                return pairsList;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of pairs written as (Double, String) silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<PairStringDouble> readListOfPairDoubleString(
            String name, ArrayList<PairStringDouble> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Each entry needs at least two components, with the number first. Extra components are
        // ignored.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<PairStringDouble> pairsList = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    // The written order is number first, then text, but the pair is built with the
                    // text first. An entry of 0.5 and A yields the pair ("A", 0.5), which is the
                    // same shape readListOfPairStringDouble returns for A and 0.5.
                    PairStringDouble pair = new PairStringDouble(components.get(1), Double.valueOf(components.get(0)));
                    pairsList.add(pair);
                }
                return pairsList;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of pairs (String, String) silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but is of incorrect size or the values are not parsable
     */
    public static ArrayList<PairStringString> readListOfPairStringString(
            String name, ArrayList<PairStringString> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Each entry needs at least two components, and extra ones are ignored. Both are kept as
        // text, so only too few components can fail here.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> coordinateLiteralList = ParsingUtils.eliminateSeparatorsButComma(valuesLine);
                ArrayList<PairStringString> pairsList = new ArrayList<>(coordinateLiteralList.size());
                for (int i = 0; i < coordinateLiteralList.size(); i++) {
                    ArrayList<String> components = ParsingUtils.eliminateAllSeparators(coordinateLiteralList.get(i));
                    PairStringString pair =
                            new PairStringString(components.get(0), components.get(1));
                    pairsList.add(pair);
                }
                return pairsList;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of integers, rounding each value.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<Integer> readIntegerList(
            String name, ArrayList<Integer> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                ArrayList<Integer> integerList = new ArrayList<>(components.size());
                for (int i = 0; i < components.size(); i++) {
                    // Each value is parsed as a float and rounded half up, so 2.4 gives 2, 2.5
                    // gives 3 and -2.5 gives -2. Going through float loses exactness for whole
                    // numbers above 2^24, so 16777217 reads as 16777216. Values beyond the int
                    // range are clamped to Integer.MIN_VALUE or Integer.MAX_VALUE.
                    integerList.add(Math.round(Float.valueOf(components.get(i))));
                }
                return integerList;
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads a list of integers silently, rounding each value.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<Integer> readIntegerListSilently(
            String name, ArrayList<Integer> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                ArrayList<Integer> integerList = new ArrayList<>(components.size());
                for (int i = 0; i < components.size(); i++) {
                    // This uses the same float parsing and half-up rounding as readIntegerList.
                    integerList.add(Math.round(Float.valueOf(components.get(i))));
                }
                return integerList;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads a list of doubles.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<Double> readDoubleList(
            String name, ArrayList<Double> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                ArrayList<Double> doubleList = new ArrayList<>(components.size());
                for (int i = 0; i < components.size(); i++) {
                    // Values are kept as parsed, with no rounding and no range check.
                    doubleList.add(Double.valueOf(components.get(i)));
                }
                return doubleList;
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of doubles silently
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<Double> readDoubleListSilently(
            String name, ArrayList<Double> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                ArrayList<Double> doubleList = new ArrayList<>(components.size());
                for (int i = 0; i < components.size(); i++) {
                    doubleList.add(Double.valueOf(components.get(i)));
                }
                return doubleList;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the fractions (composition) of a whole.
     * Each fraction must lie between 0 and 1 and their sum, rounded to 6 decimals, must be 1.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable or the sum of the fractions is not one.
     */
    public static double[] readCompositionFractions(
            String name, double[] defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        // Fractions are checked one by one in input order. The first value outside [0, 1] aborts
        // the read before the sum is tested. For example, 0.25, 0.25 and 0.5 return {0.25, 0.25,
        // 0.5}, while 0.3 and 0.3 fail with a sum of 0.6.
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                // The array has one slot per component, so the result has as many fractions as the
                // line holds.
                double[] doubleList = new double[components.size()];
                double sum = 0.0;
                for (int i = 0; i < components.size(); i++) {
                    Double value = Double.valueOf(components.get(i));
                    // Both bounds are inclusive, so 0 and 1 are accepted. The text "NaN" parses,
                    // but it fails both comparisons and is rejected here.
                    if (value >= 0 && value <= 1) {
                        doubleList[i] = value;
                        sum = sum + value;
                        // Rounding happens inside the loop, not once at the end, so each step
                        // starts from a 6-decimal value. Only the sum is rounded. The returned
                        // array holds each fraction exactly as it was parsed.
                        sum = MathUtils.round6Decimals(sum);
                    } else {
                        throw new RuntimeException(
                                "one of the fractions is either negative or bigger then 1.");
                    }
                }
                // The running sum was rounded to 6 decimals after every addition, so this exact
                // comparison with 1 holds for inputs such as 0.1, 0.2 and 0.7. The raw double sum
                // 0.1 + 0.2 is 0.30000000000000004, which rounds to 0.3, and adding 0.7 then gives
                // exactly 1. If no components were read, the sum stays 0 and the read is rejected
                // here.
                if (sum == 1) {
                    return doubleList;
                } else {
                    throw new RuntimeException(
                            "the sum of the fractions = " + sum + " is different then 1.");
                }
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, Arrays.toString(defaultValue), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, Arrays.toString(defaultValue), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of strings, split at the separators.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<String> readStringList(
            String name, ArrayList<String> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // The split components are returned directly, with no further parsing, so this
                // path cannot fail on the content.
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                return components;
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a list of strings silently, split at the separators.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static ArrayList<String> readStringListSilently(
            String name, ArrayList<String> defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                ArrayList<String> components = ParsingUtils.eliminateAllSeparators(valuesLine);
                return components;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a string as it is stored in the values list.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static String readString(
            String name, String defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                // The value is returned as stored, without the splitting the list readers apply.
                String valuesLine = valuesLines.get(index);
                return valuesLine;
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue, section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue, section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a string as it is stored in the values list, silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static String readStringSilently(
            String name, String defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                return valuesLine;
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue, section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the double values from a nm6 file.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Double readDouble(
            String name, Double defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // Double.parseDouble ignores leading and trailing whitespace and accepts forms
                // such as "1e3", "NaN" and "Infinity". Anything else throws NumberFormatException.
                return Double.parseDouble(valuesLine);
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the double values from a nm6 file silently.
     * The result is rounded to 4 decimals.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value, rounded to 4 decimals.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Double readDoubleSilently(
            String name, Double defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // Both the parsed value and the default are rounded to 4 decimals, so 1.23456
                // becomes 1.2346. A default with more decimals is therefore not returned exactly
                // as given.
                return MathUtils.round4Decimals(Double.parseDouble(valuesLine));
            } else {
                // defaultValue must not be null, because it is rounded before anything else is
                // done with it.
                return MathUtils.round4Decimals(defaultValue);
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads a positive double value from a nm6 file silently.
     * In case that it is not present the default value is used; in case that it is not
     * positive a warning is shown and the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Double readPositiveDoubleSilently(
            String name, Double defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                Double value = Double.parseDouble(valuesLine);
                // Zero and negative values fall back to the default with a warning, so this reader
                // is silent only about a missing name. NaN fails this test and also falls back.
                // The default itself is never tested for being positive.
                if (value > 0) {
                    return value;
                } else {
                    ReadNm6Parameters.notPositiveWarningMessage(name, defaultValue.toString(), section, rawLine);
                    return defaultValue;
                }
            } else {
                // A missing name returns the default without a warning and without the positivity
                // test.
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads the floats from a nm6 file.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Float readFloat(
            String name, Float defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // Float.parseFloat accepts the same syntax as Double.parseDouble but keeps only
                // float precision, so 0.1 is stored as the nearest float.
                return Float.parseFloat(valuesLine);
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the floats from a nm6 file silently.
     * In case that they are not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Float readFloatSilently(
            String name, Float defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // As in readFloat, but a missing name returns the default without a warning.
                return Float.parseFloat(valuesLine);
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads the integers from a nm6 file or default value
     * In case that the parameter is not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Integer readInteger(
            String name, Integer defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // Integer.parseInt takes only whole numbers within the int range and does not
                // trim. "3.0", " 3" and "3000000000" all throw NumberFormatException.
                return Integer.parseInt(valuesLine);
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, defaultValue.toString(), section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the integers from a nm6 file or default value silently.
     * In case that the parameter is not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static Integer readIntegerSilently(
            String name, Integer defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // As in readInteger, but a missing name returns the default without a warning.
                return Integer.parseInt(valuesLine);
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name, defaultValue.toString(), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }


    /**
     * This method reads the booleans from a nm6 file or default value
     * In case that the parameter is not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static boolean readBoolean(
            String name, boolean defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // Boolean.parseBoolean never throws. "true" in any letter case gives true, and
                // every other text, including "yes" or "1", gives false. The catch below is
                // reached only by a failure in the name lookup or the list access.
                return Boolean.parseBoolean(valuesLine);
            } else {
                ReadNm6Parameters.notPresentWarningMessage(name, Boolean.toString(defaultValue),
                        section, rawLine);
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name,
                    Boolean.toString(defaultValue), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method reads the booleans from a nm6 file or default value silently.
     * In case that the parameter is not present the default value is used.
     *
     * @param name         : name of the parameter we want to read.
     * @param defaultValue : default value in case this parameter does not exist.
     * @param nameLines    : list with the names of the parameters.
     * @param valuesLines  : list with the values of the parameters.
     * @param section      : section in which is this parameter.
     * @param rawLine      : raw line with the parameter before cleaning.
     * @return : the value read or the default value.
     * @throws RuntimeException : if the parameter exists but the values are not parsable
     */
    public static boolean readBooleanSilently(
            String name, boolean defaultValue,
            ArrayList<String> nameLines, ArrayList<String> valuesLines,
            String section, String rawLine) throws RuntimeException {
        try {
            int index = CollectionUtils.getListIndex(nameLines, name);
            if (index != -1) {
                String valuesLine = valuesLines.get(index);
                // As in readBoolean, unrecognised text becomes false without any error.
                return Boolean.parseBoolean(valuesLine);
            } else {
                return defaultValue;
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, name,
                    Boolean.toString(defaultValue), section, rawLine);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }
    }

    /**
     * This method checks if the size of the parameters corresponds to the size of the
     * values detected in the line.
     *
     * @param parametersSectionName : name of the sections to be displayed in case of error.
     * @param valuesLines           : list of values.
     * @param valuesLine            : raw line of values, displayed in case of error.
     * @param nameLines             : list of parameter names.
     * @param nameLine              : raw line of parameter names, displayed in case of error.
     * @throws java.lang.RuntimeException when there is a mismatch in amount of values and names.
     */
    public static void checkSizeError(
            String parametersSectionName,
            ArrayList<String> valuesLines, String valuesLine,
            ArrayList<String> nameLines, String nameLine) throws RuntimeException {
        // Every reader takes the value at the same index as its name, so this size check guards
        // that pairing. Equal sizes alone do not show that the names and values are in matching
        // order.
        if (nameLines.size() != valuesLines.size()) {
            String message = "ERROR: The amount of values in the "
                    + parametersSectionName + ":\n\n"
                    + valuesLine + "\n\nis different from the amount of parameters declared"
                    + ":\n\n" + nameLine + "\n\n\nCorrect this ERROR and try again.";
            // message type 1: error
            NomadMessage errorMessage = new NomadMessage(1);
            errorMessage.open(message);
            // The details go only to the dialog. This exception carries no message, so getMessage
            // returns null for it.
            throw new RuntimeException();
        }
    }

    /**
     * This creates a warning message when a parameter is not presented on the setting file.
     *
     * @param parameter    : name of the parameter to be read.
     * @param defaultValue : default value used instead.
     * @param section      : name of the section on which the parameter should be present.
     * @param line         : original line detected when looking for the parameter.
     */
    public static void notPresentWarningMessage(String parameter, String defaultValue, String section, String line) {
        // The non-silent readers show this when the name is absent. A value that is present but
        // malformed goes to runtimeExceptionErrorMessage instead.
        String warningMessage = "WARNING: The parameter: '"
                + parameter + "' from the: " + section
                + "\n\nin the line: " + line
                + "\n\nwas not present in the input file.\n\n\n"
                + "The default value: '" + defaultValue + "' was used to load the project.\n\n"
                + "However, we encourage the user to enquire for a compatible version of NOMAD."
                + "\n\nFor details regarding the version of this application "
                + "goto the menu help->About Nomad";
        // message type 8: warning
        NomadMessage errorMessage = new NomadMessage(8);
        errorMessage.open(warningMessage);
    }

    /**
     * This creates a warning message when a parameter is not positive on the setting file.
     *
     * @param parameter    : name of the parameter to be read.
     * @param defaultValue : default value used instead.
     * @param section      : name of the section on which the parameter should be present.
     * @param line         : original line detected when looking for the parameter.
     */
    public static void notPositiveWarningMessage(String parameter, String defaultValue, String section, String line) {
        // readPositiveDoubleSilently shows this when a value is present but zero or negative. The
        // default is then used.
        String warningMessage = "WARNING: The parameter: '"
                + parameter + "' from the: " + section
                + "\n\nin the line: " + line
                + "\n\nshould be positive.\n\n\n"
                + "The default value: '" + defaultValue + "' was used to load the project.\n\n";
        // message type 8: warning
        NomadMessage errorMessage = new NomadMessage(8);
        errorMessage.open(warningMessage);
    }

    /**
     * This creates an error message when a there is an exception loading a given parameter.
     *
     * @param runtimeException : error detected when parsing the parameter.
     * @param parameter        : name of the parameter to be read.
     * @param defaultValue     : default value of the parameter.
     * @param section          : name of the section on which the parameter should be present.
     * @param line             : original line detected when looking for the parameter.
     */
    public static void runtimeExceptionErrorMessage(
            RuntimeException runtimeException, String parameter, String defaultValue,
            String section, String line) {
        // Every reader calls this from its catch block before rethrowing, so one bad value
        // produces one error dialog followed by an exception.
        String errorMessage = "ERROR: The parameter: '"
                + parameter + "' from the: " + section
                + "\n\nin the line: " + line + "\n\n"
                + "presented an error: "
                + " " + runtimeException.getClass().toString() + ": " + runtimeException.getMessage()
                + "\n\n\n"
                + "Correct this ERROR and try again.";
        // message type 1: error
        NomadMessage message = new NomadMessage(1);
        message.open(errorMessage);
    }
}
