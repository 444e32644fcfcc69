/*
 * Title bar panel: a bold, padded label fills the centre, a one-pixel grey line runs along the
 * bottom, and paintComponent fills the whole panel with a vertical gradient, lighter at the top
 * and darker at the bottom, before the label is drawn.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The title bar shown above a panel of a viewer.
 */
public class ViewerDecoration extends JPanel {

    private static final Color TOP_COLOR = new Color(235, 240, 250);
    private static final Color BOTTOM_COLOR = new Color(200, 210, 230);

    private final JLabel fLabel;

    public ViewerDecoration(String title) {
        super(new BorderLayout());
        fLabel = new JLabel(title);
        fLabel.setFont(fLabel.getFont().deriveFont(Font.BOLD));
        fLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(fLabel, BorderLayout.CENTER);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        // Not opaque, so the inherited painting does not fill the background over the gradient
        // drawn in paintComponent.
        setOpaque(false);
    }

    public void setText(String title) {
        fLabel.setText(title);
    }

    public String getText() {
        return fLabel.getText();
    }

    protected void paintComponent(Graphics g) {
        // Painting goes through a disposed copy, so the gradient paint set here does not stay on g
        // for the label and border painted afterwards.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new GradientPaint(0, 0, TOP_COLOR, 0, getHeight(), BOTTOM_COLOR));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
        super.paintComponent(g);
    }
}
