package com.zenrivio.epo.core.condition;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads S-expressions from the text that Sexp.write produces, such as
 * <code>( and ( eq OSType "Windows" ) ( newerThan LastDetectTime 3600000 ) )</code>. A list is
 * its type name followed by its children; a child is a list, a quoted string, a number (a long),
 * t or f (a boolean), or a bare word (a property name). "(and)" gives an empty 'and' list.
 */
public class SexpSerializer
{
    /** List type name to its class. */
    private static final Map m_listTypes = new HashMap();

    static
    {
        Class[] types = {
            SexpAnd.class, SexpOr.class, SexpEquals.class, SexpNotEquals.class,
            SexpContains.class, SexpNotContains.class, SexpStartsWith.class, SexpEndsWith.class,
            SexpIsNull.class, SexpNewerThan.class, SexpOlderThan.class,
            SexpIpInRange.class, SexpIpNotInRange.class };
        for (int ii = 0; ii < types.length; ++ii)
        {
            try
            {
                m_listTypes.put(((SexpList) types[ii].getDeclaredConstructor().newInstance()).type(), types[ii]);
            }
            catch (Exception e)
            {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /**
     * Reads one S-expression.
     *
     * @param text the text form
     * @return the expression
     * @throws SerializationException if the text is not one well-formed expression
     */
    public static Sexp read(String text) throws SerializationException
    {
        if (text == null)
        {
            throw new SerializationException("No expression");
        }
        Tokenizer tokens = new Tokenizer(text);
        Sexp result = read(tokens, tokens.next(), text);
        if (tokens.next() != Tokenizer.END)
        {
            throw new SerializationException("Text after the expression: " + text);
        }
        return result;
    }

    private static Sexp read(Tokenizer tokens, int token, String text) throws SerializationException
    {
        switch (token)
        {
        case Tokenizer.STRING:
            return new SexpString(tokens.getValue());
        case Tokenizer.WORD:
            return readWord(tokens.getValue());
        case Tokenizer.OPEN:
            if (tokens.next() != Tokenizer.WORD)
            {
                throw new SerializationException("A list must start with its type: " + text);
            }
            Class listClass = (Class) m_listTypes.get(tokens.getValue());
            if (listClass == null)
            {
                throw new SerializationException("Unknown type '" + tokens.getValue() + "' in: " + text);
            }
            SexpList list;
            try
            {
                list = (SexpList) listClass.getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new SerializationException(e.toString());
            }
            for (int child = tokens.next(); child != Tokenizer.CLOSE; child = tokens.next())
            {
                list.addChild(read(tokens, child, text));
            }
            return list;
        default:
            throw new SerializationException("Unexpected end or ')' in: " + text);
        }
    }

    private static Sexp readWord(String word)
    {
        if (word.equals("t"))
        {
            return SexpBool.TRUE;
        }
        if (word.equals("f"))
        {
            return SexpBool.FALSE;
        }
        try
        {
            return new SexpLong(Long.parseLong(word));
        }
        catch (NumberFormatException e)
        {
            return new SexpProp(word);
        }
    }
}
