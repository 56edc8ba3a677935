package nl.tudelft.pedestrians.graphics3D;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;
import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.infrastructures.Transform;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.LineStripArray;
import org.j3d.aviatrix3d.Node;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.TriangleFanArray;
import org.j3d.aviatrix3d.VertexGeometry;

/**
 * Builds the scene-graph nodes of the 3D view. A pedestrian or transform node is a TransformGroup
 * whose user data is the agent or the transform and whose child 0 is a Shape3D with a
 * VertexGeometry; the user data of that geometry is its colour.
 */
public class AviatrixGeometryUtils {

	private static final int DISC_SEGMENTS = 12;
	private static final ObserverMovePedestrian MOVE_PEDESTRIAN = new ObserverMovePedestrian();

	/**
	 * @param colour red, green and blue from 0 to 255
	 * @return red, green and blue from 0 to 1
	 */
	public static float[] makeAviatrix3dColors(int[] colour) {
		return new float[] { colour[0] / 255f, colour[1] / 255f, colour[2] / 255f };
	}

	/**
	 * Adds the node of a pedestrian to the group, placed at its position, and links the agent to
	 * it. The node is a disc of the visualisation radius; an ellipse (shape 0) is narrower along
	 * the walking direction, the local x axis.
	 */
	public static void addPedestrianNode(Group group, NomadAgent agent) {
		double radius = agent.getVRadius();
		double depth = agent.getShape() == 0 ? 0.6 * radius : radius;
		// the first vertex is the centre of the fan, the last closes the rim
		float[] vertices = new float[(DISC_SEGMENTS + 2) * 3];
		for (int i = 0; i <= DISC_SEGMENTS; i++) {
			double angle = 2 * Math.PI * i / DISC_SEGMENTS;
			vertices[3 * i + 3] = (float) (depth * Math.cos(angle));
			vertices[3 * i + 4] = (float) (radius * Math.sin(angle));
		}
		TransformGroup node = makeNode(new TriangleFanArray(), vertices, agent.getColour(), agent);
		group.addChild(node);
		agent.setGraphicLink(node);
		MOVE_PEDESTRIAN.updateNodeBoundsChanges(node);
	}

	/**
	 * Adds the outline of an infrastructure object to the group. A transform gets a
	 * TransformGroup node and is linked to it.
	 */
	public static void addInfrastructureNode(Group group, InfrastructureObject infrastructure) {
		float[] vertices = makeVertices(infrastructure.getCoordinates(), infrastructure.getLevel(), true);
		if (infrastructure instanceof Transform) {
			TransformGroup node = makeNode(new LineStripArray(), vertices, infrastructure.getColour(), infrastructure);
			group.addChild(node);
			((Transform) infrastructure).setGraphicLink(node);
		} else {
			group.addChild(makeShape(new LineStripArray(), vertices, infrastructure.getColour()));
		}
	}

	/**
	 * Unlinks the agents and transforms shown by the children of the group, then removes them.
	 */
	public static void clearGroup(Group group) {
		for (Node child : group.getAllChildren()) {
			Object shown = child.getUserData();
			if (shown instanceof NomadAgent && ((NomadAgent) shown).getGraphicLink() == child)
				((NomadAgent) shown).setGraphicLink(null);
			if (shown instanceof Transform && ((Transform) shown).getGraphicLink() == child)
				((Transform) shown).setGraphicLink(null);
		}
		group.removeAllChildren();
	}

	/**
	 * @param coordinates points in the frame of the level, or in 3D when level is null
	 * @param closed whether to repeat the first point at the end
	 * @return x, y, z of each point in 3D (a missing z is 0)
	 */
	public static float[] makeVertices(ArrayList<Coordinate> coordinates, NomadLevel level, boolean closed) {
		int size = coordinates.size();
		float[] vertices = new float[(closed && size > 0 ? size + 1 : size) * 3];
		for (int i = 0; i < vertices.length / 3; i++) {
			Coordinate point = coordinates.get(i % size);
			if (level != null)
				point = level.makeCoordinate3D(point);
			vertices[3 * i] = (float) point.x;
			vertices[3 * i + 1] = (float) point.y;
			vertices[3 * i + 2] = Double.isNaN(point.z) ? 0f : (float) point.z;
		}
		return vertices;
	}

	/**
	 * @return a shape with the geometry, given the vertices and the colour
	 */
	public static Shape3D makeShape(VertexGeometry geometry, float[] vertices, int[] colour) {
		float[] colours = makeAviatrix3dColors(colour);
		geometry.setVertices(VertexGeometry.COORDINATE_3, vertices, vertices.length / 3);
		geometry.setSingleColor(false, colours);
		geometry.setUserData(colours);
		Shape3D shape = new Shape3D();
		shape.setGeometry(geometry);
		return shape;
	}

	private static TransformGroup makeNode(VertexGeometry geometry, float[] vertices, int[] colour, Object shown) {
		TransformGroup node = new TransformGroup();
		node.addChild(makeShape(geometry, vertices, colour));
		node.setUserData(shown);
		return node;
	}
}
