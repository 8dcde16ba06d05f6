/*
 * Small SWT helpers: inform shows a blocking information box with an OK button, and labelUrl makes
 * a blue label with a hand cursor that opens a given address in the system browser through AWT
 * Desktop.
 */
package com.tordarix.swt;

import java.awt.Desktop;
import java.net.URI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MFDialog {

	public static void inform(Shell shell, String text) {
		MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_INFORMATION);
		dialog.setText("Information");
		dialog.setMessage(text);
		dialog.open();
	}

	public static Label labelUrl(Composite parent, String text, final String url) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		Display display = parent.getShell().getDisplay();
		label.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
		label.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				// Only a left-button release opens the link; other buttons are ignored.
				if (event.button == 1) {
					Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
					// If the desktop or its browse action is unsupported, or the address is
					// malformed, the click does nothing.
					if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
						try {
							desktop.browse(new URI(url));
						} catch (Exception e) {
							// do nothing
						}
					}
				}
			}
		});
		return label;
	}

}
