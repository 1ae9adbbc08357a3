/*
 * Serializable pair of public key and value strings.
 */
package app.event;

import java.io.Serializable;

public class KeyValue implements Serializable
{
	public String key = "", value = "";
	public KeyValue(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
