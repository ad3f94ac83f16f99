// Stand-in for the Facebook Android SDK 3.x Response: the answer's JSON text or an error.
package com.facebook;

public class Response {

    private final String graphObject;
    private final String error;

    Response(String graphObject, String error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + graphObject + ", error: " + error + "}";
    }
}
