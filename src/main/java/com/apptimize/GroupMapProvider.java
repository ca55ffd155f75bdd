/*
 * Gives access to an ExperimentSource's group map by delegating each getGroupMap call to
 * getGroups.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class GroupMapProvider {
  final ExperimentSource owner;
  
  public GroupMapProvider(ExperimentSource source) {
    this.owner = source;
  }
  
  public Map<String, Set<String>> getGroupMap() {
    return this.owner.getGroups();
  }
}
