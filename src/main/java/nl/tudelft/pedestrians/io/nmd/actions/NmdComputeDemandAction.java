/*
 * Runnable that forwards to the main GUI's demand computation when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdComputeDemandAction implements Runnable {

    public NmdComputeDemandAction() {
    }

    @Override
    public void run() {
        Interface.getInterfaceGui().demandActions();
    }
}
