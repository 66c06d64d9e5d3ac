/*
 * Shows a non-modal dialog with an image, a message and, optionally, a Cancel button. The
 * constructor lays it out, centres it on the frame and makes it visible, so the caller only has to
 * dispose of it later.
 */
package unlimited.d;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;

/** The busy dialog: shown at once, not modal, until its caller disposes of it. */
public class BusyDialog extends Dialog {
    public BusyDialog(Frame frame, Image image, String title, String message) {
        // The cancel listener is only added when cancellable is true, so the null owner passed
        // here is never called.
        this(null, frame, image, title, message, false, null);
    }

    /** With cancellable, a Cancel button tells owner. */
    public BusyDialog(final unlimited.c.a.CancelListener owner, Frame frame, Image image, String title,
                      String message, boolean cancellable, String cancelLabel) {
        super(frame, title, false);
        add(new ImageButton(image), BorderLayout.WEST);
        add(new Label(message), BorderLayout.CENTER);
        if(cancellable) {
            Button cancel = new Button(cancelLabel);
            cancel.addActionListener(e -> owner.cancelled());
            Panel row = new Panel();
            row.add(cancel);
            add(row, BorderLayout.SOUTH);
        }
        pack();
        setLocationRelativeTo(frame);
        setVisible(true);
    }
}
