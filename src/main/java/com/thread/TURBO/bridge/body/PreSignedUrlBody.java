package com.thread.TURBO.bridge.body;

import java.util.List;

/**
 * Asks for (and returns) presigned upload URLs for captured images: the request names the image
 * files, the reply adds one URL per file.
 */
public class PreSignedUrlBody {
    public List<String> imageFileNames;
    public List<PreSignedUrl> preSignedUrls;

    /** Where to PUT one file. */
    public static class PreSignedUrl {
        public String fileName;
        public String url;
    }
}
