/*
 * Checks StatusDialog in the started host: how its content provider picks elements, and how the
 * dialog shows its title, a single OK button and a status tree with severity icons and expansion.
 * open shows a dialog without blocking, so each test can walk its widgets through find, check them
 * and then close the dialog.
 */
package com.solvirix.systems.build.base.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvirix.systems.build.base.Activator;
import com.solvirix.systems.build.base.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

public class StatusDialogTest
{
    @BeforeClass
    public static void startHost () throws Exception
    {
        // The dialog takes its icons from the Activator's image registry, so the host must be
        // running.
        Host.start ( new File ( "target/test-workspace" ) );
    }

    @Test
    public void contentProviderGivesChildrenOfStatuses ()
    {
        final StatusDialog.ContentProvider provider = new StatusDialog.ContentProvider ();
        final MultiStatus multi = new MultiStatus ( "test", 0, new IStatus[] { Status.OK_STATUS, Status.CANCEL_STATUS }, "multi", null );
        // A MultiStatus yields its children as the elements.
        assertArrayEquals ( multi.getChildren (), provider.getElements ( multi ) );
        final IStatus[] statuses = { Status.OK_STATUS };
        // An array of statuses is returned as the same instance.
        assertSame ( statuses, provider.getElements ( statuses ) );
        // Any other input gives an empty array, not null.
        assertEquals ( 0, provider.getElements ( "other" ).length );
    }

    @Test
    public void dialogShowsTheStatusExpandedWithSeverityIcons ()
    {
        final MultiStatus status = new MultiStatus ( "test", 0, "root", null );
        // Adds four children in the order INFO, WARNING, ERROR, OK, which the icon checks below
        // follow by index.
        for ( final int severity : new int[] { IStatus.INFO, IStatus.WARNING, IStatus.ERROR, IStatus.OK } )
        {
            status.add ( new Status ( severity, "test", "child" ) );
        }
        final StatusDialog dialog = open ( status );
        final Shell shell = dialog.getShell ();
        assertEquals ( "Mavenize results", shell.getText () );
        final List<Button> buttons = find ( shell, Button.class );
        // find searches all nested composites, so this asserts that the whole shell contains
        // exactly one button.
        assertEquals ( 1, buttons.size () );
        assertEquals ( "OK", buttons.get ( 0 ).getText () );

        final Tree tree = find ( shell, Tree.class ).get ( 0 );
        // The root status itself is the only top-level item; its children hang below it.
        assertEquals ( 1, tree.getItemCount () );
        final TreeItem root = tree.getItem ( 0 );
        assertSame ( status, root.getData () );
        assertTrue ( root.getExpanded () );
        final ImageRegistry images = Activator.getDefault ().getImageRegistry ();
        // MultiStatus takes the highest severity of its children, here ERROR, so the root shows
        // the error icon.
        assertSame ( images.get ( Activator.ICON_ERROR ), root.getImage () );
        assertSame ( images.get ( Activator.ICON_INFORMATION ), root.getItem ( 0 ).getImage () );
        assertSame ( images.get ( Activator.ICON_WARNING ), root.getItem ( 1 ).getImage () );
        assertSame ( images.get ( Activator.ICON_ERROR ), root.getItem ( 2 ).getImage () );
        // A child with OK severity gets no icon.
        assertNull ( root.getItem ( 3 ).getImage () );
        dialog.close ();
    }

    @Test
    public void okStatusStaysCollapsed ()
    {
        // With only OK_STATUS as a child, the root stays at OK severity.
        final StatusDialog dialog = open ( new MultiStatus ( "test", 0, new IStatus[] { Status.OK_STATUS }, "fine", null ) );
        final TreeItem root = find ( dialog.getShell (), Tree.class ).get ( 0 ).getItem ( 0 );
        // An OK root is left collapsed and without an icon, unlike the ERROR root above.
        assertFalse ( root.getExpanded () );
        assertNull ( root.getImage () );
        dialog.close ();
    }

    private static StatusDialog open ( final IStatus status )
    {
        final StatusDialog dialog = new StatusDialog ( (Shell)null, status );
        dialog.setBlockOnOpen ( false );
        dialog.open ();
        return dialog;
    }

    /**
     * Searches depth first; a control that matches is collected and its own children are not
     * searched.
     */
    private static <T> List<T> find ( final Composite parent, final Class<T> type )
    {
        final List<T> result = new ArrayList<> ();
        for ( final Control child : parent.getChildren () )
        {
            if ( type.isInstance ( child ) )
            {
                result.add ( type.cast ( child ) );
            }
            else if ( child instanceof Composite )
            {
                result.addAll ( find ( (Composite)child, type ) );
            }
        }
        return result;
    }
}
