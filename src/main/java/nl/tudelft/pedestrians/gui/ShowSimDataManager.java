/*
 * Refreshes the simulation window's pedestrian count and time labels at a throttled rate.
 * setupNewSimulation must run first: it derives printStep from the visualisation data step, resets
 * both labels to "0", and back-dates lastPrintTime so that the next run updates at once. Each
 * later run compares the model's current simulation time with lastPrintTime + printStep and
 * updates the labels only when that interval has passed.
 */
package nl.tudelft.pedestrians.gui;

import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.ConvertingUtils;

/**
 * This class shows the data for every simulation.
 */
public class ShowSimDataManager implements Runnable {

   /**
    * Hold the values written by the last update; only run and setupNewSimulation change them.
    */
   private String timeString;
   private int currentTime;
   private int printStep;
   /**
    * Simulation time of the last label update; the next update happens once the current time
    * reaches this plus printStep.
    */
   private double lastPrintTime;
   private int pedsInSimulation;

   /**
    * this method updates the shown pedestrian amount and simulation time once
    * every print step.
    */
   public void run() {
      // print data every [pS] seconds in the canvas
      if (NomadModel.model.simTime.getCurrentTime() >= printStep + lastPrintTime) {

         // Reached at most once per printStep of simulation time. For example, with printStep P
         // the first run after setup sees current >= P + (current - P), so it updates immediately.
         pedsInSimulation = NomadModel.model.pedestriansManager.getPedestrianInSimulation();
         Interface.getInterfaceGui().getSimulationWindow().getPedAmountData()
               .setText(String.valueOf(pedsInSimulation));

         currentTime = NomadModel.model.simTime.getCurrentTime();
         timeString = ConvertingUtils.convertSimTimeToTimeStringSeconds(currentTime);
         Interface.getInterfaceGui().getSimulationWindow().getSimTimeData().setText(timeString);
         // Set to the actual current time rather than lastPrintTime + printStep, so a late run
         // pushes the next update a full printStep later.
         lastPrintTime = NomadModel.model.simTime.getCurrentTime();
      }
   }

   /**
    * method initializes lastPrintTime.
    */
   public void setupNewSimulation() {
      // time step in seconds
      double pS = NOMAD.defaults.VISUALISATION_DATA_STEP;
      // The print interval is never shorter than one simulation time step; a 0.5 s data step with
      // a 1 s time step becomes 1 s.
      if (pS < NomadModel.model.simTime.getTimeStepSeconds()) {
         pS = NomadModel.model.simTime.getTimeStepSeconds();
      }
      printStep = SimulationTime.convertSeconds(pS);
      // Setting lastPrintTime one printStep in the past makes the first run after setup pass its
      // time check and show live values.
      lastPrintTime = NomadModel.model.simTime.getCurrentTime() - printStep;
      Interface.getInterfaceGui().getSimulationWindow().getPedAmountData().setText("0");
      Interface.getInterfaceGui().getSimulationWindow().getSimTimeData().setText("0");
   }

   /**
    * Writes the given time string and pedestrian count to standard output, followed by two blank
    * lines.
    */
   private void printStatus(String timeString, int pedsInSimulation) {
      System.out.println("Time of the simulation: " + timeString);
      System.out.println("pedestrians in the simulation: " + pedsInSimulation + "\n\n");
   }
}
