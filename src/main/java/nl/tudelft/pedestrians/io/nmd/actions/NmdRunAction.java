/*
 * Runnable that starts the simulation through the GUI only when routes and demand are both ready.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.gui.NomadMessage;
import nl.tudelft.pedestrians.io.nmd.NmdManager;
import nl.tudelft.pedestrians.main.NomadModel;

public class NmdRunAction implements Runnable {

    public NmdRunAction() {
    }

    @Override
    public void run() {
        // All four conditions must hold: a route choice manager exists and its routes are
        // calculated, and a demand manager exists and its demand is computed; the null checks come
        // first to avoid dereferencing a missing manager.
        if (NomadModel.model.getRouteChoiceManager() != null
                && NomadModel.model.getRouteChoiceManager().isRouteCalculated()
                && NomadModel.model.demandManager != null && NomadModel.model.demandManager.isComputedDemand()) {
            Interface.getInterfaceGui().runActions();
        } else {
            // The same routes message is shown when only the demand is missing, and the Nmd run is
            // then stopped through NmdManager.stop(true).
            new NomadMessage(8).open("The routes are not calculated");
            NmdManager.stop(true);
        }
    }

}
