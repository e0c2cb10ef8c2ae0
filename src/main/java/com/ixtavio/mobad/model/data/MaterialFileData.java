package com.ixtavio.mobad.model.data;

/**
 * A material file already downloaded to local storage.
 */
public class MaterialFileData {
    /**
     * A local file path, fixed at construction.
     */
    private final String path;

    public MaterialFileData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
