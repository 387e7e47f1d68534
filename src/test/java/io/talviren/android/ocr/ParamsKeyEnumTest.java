/*
 * Checks that findByID maps a numeric id to its ParamsKeyEnum constant, and gives null for ids
 * that no constant has, such as 127 and 81.
 */
package io.talviren.android.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParamsKeyEnumTest {

    @Test
    public void findByIdGivesTheKeyOfThatIdOrNull() {
        assertEquals(ParamsKeyEnum.PUSH_NOTIFICATION_MESSAGE, ParamsKeyEnum.findByID(85));
        assertEquals(ParamsKeyEnum.ERR_OCCURED, ParamsKeyEnum.findByID(42));
        assertNull(ParamsKeyEnum.findByID(127));
        assertNull(ParamsKeyEnum.findByID(81));
    }
}
