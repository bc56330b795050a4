/*
 * Defines the program's user actions as Swing Actions keyed by integer ids and dispatches them.
 * getAction hands out one shared instance per id, labeled by the constructor with a name, command
 * string, icon and optional shortcut. When an action fires, the selected frame gets the first
 * chance to handle it. Only if the frame declines, or no frame is selected, does the global switch
 * in doAction run, toggling shared CProperty values, opening the file chooser or a hex view, or
 * exiting. Ids with no global case are reported through Common.msg along with their command.
 */
package util;

import ctool.CWindow;
import ctool.Main;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import util.gui.CFileChooser;
import util.gui.frames.CFrame;
import util.gui.frames.CHexFrame;
import util.struct.DFormat;

public class CAction extends AbstractAction {
	
	
	public static final int NONE                 =   0;
	public static final int EXIT                 =   1;
	public static final int OPEN                 =  19;
	public static final int NEW                  =  20;
	public static final int SAVE                 =  21;
	public static final int IMPORT               =  22;
	public static final int EXPORT               =  23;
	public static final int HEX                  =  24;
	public static final int ADD                  =  30;
	public static final int REMOVE               =  31;
	public static final int HELP                 =  80;
	public static final int COPY_IMAGE           =  50;
	
	public static final int COLOR_ADD            = 102;
	public static final int COLOR_REMOVE         = 103;
	public static final int COLOR_FIRST          = 104;
	public static final int COLOR_LAST           = 105;
	public static final int COLOR_PREV           = 106;
	public static final int COLOR_NEXT           = 107;
	
	public static final int PLAYBACK             = 200;
	public static final int PLAYBACK_FIRST       = 201;
	public static final int PLAYBACK_PREV        = 202;
	public static final int PLAYBACK_NEXT        = 203;
	public static final int PLAYBACK_LAST        = 204;
	
	/**
	 * These three toggle ids, like NONE, have no constructor case, so they receive the default
	 * label.
	 */
	public static final int TOGGLE_INFO          = 1000;
	public static final int TOGGLE_FRAMES        = 1001;
	public static final int TOGGLE_COLOR         = 1002;
	public static final int TOGGLE_ALPHA         = 2000;
	
	public static final int CELL_TOGGLE_ORDER    = 3000;
	public static final int CELL_TOGGLE_GRID     = 3001;
	public static final int CELL_TOGGLE_OUTLINE  = 3002;
	public static final int CELL_TOGGLE_RENDER   = 3003;
	
	public static final int OPEN_FILE            = 4000;
	public static final int EXTRACT_FILE		 = 5000;
	
	/**
	 * Key under which each instance stores its id in the Action value table; getActionId reads it
	 * back.
	 */
	public static final String ACTION_ID = "action";
	
	/**
	 * One shared instance per id, filled lazily by getAction.
	 */
	private static ArrayList<CAction> actions = new ArrayList<CAction>();

	public CAction(int action) {
		// The id is stored before labeling, so getActionId works on any instance, including one
		// that takes the default case.
		putValue(ACTION_ID,action);
		switch (action) {
			case EXIT: 					set("Exit","exit",CIcon.EXIT); break;
			case OPEN: 					set("Open...","open",CIcon.FILE_FOLDER,KeyStroke.getKeyStroke(KeyEvent.VK_O,InputEvent.CTRL_DOWN_MASK)); break;
			case NEW: 					set("New","new",CIcon.NEW); break;
			case SAVE: 					set("Save","save",CIcon.SAVE,KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_DOWN_MASK)); break;
			case IMPORT: 				set("Import","import",CIcon.IMPORT); break;
			case EXPORT: 				set("Export","export",CIcon.EXPORT); break;
			case HEX: 					set("View Hex","viewHex",CIcon.HEX); break;
			case ADD: 					set("Add","add",CIcon.ADD); break;
			case REMOVE: 				set("Remove","remove",CIcon.REMOVE); break;
			case HELP: 					set("Help","help",CIcon.HELP); break;
			case COPY_IMAGE: 			set("Copy Image","copyImage",null); break;
			case COLOR_ADD: 			set("Add Color","addColor",CIcon.ADD); break;
			case COLOR_REMOVE: 			set("Remove Color","removeColor",CIcon.REMOVE); break;
			case COLOR_FIRST: 			set("Move Color to First","moveColorFirst",CIcon.CTRL_FIRST); break;
			case COLOR_LAST: 			set("Move Color to Last","moveColorLast",CIcon.CTRL_LAST); break;
			case COLOR_PREV: 			set("Move Color Left","moveColorLeft",CIcon.CTRL_LEFT); break;
			case COLOR_NEXT: 			set("Move Color Right","moveColorRight",CIcon.CTRL_RIGHT); break;
			case PLAYBACK: 				set("Play","playbackPlay",CIcon.CTRL_PLAY); break;
			case PLAYBACK_FIRST: 		set("First Frame","playbackFirst",CIcon.CTRL_FIRST); break;
			case PLAYBACK_PREV: 		set("Previous Frame","playbackPrevious",CIcon.CTRL_PREV); break;
			case PLAYBACK_NEXT: 		set("Next Frame","playbackNext",CIcon.CTRL_NEXT); break;
			case PLAYBACK_LAST: 		set("Last Frame","playbackLast",CIcon.CTRL_LAST); break;
			case TOGGLE_ALPHA: 			set("Transparency","toggleAlpha",CIcon.IMAGE_ALPHA); break;
			case CELL_TOGGLE_ORDER: 	set("Rendering Order","toggleCellOrder",CIcon.LAYERS); break;
			case CELL_TOGGLE_GRID: 		set("Grid","toggleCellGrid",CIcon.GRID); break;
			case CELL_TOGGLE_OUTLINE: 	set("Cell Outlines","toggleCellOutline",CIcon.ZONE); break;
			case CELL_TOGGLE_RENDER: 	set("Display Cells","toggleCellRender",CIcon.EYE); break;
			case OPEN_FILE:             set("Open File","openFile",CIcon.OPEN); break;
			case EXTRACT_FILE:          set("Extract File", "extractFile", CIcon.ARCHIVE_EXTRACT); break;
			// Unknown ids still get a usable action: for id 1000 the label reads Action #1000 and
			// the command is error.
			default: set("Action #"+action,"error",CIcon.ERROR);
		}
	}
	
	/**
	 * The short forms use the name as the tooltip and set no shortcut.
	 */
	private void set(String name, String command, CIcon icon) {
		set(name,command,name,icon,null);
	}
	
	private void set(String name, String command, CIcon icon, KeyStroke key) {
		set(name,command,name,icon,key);
	}
	
	private void set(String name, String command, String desc, CIcon icon) {
		set(name,command,desc,icon,null);
	}
	
	/**
	 * A null description falls back to the name. The accelerator is always written, so passing
	 * null clears an earlier shortcut, while a null icon leaves any previously set icons in place.
	 */
	private void set(String name, String command, String desc, CIcon icon, KeyStroke key) {
		putValue(Action.NAME,name);
		putValue(Action.ACTION_COMMAND_KEY,command);
		if (desc != null) putValue(Action.SHORT_DESCRIPTION,desc);
		else putValue(Action.SHORT_DESCRIPTION,name);
		if (icon != null) {
			putValue(Action.LARGE_ICON_KEY,icon.getIcon());
			putValue(Action.SMALL_ICON,icon.getIcon());
		}
		putValue(Action.ACCELERATOR_KEY,key);
	}
	
	/**
	 * Unboxes the Integer that every constructor path stores.
	 */
	public int getActionId() {return (Integer)getValue(ACTION_ID);}
	
	public String getActionCommand() {return (String)getValue(Action.ACTION_COMMAND_KEY);}
	
	/**
	 * Routes through the static dispatcher, so the selected frame gets the first chance to handle
	 * the action.
	 */
	public void actionPerformed(ActionEvent e) {
		doAction(this);
	}
	
	/**
	 * Linear search. The first request for an id creates and keeps the instance, so later callers
	 * share its state, such as the PLAYBACK label.
	 */
	public static CAction getAction(int actionId) {
		for (CAction action : actions) if (action.getActionId() == actionId) return action;
		CAction action = new CAction(actionId);
		actions.add(action);
		return action;
	}
	
	public static void doAction(int actionId) {
		doAction(getAction(actionId));
	}
	
	public static void doAction(CAction action) {
		CWindow window = getWindow();
		CFrame selectFrame = window.getDesktop().getFrameBox().getSelected();
		boolean check = true;
		DFormat selectFormat = null;
		if (selectFrame != null) {
			// A frame that returns true has handled the action, and the global switch is skipped.
			// selectFormat is captured either way for OPEN and HEX.
			check = !selectFrame.doAction(action.getActionId());
			selectFormat = selectFrame.getFormat();
		}
		if (check) {
			boolean done = true;
			switch (action.getActionId()) {
				case EXIT: System.exit(0); break;
				case OPEN:
					CFileChooser chooser = new CFileChooser(0,selectFormat);
					chooser.showChooser();
					break;
				case HEX:
					// With no selected frame the format is null and nothing is added. An existing
					// hex frame over the same format object is selected instead of a second one
					// being opened.
					DFormat format = selectFormat;
					boolean accept = format != null;
					for (CFrame frame : window.getDesktop().getFrameBox().getFrames()) {
						if (frame.getFormat() == format && frame instanceof CHexFrame) {
							accept = false;
							window.getDesktop().getFrameBox().setSelected(frame);
						}
					}
					if (accept) window.getDesktop().addFrame(new CHexFrame(format),true);
					break;
				case PLAYBACK:
					// The label shows the next action. If PLAYBACK was true, the action is
					// relabeled Play and playback stops; otherwise it becomes Pause and playback
					// starts. Because getAction shares the instance, every component built from it
					// changes too.
					boolean playback = (Boolean)CProperty.PLAYBACK.getValue();
					if (playback) action.set("Play",action.getActionCommand(),CIcon.CTRL_PLAY);
					else action.set("Pause",action.getActionCommand(),CIcon.CTRL_PAUSE);
					CProperty.PLAYBACK.setValue(!playback);
					break;
				// The frame steps move the shared SELECTED_FRAME property. LAST uses TOTAL_FRAMES
				// minus one, so with 8 frames it selects index 7.
				case PLAYBACK_FIRST: CProperty.SELECTED_FRAME.setValue(0); break;
				case PLAYBACK_PREV: CProperty.SELECTED_FRAME.setValue((Integer)CProperty.SELECTED_FRAME.getValue()-1); break;
				case PLAYBACK_NEXT: CProperty.SELECTED_FRAME.setValue((Integer)CProperty.SELECTED_FRAME.getValue()+1); break;
				case PLAYBACK_LAST: CProperty.SELECTED_FRAME.setValue((Integer)CProperty.TOTAL_FRAMES.getValue()-1); break;
				case TOGGLE_ALPHA:
					CProperty.ALPHA.setValue(!(Boolean)CProperty.ALPHA.getValue());
					break;
				case CELL_TOGGLE_ORDER:
					CProperty.CELL_ORDER.setValue(!(Boolean)CProperty.CELL_ORDER.getValue());
					break;
				case CELL_TOGGLE_GRID:
					CProperty.CELL_GRID.setValue(!(Boolean)CProperty.CELL_GRID.getValue());
					break;
				case CELL_TOGGLE_OUTLINE:
					CProperty.CELL_OUTLINE.setValue(!(Boolean)CProperty.CELL_OUTLINE.getValue());
					break;
				case CELL_TOGGLE_RENDER:
					CProperty.CELL_RENDER.setValue(!(Boolean)CProperty.CELL_RENDER.getValue());
					break;
				// Ids with no global case, such as COLOR_ADD, end here when the frame declines
				// them and are only reported, for example as Action #102: addColor.
				default: done = false; break;
			}
			if (!done) Common.msg("Action #"+action.getActionId()+": "+action.getActionCommand());
		}
	}
	
	private static CWindow getWindow() {return Main.getWindow();}

}
