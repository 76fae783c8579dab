/*
 * Unnamed root composite. Before applying its children, apply starts the monitor task with the
 * total from size, which counts nested changes as well.
 */
package com.solvirix.systems.build.base.changes;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public class ChangesResult extends CompositeChangeImpl
{
    public ChangesResult ( final List<Change> changes )
    {
        super ( null, changes );
    }

    @Override
    public void apply ( final Shell shell, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
    {
        // Example: two top-level changes, one a group of three, give 2 + 3 = 5 units.
        monitor.beginTask ( "Applying changes", size () );
        super.apply ( shell, context, monitor );
    }
}
