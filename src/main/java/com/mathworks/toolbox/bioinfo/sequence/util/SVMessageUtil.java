package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message dialogs and the clean-up of error texts returned by the engine.
 */
public class SVMessageUtil {

    private SVMessageUtil() {
    }

    /**
     * Shows a modal error dialog over the parent (null centres it on the screen).
     */
    public static void error(Component parent, String title, String message) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks a yes/no question; returns 0 for yes, 1 for no and -1 when the dialog is closed.
     */
    public static int confirm(Component parent, String title, String message) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * True for null, an empty text, or a text of white space only.
     */
    public static boolean isOnlyWhiteSpace(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Turns an engine error text into the message shown to the user: markup tags are removed,
     * and the lines that only say where the error happened ("Error using ==> f at 12",
     * "Error in ==> ...") are dropped, as is a leading "??? ". When nothing else is left, the
     * location line itself is kept.
     */
    public static String getFinalErrorMessage(String hostError) {
        if (hostError == null) {
            return "";
        }
        String text = hostError.replaceAll("<[^>]*>", "");
        StringBuilder message = new StringBuilder();
        String location = "";
        for (String line : text.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("???")) {
                trimmed = trimmed.substring(3).trim();
            }
            if (trimmed.startsWith("Error using") || trimmed.startsWith("Error in")) {
                if (location.length() == 0) {
                    location = trimmed;
                }
                continue;
            }
            if (trimmed.length() > 0) {
                if (message.length() > 0) {
                    message.append('\n');
                }
                message.append(trimmed);
            }
        }
        return message.length() > 0 ? message.toString() : location;
    }
}
