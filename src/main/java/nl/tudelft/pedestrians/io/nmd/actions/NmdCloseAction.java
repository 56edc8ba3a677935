/*
 * Runnable that forwards to the main GUI's close actions when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdCloseAction implements Runnable {

    public NmdCloseAction() {
    }

    @Override
    public void run() {
        Interface.getInterfaceGui().closeActions();
    }
}
