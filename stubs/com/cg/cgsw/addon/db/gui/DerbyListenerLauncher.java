/*
 * Stand-in for the maker's Derby listener launcher, which is not to be had: only the members that
 * the daemon calls. It reads the listener's host and port from property.xml in the folder given as
 * "/v<folder>", through the daemon's own PropertyParser.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.dmp.daemon.utils.PropertyReader.PropertyParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

public class DerbyListenerLauncher
{
  private static String folder = "";

  public static void setParameters(final String[] parameters)
  {
    for (final String parameter : parameters) {
      if (parameter.startsWith("/v")) {
        folder = parameter.substring(2);
      }
    }
  }

  public static Property readProperty()
  {
    try {
      final com.cg.cgsw.dmp.daemon.utils.PropertyReader.Property read = new PropertyParser().getDatabaseProperty(folder + "property.xml");
      return new Property(read.getServer(), read.getPort());
    } catch (final IOException | ParserConfigurationException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }
}
