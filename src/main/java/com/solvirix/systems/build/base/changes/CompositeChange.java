/*
 * A change that groups others: its observable lists the children for the tree, and size counts
 * work for progress.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;

public interface CompositeChange extends Change
{
    public IObservableList createObservable ( Realm realm );

    public int size ();
}
