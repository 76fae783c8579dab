/*
 * Each time the page becomes visible, it runs the generator in a forked progress run, stores the
 * ChangesResult in the shared context and shows it as a tree. setChanges runs on the worker
 * thread: the context is updated at once, and the viewer input is posted to the display thread.
 * Each node is labelled with its change's toString and gets a status icon when its validation
 * status is not OK. createControl must run before the page is shown, because setChanges uses the
 * viewer.
 */
package com.solvirix.systems.build.base.changes;

import com.solvirix.systems.build.base.Activator;
import com.solvirix.systems.build.base.ui.StatusDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListTreeContentProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.statushandlers.StatusManager;
import org.openscada.ui.utils.status.StatusHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangesPage extends WizardPage
{
    private static final Logger logger = LoggerFactory.getLogger ( ChangesPage.class );

    private TreeViewer viewer;

    private final ChangesGenerator generator;

    private final ChangesContext context;

    public ChangesPage ( final ChangesContext context, final ChangesGenerator generator )
    {
        super ( "changesPage", "Changes", null );
        this.context = context;
        this.generator = generator;
    }

    @Override
    public void setVisible ( final boolean visible )
    {
        super.setVisible ( visible );

        // Generation runs again on every showing, so going back and forward replaces earlier
        // changes in the context.
        if ( visible )
        {
            try
            {
                // With fork true the generator runs off the UI thread; cancel is offered only if
                // the generator allows it.
                getContainer ().run ( true, this.generator.isCancelable (), new IRunnableWithProgress () {

                    @Override
                    public void run ( final IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
                    {
                        try
                        {
                            ChangesPage.this.process ( monitor );
                        }
                        finally
                        {
                            monitor.done ();
                        }
                    }
                } );
            }
            catch ( final Exception e )
            {
                // Errors are logged and shown as a blocking status. Generator exceptions arrive as
                // InvocationTargetException, and cancellation arrives as InterruptedException. In
                // both cases setChanges was not reached, so the context keeps its earlier value.
                logger.warn ( "Failed to run", e );
                StatusManager.getManager ().handle ( StatusHelper.convertStatus ( Activator.PLUGIN_ID, e ), StatusManager.BLOCK );
            }
        }
    }

    protected void process ( final IProgressMonitor monitor )
    {
        setChanges ( this.generator.createChanges ( monitor ) );
    }

    protected void setChanges ( final ChangesResult changes )
    {
        // Stored at once, so the wizard's canFinish can see it even before the tree is refreshed.
        this.context.setChanges ( changes );
        // SWT widgets may only be touched on the display thread; asyncExec queues the update
        // without blocking the worker.
        this.viewer.getControl ().getDisplay ().asyncExec ( new Runnable () {

            @Override
            public void run ()
            {
                ChangesPage.this.viewer.setInput ( changes );
            }
        } );
    }

    @Override
    public void createControl ( final Composite parent )
    {
        this.viewer = new TreeViewer ( parent, SWT.FULL_SELECTION );
        setControl ( this.viewer.getControl () );

        // The factory is bound to the display's realm, so the lists it builds belong to the UI
        // thread.
        this.viewer.setContentProvider ( new ObservableListTreeContentProvider ( new ChangesListFactory ( SWTObservables.getRealm ( this.viewer.getControl ().getDisplay () ) ), null ) );
        this.viewer.setLabelProvider ( new StyledCellLabelProvider () {
            @Override
            public void update ( final ViewerCell cell )
            {
                final Object ele = cell.getElement ();
                if ( ele instanceof Change )
                {
                    renderChange ( (Change)ele, cell );
                }
            }
        } );
    }

    protected void renderChange ( final Change change, final ViewerCell cell )
    {
        // A composite with a null name shows Object's default text here.
        cell.setText ( change.toString () );

        final IStatus status = change.getValidationStatus ();
        // For a composite this is a MultiStatus holding the worst child severity, so a group is
        // flagged when any nested change has a problem.
        if ( status != null && !status.isOK () )
        {
            StatusDialog.StatusLabelProvider.makeStatusImage ( cell, status );
        }
    }

}
