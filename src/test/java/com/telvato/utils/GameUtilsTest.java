/*
 * Checks that getURLParams decodes '+' and %26 to a space and '&', drops a pair without '=', and
 * keeps an empty value, giving three entries. It also checks that mapToString writes a null value
 * as empty and encodes text that getURLParams turns back unchanged.
 */
package com.telvato.utils;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class GameUtilsTest {
    @Test
    public void urlParamsAreDecodedAndRoundTrip() {
        Map<String, String> params = GameUtils.getURLParams("orderId=a1&itemName=%E7%A4%BC+%26%E5%8C%85&broken&n=");
        assertEquals("a1", params.get("orderId"));
        assertEquals("礼 &包", params.get("itemName"));
        assertEquals("", params.get("n"));
        assertEquals(3, params.size());

        Map<String, String> map = new LinkedHashMap<>();
        map.put("roleName", "勇者 & co");
        map.put("custom", null);
        assertEquals("roleName=%E5%8B%87%E8%80%85+%26+co&custom=", GameUtils.mapToString(map));
        assertEquals("勇者 & co", GameUtils.getURLParams(GameUtils.mapToString(map)).get("roleName"));
    }
}
