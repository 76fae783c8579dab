/*
 * Contract for one change in the changes wizard: apply carries it out with a shell, runnable
 * context and progress monitor, and getValidationStatus reports problems to flag in the tree.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public interface Change
{
    public void apply ( final Shell parent, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception;

    public IStatus getValidationStatus ();
}
