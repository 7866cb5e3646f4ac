package Snow;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

public class MessageBox extends Frame {

    public MessageBox(Frame parent, String message, boolean modal) {
        setTitle("Northwind");

        Panel textPanel = new Panel();
        textPanel.add(new Label(message));
        this.add("North", textPanel);

        Panel controlPanel = new Panel();
        controlPanel.add("North", new Label("RasterMaster Java - sales@northwind.example - 555-0100"));
        controlPanel.add("South", new Label("Copyright (c) 1998 - 2018 Northwind Imaging Inc. All rights reserved."));
        this.add("Center", controlPanel);

        Panel buttonPanel = new Panel();
        buttonPanel.add(new Button("  Ok  "));
        this.add("South", buttonPanel);

        // Deprecated AWT calls that place the window at 100,100, size it 430 by 270, and then show
        // it.
        this.reshape(100, 100, 430, 270);
        this.show();
    }

    @Override
    public boolean handleEvent(Event event) {
        boolean ret = false;

        // Button events carry the button's label as arg, so this string must match the label
        // exactly, spaces included.
        if ("  Ok  ".equals(event.arg)) {
            this.dispose();
            ret = true;
        }

        return ret;
    }
}
