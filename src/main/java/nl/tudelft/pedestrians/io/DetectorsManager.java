package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.infrastructures.NomadDetector;
import nl.tudelft.pedestrians.main.SimulationTime;
import nl.tudelft.pedestrians.parameters.NOMAD;

/**
 * Class made to manage export of pedestrian data to file
 */

public class DetectorsManager {

    private String name;
    private BufferedWriter detectorWriter;
    private boolean export;
    private int lastExportTime;
    private int exportDt;
    private File detectorFile;
    private int fileCounter;
    private String detectorFileName;
    private NomadDetector detector;

    public DetectorsManager(NomadDetector detector) {
        name = detector.getName();
        this.detector = detector;
        exportDt = Math.round(SimulationTime.convertSeconds(this.detector.getExportStep()));
    }

    /** Method exporting pedestrian data to file,
     *  the method is called after each simulation step
     * @param iteration
     * */
    public void step(int iteration) {
        // decide if time to export
        if (!export || iteration < lastExportTime + exportDt && iteration != 0) {
            return;
        }

        try {
            // if file reached the maximum size then open a new one
            if (detectorFile.length() >= NOMAD.defaults.PED_TRAJECTORY_FILESIZE) {
                detectorWriter.close();
                fileCounter++;
                // start writer for the next file
                makeWriter();
            }

            // pedType may be pedestrian type or agent type
            for (NomadAgent agent : detector.getPedestrians()) {
                writePedestrian(agent, iteration);
            }

            this.lastExportTime = iteration;
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void writePedestrian(NomadAgent agent, int iteration) {
        try {
            String pedState = "";
            String pedType = "";
            if (agent.getClass().equals(Pedestrian.class)) {
                pedState = Pedestrian.getStateString(((Pedestrian) agent).getState());
                pedType = ((Pedestrian) agent).getType().getName();
            } else { // other agent types
                pedState = "ERROR";
                pedType = agent.getClass().getName();
            }

            detectorWriter.write(String.format("%.2f", SimulationTime.convertSimTime(iteration)) + ";" +
                    String.format("%s", agent.getPedId()) + ";" +
                    String.format("%.2f", agent.getDesiredSpeed().x) + ";" +
                    String.format("%.2f", agent.getDesiredSpeed().y) + ";" +
                    String.format("%.2f", agent.getDesiredSpeed().z) + ";" +
                    String.format("%.2f", agent.getPosition().x) + ";" +
                    String.format("%.2f", agent.getPosition().y) + ";" +
                    String.format("%.2f", agent.getPosition().z) + ";" +
                    String.format("%.2f", agent.getSpeed().x) + ";" +
                    String.format("%.2f", agent.getSpeed().y) + ";" +
                    String.format("%.2f", agent.getSpeed().z) + ";" +
                    String.format("%s", pedState) + ";" +
                    String.format("%s", pedType));

            detectorWriter.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Method to setup new simulation:
     * nothing to set up, the export step is taken from the detector
     * @param fileName file name
     * @param dataTimeStep data timestep
     * */

    public void setupNewSimulation(String fileName, int dataTimeStep) {
    }

    /**
     * Method stops simulation:
     * closes data exporter and sets export = false
     * until new scenario will be set
     * @param currentTime currentTime
     */
    public void stopSimulation(int currentTime) {
        if (export) {
            for (NomadAgent agent : detector.getPedestrians()) {
                writePedestrian(agent, currentTime);
            } //final data written to file


            closeWriters();
            export = false;
        }
    }

    /** initialise method run */
    public void initRun(String fileName) {
        if (export) {
            // reset data export time
            lastExportTime = 0;
            if (!setupDetectorsWriter(fileName)) export = false;
        }
    }

    /** method to gather in the same method all writers */
    public void closeWriters() {
        closePedStatisticsWriter();
    }

    /** Creates writer and writers first line */

    public boolean setupDetectorsWriter(String fileName) {
        try {
            fileCounter = 0;
            detectorFileName = fileName + File.separator + name;
            makeWriter();
            // project directory written at the beginning of the first file
            detectorWriter.write(NOMAD.PROJECT_DIRECTORY.toString());

            detectorWriter.newLine();
            detectorWriter.write("time (s);ped_id;V0x;V0y;V0z;" +
                    "x(m);y(m);z(m);Vx(m/s);Vy(m/s);Vz(m/s);state;pedType");
            detectorWriter.newLine();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void makeWriter() throws IOException {
        detectorFile = new File(detectorFileName + "_" + fileCounter + ".dat");
        FileWriter writer = new FileWriter(detectorFile);
        detectorWriter = new BufferedWriter(writer);
    }

    private void closePedStatisticsWriter() {
        try {
            if (detectorWriter != null) {
                detectorWriter.close();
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

    public String getName() {
        return name;
    }
}
