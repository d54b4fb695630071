// Stand-in for the OpenInstall attribution SDK (not served by any registry): why no data was found.
package com.fm.openinstall.model;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Error: " + message;
    }
}
