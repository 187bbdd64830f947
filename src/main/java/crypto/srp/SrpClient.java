package crypto.srp;

import seal.ByteUtils;
import seal.protocol.CipherMessage;
import seal.protocol.EmptyMessage;
import seal.protocol.MultiCipherMessage;
import seal.protocol.SealFileReader;
import seal.protocol.SealMessage;
import seal.protocol.TextMessage;

import srp.DefaultSrpGroup;
import srp.SrpBase;
import srp.SrpGroup;

import exceptions.FileReadException;
import exceptions.InvalidMessageException;
import exceptions.InvalidSealIdException;
import exceptions.MessageDecodingException;
import exceptions.MissingCipherException;
import exceptions.ProtocolViolationException;

import errors.IllegalParameterException;
import unchecked.ProtocolStateException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Client side of the exchange. The session holds all per-exchange state and is set to null once a
 * response has been processed.
 */
public class SrpClient extends SrpBase {
    public SealMessage session;
    public final static Logger LOGGER = Logger.getLogger(SrpClient.class.getName());

    /**
     * Message protocol mode clients
     */
    public enum SealMode {
        /**
         * Only perform handshakes.
         */
        HANDSHAKE_MODE,
        /**
         * Handshakes with client information exchange can be performed.
         */
        EXCHANGE_MODE;
    }

    /**
     * Generate client-side communication and encryption cryptography ephemeral private key.
     *
     * @param sealFileName filename of the seal file
     * @param serverId     server id
     */
    public SrpClient(String sealFileName, String serverId, SealMode sealMode)
            throws InvalidSealIdException, InvalidMessageException, FileReadException {
        this(sealFileName, serverId, new DefaultSrpGroup(), sealMode);
    }

    /**
     * Generate client-side communication and encryption cryptography ephemeral private key.
     *
     * @param sealFileName filename of the seal file
     * @param serverId     server id
     * @throws IllegalParameterException if serverId is null.
     */
    public SrpClient(String sealFileName, String serverId, SrpGroup group, SealMode sealMode)
            throws InvalidSealIdException, InvalidMessageException, FileReadException {
        super(group);
        // Only a TextMessage session supports the exchange methods; each of them checks this with
        // instanceof.
        this.session = (sealMode == SealMode.HANDSHAKE_MODE) ? new EmptyMessage() : new TextMessage();
        this.session.setProtocol(new SealFileReader(sealFileName));
        if (serverId != null) {
            this.session.setTextData(serverId);
        } else {
            throw new IllegalParameterException("serverId is null.");
        }
        // valueA must be set first: computeClientPublicKey and computeServerPublicKey both read
        // it.
        this.session.setValueA(randomBigInteger(160));
        this.session.setRawData(computeClientPublicKey());
        BigInteger valueC = computeServerPublicKey(serverId);
        this.session.setValueC(valueC);
    }

    /**
     * Create exchange message.
     *
     * @return MultiCipherMessage
     * @throws ProtocolStateException if made with SealMode.HANDSHAKE_MODE or no client info was set.
     */
    public MultiCipherMessage makeExchangeMessage() {
        if (!(this.session instanceof TextMessage)) {
            throw new ProtocolStateException("make SealForClient with SealMode.EXCHANGE_MODE");
        }
        TextMessage tSession = (TextMessage) this.session;
        if (tSession.getText() == null) {
            throw new ProtocolStateException("clientInfo is null.");
        }
        // valueB = C xor nonce. The nonce itself goes into no message field; only valueB does.
        final BigInteger nonce = randomBigInteger(256);
        tSession.setValueB(this.xorWithRandom(nonce));

        byte[] cipherInfo = hashPair(nonce.toByteArray(), tSession.getText());
        MultiCipherMessage message = new MultiCipherMessage();
        message.setCipherInfo(cipherInfo);
        message.setCipher1(tSession.getRawData());
        message.setCipher2(tSession.getValueB());
        // Elements come from setFeatures(), so that call must precede this one to have any effect.
        message.setCipherInfos(tSession.getElements());
        return message;
    }

    /**
     * Extract the responder Id and client info from the handshake reply received from the responder.
     *
     * @param exchangeResponseMessage responder (server) handshake response
     * @return client info reply
     * @throws IllegalParameterException if exchangeResponseMessage is null.
     * @throws ProtocolStateException    if make with SealMode.HANDSHAKE_MODE.
     */
    public String processExchangeResponse(CipherMessage exchangeResponseMessage) throws MessageDecodingException, ProtocolViolationException, MissingCipherException {
        if (!(this.session instanceof TextMessage)) {
            throw new ProtocolStateException("make SealForClient with SealMode.EXCHANGE_MODE");
        }

        TextMessage tSession = (TextMessage) this.session;
        if (exchangeResponseMessage == null) {
            throw new IllegalParameterException("exchangeResponseMessage is null.");
        }
        // Only version 2 is accepted.
        if (exchangeResponseMessage.getCode() != 2) {
            throw new ProtocolViolationException("message version=" + (int) exchangeResponseMessage.getCode() + " (expected=2)");
        }

        BigInteger cipher3 = exchangeResponseMessage.getCipherValue();
        byte[] cipherInfo = exchangeResponseMessage.getPayload();
        // Both parts missing gives MissingCipherException; exactly one missing gives
        // MessageDecodingException, so callers can tell the cases apart.
        if (cipher3 == null && cipherInfo == null) {
            throw new MissingCipherException("exchangeResponseMessage does not contain cipher3 and cipherInfo.");
        } else if (cipher3 == null || cipherInfo == null) {
            throw new MessageDecodingException("exchangeResponseMessage does not contain cipher3 or ciperInfo.");
        }

        // makeExchangeMessage() must have run first, since it is the only place that sets valueB.
        if (tSession.getValueB() == null) {
            throw new ProtocolViolationException("makeExchangeRequest() must be called.");
        }

        // valueS = cipher3 ^ a mod N.
        BigInteger valueS = modPowExponent(cipher3);
        // Concatenation order: textData, rawData, B, cipher3, C, S. Changing the order changes the
        // derived bytes, and the prefix check then fails.
        byte[] nonce = hashWith(concatAll(new byte[][]{tSession.getTextData(), tSession.getRawData(), tSession.getValueB().toByteArray(),
                cipher3.toByteArray(), tSession.getValueC().toByteArray(), valueS.toByteArray()}), cipherInfo);

        // The decoded data must begin with the server id
        if (!startsWithPrefix(nonce, tSession.getTextData())) {
            throw new ProtocolViolationException("serverId is different.");
        }

        // Afterwards every exchange method fails its instanceof check with ProtocolStateException.
        // tSession still holds the message, so the slice below still works.
        this.clearSession();
        // Example: a 5-byte server id in a 20-byte result leaves bytes 5 to 19 (15 bytes) as the
        // body.
        return ByteUtils.decodeBody(Arrays.copyOfRange(nonce, tSession.getTextData().length, nonce.length));
    }

    /**
     * Hashes the server id into the group and raises it to the client's secret value (mod N).
     *
     * @param serverId server id
     * @return the result as a non-negative value
     */
    public final BigInteger computeServerPublicKey(String serverId) throws InvalidSealIdException, InvalidMessageException, FileReadException {
        BigInteger bServer = this.session.getProtocol().hashIdentity(serverId);
        BigInteger valueX = bServer.modPow(this.session.getValueA(), this.session.getProtocol().getModulus());
        // Signum 1 forces a non-negative result even if the bytes carry a set high bit. For
        // example, 255 is held as {0x00, 0xFF}.
        return new BigInteger(1, ByteUtils.toUnsignedBytes(valueX.toByteArray()));
    }

    /**
     * XOR operation on the stored value C and the random value.
     *
     * @param nonceBigInteger random value (N)
     * @return value C ^ N
     */
    public final BigInteger xorWithRandom(BigInteger nonceBigInteger) {
        return this.session.getValueC().xor(nonceBigInteger);
    }

    /**
     * Set the elements sent with the exchange message.
     *
     * @param elements elements to send; null is ignored
     * @throws ProtocolStateException if the handshake was already finished
     */
    public void setFeatures(String[] elements) {
        // A null argument returns before the finished check, so null is ignored even after the
        // handshake.
        if (elements == null) {
            return;
        }
        if (super.isFinished()) {
            throw new ProtocolStateException("handshake was already finished");
        }
        this.session.setElements(elements);
    }

    /**
     * base ^ a ( mod N ), where a is the client's random secret value.
     *
     * @return modPowBase ^ a
     */
    public final BigInteger modPowExponent(BigInteger modPowBase) {
        return modPowBase.modPow(this.session.getValueA(), this.session.getProtocol().getModulus());
    }

    /**
     * Set client information.
     *
     * @param clientInfo client information
     * @throws IllegalParameterException clientInfo is null or clientInfo.length() is 0.
     */
    public void setClientInfo(String clientInfo) {
        if (clientInfo == null) {
            throw new IllegalParameterException("clientInfo is null.");
        }
        // Null and empty are checked before the mode, so an empty string in HANDSHAKE_MODE reports
        // the length error.
        if (clientInfo.length() == 0) {
            throw new IllegalParameterException("clientInfo.length() is 0.");
        }

        if (!(this.session instanceof TextMessage)) {
            throw new ProtocolStateException("make SealForClient with SealMode.EXCHANGE_MODE");
        }
        TextMessage textMessage = (TextMessage) this.session;
        textMessage.setText(clientInfo);
    }

    /**
     * An empty responderId always matches. A decipher array shorter than the prefix never does.
     */
    public final boolean startsWithPrefix(final byte[] decipher, final byte[] responderId) {
        if (decipher.length < responderId.length) {
            return false;
        }
        for (int i = 0; i < responderId.length; i++) {
            if (responderId[i] != decipher[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Client-side handshake value.
     *
     * @return g ^ a ( mod N ), where a is the client's random secret value
     */
    public final byte[] computeClientPublicKey() {
        // g ^ a mod N in two's-complement form, so it may start with a zero sign byte.
        return this.session.getProtocol().getGenerator().modPow(this.session.getValueA(), this.session.getProtocol().getModulus()).toByteArray();
    }

    /**
     * Clear session.
     */
    public final void clearSession() {
        this.session = null;
    }
}
