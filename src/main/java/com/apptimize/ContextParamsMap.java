/*
 * Builds a string-keyed map of device and app context for one threading model. A static block
 * first fills the lookupKeys table; the constructor then copies the owner's package, version, OS,
 * model and locale fields, the threading model, and Config's state description into the map under
 * those keys.
 */
package com.apptimize;

import java.util.HashMap;

class ContextParamsMap extends HashMap<String, Object>
{
  final UserAttributeStore owner;
  final String threadingModel;
  /**
   * Eight map keys; slot i is used only for the matching put in the constructor, so slots and puts
   * must stay in step.
   */
  private static final String[] lookupKeys;

  // Decodes the map keys used by this class.
  static
  {
    // Each pass turns one chunk into a string and stores it. The state starts at -1, so the
    // default case fills slot 0, and each following case fills the next slot. Case 6 fills slot 7
    // and only then publishes the array to lookupKeys.
    String[] keys = new String[8];
    String[] target = keys;
    int index = 0;
    String chunk = "_4";
    int prevCase = -1;
    outer:
    while (true) {
      int state = prevCase;
      char[] chars = chunk.toCharArray();
      int length = chars.length;
      int i = 0;
      int n = length;
      char[] chars1 = chars;
      int mode;
      // A one-character chunk starts straight in the XOR step. Longer chunks first pass through
      // the length check, which sends them there. An empty chunk skips XOR entirely and is stored
      // as is.
      if (length == 1) {
        mode = 0;
      }
      else {
        mode = 1;
      }
      while (true) {
        if (mode == 0) {
          char[] chars2 = chars1;
          int offset = i;
          while (true) {
            char c = chars2[offset];
            int key;
            // Each character is XORed with one of five values chosen by its position mod 5, so
            // character 7 uses the value for case 2.
            switch (i % 5)
            {
              case 0:
                key = 40;
                break;
              case 1:
                key = 89;
                break;
              case 2:
                key = 7;
                break;
              case 3:
                key = 97;
                break;
              default:
                key = 116;
            }
            chars2[offset] = (char)(c ^ key);
            i++;
            if (n != 0) {
              break;
            }
            chars2 = chars1;
            offset = n;
          }
          mode = 1;
        }
        else {
          if (n > i) {
            mode = 0;
          }
          else {
            // Runs once every character has been processed (i has reached n); the result is
            // interned before it is stored.
            String decoded = new String(chars1).intern();
            int offset = n;
            switch (state)
            {
              case 0:
                target[index] = decoded;
                target = keys;
                index = 2;
                chunk = "";
                prevCase = 1;
                continue outer;
              case 1:
                target[index] = decoded;
                target = keys;
                index = 3;
                chunk = "";
                prevCase = 2;
                continue outer;
              case 2:
                target[index] = decoded;
                target = keys;
                index = 4;
                chunk = "";
                prevCase = 3;
                continue outer;
              case 3:
                target[index] = decoded;
                target = keys;
                index = 5;
                chunk = "";
                prevCase = 4;
                continue outer;
              case 4:
                target[index] = decoded;
                target = keys;
                index = 6;
                chunk = "";
                prevCase = 5;
                continue outer;
              case 5:
                target[index] = decoded;
                target = keys;
                index = 7;
                chunk = "";
                prevCase = 6;
                continue outer;
              case 6:
                target[index] = decoded;
                lookupKeys = keys;
                break outer;
              default:
                target[index] = decoded;
                target = keys;
                index = 1;
                chunk = "";
                prevCase = 0;
                continue outer;
            }
          }
        }
      }
    }

  }

  /**
   * The values are read once, here, so later changes to the owner's fields or to Config are not
   * reflected in the map.
   */
  ContextParamsMap(UserAttributeStore owner, String threadingModel)
  {
    boolean debugFlag = Apptimize.debugFlag;
    this.owner = owner;
    this.threadingModel = threadingModel;
    put(lookupKeys[6], owner.packageName);
    put(lookupKeys[4], owner.versionName);
    put(lookupKeys[7], owner.versionCode);
    put(lookupKeys[0], owner.osVersion);
    put(lookupKeys[5], threadingModel);
    put(lookupKeys[3], owner.model);
    put(lookupKeys[2], owner.locale);
    put(lookupKeys[1], Config.describeState());
    if (Traceable.debugCounter != 0) {
      Apptimize.debugFlag = !debugFlag;
    }
  }
}
