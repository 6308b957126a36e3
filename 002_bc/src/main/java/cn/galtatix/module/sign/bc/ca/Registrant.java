/*
 * Pairs an organization's name parts with a public key, set once in the constructor, only read
 * through getters, and never null-checked.
 */
package cn.galtatix.module.sign.bc.ca;

import java.security.PublicKey;

public class Registrant {
    private OrganizationID organizationID;
    private PublicKey publicKey;

    public Registrant(OrganizationID organizationID, PublicKey publicKey) {
        this.organizationID = organizationID;
        this.publicKey = publicKey;
    }

    public OrganizationID getOrganizationID() {
        return organizationID;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
}
