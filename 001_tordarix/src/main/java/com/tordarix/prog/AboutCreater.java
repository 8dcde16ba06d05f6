/*
 * Builds an "About software" panel: create makes a one-column composite holding a group, stretched
 * horizontally, that shows the program's name and version as a label and its site address as a
 * clickable link from MFDialog.labelUrl. Both values come from the given ProgInfo.
 */
package com.tordarix.prog;

import com.tordarix.swt.MFDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class AboutCreater {

	public static Composite create(Composite parent, ProgInfo progInfo) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		comp.setLayout(gl);
		// about
		Group group = createAbout(comp, progInfo);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		group.setLayoutData(gd);

		return comp;
	}

	private static Group createAbout(Composite parent, ProgInfo progInfo) {
		Group groupAbout = new Group(parent, SWT.NONE);
		groupAbout.setText("About software");
		GridLayout gl = new GridLayout(1, false);
		groupAbout.setLayout(gl);
		Label labelProgName = new Label(groupAbout, SWT.NONE);
		labelProgName.setText(progInfo.getFullName());
		// The site address is both the visible text and the link target.
		MFDialog.labelUrl(groupAbout, progInfo.getSiteUrl(), progInfo.getSiteUrl());
		return groupAbout;
	}

}
