/*
 * Base for assertion extensions that splits an extension's value into its child TLVs and indexes
 * them by tag, keeping the raw value alongside. decodeComposite must run first. It calls the
 * subclass validate(), then fills the map that getTlv, getTlvList, hasTlv and getTlvMap read; that
 * map stays null until then.
 */
package com.zennelor.nexsign.spec.uaf.v1tlv.ext;

import com.google.common.base.Preconditions;
import com.zennelor.nexsign.spec.uaf.util.Tlv;
import com.zennelor.nexsign.spec.uaf.v1tlv.Extension;
import com.zennelor.nexsign.spec.uaf.v1tlv.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AssertionExt implements Tag {
    /**
     * Maps each tag to every child TLV carrying it, in the order the children appear in the value.
     */
    private Map<Short, List<Tlv>> tlvMap;
    private byte[] originalEncoded;

    public void decodeComposite(Extension extension) {
        ByteBuffer buffer = ByteBuffer.wrap(extension.getExtensionData().getValue()).order(ByteOrder.LITTLE_ENDIAN);
        // buffer.array() is the very array wrapped above, so this keeps the extension value itself
        // rather than a copy.
        originalEncoded = buffer.array();
        // Runs before any parsing, so a subclass can reject a null or empty value before the map
        // is built.
        validate();

        short tlvSize = extension.getExtensionData().getLength();
        int position = buffer.position();
        tlvMap = new HashMap<>();

        // each tag can be repeated
        while (buffer.hasRemaining() && position < tlvSize) {
            Tlv childTlv = Tlv.newTlv(Arrays.copyOfRange(buffer.array(), position, tlvSize));
            // Skips the 2-byte tag and 2-byte length header plus the value, so a child of length 2
            // moves position on by 6. The buffer's own position never moves, so the loop ends on
            // this counter reaching tlvSize; hasRemaining only stops it for an empty value.
            position += childTlv.getLength() + 4;
            short type = childTlv.getTag();

            if (!tlvMap.containsKey(type))
                tlvMap.put(type, new ArrayList<Tlv>());
            tlvMap.get(type).add(childTlv);
        }
    }

    public byte[] getOriginalEncoded() { return originalEncoded; }

    public Tlv getTlv(short tag) {
        List<Tlv> list = tlvMap.get(tag);
        // Throws IllegalStateException when the tag is absent. For a repeated tag only the first
        // occurrence is returned.
        Preconditions.checkState(list != null, "tlvMap is EMPTY about v1tlv= ", tag);
        return list.get(0);
    }

    public List<Tlv> getTlvList(short tag) {
        // Returns null, not an empty list, when the tag is absent.
        return tlvMap.get(tag);
    }

    public Map getTlvMap() {
        return tlvMap;
    }

    public boolean hasTlv(short tag) {
        return tlvMap.containsKey(tag);
    }
}
