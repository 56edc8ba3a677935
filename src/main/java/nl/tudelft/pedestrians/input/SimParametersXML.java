/*
 * Holds the simulation parameters that are saved to disk: run-time, route choice, output and
 * evacuation parameters, plus a random seed and a version string. The object is built either from
 * parameter objects, through the constructor or addNm6Input, or through the empty constructor.
 * initFields then derives the route choice parameters from the run-time parameters, creates output
 * parameters if none exist, initialises the nested objects and seeds NomadRandom from the GUI seed
 * field. initLoaded reseeds and checks the evacuation destinations against the model's
 * infrastructure.
 */
package nl.tudelft.pedestrians.input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import nl.tudelft.pedestrians.evacuation.EvacuationPars;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.infrastructures.NomadDestination;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.GraphicalPars;
import nl.tudelft.pedestrians.parameters.NomadVersion;
import nl.tudelft.pedestrians.parameters.OutputParameters;
import nl.tudelft.pedestrians.parameters.RouteChoicePars;
import nl.tudelft.pedestrians.parameters.RunTimePars;
import nl.tudelft.pedestrians.utils.NomadRandom;

/**
 * static run time: class gathering all parameters
 */
public class SimParametersXML implements Serializable {

    /**
     * Files written earlier deserialize only while this value is unchanged. A different value
     * makes reading them fail with InvalidClassException.
     */
    private static final long serialVersionUID = -200055930288887436L;

    private String version;
    private RunTimePars runTimePars;
    /**
     * This field is rebuilt from runTimePars on every initFields call, so any stored value is
     * replaced.
     */
    private RouteChoicePars routeChoicePars;
    private OutputParameters outputParameters;  /** contains info of export of run-data */
    /**
     * initRandomEngine overwrites this from the GUI. A value of 0 means the seed came from the
     * clock.
     */
    private int randomSeed;
    private EvacuationPars evacuationPars;

    /**
     * graphicalPars is not stored. evacuationPars must be non-null here, because checkDestination
     * is called on it at once.
     */
    public SimParametersXML(RunTimePars runTimePars, GraphicalPars graphicalPars,
                            EvacuationPars evacuationPars,
                            ArrayList<NomadDestination> destinationsList) {
        this.runTimePars = runTimePars;
        this.evacuationPars = evacuationPars;
        this.evacuationPars.checkDestination(destinationsList);

        // version is stamped with the version of the program now running, not with the version the
        // inputs came from.
        version = NomadVersion.getVERSION();


        initFields();
    }

    public void addNm6Input(RunTimePars runTimePars, EvacuationPars evacuationPars,
                            ArrayList<NomadDestination> destinationsList) {
        // set parameters specific to model, loaded from nm6 model
        this.runTimePars = runTimePars;
        // A null evacuationPars keeps the existing value instead of clearing it.
        if (evacuationPars != null) {
            this.evacuationPars = evacuationPars;
            this.evacuationPars.checkDestination(destinationsList);
        }

        version = NomadVersion.getVERSION();

        initFields();
    }

    /** Update destinations */
    private boolean checkEvacuationDestination() {
        // This needs NomadModel.model.infrastructureXML to be loaded already.
        return evacuationPars.checkDestination(
                NomadModel.model.infrastructureXML.getDestinations());
    }
        
    public SimParametersXML() {
    }

    public RunTimePars getRunTimePars() {
        return runTimePars;
    }

    public void setRunTimePars(RunTimePars runTimePars) {
        this.runTimePars = runTimePars;
    }

    public EvacuationPars getEvacuationPars() {
        return evacuationPars;
    }

    public void setEvacuationPars(EvacuationPars evacuationPars) {
        this.evacuationPars = evacuationPars;
    }

    /** Contains all pre-dynamic data computed at starting simulation */
    public void initFields(){
        routeChoicePars = new RouteChoicePars(runTimePars);

        // Loaded output parameters are kept, and a default object is made only when none exist.
        if  (outputParameters == null) {
            outputParameters = new OutputParameters();
        }

        // runTimePars must be set before this call, or it throws NullPointerException.
        runTimePars.initFields();
        if (evacuationPars != null) {
            evacuationPars.initFields();
        }

        initRandomEngine();
    }

    public boolean setupNewSimulation() {
        initRandomEngine();
        return true;
    }

    public void initRandomEngine() {
        try {
            // The GUI text is parsed as a double and rounded. For example, "12.6" gives 13 and
            // starts NomadRandom with 13, while "0.3" rounds to 0 and falls back to the clock.
            randomSeed = (int) Math.round(Double.valueOf(
                    Interface.getInterfaceGui().getRandomSeed().getText()));
            if (randomSeed != 0) {
                NomadRandom.start(randomSeed);
            } else {  // use random seed from system clock
                // The millisecond timestamp is narrowed to int, which keeps only its low 32 bits.
                NomadRandom.start((int) (new Date()).getTime());  // use the time-stamp
            }
        } catch (NumberFormatException nfe) {
            // Text that is not a number is stored as seed 0, the same as an explicit 0, and also
            // seeds from the clock.
            randomSeed = 0;
            //uses the time-stamp
            NomadRandom.start((int) (new Date()).getTime());
        }
    }

    public void serializeAll() {
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public void setRandomSeed(int randomSeed) {
        this.randomSeed = randomSeed;
    }

    public RouteChoicePars getRouteChoicePars() {
        return routeChoicePars;
    }

    public OutputParameters getOutputParameters() {
        return outputParameters;
    }

    public void initLoaded() {
        // This reseeds from the GUI field, ignoring whatever seed value was read from the file.
        initRandomEngine();   // uses the GUI-parameter
        if (evacuationPars != null) {
            checkEvacuationDestination(); /** Update destinations */
        }
    }

    public String getVersion() {
        return version;
    }
}
