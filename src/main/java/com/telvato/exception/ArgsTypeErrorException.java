/*
 * Checked exception that only carries a message string.
 */
package com.telvato.exception;

public class ArgsTypeErrorException extends Exception {
    public ArgsTypeErrorException(String message) {
        super(message);
    }
}
