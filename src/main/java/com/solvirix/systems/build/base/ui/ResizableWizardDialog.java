/*
 * Wizard dialog whose shell the user can resize.
 */
package com.solvirix.systems.build.base.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ResizableWizardDialog extends WizardDialog {

	public ResizableWizardDialog(Shell shell, IWizard wizard) {
		super(shell, wizard);

		// Must run before the shell is created so the added resize flag takes effect.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

}
