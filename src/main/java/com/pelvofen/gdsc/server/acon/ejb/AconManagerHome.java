/*
 * Factory interface whose create hands out an AconManager; AconManagerBean returns itself.
 */
package com.pelvofen.gdsc.server.acon.ejb;

public interface AconManagerHome {
  AconManager create() throws Exception;
}
