/*
 * Runnable that forwards to the main GUI's exit actions when run.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdExitAction implements Runnable {

    public NmdExitAction() {
    }

    @Override
    public void run() {
        Interface.getInterfaceGui().exitActions();
    }
}
