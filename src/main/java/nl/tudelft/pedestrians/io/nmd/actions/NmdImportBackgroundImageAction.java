/*
 * Runnable that renders, clears or imports a background image through the GUI. The choice depends
 * on actionType, which must be exactly "RenderBackground", "ClearBackground" or
 * "ImportBackground"; any other value, null included, does nothing.
 */
package nl.tudelft.pedestrians.io.nmd.actions;

import java.io.FileNotFoundException;
import java.io.IOException;

import nl.tudelft.pedestrians.gui.Interface;

public class NmdImportBackgroundImageAction implements Runnable {

    String imageName;
    String levelName;
    String actionType;

    public NmdImportBackgroundImageAction(String imageName, String levelName, String actionType) {
        super();
        this.imageName = imageName;
        this.levelName = levelName;
        this.actionType = actionType;
    }

    @Override
    public void run() {
        // Comparing from the constant side keeps a null actionType from throwing.
        if ("RenderBackground".equals(actionType)) {
            Interface.getInterfaceGui().renderBackgroundActions();
        } else if ("ClearBackground".equals(actionType)) {
            Interface.getInterfaceGui().clearBackgroundActions();
        } else if ("ImportBackground".equals(actionType)) {
            try {
                // levelName and imageName are used only by this import branch.
                Interface.getInterfaceGui().importBackgroundActions(levelName, imageName);
            } catch (FileNotFoundException e) {
                String errorMessage = "The background image was not found have a problem and/n" +
                        "it was not possible to perform the " + actionType + " action";
                System.out.println("\n" + errorMessage + "\n");
                e.printStackTrace();
            } catch (IOException e) {
                String errorMessage = "There is a problem with the background image and/n" +
                        "it was not possible to perform the " + actionType + " action";
                System.out.println("\n" + errorMessage + "\n");
                e.printStackTrace();
            }
        }
    }
}
