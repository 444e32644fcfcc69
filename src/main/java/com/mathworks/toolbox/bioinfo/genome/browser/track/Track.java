package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * This class defines the contract for Tracks.
 *
 */
public interface Track {

    /**
     * Renders the track in the given rectangle.
     *
     * @param trackRectangle - Rectangle to render the track.
     */
    void render(Rectangle trackRectangle);

    /**
     * Renders the border of the track in the given rectangle.
     *
     * @param trackRectangle - Rectangle to render border of the track.
     */
    void renderBorder(Rectangle trackRectangle);

    /**
     * Renders the name of the track in the given rectangle.
     *
     * @param g2d - Graphics2D object.
     * @param nameRectangle       - Rectangle of the track name.
     */
    void renderName(Graphics2D g2d, Rectangle nameRectangle, Rectangle trackRectangle);

    /**
     * Returns the ID/key of this track.
     *
     * @return The ID/key of this track.
     */
    String getID();

    /**
     * Assigns a display name to this track.
     *
     * @param displayName - The new name to be assigned to this track, used for display
     */
    void setDisplayName(String displayName);

    /**
     * Returns the display name of this track.
     *
     * @return The display name of this track.
     */
    String getDisplayName();

    /**
     * Sets the visibility of this track.
     *
     * @param visible - A flag indicating if this track is to be made visible or not.
     */
    void setVisible(boolean visible);

    /**
     * Checks if this track is visible
     *
     * @return A flag indicating if this track is visible.
     */
    boolean isVisible();

    /**
     * Returns the track height.
     *
     * @return The track height.
     */
    int getHeight();

    /**
     * Sets the trackHeight
     *
     */
    void setHeight(int height);

    /**
     * Sets the track's top, which is the top of this track's name display or
     * Y coordinate of this track in the view from top, the top and height together
     * determines the view rectangle of the track.
     *
     * @param top - The track top value.
     */
    void setTop(int top);

    /**
     * Returns the track's top, which is the top of this track's name display or
     * Y coordinate of this track in the view from top, the top and height together
     * determines the view rectangle of the track.
     *
     * @return int - The track top value.
     */
    int getTop();

    /**
     * Returns the color of this track.
     * @return Color of this track.
     */
    Color getColor();

    /**
     * Assigns a color for this track, a color renderer will use this color
     * for paint.
     *
     * @param color - Color of this track.
     */
    void setColor(Color color);

    /**
     * Returns the alt color of this track.
     * @return Alt color of this track.
     */
    Color getAltColor();

    /**
     * Assigns a color for this track, a color renderer will use this color
     * for paint.
     *
     * @param color - Alt color of this track.
     */
    void setAltColor(Color color);

    /**
     * Returns the mid color of this track.
     * @return Mid color of this track.
     */
    Color getMidColor();

    /**
     * Assigns a color for this track, a color renderer will use this color
     * for paint.
     *
     * @param midColor - Mid color of this track.
     */
    void setMidColor(Color midColor);


    /**
     * Assigns a renderer class for this track.
     *
     * @param renderClass - The new renderer for this track.
     */
    void setRendererClass(Class renderClass);

    /**
     * Selection state of the track.
     */
    void setSelected(boolean isSelected);

    boolean isSelected();

    /**
     * Returns the text shown for the given id at a position along the track and a y coordinate.
     */
    public String getValueStringAt(String id, double position, int y);
    
    /**
     * Returns the context menu for the given mouse event.
     */
    public MJPopupMenu getPopUpMenu(MouseEvent e);

    /**
     * Takes no range. The coverage and sequence tracks also declare reloadData(Range) as a
     * separate overload.
     */
    void reloadData();

    void setSourceFile(String fileName);

    String getSourceFile();

    /**
     * The coverage and sequence tracks set this to true in their constructors.
     */
    void setExpanded(boolean expanded);

    boolean isExpanded();

    /*
     * Return the mouse click is handled or not.
     * */
    boolean handleClick(MouseEvent e);

    /**
     * Called before the track loads its data, with the given path, width, zoom ratio and
     * threshold.
     */
    void preloadData(String loadPathStr, int width, int dataZoomRatio,
                     int threshold);
}
