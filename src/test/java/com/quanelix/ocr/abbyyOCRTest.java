package com.quanelix.ocr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.abbyy.FREngine.EngineException;

import org.junit.jupiter.api.Test;

/**
 * The FineReader engine is not part of this SDK: process reaches the engine loader, which fails,
 * and answers with the wrapper's own failure: an Exception carrying the engine's message, which
 * getErrorMessage keeps.
 */
class abbyyOCRTest {

	@Test
	void processWithoutAnEngineFailsWithTheEngineMessage() {
		abbyyOCR.setLocation("/opt/no-engine");
		Exception e = assertThrows(Exception.class, () -> abbyyOCR.process(new byte[] {1, 2, 3}));
		assertInstanceOf(EngineException.class, e.getCause());
		assertEquals(e.getMessage(), abbyyOCR.getErrorMessage());
		assertTrue(e.getMessage().contains("/opt/no-engine"), e.getMessage());

		Exception f = assertThrows(Exception.class, () -> abbyyOCR.process("page.tif"));
		assertInstanceOf(EngineException.class, f.getCause());
	}
}
