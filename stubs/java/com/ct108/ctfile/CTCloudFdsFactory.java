// Stand-in for the CT cloud file storage SDK (CTCloudFds): hands out the storage client.
package com.ct108.ctfile;

public class CTCloudFdsFactory {
    private static CTCloudFds instance = new CTCloudFds();

    public static CTCloudFds getCTCloudFdsInstance() {
        return instance;
    }
}
