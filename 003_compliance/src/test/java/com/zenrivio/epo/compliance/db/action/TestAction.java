/*
 * Minimal ActionBase subclass for unit tests, with two properties, Age at index 1 and Color at
 * index 2. ActionBase.setProperty looks up setters by reflection using the value's runtime class,
 * so setAge(Integer) is what lets stored settings set the age.
 */
package com.zenrivio.epo.compliance.db.action;

public class TestAction
    extends ActionBase
{
    public TestAction()
    {
        m_color = "red";
        m_age = 0;
    }

    public TestAction( int age, String color )
    {
        m_color = color;
        m_age = age;
    }

    public boolean showInActionList() { return( true ); }
    //---Simple Interface ---

    private static final String[] m_propNames =
    {
        "Age",
        "Color"
    };
    public String getType(){ return( "UnitTestAction" ); }

    public int getNumProperties(){ return( m_propNames.length ); }
    /**
     * idx is 1-based to match ActionBase property indexing, so idx 1 gives "Age".
     */
    public String getPropertyName( int idx ){ return( m_propNames[ idx-1 ]  ); }

    public boolean appliesToStatus( int status ){ return( false ); }

    public String getColor(){ return( m_color ); }
    public void setColor( String color ){ m_color = color; }

    public int getAge(){ return( m_age ); }
    public void setAge( int age ){ m_age = age; }
    public void setAge( Integer age ){ m_age = age.intValue(); }

    private String m_color;
    private int      m_age;
}
