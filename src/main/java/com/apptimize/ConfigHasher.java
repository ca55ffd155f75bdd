/*
 * Computes a CRC32 digest over four string lists and prints it as hex without leading zeros.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.CRC32;

final class ConfigHasher {
    // A digest of the lists' contents; a null list counts as a marker of its own.
    static String digestOfLists(List<String> a, List<String> b, List<String> c, List<String> d) {
        CRC32 crc = new CRC32();
        for (List<String> list : new List[] {a, b, c, d}) {
            // Feeds 0 or 1 first, so a null list and an empty list give different digests.
            crc.update(list == null ? 0 : 1);
            if (list == null) {
                continue;
            }
            for (String s : list) {
                byte[] bytes = String.valueOf(s).getBytes(StandardCharsets.UTF_8);
                // Each string's length goes in before its bytes, so [ab, c] and [a, bc] differ;
                // update(int) takes only the low byte of that length, and a null string is hashed
                // as "null".
                crc.update(bytes.length);
                crc.update(bytes, 0, bytes.length);
            }
        }
        return Long.toHexString(crc.getValue());
    }
}
