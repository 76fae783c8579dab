/*
 * Turns a change into the observable list of its children for the tree viewer; only composite
 * changes have children, so any other change yields null and shows as a leaf.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.Realm;

public class ChangeObserverAdapter
{
    private final Change change;

    private final Realm realm;

    public ChangeObserverAdapter ( final Realm realm, final Change change )
    {
        this.change = change;
        this.realm = realm;
    }

    public IObservable create ()
    {
        if ( this.change instanceof CompositeChange )
        {
            return ( (CompositeChange)this.change ).createObservable ( this.realm );
        }
        else
        {
            return null;
        }
    }
}
