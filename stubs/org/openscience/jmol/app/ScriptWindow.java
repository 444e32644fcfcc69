/*
 * Stand-in for the old Jmol script console (org.openscience.jmol.app.ScriptWindow): a plain
 * non-modal dialog with a text area that shows the console messages, and a field whose commands
 * run through the viewer stand-in on a thread of their own (halt, quit and exit stop a running
 * script instead).
 */
package org.openscience.jmol.app;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jmol.api.JmolViewer;

/**
 * Commands from the field or the Run button are echoed and handed to a new thread, which either
 * reports a halt through checkHalt or runs the script; every console write goes through append,
 * which moves to the event thread first.
 */
public class ScriptWindow extends JDialog {

    private final JmolViewer fViewer;
    private final JTextArea fConsole = new JTextArea(16, 56);
    private final JTextField fInput = new JTextField();

    public ScriptWindow(JmolViewer viewer, JFrame owner) {
        super(owner, "Script Console", false);
        fViewer = viewer;
        fConsole.setEditable(false);
        fInput.addActionListener(e -> runInput());
        JButton run = new JButton("Run");
        run.addActionListener(e -> runInput());
        JButton clear = new JButton("Clear");
        clear.addActionListener(e -> fConsole.setText(""));
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(fInput, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(run);
        buttons.add(clear);
        bottom.add(buttons, BorderLayout.EAST);
        getContentPane().add(new JScrollPane(fConsole), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }

    private void runInput() {
        String command = fInput.getText().trim();
        if (command.isEmpty())
            return;
        fInput.setText("");
        append("$ " + command);
        new Thread(() -> {
            boolean running = fViewer.isScriptExecuting();
            if (fViewer.checkHalt(command))
                sendConsoleMessage(running ? "script execution halted with " + command : "no script was executing");
            else
                fViewer.script(command);
        }, "Script console").start();
    }

    private void append(String text) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> append(text));
            return;
        }
        fConsole.append(text.endsWith("\n") ? text : text + "\n");
        fConsole.setCaretPosition(fConsole.getDocument().getLength());
    }

    public void sendConsoleMessage(String message) {
        append(message);
    }

    public void sendConsoleEcho(String echo) {
        append(echo);
    }

    public void notifyScriptStart(String message) {
        append(message);
    }

    public void notifyScriptTermination(String message, int msWalltime) {
        append(message + " (" + msWalltime + " ms)");
    }
}
