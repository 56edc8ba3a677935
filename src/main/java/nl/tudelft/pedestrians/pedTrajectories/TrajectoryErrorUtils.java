package nl.tudelft.pedestrians.pedTrajectories;

import java.util.ArrayList;

public class TrajectoryErrorUtils {

    public static void calculateErrorsPerIsolationType(PedTrajectoryIds_Sim simulated, PedTrajectoryIds_Sim reference, ArrayList<ArrayList<Double>> positionErrorsByType, ArrayList<ArrayList<Double>> speedErrorsByType){
        // Errors are gathered into local buckets and only appended to the caller's lists after the
        // loop. If any trajectory throws part-way, the output lists stay unchanged. Bucket 0 holds
        // points whose isolation value is 0, bucket 1 those with 1, and bucket 2 every other
        // value.
        ArrayList<Double> isolation0Positions = new ArrayList<>();
        ArrayList<Double> isolation1Positions = new ArrayList<>();
        ArrayList<Double> isolationOtherPositions = new ArrayList<>();
        ArrayList<Double> isolation0Speeds = new ArrayList<>();
        ArrayList<Double> isolation1Speeds = new ArrayList<>();
        ArrayList<Double> isolationOtherSpeeds = new ArrayList<>();

        Integer index;
        // Each simulated pedestrian is looked up in the reference by id with indexOf, which uses
        // Integer equality and returns the first match. A duplicate reference id therefore always
        // pairs with its earliest trajectory, and a simulated id missing from the reference is
        // skipped.
        for (int i = 0; i < simulated.getPedTrajectories().size(); i++) {
            Integer pedId = simulated.getIdArray().get(i);
            index = reference.getIdArray().indexOf(pedId);
            if (index >= 0) {
                ArrayList<Integer> eventIsolations = new ArrayList<>();
                ArrayList<Double> eventPositionErrors = new ArrayList<>();
                ArrayList<Double> eventSpeedErrors = new ArrayList<>();
                // The per-point lists are filled in parallel, so entry j of eventPositionErrors,
                // eventSpeedErrors and eventIsolations describe the same time step. They stay
                // empty when the two trajectories do not start at the same point.
                calculateEventError_Isolation(simulated.getPedTrajectories().get(i), reference.getPedTrajectories().get(index), eventPositionErrors, eventSpeedErrors, eventIsolations);

                for (int j = 0; j < eventPositionErrors.size(); j++) {
                    // A distance from calculateVectorError is never negative, so this test only
                    // drops NaN position errors (NaN >= 0 is false). A NaN speed error is still
                    // kept when its position error is a number.
                    if (eventPositionErrors.get(j) >= 0) {
                        switch (eventIsolations.get(j)) {
                            case 0:
                                isolation0Positions.add(eventPositionErrors.get(j));
                                isolation0Speeds.add(eventSpeedErrors.get(j));
                                break;
                            case 1:
                                isolation1Positions.add(eventPositionErrors.get(j));
                                isolation1Speeds.add(eventSpeedErrors.get(j));
                                break;
                            default:
                                isolationOtherPositions.add(eventPositionErrors.get(j));
                                isolationOtherSpeeds.add(eventSpeedErrors.get(j));
                        }
                    }
                }
            }
        }

        // The caller must supply at least three inner lists in each argument; indices 0, 1 and 2
        // are read unconditionally. New values are appended, so results from repeated calls
        // accumulate.
        positionErrorsByType.get(0).addAll(isolation0Positions);
        positionErrorsByType.get(1).addAll(isolation1Positions);
        positionErrorsByType.get(2).addAll(isolationOtherPositions);

        speedErrorsByType.get(0).addAll(isolation0Speeds);
        speedErrorsByType.get(1).addAll(isolation1Speeds);
        speedErrorsByType.get(2).addAll(isolationOtherSpeeds);
    }

    /**
     * Results go into the three caller-owned lists rather than a return value, keeping them
     * aligned by index. Both trajectories must be non-empty, since get(0) is read before any size
     * check.
     */
    private static void calculateEventError_Isolation(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory, ArrayList<Double> positionErrors, ArrayList<Double> speedErrors, ArrayList<Integer> isolations) {

        // A pair is compared only when the first simulated point equals the first reference point
        // exactly (double ==). This treats the two as the same run; otherwise nothing is added.
        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x && simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            // Points are paired by index up to the shorter length. For example, 5 simulated points
            // against 3 reference points give 3 errors, and the extra simulated points are
            // ignored.
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 0; i < simTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                    // Isolation is taken from the simulated point only, as the larger of its
                    // obstacle and pedestrian isolation values. A point with isolObs 0 and isolPed
                    // 2 therefore lands in the "other" bucket.
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            } else {
                for (int i = 0; i < refTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            }
        }
    }

    /**
     * Index-aligned position and speed errors are appended to the caller's flat lists, without
     * isolation. It uses the same start-point test and shorter-length rule as
     * calculateEventError_Isolation.
     */
    private static void calculateEventError(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory, ArrayList<Double> positionErrors, ArrayList<Double> speedErrors) {

        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x &&
                simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 0; i < simTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                }
            } else {
                for (int i = 0; i < refTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                }
            }
        }
    }

    /**
     * Unlike calculateErrorsPerIsolationType, values go straight into the caller's lists as each
     * matched pedestrian is processed. The lists are not cleared first, and NaN errors are not
     * filtered out.
     */
    public static void calculateErrors(PedTrajectoryIds_Sim simulated, PedTrajectoryIds_Sim reference, ArrayList<Double> positionErrors, ArrayList<Double> speedErrors) {

        Integer index;
        for (int i = 0; i < simulated.getPedTrajectories().size(); i++) {
            Integer pedId = simulated.getIdArray().get(i);
            if ((index = reference.getIdArray().indexOf(pedId)) >= 0) {
                calculateEventError(simulated.getPedTrajectories().get(i), reference.getPedTrajectories().get(index), positionErrors, speedErrors);
            }
        }
    }

    /**
     * The result is a fresh list of position errors. The loop starts at index 1, so the shared
     * first point, whose error is 0 by the start test, is left out. Matched trajectories of n and
     * m points yield min(n, m) - 1 values.
     */
    private static ArrayList<Double> calculatePosition_EventError(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory) {

        ArrayList<Double> positionErrors = new ArrayList<>();

        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x &&
                simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 1; i < simTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                }
            } else {
                for (int i = 1; i < refTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                }
            }
        }
        return positionErrors;
    }

    /**
     * Velocity differences are computed with the same index-1 start as
     * calculatePosition_EventError. The first speed pair is skipped even though, unlike positions,
     * it is not forced to match.
     */
    private static ArrayList<Double> calculateSpeed_EventError(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory) {

        ArrayList<Double> speedErrors = new ArrayList<Double>();

        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x &&
                simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 1; i < simTrajectory.size(); i++) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                }
            } else {
                for (int i = 1; i < refTrajectory.size(); i++) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                }
            }
        }
        return speedErrors;
    }

    /**
     * Position errors are returned, while the isolation value of each compared point is appended
     * to the caller's isolations list. The two stay aligned by index, and the first point is
     * included, unlike calculatePosition_EventError.
     */
    private static ArrayList<Double> calculatePosition_EventError_Isolation(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory, ArrayList<Integer> isolations) {

        ArrayList<Double> positionErrors = new ArrayList<>();

        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x &&
                simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 0; i < simTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            } else {
                for (int i = 0; i < refTrajectory.size(); i++) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            }
        }
        return positionErrors;
    }

    /**
     * This is the speed counterpart of calculatePosition_EventError_Isolation. Calling both on one
     * isolations list would append each isolation value twice.
     */
    private static ArrayList<Double> calculateSpeed_EventError_Isolation(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory, ArrayList<Integer> isolations) {

        ArrayList<Double> speedErrors = new ArrayList<Double>();

        boolean isInMainTrajectory = simTrajectory.get(0).x == refTrajectory.get(0).x &&
                simTrajectory.get(0).y == refTrajectory.get(0).y;

        if (isInMainTrajectory) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                for (int i = 0; i < simTrajectory.size(); i++) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            } else {
                for (int i = 0; i < refTrajectory.size(); i++) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                    isolations.add(Math.max(simTrajectory.get(i).isolObs, simTrajectory.get(i).isolPed));
                }
            }
        }
        return speedErrors;
    }

    /**
     * Points are matched by their time field instead of by index or start position, so
     * trajectories with different start points are still compared. A simulated point whose time
     * appears nowhere in the reference is skipped, so the result can be shorter than
     * simTrajectory.
     */
    private static ArrayList<Double> calculateSpeed_TimeError(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory) {

        ArrayList<Double> speedErrors = new ArrayList<Double>();
        int j;
        for (int i = 0; i < simTrajectory.size(); i++) {
            // When the reference has at least as many points, index i is valid, and the same-index
            // point is tried first as a shortcut before a full search.
            if (refTrajectory.size() >= simTrajectory.size()) {
                if (refTrajectory.get(i).time == simTrajectory.get(i).time) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(i).vx, refTrajectory.get(i).vy));
                } else {
                    // The empty-bodied loop stops at the first reference point with an equal time
                    // (compared with ==), or at size when none matches. For example, simulated
                    // times [0.5, 1.0] against reference times [0.0, 0.5, 1.0] give j = 1 and then
                    // j = 2.
                    for (j = 0; j < refTrajectory.size() && refTrajectory.get(j).time != simTrajectory.get(i).time; j++) ;
                    if (j < refTrajectory.size()) {
                        speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(j).vx, refTrajectory.get(j).vy));
                    }
                }
            } else {// (refTrajectory.size() < simTrajectory.size())
                // A shorter reference cannot be indexed by i safely, so only the linear search is
                // used here.
                for (j = 0; j < refTrajectory.size() && refTrajectory.get(j).time != simTrajectory.get(i).time; j++) ;
                if (j < refTrajectory.size()) {
                    speedErrors.add(calculateVectorError(simTrajectory.get(i).vx, simTrajectory.get(i).vy, refTrajectory.get(j).vx, refTrajectory.get(j).vy));
                }
            }
        }
        return speedErrors;
    }

    /**
     * This is the position counterpart of calculateSpeed_TimeError, with the same time matching.
     * Each search is linear, so a trajectory of n points against m reference points can cost up to
     * n*m comparisons.
     */
    private static ArrayList<Double> calculatePosition_TimeError(ArrayList<PedTrajectoryPoint> simTrajectory, ArrayList<PedTrajectoryPoint> refTrajectory) {
        ArrayList<Double> positionErrors = new ArrayList<Double>();
        int j;
        for (int i = 0; i < simTrajectory.size(); i++) {
            if (refTrajectory.size() >= simTrajectory.size()) {
                if (refTrajectory.get(i).time == simTrajectory.get(i).time) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(i).x, refTrajectory.get(i).y));
                } else {
                    for (j = 0; j < refTrajectory.size() && refTrajectory.get(j).time != simTrajectory.get(i).time; j++) ;
                    if (j < refTrajectory.size()) {
                        positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(j).x, refTrajectory.get(j).y));
                    }
                }
            } else {// (refTrajectory.size() < simTrajectory.size())
                for (j = 0; j < refTrajectory.size() && refTrajectory.get(j).time != simTrajectory.get(i).time; j++) ;
                if (j < refTrajectory.size()) {
                    positionErrors.add(calculateVectorError(simTrajectory.get(i).x, simTrajectory.get(i).y, refTrajectory.get(j).x, refTrajectory.get(j).y));
                }
            }
        }
        return positionErrors;
    }

    /**
     * The same formula serves for positions and for velocity vectors, where it gives the magnitude
     * of the velocity difference. For example, (0, 0) against (3, 4) gives sqrt(9 + 16) = 5.
     */
    private static double calculateVectorError(double x1, double y1, double x2, double y2) {// Euclidean distance between the two points
        return Math.sqrt(Math.pow((x1 - x2), 2.0) + Math.pow((y1 - y2), 2.0));
    }
}
