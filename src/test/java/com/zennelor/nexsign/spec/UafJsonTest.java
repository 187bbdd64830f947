/*
 * Checks the UAF message classes' JSON handling. Requests parse and write back to the exact same
 * string, UafMessage wraps and unwraps the protocol message, and malformed or incomplete input
 * fails with IllegalStateException or IllegalArgumentException rather than a stray runtime error.
 * ASM request args are decoded into the class their requestType selects.
 */
package com.zennelor.nexsign.spec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.DeregisterIn;
import com.zennelor.nexsign.spec.uaf.protocol.RegistrationRequestList;
import com.zennelor.nexsign.spec.uaf.protocol.UafMessage;
import com.zennelor.nexsign.spec.uaf.transport.ReturnUafRequest;

import org.junit.Test;

public class UafJsonTest {
    /**
     * A challenge string that ValidatorTest also uses as a well-formed server challenge.
     */
    static final String CHALLENGE = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
    /**
     * Compact JSON with keys in the serializer's own order, so the string round trips in the tests
     * can compare exactly.
     */
    static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://example.com/facets\",\"serverData\":\"sd\"},\"challenge\":\"" + CHALLENGE
            + "\",\"username\":\"alice\",\"policy\":{\"accepted\":[[{\"aaid\":[\"ABCD#1234\"]}]]}}]";

    @Test
    public void registrationRequestListIsParsedValidatedAndWrittenBack() {
        RegistrationRequestList list = RegistrationRequestList.fromJson(REG_REQUEST);
        assertEquals("alice", list.getRegistrationRequestList().get(0).getUsername());
        assertEquals(REG_REQUEST, list.toJson());
    }

    @Test
    public void uafMessageWrapsAndUnwrapsTheProtocolMessage() {
        String wrapped = UafMessage.newBuilder(REG_REQUEST).build().toJson();
        UafMessage message = UafMessage.fromJson(wrapped);
        assertEquals(REG_REQUEST, message.getUafProtocolMessage());
        assertEquals("Reg", message.getOperationType());
        // An empty request list carries no header to take an operation from, so getOperationType
        // throws.
        assertThrows(IllegalArgumentException.class, () -> UafMessage.newBuilder("[]").build().getOperationType());
    }

    @Test
    public void messagesMissingARequiredFieldAreRefused() {
        assertThrows(IllegalStateException.class, () -> UafMessage.fromJson("{}"));
        // a request whose header is missing is refused by its own check, not by a NullPointerException
        String noHeader = REG_REQUEST.replaceFirst("\"header\":\\{.*?\"sd\"\\},", "");
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> RegistrationRequestList.fromJson(noHeader));
        assertEquals("header is NULL", e.getMessage());
        // Builds a list holding two copies of the request; the list class refuses more than one
        // entry.
        assertThrows(IllegalStateException.class, () -> RegistrationRequestList.fromJson(
                "[" + REG_REQUEST.substring(1, REG_REQUEST.length() - 1) + "," + REG_REQUEST.substring(1)));
        // A statusCode of 1 together with a uafRequest is refused.
        assertThrows(IllegalStateException.class, () -> ReturnUafRequest.fromJson("{\"statusCode\":1,\"uafRequest\":\"[]\"}"));
        // Truncated JSON surfaces as IllegalArgumentException, not as the parser's own exception
        // type.
        assertThrows(IllegalArgumentException.class, () -> RegistrationRequestList.fromJson("{"));
    }

    @Test
    public void asmRequestArgsFollowTheRequestType() {
        String json = "{\"requestType\":\"Deregister\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://example.com\",\"keyID\":\"" + CHALLENGE + "\"}}";
        AsmRequest request = AsmRequest.fromJson(json);
        // The requestType "Deregister" makes args decode as DeregisterIn, and writing it back
        // gives the same JSON.
        assertEquals(DeregisterIn.class, request.getArgs().getClass());
        assertEquals(json, request.toJson());
    }
}
