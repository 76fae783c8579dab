/*
 * Starts the host on a workspace folder, launches the IDE workbench application with this thread
 * as its main thread, and, once the workbench is up, opens a change wizard whose page generates a
 * small project-creation change set. main registers an ApplicationLauncher that only queues the
 * workbench's runnable, then blocks taking it from the queue and runs it. A helper thread polls
 * until the workbench is running and posts openWizard to the UI thread. When the user closes the
 * IDE the runnable returns, and the framework is stopped before the process exits.
 */
package com.solvirix.systems.build.base;

import com.solvirix.systems.build.base.changes.Change;
import com.solvirix.systems.build.base.changes.ChangeWizard;
import com.solvirix.systems.build.base.changes.ChangesContext;
import com.solvirix.systems.build.base.changes.ChangesGenerator;
import com.solvirix.systems.build.base.changes.ChangesPage;
import com.solvirix.systems.build.base.changes.ChangesResult;
import com.solvirix.systems.build.base.changes.CompositeChangeImpl;
import com.solvirix.systems.build.base.changes.StatusNoOpChange;
import com.solvirix.systems.build.base.ui.ResizableWizardDialog;
import com.solvirix.systems.build.base.ui.StatusDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.service.application.ApplicationDescriptor;

/**
 * Plays the part of a plug-in that uses this bundle: it starts the Eclipse IDE on a workspace,
 * opens the change-set wizard in it, and shows the applied changes in a StatusDialog.
 */
public class Example
{
    public static void main ( final String[] args ) throws Exception
    {
        // Uses the first argument as the workspace folder, or target/example-workspace when none
        // is given.
        final File workspace = new File ( args.length > 0 ? args[0] : "target/example-workspace" );
        final Framework framework = Host.start ( workspace );
        final BundleContext context = framework.getBundleContext ();

        // the IDE application asks for the main thread through this service
        final BlockingQueue<Runnable> mainThread = new LinkedBlockingQueue<> ();
        // Registered with no service properties; the launcher does not run the application itself
        // but queues it, so that it runs on whichever thread takes it from mainThread.
        context.registerService ( ApplicationLauncher.class, new ApplicationLauncher () {

            @Override
            public void launch ( final ParameterizedRunnable runnable, final Object appContext )
            {
                mainThread.add ( () -> {
                    try
                    {
                        runnable.run ( appContext );
                    }
                    catch ( final Exception e )
                    {
                        // Wraps checked failures so that they escape from mainThread.take().run()
                        // in main.
                        throw new RuntimeException ( e );
                    }
                } );
            }

            @Override
            public void shutdown ()
            {
            }
        }, null );
        // Picks the descriptor registered under the IDE workbench pid and launches it without
        // arguments; iterator().next() throws NoSuchElementException when no such descriptor is
        // registered.
        context.getService ( context.getServiceReferences ( ApplicationDescriptor.class, "(service.pid=org.eclipse.ui.ide.workbench)" ).iterator ().next () ).launch ( null );

        // Polls from a separate thread because main is about to block running the workbench; an
        // interrupt ends the loop without opening the wizard.
        new Thread ( () -> {
            while ( !PlatformUI.isWorkbenchRunning () )
            {
                try
                {
                    Thread.sleep ( 200 );
                }
                catch ( final InterruptedException e )
                {
                    return;
                }
            }
            // asyncExec defers openWizard until the UI thread next processes events.
            PlatformUI.getWorkbench ().getDisplay ().asyncExec ( Example::openWizard );
        }, "example" ).start ();

        // runs the workbench until the user closes the IDE window
        mainThread.take ().run ();
        // Reached only after the workbench runnable returns.
        framework.stop ();
        // Exits explicitly so that threads still alive after the framework stops cannot keep the
        // process running.
        System.exit ( 0 );
    }

    private static void openWizard ()
    {
        final Shell shell = PlatformUI.getWorkbench ().getActiveWorkbenchWindow ().getShell ();
        final ExampleWizard wizard = new ExampleWizard ();
        // The StatusDialog appears only when the wizard ends with OK, not when it is cancelled.
        if ( new ResizableWizardDialog ( shell, wizard ).open () == Window.OK )
        {
            // Reads the result through the context that the wizard shares with its page.
            new StatusDialog ( shell, wizard.context.getChanges ().getValidationStatus () ).open ();
        }
    }

    private static class ExampleWizard extends ChangeWizard
    {
        /**
         * A single context is handed to both the wizard and its ChangesPage, which is how the
         * generated result reaches the wizard.
         */
        private final ChangesContext context = new ChangesContext ();

        public ExampleWizard ()
        {
            setWindowTitle ( "Example changes" );
            setChangesContext ( this.context );
            addPage ( new ChangesPage ( this.context, new ExampleGenerator () ) );
        }
    }

    private static class ExampleGenerator implements ChangesGenerator
    {
        @Override
        public boolean isCancelable ()
        {
            return false;
        }

        @Override
        public ChangesResult createChanges ( final IProgressMonitor monitor )
        {
            // getProject returns a handle whether or not the project exists, so exists() decides
            // whether a warning entry is added.
            final IProject project = ResourcesPlugin.getWorkspace ().getRoot ().getProject ( "example" );
            final List<Change> changes = new ArrayList<> ();
            if ( project.exists () )
            {
                // The warning is put first, so it appears at the top of the change list.
                changes.add ( new StatusNoOpChange ( new Status ( IStatus.WARNING, Activator.PLUGIN_ID, "Project 'example' already exists" ) ) );
            }
            changes.add ( new ProjectChange ( project ) );
            // Groups both file changes under one composite node labelled "Add files"; they are
            // applied after the project change because they follow it in the list.
            changes.add ( new CompositeChangeImpl ( "Add files", Arrays.<Change> asList ( new FileChange ( project.getFile ( "README.txt" ), "Made by the example change set.\n" ), new FileChange ( project.getFile ( "notes.txt" ), "Nothing to note yet.\n" ) ) ) );
            return new ChangesResult ( changes );
        }
    }

    private static class ProjectChange implements Change
    {
        private final IProject project;

        public ProjectChange ( final IProject project )
        {
            this.project = project;
        }

        @Override
        public void apply ( final Shell parent, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
        {
            // The project is created first and then opened, because files can only be added to an
            // open project; null monitors mean no progress is reported.
            this.project.create ( null );
            this.project.open ( null );
        }

        @Override
        public IStatus getValidationStatus ()
        {
            // Gives an INFO status describing what the change will do.
            return new Status ( IStatus.INFO, Activator.PLUGIN_ID, "Creates and opens project '" + this.project.getName () + "'" );
        }

        @Override
        public String toString ()
        {
            // This text is the change's label in the wizard's tree, as the Step labels in
            // ChangeWizardTest show.
            return "Create project " + this.project.getName ();
        }
    }

    private static class FileChange implements Change
    {
        private final IFile file;

        private final String text;

        public FileChange ( final IFile file, final String text )
        {
            this.file = file;
            this.text = text;
        }

        @Override
        public void apply ( final Shell parent, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
        {
            // Writes the text as UTF-8 bytes, with force set to true.
            this.file.create ( new ByteArrayInputStream ( this.text.getBytes ( StandardCharsets.UTF_8 ) ), true, null );
        }

        @Override
        public IStatus getValidationStatus ()
        {
            return new Status ( IStatus.INFO, Activator.PLUGIN_ID, "Creates " + this.file.getFullPath () );
        }

        @Override
        public String toString ()
        {
            return "Create file " + this.file.getName ();
        }
    }
}
