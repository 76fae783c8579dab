/*
 * Finishing runs the stored ChangesResult inside a workspace modify operation on the UI thread,
 * with cancel disabled. A failure is logged, wrapped so that the container rethrows it, logged
 * again by the outer catch and shown as a blocking status, and the wizard stays open.
 */
package com.solvirix.systems.build.base.changes;

import com.solvirix.systems.build.base.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.statushandlers.StatusManager;
import org.openscada.ui.utils.status.StatusHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the changes that a ChangesPage stored in the shared context. Finish stays disabled until
 * a context is set and changes were generated into it.
 */
public class ChangeWizard extends Wizard
{
    private static final Logger logger = LoggerFactory.getLogger ( ChangeWizard.class );

    private ChangesContext changesContext;

    public ChangeWizard ()
    {
        super ();
        setHelpAvailable ( false );
        setNeedsProgressMonitor ( true );
    }

    protected void setChangesContext ( final ChangesContext changesContext )
    {
        this.changesContext = changesContext;
    }

    @Override
    public boolean canFinish ()
    {
        if ( this.changesContext != null && this.changesContext.getChanges () != null )
        {
            return true;
        }

        return false;
    }

    @Override
    public boolean performFinish ()
    {
        if ( this.changesContext == null )
        {
            return false;
        }

        try
        {
            // With fork false the operation runs on the UI thread, so changes may use the shell
            // directly; with cancelable false the cancel button stays disabled.
            getContainer ().run ( false, false, new WorkspaceModifyOperation () {

                @Override
                protected void execute ( final IProgressMonitor monitor ) throws CoreException, InvocationTargetException, InterruptedException
                {
                    try
                    {
                        ChangeWizard.this.process ( getShell (), getContainer (), monitor );
                    }
                    catch ( final Exception e )
                    {
                        logger.warn ( "Failed to process", e );
                        // The container's run rethrows this as InvocationTargetException, which
                        // the outer catch turns into a status dialog.
                        throw new InvocationTargetException ( e );
                    }
                    finally
                    {
                        // Runs on success and on failure, so the monitor is always closed.
                        monitor.done ();
                    }
                }
            } );
            // True lets the wizard close.
            return true;
        }
        catch ( final Exception e )
        {
            logger.warn ( "Failed to process", e );
            StatusManager.getManager ().handle ( StatusHelper.convertStatus ( Activator.PLUGIN_ID, e ), StatusManager.BLOCK );
            // False keeps the wizard open, so the user can go back.
            return false;
        }
    }

    /**
     * Relies on canFinish having confirmed that changes exist; performFinish itself checks only
     * that a context is set.
     */
    protected void process ( final Shell shell, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
    {
        final ChangesResult changes = this.changesContext.getChanges ();
        changes.apply ( shell, context, monitor );
    }
}
