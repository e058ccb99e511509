package com.braradex.braradex.webtv.models;

/**
 * A company the user can log in to, with the key the server issued for it.
 */
public class Company {
    private final int id;
    private final String companyName;
    private final String newEncryptionKey;

    public Company(int id, String companyName, String newEncryptionKey) {
        this.id = id;
        this.companyName = companyName;
        this.newEncryptionKey = newEncryptionKey;
    }

    public int getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNewEncryptionKey() {
        return newEncryptionKey;
    }
}
