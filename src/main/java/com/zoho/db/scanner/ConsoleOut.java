/*
 * Prints text through its own stream opened on the standard output file descriptor, so any
 * reassignment of System.out does not affect it.
 */
package com.zoho.db.scanner;

import java.io.BufferedOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class ConsoleOut {

    public static final PrintStream OUT;

    static {
        FileOutputStream fdOut = new FileOutputStream(FileDescriptor.out);
        // The stream buffers 128 bytes and auto-flushes, so a print without a newline can stay
        // buffered until a later flush.
        OUT = new PrintStream(new BufferedOutputStream(fdOut, 128), true);
    }

    public static void print(String content) {
        OUT.print(content);
    }

    public static void println(String content) {
        OUT.println(content);
    }

}
