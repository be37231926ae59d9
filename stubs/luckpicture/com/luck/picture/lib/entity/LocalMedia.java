// Stand-in for LuckSiege PictureSelector 2.x (com.luck.picture.lib.entity.LocalMedia).
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String realPath;

    public LocalMedia(String realPath) {
        this.realPath = realPath;
    }

    public String getRealPath() {
        return realPath;
    }

    /** The stand-in never hands out an untouched original, so this mirrors the real path. */
    public String getOriginalPath() {
        return realPath;
    }

    /**
     * Always false, unlike the library, which reports the original-image choice.
     */
    public boolean isOriginal() {
        return false;
    }
}
