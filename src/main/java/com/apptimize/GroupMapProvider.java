package com.apptimize;

import java.util.Map;
import java.util.Set;

public class GroupMapProvider {
  final StoresWrapper owner;
  
  public GroupMapProvider(StoresWrapper storesWrapper) {
    this.owner = storesWrapper;
  }
  
  public Map<String, Set<String>> getGroupMap() {
    return this.owner.getGroups();
  }
}
