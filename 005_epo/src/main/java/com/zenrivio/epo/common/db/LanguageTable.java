package com.zenrivio.epo.common.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row type whose text exists in five languages. Subclasses give the column numbers, which are used
 * both as 1-based ResultSet indexes when reading and as parameter indexes when inserting.
 */
public abstract class LanguageTable extends SimpleTable
{
    //abstract methods
	
    //-----------------------
    //Get column numbers
    //-----------------------
    abstract public int getEnglishColumnNum();
    abstract public int getGermanColumnNum();
    abstract public int getSpanishColumnNum();
    abstract public int getFrenchColumnNum();
    abstract public int getJapaneseColumnNum();


    //simple getters
    public String GetTranslatedEnglish()
    {
	return m_translatedEnglish;
    }
    public String GetTranslatedGerman()
    {
	return m_translatedGerman;
    }
    public String GetTranslatedSpanish()
    {
	return m_translatedSpanish;
    }
    public String GetTranslatedFrench()
    {
	return m_translatedFrench;
    }
    public String GetTranslatedJapanese()
    {
	return m_translatedJapanese;
    }

    public void setValues(ResultSet rs) throws SQLException
    {
	super.setValues(rs);

        // Because the same numbers serve reading and inserting, the select list and the insert
        // statement must place each language column at the same position.
        m_translatedEnglish = rs.getString(getEnglishColumnNum());
        m_translatedGerman = rs.getString(getGermanColumnNum());
        m_translatedSpanish = rs.getString(getSpanishColumnNum());
        m_translatedFrench = rs.getString(getFrenchColumnNum());
        m_translatedJapanese = rs.getString(getJapaneseColumnNum());
    }
    /**
     * Codes are matched exactly and case-sensitively, so "DE" or null falls through to English. A
     * missing translation gives "" rather than falling back to English; for example, "de" with no
     * German text returns "".
     */
    public String getTranslatedValue(String language)
    {
	String value;
	//return the translation identified by the language parameter,
	//defaulting to the english translation
	if ("de".equals(language))  //language is German?
	    value = m_translatedGerman;
	else if ("es".equals(language)) //language is Spanish?
	    value = m_translatedSpanish;
	else if ("fr".equals(language)) //language is French?
	    value = m_translatedFrench;
	else if ("ja".equals(language)) //language is Japanese?
	    value = m_translatedJapanese;
	else //default to English
	    value = m_translatedEnglish;

	//if all else fails, return empty string
	if (null == value)
	    value = "";

	return value;
    }

    /** prepare this object to be inserted into the database */
    public void prepareInsert(PreparedStatement insertPst) throws SQLException
    {
	super.prepareInsert( insertPst);

        // These bind after the superclass has bound its own parameters, so the language column
        // numbers must not collide with the superclass's indexes.
        insertPst.setString(getEnglishColumnNum(), m_translatedEnglish);
        insertPst.setString(getGermanColumnNum(), m_translatedGerman);
        insertPst.setString(getSpanishColumnNum(), m_translatedSpanish);
        insertPst.setString(getFrenchColumnNum(), m_translatedFrench);
        insertPst.setString(getJapaneseColumnNum(), m_translatedJapanese);
    }

    //protected members
    protected String m_translatedEnglish = null;
    protected String m_translatedGerman = null;
    protected String m_translatedSpanish = null;
    protected String m_translatedFrench = null;
    protected String m_translatedJapanese = null;
}
