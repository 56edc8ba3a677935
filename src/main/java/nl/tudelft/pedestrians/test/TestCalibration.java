/*
 * Runs one calibration of an imported project with a fixed start-parameter array and prints a
 * Gaussian log-likelihood for each result row. A NomadMain instance imports the project, is set up
 * for calibration with an acceleration error state and MSE, gets its calibration ids, calibrates
 * against a second project file and is then exited.
 */
package nl.tudelft.pedestrians.test;

import nl.tudelft.pedestrians.main.NomadMain;
import nl.tudelft.pedestrians.utils.CollectionUtils;
import nl.tudelft.pedestrians.utils.IOUtils;

    public class TestCalibration {

    public static void main(String[] args) {
        String path;
        String pathPrj2;

        path = IOUtils.getOSPathName("D:\\DEV\\CASES\\projects\\narrowManual\\newProject.nmd");
        pathPrj2 = IOUtils.getOSPathName("D:\\DEV\\CASES\\projects\\run.nmd");

        // START PARAMETERS
        double[] parametrs = {
                0.22, // 00
                0, // 01
                1.45, // 02
                0, // 03
                0.25, // 04
                10, // 05
                0.16, // 06
                1000, // 07
                1000, // 08
                0, // 09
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

        // importNmd and initialiseCalibration run before setCalibrationsIds and calibrate, and
        // exit runs after the loop.
        NomadMain instance = new NomadMain();

        instance.importNmd(path, "true");

        instance.initialiseCalibration(errorState, errorValue, "false", "false");

        double[][] results = null;
        int[] calibrationsIds = {0};

        // The whole id array is passed on each pass, so the single id 0 yields one calibration.
        for (int i = 0; i < calibrationsIds.length; i++) {
            instance.setCalibrationsIds(calibrationsIds, null);
            results = instance.calibrate(pathPrj2, parametrs, 0);

            // Sized 3, so calibrate is expected to return no more than three rows.
            double[] meanError = new double[3];
            double[] numberOfMeasurements = new double[3];
            double[] lik = new double[3];

            for (int ii = 0; ii < results.length; ii++) {

                for (int jj = 0; jj < results[ii].length; jj++) {

                    meanError[ii] += results[ii][jj];
                    numberOfMeasurements[ii] += 1;
                }
                // sigma2 is the mean of the row's values; an empty row gives 0 / 0, which is NaN.
                double sigma2 = meanError[ii] / numberOfMeasurements[ii];

                // loglikelihood
                lik[ii] = -0.5 * numberOfMeasurements[ii] * Math.log(2.0 * Math.PI * sigma2) -
                        0.5 * numberOfMeasurements[ii];

                // Prints the whole array after each row, so entries for later rows still show 0.
                CollectionUtils.printDoubleArrayToSystem(lik, 3, 1);
            }
        }
        instance.exit();
    }
}
