/*
 * Shows an IStatus as a tree in a resizable dialog that has only an OK button. The viewer's input
 * is a one-element array holding the status, so the status itself is the single root.
 * ContentProvider expands each MultiStatus into its children, so nested multi-statuses form deeper
 * levels and other statuses are leaves. StatusLabelProvider labels each node with its message and
 * a severity icon from the Activator's image registry.
 */
package com.solvirix.systems.build.base.ui;

import com.solvirix.systems.build.base.Activator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StatusDialog extends TrayDialog {
	private TreeViewer viewer;
	private final IStatus status;

	public static final class StatusLabelProvider extends StyledCellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			Object ele = cell.getElement();
			if (ele instanceof IStatus) {
				IStatus status = (IStatus) ele;
				cell.setText(status.getMessage());
				makeStatusImage(cell, status);
			} else {
				// Elements that are not statuses fall back to the default styled rendering.
				super.update(cell);
			}
		}

		public static void makeStatusImage(final ViewerCell cell, final IStatus status) {
			// OK and CANCEL severities match no case and set no image.
			switch (status.getSeverity()) {
			case IStatus.INFO:
				cell.setImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_INFORMATION));
				break;
			case IStatus.WARNING:
				cell.setImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_WARNING));
				break;
			case IStatus.ERROR:
				cell.setImage(Activator.getDefault().getImageRegistry().get(Activator.ICON_ERROR));
				break;
			}
		}

	}

	public static final class ContentProvider implements ITreePathContentProvider {
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean hasChildren(TreePath path) {
			// A node has children only if it is a MultiStatus with at least one child, because
			// getElements returns an empty array for anything else.
			Object[] elements = getElements(path.getLastSegment());
			return (elements != null && elements.length > 0);
		}

		@Override
		public TreePath[] getParents(Object element) {
			return null;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof MultiStatus) {
				MultiStatus ms = (MultiStatus) inputElement;
				return ms.getChildren();
			} else if (inputElement instanceof IStatus[]) {
				// This branch is reached only for the root input array built in createDialogArea.
				return (IStatus[]) inputElement;
			}
			// A plain status or any other element becomes a leaf.
			return new Object[0];
		}

		@Override
		public Object[] getChildren(TreePath parentPath) {
			// Children are found with the same lookup used for the root input.
			return getElements(parentPath.getLastSegment());
		}

	}

	public StatusDialog(final IShellProvider parentShell, final IStatus status) {
		super(parentShell);
		this.status = status;
	}

	public StatusDialog(final Shell shell, final IStatus status) {
		super(shell);
		this.status = status;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// The title is set here because the shell already exists when the dialog area is built.
		getShell().setText("Mavenize results");

		Composite composite = (Composite) super.createDialogArea(parent);

		composite.setLayout(new FillLayout());

		viewer = new TreeViewer(composite);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new StatusLabelProvider());

		// Only a non-OK status opens expanded, two levels deep, so the root status's direct
		// children are visible; this must be set before setInput for the first display to use it.
		if (!status.isOK())
			viewer.setAutoExpandLevel(2);

		// Wrapping the status in an array shows the status itself as the root, not just its
		// children.
		viewer.setInput(new IStatus[] { status });

		return composite;
	}
}
