package com.solvirix.systems.build.base;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.felix.atomos.Atomos;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Starts the host, the Eclipse platform, in this process: Equinox through Atomos, with every jar
 * and folder of the class path as a bundle, this one included, so that the framework starts the
 * Activator.
 */
public final class Host
{
    private static final List<String> FIRST = Arrays.asList ( "org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.runtime" );

    private static Framework framework;

    private Host ()
    {
    }

    public static synchronized Framework start ( final File workspace ) throws BundleException
    {
        if ( framework != null )
        {
            return framework;
        }

        final Map<String, String> config = new HashMap<> ();
        config.put ( Constants.FRAMEWORK_STORAGE, new File ( "target/osgi" ).getAbsolutePath () );
        config.put ( Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT );
        config.put ( "osgi.instance.area", workspace.getAbsolutePath () );
        config.put ( Atomos.ATOMOS_CONTENT_START, "false" );
        config.put ( "eclipse.application.launchDefault", "false" );
        // packages that e4 CSS and commons-jxpath import from plain jars
        config.put ( Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input" );

        // e4 CSS requires batik's CSS engine by a bundle name that its plain jar does not carry
        final Atomos atomos = Atomos.newAtomos ( config, ( location, headers ) -> {
            if ( !location.contains ( "batik-css" ) )
            {
                return Optional.empty ();
            }
            final Map<String, String> result = new HashMap<> ( headers );
            result.put ( Constants.BUNDLE_SYMBOLICNAME, "org.apache.batik.css" );
            result.put ( Constants.BUNDLE_VERSION, "1.17.0" );
            return Optional.of ( result );
        } );

        final Framework started = atomos.newFramework ( config );
        started.start ();

        // lazy activation never fires for classes loaded from the class path, so start eagerly
        final Bundle[] bundles = started.getBundleContext ().getBundles ();
        for ( final String name : FIRST )
        {
            for ( final Bundle bundle : bundles )
            {
                if ( name.equals ( bundle.getSymbolicName () ) )
                {
                    bundle.start ();
                }
            }
        }
        for ( final Bundle bundle : bundles )
        {
            if ( bundle.getHeaders ().get ( Constants.FRAGMENT_HOST ) == null && bundle.getState () != Bundle.ACTIVE )
            {
                try
                {
                    bundle.start ();
                }
                catch ( final BundleException e )
                {
                    System.err.println ( "Bundle not started: " + bundle.getSymbolicName () + ": " + e.getMessage () );
                }
            }
        }

        framework = started;
        return framework;
    }
}
