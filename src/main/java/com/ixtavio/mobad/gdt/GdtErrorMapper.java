package com.ixtavio.mobad.gdt;

/**
 * Maps the network's error codes to this library's: no fill (5004) becomes 10100, see AdErrors.
 * Other codes pass through.
 */
final class GdtErrorMapper {

    static int toAdErrorCode(int sdkCode) {
        switch (sdkCode) {
            case 5004:
                return 10100;
            // Passed through unchanged, so AdErrors.getMessage shows such a code as "error <code>"
            // unless it matches a known one.
            default:
                return sdkCode;
        }
    }
}
