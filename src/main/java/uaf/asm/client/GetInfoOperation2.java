/*
 * Runs a UAF GetInfo request in two phases. In the REQUEST phase it sends an encoded GetInfo
 * command to the authenticator activity and moves to RESPONSE. When run again with the activity's
 * reply, it parses the little-endian TLV data into AuthenticatorInfo records and returns them in a
 * GetInfoOut. Parsing walks the top-level data for each authenticator-info TLV, then searches that
 * entry's bytes for the index, AAID, metadata, display, assertion scheme, attestation and
 * extension tags. A missing required tag throws from Preconditions; null data or an unexpected
 * response tag yields an error reply.
 */
package uaf.asm.client;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.client.uaf.asm.AsmLibActivity;
import com.zennelor.nexsign.client.uaf.authenticator.tag.AuthenticatorTagType;
import com.zennelor.nexsign.client.uaf.authenticator.tag.command.GetInfoCommand;
import com.zennelor.nexsign.spec.common.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.zennelor.nexsign.spec.uaf.asm.AsmRequest;
import com.zennelor.nexsign.spec.uaf.asm.AuthenticatorInfo;
import com.zennelor.nexsign.spec.uaf.asm.GetInfoOut;
import com.zennelor.nexsign.spec.uaf.common.Version;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class GetInfoOperation2 extends AsmOperation {

	public GetInfoOperation2(AsmRequest request, AsmLibActivity host) {
		super(request, host);
	}

	@Override
	public final String getTag() {
		return "e0";
	}

	@Override
	public final void run() {
		// run() is entered once per phase: first with stage REQUEST to dispatch the command, then
		// again with stage RESPONSE once the activity has replied.
		if (this.stage.equals(Phase.REQUEST)) {
			// 최초 요청인 경우 Authenticator Activity로 실행 요청을 보냄.
			this.startAuthenticatorActivity("GetInfo", GetInfoCommand.newBuilder().encode());
			// If stage were left at REQUEST, the next run() would start the authenticator activity
			// again instead of parsing the reply.
			this.stage = Phase.RESPONSE;
		} else {
			// Authenicator Activity로 부터 응답이 온 경우
			short authResult = this.getResponseCode();
			// A non-zero response code stops parsing and is forwarded as an error together with
			// statusCode.
			if (authResult != 0) {
				this.sendError(authResult, statusCode);
				return;
			}
			// Null data skips parsing and falls through to the generic error reply at the end.
			if (data != null) {
				byte[] inputBytes = data;
				// The reply starts with a 2-byte little-endian tag and a 2-byte length, followed
				// by nested TLVs.
				ByteBuffer inputBuffer = ByteBuffer.wrap(inputBytes).order(ByteOrder.LITTLE_ENDIAN);

				short tag = inputBuffer.getShort();
				// GetInfo response tag; any other tag is reported as an error below
				if (AuthenticatorTagType.TAG_UAFV1_GETINFO_CMD_RESPONSE == tag) {
					// skip length
					inputBuffer.getShort();

					// The status code and API version come from findStoredTlv. Only their presence
					// is enforced here; a missing one throws NullPointerException with the given
					// message.
					ByteBuffer statusCodeTlv = Preconditions.checkNotNull(
														this.findStoredTlv(AuthenticatorTagType.TAG_STATUS_CODE),
														"resultGetInfo() : TAG_STATUS_CODE buffer is NULL");
					statusCodeTlv.getShort();
					Preconditions.checkNotNull(
														this.findStoredTlv(AuthenticatorTagType.TAG_API_VERSION),
														"resultGetInfo() : TAG_API_VERSION buffer is NULL")
														.get();
					List<AuthenticatorInfo> authenticatorInfoList = new ArrayList<AuthenticatorInfo>();

					// A fresh buffer over the full data, moved past the 4-byte header, makes the
					// scan start at the first nested TLV.
					ByteBuffer generalBuffer = ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN );
					
					// skip tag and length
					generalBuffer.getShort();
					generalBuffer.getShort();
					
					// The loop ends when findTlvInBuffer returns null or an empty buffer, or when
					// generalBuffer is exhausted. If no authenticator-info TLV is found, a
					// successful GetInfoOut with an empty list is still sent.
					while (generalBuffer.hasRemaining()) {
						// Looking for Authenticator Info
						Buffer authInfoTlv = AsmOperation.findTlvInBuffer(
								AuthenticatorTagType.TAG_AUTHENTICATOR_INFO, generalBuffer);

						// null일 경우는 Authenticator Info가 없는 경우임
						if ((authInfoTlv == null) || !authInfoTlv.hasRemaining()) {
							break;
						} // end if

						// After the break above this check always passes; it serves only to narrow
						// the value to ByteBuffer.
						ByteBuffer authInfo = (ByteBuffer) Preconditions
								.checkNotNull(authInfoTlv,
										"resultGetInfo() : TAG_AUTHENTICATOR_INFO buffer is NULL");

						// The TLV value is copied out whole, so every later tag lookup searches
						// only this authenticator's bytes.
						byte[] authenticatorInfoBytes = new byte[authInfo
								.capacity()];
						authInfo.get(authenticatorInfoBytes);

						ByteBuffer authenticatorIndexTlv = Preconditions
								.checkNotNull(
										AsmOperation.findTlvInBytes(
												authenticatorInfoBytes,
												AuthenticatorTagType.TAG_AUTHENTICATOR_INDEX),
										"resultGetInfo() : TAG_AUTHENTICATOR_INDEX buffer is NULL");

						// Only the first byte of the index TLV is used as the authenticator index.
						byte authenticatorIndex = authenticatorIndexTlv.get();

						ByteBuffer aaidTlv = Preconditions.checkNotNull(
								AsmOperation.findTlvInBytes(
										authenticatorInfoBytes,
										AuthenticatorTagType.TAG_AAID),
										"resultGetInfo() : TAG_AAID buffer is NULL");

						byte[] aaidBytes = new byte[aaidTlv.capacity()];
						aaidTlv.get(aaidBytes);
						// The AAID bytes are decoded with the platform default charset.
						String aaid = new String(aaidBytes);

						ByteBuffer authenticatorMetadataTlv = Preconditions.checkNotNull(AsmOperation
										.findTlvInBytes(
												authenticatorInfoBytes,
												AuthenticatorTagType.TAG_AUTHENTICATOR_METADATA),
										"resultGetInfo() : TAG_AUTHENTICATOR_METADATA buffer is NULL");
						
						byte[] metadataBytes = new byte[authenticatorMetadataTlv.capacity()];
						authenticatorMetadataTlv.get(metadataBytes);

						// The description is picked by exact AAID match; any AAID not listed gets
						// the generic default string.
						String description = null;
						switch (aaid) {
							case "53D5#1222" :
								description = "Samsung SDS Face(Sensory) Authenticator for Android TEE";
								break;
							case "53D5#1231" :
								description = "Samsung SDS Voice(Sensory) Authenticator for Android TEE";
								break;
							case "53D5#1241" :
								description = "Samsung SDS Face+Voice(Sensory) Authenticator for Android TEE";
								break;
							case "53D5#1250" :
								description = "Samsung SDS Pin Authenticator for Android TEE";
								break;
							case "53D5#1422" :
								description = "Samsung SDS Face(Sensory) Authenticator for Android WBC";
								break;
							case "53D5#1431" :
								description = "Samsung SDS Voice(Sensory) Authenticator for Android WBC";
								break;
							case "53D5#1441" :
								description = "Samsung SDS Face+Voice(Sensory) Authenticator for Android WBC";
								break;
							case "53D5#1450" :
								description = "Samsung SDS Pin Authenticator for Android WBC";
								break;
							case "53D5#1522" :
								description = "Samsung SDS Face(Sensory) Authenticator for Android KeyStore";
								break;
							case "53D5#1531" :
								description = "Samsung SDS Voice(Sensory) Authenticator for Android KeyStore";
								break;
							case "53D5#1541" :
								description = "Samsung SDS Face+Voice(Sensory) Authenticator for Android KeyStore";
								break;
							case "53D5#1550" :
								description = "Samsung SDS Pin Authenticator for Android KeyStore";
								break;
							default :
								description = "TheAuthenticatorofSDS";
						}

						// The metadata is read in order, little-endian: 2 bytes skipped, 1 byte
						// skipped, a 4-byte user verification, then 2-byte key protection, matcher
						// protection, tcDisplay and authentication algorithm. That is 15 bytes in
						// all, so shorter metadata throws BufferUnderflowException.
						ByteBuffer authenticatorMetadata = ByteBuffer.wrap(Preconditions.checkNotNull(metadataBytes, "resultGetInfo() : authenticatorMedaData is NULL"))
														.order(ByteOrder.LITTLE_ENDIAN);
						// Description 은 description 필드에 설정해주기 위해 AAID 로부터 받아 옴

						authenticatorMetadata.getChar(); 				// Skip it

						authenticatorMetadata.get(); 					// Skip it

						Integer userVerification = authenticatorMetadata.getInt();

						char keyProtection = authenticatorMetadata.getChar();
						char matcherProtection = authenticatorMetadata.getChar();

						short tcDisplay = authenticatorMetadata.getShort();
						char authenticationAlgorithm = authenticatorMetadata.getChar();

						List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristicsDescriptorList = null;
						String tcDisplayContentType = null;

						// A non-zero tcDisplay requires a TC display content type. PNG characteristics
						// are optional; without them the descriptor list stays empty rather than
						// null.
						if (tcDisplay != 0) {
							ByteBuffer contentTypeTlv = Preconditions.checkNotNull(
									AsmOperation.findTlvInBytes(authenticatorInfoBytes, AuthenticatorTagType.TAG_TC_DISPLAY_CONTENT_TYPE),
									"resultGetInfo() : TAG_TC_DISPLAY_CONTENT_TYPE buffer is NULL");

							byte[] contentTypeBytes = new byte[contentTypeTlv.capacity()];
							contentTypeTlv.get(contentTypeBytes);
							tcDisplayContentType = new String(contentTypeBytes);

							tcDisplayPngCharacteristicsDescriptorList = new ArrayList<DisplayPngCharacteristicsDescriptor>();

							// optional PNG characteristics of the transaction confirmation display
							ByteBuffer pngCharacteristicsTlv = AsmOperation.findTlvInBytes(authenticatorInfoBytes,
									AuthenticatorTagType.TAG_TC_DISPLAY_PNG_CHARACTERISTICS);
							if (pngCharacteristicsTlv != null) {
								// The PNG characteristics are read from the start of the TLV: a
								// 4-byte width and a 4-byte height, then single bytes for bit
								// depth, color type, compression, filter and interlace, 13 bytes
								// in all.
								long width = pngCharacteristicsTlv.getInt();
								int height = pngCharacteristicsTlv.getInt();
								char bitDepth = (char) pngCharacteristicsTlv.get();

								char colorType = (char) pngCharacteristicsTlv.get();

								char compression = (char) pngCharacteristicsTlv.get();

								char filter = (char) pngCharacteristicsTlv.get();

								char interlace = (char) pngCharacteristicsTlv.get();
								byte[] ob = new byte[pngCharacteristicsTlv.remaining()];
								pngCharacteristicsTlv.get(ob);
								tcDisplayPngCharacteristicsDescriptorList.add(
										DisplayPngCharacteristicsDescriptor.newBuilder(
												(int) width,
												(int) height,
												bitDepth,
												colorType,
												compression,
												filter,
												interlace	).build());
							}
						}

						// Looking for TAG_ASSERTION_SCHEME
						ByteBuffer assertionSchemeTlv = Preconditions.checkNotNull(
								AsmOperation.findTlvInBytes(
										authenticatorInfoBytes,
										AuthenticatorTagType.TAG_ASSERTION_SCHEME),
										"resultGetInfo() : TAG_ASSERTION_SCHEME buffer is NULL");

						// Set AssertionScheme Data
						byte[] assertionSchemeBytes = new byte[assertionSchemeTlv.capacity()];
						assertionSchemeTlv.get(assertionSchemeBytes);
						// Like the AAID, the assertion scheme is the whole TLV value decoded with
						// the default charset.
						String assertionScheme = new String(assertionSchemeBytes);

						// Looking for Attestation Type
						List<Short> attestationTypes = new ArrayList<Short>();


						// A separate buffer over this authenticator's bytes collects each
						// attestation-type TLV in order. Each match adds its first 2 bytes as a
						// short, and the loop stops at the first null or empty match.
						ByteBuffer attestationTypeBuffer = ByteBuffer.wrap(authenticatorInfoBytes).order(
																ByteOrder.LITTLE_ENDIAN);
						while (attestationTypeBuffer.hasRemaining()) {
							Buffer attestationType = AsmOperation.findTlvInBuffer(
									AuthenticatorTagType.TAG_ATTESTATION_TYPE, attestationTypeBuffer);
							if ((attestationType == null)
									|| !attestationType.hasRemaining()) {
								break;
							} // end if
							ByteBuffer attestationTypeShort = (ByteBuffer) Preconditions
									.checkNotNull(
											attestationType,
											"resultGetInfo() : TAG_ATTESTATION_TYPE buffer is NULL");

							// Casting to char and back to short keeps the 16-bit value unchanged.
							char shortIndex = (char) attestationTypeShort
									.getShort();
							short attestationTypeValue = (short) shortIndex;

							attestationTypes.add(attestationTypeValue);
						}

						// The attachment hint is fixed at 1 rather than read from the response.
						int attachmentHint = 1;

						// Looking for supported extension IDs
						List<String> supportedExtensionIDs = new ArrayList<String>();
						// Extension IDs are gathered the same way as attestation types, from a
						// fresh buffer, with each whole TLV value becoming one string.
						ByteBuffer supportedExtensionBuffer = ByteBuffer.wrap(authenticatorInfoBytes).order(ByteOrder.LITTLE_ENDIAN);
						while (supportedExtensionBuffer.hasRemaining()) {
							Buffer extId = AsmOperation.findTlvInBuffer(AuthenticatorTagType.TAG_SUPPORTED_EXTENSION_ID,
									supportedExtensionBuffer);
							if ((extId == null) || !extId.hasRemaining()) {
								break;
							}
							ByteBuffer supportedExtensionIDBuffer = (ByteBuffer) Preconditions.checkNotNull(extId,
									"resultGetInfo() : TAG_ATTESTATION_TYPE buffer is NULL");

							byte[] extensionIdBytes = new byte[supportedExtensionIDBuffer.capacity()];
							supportedExtensionIDBuffer.get(extensionIdBytes);
							supportedExtensionIDs.add(new String(extensionIdBytes));
						} // end while

						// Versions 1.0 and 1.1 are listed for every authenticator, whatever the
						// response contains.
						List<Version> asmVersions = new ArrayList<Version>();

						Version v = Version.newBuilder(1, 0).build();
						asmVersions.add(v);

						Version v2 = Version.newBuilder(1, 1).build();
						asmVersions.add(v2);

						// The AAID is used both as the aaid and as the title, and every entry gets
						// the same fixed icon string.
						authenticatorInfoList.add(AuthenticatorInfo.newBuilder(
														authenticatorIndex,  
														asmVersions, 
														false,
														false,
														aaid, 
														assertionScheme, 
														(short) authenticationAlgorithm, 
														attestationTypes,
														userVerification.intValue(), 
														(short) keyProtection, 
														(short) matcherProtection, 
														attachmentHint, 
														false, 
														false, 
														supportedExtensionIDs, 
														tcDisplay )
										.setTcDisplayContentType( tcDisplayContentType )
										.setTcDisplayPngCharacteristicList( tcDisplayPngCharacteristicsDescriptorList )
										.setTitle( aaid ) // set AAID to title field
										.setDescription( description )
										.setIcon( "data:image/png;base64,iVBORw0KGgoAAA" )
										.build());
					}

					// Status 0 signals success. The return below keeps the trailing error reply
					// from also being sent.
					this.sendResponse((short) 0, GetInfoOut
							.newBuilder(authenticatorInfoList)
							.build(),
							null,
							null);
					return;
				}
			}

			// Reached when data is null or the leading tag is not the GetInfo response tag.
			this.sendError((short) 1,
					131136);
		}
	}
}
