/*
 * Eclipse UI plug-in activator that keeps a static reference to the running instance between start
 * and stop, and registers three status icons in the plug-in image registry under the ICON_ keys.
 */
package com.solvirix.systems.build.base;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin
{

    public static final String PLUGIN_ID = "com.solvirix.systems.build.base";

    public static final String ICON_ERROR = "icon.error";

    public static final String ICON_WARNING = "icon.warning";

    public static final String ICON_INFORMATION = "icon.information";

    /**
     * Set only while the bundle is started, so getDefault returns null before start and after
     * stop.
     */
    private static Activator plugin;

    @Override
    public void start ( final BundleContext context ) throws Exception
    {
        super.start ( context );
        plugin = this;
    }

    @Override
    public void stop ( final BundleContext context ) throws Exception
    {
        plugin = null;
        super.stop ( context );
    }

    @Override
    protected ImageRegistry createImageRegistry ()
    {
        // AbstractUIPlugin calls this once, when the registry is first requested; each icon path
        // is resolved inside this bundle.
        final ImageRegistry img = super.createImageRegistry ();

        img.put ( ICON_ERROR, imageDescriptorFromPlugin ( PLUGIN_ID, "icons/error.gif" ) );
        img.put ( ICON_WARNING, imageDescriptorFromPlugin ( PLUGIN_ID, "icons/warning.gif" ) );
        img.put ( ICON_INFORMATION, imageDescriptorFromPlugin ( PLUGIN_ID, "icons/information.gif" ) );

        return img;
    }

    public static Activator getDefault ()
    {
        return plugin;
    }

}
