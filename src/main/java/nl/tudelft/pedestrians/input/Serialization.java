/*
 * Loads and saves the simulation's input objects with Java serialization through
 * SerializationUtils, and keeps each loaded object in the shared static fields NomadModel.model,
 * NOMAD.defaults or the interface GUI. readInput calls the loaders in a fixed order: defaults,
 * simulation parameters, demand, infrastructure, then interface settings. Each loader clears its
 * target first and runs the object's init method only when a non-null object came back. The save
 * methods write the objects now held in the model back to the paths kept in NOMAD, and finalise
 * clears both shared references.
 */
package nl.tudelft.pedestrians.input;

import java.io.File;

import nl.tudelft.pedestrians.demand.DemandManager;
import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.routes.RouteChoiceManager;
import nl.tudelft.pedestrians.utils.SerializationUtils;

/**
 * Class implements simulation input-output operations
 */
public class Serialization {

    public static boolean readInput () {
        // The && chain short-circuits, so once one loader returns false the later files are not
        // read at all. NomadModel.model must already exist, because the parameter, demand and
        // infrastructure loaders write into it.
        return  deserializeDefault() &&
                deserializeSimParameters(NOMAD.SIM_PARAMETERS_INPUT_FILE) &&
                deserializeDemand(NOMAD.DEMAND_INPUT_FILE) &&
                deserializeInfrastructure(NOMAD.INFRASTRUCTURE_INPUT_FILE) &&
                deserializeInterfaceParameters(NOMAD.INTERFACE_FILE);
    }

    public static boolean deserializeDefault() {
        boolean success = false;
        // Clearing the field first means it cannot keep the old defaults if the read throws
        // instead of returning.
        NOMAD.defaults = null;

        NOMAD.defaults = (DefaultsXML) SerializationUtils.deserializeObjectJava(NOMAD.DEFAULT_INPUT_FILE);

        // if defaults are loaded then start derived fields
        if (NOMAD.defaults != null) {
            // initLoaded builds the derived fields on the loaded object, so success is reported
            // only after that step has run.
            NOMAD.defaults.initLoaded();
            success = true;
        }

        return success;
    }

    /**
     *    loading demand.
     * */
    public static boolean deserializeDemand(String filename) {
        boolean success = false;

        // Clearing the field first means a throwing read leaves null rather than the previous
        // demand.
        NomadModel.model.demandXML = null;
        NomadModel.model.demandXML =
                (DemandXML)SerializationUtils.deserializeObjectJava(filename);
        // if demand was read then start demand methods
        if (NomadModel.model.demandXML != null) {
            // initFields prepares the demand object's derived data before any caller uses it.
            NomadModel.model.demandXML.initFields();
            success = true;
        }
        return success;
    }

    /**
     *    loading infrastructure.
     * */
    public static boolean deserializeInfrastructure(String filename) {
        boolean success = false;

        // The field is cleared first, as in the other loaders.
        NomadModel.model.infrastructureXML = null;
        NomadModel.model.infrastructureXML =
                (InfrastructureXML)SerializationUtils.deserializeObjectJava(filename);
        // if infrastructure was read then start infrastructure methods
        if (NomadModel.model.infrastructureXML != null) {
            NomadModel.model.infrastructureXML.initFields();
            success = true;
        }
        return success;
    }

    /**
     *    loading static parameters.
     * */
    public static boolean deserializeSimParameters(String filename) {
        boolean success = false;

        // The field is cleared first, as in the other loaders.
        NomadModel.model.simParametersXML = null;
        NomadModel.model.simParametersXML =
                (SimParametersXML) SerializationUtils.deserializeObjectJava(filename);
        // if parameters were read then initialise their fields
        if (NomadModel.model.simParametersXML != null) {
            // initFields rebuilds the route choice parameters and reseeds the random engine from
            // the GUI seed field, so the interface must already exist.
            NomadModel.model.simParametersXML.initFields();
            success = true;
        }
        return success;
    }

    /**
     * static: loading manager class
     * */
    public static Boolean deserializeDemandManager(String filename) {
        DemandManager demandManager = null;
        
        // A missing file skips the read entirely and returns false without touching the model.
        if ((new File(filename)).exists()) {
            demandManager =
                    (DemandManager)SerializationUtils.deserializeSilentlyObjectJava(filename);
        }

        if (demandManager != null) {
            try {
                // The manager is installed before initialise runs. If initialise throws, the new
                // manager stays set and false is returned.
                NomadModel.model.setDemandManager(demandManager);
                NomadModel.model.demandManager.initialise();
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        
        return false;
    }

    /**
     * static: loading manager class
     * */
    public static Boolean deserializeRouteChoice(String filename) {
        RouteChoiceManager r = null;

        if ((new File(filename)).exists()) {
            r = (RouteChoiceManager)SerializationUtils.deserializeSilentlyObjectJava(filename);
        }

        // A manager with an empty route choice list counts as unusable. Every path that does not
        // return true ends in makeRouteChoice. For example, a missing file leaves r null and falls
        // through to the call below.
        if (r != null && r.getRouteChoices().size()>0) {
            try {
                NomadModel.model.setRouteChoiceManager(r);
                // The loaded manager is linked to the current model before initLoaded runs on it.
                r.setModel(NomadModel.model);
                NomadModel.model.getRouteChoiceManager().initLoaded();
                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                NomadModel.model.makeRouteChoice();
                return false;
            }
        }
        NomadModel.model.makeRouteChoice();
        
        return false;
    }

    public static Boolean deserializeInterfaceParameters(String filename) {
        InterfaceXML parameters = null;

        if ((new File(filename)).exists()) {
            parameters =
                    (InterfaceXML) SerializationUtils.deserializeObjectJava(filename);
        }

        if (parameters != null) {
            try {
                Interface.getInterfaceGui().setInterfaceXML(parameters);
                // updateInterface pushes the loaded values into the GUI widgets.
                Interface.getInterfaceGui().getInterfaceXML().updateInterface();

                return true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Method saves route choice on the disk
     * */
    public static boolean serializeRouteChoice(RouteChoiceManager routeChoiceManager) {
        // The result is the silent serializer's success flag, and the target is always
        // NOMAD.ROUTES_FILE.
        return SerializationUtils.serializeSilentlyObjectJava(
                routeChoiceManager, NOMAD.ROUTES_FILE);
    }

    /**
     * Method saves default parameters on the disk
     */
    public static void serializeDefault() {
        // This writes a freshly constructed DefaultsXML, not NOMAD.defaults, so the file gets the
        // no-argument constructor's values.
        SerializationUtils.serializeSilentlyObjectJava(
                new DefaultsXML(), new File(NOMAD.DEFAULT_INPUT_FILE));
    }

    public static boolean serializeInterfaceParameters(InterfaceXML parameters) {

        // Nothing is written and false is returned when either the path or the parameters are
        // null.
        if (NOMAD.INTERFACE_FILE != null && parameters != null) {
            // updateXML copies the current GUI values into the object before it is written.
            parameters.updateXML();

            return SerializationUtils.serializeSilentlyObjectJava(
                    parameters, new File(NOMAD.INTERFACE_FILE));
        }

        return false;
    }

    /**
     * The object currently held in the model is written, and the success flag is ignored.
     */
    public static void serializeSimParametersXML() {
        SerializationUtils.serializeSilentlyObjectJava(
                NomadModel.model.simParametersXML,
                new File(NOMAD.SIM_PARAMETERS_INPUT_FILE));
    }

    public static void serializeInfrastructureXML() {
        SerializationUtils.serializeSilentlyObjectJava(
                NomadModel.model.infrastructureXML,
                new File(NOMAD.INFRASTRUCTURE_INPUT_FILE));
    }

    public static void serializeDemandXML() {
        SerializationUtils.serializeSilentlyObjectJava(
                NomadModel.model.demandXML, new File(NOMAD.DEMAND_INPUT_FILE));
    }

    public static void finalise() {
        // After this, every loader that writes into NomadModel.model needs a new model assigned
        // first.
        NomadModel.model = null;
        NOMAD.defaults = null;
    }
}
