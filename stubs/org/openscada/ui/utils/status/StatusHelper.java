/*
 * Stand-in for outside code that is not to be had here: only the member this bundle calls, written
 * from its callers. It is compiled into this bundle (see the README).
 */
package org.openscada.ui.utils.status;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class StatusHelper
{
    private StatusHelper ()
    {
    }

    /**
     * Turns a failure into a status: a CoreException gives its own status, an
     * InvocationTargetException is converted through its target, and anything else gives an ERROR
     * status carrying the throwable.
     */
    public static IStatus convertStatus ( final String pluginId, final Throwable e )
    {
        if ( e instanceof CoreException )
        {
            return ( (CoreException)e ).getStatus ();
        }
        if ( e instanceof InvocationTargetException && ( (InvocationTargetException)e ).getTargetException () != null )
        {
            return convertStatus ( pluginId, ( (InvocationTargetException)e ).getTargetException () );
        }
        final String message = e.getMessage () != null ? e.getMessage () : e.getClass ().getName ();
        return new Status ( IStatus.ERROR, pluginId, message, e );
    }
}
