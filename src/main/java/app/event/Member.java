/*
 * Serializable holder of a name, code and integer id, set by the constructor and read through
 * getters.
 */
package app.event;

import java.io.Serializable;

public class Member implements Serializable
{
	int id;
	
	String name, code;
	
	public Member(String name, String code, int id)
	{
		this.name = name;
		this.code = code;
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}
	
	public String getCode()
	{
		return code;
	}


}
