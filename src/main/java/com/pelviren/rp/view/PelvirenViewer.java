package com.pelviren.rp.view;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

/** The report viewer. */
public class PelvirenViewer extends JasperViewer {
  public PelvirenViewer(JasperPrint print, boolean isExitOnClose, Locale locale, ResourceBundle bundle) {
    super(DefaultJasperReportsContext.getInstance(), print, isExitOnClose, locale, bundle);
  }
}
