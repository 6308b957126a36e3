/*
 * Pairs an organization's name parts with a private key. Both are set once in the constructor,
 * only read afterwards, and never null-checked.
 */
package cn.galtatix.module.sign.bc.ca;

import java.security.PrivateKey;

public class Publisher {
    private final OrganizationID organizationID;

    private final PrivateKey privateKey;

    public Publisher(OrganizationID organizationID, PrivateKey privateKey) {
        this.organizationID = organizationID;
        this.privateKey = privateKey;
    }

    public OrganizationID getOrganizationID() {
        return organizationID;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
