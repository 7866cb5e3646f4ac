package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.render.DocxPageRenderInfo;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

/**
 * This is class that is like a normal text word, but it generate its characters
 * based on fieldCode.
 */
public class FieldWord extends Word
{
    private String fieldCode;

    // This list will hold the characters(text) that will show
    // up, based on the fieldCode.
    private ArrayList<TextCharacter> fieldCharacters;

    /**
     * Constructor building insile, executes the field code and coverts it to
     * the given text.
     * 
     * @param fieldCode
     *            string code instructing what should be dislayed, for example
     *            'NUMPAGES'
     */
    public FieldWord(String fieldCode)
    {
        this.fieldCode = fieldCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(OfficePageRenderInfo info) throws InterruptedException
    {

        // Characters are built lazily on the first draw, because the page count is known only from
        // render info, and they are then cached.
        if (fieldCharacters == null)
        {
            buildCharacters(info);
        }
        for (Character textCharacter : fieldCharacters)
        {
            textCharacter.draw(info);
        }
    }

    @Override
    public void addCharacter(Character character)
    {
        calcNewHeight(character);

        // Some fonts lat minus does not extend to full character size
        // that in some cases (9) details of the glyph might get clipped.
        float additionalWidth = 0;
        // A '9' gets an extra 20% of its height in width, so a character 10 high adds 2.
        if ('9' == character.getChar())
        {
            additionalWidth += character.getHeight() * .20f;
        }

        this.setWidth(this.getWidth() + character.getWidth() + additionalWidth);

        this.getCharacters().add(character);
    }

    /**
     * Builds a text character letter. The new TextCharacter will have same
     * properties as the template character, as an intendedCharacter is in this
     * word.
     * 
     * @param info
     *            - metadata
     * @throws InterruptedException
     *             - if process is interrupted
     */
    private void buildCharacters(OfficePageRenderInfo info)
            throws InterruptedException
    {
        // Get fieldCode data to be shown in form of characters
        final char[] chars;
        switch (fieldCode)
        {
        case "NUMPAGES":
            // The cast requires DOCX render info; other render info throws ClassCastException.
            final int pages = ((DocxPageRenderInfo) info).getPageCount();
            chars = String.valueOf(pages).toCharArray();
            break;

        // TODO add more codes.

        default:
            // An unknown code produces no characters, so nothing is drawn.
            chars = new char[0];
            break;
        }

        // This requires at least one character to have been added, or get(0) throws.
        OfficeFont font = getCharacters().get(0).font;
        Color color = getCharacters().get(0).color;

        fieldCharacters = new ArrayList<TextCharacter>();
        float measuredFieldWidth = 0f;
        for (char character : chars)
        {
            TextCharacter textCharacter = new TextCharacter(character,
                    new Point(), font, color);
            measuredFieldWidth += textCharacter.width;
            fieldCharacters.add(textCharacter);
        }
        // Relocate the characters verically clipped to the left side of
        // its right border.
        Point positionWalker = new Point(pos.getX() + width
                - measuredFieldWidth, pos.getY());
        for (TextCharacter textCharacter : fieldCharacters)
        {
            // The same Point instance is passed to each character and then moved. Each character
            // keeps a distinct position only if setPosition stores a copy.
            textCharacter.setPosition(positionWalker);
            positionWalker.moveRight(textCharacter.width);
        }
    }
}
