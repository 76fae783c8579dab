/*
 * Drives ChangeWizard and ChangesPage inside a ResizableWizardDialog in the started host. Each
 * test opens a non-blocking dialog around a TestWizard and pumps the display so the page runs its
 * generator and shows the result. That generator returns one prepared ChangesResult and throws on
 * any later call. Step changes write their label to the shared static log and note when they ran
 * outside the workspace root rule. After each test, close() clears the log and closes the dialog.
 */
package com.solvirix.systems.build.base.changes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvirix.systems.build.base.Activator;
import com.solvirix.systems.build.base.Host;
import com.solvirix.systems.build.base.ui.ResizableWizardDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChangeWizardTest
{
    /**
     * Static so that the static nested Step class can record into it; close() empties it between
     * tests.
     */
    private static final List<String> log = new ArrayList<> ();

    /**
     * Set by open; close() expects every test to have opened a dialog.
     */
    private WizardDialog dialog;

    @BeforeClass
    public static void startHost () throws Exception
    {
        // The wizard needs the running workspace and the plug-in's image registry.
        Host.start ( new File ( "target/test-workspace" ) );
    }

    @After
    public void close ()
    {
        log.clear ();
        this.dialog.close ();
    }

    @Test
    public void pageShowsGeneratedChangesAndFinishAppliesThemInOneWorkspaceOperation () throws Exception
    {
        final IProject project = ResourcesPlugin.getWorkspace ().getRoot ().getProject ( "wizard" );
        // Deletes content and forces the deletion, so the leaf step can create the project again
        // on every run.
        project.delete ( true, true, null );
        final Step leaf = new Step ( "leaf" ) {
            @Override
            protected void run () throws Exception
            {
                project.create ( null );
                project.open ( null );
                project.getFile ( "applied.txt" ).create ( new ByteArrayInputStream ( new byte[0] ), true, null );
            }
        };
        // Three top-level entries: a leaf that changes the workspace, a composite of steps a and
        // b, and a WARNING no-op.
        final ChangesResult result = new ChangesResult ( Arrays.<Change> asList ( leaf, new CompositeChangeImpl ( "composite", Arrays.<Change> asList ( new Step ( "a" ), new Step ( "b" ) ) ), new StatusNoOpChange ( new Status ( IStatus.WARNING, Activator.PLUGIN_ID, "careful" ) ) ) );
        final TestWizard wizard = open ( result );
        // Checks that the RESIZE bit is set in the dialog shell's style.
        assertTrue ( "resizable", ( this.dialog.getShell ().getStyle () & SWT.RESIZE ) != 0 );

        assertSame ( result, wizard.context.getChanges () );
        final Tree tree = (Tree)wizard.page.getControl ();
        assertEquals ( Arrays.asList ( "leaf", "composite", "careful" ), texts ( tree.getItems () ) );
        final Event expand = new Event ();
        expand.item = tree.getItem ( 1 );
        // Sends the Expand notification that the tree would fire when the node is opened; the next
        // line expects the composite's children a and b under it.
        tree.notifyListeners ( SWT.Expand, expand );
        assertEquals ( Arrays.asList ( "a", "b" ), texts ( tree.getItem ( 1 ).getItems () ) );
        // Steps return a null validation status and get no icon, while the WARNING no-op does get
        // one.
        assertNull ( tree.getItem ( 0 ).getImage () );
        assertNotNull ( tree.getItem ( 2 ).getImage () );

        assertTrue ( wizard.performFinish () );
        // The order shows the tree order applied depth first; no label carries the outside suffix,
        // so every step ran under the workspace root rule, and the no-op logs nothing.
        assertEquals ( Arrays.asList ( "leaf", "a", "b" ), log );
        assertTrue ( project.getFile ( "applied.txt" ).exists () );
    }

    @Test
    public void failuresKeepTheWizardOpenAndTheEarlierChanges ()
    {
        // the generator throws on the first show, so there is nothing to apply
        assertFalse ( open ( null ).canFinish () );
        // Closes the first dialog before open replaces this.dialog with a new one.
        this.dialog.close ();
        // A wizard that was given no changes context cannot finish either.
        assertFalse ( new ChangeWizard ().canFinish () );

        final ChangesResult result = new ChangesResult ( Arrays.<Change> asList ( new Step ( "first" ), new Step ( "boom" ) {
            @Override
            protected void run () throws Exception
            {
                throw new Exception ( "boom" );
            }
        }, new Step ( "after" ) ) );
        final TestWizard wizard = open ( result );
        // Finishing fails at the throwing step: "after" never runs, and the two changes before it
        // stay logged.
        assertFalse ( wizard.performFinish () );
        assertEquals ( Arrays.asList ( "first", "boom" ), log );

        // the generator throws when the page is shown again
        wizard.page.setVisible ( false );
        // Showing the page again calls the one-shot generator, which now throws, and the context
        // still holds the earlier result.
        wizard.page.setVisible ( true );
        assertSame ( result, wizard.context.getChanges () );
    }

    private TestWizard open ( final ChangesResult result )
    {
        final Display display = Display.getDefault ();
        final TestWizard wizard = new TestWizard ( result );
        this.dialog = new ResizableWizardDialog ( null, wizard );
        // Without blocking, open returns at once and the test continues on the same thread.
        this.dialog.setBlockOnOpen ( false );
        // Opens with the display realm as the default, for data binding set up while the page is
        // created.
        Realm.runWithDefault ( DisplayRealm.getRealm ( display ), this.dialog::open );
        // Dispatches events until none are pending, so the page has generated and filled its tree
        // before the test inspects it.
        while ( display.readAndDispatch () )
        {
        }
        return wizard;
    }

    private static List<String> texts ( final TreeItem[] items )
    {
        return Arrays.stream ( items ).map ( TreeItem::getText ).collect ( Collectors.toList () );
    }

    private static class TestWizard extends ChangeWizard
    {
        private final ChangesContext context = new ChangesContext ();

        private final ChangesPage page;

        public TestWizard ( final ChangesResult result )
        {
            setChangesContext ( this.context );
            this.page = new ChangesPage ( this.context, new ChangesGenerator () {
                private ChangesResult next = result;

                @Override
                public boolean isCancelable ()
                {
                    return false;
                }

                @Override
                public ChangesResult createChanges ( final IProgressMonitor monitor )
                {
                    // A second call finds next cleared to null and throws, which the failure test
                    // relies on.
                    if ( this.next == null )
                    {
                        throw new IllegalStateException ( "generated once already" );
                    }
                    final ChangesResult changes = this.next;
                    this.next = null;
                    return changes;
                }
            } );
            addPage ( this.page );
        }
    }

    private static class Step implements Change
    {
        private final String label;

        public Step ( final String label )
        {
            this.label = label;
        }

        @Override
        public void apply ( final Shell parent, final IRunnableContext context, final IProgressMonitor monitor ) throws Exception
        {
            // The job manager's current rule equals the workspace root only when apply runs inside
            // the wizard's workspace operation.
            log.add ( Job.getJobManager ().currentRule () == ResourcesPlugin.getWorkspace ().getRoot () ? this.label : this.label + " outside the workspace operation" );
            run ();
        }

        protected void run () throws Exception
        {
        }

        @Override
        public IStatus getValidationStatus ()
        {
            // A null status gives the step no icon in the tree.
            return null;
        }

        @Override
        public String toString ()
        {
            return this.label;
        }
    }
}
