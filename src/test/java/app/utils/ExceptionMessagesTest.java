/*
 * Checks how ExceptionMessages turns an exception and its causes into text: each message appears
 * once, a heading is set apart by a blank line, and the class name stands in when there is no
 * message.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class ExceptionMessagesTest {

    @Test
    void describesTheCauseChainWithoutRepeats() {
        // The outer message equals the cause's toString, so describe is expected to give it once
        // rather than twice.
        Exception e = new RuntimeException("java.io.IOException: disk full", new IOException("disk full"));
        assertEquals("java.io.IOException: disk full", ExceptionMessages.describe(e));

        Exception chained = new IllegalStateException("Export failed", new IOException("disk full"));
        assertEquals("Could not save\n\nExport failed\ndisk full", ExceptionMessages.describe("Could not save", chained));
        // an exception without any message is named by its class
        assertEquals("NullPointerException", ExceptionMessages.getMessage(new NullPointerException()));
    }
}
