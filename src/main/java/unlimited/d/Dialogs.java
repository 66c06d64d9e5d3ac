/*
 * Builds modal AWT dialogs from a message, an optional input field and a row of buttons; each
 * public method picks the button keys and the numbers they return. Every path goes through ask,
 * which blocks in setVisible until a button or the window's close box disposes of the dialog. It
 * then returns the number stored by the last button pressed. Button captions are looked up by key
 * in the applet's strings.
 */
package unlimited.d;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import unlimited.ftp.BaseApplet;

/** The applet's modal dialogs, owned by its frame; closing one gives its last answer. */
public class Dialogs {
    /** Asks for a text, hidden with '*' when hidden; "" when cancelled. */
    public static String askText(BaseApplet owner, String title, String message, boolean hidden) {
        TextField field = new TextField(20);
        if(hidden)
            field.setEchoChar('*');
        // OK returns 0 and Cancel 2; closing the window also yields 2, the last answer, so the
        // typed text is dropped.
        int answer = ask(owner, title, message, field, new String[] {"DIALOG.OK", "DIALOG.CANCEL"}, new int[] {0, 2});
        return answer == 0 ? field.getText() : "";
    }

    public static void showMessage(BaseApplet owner, String title, String message) {
        ask(owner, title, message, null, new String[] {"DIALOG.OK"}, new int[] {0});
    }

    public static boolean confirm(BaseApplet owner, String caption, String message) {
        return ask(owner, caption, message, null, new String[] {"DIALOG.YES", "DIALOG.NO"}, new int[] {0, 1}) == 0;
    }

    /** 0 resume, 3 start over, 2 cancel. */
    public static int askResume(BaseApplet owner, String caption, String message) {
        return ask(owner, caption, message, null, new String[] {"DIALOG.RESUME", "DIALOG.STARTOVER", "DIALOG.CANCEL"},
                   new int[] {0, 3, 2});
    }

    /** 0 overwrite, 1 skip, 2 cancel. */
    public static int askOverwrite(BaseApplet owner, String caption, String message) {
        return ask(owner, caption, message, null, new String[] {"DIALOG.OVERWRITE", "DIALOG.SKIP", "DIALOG.CANCEL"},
                   new int[] {0, 1, 2});
    }

    private static int ask(BaseApplet owner, String title, String message, Component field, String[] buttons, int[] answers) {
        final Dialog dialog = new Dialog(owner.getFrame(), title, true);
        // The default is the last button's value, returned when the window is closed without
        // pressing a button: 2 for askText, askResume and askOverwrite, 1 for confirm, 0 for
        // showMessage. It is an array so the listener lambdas can write to it.
        final int[] answer = {answers[answers.length - 1]};
        Panel text = new Panel(new GridLayout(0, 1));
        StringTokenizer lines = new StringTokenizer(message, "\n");
        while(lines.hasMoreTokens())
            text.add(new Label(lines.nextToken()));
        if(field != null)
            text.add(field);
        Panel row = new Panel(new FlowLayout());
        for(int x = 0; x < buttons.length; ++x) {
            final int value = answers[x];
            // A key missing from the strings shows "OK" as the caption.
            Button button = new Button(owner.getStrings().getProperty(buttons[x], "OK"));
            button.addActionListener(e -> { answer[0] = value; dialog.dispose(); });
            row.add(button);
        }
        dialog.add(text, BorderLayout.CENTER);
        dialog.add(row, BorderLayout.SOUTH);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { dialog.dispose(); }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // The dialog is modal, so this call blocks until a listener calls dispose(); only then is
        // answer[0] read.
        dialog.setVisible(true);
        return answer[0];
    }
}
