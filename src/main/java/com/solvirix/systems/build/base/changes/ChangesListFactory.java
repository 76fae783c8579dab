/*
 * Supplies children for the changes tree. A target that is already an observable list is returned
 * as is, a change goes to ChangeObserverAdapter, and anything else gets null.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.masterdetail.IObservableFactory;

public class ChangesListFactory implements IObservableFactory
{
    private final Realm realm;

    public ChangesListFactory ( final Realm realm )
    {
        this.realm = realm;
    }

    @Override
    public IObservable createObservable ( final Object target )
    {
        if ( target instanceof IObservableList )
        {
            return (IObservable)target;
        }
        else if ( target instanceof Change )
        {
            // The viewer input, a ChangesResult, is a change and not a list, so the root's
            // children also come through this branch.
            return new ChangeObserverAdapter ( this.realm, (Change)target ).create ();
        }
        else
        {
            return null;
        }
    }
}
