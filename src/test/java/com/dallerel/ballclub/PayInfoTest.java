/*
 * Checks PayInfo's static lookups from id to product name, name to id and index to constant,
 * including the null results for absent, null or out-of-range keys.
 */
package com.dallerel.ballclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayInfoTest {
    @Test
    public void lookupsByIdNameAndIndex() {
        assertEquals("eight.ball.blitz.pool.billiards.free.android.coin.199", PayInfo.getProductNameById(10001));
        assertEquals("eight.ball.blitz.pool.sub.new.499", PayInfo.getProductNameById(10248));
        // An id between two known products can still have no entry and yields null.
        assertNull(PayInfo.getProductNameById(10235));

        assertEquals(Integer.valueOf(10248), PayInfo.getProductIdByName("eight.ball.blitz.pool.sub.new.499"));
        assertEquals(Integer.valueOf(100000), PayInfo.getProductIdByName("xxxxxxx"));
        assertNull(PayInfo.getProductIdByName("unknown"));
        assertNull(PayInfo.getProductIdByName(null));

        int count = PayInfo.getProductCount();
        // The indexed count is one less than the number of constants, so valid indexes run from 0
        // to count - 1 and both neighbours outside return null.
        assertEquals(PayInfo.values().length - 1, count);
        assertEquals(PayInfo.PAY_INFO1, PayInfo.getPayInfoByIndex(0));
        assertEquals(PayInfo.PAY_INFO152, PayInfo.getPayInfoByIndex(count - 1));
        assertNull(PayInfo.getPayInfoByIndex(count));
        assertNull(PayInfo.getPayInfoByIndex(-1));
    }
}
