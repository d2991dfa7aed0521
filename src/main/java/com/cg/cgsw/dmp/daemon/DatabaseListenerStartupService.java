/*
 * Lazily builds one shared instance whose constructor passes a path parameter to the Derby
 * listener launcher, loads a tray icon and starts the Derby service with the properties the
 * launcher reads. The tray controller it keeps is the only state later calls use:
 * ensureDbIsStarted asks it whether the server is initialized and restarts the service if not.
 */
package com.cg.cgsw.dmp.daemon;

import com.cg.cgsw.addon.db.gui.DerbyListenerLauncher;
import com.cg.cgsw.addon.db.gui.TrayIconController;
import com.cg.cgsw.addon.db.listener.entities.Property;

public class DatabaseListenerStartupService
{
  private TrayIconController trayIconController;

  private static DatabaseListenerStartupService instance;

  /**
   * The name of this object
   */
  private String _name = DatabaseRunnable.class.getName();

  public static DatabaseListenerStartupService getInstance()
  {
    if (instance == null) {
      instance = new DatabaseListenerStartupService();
    }
    return instance;
  }

  private DatabaseListenerStartupService()
  {
    this.trayIconController = this.initializeDB();
  }

  /**
   * @return TrayIconController
   */
  private TrayIconController initializeDB()
  {
    // The constructor calls this while the field is still null, so the first call always builds
    // and starts the controller.
    if (this.trayIconController == null) {
      // load derby listener
      final String[] parameters = new String[1];
      parameters[0] = "/v" + Properties.RELATIV_DMPPATH;
      DerbyListenerLauncher.setParameters(parameters);

      // GUI und TrayIcon Initialisierung
      this.trayIconController = new TrayIconController();
      this.trayIconController.loadTrayIcon();

      final Property property = DerbyListenerLauncher.readProperty();
      this.trayIconController.startDerbyService(property);
    }

    return this.trayIconController;
  }

  public void ensureDbIsStarted()
  {
    final boolean initialized = this.trayIconController.isDerbyServerInitialized();

    // A restart happens only when the controller reports the server as not initialized.
    if (!initialized) {
      this.trayIconController.restartDBService();
    }
  }

}
