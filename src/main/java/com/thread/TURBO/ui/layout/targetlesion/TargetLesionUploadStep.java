package com.thread.TURBO.ui.layout.targetlesion;

import java.io.Serializable;

import org.talberia.backbone.step.Step;

/** Uploads the target lesion photo to the destination of its upload configuration. */
public class TargetLesionUploadStep extends Step {
    private final UploadConfig uploadConfig;

    public TargetLesionUploadStep(String identifier, UploadConfig uploadConfig) {
        super(identifier);
        this.uploadConfig = uploadConfig;
        setStepLayoutClass(UplodLayoutTargetLesion.class);
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    /**
     * Where the photo goes: a presigned URL to PUT it to, or null to have the study server
     * presign one for the file.
     */
    public static class UploadConfig implements Serializable {
        private final String uploadUrl;

        public UploadConfig(String uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }
}
