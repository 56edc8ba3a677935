package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.collection.PairDoubleDouble;
import nl.tudelft.pedestrians.collection.PairStringDouble;
import nl.tudelft.pedestrians.collection.PairStringString;
import nl.tudelft.pedestrians.io.nm6.ReadNm6Parameters;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.Colours;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.GeometryUtils;
import nl.tudelft.pedestrians.utils.JTSUtils;
import nl.tudelft.pedestrians.utils.MathUtils;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * A walkable where pedestrians coming from one or two queues are served one at a time.
 *
 */
public class Server extends NomadWalkable {

    private static final long serialVersionUID = 2931147780836029024L;
    /**
     * Relative standard deviation of the gaussian noise on the serviceTime
     */
    public static final double NOISE = 0.01;

    /**
     * as direction: no queue selected; as state: serving
     */
    public static final int FREE = 0;
    /**
     * as direction: the first queue; as state: gate closed
     */
    public static final int ONE = 1;
    /**
     * as direction: the second queue; as state: gate open
     */
    public static final int TWO = 2;

    /**
     * the first queue's details
     */
    private Queue queue1;
    /**
     * the second queue's details
     */
    private Queue queue2;
    /**
     * the point the pedestrian from queue1 walks to in order to be served
     */
    private Coordinate servingPoint1;
    /**
     * the point the pedestrian from queue2 walks to in order to be served
     */
    private Coordinate servingPoint2;
    /**
     * the configured length of the Queue
     */
    private int queueLength;

    /**
     * the array of service times
     */
    ArrayList<Double> serviceTimes; // in seconds
    /**
     * the fractions of service times
     */
    ArrayList<Double> serviceFractions;
    /**
     * the ped types belonging to the service times in the list serviceTimes
     */
    ArrayList<String> servicePedTypes;
    /**
     * true if the service times are given with fractions, false if they are given per ped type
     */
    boolean isFractions;
    /**
     * the current service time of the Ped in Server
     */
    double currentServiceTime; // in seconds
    /**
     * the average of serviceTimes, weighted by the fractions if these are given
     */
    double averageServiceTime; // in seconds

    /**
     * the time windows [fromTime, untilTime] in which the pedestrian can exit the Server
     */
    ArrayList<PairDoubleDouble> exitTimes;
    /**
     * the time windows [fromTime, untilTime] used at the start of every simulation
     */
    ArrayList<PairDoubleDouble> originalExitTimes;
    /**
     * true if the current pedestrian can exit the Server, false otherwise
     */
    private boolean isOpen;
    /**
     * true if someone uses it within the simulation time, false otherwise
     */
    private boolean isInUse;

    /**
     * whether the Server is visited within the current iteration
     */
    private boolean isVisited;
    /**
     * True only in an iteration in which the server itself moved its pedestrian toward the serving
     * point; cleared in updateState.
     */
    private boolean isPedInServerMovedByTurnsitle;
    private boolean isBidirectional;
    /**
     * 0 - no queue is selected.
     * 1 - someone is served who came from Queue1.
     * 2 - someone is served who came from Queue2.
     */
    private int direction;
    /**
     * the service distance around the Server
     */
    private double serviceDistance;
    /**
     * the queue head distance
     */
    private double queueDistance;
    /**
     * the space between two pedestrians in the queue
     */
    private double queueSpacing;
    /**
     * the ped in server
     */
    protected Pedestrian pedestrianInServer;
    /**
     * time spent in Server
     */
    protected double timeInServer;
    /**
     * 0 - serving, 1 - gate closed, 2 - gate open
     */
    protected int state;
    /**
     * The transform of the gate - which controls the entry/exit of the Ped
     */
    private ServerGate gate;
    /**
     * The obstacle around the Server that keeps other pedestrians out
     */
    private ObstacleWall serverObstacle;
    /**
     * the state at the start of a simulation
     */
    private int initState;
    /**
     * the time step from which the current direction may be released
     */
    private int nextFreeTime;
    /**
     * the time in seconds a direction keeps priority after a Pedestrian of its queue was let in
     */
    private double greenInterval;
    /**
     * The Pedestrian in the ServerObstacle exited
     */
    private boolean pedInServerExited;

    /**
     * Creates the Server that the Pedestrians are interacting with in the Room
     *
     * @param fileName    the model file
     * @param sectionName passed on to the parameter reader
     * @param line        the line of this Server in the model file
     * @param list        the list of attributes of this Server
     * @param sectionMax  the index used in the default name
     */
    public Server(String fileName, ArrayList<String> sectionName, String line, ArrayList<String> list, int sectionMax) {
        super(fileName, sectionName, line, list, sectionMax);

        setValues(fileName, sectionName, line, list, sectionMax);
        setDefaultExitTimes();
        // Must follow setValues, which fills the service lists and sets isFractions.
        calculateAverageServiceTime();
    }

    /**
     * @param fileName    the model file
     * @param sectionName passed on to the parameter reader
     * @param line        the line of this Server in the model file
     * @param list        the list of attributes of this Server
     * @param sectionMax  the index used in the default name
     * @throws RuntimeException if a specific attribute has wrong value assigned
     */
    private void setValues(String fileName, ArrayList<String> sectionName, String line, ArrayList<String> list, int sectionMax)
            throws RuntimeException {
        this.name = ReadNm6Parameters.readString("name", "server_" + sectionMax, list, sectionName, fileName, line);

        if (isServiceTimeFraction(fileName, sectionName, line, list)) {
            readServiceTimePerFraction(fileName, sectionName, line, list);
        } else {
            readServiceTimePerPedType(fileName, sectionName, line, list);
        }

        this.setColour(
                ReadNm6Parameters.readColour("colour", Colours.R08_orange2, list, sectionName, fileName, line));

        coordinates = ReadNm6Parameters.readLevelCoordinates("coordinates_List", new ArrayList<>(), list, sectionName, fileName, line);

        queueLength = ReadNm6Parameters.readIntegerSilently("queueLength", NOMAD.defaults.QUEUE_LENGTH, list, sectionName, fileName, line);
        greenInterval = ReadNm6Parameters.readDoubleSilently("greenInterval", NOMAD.defaults.SERVER_GREEN_INTERVAL, list, sectionName, fileName, line);
        serviceDistance = ReadNm6Parameters.readDoubleSilently("serviceDistance", NOMAD.defaults.SERVER_SERVING_DISTANCE, list, sectionName, fileName, line);
        queueDistance = ReadNm6Parameters.readPositiveDoubleSilently("queueDistance", NOMAD.defaults.QUEUE_HEAD_DISTANCE, list, sectionName, fileName, line);
        queueSpacing = ReadNm6Parameters.readDoubleSilently("queueSpacing", NOMAD.defaults.QUEUE_SPACING, list, sectionName, fileName, line);

        // Any value other than "open", ignoring case, counts as closed. Only a closed server gets
        // an obstacle wall, and it is hidden.
        String stringState = ReadNm6Parameters.readStringSilently("state", "CLOSED", list, sectionName, fileName, line);
        if (stringState.compareToIgnoreCase("open") == 0)
            state = TWO;
        else {
            state = ONE;
            serverObstacle = new ObstacleWall(getName(), getColour(), getCoordinates());
            NomadModel.model.infrastructureXML.addObstacle(serverObstacle);
            serverObstacle.setVisible(false);
        }
        initState = state;

        setVisited(false);
        isPedInServerMovedByTurnsitle = false;
        gate = new ServerGate(this, coordinates);
        isBidirectional = false;
        direction = FREE;
    }

    /**
     * It checks whether the service_time_list contains:
     * numbers or Pedestrian names i.e. [A, B], [C, S].
     * If numbers, it's taken as frequency, if Pedestrian names, it's taken as service times of specific pedestrian types
     *
     * @param fileName    the model file
     * @param sectionName passed on to the parameter reader
     * @param line        the line of this Server in the model file
     * @param list        the list of attributes of this Server
     * @return true if the second value of the first entry is a number, false otherwise
     */
    private boolean isServiceTimeFraction(String fileName, ArrayList<String> sectionName, String line, ArrayList<String> list) {
        ArrayList<PairStringString> tempServiceTimes = ReadNm6Parameters.readListOfPairStringString("Tservice_List", new ArrayList<>(), list, sectionName, fileName, line);
        // Only the first entry decides the format for the whole list, and an empty Tservice_List
        // makes get(0) throw.
        String value = tempServiceTimes.get(0).second;
        try {
            Double.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void readServiceTimePerFraction(String fileName, ArrayList<String> sectionName, String line, ArrayList<String> list) throws RuntimeException {
        ArrayList<ArrayList<Double>> Tservice_List = ReadNm6Parameters.readListOfDoubleList("Tservice_List", new ArrayList<>(), list, sectionName, fileName, line);
        try {
            serviceTimes = new ArrayList<Double>(Tservice_List.size());
            serviceFractions = new ArrayList<Double>(Tservice_List.size());

            double sum = 0.0;
            for (int i = 0; i < Tservice_List.size(); i++) {
                // Times are stored one time step shorter, e.g. 5.0 s with a 0.1 s step becomes 4.9
                // s. The per-type branch does not subtract this step.
                if (Tservice_List.get(i).get(0) >= 0)
                    serviceTimes.add(Tservice_List.get(i).get(0) - NomadModel.model.simTime.getTimeStepSeconds());//one time step is subtracted from the service time
                else
                    throw new RuntimeException("this serviceTime: " + Tservice_List.get(i).get(0) + " is negative.");
                if (Tservice_List.get(i).get(1) <= 1.0 && Tservice_List.get(i).get(1) >= 0.0)
                    serviceFractions.add(Tservice_List.get(i).get(1));
                else
                    throw new RuntimeException("this fraction: " + Tservice_List.get(i).get(1) + " is either negative or bigger then 1.");
                sum += serviceFractions.get(i);
            }
            if (Math.abs(sum - 1.0) > 1e-9)
                throw new RuntimeException("the sum of the fractions = " + sum + " is different then 1.");

        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, "Tservice_List", " ", fileName, line);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }

        isFractions = true;
    }

    private void readServiceTimePerPedType(String fileName, ArrayList<String> sectionName, String line, ArrayList<String> list) {

        ArrayList<PairStringDouble> Tservice_List;
        try {
            Tservice_List = ReadNm6Parameters.readListOfPairDoubleString("Tservice_List", new ArrayList<>(), list, sectionName, fileName, line);
        } catch (Exception e) {
            throw new RuntimeException("the Tservice_List in the line: " + line + "\n is incorrect.");
        }

        try {
            serviceTimes = new ArrayList<Double>(Tservice_List.size());
            servicePedTypes = new ArrayList<String>(Tservice_List.size());
            for (int i = 0; i < Tservice_List.size(); i++) {
                if (Tservice_List.get(i).value >= 0)
                    serviceTimes.add(Tservice_List.get(i).value);
                else
                    throw new RuntimeException("this serviceTime: " + Tservice_List.get(i).value + " is negative.");
                servicePedTypes.add(Tservice_List.get(i).name);
            }
        } catch (RuntimeException e) {
            ReadNm6Parameters.runtimeExceptionErrorMessage(e, "Tservice_List", " ", fileName, line);
            throw new RuntimeException("\n" + e.getClass().toString() + ": " + e.getMessage() + "\n");
        }

        isFractions = false;
    }

    private void calculateAverageServiceTime() {
        if (isFractions) {
            averageServiceTime = MathUtils.balancedAverageDouble(serviceTimes, serviceFractions);
        } else {
            averageServiceTime = MathUtils.averageDouble(serviceTimes);
        }
    }


    //todo read exitTimes
    private void setDefaultExitTimes() {
        // A single window from 0 up to Double.MAX_VALUE, so by default the server is always open.
        double min = 0; //min
        double max = Double.MAX_VALUE; //max
        originalExitTimes = new ArrayList<PairDoubleDouble>(1);
        originalExitTimes.add(new PairDoubleDouble(min, max));
        originalExitTimes.trimToSize();

        isOpen = true;
    }

    @Override
    public void movePedestrian(Pedestrian ped, double timeInterval, int iteration) {
        if (pedestrianInServer != null && ped.getPedId() == pedestrianInServer.getPedId()) {
            // The server moves its pedestrian only while walking in (gate closed) or out (gate
            // open). While serving (FREE) it does not move them.
            switch (state) {
                case ONE:
                    movePedestrianToServer(ped, timeInterval, iteration);
                    break;
                case TWO:
                    movePedestrianOutOfServer(ped, timeInterval, iteration);
                    break;
            }
        }
    }

    public void movePedestrianOutOfServer(Pedestrian ped, double timeInterval, int iteration) {
        if (pedestrianInServer != null && ped.getPedId() == pedestrianInServer.getPedId()) {
            setVisited(true);

            Vector3d speed;
            if (isBidirectional) {
                if (direction == ONE)
                    speed = new Vector3d(-queue1.getDirection().x, -queue1.getDirection().y, 0);
                else
                    speed = new Vector3d(-queue2.getDirection().x, -queue2.getDirection().y, 0);
            } else
                speed = new Vector3d(-queue1.getDirection().x, -queue1.getDirection().y, 0);
            ped.setDesiredSpeed(speed);
        }
        // The wall around the server is made non-repelling only while the pedestrian inside moves,
        // then restored so it keeps other pedestrians out.
        serverObstacle.setRepel(false);
        pedestrianInServer.getCurrentWalkable().getWalkingBehaviour().movePedestrian(pedestrianInServer, timeInterval, true);
        serverObstacle.setRepel(true);
    }

    public void movePedestrianToServer(Pedestrian ped, double timeInterval, int iteration) {
        calculateDesiredSpeed(ped);
        serverObstacle.setRepel(false);
        pedestrianInServer.setIsolationTypeObs(0);
        pedestrianInServer.getCurrentWalkable().getWalkingBehaviour().movePedestrian(null, pedestrianInServer, timeInterval, true);
        serverObstacle.setRepel(true);
        // Marks that the server moved its pedestrian in this iteration, which holds back
        // pedInServerExit until the next step.
        isPedInServerMovedByTurnsitle = true;
    }

    /**
     * Tells whether the Pedestrian may exit; the Pedestrian in the Server only once his body is outside the Server
     */
    @Override
    public boolean exiting(Pedestrian ped) {
        if (pedestrianInServer != null && ped.getPedId() == pedestrianInServer.getPedId()) {
            // Only the pedestrian in the server is held back, until its body clears the server.
            // Every other pedestrian may exit freely.
            if (!isPedExitingBodyInside()) {
                pedInServerExited = true;
                ped.resetWalkingBehaviour();
                return true;
            } else {
                this.setVisited(true);
                return false;
            }
        } else
            return true;
    }

    @Override
    public void step(int iteration) {
        // State machine using the same constants as direction. ONE (closed) admits a queue head
        // and waits until it reaches the serving point, FREE (serving) runs the service time, and
        // TWO (open) waits for the pedestrian to leave before closing again.
        if (isInUse) {
            int prevState = state;
            switch (state) {
                case FREE:
                    if (isFinished(pedestrianInServer, iteration)) {
                        finishServing(iteration);
                    } else
                        timeInServer += NomadModel.model.simTime.getTimeStepSeconds();
                    break;
                case ONE:
                    if (pedestrianInServer != null) {
                        if (reachedServer())
                            initiateServing(iteration);
                        else
                            timeInServer += NomadModel.model.simTime.getTimeStepSeconds();
                    } else if (isBidirectional)
                        allowHeadWalkToServerBi(iteration);
                    else
                        allowHeadWalkToServerUni(iteration);
                    break;
                case TWO:
                    if (pedInServerExit())
                        closingGate(iteration);
            }
            // Runs on every step while in use, whatever the state, so the queues advance and the
            // per-iteration flags are cleared.
            updateState(prevState, iteration);
        }
    }

    private void closingGate(int i) {
        closeGate();
        resetServerParameters();
    }

    private void finishServing(int iteration) {
        allowPedInServerToLeave(iteration);
        openGate();
    }

    /**
     * Ped in server has exited and was not moved by Turnsitle anymore
     *
     * @return true if the ped in server has exited and was not moved in this iteration, false otherwise
     */
    private boolean pedInServerExit() {
        // The check waits for an iteration in which the server did not move the pedestrian, so the
        // gate never closes in the same iteration as a move.
        return pedInServerExited && !isPedInServerMovedByTurnsitle;
    }

    private void initiateServing(int iteration) {
        // FREE as a state means serving has started.
        state = FREE;
        pedestrianInServer.initServingActions(iteration);
    }

    private void openGate() {
        state = TWO;
    }

    private void closeGate() {
        state = ONE;
    }


    private boolean reachedServer() {
        switch (direction) {
            case ONE:
                // Arrival counts within 0.1 of the serving point. With no direction selected, it
                // never counts.
                return pedestrianInServer.getPosition().distance(servingPoint1) <= 0.1;
            case TWO:
                return pedestrianInServer.getPosition().distance(servingPoint2) <= 0.1;
        }
        return false;
    }

    private void allowHeadWalkToServerBi(int timeStep) {
        switch (direction) {
            case ONE:
                stepCurrentQueue(ONE, timeStep);
                break;
            case TWO:
                stepCurrentQueue(TWO, timeStep);
                break;
            default:
                direction = setCurrentDirection(timeStep);

        }
    }

    private int setCurrentDirection(int timeStep) {
        // With a configured queue length of 0, occupancy is not checked and a direction is drawn
        // at random.
        if (queueLength == 0) {
            if (NomadRandom.nextBoolean())
                return ONE;
            else
                return TWO;
        } else {
            boolean isOccupied1 = !queue1.getPedestriansInQueue().isEmpty();
            boolean isOccupied2 = !queue2.getPedestriansInQueue().isEmpty();
            if (isOccupied1 && !isOccupied2)
                return ONE;
            if (!isOccupied1 && isOccupied2)
                return TWO;
            // Both queues empty: nothing is chosen, and the choice is repeated on the next step.
            if (!isOccupied1 && !isOccupied2)
                return FREE;
            // Both queues occupied: a fair coin decides.
            if (NomadRandom.nextBoolean()) return ONE;
            else return TWO;
        }
    }

    private void stepCurrentQueue(int idQueue, int timeStep) {
        // getQueue picks the queue by the current direction, not by its argument. Callers pass the
        // current direction, so both agree.
        boolean allowed = allowHeadWalkToServer(getQueue(idQueue), timeStep);
        if (allowed)
            setDirectionState(idQueue, timeStep);
        else if (nextFreeTime <= timeStep) {
            setDirectionState(FREE, timeStep);
        }
    }

    private void setDirectionState(int nextDirection, int timeStep) {
        direction = nextDirection;
        if (nextDirection == FREE)
            nextFreeTime = timeStep;
        else
            nextFreeTime = timeStep + SimulationTime.convertSeconds(greenInterval);
    }

    private Queue getQueue(int idQueue) { //the Queue of the current direction
        switch (direction) {
            case ONE:
                return queue1;
            case TWO:
                return queue2;
            default:
                return null;
        }
    }

    private void allowHeadWalkToServerUni(int iteration) {
        allowHeadWalkToServer(queue1, iteration);
    }

    private boolean allowHeadWalkToServer(Queue queue, int iteration) {
        // A null head means nothing was admitted, and no server state changes.
        Pedestrian ped = queue.removeHeadPedestrian(iteration);
        if (ped != null) {
            pedestrianInServer = ped;
            pedestrianInServer.resetWalkingBehaviour();
            changePedestrianColour(pedestrianInServer);

            // The service time is drawn at admission, before the pedestrian reaches the serving
            // point.
            calculateCurrentServiceTime(pedestrianInServer);

            // The admitted pedestrian is moved once right away in the same step.
            movePedestrianToServer(pedestrianInServer, NomadModel.model.simTime.getTimeStepSeconds(), iteration);
            return true;
        } else return false;
    }

    private void updateState(int prevState, int iteration) {

        // The gate transform is refreshed only when the state changed in this step.
        if (prevState != state)
            gate.updateTransform();

        queue1.step(iteration); //always Queue1 in unidirectional queue
        if (isBidirectional)
            queue2.step(iteration);

        setVisited(false);
        isPedInServerMovedByTurnsitle = false;
    }

    private boolean isPedExitingBodyInside() {
        if (pedestrianInServer != null && serverObstacle != null) {

            if (isBidirectional) {
                // In the bidirectional case the pedestrian also has to be beyond serviceDistance.
                // With radius 0.2 and serviceDistance 0.5, the clearance needed is 0.5 rather than
                // 0.21.
                return JTSUtils.getClosestDistance(serverObstacle.getBoundGeometry(), pedestrianInServer.getPosition())
                        < Math.max(serviceDistance, pedestrianInServer.getRadius() + 0.01);
            } else
                return JTSUtils.getClosestDistance(serverObstacle.getBoundGeometry(), pedestrianInServer.getPosition())
                        < pedestrianInServer.getRadius() + 0.01;
        }
        // Without a server obstacle the body always counts as outside, so exiting is allowed at
        // once.
        return false;
    }

    private void allowPedInServerToLeave(int iteration) {
        // The time spent, including the walk to the serving point, is handed to the pedestrian
        // before the counter is reset.
        pedestrianInServer.stopServingActions(iteration, timeInServer);
        pedestrianInServer.resetWalkingBehaviour();
        pedestrianInServer.resetColour();
        timeInServer = 0.0;
        this.setVisited(true);
    }

    private void resetServerParameters() {
        // Frees the server for the next queue head. The direction is not reset here.
        pedestrianInServer = null;

        timeInServer = 0.0;
        setVisited(false);

        pedInServerExited = false;
    }

    /**
     * Calculates for how long the Pedestrian is going to serve
     *
     * @param ped the pedestrian to be served
     */
    private void calculateCurrentServiceTime(Pedestrian ped) {
        if (isFractions)//Roulette Wheel
            currentServiceTime = NomadRandom.nDoubleDoubleRoulette(1, serviceFractions, serviceTimes).get(0);
        else {
            int index = CollectionUtils.getListIndex(servicePedTypes, ped.getType().getName());
            currentServiceTime = serviceTimes.get(index);
        }
        // Relative Gaussian noise with a standard deviation of NOISE. A 10 s draw gets a standard
        // deviation of 0.1 s and can end up above or below 10 s.
        currentServiceTime += currentServiceTime * NomadRandom.nextDoubleNormal(0, Server.NOISE); //gaussian noise
    }

    /**
     * Checks whether the serving action is finished
     *
     * @param ped       the pedestrian in the server
     * @param iteration the current iteration
     * @return true if the time needed for serving is already spent and the server is open, false otherwise
     */
    private boolean isFinished(Pedestrian ped, int iteration) {
        // While exit windows keep the server shut, service never finishes, however long the
        // pedestrian has been inside.
        if (isOpen) return timeInServer >= currentServiceTime;
        else return false;
    }

    protected void calculateDesiredSpeed(Pedestrian ped) {

        Vector3d speed = null;

        switch (direction) {
            case ONE:
                // Points from the pedestrian to its serving point. It is normalised in x and y,
                // and z is 0.
                speed = new Vector3d(servingPoint1.x - ped.getPosition().x, servingPoint1.y - ped.getPosition().y, 0);
                break;
            case TWO:
                speed = new Vector3d(servingPoint2.x - ped.getPosition().x, servingPoint2.y - ped.getPosition().y, 0);
                break;
            default:
                // With no direction selected, the desired speed is a zero vector.
                speed = new Vector3d();
        }

        GeometryUtils.normalizexy(speed);
        ped.setDesiredSpeed(speed);
    }


    @Override
    public void setupNewSimulation() {
        if (isInUse) {
            pedestrianInServer = null;

            state = initState;

            queue1.setupNewSimulation();
            timeInServer = 0;

            //setup exit times
            exitTimes = new ArrayList<PairDoubleDouble>();
            // Works on a copy because updateIsOpen removes windows from exitTimes during a run.
            exitTimes.addAll(originalExitTimes);

            if (serverObstacle != null) {
                this.serverObstacle.setRepel(true);
            }

            if (isBidirectional) {
                queue2.setupNewSimulation();

                direction = FREE;
                // Bidirectional servers start with no direction chosen. Unidirectional ones serve
                // only queue1.
                nextFreeTime = NomadModel.model.simTime.getStartTime();
            } else
                direction = ONE;
        }
    }

    public Pedestrian getPedestrianInServer() {
        return pedestrianInServer;
    }

    public double getTimeInServer() {
        return timeInServer;
    }

    public boolean isPedestrianInServer(int pedID) {
        if (pedestrianInServer != null) {
            return pedID == pedestrianInServer.getPedId();
        } else return false;
    }

    @Override
    public int[] getDefaultColor() {
        return NOMAD.defaults.COLOURS.SERVER;
    }

    @Override
    public void initialise(int iteration) {
        super.initialise(iteration);
        if (geometry == null)
            initialiseGeometry();
        gate.initialise(FREE);
    }

    @Override
    public void initialiseGeometry() {
        geometry = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
    }

    protected void updateIsOpen() {
        double current = NomadModel.model.simTime.getCurrentTimeSeconds();

        // exitTimes is consumed in order and assumed sorted. Expired windows are removed until one
        // that is current or still ahead is found. With [0,10],[20,30] at 15 s, the first window
        // is dropped and the server is closed until 20.
        if (exitTimes.isEmpty())
            isOpen = false;
        else if (exitTimes.get(0).first > current)
            isOpen = false;
        else if (exitTimes.get(0).second >= current)
            isOpen = true;
        else { //need to check the next one
            exitTimes.remove(0);
            updateIsOpen();
        }
    }

    public ArrayList<PairDoubleDouble> getOriginalExitTimes() {
        return originalExitTimes;
    }

    public void setOriginalExitTimes(ArrayList<PairDoubleDouble> exitTimes) {
        this.originalExitTimes = exitTimes;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setQueue1(Queue queue1) {
        this.queue1 = queue1;
    }

    public double getCurrentServiceTime() {
        return currentServiceTime;
    }

    public double getAverageServiceTime() {
        return averageServiceTime;
    }


    public static void changePedestrianColour(Pedestrian ped) {
        NomadModel.model.pedestriansManager.overruleColourOfPedestrian(ped, NOMAD.defaults.COLOURS.SERVER);
    }

    @Override
    public boolean isPedestrianToBeMoved(Pedestrian ped) {
        if (pedestrianInServer != null && ped.getPedId() == pedestrianInServer.getPedId()) {
            return true;
        } else return false;
    }

    public Queue getQueue1() {
        return queue1;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setInUse(boolean isInUse) {
        this.isInUse = isInUse;
    }

    public ObstacleWall getServerObstacle() {
        return serverObstacle;
    }

    public void setServerObstacle(ObstacleWall serverObstacle) {
        this.serverObstacle = serverObstacle;
    }


    private class ServerGate extends Transform {
        private static final long serialVersionUID = -9145695290383034692L;

        private Server owner;

        public ServerGate(Server owner, ArrayList<Coordinate> coordinates) {
            this.owner = owner;
            this.coordinates = coordinates;
            NomadModel.model.infrastructureXML.addDependentTransform(this);
        }

        @Override
        public boolean updateColour() { // the gate needs to change its colour depending on the state
            isColourChanged = true;
            switch (owner.state) {
                case FREE:
                    colour = NOMAD.defaults.COLOURS.SERVER_IS_SERVING;
                    break;
                case ONE:
                    colour = NOMAD.defaults.COLOURS.SERVER_GATE_CLOSED;
                    break;
                case TWO:
                    colour = NOMAD.defaults.COLOURS.SERVER_GATE_OPEN;
                    break;
                default:
                    colour = NOMAD.defaults.COLOURS.SERVER_GATE_CLOSED;
            }
            return true;
        }

        @Override
        public boolean updatePosition() {
            return false;
        }

        @Override
        public boolean updateRotation() {
            return false;
        }

        @Override
        public void updateTransform() {
            // Only the gate colour depends on the state, so position and rotation are marked
            // unchanged before queuing.
            if (updateColour()) { // only the colour of the gate changes, so it is queued as a changed transform

                isPositionChanged = false;
                isRotationChanged = false;
                NomadModel.model.infrastructureManager.addTransformsToChange(this);
            }
        }

        @Override
        public void setupNewSimulation() {
            // The gate starts each simulation in the owner's colour, not the state colour.
            colour = owner.colour;//use owner colour
            super.setupNewSimulation();

            isPositionChanged = true;
            isColourChanged = true;

        }

        @Override
        public int[] getDefaultColor() {
            return owner.getDefaultColor();
        }

        @Override
        public void initialise(int iteration) {
            initialiseCoordinates();
            name = owner.getName();
            super.initialise(iteration);
        }

        @Override
        public void step(int iteration) {
        }

        public void initialiseCoordinates() {
            coordinates = new ArrayList<>();
            // Copies the owner's coordinate lists but shares its geometry objects.
            coordinates.addAll(owner.coordinates);
            coordinates3D.addAll(owner.coordinates3D);

            geometry = owner.geometry;
            geometry3D = owner.geometry3D;
        }

        @Override
        public void initRun() {
            super.initRun();
            updateColour();
            isPositionChanged = true;
        }

    }

    public int getQueueLength() {
        return queueLength;
    }

    public void setQueueLength(int queueLength) {
        this.queueLength = queueLength;
    }

    public boolean isBidirectional() {
        return isBidirectional;
    }

    public void setBidirectional(boolean isBidirectional) {
        this.isBidirectional = isBidirectional;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public Queue getQueue2() {
        return queue2;
    }

    public void setQueue2(Queue queue2) {
        this.queue2 = queue2;
    }

    public double getServiceDistance() {
        return serviceDistance;
    }

    public Coordinate getServingPoint1() {
        return servingPoint1;
    }

    public void setServingPoint1(Coordinate servingPoint1) {
        this.servingPoint1 = servingPoint1;
    }

    public Coordinate getServingPoint2() {
        return servingPoint2;
    }

    public void setServingPoint2(Coordinate servingPoint2) {
        this.servingPoint2 = servingPoint2;
    }

    public double getQueueDistance() {
        return queueDistance;
    }

    public double getQueueSpacing() {
        return queueSpacing;
    }

    public void setVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public boolean isVisited() {
        return isVisited;
    }

}
