/*
 * Holds the static tables and helpers used to build a Schiphol nm6 pedestrian model input:
 * seven-element per-purpose arrays indexed in purposeNames order, hourly train timetables per
 * platform group, and zone lists of activity destinations. initNm6Headers writes section headers
 * into six lists owned by the caller and emits every act2dest row from the zone tables.
 * getTrainSupply picks a timetable from the is2007 flag and a type prefix. getTact sums expected
 * dwell seconds for a list of activity names, using the per-activity averages. getIndex and
 * getPurposeColour map a purpose name to its array position and display colour, so every
 * per-purpose array must stay aligned with them.
 */
package nl.tudelft.pedestrians.io.nm6.schiphol;

import java.util.ArrayList;

/**
 * Constants and helpers for building the Schiphol nm6 input.
 */
public class SchipholParameters {
    protected static final double precision = 1e8;
    public static boolean isNomad = false;
    /**
     * Decides which timetable set getTrainSupply returns; because it is a mutable static, one
     * change affects every later caller.
     */
    protected static boolean is2007 = true;
    public static final double carTaxiFlowFraction = 0.01;
    protected static final String[] demandIntervals = {"6:00-22:00"}; // times in the day

    /**
     * This order defines the index of every seven-element per-purpose array below and must match
     * getIndex and purposesAcronym; for example index 2 is afhalers and its acronym A.
     */
    protected static final String[] purposeNames = {"aankomende pax", "vertrekkende pax", "afhalers", "wegbrengers", "OV reizigers", "werknemers", "recreanten"};
    protected static final String[] purposesAcronym = {"Pa", "Pv", "A", "Wb", "OV", "Wk", "R"};

    //                                              Apx Vpx Ahl Wbr OVr Wkn Rec
    protected static final double[] tTotMedian =   { 300,300,1200,1800, 300, 300,1800};      // durations median

    //  Winkel bezoek
    protected static final double[] winkelbezoek = { 0.15, 0.34, 0.23, 0.25, 0.31, 0.3, 0.72};
    //  Horeca bezoek
    protected static final double[] horecabezoek = {0.19, 0.31, 0.39, 0.52, 0.10, 0.19, 0.65};
    //  Zitplaats
    protected static final double[] zitten = {0.09, 0.11, 0.20, 0.15, 0.09, 0.08, 0.16};
    //  average duration of a horeca, winkel or zit activity: 10 minutes
    protected static final double horecaWinkelZittenAverage = 10*60;

    //  NS information facilities?
    protected static final double[] nsInfo = {0.39, 0.00, 0.10, 0.01, 0.40, 0.05, 0.70};
    /**
     * Like the other per-purpose arrays, each position follows purposeNames, so the entry at index
     * 4 belongs to OV reizigers.
     */
    protected static final double[] nsKoop = {0.90, 0.00, 0.00, 0.00, 0.40, 0.05, 0.05};
    protected static final double[] nsKoopM = {0.52*1.0, 0.00, 0.00, 0.00 ,0.8, 0.9, 0.80};
    protected static final double nskoopGroupAankomende = 0.75;

    /**
     * average waiting time at FInfo (first index parameter) NSinf (second), NSMach (third), NSOut (4th), pickup zone (5th), Car and Taxi (6th)
     */
    protected static final double[] flightNsiNsmNsoWaitingCarTaxiAverages = {25.0  , 25.0, 65.0, 30.0, 600.0, 600.0};

    /*
    train departure minutes within the hour, per platform group.
    */

    // train arrivals, departures, and turn arounds
     // SP 12 = tracks 1,2,12,13
    protected static final double[]  trainSupply_12_2007 = {4.0, 9.0,13.0,16.0,19.0,26.0,34.0,39.0,43.0,46.0,49.0,56.0,59.0};
    // SP 34 = tracks 3,4,34
    protected static final double[]  trainSupply_34_2007 = {2.0,11.0,19.0,21.0,29.0,32.0,35.0,40.0,41.0,49.0,56.0,59.0   };
    // SP 56 = tracks 5,6,7
    protected static final double[]  trainSupply_56_2007 = {1.0, 8.0,13.0,16.0,19.0,23.0,31.0,38.0,43.0,46.0,49.0,53.0,58.0};

    /**
     * Compares the first two characters with SP, ignoring case, so "sp34" returns true; a type
     * shorter than two characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static boolean isTrainArrival(String type) {
        if (type.substring(0,2).compareToIgnoreCase("SP")==0) return true;
        return false;
    }

    /**
     * Only the first four characters are checked, ignoring case; any type that is neither SP12 nor
     * SP34 falls through to the 56 table, so "SP56a" and "XX99" both return it. A type shorter
     * than four characters throws from substring.
     */
    public static double[] getTrainSupply(String type) {
        if (is2007) {
            if (type.substring(0,4).compareToIgnoreCase("SP12")==0) return trainSupply_12_2007;
            if (type.substring(0,4).compareToIgnoreCase("SP34")==0) return trainSupply_34_2007;
            return trainSupply_56_2007;
        } else {
            // The 2017 arrays are declared further down, which is fine because static fields are
            // initialised before any static method can run.
            if (type.substring(0,4).compareToIgnoreCase("SP12")==0) return trainSupply_12_2017;
            if (type.substring(0,4).compareToIgnoreCase("SP34")==0) return trainSupply_34_2017;
            return trainSupply_56_2017;
        }
    }

    // SP 12 = tracks 1,2,12,13
    protected static final double[]  trainSupply_12_2017 = {2.0,7.0,13.0,15.0,19.0,24.0,28.0,32.0,37.0,43.0,45.0,48.0,58.0};
    // SP 34 = tracks 3,4,34
    protected static final double[]  trainSupply_34_2017 = {7.0,8.0,12.0,17.0,18.0,21.0,26.0,29.0,37.0,38.0,42.0,47.0,48.0,51.0,56.0,58.0,59.0};
    // SP 56 = tracks 5,6,7
    protected static final double[]  trainSupply_56_2017 = {2.0,9.0,12.0,14.0,17.0,21.0,27.0,31.0,32.0,39.0,42.0,44.0,47.0,51.0,57.0};

    protected static final int aligtingInterval = 90;

    /**
     * Element 0 of each naar array is the row name and the rest are candidate destinations;
     * initNm6Headers writes the elements space-separated as one act2dest line.
     */
    protected static final String[] naarFInfo1 = {"naarFInfo1","F_Info_01","F_Info_02","F_Info_03"};    // zone 1
    /**
     * Destinations may sit in several zone lists; F_Info_02 and F_Info_03 appear in zones 1 and 2.
     */
    protected static final String[] naarFInfo2 = {"naarFInfo2","F_Info_12","F_Info_06","F_Info_07","F_Info_08","F_Info_09","F_Info_02","F_Info_03"};    // zone 2
    protected static final String[] naarFInfo3 = {"naarFInfo3","F_Info_08","F_Info_09","F_Info_10","F_Info_11","F_Info_12"};    // zone 3
    protected static final String[] naarFInfo4 = {"naarFInfo4","F_Info_04","F_Info_05","F_Info_06"};    // zone 4
    protected static final String[] naarNSInfo4 = {"naarNSInfo4","NS_I_01","NS_I_02","NS_I_03","NS_I_04","NS_I_05","NS_I_06","NS_I_07"};
    //	all twenty NS ticket machines
    protected static final String[] naarNSKoopM4 = {"naarNSKoopM4","NS_M_01","NS_M_02","NS_M_03","NS_M_04","NS_M_05","NS_M_06","NS_M_07",
            "NS_M_08","NS_M_09","NS_M_10","NS_M_11","NS_M_12","NS_M_13","NS_M_14","NS_M_15",
            "NS_M_16","NS_M_17","NS_M_18","NS_M_19","NS_M_20"};
    protected static final String[] naarNSKoopO4 = {"naarNSKoopO4","NS_O"};
    protected static final String[] naarCarR3 = {"naarCarR3","CarR"};
    protected static final String[] naarTaxi3 = {"naarTaxi3","Taxi"};

    protected static final String[] naarAH1 = {"naarAH1","AH1_W1","AH1_W2","AH1_W3"};    // Pickup zone 1
    protected static final String[] naarAH2 = {"naarAH2","AH2_W1","AH2_W2","AH2_W3"};    // Pickup zone 2
    protected static final String[] naarAH3 = {"naarAH3","AH3_W1","AH3_W2","AH3_W3"};    // Pickup zone 3
    protected static final String[] naarAH4 = {"naarAH4","AH4_W1","AH4_W2","AH4_W3"};    // Pickup zone 4
    protected static final String[] naarHO1 = {"naarHO1","HO_01","HO_02","HO_03","HO_04","HO_11","HO_17"};
    protected static final String[] naarHO2 = {"naarHO2","HO_05","HO_06","HO_07","HO_08","HO_09","HO_10","HO_12"};
    protected static final String[] naarHO3 = {"naarHO3","HO_13","HO_10","HO_14"};
    protected static final String[] naarWI1 = {"naarWI1","WI_01","WI_02","WI_03","WI_04","WI_05","WI_06","WI_07","WI_20"};
    protected static final String[] naarWI2 = {"naarWI2","WI_08","WI_09","WI_10","WI_11","WI_13"};
    protected static final String[] naarWI3 = {"naarWI3","WI_12","WI_14","WI_15","WI_16","WI_17","WI_18","WI_19"};
    protected static final String[] naarSI1 = {"naarSI1","SI_05","SI_06","SI_07"};
    protected static final String[] naarSI2 = {"naarSI2","SI_04","SI_09","SI_10","SI_11","SI_12","SI_13","SI_14"};
    protected static final String[] naarSI3 = {"naarSI3","SI_01","SI_02","SI_03","SI_09","SI_10","SI_11","SI_12","SI_13","SI_16"}; // without SI_04, SI_08 and SI_15
    protected static final String[] naarSI4 = {"naarSI4","SI_09","SI_10","SI_11","SI_12","SI_13","SI_14","SI_15"};


    /**
     * initNm6Headers emits these rows in zone order 1 to 4 and, within a zone, in array order;
     * zone 3 also carries the CarR, Taxi and pickup zone 4 rows.
     */
    protected static final String[][] Act2DestZone1 = {naarAH1,naarFInfo1,naarHO1,naarWI1,naarSI1};
    protected static final String[][] Act2DestZone2 = {naarAH2,naarFInfo2,naarHO2,naarWI2,naarSI2};
    protected static final String[][] Act2DestZone3 = {naarAH3,naarFInfo3,naarHO3,naarWI3,naarSI3, naarCarR3, naarAH4, naarTaxi3 };
    protected static final String[][] Act2DestZone4 = {naarFInfo4,naarNSKoopM4,naarNSKoopO4,naarNSInfo4,naarSI4};

    // RATIO of out of area travel time and airport travel time
    protected static final double travelTimeFactor = 1.5;


    protected static final String[] compositionNames = {"normal","slow","cart"};
    protected static final String compositionCart = "(0.0,0.0,1.0)";

    /**
     * Each tuple gives fractions of the pedTypes in compositionNames order (normal, slow, cart);
     * 0.8162 plus 0.1838 makes 1.0.
     */
    protected static final String compositionPa = "(0.8162,0.1838,0.0)";
    protected static final String compositionPv = "(0.6631,0.3369,0.0)";
    protected static final double cartPercentagePa = 0.35;
    protected static final double cartPercentagePv = 0.20;
    protected static final String compositionOV = "(1,0.0,0.0)";
    protected static final String compositionWk = "(1,0.0,0.0)";
    protected static final String compositionA = "(0.3,0.7,0.0)";
    protected static final String compositionWb = "(0.3,0.7,0.0)";
    protected static final String compositionR = "(0.5,0.5,0.0)";

    /**
     * Appends section headers and ';' column lines to the given nm6 lists of a generator, so it
     * must run before any rows are added. Calling it twice duplicates every header.
     */
    public static void initNm6Headers(ArrayList<String> parameters, ArrayList<String> patterns, ArrayList<String> demands,
            ArrayList<String> composition, ArrayList<String> activities, ArrayList<String> act2dest) {
        // init pedtypes

        parameters.add("[pedTypes]");
        // Data rows follow the column order of this comment line, and their names match
        // compositionNames so composition tuples can refer to them by position.
        parameters.add(";name     rMin rMax  v0   s0  tau   a0  r0  aW  k0 kappa  noise c0min c0plus colour");
        parameters.add("normal    0.20 0.3  1.34 0.26 0.15 10 0.16 10 1000 1000 0.001  0.9   0.9  (55,0,0)");
        parameters.add("slow      0.20 0.3  1.0  0.20 0.15 10 0.16 10 1000 1000 0.001  0.9   0.9  (55,0,55)");
        parameters.add("cart      0.45 0.45 0.85 0.15 0.10 10 0.16 10 1000 1000 0.001  0.95  1.05  (55,0,100)");

        // init patterns

        patterns.add("[patterns]");

        patterns.add(";name origins_List distribution_List demand composition activity colour");

        // init demand and compositions

        demands.add("[demands]  ");
        demands.add(";name             demandPerTime_List");
        composition.add("[compositions]            ");
        composition.add(";name      pedTypesFractions_List");
        activities.add("[activities]");
        activities.add(";name      colour  activity_List");

        // init act2dest

        act2dest.add("[act2dest]");
        act2dest.add(";name   type      choiceType colour   destinationNames_List");
        String line;
        // All four loops are identical. Each element gets a trailing space, so naarCarR3 becomes
        // "naarCarR3 CarR " with a trailing blank.
        for (int i=0; i<Act2DestZone1.length; i++) {
            line = "";
            for (int j=0; j<Act2DestZone1[i].length; j++) {
                line += Act2DestZone1[i][j] + " ";
            }
            act2dest.add(line);
        }
        for (int i=0; i<Act2DestZone2.length; i++) {
            line = "";
            for (int j=0; j<Act2DestZone2[i].length; j++) {
                line += Act2DestZone2[i][j] + " ";
            }
            act2dest.add(line);
        }
        for (int i=0; i<Act2DestZone3.length; i++) {
            line = "";
            for (int j=0; j<Act2DestZone3[i].length; j++) {
                line += Act2DestZone3[i][j] + " ";
            }
            act2dest.add(line);
        }
        for (int i=0; i<Act2DestZone4.length; i++) {
            line = "";
            for (int j=0; j<Act2DestZone4[i].length; j++) {
                line += Act2DestZone4[i][j] + " ";
            }
            act2dest.add(line);
        }

    }


    /**
     * Adds a fixed expected duration in seconds for each activity name by substring match; an
     * empty array returns 0. Example: acts {"naarFInfo1","naarHO2","naarAH1"} with pp "afhalers"
     * gives 25 + 600 + 600 = 1225, while the same acts with another purpose give 625.
     */
    public static double getTact(String[] acts, String pp) {
        // determine total minimum activity time
        // this is the duration
        double tImin = 0;
        for (int i=0; i<acts.length; i++) {
            // The NSInfo exclusion is needed because "naarNSInfo4" contains "SI"; without it,
            // train information would also count as a 600 second sit on top of its own 25 seconds.
            if (acts[i].indexOf("HO") >= 0 || acts[i].indexOf("WI")>= 0 || (acts[i].indexOf("SI")>= 0 && acts[i].indexOf("NSInfo") < 0)) tImin += horecaWinkelZittenAverage;  // horeca, winkel, sit
            if (acts[i].indexOf("FInfo")>= 0) tImin +=  flightNsiNsmNsoWaitingCarTaxiAverages[0];  // Flight information

            if (acts[i].indexOf("NSInfo")>= 0) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[1];  // train information

            if (acts[i].indexOf("NSKoopM")>= 0) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[2]; //NS koopmachine

            if (acts[i].indexOf("NSKoopO")>= 0) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[3];

            // The 600 second pickup wait applies only when pp contains "afhalers"
            // (case-sensitive); other purposes routed to an AH zone add nothing there.
            if (pp.indexOf("afhalers") >=0 && (acts[i].indexOf("AH")>= 0)) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[4];  // car pickup zone

            // Car and taxi share the same average at index 5, so each adds 600 seconds.
            if (acts[i].indexOf("CarR3")>= 0) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[5];
            if (acts[i].indexOf("Taxi3")>= 0) tImin += flightNsiNsmNsoWaitingCarTaxiAverages[5];
        }
        return tImin;
    }

    /**
     * Unknown names return an empty string. Known names return the colour with a space on each
     * side so it can be put straight between columns of a line.
     */
    public static String getPurposeColour(String pName) {
        String colString = "";
        if (pName.compareToIgnoreCase("aankomende pax")==0) colString = " (50,50,255) ";
        if (pName.compareToIgnoreCase("vertrekkende pax")==0) colString = " (255,50,50) ";
        if (pName.compareToIgnoreCase("afhalers")==0) colString = " (51,180,255) ";
        if (pName.compareToIgnoreCase("wegbrengers")==0) colString = " (255,214,139) ";
        if (pName.compareToIgnoreCase("werknemers")==0) colString = " (21,180,21) ";
        if (pName.compareToIgnoreCase("OV reizigers")==0) colString = " (255,128,255) ";
        if (pName.compareToIgnoreCase("recreanten")==0) colString = " (0,255,255) ";

        return colString;
    }

    /* index of a purpose name in purposeNames, -1 if unknown */
    protected static int getIndex(String purposeName) {
        // The checks are independent and the names are distinct, so at most one matches; an
        // unknown name keeps -1, which throws ArrayIndexOutOfBoundsException if used directly as
        // an index into a per-purpose array.
        int i = -1;
        if (purposeName.compareToIgnoreCase("aankomende pax")==0) i = 0;
        if (purposeName.compareToIgnoreCase("vertrekkende pax")==0) i = 1;
        if (purposeName.compareToIgnoreCase("afhalers")==0) i = 2;
        if (purposeName.compareToIgnoreCase("wegbrengers")==0) i = 3;
        if (purposeName.compareToIgnoreCase("OV reizigers")==0) i = 4;
        if (purposeName.compareToIgnoreCase("werknemers")==0) i = 5;
        if (purposeName.compareToIgnoreCase("recreanten")==0) i = 6;
        return i;
    }
}
