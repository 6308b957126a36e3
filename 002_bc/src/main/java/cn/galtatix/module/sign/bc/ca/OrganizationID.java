/*
 * Immutable set of four name parts (country, organization, province, locality), created only
 * through the nested Builder because the constructor is private. The builder starts with fixed
 * country, province and locality defaults and no organization. build copies whatever values the
 * builder holds at that moment.
 */
package cn.galtatix.module.sign.bc.ca;

public class OrganizationID {
    private final String country;
    private final String organization;
    private final String province;
    private final String locality;

    private OrganizationID(String country, String organization, String province, String locality) {
        this.country = country;
        this.organization = organization;
        this.province = province;
        this.locality = locality;
    }

    public String getCountry() {
        return country;
    }

    public String getOrganization() {
        return organization;
    }

    public String getProvince() {
        return province;
    }

    public String getLocality() {
        return locality;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the same builder so calls chain. Nothing is validated, so a null passed
     * to any setter, or an organization never set, reaches the built object as null.
     */
    public static class Builder {
        private String country = "CN";
        private String organization;
        private String province = "Fujian";
        private String locality = "Fuzhou";

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder organization(String organization) {
            this.organization = organization;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder locality(String city) {
            this.locality = city;
            return this;
        }

        public OrganizationID build() {
            return new OrganizationID(country, organization, province, locality);
        }
    }
}
