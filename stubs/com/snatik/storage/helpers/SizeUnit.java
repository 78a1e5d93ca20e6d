// Stand-in for the Android storage helper library's SizeUnit: byte multiples.
package com.snatik.storage.helpers;

public enum SizeUnit {
    B(1L), KB(1024L), MB(1024L * 1024), GB(1024L * 1024 * 1024);

    private final long mBytes;

    SizeUnit(long bytes) {
        mBytes = bytes;
    }

    public long inBytes() {
        return mBytes;
    }
}
