/*
 * Reduces a facet URL to its registrable domain, the public suffix plus the one label before it.
 * It returns null when the URL or host is malformed or the host has no public suffix.
 */
package uaf.asm.client;

import com.google.common.net.InternetDomainName;
import com.zennelor.nexsign.client.uaf.client.common.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class DomainUtils {

    public static String getRegistrableDomain(String facetId) {
        StringBuilder sb;
        URL url;
        try {
            url = new URL(facetId);
        } catch (MalformedURLException e) {
            StringBuilder sb2 = new StringBuilder("The url is malformed.(url=");
            sb2.append(facetId);
            sb2.append(")");
            Log.v("s1", sb2.toString());
            return null;
        }
        facetId = url.getHost();
        boolean isValid = InternetDomainName.isValid(facetId);
        if (!isValid) {
            sb = new StringBuilder("The hostName is malformed.(hostName=");
        } else {
            InternetDomainName from = InternetDomainName.from(facetId);
            if (from.hasPublicSuffix()) {
                InternetDomainName publicSuffix = from.publicSuffix();
                // size counts the labels in front of the suffix. For example, login.example.co.uk
                // has 4 parts and the suffix co.uk has 2, so size is 2 and the result is part 1
                // plus the suffix, example.co.uk.
                int size = from.parts().size() - publicSuffix.parts().size();
                // When the host is itself a public suffix, size is 0 and the suffix alone is
                // returned.
                if (size - 1 < 0) {
                    facetId = publicSuffix.toString();
                } else {
                    facetId = ((String) from.parts().get(size - 1)) + "." + publicSuffix.toString();
                }
                return facetId;
            }
            sb = new StringBuilder("The hostName is not public suffix.(hostName=");
        }
        sb.append(facetId);
        sb.append(")");

        Log.v("s1", sb.toString());
        return null;
    }
}
