/*
 * Checks that fromJson keeps the first three of a date's six fraction digits as milliseconds.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class JsonUtilsTest {

    @Test
    public void serverDatesWithMicrosecondsKeepTheirTime() {
        assertEquals(new Date(1588586400123L), JsonUtils.fromJson("'2020-05-04T10:00:00.123456+0000'", Date.class));
    }
}
