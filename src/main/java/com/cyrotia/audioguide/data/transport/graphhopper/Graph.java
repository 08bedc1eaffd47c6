package com.cyrotia.audioguide.data.transport.graphhopper;

import java.util.List;

/**
 * A routing server's reply: the paths found, or an error code.
 */
public class Graph {

    private String code;
    private List<Path> paths;

    public String getCode() {
        return code;
    }

    public List<Path> getPaths() {
        return paths;
    }
}
