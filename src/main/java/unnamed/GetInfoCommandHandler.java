/*
 * Answers an authenticator GetInfo command. It first checks the command tag at the start of the
 * request. It then builds one TagAuthenticatorInfo for each entry in the shared
 * AuthenticatorRegistry, using that entry's AuthenticatorInfo2 getters, and sends the encoded
 * response through sendResponse. Failures send only a status code with no body, and a null request
 * sends nothing at all. The lifecycle calls on each entry are placed in a fixed order around the
 * getters.
 */
package unnamed;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.zennelor.nexsign.client.uaf.authenticator.ResponseCallbackAdapter;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAaid;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagApiVersion;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAssertionScheme;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorInfo;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorMetadata;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagStatusCode;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTcDisplayContentType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagTcDisplayPngCharacteristics;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommandResponse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class GetInfoCommandHandler extends BaseAuthenticator {
    /**
     * Joins the two simple names into "BaseAuthenticator / GetInfoCommandHandler", which
     * getAuthenticatorId also returns.
     */
    public static final String TAG = BaseAuthenticator.class.getSimpleName() + " / " + GetInfoCommandHandler.class.getSimpleName();

    public GetInfoCommandHandler(ResponseCallbackAdapter callback, Context ctx, byte[] data) {
        super(callback, ctx, data);
    }

    @Override
    public final String getAuthenticatorId() {
        return TAG;
    }

    @Override
    public final void run() {
        if (this.request == null) {
            return;
        }

        // The request must start with the GetInfo command tag (0x3401)
        ByteBuffer buffer = ByteBuffer.wrap(this.request).order(ByteOrder.LITTLE_ENDIAN);
        // Because the buffer is little-endian, a request that starts with the bytes 0x01 0x34
        // passes. Any other first short sends status 6 without building anything.
        if (13313 != buffer.getShort()) {
            sendResponse((short) 6, null);
            return;
        }

        AuthenticatorRegistry registry = AuthenticatorRegistry.SingletonHolder.sInstance;
        // An empty registry gets status 1 rather than a response with an empty list.
        if (registry.count <= 0) {
            sendResponse((short) 1, null);
            return;
        }

        // Status 0 and API version 1 apply to the whole response, not to each entry.
        TagStatusCode statusCode = new TagStatusCode((short) 0);
        TagApiVersion version = new TagApiVersion((byte) 1);
        ArrayList<TagAuthenticatorInfo> authenticatorInfoList = new ArrayList<>();

        // The loop runs over a copy taken here, so later changes to the registry map do not affect
        // this response.
        Iterator iterator = ImmutableList.copyOf(registry.infosById.values()).iterator();
        // The outer loop runs only once: when the inner loop has used up the iterator, the
        // response is sent and the method returns.
        while (true) {
            AuthenticatorInfo2 authenticatorInfo2;
            while (iterator.hasNext()) {
                authenticatorInfo2 = (AuthenticatorInfo2) iterator.next();
                authenticatorInfo2.getAuthenticatorIndex();
                Byte registrationIndex = authenticatorInfo2.getAuthenticatorIndex();
                // initialize and save run before any getter other than the index is read. For
                // FingerprintDescriptor all the lifecycle calls do nothing.
                authenticatorInfo2.initialize();
                authenticatorInfo2.save();
                // For FingerprintDescriptor this value is 3, so its entry gets the optional
                // display parts.
                short tcDisplay = (short) authenticatorInfo2.getTcDisplay();

                // A transaction confirmation display of 0 leaves out the display content type and the PNG
                // characteristics entirely.
                TagAuthenticatorMetadata metadata = new TagAuthenticatorMetadata(
                        (short) 2,
                        (short) authenticatorInfo2.getAuthenticatorType(),
                        (short) authenticatorInfo2.getKeyProtection(),
                        (short) 1,
                        authenticatorInfo2.getMaxKeyHandles(),
                        tcDisplay,
                        authenticatorInfo2.getUserVerification());

                TagAuthenticatorIndex authenticatorIndex = new TagAuthenticatorIndex(registrationIndex);

                // getBytes encodes the AAID text with the platform default charset; the assertion
                // scheme and content type below are encoded the same way.
                byte[] res = authenticatorInfo2.getAaid().getBytes();
                TagAaid aaid = new TagAaid(res);

                // Every entry declares the same fixed assertion scheme.
                byte[] res3 = "UAFV1TLV".getBytes();
                TagAssertionScheme assertionScheme = new TagAssertionScheme(res3);

                TagTcDisplayContentType tcDisplayContentType;
                ArrayList tcDisplayPNGCharacteristicsList;
                // Non-zero display adds one PNG characteristics entry built from the authenticator's
                // PNG bit depth, colour type, height and width.
                if (tcDisplay != 0) {
                    byte[] res2 = authenticatorInfo2.getTcDisplayContentType().getBytes();
                    tcDisplayContentType = new TagTcDisplayContentType(res2);

                    // release, refresh and update run only for entries that have a display. They
                    // run after the content type is read and before the PNG values are read.
                    authenticatorInfo2.release();
                    authenticatorInfo2.refresh();
                    authenticatorInfo2.update();
                    // Height and width are narrowed from long to int, and bit depth and colour
                    // type from char to byte. Values such as 960 and 540 pass through unchanged.
                    TagTcDisplayPngCharacteristics displayPNGCharacteristics = new TagTcDisplayPngCharacteristics(
                            (byte) authenticatorInfo2.getPngBitDepth(),
                            (byte) authenticatorInfo2.getPngColourType(),
                            (byte) 0,
                            (byte) 0,
                            (int) authenticatorInfo2.getPngHeight(),
                            (byte) 0,
                            null,
                            (int) authenticatorInfo2.getPngWidth());

                    tcDisplayPNGCharacteristicsList = new ArrayList();
                    tcDisplayPNGCharacteristicsList.add(displayPNGCharacteristics);
                } else {
                    tcDisplayContentType = null;
                    tcDisplayPNGCharacteristicsList = null;
                }
                // load runs for every entry, after the optional display parts.
                authenticatorInfo2.load();

                // Each entry carries exactly one attestation type, taken from getAttestationType.
                TagAuthenticatorInfo authenticatorInfo = new TagAuthenticatorInfo(
                        aaid,
                        new ArrayList<TagAttestationType>(Collections.singletonList(new TagAttestationType((short) authenticatorInfo2.getAttestationType()))),
                        authenticatorIndex,
                        metadata,
                        assertionScheme,
                        tcDisplayContentType,
                        tcDisplayPNGCharacteristicsList,
                        null);

                authenticatorInfoList.add(authenticatorInfo);
            }

            // The entries appear in the iteration order of the registry map's values.
            sendResponse((short) 0, GetInfoCommandResponse.newBuilder(statusCode, version, authenticatorInfoList, null).encode());
            return;
        }
    }
}
