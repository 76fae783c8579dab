/*
 * Checks that starting the in-process host brings the Activator up as an active bundle and that
 * its image registry holds the three severity icons, each resolving to its file under the
 * plug-in's platform URL.
 */
package com.solvirix.systems.build.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class ActivatorTest
{
    @Test
    public void hostStartsPluginAndRegistersIcons () throws Exception
    {
        Host.start ( new File ( "target/test-workspace" ) );
        final Activator plugin = Activator.getDefault ();
        assertNotNull ( "the host did not start the Activator", plugin );
        assertEquals ( org.osgi.framework.Bundle.ACTIVE, plugin.getBundle ().getState () );

        // Creates the display on this thread before the registry is requested, since the plug-in's
        // image registry is built on the current display.
        Display.getDefault ();
        final ImageRegistry registry = plugin.getImageRegistry ();
        assertIcon ( registry, Activator.ICON_ERROR, "icons/error.gif" );
        assertIcon ( registry, Activator.ICON_WARNING, "icons/warning.gif" );
        assertIcon ( registry, Activator.ICON_INFORMATION, "icons/information.gif" );
    }

    private static void assertIcon ( final ImageRegistry registry, final String key, final String path )
    {
        assertNotNull ( key, registry.get ( key ) );
        // For ICON_ERROR the descriptor must adapt to platform:/plugin/ followed by PLUGIN_ID and
        // /icons/error.gif.
        assertEquals ( "platform:/plugin/" + Activator.PLUGIN_ID + "/" + path, Adapters.adapt ( registry.getDescriptor ( key ), URL.class ).toExternalForm () );
    }
}
