package nl.tudelft.pedestrians.utils;

import nl.tudelft.pedestrians.parameters.Colours;

    /**
     * Colour helpers. The int[] variants work on 0..255 components and getRGBGreen_1 on 0..1. None
     * of them clamp their results.
     */
    public class ColorUtils {

    // returns an RGB colour (components between 0 and 1) based on the short distance of the node to an exit
    // 0-50: dark gradient
    // 51 up: green gradient
    public static float[] getRGBGreen_1(int shortDistance) {
        float[] rgb = new float[3];

        // The two pieces nearly meet: 50 gives about (0.173, 0.82, 0.231) and 51 gives (0.188,
        // 0.824, 0.247). Negative input drops below the start values.
        if (shortDistance <= 50) {
            rgb[0] = 0.004f + (shortDistance * 0.00338f);
            rgb[1] = 0.02f + (shortDistance * 0.016f);
            rgb[2] = 0.008f + (shortDistance * 0.00446f);
        } else {
            // All three components reach about 1 (white) at 100 and go past 1 beyond it.
            rgb[0] = 0.188f + ((shortDistance - 51) * 0.01657f);
            rgb[1] = 0.824f + ((shortDistance - 51) * 0.00359f);
            rgb[2] = 0.247f + ((shortDistance - 51) * 0.01537f);
        }
        return rgb;
    }

    /**
     * Calculates the colour as RGB array depending on the value of the
     * fraction, where this should be between 0 and 1. The returned RGB colour contains:
     * [green] [yellow] [red]
     *
     * @param fraction
     * @return
     */
    public static int[] getGreenYellowRedColour_255(double fraction) {
        return getRGBColourmap_255(fraction, Colours.R06_green, Colours.R07_yellow, Colours.R09_red1);
    }

    /**
     * Calculates the colour as RGB array depending on the value of the
     * fraction, where this should be between 0 and 1. The returned RGB colour contains:
     * [red] [yellow] [green]
     *
     * @param fraction
     * @return
     */
    public static int[] getRedYellowGreenColour_255(double fraction) {
        return getRGBColourmap_255(fraction, Colours.R09_red1, Colours.R07_yellow, Colours.R06_green);
    }

    /**
     * Returns an colour for the given value (between 0 and 1) between the given RGB start colour
     * and the RBG end colour. If the value is 0 the start colour is returned and if the value is
     * 1 then the end colour is returned. For values in between the following formula is applied for
     * each of the three colour component (s = startValue, e = endValue, v = value):
     * result = v * (e - s) + s
     *
     * @param value
     * @param start
     * @param end
     * @return
     */
    public static int[] getRGBColourmap_255(double value, int[] start, int[] end) {
        int[] colour = new int[3];
        // Linear with no clamping, so values outside 0..1 extrapolate past start or end. Example:
        // value 0.5 from 0 to 255 gives 127.5, rounded to 128.
        colour[0] = (int) Math.round(value * (end[0] - start[0]) + start[0]);
        colour[1] = (int) Math.round(value * (end[1] - start[1]) + start[1]);
        colour[2] = (int) Math.round(value * (end[2] - start[2]) + start[2]);
        return colour;
    }


    /**
     * Calculates the colour as RGB array depending on the value of the
     * fraction, where this should be between 0 and 1.
     *
     * @param fraction
     * @return
     */
    public static int[] getRGBColourmap_255(double fraction, int[] start, int[] middle, int[] end) {
        // Two linear halves joined at fraction 0.5, which maps exactly to middle; 0.25 is halfway
        // from start to middle. Nothing is clamped, so fractions outside 0..1 give components
        // outside the colours' range.
        int[] colour = new int[3];
        // assume a start-, middle- and end-colour
        // so if fraction is smaller or equals 0.5 first formula
        // else second formula
        if (fraction <= 0.5) {
            colour[0] = (int) Math.round(fraction * (middle[0] - start[0]) / 0.5 + start[0]);
            colour[1] = (int) Math.round(fraction * (middle[1] - start[1]) / 0.5 + start[1]);
            colour[2] = (int) Math.round(fraction * (middle[2] - start[2]) / 0.5 + start[2]);
        } else {
            colour[0] = (int) Math.round((fraction - 0.5) * (end[0] - middle[0]) / 0.5 + middle[0]);
            colour[1] = (int) Math.round((fraction - 0.5) * (end[1] - middle[1]) / 0.5 + middle[1]);
            colour[2] = (int) Math.round((fraction - 0.5) * (end[2] - middle[2]) / 0.5 + middle[2]);
        }
        return colour;
    }

    // returns an RGB colour (components between 0 and 255) based on the short distance of the node to an exit
    // 0-50: dark gradient
    // 51 up: green gradient
    public static int[] getRGBGreen_255(int shortDistance) {
        int[] rgb = new int[3];

        if (shortDistance <= 50) {
            // Same ramps as getRGBGreen_1 scaled by 255. Components pass 255 above about 100.
            rgb[0] = Math.round(255f * (0.004f + (shortDistance * 0.00338f)));
            rgb[1] = Math.round(255f * (0.02f + (shortDistance * 0.016f)));
            rgb[2] = Math.round(255f * (0.008f + (shortDistance * 0.00446f)));
        } else {
            rgb[0] = Math.round(255f * (0.188f + ((shortDistance - 51) * 0.01657f)));
            rgb[1] = Math.round(255f * (0.824f + ((shortDistance - 51) * 0.00359f)));
            rgb[2] = Math.round(255f * (0.247f + ((shortDistance - 51) * 0.01537f)));
        }
        return rgb;
    }

    /**
     * Returns one of 10 colours, cycling with the value.
     *
     * @param value
     * @return
     */
    public static int[] getRainbow_255(int value) {
        // IEEEremainder rounds the quotient to the nearest integer, ties to even, so the result
        // lies in -5..5. For example, 7 gives -3 and 15 gives -5. Adding 10 to negatives turns
        // this into value mod 10 for any int.
        double value2 = Math.IEEEremainder(value, 10);

        if (value2 < 0) {
            value2 = 10 + value2;
        }

        // Returns the Colours arrays themselves, not copies, so writing into the result changes
        // the shared entry. Remainder 1 reaches the final branch (black).
        if (value2 == 0) {
            return Colours.R10_grey;
        } else if (value2 == 9) {
            return Colours.R09_red1;
        } else if (value2 == 8) {
            return Colours.R08_orange;
        } else if (value2 == 7) {
            return Colours.R07_yellow;
        } else if (value2 == 6) {
            return Colours.R06_green;
        } else if (value2 == 5) {
            return Colours.R05_cyan;
        } else if (value2 == 4) {
            return Colours.R04_blue;
        } else if (value2 == 3) {
            return Colours.R03_indigo;
        } else if (value2 == 2) {
            return Colours.R02_violet2;
        } else {
            return Colours.R01_black;
        }
    }


    public static int[] getFiveColoursStripes3(double value) {
        double value2;

        if (value == 0) {
            return Colours.R07_yellow;
        }

        // Bands are 15 wide, so 0 < value < 15 is band 0. Bands repeat every 15: 300 is band 20,
        // which wraps to 5 (indigo). Negative values are not wrapped and fall through to violet.
        // Only an exact 0 gives yellow.
        value2 = Math.floor(value / 15);

        if (value2 >= 15) {
            value2 = Math.IEEEremainder(value2, 15);

            if (value2 < 0) {
                value2 = 15 + value2;
            }
        }

        // Cycle: bands 0, 13, 14 black; 10-12 blue; 7-9 cyan; 4-6 indigo; 1-3 violet.
        if (value2 == 0) {
            return Colours.R01_black;
        } else if (value2 == 14) {
            return Colours.R01_black;
        } else if (value2 == 13) {
            return Colours.R01_black;
        } else if (value2 == 12) {
            return Colours.R04_blue;
        } else if (value2 == 11) {
            return Colours.R04_blue;
        } else if (value2 == 10) {
            return Colours.R04_blue;
        } else if (value2 == 9) {
            return Colours.R05_cyan;
        } else if (value2 == 8) {
            return Colours.R05_cyan;
        } else if (value2 == 7) {
            return Colours.R05_cyan;
        } else if (value2 == 6) {
            return Colours.R03_indigo;
        } else if (value2 == 5) {
            return Colours.R03_indigo;
        } else if (value2 == 4) {
            return Colours.R03_indigo;
        } else if (value2 == 3) {
            return Colours.R02_violet2;
        } else if (value2 == 2) {
            return Colours.R02_violet2;
        } else {
            return Colours.R02_violet2;
        }
    }

    public static int[] getFiveColoursStripes2(double value) {
        double value2;

        if (value == 0) {
            return Colours.R07_yellow;
        }

        // Same scheme with bands 10 wide and a cycle of 10: 0, 9 black; 7-8 blue; 5-6 cyan; 3-4
        // indigo; 1-2 violet.
        value2 = Math.floor(value / 10);

        if (value2 >= 10) {
            value2 = Math.IEEEremainder(value2, 10);

            if (value2 < 0) {
                value2 = 10 + value2;
            }
        }

        if (value2 == 0) {
            return Colours.R01_black;
        } else if (value2 == 9) {
            return Colours.R01_black;
        } else if (value2 == 8) {
            return Colours.R04_blue;
        } else if (value2 == 7) {
            return Colours.R04_blue;
        } else if (value2 == 6) {
            return Colours.R05_cyan;
        } else if (value2 == 5) {
            return Colours.R05_cyan;
        } else if (value2 == 4) {
            return Colours.R03_indigo;
        } else if (value2 == 3) {
            return Colours.R03_indigo;
        } else if (value2 == 2) {
            return Colours.R02_violet2;
        } else {
            return Colours.R02_violet2;
        }
    }

    public static int[] getFiveColoursStripes1(double value) {
        double value2;

        if (value == 0) {
            return Colours.R07_yellow;
        }

        // Bands 5 wide, cycle of 5: 0 black, 4 blue, 3 cyan, 2 indigo, 1 violet.
        value2 = Math.floor(value / 5);

        if (value2 >= 5) {
            value2 = Math.IEEEremainder(value2, 5);

            if (value2 < 0) {
                value2 = 5 + value2;
            }
        }

        if (value2 == 0) {
            return Colours.R01_black;
        } else if (value2 == 4) {
            return Colours.R04_blue;
        } else if (value2 == 3) {
            return Colours.R05_cyan;
        } else if (value2 == 2) {
            return Colours.R03_indigo;
        } else {
            return Colours.R02_violet2;
        }
    }

    public static int[] getRouteColoursStripes2(double distance, double cellSize) {
        double distanceTransformed;
        double lastEdgeValue;
        double numberOfLevels = 5;
        double fraction;


        if (distance == 0) {
            return Colours.R07_yellow;
        }

        // cellSize must be non-zero. At 0 the divisions yield infinity or NaN, and Math.round(NaN)
        // makes every component 0.
        lastEdgeValue = numberOfLevels * cellSize;

        distanceTransformed = distance / lastEdgeValue;

        // Example with cellSize 0.5: lastEdgeValue is 2.5. Distance 10 gives 4, which
        // IEEEremainder wraps to -1 and then to 1.5. Since 1.5 >= 1.5, cyan-to-blue is selected.
        if (distanceTransformed >= lastEdgeValue) {
            distanceTransformed = Math.IEEEremainder(distanceTransformed, lastEdgeValue);

            if (distanceTransformed < 0) {
                distanceTransformed = lastEdgeValue + distanceTransformed;
            }
        }

        // fraction is the position across the whole 0..lastEdgeValue cycle, not within the
        // selected band, and is passed unchanged to every band's colour map.
        fraction = distanceTransformed / lastEdgeValue;

        if (distanceTransformed >= lastEdgeValue - cellSize) {
            return getRGBColourmap_255(fraction, Colours.R04_blue, Colours.R02_violet2);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 2) {
            return getRGBColourmap_255(fraction, Colours.R05_cyan, Colours.R04_blue);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 3) {
            return getRGBColourmap_255(fraction, Colours.R03_indigo, Colours.R05_cyan);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 4) {
            return getRGBColourmap_255(fraction, Colours.R01_black, Colours.R03_indigo);
        } else {
            return getRGBColourmap_255(fraction, Colours.R02_violet2, Colours.R01_black);
        }
    }

    public static int[] getRouteColoursStripes3(double distance, double cellSize) {
        double distanceTransformed;
        double lastEdgeValue;
        double numberOfLevels = 5;
        double fraction;


        if (distance == 0) {
            return Colours.R07_yellow;
        }

        lastEdgeValue = numberOfLevels * cellSize;

        distanceTransformed = distance / lastEdgeValue;

        if (distanceTransformed >= lastEdgeValue) {
            distanceTransformed = Math.IEEEremainder(distanceTransformed, lastEdgeValue);

            if (distanceTransformed < 0) {
                distanceTransformed = lastEdgeValue + distanceTransformed;
            }
        }

        fraction = distanceTransformed / lastEdgeValue;

        // Same banding as getRouteColoursStripes2, but each band blends through three colours with
        // the three-colour map.
        if (distanceTransformed >= lastEdgeValue - cellSize) {
            return getRGBColourmap_255(fraction, Colours.R02_violet2, Colours.R01_black, Colours.R04_blue);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 2) {
            return getRGBColourmap_255(fraction, Colours.R01_black, Colours.R04_blue, Colours.R05_cyan);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 3) {
            return getRGBColourmap_255(fraction, Colours.R04_blue, Colours.R05_cyan, Colours.R03_indigo);
        } else if (distanceTransformed >= lastEdgeValue - cellSize * 4) {
            return getRGBColourmap_255(fraction, Colours.R05_cyan, Colours.R03_indigo, Colours.R02_violet2);
        } else {
            return getRGBColourmap_255(fraction, Colours.R03_indigo, Colours.R02_violet2, Colours.R01_black);
        }
    }

    public static void main(String[] args) {
        // Fractions 10, 25 and 75 lie far above 1, so the printed components are extrapolated past
        // red.
        int[] tmp = getRGBColourmap_255(10, Colours.R06_green, Colours.R07_yellow, Colours.R09_red1);
        System.out.println(tmp[0] + " " + tmp[1] + " " + tmp[2]);
        tmp = getRGBColourmap_255(25, Colours.R06_green, Colours.R07_yellow, Colours.R09_red1);
        System.out.println(tmp[0] + " " + tmp[1] + " " + tmp[2]);
        tmp = getRGBColourmap_255(75, Colours.R06_green, Colours.R07_yellow, Colours.R09_red1);
        System.out.println(tmp[0] + " " + tmp[1] + " " + tmp[2]);
    }

}
