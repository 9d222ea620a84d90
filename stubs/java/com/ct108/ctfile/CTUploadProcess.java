// Stand-in for the CT cloud file storage SDK (CTCloudFds): the upload progress callback.
package com.ct108.ctfile;

public interface CTUploadProcess {
    void onUploading(String fileGuid, int progress, int processed);

    void onSuccessed(String fileGuid);

    void onFailed(String fileGuid, String error);
}
