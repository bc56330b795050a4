/*
 * Shows a file's bytes as three side-by-side text columns (offsets, hex bytes and printable
 * characters), with header rows above the hex and character columns. update reads only the rows
 * that fit in the view, starting at the row picked by the vertical scroll bar, and rebuilds the
 * text through updateText. The inner CSplitPane lays out the three columns from the shared
 * offsetWidth, rowWidth and hscrollBar fields, so the header pane and the body pane stay aligned.
 * Mouse movement sets the highlighted row and column, which updateDisplay paints into the offset
 * column and the headers. Dragging a column gap changes offsetWidth or rowWidth and then calls
 * update.
 */
package util.gui.frames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import util.CAction;
import util.Common;
import util.struct.DFile;
import util.struct.DFormat;
import util.struct.DPath;

public class CHexFrame extends CFrame {
    public static final Color TEXT = new Color(128, 128, 128);
    public static final Color BUTTON = new Color(240, 240, 240);
    public static final Color SEPARATOR = new Color(227, 227, 227);
    public static final Color SELECTED = new Color(0, 0, 255);
    public static final Color ALT = new Color(0, 0, 128);
    //
    public static final Color BUTTON_SELECT = SEPARATOR;
    //GUI
    private JScrollBar scrollBar, hscrollBar;
    private CSplitPane splitPane;
    private CSplitPane topPane;
    private JLayeredPane bodyPane;
    private JTextComponent offsetArea, hexArea, asciiArea;
    private CHeaderPane hexHeader, asciiHeader;
    //
    private int offsetWidth = 4;
    /**
     * Bytes shown per row, kept at least 1 by resize. It drives the scroll arithmetic, the text
     * built in updateText and the column widths in doLayout.
     */
    private int rowWidth = 16;
    private Font font = new Font("Lucida Console", Font.PLAIN, 12);
    //Selection
    private int highlightedRow, highlightedColumn, selectedRow;
    
    public CHexFrame(DFormat format){
        super(format);
        //
        initComponents();
    }
    
    private void initComponents(){
        topPane = new CSplitPane();
        bodyPane = new JLayeredPane();
        scrollBar = new JScrollBar();
        hscrollBar = new JScrollBar();
        splitPane = new CSplitPane();
        offsetArea = new JTextArea();
        hexArea = new JTextArea();
        asciiArea = new JTextArea();
        hexHeader = new CHeaderPane();
        asciiHeader = new CHeaderPane();
        //============ OFFSET =============
        offsetArea.setFont(font);
        offsetArea.setEditable(false);
        offsetArea.setFocusable(false);
        offsetArea.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        offsetArea.setBackground(BUTTON);
        offsetArea.setForeground(TEXT);
        offsetArea.addMouseMotionListener(new MouseAdapter(){ public void mouseMoved(MouseEvent e){
            // The pointer y divided by the line height gives the row. For example, y = 40 with
            // 15-pixel lines is row 2.
            setHighlightedRow((int)Math.floor((double)e.getPoint().y / getRowHeight()));
        }});
        offsetArea.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e){
                setSelectedRow((int)Math.floor((double)e.getPoint().y / getRowHeight()));
            }

            public void mouseExited(MouseEvent e) {
                // Resets the highlighted row to -1, which lies before the first row.
                setHighlightedRow(-1);
            }
        });
        //============= HEX ==============
        hexArea.setFont(font);
        hexArea.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 4));
        hexArea.addMouseMotionListener(new MouseMotionListener(){
            public void mouseDragged(MouseEvent e) {
                move(e);
            }

            public void mouseMoved(MouseEvent e) {
                move(e);
            }
        });
        //============== ASCII ==============
        asciiArea.setFont(font);
        asciiArea.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 4));
        asciiArea.addMouseMotionListener(new MouseMotionListener(){
            public void mouseDragged(MouseEvent e) {
                move(e);
            }

            public void mouseMoved(MouseEvent e) {
                move(e);
            }
        });
        //================= BODY ======================
        bodyPane.setLayout(new CBorderLayout());
        // Both scroll bars call update. The vertical value picks the first row read, and the
        // horizontal value shifts the columns in doLayout.
        scrollBar.addAdjustmentListener(new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e) {
                update();
            }
        });
        bodyPane.add(scrollBar, BorderLayout.EAST);
        hscrollBar.setOrientation(JScrollBar.HORIZONTAL);
        hscrollBar.addAdjustmentListener(new AdjustmentListener(){
            public void adjustmentValueChanged(AdjustmentEvent e) {
                update();
            }
        });
        bodyPane.add(hscrollBar, BorderLayout.SOUTH);
        // resize casts the event source to CSplitPane, so it is attached only to the two split
        // panes, and it acts only while that pane reports resizing.
        splitPane.addMouseMotionListener(new MouseAdapter(){
            public void mouseDragged(MouseEvent e) {
                resize(e);
            }
        });
        splitPane.setLeftComponent(offsetArea);
        splitPane.setMiddleComponent(hexArea);
        splitPane.setRightComponent(asciiArea);
        bodyPane.add(splitPane);
        //================== HEADERS =======================
        hexHeader.setBorder(hexArea.getBorder());
        asciiHeader.setBorder(asciiArea.getBorder());
        //============= TOP PANE ================
        topPane.setPreferredSize(new Dimension(0, 16));
        topPane.addMouseMotionListener(new MouseAdapter(){
            public void mouseDragged(MouseEvent e) {
                resize(e);
            }
        });
        topPane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SEPARATOR));
        // An empty header fills the left slot so the header row lines up with the offset column.
        topPane.setLeftComponent(new CHeaderPane());
        topPane.setMiddleComponent(hexHeader);
        topPane.setRightComponent(asciiHeader);
        bodyPane.add(topPane, BorderLayout.NORTH);
        //====================== MAIN ========================
        add(bodyPane);
        addMouseWheelListener(new MouseWheelListener(){
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch moves the view by one row. JScrollBar keeps the value inside
                // its range.
                scrollBar.setValue(scrollBar.getValue() + e.getWheelRotation());
            }
        });
    }
    
    /**
     * Returns no listener.
     */
    public PropertyChangeListener setPropertyListener(){return null;}
   
    public void setHighlightedRow(int row){
        highlightedRow = row;
        updateDisplay();
    }
    
    public void setHighlightedColumn(int column){
        highlightedColumn = column;
        updateDisplay();
    }
    
    /**
     * Stores the row only; nothing here repaints or reads it.
     */
    public void setSelectedRow(int row){selectedRow = row;}
    
    public int getRowHeight(){return hexArea.getFontMetrics(font).getHeight();}
    
    /**
     * Counts a partly visible last row too: a 100-pixel area with 15-pixel lines gives 7 rows.
     */
    public int getRowCount(){return (int)Math.ceil((double)hexArea.getHeight() / getRowHeight());}
    
    /**
     * All column arithmetic treats every character as this width.
     */
    public int getColumnWidth(){return hexArea.getFontMetrics(font).charWidth('a');}
    
    /**
     * Only whole characters count.
     */
    public int getColumnCount(){return (int)Math.floor((double)hexArea.getWidth() / getColumnWidth());}
    
    /**
     * Turns a drag on a column gap into a new offsetWidth or rowWidth, measured in character
     * widths from the pointer position in the dragged pane.
     */
    public void resize(MouseEvent e){
        Point mouse = e.getPoint();
        CSplitPane split = (CSplitPane)e.getComponent();
        if(split.isResizing()){
            int width;
            switch(split.getResizeMode()){
                case CSplitPane.WEST: //offset
                    JComponent left = (JComponent)splitPane.getLeftComponent();
                    // For example, with the pointer at x = 70, insets 4 + 4 and 7-pixel
                    // characters, (70 - 8) / 7 / 2 = 4.43, which rounds to 4.
                    width = (int) Math.round((double)(mouse.x - left.getInsets().left - left.getInsets().right) / getColumnWidth() / 2);
                    if(width < 2) width = 2; if(width > 6) width = 6;
                    offsetWidth = width;
                    update();
                    break;
                case CSplitPane.EAST: //hex
                    JComponent mid = (JComponent)splitPane.getCenterComponent();
                    // Measured from the hex column's left edge at three characters per byte. With
                    // x = 400, the column at 100, insets 6 + 4 and 7-pixel characters, 290 / 7 / 3
                    // = 13.8, giving 14 bytes per row.
                    width = (int) Math.round((double)(mouse.x - mid.getX() - mid.getInsets().left - mid.getInsets().right) / getColumnWidth() / 3);
                    if(width < 1) width = 1;
                    rowWidth = width;
                    update();
                    break;
                default:
                    //no op
            }
        }
    }
    
    /**
     * Maps the raw pixel position to a row and column in whichever of the hex or character columns
     * sent the event.
     */
    public void move(MouseEvent e){
        Point mouse = e.getPoint();
        double row = (double)mouse.y / getRowHeight();
        double col = (double)mouse.x / getColumnWidth();
        //each hex byte takes three characters
        if(e.getComponent() == hexArea) col /= 3;
        highlightedRow = (int)Math.floor(row);
        highlightedColumn = (int)Math.floor(col);
        updateDisplay();
    }
    
    @Override
    public void update(){
        // Disables the HEX action each time this frame updates.
        CAction.getAction(CAction.HEX).setEnabled(false);
        int rowCount = getRowCount();
        // Before layout the hex area has no height, so no rows are read, but the panes are still
        // laid out below.
        if(rowCount > 0){
            DPath path = getFormat().getPath();
            DFile file = path.getFile();
            //
            int visibleRow = scrollBar.getValue() * rowWidth;
            int totalRows = (int)Math.ceil((double)file.getFullSize()/rowWidth);
            // The range runs two rows past the last row. A 1000-byte file at 16 per row has 63
            // rows, giving a maximum of 65.
            scrollBar.setMaximum(totalRows + 2);
            scrollBar.setVisibleAmount(rowCount);
            //
            int fullWidth = offsetArea.getWidth() + hexArea.getWidth() + asciiArea.getWidth()
                + splitPane.getHorizontalSpacing() * 2 + scrollBar.getWidth();
            int parentWidth = bodyPane.getWidth();
            // Horizontal scrolling works in percent of the content width. 500 visible pixels of
            // 1000 content pixels give a thumb of 50 out of 100.
            int visibleWidth = (int) Math.round((double)parentWidth / fullWidth * 100);
            hscrollBar.setVisibleAmount(visibleWidth);
            hscrollBar.setUnitIncrement(5);
            hscrollBar.setMaximum(100);
            //
            updateText(path, visibleRow, rowCount);
        }
        // Relays out both panes so the columns take any new offsetWidth or rowWidth.
        topPane.doLayout();
        splitPane.doLayout();
    }
    
    @Override
    public boolean doAction(int action){
        boolean accept = true;
        switch(action){
            default:
                accept = false;
        }
        return accept;
    }
    
    /**
     * Clears this frame's previous highlights, then marks the highlighted row in the offset column
     * and the highlighted column in both headers.
     */
    public void updateDisplay(){
        try{
            removeHighlights(offsetArea); removeHighlights(hexHeader); removeHighlights(asciiHeader);
            int width;
            // Each offset line is offsetWidth * 2 characters plus its newline. That is 9
            // characters when offsetWidth is 4, so row 3 starts at 27.
            width = offsetWidth * 2 + 1;
            offsetArea.getHighlighter().addHighlight(width * highlightedRow, width * highlightedRow + width, new CHighlight());
            
            width = 3;
            // Header cells are three characters wide; the highlight covers the first two and
            // leaves out the separating space.
            hexHeader.getHighlighter().addHighlight(width * highlightedColumn, width * highlightedColumn + width - 1, new CHighlight());
            
            width = 1;
            asciiHeader.getHighlighter().addHighlight(width * highlightedColumn, width * highlightedColumn + width, new CHighlight());
        }catch(BadLocationException e){
            //no op
        }
    }
    
    /**
     * Reads visibleRows rows of rowWidth bytes starting at visibleOffset, then rebuilds all three
     * columns and both headers as whole strings.
     */
    public void updateText(DPath path, long visibleOffset, int visibleRows){
        String offsetText = "", hexText = "", asciiText = "";
        for(int i=0; i<visibleRows; i++){
            long offset = visibleOffset + i * rowWidth;
            int size = rowWidth;
            // The last row is cut at the end of the file. A 100-byte file at 16 per row leaves 4
            // bytes for the row at offset 96.
            if(offset + size > path.getFile().getFullSize())
                size = (int)(path.getFile().getFullSize() - offset);
            // Rows past the end of the file stop the loop, so the text may have fewer lines than
            // visibleRows.
            if(size <= 0) break;
             byte[] data = path.read(offset, size);
             for(byte value : data){
                 hexText += Common.getHex(value) + " ";
                 // Java bytes are signed, so values 128 to 255 are negative and show as a dot, as
                 // control codes do.
                 if(value < 32 || value > 126) asciiText += ".";
                 else asciiText += Common.getString(value);
             }
             offsetText += Common.getHex(offset, offsetWidth) + "\n";
             // Swaps the row's trailing space for the line break, so spaces appear only between
             // cells.
             hexText = hexText.substring(0, hexText.length() - 1) + "\n";
             asciiText += "\n";
        }
        offsetArea.setText(offsetText);
        hexArea.setText(hexText);
        asciiArea.setText(asciiText);
        //Headers
        String hexHeaderText = "", asciiHeaderText = "";
        // Headers number the byte positions within a row. The character header keeps only the last
        // character of each number, so it stays one character per byte.
        for(int i=0; i<rowWidth; i++){
            String value = Common.getHex(i, 1);
            hexHeaderText += value + " ";
            asciiHeaderText += value.substring(value.length() - 1);
        }
        hexHeader.setText(hexHeaderText);
        asciiHeader.setText(asciiHeaderText);
    }
    
    /**
     * Removes only highlights drawn by CHighlight, so highlights from other painters, such as the
     * text selection, stay.
     */
    public void removeHighlights(JTextComponent textComponent){
        Highlighter hilite = textComponent.getHighlighter();
        Highlighter.Highlight[] highlights = hilite.getHighlights();

        for (Highlighter.Highlight h : highlights) {
            if (h.getPainter() instanceof CHighlight) {
                hilite.removeHighlight(h);
            }
        }
    }
   
    /**
     * Painter type used both to draw this frame's highlights and to find them again for removal.
     */
    private class CHighlight extends DefaultHighlighter.DefaultHighlightPainter {
  
        public CHighlight() {
            super(BUTTON_SELECT);
        }
    }
    
    /**
     * BorderLayout that, after the normal layout, shortens the south component by the east
     * component's width, so the horizontal scroll bar stops where the vertical one begins.
     */
    private class CBorderLayout extends BorderLayout{
        public CBorderLayout(){}
        
        public void layoutContainer(Container target){
            super.layoutContainer(target);
            Component south = getLayoutComponent(BorderLayout.SOUTH);
            Component east = getLayoutComponent(BorderLayout.EAST);
            if(south != null && east != null){
                south.setSize(target.getWidth() - east.getWidth(), south.getHeight());
            }
        }
    }
    
    /**
     * Three-slot pane whose doLayout places its children itself from rowWidth, offsetWidth and
     * hscrollBar, leaving 4-pixel gaps that act as drag handles.
     */
    private class CSplitPane extends JLayeredPane{
        public static final int WEST = 1, EAST = 2;
        //
        private Component west, center, east;
        /**
         * resizeMode is WEST, EAST or 0 depending on which gap the pointer is over. resizing is
         * true from a press in a gap until the release.
         */
        private int resizeMode; private boolean resizing = false;
        
        public CSplitPane(){
            west = new JButton("Left");
            center = new JButton("Center");
            east = new JButton("Right");
            setLeftComponent(west);
            setMiddleComponent(center);
            setRightComponent(east);
            addMouseMotionListener(new MouseAdapter(){
                // These events arrive only over the pane's own area, that is the gaps, because the
                // children have their own listeners.
                public void mouseMoved(MouseEvent e) {
                    if(getWestSplit().contains(e.getPoint())){
                        getDesktop().setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                        resizeMode = WEST;
                    }else if(getEastSplit().contains(e.getPoint())){
                        getDesktop().setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                        resizeMode = EAST;
                    }else{
                        getDesktop().setCursor(null);
                        resizeMode = 0;
                    }
                }
            });
            addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent e){
                    // Only a press inside a gap starts a resize.
                    if(resizeMode > 0){
                        resizing = true;
                        getDesktop().setResizing(resizing);
                    }
                }
                
                // Any release ends the resize.
                public void mouseReleased(MouseEvent e){
                    getDesktop().setCursor(null);
                    resizing = false;
                    getDesktop().setResizing(resizing);
                }
                
                public void mouseExited(MouseEvent e){
                    if(!resizing) getDesktop().setCursor(null);
                }
            });
        }
       
        /**
         * Paints white first, then each child's background stretched a few pixels into the gaps,
         * then separator lines inside the gaps.
         */
        public void paintComponent(Graphics g){
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            //
            g.setColor(west.getBackground());
            g.fillRect(west.getX(), west.getY(), west.getWidth() + 1, west.getHeight());
            //
            g.setColor(center.getBackground());
            g.fillRect(center.getX() - 2, west.getY(), center.getWidth() + 4, center.getHeight());
            //
            g.setColor(east.getBackground());
            g.fillRect(east.getX() - 2, east.getY(), getWidth() - east.getX() + 2, east.getHeight());
            //
            g.setColor(SEPARATOR);
            g.drawLine(center.getX() - 3, 0, center.getX() - 3, getHeight());
            g.drawLine(east.getX() - 3, 0, east.getX() - 3, getHeight());
        }
        
        public boolean isResizing(){return resizing;}
        
        public int getResizeMode(){return resizeMode;}
        
        public int getHorizontalSpacing(){return 4;}
           
        /**
         * For example, with 7-pixel characters, offsetWidth 4 and rowWidth 16: west is 64 wide,
         * center sits at 68 and is 344 wide, east sits at 416 and is 120 wide, 536 in all. A
         * horizontal value of 10 shifts everything left by 54 pixels.
         */
        public void doLayout(){
            Insets insets = getInsets();
            //vertical axis
            int y = insets.top;
            int height = getHeight() - insets.top - insets.bottom;
            //horizontal axis
            int westX = insets.left;
            // The widths mirror the text: two characters per offset unit, three per hex byte and
            // one per character byte, each plus 8 pixels.
            int westWidth = offsetWidth * getColumnWidth() * 2 + 8;
            int centerX = westWidth + getHorizontalSpacing() + insets.left;
            int centerWidth = rowWidth * getColumnWidth() * 3 + 8;
            int eastX = centerX + centerWidth + getHorizontalSpacing();
            int eastWidth = rowWidth * getColumnWidth() + 8;
            //horizontal scroll value is a percentage of the full width
            int fullWidth = eastX + eastWidth;
            int hscroll = (int) Math.round(hscrollBar.getValue() / (double)100 * fullWidth);
            //
            west.setLocation(westX - hscroll, y);
            west.setSize(westWidth, height);
            //
            center.setLocation(centerX - hscroll, y);
            center.setSize(centerWidth, height);
            //
            east.setLocation(eastX - hscroll, y);
            east.setSize(eastWidth, height);
        }
        
        /**
         * The gap right of the west child; the pointer inside it selects WEST mode.
         */
        public Rectangle getWestSplit(){
            return new Rectangle(west.getX() + west.getWidth(), 0, getHorizontalSpacing(), getHeight());
        }
        
        /**
         * The gap right of the center child, which selects EAST mode.
         */
        public Rectangle getEastSplit(){
            return new Rectangle(center.getX() + center.getWidth(), 0, getHorizontalSpacing(), getHeight());
        }
        
        /**
         * Replacing a child removes the old one. The BorderLayout constraint does not set the
         * position, because doLayout places the children itself.
         */
        public void setLeftComponent(Component component){
            remove(west);
            add(component, BorderLayout.WEST);
            west = component;
            addListeners(west);
        }
        
        public void setMiddleComponent(Component component){
            remove(center);
            add(component, BorderLayout.CENTER);
            center = component;
            addListeners(center);
        }
        
        public void setRightComponent(Component component){
            remove(east);
            add(component, BorderLayout.EAST);
            east = component;
            addListeners(east);
        }
        
        public Component getLeftComponent(){return west;}
        
        public Component getCenterComponent(){return center;}
        
        public Component getRightComponent(){return east;}
        
        /**
         * Resets the cursor when the pointer moves onto a child, since the pane's own mouseMoved
         * does not fire over its children.
         */
        private void addListeners(Component component){
            component.addMouseMotionListener(new MouseAdapter(){
                public void mouseMoved(MouseEvent e) {
                    getDesktop().setCursor(null);
                }
            });
        }
    }
    
    /**
     * Read-only header text area in the frame's font and colors.
     */
    private class CHeaderPane extends JTextArea{
        public CHeaderPane(){
            setEditable(false);
            setFocusable(false);
            setBackground(BUTTON);
            setForeground(TEXT);
            setFont(font);
        }
    }
}
