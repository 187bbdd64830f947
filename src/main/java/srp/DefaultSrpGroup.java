package srp;

import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;

/**
 * The 2048-bit group of RFC 5054, appendix A.
 */
public class DefaultSrpGroup extends SrpGroup {
    public DefaultSrpGroup() {
        // Both the modulus and the generator come from Bouncy Castle's 2048-bit group constant.
        super(SRP6StandardGroups.rfc5054_2048.getN(), SRP6StandardGroups.rfc5054_2048.getG());
    }
}
