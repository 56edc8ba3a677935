/*
 * Runnable that forwards to the main GUI's route computation when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdComputeRoutesAction implements Runnable {

    public NmdComputeRoutesAction() {
    }

    @Override
    public void run() {
        Interface.getInterfaceGui().computeRoutesActions();
    }
}
