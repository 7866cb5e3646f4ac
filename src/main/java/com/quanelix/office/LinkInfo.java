/*
 * A link's url and title with a visited flag; they start null, null and false.
 */
package com.quanelix.office;

final class LinkInfo
{
    String  url;
    String  title;
    boolean visited;

    LinkInfo()
    {
        url = null;
        title = null;
        visited = false;
    }
}
