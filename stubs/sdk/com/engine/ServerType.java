/*
 * Stand-in for the vendor's speech-evaluation SDK (com.engine): where evaluations are scored.
 */
package com.engine;

public enum ServerType {
    CLOUD
}
