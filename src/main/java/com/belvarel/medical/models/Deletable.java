package com.belvarel.medical.models;

/**
 * A stored entry that can be deleted on the server by its id.
 */
public interface Deletable {
    String getId();
}
