/*
 * Runnable that forwards to the main GUI's pause actions when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdPauseAction implements Runnable {

    public NmdPauseAction() {
    }

    @Override
    public void run() {
        Interface.getInterfaceGui().pauseActions();
    }
}
