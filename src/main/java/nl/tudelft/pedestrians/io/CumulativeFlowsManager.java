package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import nl.tudelft.pedestrians.gui.Interface;
import nl.tudelft.pedestrians.main.NomadModel;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Class manages export of pedestrian data to file
 */

public class CumulativeFlowsManager {
    private BufferedWriter cumulativeFlowsWriter;
    private boolean export;
    private int lastExportTime;
    private int dataDt;

    /** Method exporting pedestrian data to file,
     *  the method is called after each simulation step
     * @param iteration
     * @param density */

    public void step(int iteration, Object[] density) {
        // decide if time to export
        if (!export || cumulativeFlowsWriter == null || iteration < lastExportTime + dataDt) {
            return;
        }

        this.lastExportTime = iteration;

        try {
            cumulativeFlowsWriter.write(String.format("%16s",
                            SimulationTime.convertSimTime(iteration)) + "   " +
                    Arrays.toString(density));
            cumulativeFlowsWriter.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

   /** Method to setup new simulation:
    * setup data exporter
    * @param fileName
    * */

    public void setupNewSimulation(String fileName) {
        // set time step of data export
        if (!Interface.getInterfaceGui().getDataDt().getText().trim().isEmpty()) {
            dataDt = Math.round(SimulationTime.convertSeconds(new Double(
                    Interface.getInterfaceGui().getDataDt().getText().trim()).doubleValue()));
        }
        else {
            dataDt = SimulationTime.convertSeconds(60.0);
        }

        double cellSize;

        // set density measurement cell size, from interface or project
        if (!Interface.getInterfaceGui().getDataCellSize().getText().trim().isEmpty()) {
            cellSize = new Double(Interface.getInterfaceGui().getDataCellSize().getText().trim());
        }
        else {
            cellSize = NomadModel.model.simParametersXML.getOutputParameters().getOutputCellSize();
        }

        cumulativeFlowsWriter(fileName, cellSize);

        lastExportTime = 0; // reset data export time
    }

    /**
     * Method stops simulation:
     * closes data exporter and sets export = false
     * until new scenario will be set
     * @param currentTime currentTime
     */
    public void stopSimulation(int currentTime) {
        if (export) {
            closeWriters();
            export = false;
        }
    }

    /** closes all writers */
    public void closeWriters() {
        closeCumulativeFlowsWriter();
    }

    /** Creates writer and writes first lines */
    public void cumulativeFlowsWriter(String fileName, double cellSize) {
        try {
            cumulativeFlowsWriter =
                    new BufferedWriter(new FileWriter(new File(fileName + NOMAD.CUMULATIVE_FLOWS)));
            cumulativeFlowsWriter.write(NOMAD.PROJECT_DIRECTORY.toString());
            cumulativeFlowsWriter.newLine();
            cumulativeFlowsWriter.newLine();

            cumulativeFlowsWriter.write("Cell size: " + cellSize + " m");
            cumulativeFlowsWriter.newLine();
            cumulativeFlowsWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
            closeCumulativeFlowsWriter();
            cumulativeFlowsWriter = null;
        }
    }

    /** Method to close writer */
    private void closeCumulativeFlowsWriter() {
        try {
            if (cumulativeFlowsWriter != null) {
                cumulativeFlowsWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isExport() {
        return export;
    }

    public void setExport(boolean export) {
        this.export = export;
    }

    public void setupFields(PedestriansProbe fields) {
        // write the cell coordinates and the column header
        if (export && cumulativeFlowsWriter != null) {
            try {
                cumulativeFlowsWriter.
                        write("Coordinates of the cells: "
                                + Arrays.deepToString(fields.getCenterCoordinates().toArray()));
                cumulativeFlowsWriter.newLine();
                cumulativeFlowsWriter.newLine();

                cumulativeFlowsWriter.write("            time   maximum flows (peds)");
                cumulativeFlowsWriter.newLine();
                cumulativeFlowsWriter.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
