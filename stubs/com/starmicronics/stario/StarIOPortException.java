// Stand-in for the Star Micronics SDK (StarIO, not served): the error a Star printer port reports.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {

    public StarIOPortException(String message) {
        super(message);
    }
}
