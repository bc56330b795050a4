/*
 * Swing panel that hosts the OpenGL view, turns mouse drags into camera changes on its
 * FModelListener, and overlays the view name and the current translation and rotation as text. A
 * button press while idle picks a drag mode. Each drag then sends the pixel distance since the
 * previous event to the listener and repaints, and releasing the same button returns to idle.
 * Fixed views disable rotation but still allow zoom and pan.
 */
package util.gui.frames;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import com.jogamp.opengl.awt.GLJPanel;

import util.Common.Vertex;

public class FModelRender extends GLJPanel {

	/**
	 * Last mouse position. Each drag sends the delta from it and then replaces it, so each event
	 * passes only the new movement.
	 */
	private Point start;

	public final static int VIEW_NONE = 0;
	public final static int VIEW_TOP = 1;
	public final static int VIEW_BOTTOM = 2;
	public final static int VIEW_FRONT = 3;
	public final static int VIEW_BACK = 4;
	public final static int VIEW_LEFT = 5;
	public final static int VIEW_RIGHT = 6;

	/**
	 * Drag modes: one is chosen at press and cleared at the matching release.
	 */
	private final int NONE = 0;
	private final int ROTATE = 1;
	private final int SCALE = 2;
	private final int MOVE = 3;

	private int mode;

	private int viewMode;
	private FModelListener listener;

	public FModelRender() {
		this(VIEW_NONE);
    }

    public FModelRender(int viewMode) {
		this.viewMode = viewMode;
		setBackground(new Color(60, 60, 60));
		listeners();
    }

	private void listeners() {

		// The listener reads viewMode and the background when it is built, so both must be set
		// before this runs, as the constructor does.
		this.listener = new FModelListener(this);
		addGLEventListener(this.listener);

		// Drag to rotate, scale or move the view
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override public void mouseDragged(MouseEvent evt) {
			Point pos = evt.getPoint();
			Point dist = new Point(pos.x - FModelRender.this.start.x, pos.y
					- FModelRender.this.start.y);

			switch (FModelRender.this.mode) {
			case ROTATE:
				FModelRender.this.listener.setRotate(dist.x, dist.y);
				break;
			case SCALE:
				// Zoom uses horizontal movement only.
				FModelRender.this.listener.setScale(dist.x);
				break;
			case MOVE:
				FModelRender.this.listener.setMove(dist.x, dist.y);
				break;
			default:
				break;
			}
			FModelRender.this.start = pos;
			FModelRender.this.display();
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				int button = evt.getButton();

				// Presses while a mode is active are ignored, so a second button cannot switch
				// modes mid-drag.
				if (FModelRender.this.mode == NONE) {
					FModelRender.this.start = evt.getPoint();
					switch (button) {
					case MouseEvent.BUTTON1:
						// A left drag rotates only in the free view; fixed views keep their angle.
						if (FModelRender.this.viewMode == VIEW_NONE) {
							FModelRender.this.mode = ROTATE;
						}
						break;
					case MouseEvent.BUTTON2:
						FModelRender.this.mode = SCALE;
						break;
					case MouseEvent.BUTTON3:
						FModelRender.this.mode = MOVE;
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				int button = evt.getButton();
				// Only the button that started a mode ends it.
				boolean SROTATE = FModelRender.this.mode == ROTATE
						&& button == MouseEvent.BUTTON1;
				boolean SSCALE = FModelRender.this.mode == SCALE
						&& button == MouseEvent.BUTTON2;
				boolean SMOVE = FModelRender.this.mode == MOVE
						&& button == MouseEvent.BUTTON3;
				if (SROTATE || SSCALE || SMOVE) {
					FModelRender.this.mode = NONE;
				}
			}
		});
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		String text = getView();
		g.setColor(new Color(240, 240, 240));
		g.setFont(new Font("Tahoma", Font.BOLD, 11));
		g.drawString(text, (getWidth() - getStringWidth(g, text)) / 2, getHeight() - 10);

		Vertex trans = this.listener.getTranslation();
		Vertex rotate = this.listener.getRotation();

		ArrayList<String[]> display = new ArrayList<String[]>();
		display.add(new String[] { "Translation X:", trans.x + "" });
		display.add(new String[] { "Translation Y:", trans.y + "" });
		display.add(new String[] { "Translation Z:", trans.z + "" });
		display.add(new String[] { "Rotation X:", rotate.x + "" });
		display.add(new String[] { "Rotation Y:", rotate.y + "" });
		display.add(new String[] { "Rotation Z:", rotate.z + "" });

		// Rows are drawn bottom-up from the end of the list, so Rotation Z shares the view name's
		// baseline and Translation X ends 100 pixels higher. Labels are right-aligned 50 pixels
		// from the edge and values 5 pixels from it.
		for (int i = 0; i < display.size(); i++) {
			String[] info = display.get(display.size() - i - 1);
			int index = i;
			int str0 = getStringWidth(g, info[0]);
			int str1 = getStringWidth(g, info[1]);
			int stry = getHeight() - 10 - index * 20;
			g.drawString(info[0], getWidth() - str0 - 50, stry);
			g.drawString(info[1], getWidth() - str1 - 5, stry);
		}
	}

	private int getStringWidth(Graphics g, String text) {
		return g.getFontMetrics().stringWidth(text);
	}

	public int getViewMode() {
		return this.viewMode;
	}

	/**
	 * VIEW_NONE and any unknown value show as persp.
	 */
	public String getView() {
		switch (this.viewMode) {
		case VIEW_BOTTOM:
			return "bottom";
		case VIEW_BACK:
			return "back";
		case VIEW_LEFT:
			return "left";
		case VIEW_RIGHT:
			return "right";
		case VIEW_FRONT:
			return "front";
		case VIEW_TOP:
			return "top";
		default:
			break;
		}
		return "persp";
	}
}
