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
import unlimited.ftp.i;

/** The progress dialog of a transfer, not modal: bytes sent, speed, and a Cancel that cancels it. */
public class k extends Dialog implements Observer {
    private final i.c transfer;
    private final UUpload applet;
    private final Label info = new Label();
    private final Canvas bar = new Canvas() {
        public void paint(Graphics g) {
            g.setColor(Color.blue);
            g.fillRect(0, 0, (int)(getSize().width * transfer.else_() / Math.max(1, transfer.goto_())), getSize().height);
        }
    };

    public k(i.c transfer, BaseApplet applet, Frame frame, int width) {
        super(frame, applet.getStrings().getProperty("DIALOG.PROGRESS.TITLE"), false);
        this.transfer = transfer;
        this.applet = (UUpload)applet;
        bar.setPreferredSize(new Dimension(width, 16));
        Button cancel = new Button(applet.getStrings().getProperty("DIALOG.CANCEL"));
        cancel.addActionListener(e -> transfer.a());
        Panel row = new Panel();
        row.add(cancel);
        add(info, BorderLayout.NORTH);
        add(bar, BorderLayout.CENTER);
        add(row, BorderLayout.SOUTH);
        transfer.addObserver(this);
        update(transfer, null);
        pack();
        setLocationRelativeTo(frame);
    }

    public void update(Observable o, Object arg) {
        if(transfer.null_()) {
            dispose();
            return;
        }
        info.setText(applet.bytesToKB(transfer.else_()) + " of " + applet.bytesToKB(transfer.goto_()) + "  ("
                     + new DecimalFormat("0.0").format(transfer.long_()) + " KB/s)");
        bar.repaint();
    }
}
