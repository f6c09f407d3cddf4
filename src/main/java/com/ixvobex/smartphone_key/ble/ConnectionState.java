package com.ixvobex.smartphone_key.ble;

enum ConnectionState {
    NOT_CONNECTED,
    CONNECT,
    CHECK_BYTE,
    AUTHENTICATE,
    OPEN
}
