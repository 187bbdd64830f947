/*
 * Registers a key with an authenticator in two passes of run, switched by the stage field. The
 * REQUEST pass turns the RegisterIn arguments into a RegisterCommand TLV, hashing the final
 * challenge and adding access tokens and extensions. It then starts the authenticator activity and
 * moves stage to RESPONSE. The next pass parses the authenticator's reply in data, pulls out the
 * assertion and key ID, and stores a record through AsmDatabase.insertRecord. It then answers with
 * a RegisterOut or reports an error code through sendError.
 */
package uaf.asm.client;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAppId;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAttestationType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagAuthenticatorIndex;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagFinalChallenge;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagKeyHandleAccessToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserName;
import com.zennelor.nexsign.client.uaf.authenticator.tag.authenticatorcommand.TagUserVerifyToken;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.RegisterCommand;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.RegisterIn;
import com.zennelor.nexsign.spec.uaf.asm.RegisterOut;
import com.zennelor.nexsign.spec.uaf.protocol.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension2;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionData;
import com.zennelor.nexsign.spec.uaf.v1tlv.ExtensionId;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class RegisterOperation extends AsmOperation {

	public RegisterOperation(AsmRequest request, AsmLibActivity activity) {
		super(request, activity);
	}

	@Override
	public String getTag() {
		return "b1";
	}

	@Override
	public void run() {
		// Any stage other than REQUEST is treated as the reply pass, which reads responseCode,
		// statusCode and data set by the activity result.
		if (stage.equals(Phase.REQUEST)) {
			RegisterIn registerIn = (RegisterIn) request.getArgs();
			// Null arguments send no command, yet stage still moves to RESPONSE.
			if (registerIn != null) {
				List<Extension> extensionList = request.getExtensionList();
				// The index is narrowed to one byte, so values above 127 wrap; 300, for example,
				// becomes 44.
				TagAuthenticatorIndex tagAuthenticatorIndex = new TagAuthenticatorIndex(request
						.getAuthenticatorIndex().byteValue());
				TagAppId tagAppId = null;
				// A null or empty appId leaves tagAppId null, and it is passed to the builder that
				// way.
				if (registerIn.getAppId() != null && !registerIn.getAppId().isEmpty()) {
					tagAppId = new TagAppId(registerIn.getAppId().getBytes());
				}
				String finalChallenge = Preconditions.checkNotNull(registerIn.getFinalChallenge(),
						"finalChallenge is NULL");
				byte[] inputBuffer = null;
				MessageDigest messageDigest = null;
				try {
					// The challenge's default-charset bytes are hashed to a 32-byte SHA-256
					// digest, which is what the tag carries, not the challenge text.
					messageDigest = MessageDigest.getInstance("SHA-256");
					messageDigest.update(finalChallenge.getBytes());
					inputBuffer = messageDigest.digest();
				} catch (NoSuchAlgorithmException e) {
					// without SHA-256 the final challenge stays null
				}
				TagFinalChallenge tagFinalChallenge = new TagFinalChallenge(inputBuffer);
				registerIn.getUserName();
				// userName must be non-null here; its default-charset bytes become the username
				// tag.
				TagUserName tagUsername = new TagUserName(registerIn.getUserName().getBytes());
				TagAttestationType tagAttestationType = new TagAttestationType(registerIn.getAttestationType());
				byte[] tokenUaf = getOrCreateAsmToken();
				// A null token reports 0x20100 and ends the method before the hash and tag
				// construction below.
				if (tokenUaf == null) {
					sendError((short) 1, 0x20100);
					return;
				}
				String imsi = getUserSerialHash();
				String hashedUserId = getCallerKeyHash();
				// The access token binds the key handle to the appId, the ASM token, the user
				// serial hash and the caller key hash, while the raw token goes separately as the
				// user verify token.
				byte[] tokenHash = computeTokenHash(registerIn.getAppId(), tokenUaf, imsi, hashedUserId);
				TagKeyHandleAccessToken tagKeyHandleAccessToken = new TagKeyHandleAccessToken(tokenHash);
				TagUserVerifyToken tagUserVerifyToken = new TagUserVerifyToken(tokenUaf);
				ArrayList<com.zennelor.nexsign.spec.uaf.v1tlv.Extension> tlvExtensions = new ArrayList<com.zennelor.nexsign.spec.uaf.v1tlv.Extension>();
				if (extensionList != null) {
					for (Extension extension : extensionList) {
						ExtensionId eid = new ExtensionId().setValue(extension.getId().getBytes());
						// Extension data must be base64url; BaseEncoding throws
						// IllegalArgumentException on any other text.
						byte[] edata = BaseEncoding.base64Url().decode(extension.getData());
						ExtensionData eData = new ExtensionData().setValue(edata);
						tlvExtensions.add(new Extension2().setValue(eid, eData));
					}
				}
				RegisterCommand command = RegisterCommand.newBuilder(tagAuthenticatorIndex, tagAppId, tagFinalChallenge,
						tagUsername, tagAttestationType, tagKeyHandleAccessToken, tagUserVerifyToken, tlvExtensions);
				// The encoded command goes to the authenticator activity, and its reply is handled
				// in the RESPONSE pass.
				startAuthenticatorActivity("Register", command.encode());
			}
			stage = Phase.RESPONSE;
		} else {
			short responseCode = getResponseCode();
			// A non-zero response code is passed on unchanged together with statusCode.
			if (responseCode != 0) {
				sendError(responseCode, statusCode);
			} else if (data != null) {
				ByteBuffer result = ByteBuffer.wrap(data); // UAFV1TLV
				// The first two bytes, read little-endian, must be the register response tag; any
				// other tag gives 0x20040.
				if (AuthenticatorTagType.TAG_UAFV1_REGISTER_CMD_RESPONSE == result.order(ByteOrder.LITTLE_ENDIAN).getShort()) {
					// StatusCode
					ByteBuffer tagStatusCode = Preconditions.checkNotNull(
							findStoredTlv(AuthenticatorTagType.TAG_STATUS_CODE), "TAG_STATUS_CODE buffer is NULL");
					// TAG_AUTHENTICATOR_ASSERTION
					ByteBuffer tagAuthenticatorAssertion = Preconditions.checkNotNull(
							findStoredTlv(AuthenticatorTagType.TAG_AUTHENTICATOR_ASSERTION),
							"TAG_AUTHENTICATOR_ASSERTION buffer is NULL");
					// capacity() bytes are copied from the buffer, so the stored buffer is
					// expected to start at position 0 and hold exactly the value.
					byte[] authenticatorAssertion = new byte[tagAuthenticatorAssertion.capacity()];
					tagAuthenticatorAssertion.get(authenticatorAssertion);
					// key handle
					ByteBuffer tagKeyHandle = findStoredTlv(AuthenticatorTagType.TAG_KEYHANDLE);
					byte[] keyHandle = null;
					if (tagKeyHandle != null) {
						keyHandle = new byte[tagKeyHandle.capacity()];
						tagKeyHandle.get(keyHandle);
					}
					ByteBuffer tagAuthenticatorSignedAssertion = findTlvInBytes(authenticatorAssertion,
							AuthenticatorTagType.TAG_UAFV1_REG_ASSERTION);
					byte[] authenticatorSignedAssertion = null;
					if (tagAuthenticatorSignedAssertion != null) {
						authenticatorSignedAssertion = new byte[tagAuthenticatorSignedAssertion.capacity()];
						tagAuthenticatorSignedAssertion.get(authenticatorSignedAssertion);
					}
					// Look up the key id item inside the signed assertion
					ByteBuffer tagKeyId = null;
					// At least 4 bytes are needed for the outer tag and length, which the two
					// getShort calls skip before walking the inner items.
					if (authenticatorSignedAssertion != null && authenticatorSignedAssertion.length >= 4) {
						ByteBuffer signedAssertion = ByteBuffer.wrap(authenticatorSignedAssertion)
								.order(ByteOrder.LITTLE_ENDIAN);
						signedAssertion.getShort();
						signedAssertion.getShort();
						// Each item is a 2-byte tag and a 2-byte length; an item of length 8
						// starting at offset 4 has its value at 8 to 15, and the next header
						// starts at 16.
						while (signedAssertion.remaining() >= 4) {
							int itemTag = signedAssertion.getShort();
							// Masking with 0xFFFF reads the length unsigned, so 0xFFFF means 65535
							// rather than -1.
							int itemLength = signedAssertion.getShort() & 0xFFFF;
							// A length past the end stops the walk, leaving tagKeyId null and
							// leading to 0x20040 below.
							if (itemLength > signedAssertion.remaining()) {
								break;
							}
							if (AuthenticatorTagType.TAG_KEYID == itemTag) {
								byte[] keyId = new byte[itemLength];
								signedAssertion.get(keyId);
								tagKeyId = ByteBuffer.wrap(keyId).order(ByteOrder.LITTLE_ENDIAN);
								break;
							} else {
								signedAssertion.position(signedAssertion.position() + itemLength);
							}
						}
					}
					byte[] keyId = null;
					if (tagKeyId != null) {
						keyId = new byte[tagKeyId.capacity()];
						tagKeyId.get(keyId);
					}

					// Prepare the response parameter for the request.
					String base64UrlEncodedAuthenticatorAssertion = BaseEncoding.base64Url().encode(
							authenticatorAssertion);
					RegisterIn registerIn = (RegisterIn) request.getArgs();

					// Keep key-pair
					String callerKeyHash = getCallerKeyHash();
					// The key id is stored as base64url with padding removed; a missing key id
					// rejects the reply with 0x20040.
					if (keyId == null) {
						sendError((short) 1, 0x20040);
						return;
					}
					// A 32-byte key ID encodes to 44 characters with one '=' pad, stored as 43
					// after the pad is removed.
					String base64UrlEncodedKeyId = BaseEncoding.base64Url().encode(keyId).replaceAll("=", "");
					// A failed insert reports 0x20110 and no success response is sent.
					if (!AsmDatabase.insertRecord(request.getAuthenticatorIndex().shortValue(), callerKeyHash,
							registerIn.getAppId(), base64UrlEncodedKeyId, System.currentTimeMillis())) {
						sendError((short) 1, 0x20110);
						return;
					}

					// Send the response.
					RegisterOut registerOut = RegisterOut.newBuilder(base64UrlEncodedAuthenticatorAssertion,
							"UAFV1TLV").build();
					sendResponse((short) 0, registerOut, null, null);
				} else {
					sendError((short) 1, 0x20040);
				}
			} else {
				// A zero response code with no reply data is rejected with the same 0x20040 as a
				// wrong tag.
				sendError((short) 1, 0x20040);
			}
		}
	}
}
