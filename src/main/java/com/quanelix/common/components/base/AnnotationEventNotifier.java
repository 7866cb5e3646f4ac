package com.quanelix.common.components.base;

/**
 * Callback for annotation actions that need an audit record; all four values are passed as plain
 * strings.
 */
public interface AnnotationEventNotifier {

	/*
	 * Logs the auditable annotation events.
	 * 
	 * @param category - the category of the auditable event.
	 * 
	 * @param operation - the type of operation that occurred on the given annotation.
	 * 
	 * @param target - the annotation having the current operation applied to it.
	 * @param details - details on the operation.
	 */
    void annotationAudit(String category, String operation, String target, String details);

}
