/*
 * Interprets a PDF PostScript calculator function. The constructor copies the function's bytes and
 * finds the body between the outer braces. execute pushes the input operands as numbers, then
 * reads tokens with readToken and hands each to executeToken, which picks a stack operation from
 * the token's first characters. Values live on a fixed array of PSObject entries, and results
 * remain on that stack after execute returns. Conditionals run in a single pass: beginProc,
 * endProc and the if/ifelse handlers move the state field between running and skipping, and nested
 * braces save their state in savedStates.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;
import java.util.Locale;

class PdfFunction
{
	/**
	 * Private copy of the function bytes, one byte longer than the copied slice so that a 0
	 * follows the last copied byte.
	 */
	byte[] data = null;
	/**
	 * After construction, the index of the last '}' in data; the tokenizer helpers receive it as
	 * their scan bound.
	 */
	int end;
	/**
	 * Read position of the tokenizer; reset moves it back to start before each run.
	 */
	int pos;
	/**
	 * Index just past the first '{', where every execution begins reading tokens.
	 */
	int start;
	double lastValue;
	double tempValue;
	double tempResult;
	/**
	 * Text of the current token, set by execute and consumed by executeToken.
	 */
	String token = null;
	/**
	 * Operand stack holding at most maxStackDepth entries; pop clears each slot it vacates.
	 */
	PSObject[] stack = null;
	int stackSize;
	
	/**
	 * Stack of states saved when a nested brace opens. An entry of -1 marks a brace opened while
	 * the enclosing code was being skipped.
	 */
	int[] savedStates;
	int savedCapacity;
	int savedTop;
	int maxStackDepth;
	/**
	 * Conditional state: 0 runs normally, 1 runs inside a taken branch, 2 skips tokens, 3 follows
	 * a branch that ran and 4 follows one that was skipped; most operators act only in 0 or 1.
	 */
	int state;
	/**
	 * Number of '{' tokens currently open.
	 */
	int nestingDepth;
	
	public PdfFunction(byte[] pData, int length, int object)
	{
		savedCapacity = 10;
		savedStates = new int[savedCapacity];
		// Pre-fills every slot with -1, the same marker used for braces opened while skipping.
		for(int i = 0; i < 10; i++)
			savedStates[i] = -1;
		savedTop = 0;
		this.maxStackDepth = 500;
		stack = new PSObject[maxStackDepth];
		stackSize = 0;
		state = 0;
		nestingDepth = 0;
		
		
		// Copies length bytes starting at offset object in pData, then writes a trailing 0.
		data = new byte[length + 1];
		
		end = length;
		pos = object;
		J2C.arraycopy(pData, object, data, 0, length);
		data[length] = 0;
		
		// Finds the first '{'; start becomes the index after it, or length if there is none. For
		// "{ 1 add }" that gives start 1.
		int i = 0;
		while (i < end)
		{
			if(data[i] == '{')
			{
				i++;
				break;
			}
			
			i++;
		}
		
		start = i;
		// Walks end back from the last copied byte to the last '}', stopping early once end is no
		// greater than pos; for "{ 1 add }" end stays at 8.
		end--;
		
		while((end > pos) && (data[end] != '}'))
			end--;
	}
	
	/**
	 * Builds an independent copy. savedStates is cloned, data receives the first end bytes, and
	 * each non-null stack slot becomes a new PSObject carrying the same field values, so the two
	 * instances share no stack entries.
	 */
	public PdfFunction(PdfFunction source)
	{
		end = source.end;
		pos = source.pos;
		start = source.start;
		lastValue = source.lastValue;
		tempValue = source.tempValue;
		tempResult = source.tempResult;
		token = (source.token == null) ? null : new String(source.token);
		stackSize = source.stackSize;
		maxStackDepth = source.maxStackDepth;
		state = source.state;
		nestingDepth = source.nestingDepth;
		savedCapacity = source.savedCapacity;
		savedTop = source.savedTop;
		savedStates = source.savedStates.clone();
		
		if (source.data != null)
		{
			data = J2C.newByteArray(end);
			for (int i = 0; i < end; i++)
			{
				data[i] = source.data[i];
			}
		}
		
		if (source.stack != null)
		{
			stack = new PSObject[maxStackDepth];
			for (int i = 0; i < maxStackDepth; i++)
			{
				if (source.stack[i] == null)
				{
					stack[i] = null;
				}
				else
				{
					stack[i] = new PSObject();
					stack[i].doubleValue = source.stack[i].doubleValue;
					stack[i].intValue = source.stack[i].intValue;
					stack[i].boolValue = source.stack[i].boolValue;
					stack[i].flag = source.stack[i].flag;
					stack[i].type = source.stack[i].type;
					stack[i].extra = source.stack[i].extra;
					stack[i].kind = source.stack[i].kind;
				}
			}
		}
	}



	/**
	 * Returns the next token at pos and advances pos past it, or returns null when skipWhitespace
	 * reports the end with a negative index. A delimiter becomes a one-character token; any other
	 * token runs up to the next delimiter.
	 */
	String readToken()
	{
		int first = 0;
		int tokenStart = 0;
		
		//Skip whitespace
		pos = PDFCommon.skipWhitespace(data, end, pos);
		
		// Are we at the end of the buffer?
		first = pos;
		if(first < 0)
			return null;
		
		//Are we at a delimiter?
		if (PDFCommon.isDelimiter(data[pos]))
		{
			// pos++ consumes the delimiter so that the next call starts after it.
			return new String(data, pos++, 1);
		}
		
		
		//Find the next delimiter
		first = pos;
		first = PDFCommon.findNextDelimiter(data, end, first);
		// No further delimiter, so the token runs to end and pos is left at end.
		if (first < 0)
		{
			//This was the last token
			tokenStart = pos;
			first = end;
			pos = first;
			return new String(data, tokenStart, first - tokenStart); 
		}
		
		tokenStart = pos;
		pos = first;
		first -= tokenStart;
		
		return new String(data, tokenStart, first); 
	}

	
	/**
	 * Once maxStackDepth entries are held, the object is dropped silently rather than raising an
	 * error.
	 */
	void push(PSObject ps)
	{
		if (stackSize >= maxStackDepth)
			return;
		
		stack[stackSize] = ps;
		stackSize++;
	}
	
	/**
	 * Returns the top entry without removing it, or null on an empty stack.
	 */
	PSObject peek()
	{
		if (stackSize == 0)
			return null;
		else
			return stack[stackSize - 1];
	}
	
	/**
	 * Removes and returns the top entry, clearing its slot; returns null when the stack is empty.
	 */
	PSObject pop()
	{
		if (stackSize == 0)
			return null;
		
		PSObject ret = peek();
		
		stack[stackSize - 1] = null;
		stackSize--;
		
		return ret;
	}
	
	/**
	 * Replaces the top value only when it is negative; a non-negative value stays as the same
	 * object.
	 */
	void abs()
	{
		PSDouble elem = null;
		
		if ((state == 0) || (state == 1))
		{
			elem = (PSDouble)peek();
			if (elem.getDoubleValue() < 0)
			{
				elem = (PSDouble)pop();
				push(new PSDouble(-1.0 * elem.getDoubleValue()));
				J2C.pdfFree(elem);
			}
		}
	}
	
	/**
	 * Pops the top value, then the one beneath it, and pushes their sum.
	 */
	void add()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double result;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			result = i2.getDoubleValue() + i1.getDoubleValue();
			push(new PSDouble(result));
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
		}
	}
	
	void atan()
	{
		
	}
	
	void bitShift()
	{
		
	}
	
	void ceiling()
	{
		
	}
	
	void cos()
	{
		
	}
	
	void cvi()
	{
		
	}
	
	void cvr()
	{
		
	}
	
	/**
	 * The top value is the divisor: for "6 3 div" the first pop yields 3 and the second yields 6,
	 * and 6 / 3 = 2 is pushed. A zero divisor gives an infinite or NaN result under double
	 * arithmetic.
	 */
	void div()
	{
		PSDouble num = null;
		PSDouble den = null;
		double result;
		
		if ((state == 0) || (state == 1))
		{
			num = (PSDouble)pop();
			den = (PSDouble)pop();
			
			result = den.getDoubleValue() / num.getDoubleValue();
			
			push(new PSDouble(result));
			
			J2C.pdfFree(num);
			J2C.pdfFree(den);
		}
	}
	
	/**
	 * Raises the second value to the power of the top one, so "2 3 exp" pushes 8.
	 */
	void exp()
	{
		if ((state != 0) && (state != 1))
			return;
		PSDouble en = (PSDouble)pop();
		PSDouble base = (PSDouble)pop();
		
		double exponent = Math.pow(base.getDoubleValue(), en.getDoubleValue());
		
		push(new PSDouble(exponent));
	}
	
	void floor()
	{
		if ((state != 0) && (state != 1))
			return;
		PSDouble num = (PSDouble)pop();
		// Math.floor rounds toward negative infinity, so -1.5 becomes -2.
		double result = Math.floor(num.getDoubleValue());
		
		push(new PSDouble(result));
	}
	
	void endIf() {}
	
	/**
	 * Natural logarithm: zero gives negative infinity and a negative input gives NaN, as Math.log
	 * defines.
	 */
	void ln()
	{
		PSDouble num = (PSDouble)pop();
		
		double result = Math.log(num.getDoubleValue());
		push(new PSDouble(result));
	}
	
	/**
	 * Base-10 logarithm computed by Math.log10.
	 */
	void log()
	{
		PSDouble num = (PSDouble)pop();
		
		double result = Math.log10(num.getDoubleValue());
		push(new PSDouble(result));
	}
	
	void mod()
	{
		
	}
	
	/**
	 * Pushes the product of the top two values.
	 */
	void mul()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			push(new PSDouble(i1.getDoubleValue() * i2.getDoubleValue()));
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}
	}
	
	/**
	 * Pushes the popped value multiplied by -1.
	 */
	void neg()
	{
		PSDouble ps = null;
		
		if ((state == 0) || (state == 1))
		{
			ps = (PSDouble)pop();
			
			push(new PSDouble(ps.getDoubleValue() * -1));
			
			J2C.pdfFree(ps);
		}
	}
	
	void round()
	{
		if ((state != 0) && (state != 1))
			return;
		PSDouble num = (PSDouble)pop();
		
		// Math.round returns a long rounded half up, so 2.5 gives 3 and -2.5 gives -2; the long is
		// widened back to a double.
		push(new PSDouble(Math.round(num.getDoubleValue())));
		
		J2C.pdfFree(num);
		num = null;
	}
	
	void sin()
	{
		
	}
	
	void sqrt()
	{
		
	}
	
	/**
	 * Subtracts the top value from the one beneath it, so "5 3 sub" pushes 2.
	 */
	void sub()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double result;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			result = i2.getDoubleValue() - i1.getDoubleValue();
			push(new PSDouble(result));
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}
	}
	
	void truncate() {}
	
	void and() {}
	
	/**
	 * Pops two entries, casts both to PSDouble and pushes a PSBoolean telling whether their
	 * doubles are equal.
	 */
	void eq()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i1.getDoubleValue();
			val2 = i2.getDoubleValue();
			
			if (val1 == val2)
				push(new PSBoolean(true));
			
			else
				push(new PSBoolean(false));
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}
		
	}
	
	void pushFalse()
	{
		if ((state == 0) || (state == 1))
			push(new PSBoolean(false));
	}
	/**
	 * Compares the lower value against the top one, so "3 2 ge" pushes true; gt, le and lt below
	 * use the same operand order.
	 */
	void ge()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i2.getDoubleValue();
			val2 = i1.getDoubleValue();
			
			if (val1 >= val2)
				push(new PSBoolean(true));
			
			else
				push(new PSBoolean(false));
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}
	}
	void gt()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i2.getDoubleValue();
			val2 = i1.getDoubleValue();
			
			if (val1 > val2)
			{
				push(new PSBoolean(true));
			}
			
			else
			{
				push(new PSBoolean(false));
			}
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;	
		}
		
	}
	
	void le()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i2.getDoubleValue();
			val2 = i1.getDoubleValue();
			
			if (val1 <= val2)
			{
				push(new PSBoolean(true));
			}
			
			else
			{
				push(new PSBoolean(false));
			}
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}		
	}
	
	
	void lt()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i2.getDoubleValue();
			val2 = i1.getDoubleValue();
			
			if (val1 < val2)
			{
				push(new PSBoolean(true));
			}
			
			else
			{
				push(new PSBoolean(false));
			}
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}		
	}
	
	void ne()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		double val1;
		double val2;
		
		if ((state == 0) || (state == 1))
		{
			i1 = (PSDouble)pop();
			i2 = (PSDouble)pop();
			
			val1 = i1.getDoubleValue();
			val2 = i2.getDoubleValue();
			
			if (val1 != val2)
			{
				push(new PSBoolean(true));
			}
			
			else
			{
				push(new PSBoolean(false));
			}
			
			J2C.pdfFree(i1);
			J2C.pdfFree(i2);
			i1 = i2 = null;
		}
		
	}
	
	void not() {}
	void or() {}
	
	void pushTrue() {if ((state == 0) || (state == 1)) push(new PSBoolean(true));}
	
	/**
	 * Truncates both values to int, XORs their bits and pushes the result as a double, so "5 3
	 * xor" gives 6.
	 */
	void xor()
	{
		PSDouble i1 = null;
		PSDouble i2 = null;
		
		int val1;
		int val2;
		int result;
		if ((state != 0) && (state != 1))
			return;
		
		i1 = (PSDouble)pop();
		i2 = (PSDouble)pop();
		val1 = (int)i1.getDoubleValue();
		val2 = (int)i2.getDoubleValue();
		
		result = (val1 ^ val2);
		push(new PSDouble(result));
		
		J2C.pdfFree(i1);
		J2C.pdfFree(i2);
		i1 = i2 = null;
		
		
	}
	
	/**
	 * Opens a brace. In states 0 and 1 it pops the condition left by a comparison: false moves to
	 * 2 so the body is skipped, and true moves to 1. State 3 means the preceding branch ran, so
	 * this else branch is skipped; state 4 means it did not run, so the else branch runs. For "1 0
	 * gt {1} {2} ifelse": the first brace sees true and runs 1, its '}' gives 3, the second brace
	 * goes to 2 and skips 2, its '}' gives 4, and ifelse returns to 0.
	 */
	void beginProc()
	{
		PSBoolean cond = null;
		
		int entryState = state;
		this.nestingDepth++;
		
		switch(state)
		{
		case 0:
		case 1:
			cond = (PSBoolean)pop();
			
			if (cond.boolValue == false)
			{
				state = 2;
			}
			
			else
			{
				state = 1;
			}
			break;
			
		case 3:
			state = 2;
			break;
			
		case 4:
			state = 1;
			break;
			
		default:
		}
		
		//Push state on to the stack if this is a nested procedure
		if (nestingDepth > 1)
		{
			// Doubles the saved-state array when it is full, keeping the first savedTop entries; a
			// capacity of 10 grows to 20.
			if (savedTop >= savedCapacity)
			{
				int newCapacity = savedCapacity * 2;
				int[] grown = new int[newCapacity];
				System.arraycopy(savedStates, 0, grown, 0, savedTop);
				savedStates = grown;
				savedCapacity = newCapacity;
			}
			// Only braces inside another brace save a state. A brace opened while skipping records
			// -1, so its closing brace leaves skipping in place.
			savedStates[savedTop++] = (entryState == 2) ? -1 : state;
		}
		
		J2C.pdfFree(cond);
		cond = null;
	}
	
	/**
	 * Closes a brace. At the outermost level, a branch that ran (1) becomes 3 and a skipped branch
	 * (2) becomes 4, ready for an else brace or an if/ifelse token. For a nested brace, the state
	 * saved at its opening decides instead, and -1 leaves the state unchanged.
	 */
	void endProc()
	{
		nestingDepth--; //Decrease depth
		
		if (nestingDepth == 0) //Were done
		{
			switch(state)
			{
			case 1:
				state = 3;
				break;
				
			case 2:
				state = 4;
				break;
				
			default:
			}
		}
		
		//Were finishing a nested procedure
		else if (savedTop > 0)
		{
			int cond = savedStates[--savedTop];
			
			switch(cond)
			{
			case 1:
				state = 3;
				break;
				
			case 2:
				state = 4;
				break;
				
			default:
			}
		}
	}
	
	/**
	 * Ends an if. From 3 or 4 it returns to normal execution; in any other state nothing changes.
	 */
	void endIfWithoutElse()
	{
		switch(state)
		{
		case 3:
		case 4:
			state = 0;
			break;
			
		default:
		}
	}
	
	/**
	 * Ends an ifelse with the same transitions as endIfWithoutElse.
	 */
	void endIfElse()
	{
		switch (state)
		{
		case 3:
		case 4:
			state = 0;
			break;
			
		default:
		}
	}
	
	/**
	 * Swaps the top two entries: the old top is pushed first, so the old second entry ends up on
	 * top.
	 */
	void exch()
	{
		if ((state == 0) || (state == 1))
		{
			//Swap elements
			PSObject obj1 = pop();
			PSObject obj2 = pop();
			
			push(obj1);
			push(obj2);
			
			onStackChanged();
		}
	}
	
	/**
	 * Pops n and duplicates the top n entries, so "a b 2 copy" leaves a b a b. If n is outside 1
	 * to the remaining stack size, the count is dropped and nothing else changes.
	 */
	void copy()
	{
		PSDouble count = null;
		PSObject[] objs = null;
		
		int index = 0;
		int num_copy = 0;
		
		if ((state == 0) || (state == 1))
		{
			if (stackSize == 0)
				return;
			
			count = (PSDouble)pop();
			num_copy = (int)count.getDoubleValue();
			
			
			
			if ((num_copy <= 0) || (num_copy > stackSize))
			{
				J2C.pdfFree(count);
				count = null;
				return;
			}
			
			objs = new PSObject[num_copy];
			
			//Put elements into array
			for (index = 0; index < num_copy; index++)
			{
				// objs[0] holds the old top, so the loops below walk from the end to restore the
				// original order.
				objs[index] = pop();
			}
			
			//Repush elements
			for (index = num_copy; index > 0; index--)
			{
				// Each entry is rebuilt from its type: type 1 becomes a PSDouble from intValue,
				// type 2 a PSDouble from doubleValue, and type 3 a PSBoolean; any other type is
				// not pushed back.
				switch(objs[index - 1].type)
				{
				case 1:
					push(new PSDouble(objs[index - 1].intValue));
					break;
					
				case 2:
					push(new PSDouble(objs[index - 1].doubleValue));
					break;
					
				case 3:
					push(new PSBoolean(objs[index - 1].boolValue));
					break;
					
				default:
				}
			}
			
			//Push the copied elements
			for (index = num_copy; index > 0; index--)
			{
				switch(objs[index - 1].type)
				{
				case 1:
					push(new PSDouble(objs[index - 1].intValue));
					break;
					
				case 2:
					push(new PSDouble(objs[index - 1].doubleValue));
					break;
					
				case 3:
					push(new PSBoolean(objs[index - 1].boolValue));
					break;
					
				default:
				}
			}
				
			onStackChanged();
			
			//cleanup
			J2C.pdfFree(count);
			J2C.pdfFree(objs);
			count = null;
			objs = null;
			
		}
	}
	
	void dup()
	{
		PSObject ps = null;
		
		if ((state == 0) || (state == 1))
		{
			ps = peek();
			push((PSObject)ps.clone());
		}
	}
	
	/**
	 * Pops n and pushes a clone of the entry n places below the new top, so "a b c 2 index" clones
	 * a. An empty stack returns before the state check, and an n outside 0 to stackSize - 1 pushes
	 * nothing.
	 */
	void index()
	{
		if (stackSize == 0)
			return;
		
		if ((state == 0) || (state == 1))
		{
			PSDouble i1 = (PSDouble)pop();
			int index = (int)i1.getDoubleValue();
			
			i1 = null;
			
		
		
			if ((index < 0) || (index >= stackSize))
				return;
			
			else if (index == 0)
			{
				push((PSObject)peek().clone());
			}
			
			else
			{
				push((PSObject)stack[stackSize - 1 - index].clone());
				
			}
			

		}
	}
	
	/**
	 * Discards the top entry.
	 */
	void popValue()
	{
		if ((state == 0) || (state == 1))
		{
			J2C.pdfFree(pop());
		}
	}
	
	/**
	 * Pops shift, then count, rounds both, and rotates the top count entries by shift positions.
	 * "a b c 3 1 roll" gives c a b, and "a b c 3 -1 roll" gives b c a. If count is outside 1 to
	 * stackSize, both arguments are discarded and the method returns.
	 */
	void roll()
	{
		int index = 0;
		int count = 0;
		int shift = 0;
		
		PSDouble num = null;
		PSDouble den = null;
		PSObject[] array;
		
		//Get args
		if ((state == 0) || (state == 1))
		{
			num = (PSDouble)pop();
			den = (PSDouble)pop();
			
			//Convert to ints
			shift = (int)Math.round(num.getDoubleValue());
			count = (int)Math.round(den.getDoubleValue());
			
			if ((count <= 0) || (count > stackSize))
			{
				J2C.pdfFree(num);
				J2C.pdfFree(den);
				num = den = null;
				return;
			}
			
			// Java's remainder keeps the sign, so a shift of -4 with a count of 3 becomes -1 and
			// takes the negative branch.
			shift = shift % count;
			
			//Initialize array
			array = new PSObject[count];
			
			if ((shift == 1) && (count == 4))
			{
				onStackChanged();
			}
			
			// Pops so that array[0] is the old top, then pushes the top shift entries first so
			// they land at the bottom of the block, followed by the rest in their original order.
			if (shift > 0)
			{
				for (index = 0; index < count; index++)
				{
					array[index] = pop();
				}
				
				for(index = shift - 1; index >= 0; index--)
				{
					push(array[index]);
				}
				
				for (index = count - 1; index >= shift; index--)
				{
					push(array[index]);
				}
			}
			
			else
			{
				// Here array[0] is the lowest entry of the block; the entries from index -shift
				// upward are pushed first, and the lowest -shift entries end up on top.
				for (index = count - 1; index >= 0; index--)
				{
					array[index] = pop();
				}
				
				for (index = shift * -1; index < count; index++)
				{
					push(array[index]);
				}
				
				for (index = shift * -1 - 1; index >= 0; index--)
				{
					push(array[index]);
				}
			}
			
			
			J2C.pdfFree(array);
			array = null;
			J2C.pdfFree(num);
			J2C.pdfFree(den);
			num = den = null;
		}
		
		
	}
	
	/**
	 * Parses the current token as a number and pushes it, in states 0 and 1 only.
	 */
	void pushNumber()
	{
		PSDouble ps = null;
		
		if((state == 0) || (state == 1))
		{
			ps = new PSDouble(token);
			push(ps);
		}
		
	}
	
	/**
	 * Clears the stack count and rewinds to start. state, nestingDepth and the saved states are
	 * left as they are, and old stack slots are not cleared.
	 */
	void reset()
	{
		stackSize = 0;
		pos = start;
	}
	
	/**
	 * Dispatches the current token on its first three characters; a missing second or third
	 * character reads as a space (32). A leading digit or '-' means a number. Matching checks only
	 * as many characters as needed, so any token starting with 'p' pops and any starting with 'x'
	 * xors, and an unrecognised first character also goes to pushNumber.
	 */
	void executeToken()
	{
		
		byte op1 = 32;
		byte op2 = 32;
		
		byte op = (byte)token.charAt(0);
		
		if (token.length() > 1)
			op1 = (byte)token.charAt(1);
		
		if (token.length() > 2)
			op2 = (byte)token.charAt(2);
		
		if ( (( op >= 0x30) && (op <= 0x39)) || (op == 0x2D))
			pushNumber();
		
		else
		{
			switch(op)
			{
			case 'b': //"bitshift"
				bitShift();
				break;
				
			// "if" and "ifelse" are told apart by the third character, which reads as a space for
			// "if".
			case 'i':
				
				switch(op1)
				{
				case 'f':
					switch(op2)
					{
					case 'e': //ifelse
						endIfElse();
						break;
						
					default: //if
						endIfWithoutElse();
						break;
						
					}
					break;
					
				case 'd': //idiv
					endIf();
					break;
					
				case 'n': //index
					index();
					break;
					
				default:
				}
				break;
				
			// "true" and "truncate" share "tru", so the fourth character decides; shorter tokens
			// starting with 't' do nothing.
			case 't':
				if (token.length() > 3)
				{
					if (token.charAt(3) == 'n')
						truncate();
					
					else if (token.charAt(3) == 'e')
					{
						pushTrue();
					}
				}
				break;
			
			case 'a': //"abs", "add", "and", or "atan"
			
				switch(op1)
				{
				case 'b': //"abs"
					abs();
					break;
					
				case 'd': //"add"
					add();
					break;
					
				case 'n': //"and"
					and();
					break;
					
				case 't': //"atan"
					atan();
					break;
					
				default: //Error
				}
				break;
				
			case 'c': //"ceiling", "cos", "cvi", or "cvr"
				
				switch(op1)
				{
				case 'e': //"ceiling"
					ceiling();
					break;
					
				case 'o':
					
					switch(op2)
					{
					case 's': //"cos"
						cos();
						break;
					
					case 'p': // "copy"
						copy();
						break;

					default:
					}
					break;
					
				case 'v': //"cvi" or "cvr"
					
					switch(op2)
					{
					case 'r': //"cvr"
						cvr();
						break;
					
					case 'i': // "cvi"
						cvi();
						break;
						
					default:
					}
					break;
					
				default:
					
				}
				break;
				
			case 'd': //"div" or "dup"
				
				switch(op1)
				{
				case 'i': // "div"
					div();
					break;
					
				case 'u': // "dup"
					dup();
					break;
					
				default:
				}
				break;
				
			case 'e': //"exp" or "eq"
				
				switch(op1)
				{
				case 'x': // "exp" or "exch"
					
					switch(op2)
					{
					case 'p': //"exp"
						exp();
						break;
						
					case 'c': // "exch"
						exch();
						break;
						
					default:					
					}
					break;
					
				case 'q': // "eq"
					eq();
					break;
					
				default:
				}
				break;
				
			case 'f': //"floor" or "false"
				
				switch(op1)
				{
				case 'a':
					pushFalse();
					break;
					
				case 'l':
					floor();
					break;
					
				default:
				}
				break;
				
			case 'g': //"gt" or "ge"
				
				switch(op1)
				{
				case 'e':
					ge();
					break;
					
				case 't':
					gt();
					break;
					
				default:
				}
				break;
				
			case 'l': //"le", "ln", "log", or "lt"
				
				switch(op1)
				{
				case 'n': // ln
					ln();
					break;
					
				case 'o': // "log"
					if (op2 == 'g')
						log();
					break;
					
				case 'e': // "le"
					le();
					break;
					
				case 't': // "lt"
					lt();
					break;
					
				default:
				}
				break;
				
			case 'm': // "mod" or "mul"
				
				switch(op1)
				{
				case 'o': //mod
					mod();
					break;
					
				case 'u': //mul
					mul();
					break;
					
				default:
					
				}
				break;
				
			case 'n': // "neg", "ne", "not"
				
				switch(op1)
				{
				// "neg" and "ne" share their first two characters; only a third character 'g'
				// selects neg.
				case 'e': // "neg" or "ne"
					if (op2 == 'g')
						neg();
					
					else
						ne();
					break;
					
				case 'o': // "not"
					not();
					break;
					
				default:
				}
				break;
				
			case 'o': //"or"
				if (op1 == 'r')
					or();
				break;
				
			case 'p': //pop
				popValue();
				break;
				
			case 'r': //round or roll
				if (op1 == 'o')
				{
					switch(op2)
					{
					case 'u': //round
						round();
						break;
						
					case 'l': //roll
						roll();
						break;
						
					default:
					}
				}
				break;
				
			case 's': //sin, sqrt, sub
				
				switch(op1)
				{
				case 'i': //sin
					sin();
					break;
					
				case 'q': //sqrt
					sqrt();
					break;
					
				case 'u': //sub
					sub();
					break;
					
				default:
				}
				break;
				
			case 'x': //xor
				xor();
				break;
				
			case '{': // "{"
				beginProc();
				break;
				
			case '}': // "}"
				endProc();
				break;
				
			default:
				pushNumber();
				break;

			}
		}
		J2C.pdfFree(token);
	}
	
	/**
	 * Empty hook called after some stack rearrangements.
	 */
	void onStackChanged(){}
	
	/**
	 * Runs the function. After reset, the count input operands are formatted with %f in
	 * Locale.ROOT, so 0.5 becomes "0.500000" and -0.25 becomes "-0.250000", always with a '.'
	 * separator, and are pushed as numbers through executeToken. Then the body tokens run until
	 * readToken returns null.
	 */
	void execute(double[] operands, int count)
	{
		
		reset();
		for (int j = 0; j < count; j++)
		{
			token = String.format(Locale.ROOT, "%f", operands[j]);
			executeToken();
		}
		
		token = readToken();
		while (token != null)
		{
			executeToken();
			token = readToken();
		}
	}
	
	void onFinish() {}
	
	/**
	 * Stack entry with one shape for every kind of value; type selects the field in use, as copy
	 * reads it: 1 for intValue, 2 for doubleValue and 3 for boolValue. As an inner class, each
	 * instance is tied to its enclosing PdfFunction.
	 */
	public class PSObject
		implements Cloneable
	{
		double doubleValue;
		int intValue;
		boolean boolValue;
		boolean flag;
		int type;
		int extra;
		int kind;
		
		PSObject() {}
		
		public boolean isMarkObject() {return false;}
		
		public boolean isIfObject() {return false;}
		
		public boolean isBeginObject() {return false;}
		
		/**
		 * Shallow copy through Object.clone; every field is a primitive, so the copy is
		 * independent. Because PSObject implements Cloneable, the catch is not reached.
		 */
		public Object clone()
		{
			PSObject pso = null;
			
			
			try
			{
				pso = (PSObject)super.clone();
			}
			
			catch(CloneNotSupportedException c)
			{
				pso = null;
			}
			
			return pso;
		}
	}
	
	public class PSDouble
		extends PSObject {
		PSDouble(double v) {
			doubleValue = v;
			type = 2;
		}
		
		/**
		 * Copies the string's characters into a byte array one longer than the string, keeping the
		 * low eight bits of each, and parses it with PDFCommon.parseDouble from index 0.
		 */
		PSDouble(String s) {
			byte[] data = J2C.newByteArray(s.length() + 1);
			s.getBytes(0, s.length(), data, 0);
			doubleValue = PDFCommon.parseDouble(data, 0);
			J2C.pdfFree(data);
			data = null;
			type = 2;
		}
		
		PSDouble(PSDouble d) {
			doubleValue = d.doubleValue;
			type = d.type;
		}
		
		double getDoubleValue() {
			return doubleValue;
		}	
	}
	
	/**
	 * A kind of 1 or 2 counts as a mark, 1 as a begin and 3 as an if.
	 */
	public class PSOperator
		extends PSObject {
		public boolean isMarkObject() {
			return ((kind == 1) || (kind == 2));
		}
		public boolean isBeginObject() {
			return (kind == 1);
		}
		public boolean isIfObject() {
			return (kind == 3);
		}
	}
	
	public class PSBoolean
		extends PSObject {
		PSBoolean(boolean b) {
			boolValue = b;
			type = 3;
		}
	}
	
	/**
	 * Always a mark; kind decides begin and if in the same way as in PSOperator.
	 */
	public class Mark
		extends PSObject {
		public boolean isMarkObject() {
			return true;
		}
		public boolean isBeginObject() {
			return (kind == 1);
		}
		public boolean isIfObject() {
			return (kind == 3);
		}
	}
}
