/*
 * Stand-in for TiVo's HME SDK, which no registry serves: a rectangle on the TV screen, with its
 * resource and child views. Views live in memory and nothing is drawn: show() writes what the
 * view would show as lines of text, for the launcher in hmehost.
 */
package com.tivo.hme.sdk;

import com.tivo.hme.bananas.BApplication;
import com.tivo.hme.interfaces.IContext;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class View implements HmeConstants {

	private final BApplication app;
	private final View parent;
	private final List<View> children = new ArrayList<>();
	private final int width;
	private final int height;
	private boolean visible = true;
	private Resource resource;
	private float transparency;
	private long fadeEnd;

	public View(View parent, int x, int y, int width, int height) {
		this(parent.app, parent, width, height);
	}

	/** The root view of an application has no parent. */
	protected View(BApplication app, View parent, int width, int height) {
		this.app = app;
		this.parent = parent;
		this.width = width;
		this.height = height;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public BApplication getApp() {
		return app;
	}

	public View getParent() {
		return parent;
	}

	public IContext getContext() {
		return app.getContext();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Takes the view out of its parent. */
	public void remove() {
		parent.children.remove(this);
	}

	public void setResource(Object what) {
		setResource(what, 0);
	}

	public void setResource(Object what, int flags) {
		resource = getResource(what);
	}

	/** Nothing is drawn, so the place of a view is not kept. */
	public void setLocation(int x, int y, Resource animation) {}

	public void setTransparency(float transparency) {
		setTransparency(transparency, null);
	}

	/** With an animation the view fades over its time, and shows until then. */
	public void setTransparency(float transparency, Resource animation) {
		this.transparency = transparency;
		fadeEnd = animation == null ? 0 : System.currentTimeMillis() + animation.millis;
	}

	public void setPainting(boolean painting) {}

	/** An http URL is fetched as the receiver would; any other name is an image of the application. */
	public Resource createImage(String name) {
		if (name.startsWith("http:")) {
			try {
				URLConnection connection = new URL(name).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				try (InputStream in = connection.getInputStream()) {
					return new Resource("[image " + name + ", " + in.readAllBytes().length + " bytes]", 0);
				}
			} catch (IOException e) {
				return new Resource("[image " + name + " failed: " + e + "]", 0);
			}
		}
		if (app.getClass().getResource(name) == null) {
			throw new IllegalArgumentException("no image " + name + " beside " + app.getClass().getName());
		}
		return new Resource("[image " + name + "]", 0);
	}

	public Resource createText(String font, Color color, String text) {
		return new Resource(text, 0);
	}

	/** Fonts and sounds are built into the receiver; "*N" is an animation of N ms. */
	public Resource getResource(Object what) {
		if (what instanceof Resource) {
			return (Resource) what;
		}
		String name = String.valueOf(what);
		if (what instanceof Color || name.endsWith(".font") || name.endsWith(".snd")) {
			return new Resource(null, 0);
		}
		if (name.startsWith("*")) {
			return new Resource(null, Long.parseLong(name.substring(1)));
		}
		if (name.endsWith(".mp3")) {
			return new StreamResource(app, name);
		}
		return createImage(name);
	}

	/** Whether the view shows now: visible, and not faded out. */
	protected boolean isShown() {
		return visible && (transparency < 1 || System.currentTimeMillis() < fadeEnd);
	}

	/** Writes what the view and its children show, one line each, each line after mark. */
	public void show(StringBuilder out, String mark) {
		if (!isShown()) {
			return;
		}
		if (resource != null && resource.text != null) {
			out.append(mark).append(resource.text).append('\n');
		}
		for (View child : children) {
			child.show(out, mark);
		}
	}
}
