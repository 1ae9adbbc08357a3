/*
 * Mutable pair of an integer count and a float rate.
 */
package app.event;

public class Amount
{
	public float rate = 0;
	public int count = 0;
	public Amount(int count, float rate)
	{
		this.count = count;
		this.rate = rate;
	}
}
