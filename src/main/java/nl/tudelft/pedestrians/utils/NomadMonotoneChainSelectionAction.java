package nl.tudelft.pedestrians.utils;

import com.vividsolutions.jts.geom.LineSegment;
import com.vividsolutions.jts.index.chain.MonotoneChainSelectAction;

/**
 * JTS select action that keeps only the most recent segment reported; each select() call
 * overwrites the one before.
 */
public class NomadMonotoneChainSelectionAction extends MonotoneChainSelectAction {
	

    /**
     * Holds an empty segment until select() is first called.
     */
    LineSegment intersectedSegment = new LineSegment();

    /**
     * Empty Constructor
     */
    public NomadMonotoneChainSelectionAction() {
    }

    /**
     * Stores the segment reported by the select() call
     * 
     * @param seg The line segment passed in the select() call
     */
    @Override
    public void select(LineSegment seg) 
    {     
        intersectedSegment = seg;
    }
}
