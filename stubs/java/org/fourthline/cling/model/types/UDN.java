// Stand-in for Cling's unique device name.
package org.fourthline.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {
    private final String mIdentifier;

    public UDN(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * Cling also uses the network hardware address; this hashes only the salt.
     */
    public static UDN uniqueSystemIdentifier(String salt) {
        return new UDN(UUID.nameUUIDFromBytes(salt.getBytes(StandardCharsets.UTF_8)).toString());
    }

    public String getIdentifierString() {
        return mIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && mIdentifier.equals(((UDN) o).mIdentifier);
    }

    @Override
    public int hashCode() {
        return mIdentifier.hashCode();
    }

    @Override
    public String toString() {
        return "uuid:" + mIdentifier;
    }
}
