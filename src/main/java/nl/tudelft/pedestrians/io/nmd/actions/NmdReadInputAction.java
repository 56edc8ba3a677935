/*
 * Runnable that asks the GUI to read the input files; if that reports failure, it prints a message
 * and calls NmdManager.stop with true.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.io.nmd.NmdManager;

public class NmdReadInputAction implements Runnable {

    public NmdReadInputAction() {
    }

    @Override
    public void run() {
        if (!Interface.getInterfaceGui().readInputActions()) {
            String errorMessage = "The input files have a problem and/n" +
                    "it was not possible to perform the [readInput] action";
            System.out.println("\n" + errorMessage + "\n");
            NmdManager.stop(true);
        }
    }
}
