/*
 * Stand-in for the maker's Derby listener property, which is not to be had: the host and port that
 * the listener serves on.
 */
package com.cg.cgsw.addon.db.listener.entities;

public class Property
{
  private final String server;

  private final int port;

  public Property(final String server, final int port)
  {
    this.server = server;
    this.port = port;
  }

  public String getServer()
  {
    return this.server;
  }

  public int getPort()
  {
    return this.port;
  }
}
