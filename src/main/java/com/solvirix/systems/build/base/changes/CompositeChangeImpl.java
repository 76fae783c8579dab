/*
 * Default composite that applies its children in list order, reports one unit of progress per
 * child, and merges the children's validation statuses into one MultiStatus. The constructor keeps
 * the given list reference, so later edits to that list affect the composite.
 */
package com.solvirix.systems.build.base.changes;

import com.solvirix.systems.build.base.Activator;

import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

public class CompositeChangeImpl implements CompositeChange
{
    private final List<Change> changes;

    private final String name;

    public CompositeChangeImpl ( final String name, final List<Change> changes )
    {
        this.name = name;
        this.changes = changes;
    }

    @Override
    public String toString ()
    {
        // Unnamed composites, such as ChangesResult, fall back to Object's default text.
        return this.name == null ? super.toString () : this.name;
    }

    @Override
    public IObservableList createObservable ( final Realm realm )
    {
        return new WritableList ( realm, this.changes, Change.class );
    }

    @Override
    public void apply ( final Shell shell, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
    {
        // The loop stops at the first child that throws; children applied before it stay applied.
        for ( final Change change : this.changes )
        {
            change.apply ( shell, context, monitor );
            // One unit per direct child once it has applied; a nested composite reports its own
            // children first.
            monitor.worked ( 1 );
        }
    }

    @Override
    public int size ()
    {
        int sum = 0;

        // Each direct child counts once, and each composite child adds its own size on top. A list
        // of A and a group G holding B and C gives 2 + 2 = 4, matching the worked calls made at
        // every level.
        sum += this.changes.size ();

        for ( final Change change : this.changes )
        {
            if ( change instanceof CompositeChange )
            {
                sum += ( (CompositeChange)change ).size ();
            }
        }

        return sum;
    }

    @Override
    public IStatus getValidationStatus ()
    {
        // This starts at OK with the name as its message. add raises it to the worst severity
        // among the children, so an empty list yields OK.
        final MultiStatus ms = new MultiStatus ( Activator.PLUGIN_ID, IStatus.OK, toString (), null );

        for ( final Change change : this.changes )
        {
            final IStatus status = change.getValidationStatus ();
            if ( status != null )
            {
                ms.add ( status );
            }
        }

        return ms;
    }
}
