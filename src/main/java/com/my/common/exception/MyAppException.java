/*
 * A checked exception that carries only a message, used for app errors such as a failed login.
 */
package com.my.common.exception;

public class MyAppException extends Exception {

    public MyAppException(String message) {
        super(message);
    }
}
