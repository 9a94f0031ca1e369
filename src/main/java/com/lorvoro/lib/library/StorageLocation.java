/*
 * Pairs built-in and removable storage with root directories that are read from ActivityHooks
 * once, when the enum initializes. Each getStorageState call queries the current state afresh.
 */
package com.lorvoro.lib.library;

import java.io.File;

import hooks.ActivityHooks;

public enum StorageLocation {
  BUILTIN(ActivityHooks.getBuiltinRoot()) {
    @Override public String getStorageState() {
      return ActivityHooks.getBuiltinStorageState();
    }
  },
  REMOVABLE(ActivityHooks.getRemovableRoot()) {
    @Override public String getStorageState() {
      return ActivityHooks.getRemovableStorageState();
    }
  };

  private final File root;

  StorageLocation(File root) {
    this.root = root;
  }

  public File getRoot() {
    return root;
  }

  public abstract String getStorageState();
}
