package com.zenrivio.epo.core.condition;

/**
 * Splits the text form of an S-expression into tokens: "(", ")", quoted strings and bare words.
 * Tokens are separated by white space or by parentheses.
 */
public class Tokenizer
{
    /** Kinds of token. */
    public static final int END = 0;
    public static final int OPEN = 1;
    public static final int CLOSE = 2;
    public static final int STRING = 3;
    public static final int WORD = 4;

    //=============
    // constructor
    //=============
    public Tokenizer(String text)
    {
        m_text = text;
    }

    /**
     * Moves to the next token.
     *
     * @return its kind; its text is then getValue()
     * @throws SerializationException for a string without its closing quote
     */
    public int next() throws SerializationException
    {
        while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
        {
            ++m_pos;
        }
        if (m_pos >= m_text.length())
        {
            m_value = null;
            return END;
        }
        char c = m_text.charAt(m_pos);
        if (c == '(' || c == ')')
        {
            ++m_pos;
            m_value = String.valueOf(c);
            return (c == '(') ? OPEN : CLOSE;
        }
        StringBuffer value = new StringBuffer();
        if (c == '"')
        {
            // A backslash takes away the meaning of the character after it.
            for (++m_pos; m_pos < m_text.length(); ++m_pos)
            {
                c = m_text.charAt(m_pos);
                if (c == '"')
                {
                    ++m_pos;
                    m_value = value.toString();
                    return STRING;
                }
                if (c == '\\' && m_pos + 1 < m_text.length())
                {
                    c = m_text.charAt(++m_pos);
                }
                value.append(c);
            }
            throw new SerializationException("Unterminated string in: " + m_text);
        }
        while (m_pos < m_text.length() && "()\"".indexOf(c = m_text.charAt(m_pos)) < 0
               && !Character.isWhitespace(c))
        {
            value.append(c);
            ++m_pos;
        }
        m_value = value.toString();
        return WORD;
    }

    /**
     * @return the text of the current token; a string's without its quotes and escapes
     */
    public String getValue()
    {
        return m_value;
    }

    //========
    // fields
    //========
    private final String m_text;
    private int m_pos = 0;
    private String m_value = null;
}
