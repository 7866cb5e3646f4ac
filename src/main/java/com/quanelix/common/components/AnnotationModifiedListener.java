package com.quanelix.common.components;

import Snow.SnowAnn;

/**
 * This is an interface that can be implemented to be notified when a object has changed.
 */

public interface AnnotationModifiedListener
{
    /**
     * This is called when an annotation is modified.
     * 
     * @param annotation the modified annotation
     */
    void annotationModified(SnowAnn annotation);
}
