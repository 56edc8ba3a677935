/*
 * Fills a grid matrix with route cells at index x + y * width, from a main method that builds a
 * 500 by 500 matrix.
 */
package nl.tudelft.pedestrians.test;

import nl.tudelft.pedestrians.collection.Matrix2DObject;
import nl.tudelft.pedestrians.routes.GridRouteCell;

    public class Test {

    public static void main(String[] args) {
        int width = 500;
        int height = 500;

        Matrix2DObject matrix = new Matrix2DObject(width,height);
        // now we need to go from fine resolution to coarse resolution
        fillStructure(width / 10, height / 10, width, matrix);
    }

    /**
     * Only the top-left dx by dy block gets cells, indexed row-major by the full width: with dx =
     * dy = 50 and width = 500, the cell at x = 3, y = 2 goes to index 1003.
     */
    public static void fillStructure(int dx, int dy, int width, Matrix2DObject matrix) {
        int index;
        for(int y=0;y<dy;y++){
            for(int x=0;x<dx;x++){
                index = x+y*width;
                matrix.put(index, new GridRouteCell(x,y,0f));
            }
        }
    }

}
