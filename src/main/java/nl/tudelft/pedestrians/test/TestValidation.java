/*
 * Drives NomadMain runs on fixed project files. main calls only the method that imports a project,
 * initialises a run, imports a second file and exits. The other method imports a project, sets up
 * calibration with an acceleration error state and MSE, sets calibration id 133, calibrates
 * against a run file with a fixed parameter array, discards the result and exits.
 */
package nl.tudelft.pedestrians.test;

import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.utils.IOUtils;

    public class TestValidation {

    public static void main(String[] args) {
        sensitivityTravelTimes();

    }

    private static void sensitivityTravelTimes() {
        String pathPrj1, pathPrj2;

        pathPrj1 = IOUtils.getOSPathName("D:\\DEV\\VALIDATION\\projects\\NORMAL\\narrow\\newProject.nmd");
        pathPrj2 = IOUtils.getOSPathName("D:\\DEV\\VALIDATION\\projects\\NORMAL\\run.nmd");

        NomadMain main = new NomadMain();

        // initRun is called after the first import, before the second file is read.
        main.importNmd(pathPrj1, "false");
        main.initRun();
        main.importNmd(pathPrj2, "false");
        main.exit();

    }

    /**
     * Unlike the calibration test, this uses a different project, sets parameter 09 to 0.004 and
     * 00 to 0.2, and passes "true" as the last argument to initialiseCalibration.
     */
    private static void validate() {
        String path;
        String pathPrj2;

        path = IOUtils.getOSPathName("D:\\DEV\\CASES\\projects\\bidirectionalManual\\newProject.nmd");
        pathPrj2 = IOUtils.getOSPathName("D:\\DEV\\CASES\\projects\\run.nmd");

        // START PARAMETERS
        double[] parametrs = {
                0.2, // 00
                0, // 01
                1.45, // 02
                0, // 03
                0.25, // 04
                10, // 05
                0.16, // 06
                1000, // 07
                1000, // 08
                0.004, // 09
                0.9, // 10
                0.85, // 11
                3, // 12
                1, // 13
                2, //14
                0.013, // 15
                0.5, // 16
                0, // 17
                0, // 18
                0, // 19
                0, // 20
                0, // 21
                0, // 22
                20,
        };// 23

        // CALIBRATION PARAMETERS
        String errorState = "ERROR_STATE_ACCELERATION";
        String errorValue = "MSE";

        NomadMain instance = new NomadMain();

        instance.importNmd(path, "true");

        instance.initialiseCalibration(errorState, errorValue, "false", "true");

        int[] calibrationsIds = {133};

        instance.setCalibrationsIds(calibrationsIds, null);
        // The returned results are not kept; the call is made only to run the calibration.
        instance.calibrate(pathPrj2, parametrs, 0);
        instance.exit();
    }
}
