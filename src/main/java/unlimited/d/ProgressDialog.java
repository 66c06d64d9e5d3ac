/*
 * Shows a non-modal dialog that follows a transfer as its observer. update rewrites the byte and
 * speed label, repaints a bar scaled to sent over total, and disposes of the dialog once the
 * transfer reports it is finished. The Cancel button only marks the transfer cancelled; the
 * transfer itself stops and sends the final notification.
 */
package unlimited.d;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

import unlimited.ftp.UUpload;
import unlimited.ftp.BaseApplet;
import unlimited.ftp.Engine;

/** The progress dialog of a transfer, not modal: bytes sent, speed, and a Cancel that cancels it. */
public class ProgressDialog extends Dialog implements Observer {
    private final Engine.Transfer transfer;
    private final UUpload applet;
    private final Label info = new Label();
    private final Canvas bar = new Canvas() {
        public void paint(Graphics g) {
            g.setColor(Color.blue);
            // The bar fills width * sent / total pixels, so on a 320-pixel bar 40 of 160 bytes
            // fill 80. Math.max keeps a zero total from dividing by zero.
            g.fillRect(0, 0, (int)(getSize().width * transfer.getSent() / Math.max(1, transfer.getTotal())), getSize().height);
        }
    };

    public ProgressDialog(Engine.Transfer transfer, BaseApplet applet, Frame frame, int width) {
        super(frame, applet.getStrings().getProperty("DIALOG.PROGRESS.TITLE"), false);
        this.transfer = transfer;
        // The applet passed in must be a UUpload, or this cast throws ClassCastException.
        this.applet = (UUpload)applet;
        bar.setPreferredSize(new Dimension(width, 16));
        Button cancel = new Button(applet.getStrings().getProperty("DIALOG.CANCEL"));
        cancel.addActionListener(e -> transfer.cancel());
        Panel row = new Panel();
        row.add(cancel);
        add(info, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
        add(row, BorderLayout.SOUTH);
        transfer.addObserver(this);
        // Fills the label before pack, so the dialog is sized with its text in place.
        update(transfer, null);
        pack();
        setLocationRelativeTo(frame);
    }

    public void update(Observable o, Object arg) {
        if(transfer.isFinished()) {
            dispose();
            return;
        }
        info.setText(applet.bytesToKB(transfer.getSent()) + " of " + applet.bytesToKB(transfer.getTotal()) + "  ("
                     + new DecimalFormat("0.0").format(transfer.getSpeed()) + " KB/s)");
        bar.repaint();
    }
}
