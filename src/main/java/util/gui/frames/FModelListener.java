/*
 * Renders an OpenGL scene with a reference grid and a small orientation gizmo, and keeps the
 * view's translation, rotation and zoom as mutable state. The owning panel feeds mouse drags into
 * setRotate, setMove and setScale and then asks for a repaint. display clears the buffers and
 * calls redraw, which re-applies GL state, rebuilds the modelview matrix from that state, and
 * draws the grid and then the gizmo. The GL2 handle is re-fetched in each GL callback, so init
 * must run before refresh or any other method that uses it directly.
 */
package util.gui.frames;

import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.glu.GLU;

import util.Common.Vertex;

public class FModelListener implements GLEventListener {
	
	/**
	 * GL handle from the last callback; refresh, setLights and drawLight use it directly, so they
	 * work only after init has stored it.
	 */
	private GL2 gl;
	/**
	 * Zoom in percent: the modelview is scaled by baseScale/100, so 25 draws at quarter size. It
	 * also sets the drag step in setMove and setScale.
	 */
	private float baseScale;
	private Vertex translate;
	/**
	 * Degrees. x turns the scene about the Y axis and y about the X axis (see setRotation).
	 */
	private Vertex rotate;
	private Color bg;

	/**
	 * The camera starts 40 units back along -Z. Fixed views set a single angle; for example
	 * VIEW_TOP gives rotate.y = 90, which tips the scene about X so the grid is seen from above.
	 * Any unlisted mode, including VIEW_NONE, gets the tilted -25/20 view.
	 */
	public FModelListener(FModelRender panel) {
		this.bg = panel.getBackground();
		this.translate = new Vertex();
		this.translate.z = -40;
		this.rotate = new Vertex();
		this.baseScale = 25;
		switch (panel.getViewMode()) {
		case FModelRender.VIEW_TOP: this.rotate.y = 90; break;
		case FModelRender.VIEW_BOTTOM: this.rotate.y = -90; break;
		case FModelRender.VIEW_FRONT: break;
		case FModelRender.VIEW_BACK: this.rotate.x = 180; break;
		case FModelRender.VIEW_LEFT: this.rotate.x = 90; break;
		case FModelRender.VIEW_RIGHT: this.rotate.x = -90; break;
		default:
			this.rotate.x = -25;
			this.rotate.y = 20;
			break;
		}
	}

	@Override public void init(GLAutoDrawable drawable) {
		this.gl = drawable.getGL().getGL2();
        refresh();
	}

	/**
	 * Rebuilds the viewport and projection. drawAxisDisplay also calls this with a small 80x80
	 * viewport and then restores the full one. Height is forced to at least 1 so the aspect
	 * division cannot be by zero.
	 */
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
		this.gl = drawable.getGL().getGL2();
		GLU glu = new GLU();
		if(height <= 0) {
            height = 1;
        }
        float h = (float)width / (float)height;
        this.gl.glViewport(x, y, width, height);
        this.gl.glMatrixMode(GL2.GL_PROJECTION);
        this.gl.glLoadIdentity();
        // 40-degree vertical field of view, near plane 0.02, far plane 2048.
        glu.gluPerspective(40.0f, h, 0.02f, 2048);
        this.gl.glMatrixMode(GL2.GL_MODELVIEW);
        this.gl.glLoadIdentity();
	}

	@Override public void display(GLAutoDrawable drawable) {
		this.gl = drawable.getGL().getGL2();
		// Depth must be cleared every frame because refresh enables depth testing.
		this.gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
        redraw(drawable);
        this.gl.glFlush();
	}

	@Override public void dispose(GLAutoDrawable drawable) {

	}

	/**
	 * Runs from init and from every redraw, so the clear colour follows the panel background each
	 * frame. The alpha test drops fully transparent fragments, and blending mixes the rest, such
	 * as the 0.2-alpha grid lines.
	 */
	public void refresh() {
        this.gl.setSwapInterval(1);
        this.gl.glClearColor(bg.getRed()/255f, bg.getGreen()/255f, bg.getBlue()/255f, 0f);
        this.gl.glShadeModel(GL2.GL_SMOOTH);
        this.gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        this.gl.glAlphaFunc(GL2.GL_GREATER, 0.0f);
        this.gl.glEnable(GL2.GL_DEPTH_TEST);
        this.gl.glEnable(GL2.GL_BLEND);
        this.gl.glEnable(GL2.GL_ALPHA_TEST);
        this.gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
        this.gl.glMatrixMode(GL2.GL_MODELVIEW);
        this.gl.glPointSize(4f);
	}

	public Vertex getTranslation() {
		return this.translate;
	}
	
	public Vertex getRotation() {
		return this.rotate;
	}
	
	/**
	 * Vertices are rotated first, then scaled, then shifted, because the last matrix call applies
	 * to them first. The scene therefore turns about its own origin before it is panned.
	 */
	private void setPersp() {
		this.gl.glLoadIdentity();
		setTranslation();
		setRotation();
	}

	private void setTranslation() {
		this.gl.glTranslatef(this.translate.x, this.translate.y, this.translate.z);
		this.gl.glScalef(this.baseScale/100, this.baseScale/100, this.baseScale/100);
	}

	private void setRotation() {
		this.gl.glRotatef(this.rotate.x, 0, 1, 0);
		this.gl.glRotatef(this.rotate.y, 1, 0, 0);
	}

	/**
	 * Adds drag deltas in pixels as degrees. Only rotate.y is reset, to 0 once it passes ±360: 350
	 * plus a 15-pixel drag gives 365, which becomes 0, a 5-degree jump. rotate.x is never reset.
	 */
	public void setRotate(int x, int y) {
		this.rotate.x += x;
		this.rotate.y += y;
		
		if (this.rotate.y > 360) {
			this.rotate.y = 0;
		}
		if (this.rotate.y < -360) {
			this.rotate.y = 0;
		}
	}
	
	/**
	 * divide = 60/(baseScale/30), so at baseScale 25 divide is 72 and a 36-pixel drag moves 0.5
	 * units. Screen Y grows downward, hence the minus. Results are rounded to two decimals.
	 */
	public void setMove(int x, int y) {
		float divide = 60/(this.baseScale/30);
		this.translate.x = Math.round((this.translate.x + x/divide)*100) /100f;
		this.translate.y = Math.round((this.translate.y - y/divide)*100) /100f;
	}
	
	public void setScale(int scale) {
		// divide = 10/(baseScale/20); at 25 that is 8, so a 16-pixel drag adds 2. A larger zoom
		// therefore changes faster.
		float divide = 10 /(this.baseScale/20);
		// Kept at 1 or more, so a fast drag neither stalls nor mirrors the view.
		this.baseScale = Math.max(this.baseScale + scale/divide, 1);
	}
	
	private float[] baseColor = new float[] {1.0f, 1.0f, 1.0f, 1.0f};
	private float[] shadeColor = new float[] {0.3f, 0.3f, 0.3f, 1.0f};
	private float[] selColor = new float[] {1.0f, 0, 0, 1.0f};
	private float[] lineColorOff = new float[] {0f, 0.02745098f, 0.5686275f, 1.0f};
	private float[] lineColorOn = new float[] {0.2627451f, 1f, 0.6392157f, 1f};
	private float[] lineColorEdit = new float[] {0.39215687f, 0.8627451f, 1f, 1f};
	private float[] pointColorOff = new float[] {0.39215687f, 0.19607843f, 0.43137255f, 1f};
	private float[] pointColorOn = new float[] {0.78431374f, 0, 0.78431374f, 1f};
	private float[] pointColorEdit = new float[] {0.78431374f, 0, 0.78431374f, 1f};
	private float[] jointColor = new float[] {0, 0.4f, 0, 1f};
	private float[] jointColorOn = new float[] {0.4f, 0, 0, 1f};
	private float[] linkColor = new float[] {0, 0, 0.8f, 0.8f};
	private float[] linkColorOn = new float[] {0.8f, 0, 0, 0.8f};
	private float[] curColor;
	private void setColor(int drawMode, float[] color) {
	}

	/**
	 * The order matters. refresh resets GL state, setPersp rebuilds the modelview, the grid is
	 * drawn in world space, and the gizmo comes last because it swaps the viewport and disables
	 * the depth test.
	 */
	public void redraw(GLAutoDrawable drawable) {
		refresh();
		setPersp();
		drawGrid(10, 50);
		drawAxisDisplay(drawable);
	}
	
	public void setLights(boolean enable) {
		if (enable) {
			this.gl.glEnable(GL2.GL_LIGHTING);
		} else {
			this.gl.glDisable(GL2.GL_LIGHTING);
		}
	}
	
	/**
	 * Light position, also used as the offset in drawLight. lw = 1 makes it a positional light
	 * rather than a directional one.
	 */
	public float lx = 60;
	public float ly = 50;
	public float lz = 95;
	public float lw = 1f;
	/**
	 * The position is given after setPersp and the extra translate, so GL transforms it by that
	 * full modelview.
	 */
	public void drawLight() {
		setPersp();
		this.gl.glTranslatef(this.lx, this.ly, this.lz);
		this.gl.glEnable(GL2.GL_LIGHT0);
		
		this.gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, new float[] {this.lx, this.ly, this.lz, this.lw}, 0);
		this.gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, new float[] {0, 0, 0, 0.8f}, 0); // ambient
		this.gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, new float[] {1f, 1f, 1f, 0f}, 0); // diffuse
		this.gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, new float[] {1f, 1f, 1f, 0f}, 0); // specular
	}
	
	/**
	 * Draws lines spaced grid apart from -size to size. Each row holds two axis indices and a
	 * flag, and only rows flagged 1 are drawn, so only the X-Z floor appears. Each plane is drawn
	 * twice with the indices swapped, giving lines in both directions.
	 */
	private void drawGrid(float grid, float size) {
		
		int[][] axis = {
				{0, 1, 0},
				{1, 2, 0},
				{0, 2, 1},
		};
		for (int i=0; i<axis.length; i++) {
			if (axis[i][2] != 1) {
				continue;
			}
			for (int j=0; j<2; j++) {
				int hor = axis[i][0];
				int ver = axis[i][1];
				if (j == 1) {
					hor = axis[i][1];
					ver = axis[i][0];
				}
				// With grid 10 and size 50 this gives 11 lines, at -50, -40, ..., 50.
				float lines = ((size*2)/grid) + 1;
				// Draw bg lines
				for (int k=0; k<lines; k++) {
					float[] vertex = new float[] {0, 0, 0};
					vertex[hor] = size;
					vertex[ver] = (k*grid) -size;
					this.gl.glColor4f(1, 1, 1, 0.2f);
					this.gl.glLineWidth(1);
					// (lines+1)/2 is 6 for 11 lines, so k = 5, the line through 0, is drawn darker
					// and thicker.
					if (k+1 == (lines+1)/2) {
						this.gl.glColor4f(0, 0, 0, 0.5f);
						this.gl.glLineWidth(2.5f);
					}
					this.gl.glBegin(GL2.GL_LINES);
					this.gl.glVertex3f(vertex[0], vertex[1], vertex[2]);
					vertex[hor] = -size;
					this.gl.glVertex3f(vertex[0], vertex[1], vertex[2]);
					this.gl.glEnd();
				}
			}
		}
	}
	
	/**
	 * Draws the gizmo in an 80x80 viewport at the bottom-left. The depth test is off so the gizmo
	 * stays on top. Only the view rotation is applied, at a fixed distance, so it shows
	 * orientation but not pan or zoom. Depth testing comes back on at the next refresh.
	 */
	private void drawAxisDisplay(GLAutoDrawable drawable) {

		reshape(drawable, 0, -5, 80, 80);
		
		this.gl.glDisable(GL2.GL_DEPTH_TEST);
		this.gl.glLoadIdentity();
		
        // Draw rotation display
		this.gl.glLoadIdentity();
		this.gl.glTranslatef(0, 0, -40);
	    setRotation();
		this.gl.glLineWidth(1f);
		drawAxis(10);
		drawAxisId(10);
		
		reshape(drawable, 0, 0, drawable.getSurfaceWidth(), drawable.getSurfaceHeight());
	}
	
	/**
	 * X, Y and Z are drawn red, green and blue.
	 */
	private final float[][] axisColor = new float[][] {
			{1, 0, 0},
			{0, 1, 0},
			{0, 0, 1},
	};
	private void drawAxis(float radius) {
		for (int i=0; i<3; i++) {
			float[] start = new float[] {0, 0, 0};
			float[] end = new float[] {0, 0, 0};
			start[i] = 0;
			end[i] = radius;
			this.gl.glColor3f(this.axisColor[i][0], this.axisColor[i][1], this.axisColor[i][2]);
			this.gl.glBegin(GL2.GL_LINES);
			this.gl.glVertex3f(start[0], start[1], start[2]);
			this.gl.glVertex3f(end[0], end[1], end[2]);
			this.gl.glEnd();
		}
	}
	
	/**
	 * Each label sits just past its axis tip. glRasterPos uses the current modelview, so the
	 * labels follow the gizmo's rotation.
	 */
	private void drawAxisId(float radius) {
		float cent = 0.8f;
		float ypos = 1.5f;
		float[][] text = new float[][] {
				{ radius, ypos, cent }, 
				{ -cent, radius+ypos, cent }, 
				{ -cent, ypos, radius+cent },
		};
		char[] id = new char[] {'X', 'Y', 'Z'};
		GLUT glut = new GLUT();
		for (int i=0; i<3; i++) {
			this.gl.glColor3f(this.axisColor[i][0], this.axisColor[i][1], this.axisColor[i][2]);
			this.gl.glRasterPos3f(text[i][0], text[i][1], text[i][2]);
			glut.glutBitmapCharacter(6, id[i]);
		}
	}
	
	private void drawJoint(float radius) {
		setColor(3, null);
		this.gl.glLineWidth(1.5f);
		drawCircle(radius, 0);
		drawCircle(radius, 1);
		drawCircle(radius, 2);
		this.gl.glLineWidth(1.5f);
		drawAxis(radius);
	}
	
	/**
	 * Axis 0 draws in the X-Y plane, 1 in Y-Z and 2 in X-Z, in 360 one-degree steps. Any other
	 * value gives an empty loop.
	 */
	private void drawCircle(float radius, int axis) {
		this.gl.glBegin(GL2.GL_LINE_LOOP);
		float DEG2RAD = 0.01745328f;
		for (int i=0; i<360; i++) {
			float degInRad = i*DEG2RAD;
			float u = (float) Math.cos(degInRad)*radius;
			float v = (float) Math.sin(degInRad)*radius;
			switch (axis) {
			case 0: this.gl.glVertex3f(u, v, 0); break;
			case 1: this.gl.glVertex3f(0, u, v); break;
			case 2: this.gl.glVertex3f(u, 0, v); break;
			}
		}
		this.gl.glEnd();
	}
}
