/*
 * Holds one shared OutputStream in a static field, so any caller can set it, fetch it and later
 * close it.
 */
package fentavel.co.presenter.model;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamSingleton {
    private static OutputStream out;

    public static void setOutputStream(OutputStream out) {
        OutputStreamSingleton.out = out;
    }

    public static OutputStream getOutputStream() {
        return OutputStreamSingleton.out;
    }

    public static void close() throws IOException {
        // With no stream set, close does nothing.
        if(null != OutputStreamSingleton.out) {
            OutputStreamSingleton.out.close();
        }
    }
}
