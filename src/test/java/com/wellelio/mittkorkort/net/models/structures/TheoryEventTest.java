/*
 * Checks that a theoryEvent parsed by JsonUtils chooses its text and resource from the default
 * Locale each time they are read, not when the JSON is parsed. The same parsed object answers in
 * Swedish and then in English after the locale changes. The locale captured when the test instance
 * was created is restored in @After, so later tests don't run under Swedish or German.
 */
package com.wellelio.mittkorkort.net.models.structures;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import app.util.JsonUtils;

import org.junit.After;
import org.junit.Test;

public class TheoryEventTest {
    private static final String JSON = "{\"id\":\"e1\",\"content\":{\"sv\":\"Hej\",\"en\":\"Hello\",\"default\":\"Hi\"},"
            + "\"action\":{\"type\":\"video\",\"duration\":30.0,\"resource\":{\"en\":{\"mime\":\"video\",\"content\":\"v=EN\"},"
            + "\"default\":{\"mime\":\"video\",\"content\":\"v=DEF\"}}}}";
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void eventParsedWithTextsForTheDeviceLanguage() {
        Locale.setDefault(new Locale("sv", "SE"));
        // The event is parsed once under the Swedish locale and then reused after the locale
        // switch, which proves the lookup happens at read time.
        theoryEvent event = JsonUtils.fromJson(JSON, theoryEvent.class);
        assertEquals("e1", event.id());
        assertEquals("Hej", event.content().getText());
        assertEquals("video", event.action().type());
        // The JSON duration 30.0 comes back as the string "30", without a fractional part.
        assertEquals("30", event.action().duration());
        // No Swedish resource: the "default" entry is used.
        assertEquals("v=DEF", event.action().resource().getResourceData().content);

        // Any other language reads the English entries.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("Hello", event.content().getText());
        assertEquals("v=EN", event.action().resource().getResourceData().content);
    }
}
