/*
 * Stand-in for the ABBYY FineReader Engine's exception (com.abbyy.FREngine.EngineException), thrown
 * by the Engine stand-in when the engine cannot be loaded.
 */
package com.abbyy.FREngine;

public class EngineException extends Exception {
    public EngineException(String message) {
        super(message);
    }
}
