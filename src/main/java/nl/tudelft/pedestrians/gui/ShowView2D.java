package nl.tudelft.pedestrians.gui;

/**
 * This class shows the 2D window as the pedestrians continue walking.
 */
public class ShowView2D implements Runnable {

   /**
    * This method shows the 2D window in this application.
    */
   public void run() {
      // set the tab on 2D visualisation
      Interface.getInterfaceGui().getInterfaceTabs().setSelection(Interface.getInterfaceGui().getView2D());
      // Selects the 2D tab first, then activates its shell. This touches widgets, so it must run
      // on the SWT UI thread.
      Interface.getInterfaceGui().getCanvas2D().getShell().setActive();
   }
}
