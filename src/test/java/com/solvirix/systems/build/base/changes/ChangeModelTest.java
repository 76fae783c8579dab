/*
 * Checks the change model directly, without the host: how ChangesResult counts its changes and
 * reports progress while applying them, how CompositeChangeImpl folds its children's validation
 * statuses, and which elements ChangesListFactory turns into child lists for a tree.
 */
package com.solvirix.systems.build.base.changes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class ChangeModelTest
{
    /**
     * Builds a no-op change whose status message names its severity number.
     */
    private static Change status ( final int severity )
    {
        return new StatusNoOpChange ( new Status ( severity, "test", "severity " + severity ) );
    }

    @Test
    public void applyReportsTheRecursiveSizeAsOneTask () throws Exception
    {
        final List<Integer> tasks = new ArrayList<> ();
        // A one-element array, so that the anonymous monitor can add to the total.
        final int[] worked = new int[1];
        final ChangesResult result = new ChangesResult ( Arrays.asList ( status ( IStatus.OK ), new CompositeChangeImpl ( "two", Arrays.asList ( status ( IStatus.OK ), status ( IStatus.OK ) ) ), status ( IStatus.OK ) ) );
        // The size counts the composite itself as well as its children: 1 + (1 + 2) + 1 = 5.
        assertEquals ( 5, result.size () );

        result.apply ( null, null, new NullProgressMonitor () {
            @Override
            public void beginTask ( final String name, final int totalWork )
            {
                tasks.add ( totalWork );
            }

            @Override
            public void worked ( final int work )
            {
                worked[0] += work;
            }
        } );
        // Exactly one beginTask call with total 5 is expected, so the nested composite must not
        // begin a task of its own.
        assertEquals ( Collections.singletonList ( 5 ), tasks );
        assertEquals ( 5, worked[0] );
    }

    @Test
    public void validationTakesTheHighestChildSeverityAndIgnoresNull ()
    {
        // The null-status child is skipped, leaving 2 children, and the highest severity of INFO
        // and WARNING is WARNING.
        final IStatus status = new CompositeChangeImpl ( "mixed", Arrays.asList ( status ( IStatus.INFO ), new StatusNoOpChange ( null ), status ( IStatus.WARNING ) ) ).getValidationStatus ();
        assertEquals ( IStatus.WARNING, status.getSeverity () );
        assertEquals ( 2, status.getChildren ().length );
        // A result with no changes validates as OK.
        assertTrue ( new ChangesResult ( Collections.<Change> emptyList () ).getValidationStatus ().isOK () );
        // A StatusNoOpChange prints as its status message, here built from IStatus.WARNING, which
        // is 2.
        assertEquals ( "severity 2", status ( IStatus.WARNING ).toString () );
    }

    @Test
    public void listFactoryGivesChildrenOfCompositesOnly ()
    {
        // DisplayRealm needs a display, so Display.getDefault creates one on this thread.
        final Realm realm = DisplayRealm.getRealm ( Display.getDefault () );
        final ChangesListFactory factory = new ChangesListFactory ( realm );
        final IObservableList list = new WritableList ( realm );
        // An observable list is returned unchanged, as the same instance.
        assertSame ( list, factory.createObservable ( list ) );

        final List<Change> changes = Arrays.asList ( status ( IStatus.INFO ), status ( IStatus.ERROR ) );
        assertEquals ( changes, factory.createObservable ( new CompositeChangeImpl ( "c", changes ) ) );
        // Leaf changes and unrelated objects both give null, meaning no children.
        assertNull ( factory.createObservable ( status ( IStatus.INFO ) ) );
        assertNull ( factory.createObservable ( "other" ) );
    }
}
