/*
 * Stand-in for the maker's tray icon controller, which is not to be had: only the members that the
 * daemon calls. It runs the Derby network server through Derby's NetworkServerControl. A service
 * shows no tray, so loadTrayIcon does nothing.
 */
package com.cg.cgsw.addon.db.gui;

import com.cg.cgsw.addon.db.listener.entities.Property;
import com.cg.cgsw.utilities.logger.Logger;

import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

public class TrayIconController
{
  private Property property;

  private NetworkServerControl server;

  public void loadTrayIcon()
  {
    // no tray on a service
  }

  public void startDerbyService(final Property property)
  {
    this.property = property;
    this.restartDBService();
  }

  /**
   * @return whether the network server answers a ping
   */
  public boolean isDerbyServerInitialized()
  {
    try {
      this.server.ping();
      return true;
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * Starts the network server on the property's host and port, and waits up to 10 s for it to
   * answer.
   */
  public void restartDBService()
  {
    final String address = this.property.getServer() + ":" + this.property.getPort();
    try {
      this.server = new NetworkServerControl(InetAddress.getByName(this.property.getServer()), this.property.getPort());
      // null: the server's console messages go to derby.log
      this.server.start(null);
      for (int i = 0; i < 50 && !this.isDerbyServerInitialized(); i++) {
        Thread.sleep(200L);
      }
      if (this.isDerbyServerInitialized()) {
        Logger.getInstance().info(this, "Derby network server started on " + address);
      } else {
        Logger.getInstance().error(this, "Derby network server does not answer on " + address);
      }
    } catch (final Exception e) {
      Logger.getInstance().error(this, "Could not start the Derby network server on " + address, e);
    }
  }
}
