/*
 * Checks eviction in both LRU tables: the count-limited one drops the entry used least recently,
 * and the byte-limited one drops entries until the stored byte lengths fit its limit.
 */
package com.quanelix.common.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class LRUTablesTest {

    @Test
    void entryTableEvictsTheLeastRecentlyUsedPastItsCount() {
        LRUHashtable lru = new LRUHashtable(2);
        lru.put("a", "1");
        lru.put("b", "2");
        // Reading a makes b the least recently used, so adding c evicts b.
        lru.get("a");
        lru.put("c", "3");

        assertNull(lru.get("b"));
        assertNotNull(lru.get("a"));
        assertNotNull(lru.get("c"));
    }

    @Test
    void byteTableEvictsUntilItsBytesFit() {
        LRUByteLimitedHashtable lru = new LRUByteLimitedHashtable(80);
        lru.put("10", new byte[10]);
        lru.put("30", new byte[30]);
        lru.put("40", new byte[40]);
        // Worked: 10+30+40 = 80 fits; adding 50 makes 130, and dropping 10, 30 and then 40 is
        // needed to get down to 50.
        lru.put("50", new byte[50]);

        assertNull(lru.get("10"));
        assertNull(lru.get("30"));
        assertNull(lru.get("40"));
        assertNotNull(lru.get("50"));
    }
}
