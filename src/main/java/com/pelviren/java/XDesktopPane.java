package com.pelviren.java;

import javax.swing.JDesktopPane;

/** The panel that shows the works. */
public class XDesktopPane extends JDesktopPane {
}
