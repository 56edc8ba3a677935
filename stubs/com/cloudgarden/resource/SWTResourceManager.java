/*
 * Stand-in for the GUI builder's support class com.cloudgarden.resource.SWTResourceManager,
 * which no registry serves. It holds only the members the project calls: a cache of the
 * colours, images and cursors the windows ask for, with images loaded from the classpath
 * (or the working directory), and disposal of what it made once the last registered
 * widget is disposed.
 */
package com.cloudgarden.resource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class SWTResourceManager {

	private static final HashMap<String, Color> colours = new HashMap<String, Color>();
	private static final HashMap<String, Image> images = new HashMap<String, Image>();
	private static final ArrayList<Widget> users = new ArrayList<Widget>();

	/**
	 * Remembers a widget that uses the resources; when the last one is disposed the
	 * resources are disposed too.
	 */
	public static void registerResourceUser(Widget widget) {
		if (users.contains(widget))
			return;
		users.add(widget);
		widget.addDisposeListener(e -> {
			users.remove(e.widget);
			if (users.isEmpty())
				dispose();
		});
	}

	public static Color getColor(int red, int green, int blue) {
		String key = red + "," + green + "," + blue;
		Color colour = colours.get(key);
		if (colour == null || colour.isDisposed()) {
			colour = new Color(Display.getDefault(), red, green, blue);
			colours.put(key, colour);
		}
		return colour;
	}

	/**
	 * An image from the classpath or the working directory; a blank 16x16 image when
	 * neither holds it, so a window never gets null.
	 */
	public static Image getImage(String path) {
		Image image = images.get(path);
		if (image != null && !image.isDisposed())
			return image;
		Display display = Display.getDefault();
		try (InputStream in = SWTResourceManager.class.getClassLoader().getResourceAsStream(path)) {
			if (in != null)
				image = new Image(display, in);
		} catch (Exception e) {
			image = null;
		}
		if (image == null && new java.io.File(path).isFile()) {
			try {
				image = new Image(display, path);
			} catch (Exception e) {
				image = null;
			}
		}
		if (image == null)
			image = new Image(display, 16, 16);
		images.put(path, image);
		return image;
	}

	/** System cursors belong to the display and are never disposed here. */
	public static Cursor getCursor(int type) {
		return Display.getDefault().getSystemCursor(type);
	}

	public static void dispose() {
		for (Color colour : colours.values())
			colour.dispose();
		for (Image image : images.values())
			image.dispose();
		colours.clear();
		images.clear();
	}
}
