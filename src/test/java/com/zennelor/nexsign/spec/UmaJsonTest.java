/*
 * Checks the UMA message classes' JSON handling. A registration request written by its constructor
 * reads back unchanged and has a fixed field order, required fields are enforced on reading, and
 * broken JSON is rejected by JsonHelper.
 */
package com.zennelor.nexsign.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zennelor.nexsign.spec.uma.message.UmaMessage;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationRequestGet;
import com.zennelor.nexsign.spec.uma.message.UmaRegistrationResponseResult;
import com.zennelor.nexsign.util.JsonHelper;

import java.util.Arrays;

import org.junit.Test;

public class UmaJsonTest {
    @Test
    public void registrationRequestIsWrittenAndReadBack() {
        // The null final argument adds no key to the output.
        String json = new UmaRegistrationRequestGet("org", "app", "alice", "dev1", "Y", "svc",
                Arrays.asList("AAAA#0001"), null).toJson();
        UmaRegistrationRequestGet read = UmaMessage.fromJson(json, UmaRegistrationRequestGet.class);
        assertEquals(json, read.toJson());
        // targetAuthenticators comes first, and actions and phase are filled in by the class
        // itself.
        assertEquals("{\"targetAuthenticators\":[\"AAAA#0001\"],\"organization\":\"org\",\"system\":\"app\","
                + "\"username\":\"alice\",\"serviceId\":\"svc\",\"deviceId\":\"dev1\",\"dvcBioYn\":\"Y\","
                + "\"actions\":\"REGISTRATION\",\"phase\":\"REQUEST\"}", json);
    }

    @Test
    public void missingRequiredFieldsAndBrokenJsonAreRefused() {
        // Removing deviceId must make reading fail with the field-specific message checked below.
        String noDevice = new UmaRegistrationRequestGet("org", "app", "alice", "dev1", "Y", "svc",
                Arrays.asList("AAAA#0001"), null).toJson().replace(",\"deviceId\":\"dev1\"", "");
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> UmaMessage.fromJson(noDevice, UmaRegistrationRequestGet.class));
        assertEquals("deviceId is null", e.getMessage());
        // A result that lacks umaStatusCode is refused, while the same result with it (next
        // assertion) is accepted.
        assertThrows(IllegalStateException.class,
                () -> UmaMessage.fromJson("{\"contextId\":\"c1\"}", UmaRegistrationResponseResult.class));
        assertEquals(1200, (int) UmaMessage.fromJson("{\"contextId\":\"c1\",\"umaStatusCode\":1200}",
                UmaRegistrationResponseResult.class).getUmaStatusCode());
        // Truncated JSON surfaces as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> JsonHelper.fromJson("{", UmaRegistrationRequestGet.class));
    }
}
