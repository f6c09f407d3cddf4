package com.ixvobex.smartphone_key.util;

import java.nio.charset.Charset;

/**
 * Reads the raw advertisement (scan record): a run of structures, each a length byte (type and
 * data), a type byte and the data; a zero length ends the run.
 */
public final class AdvertisementParser {
    private static final int TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final int TYPE_COMPLETE_LOCAL_NAME = 0x09;

    private AdvertisementParser() {
    }

    /**
     * The first local name (complete or shortened) in the record, or null if it has none.
     */
    public static String parseLocalName(byte[] advertisement) {
        if (advertisement == null) {
            return null;
        }
        int index = 0;
        while (index < advertisement.length) {
            int length = HexUtils.toUnsignedInt(advertisement[index]);
            if (length == 0 || index + length >= advertisement.length) {
                break;
            }
            int type = HexUtils.toUnsignedInt(advertisement[index + 1]);
            if (type == TYPE_COMPLETE_LOCAL_NAME || type == TYPE_SHORTENED_LOCAL_NAME) {
                return new String(advertisement, index + 2, length - 1, Charset.forName("UTF-8"));
            }
            index += length + 1;
        }
        return null;
    }
}
