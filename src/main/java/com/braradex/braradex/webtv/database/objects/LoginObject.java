/*
 * Plain holder of a login answer: the company's id and name and the current and new encryption
 * keys.
 */
package com.braradex.braradex.webtv.database.objects;

public class LoginObject {
    public int id;
    public String company_name;
    public String new_encryption_key;
    public String encryption_key;
    public int company_id;
}
