package com.quanelix.pdf;

import java.io.Serializable;

class GlyphState implements Serializable
{
	/**
	 * -1 until resolveNamedObject stores here the object number this state was found under.
	 */
	int tag;
	int flags;
	byte[] data;
	int offset;
	int size;
	int count;
	boolean dirty;
	/**
	 * For an object read from the file, its file offset; getObject treats 0 or less there as no
	 * object.
	 */
	int id;
	int other;
	// true when data holds the object (an object stream or an in-memory dictionary); id and other
	// are then its start and length in data rather than a file offset
	boolean alloc;

	GlyphState next()
	{
		return (null);
	}

	GlyphState()
	{
		tag = -1;
		flags = 0;
		data = null;
		offset = 0;
		size = 0;
		count = 0;
		dirty = false;
		id = 0;
		other = 0;
	}

	GlyphState(int theID)
	{
		tag = -1;
		data = null;
		id = theID;
		other = 0;
	}

	GlyphState(GlyphState rhs)
	{
		tag = -1;
		flags = rhs.flags;
		data = rhs.data;
		offset = rhs.offset;
		dirty = rhs.dirty;
		id = rhs.id;
		other = rhs.other;
		alloc = rhs.alloc;
	}
}
