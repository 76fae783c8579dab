/*
 * Produces the changes for ChangesPage; isCancelable decides whether its progress run offers
 * cancel.
 */
package com.solvirix.systems.build.base.changes;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ChangesGenerator
{
    public boolean isCancelable ();

    public ChangesResult createChanges ( IProgressMonitor monitor );
}
