/*
 * A change that applies nothing and only carries a status. It lets a message or problem show as
 * its own row in the changes tree, labelled with the status message and flagged by its severity.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public class StatusNoOpChange implements Change
{
    private final IStatus status;

    public StatusNoOpChange ( final IStatus status )
    {
        this.status = status;
    }

    @Override
    public void apply ( final Shell parent, final IRunnableContext context, final IProgressMonitor monitor )
    {
        // nothing to do here
    }

    @Override
    public IStatus getValidationStatus ()
    {
        return this.status;
    }

    @Override
    public String toString ()
    {
        // The status must be non-null here, because the row label is its message.
        return this.status.getMessage ();
    }
}
