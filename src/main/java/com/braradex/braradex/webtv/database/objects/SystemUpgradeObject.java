/*
 * Holds only the location text of a system upgrade.
 */
package com.braradex.braradex.webtv.database.objects;

public class SystemUpgradeObject {
    public String location;
}
