package nl.tudelft.pedestrians.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.parameters.NOMAD;
import nl.tudelft.pedestrians.utils.MathUtils;

/** 
 * Class made to manage export of pedestrian data to file 
 */

public class ExportCalibrationManager {
    private BufferedWriter pedTrajectoriesWriter;
    private boolean export;
    private File pedTrajectoryFile;
    private int fileCounter;
    private String pedTrajectoryName;
    private double nextExportTime;
    private double trajectoryDt;

    /** Method exporting pedestrian data to file,  
     *  the method is called after each simulation step
     * @param currentTime currentTime
     * @param pedestrians list of pedestrians
     * */
    public void step(double currentTime, ArrayList<Pedestrian> pedestrians) {
        // decide if time to export
        if (!export || currentTime < nextExportTime ||  pedestrians.isEmpty()) {
            return;
        }

        try {
            // if file reached the maximum size then open a new one
            if (pedTrajectoryFile.length() >= NOMAD.defaults.PED_TRAJECTORY_FILESIZE) {
                pedTrajectoriesWriter.close();
                fileCounter++;    // start writer for the next file
                makeWriter();
            }

            for (Pedestrian ped : pedestrians) {
                writePedestrian(ped, currentTime);
            }

            nextExportTime = MathUtils.round3Decimals(currentTime + trajectoryDt);

        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void writePedestrian(Pedestrian ped, double currentTime) {
        try {
            pedTrajectoriesWriter.write(String.format("%.3f",
                    currentTime) + ";" +
                    String.format("%s", ped.getPedId()) + ";" + //AgentID
                    String.format("%.4f", ped.getDesiredSpeed().x) + ";" +  // desired speed
                    String.format("%.4f", ped.getDesiredSpeed().y) + ";" +
                    String.format("%.2f", ped.getDesiredSpeed().z) + ";" +
                    String.format("%.4f", ped.getPosition().x) + ";" + //location
                    String.format("%.4f", ped.getPosition().y) + ";" +
                    String.format("%.2f", ped.getPosition().z) + ";" +
                    String.format("%.4f", ped.getSpeed().x) + ";" +  //speed
                    String.format("%.4f", ped.getSpeed().y) + ";" +
                    String.format("%.2f", ped.getSpeed().z) + ";" +
                    String.format("%s",  Pedestrian.getStateString(ped.getState())) + ";" + //pedstate
                    String.format("%s", ped.getType().getName()));

            pedTrajectoriesWriter.newLine();
            pedTrajectoriesWriter.flush();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Method to setup new simulation:
     * sets the export flag and the trajectory time step (in seconds)
     */
    public void setupNewSimulation(boolean export, double trajectoryDt) {
        this.export = export;
        this.trajectoryDt = MathUtils.round3Decimals(trajectoryDt);
        nextExportTime = 0.0;
    }

    /** initialise method run */
    public void initRun(String fileName) {
        if (export) {
            //start the first file, close and start others by watching the timestep
            if (!setupPedStatisticsWriter(fileName)) export = false;
        }
    }

    /** writes the final data and closes all writers */
    public void stopSimulation(double currentTime, ArrayList<Pedestrian> pedestrians){
        if (export) {
            for (Pedestrian ped : pedestrians) {
                writePedestrian(ped, currentTime);
            }

            closeWriters();
            export = false;
        }
    }

    /** closes all writers */
    public void closeWriters() {
        closePedTrajectoriesWriter();
    }

    /** Creates writer and writers first line */
    public boolean setupPedStatisticsWriter(String fileName) {
        try {
            fileCounter = 0;
            pedTrajectoryName = fileName + NOMAD.PEDESTRIAN_TRAJECTORY;
            makeWriter();
            // project directory written at the beginning of the first file
            pedTrajectoriesWriter.write(NOMAD.PROJECT_DIRECTORY.toString());

            pedTrajectoriesWriter.newLine();
            pedTrajectoriesWriter.write("time;id;v0x;v0y;v0z;x;y;z;vx;vy;vz;state;pedType");
            pedTrajectoriesWriter.newLine();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void makeWriter() throws  IOException {
        String fileName = pedTrajectoryName + "_" + fileCounter + ".dat";
        pedTrajectoryFile = new File(fileName);
        FileWriter writer = new FileWriter(pedTrajectoryFile);
        pedTrajectoriesWriter = new BufferedWriter(writer);
        NomadMain.nomadMain.setOutputTrajectoriesFile(fileName);
    }

    private void closePedTrajectoriesWriter() {
        try {
            if (pedTrajectoriesWriter != null) {
                pedTrajectoriesWriter.flush();
                pedTrajectoriesWriter.newLine();
                pedTrajectoriesWriter.write("");
                pedTrajectoriesWriter.flush();
                pedTrajectoriesWriter.flush();
                pedTrajectoriesWriter.flush();
                pedTrajectoriesWriter.close();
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

    public File getPedTrajectoryFile() {
        return pedTrajectoryFile;
    }
}
