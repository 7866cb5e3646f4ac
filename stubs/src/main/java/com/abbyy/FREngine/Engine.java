/*
 * Stand-in for the loader of the ABBYY FineReader Engine (com.abbyy.FREngine.Engine). The engine is
 * a native library that is not part of this SDK: loading it always fails with EngineException, the
 * failure that the OCR wrapper handles.
 */
package com.abbyy.FREngine;

public class Engine {
    private Engine() {
    }

    /**
     * @param dllFolder folder of the engine's native libraries
     * @param projectId licence key of the engine
     * @throws EngineException always: no engine can be loaded
     */
    public static IEngine GetEngineObject(String dllFolder, String projectId) throws EngineException {
        throw new EngineException("FineReader Engine is not available: no engine can be loaded from " + dllFolder);
    }

    /** Nothing is ever loaded, so there is nothing to release. */
    public static void DeinitializeEngine() {
    }
}
