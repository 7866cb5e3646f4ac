package com.quanelix.office;

/**
 * The contextual forms of one Arabic letter (or lam-alef ligature): the isolated form used as is,
 * and the final, medial and initial presentation forms; 0 where the letter has no such form.
 */
class GlyphCache
{
    int isolated;
    int finalForm;
    int medialForm;
    int initialForm;

    /**
     * The forms are stored as given. A caller needs to test for 0 before drawing a form the letter
     * lacks.
     */
    GlyphCache(int isolated, int finalForm, int medialForm, int initialForm)
    {
        this.isolated = isolated;
        this.finalForm = finalForm;
        this.medialForm = medialForm;
        this.initialForm = initialForm;
    }
}
